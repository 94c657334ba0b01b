/*
 * Collects a baby's sex, name, birthday, optional photo and relationship role, then submits either
 * a new family containing that baby or a baby added to the current family, chosen by the
 * "actionType" preference read in onCreate. onClick drives the form: the sex views set babySex,
 * the birthday row opens a date picker whose result returns through mHandler, and the head image
 * opens a photo chooser whose result arrives through onActivityResult (camera) or onResume (album,
 * via shared application state). Saving runs checkBaby, uploads a chosen photo first to obtain
 * iconUrl, then calls addFamily or addBaby. The matching response handler closes the loading
 * dialog and navigates away on success.
 */
package com.mivaro.babeshow.core.family.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.mivaro.babeshow.BeforeHomeActivity;
import com.mivaro.babeshow.MainApplication;
import com.mivaro.babeshow.R;
import com.mivaro.babeshow.core.Logon.view.RoundImageView;
import com.mivaro.babeshow.core.album.SeleteDirActivity;
import com.mivaro.babeshow.core.album.SeleteFolderActivity;
import com.mivaro.babeshow.core.album.model.ImportImageItem;
import com.mivaro.babeshow.core.album.utils.DatePickerDialogUtils;
import com.mivaro.babeshow.core.babyinfo.UpdateFileTask;
import com.mivaro.babeshow.core.babyinfo.activity.JoinFamilyActivity;
import com.mivaro.babeshow.core.babyinfo.model.req.GetFileUrlReq;
import com.mivaro.babeshow.core.babyinfo.model.resp.AddBabyResp;
import com.mivaro.babeshow.core.babyinfo.model.resp.AddFamilyResp;
import com.mivaro.babeshow.core.family.view.ContainsEmojiEditText;
import com.mivaro.babeshow.core.home.HomeActivity;
import com.mivaro.babeshow.core.photo.TakePicActivity;
import com.mivaro.babeshow.network.CustomHttpResponseHandler;
import com.mivaro.babeshow.network.NetClient;
import com.loopj.android.http.RequestParams;
import com.mivaro.babeshow.utils.StringUtil;
import com.mivaro.babeshow.utils.UITool;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.Header;

/**
 * Handles clicks on most form views and check changes on the two parent radio buttons. The photo
 * chooser, role list and success overlay come from ViewStubs, so their fields stay null until
 * first use.
 */
public class NewFamilyActivity extends BeforeHomeActivity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {

	/**
	 * Compared with equals against actionType. Any value other than ACTION_NEW_FAMILY takes the
	 * add-baby path.
	 */
	public static final String ACTION_NEW_FAMILY = "addFamily";
	public static final String ACTION_ADD_BABY = "addBaby";
	private String actionType;
	private TextView tvTitle;
	/**
	 * Set to 7 when the album picker is launched; onResume only looks for a picked album image
	 * while it is 7, then resets it to 0.
	 */
	private int type;// 返回类型
	/**
	 * The list click handler treats the last entry, position 6 here, as a request to type a custom
	 * role rather than as a plain choice.
	 */
	public final static String[] roles = { "爸爸", "妈妈", "爷爷", "奶奶", "外公", "外婆", "其他" };
	/**
	 * Filled by getListData and used as the adapter's backing list, so positions in the role
	 * ListView index straight into it.
	 */
	private ArrayList<String> roleList = new ArrayList<String>();
	private RadioButton rbMother;
	private RadioButton rbFather;
	private RadioGroup rgRadioGroup;
	private ListView lvRole;
	private View roleListView;
	private ViewStub viewStubRoleList;
	private LinearLayout roleview;
	private View selectView;
	private View successView;
	private Button btnSave;
	private ViewStub selectHeadStub;
	private ViewStub saveSuccessStub;
	private ImageView imgTransparent;
	private Dialog dialog;
	Handler handler;
	private ContainsEmojiEditText etBabyName;// 宝宝姓名
	private int mYear;
	private int mMonth, mDay;
	private int selectYear, selectMonth, selectDay;
	private String babyName;
	private String roleName;// 角色
	private String babyBirthday;
	/**
	 * "-1" means no sex chosen yet and makes checkBaby fail; onClick replaces it with "1", "0" or
	 * "2".
	 */
	private String babySex = "-1";
	/**
	 * Derived from the picked birthday in mHandler and sent with both requests.
	 */
	private String constellation;
	/**
	 * Stays null until a photo upload succeeds; both requests send icon fields only when it is
	 * non-empty.
	 */
	private String iconUrl;
	/**
	 * In add-baby mode it comes from the application; otherwise the mother/father radio buttons
	 * set it. addBaby sends it, and AddFamilyHandler stores it back into the application.
	 */
	private String parentRole;// 父母身份
	private TextView tvLocaAlbum;// 本地相册
	private TextView tvTakePhoto;// 拍照
	private Button btnCancle; // 取消
	private ImageView mBack;
	private Drawable imgBoy;
	private Drawable imgGirl;
	private Drawable imgPregnancy;
	private Drawable imgBoySelect;
	private Drawable imgGirlSelect;
	private Drawable imgPregnancySelect;
	private RoundImageView imgHead;
	private TextView tvBoy;
	private TextView tvGirl;
	private TextView tvPregnancy;
	private TextView tvBirthday;
	private TextView tvConstellation;
	private TextView tvRole;
	private RelativeLayout rlShip;
	private RelativeLayout rlAddBabyShip;// 添加宝宝的时候选择角色
	/**
	 * Local path of the chosen photo. While it is empty, saving skips the upload step.
	 */
	private String filepath;
	/**
	 * Request codes matched in onActivityResult.
	 */
	public final static int TAKE_PHOTO_CODE = 8;
	public final static int EDIT_ROLE_NAME = 9;
	/**
	 * Shared by the camera and album paths when showing the picked photo in imgHead.
	 */
	public DisplayImageOptions imageOptions = new DisplayImageOptions.Builder().considerExifParams(true)
			.displayer(new FadeInBitmapDisplayer(150)).cacheInMemory(true).cacheOnDisk(true)
			.showImageOnLoading(R.drawable.yd_image_tx).build();

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_new_family);
		initView();
		// Missing preference defaults to new-family mode.
		actionType = MainApplication.getInstance().getPrefs().getString("actionType", ACTION_NEW_FAMILY);
		if (ACTION_NEW_FAMILY.equals(actionType)) {
			tvTitle.setText("创建家庭");
			// New-family mode shows the role row that checkBaby requires.
			rlAddBabyShip.setVisibility(View.VISIBLE);
		} else {
			tvTitle.setText("添加宝宝");
			// Add-baby mode hides both role rows and takes the parent role from the application,
			// so no role needs to be picked.
			rlShip.setVisibility(View.GONE);
			rlAddBabyShip.setVisibility(View.GONE);
			this.parentRole = MainApplication.getInstance().getParentRole();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with onPageStart in onResume so the page's visit is tracked from resume to pause.
		StatService.onPageEnd(this, "新创建家庭页");
	}

	private void initView() {
		// Guarded for null everywhere it is shown or dismissed.
		dialog = getLoadingDialog(this);
		tvTitle = (TextView) findViewById(R.id.title);
		tvBoy = (TextView) findViewById(R.id.tv_boy);
		tvGirl = (TextView) findViewById(R.id.tv_girl);
		tvPregnancy = (TextView) findViewById(R.id.tv_pregnancy);
		etBabyName = (ContainsEmojiEditText) findViewById(R.id.et_baby_secondname);
		tvBirthday = (TextView) findViewById(R.id.tv_baby_birthday);
		tvConstellation = (TextView) findViewById(R.id.tv_baby_constellation);
		tvRole = (TextView) findViewById(R.id.tv_rsname);
		rlShip = (RelativeLayout) findViewById(R.id.rl_relationship);
		rlAddBabyShip = (RelativeLayout) findViewById(R.id.rl_addbabyrship);
		mBack = (ImageView) findViewById(R.id.img_back);
		imgHead = (RoundImageView) findViewById(R.id.img_head);
		btnSave = (Button) findViewById(R.id.btn_save);
		selectHeadStub = (ViewStub) findViewById(R.id.select_head);
		saveSuccessStub = (ViewStub) findViewById(R.id.save_success);
		viewStubRoleList = (ViewStub) findViewById(R.id.viewstub_rolelist);
		rgRadioGroup = (RadioGroup) findViewById(R.id.rg_parents);
		rbMother = (RadioButton) findViewById(R.id.rb_mother);
		rbFather = (RadioButton) findViewById(R.id.rb_father);

		tvBoy.setOnClickListener(this);
		tvGirl.setOnClickListener(this);
		tvPregnancy.setOnClickListener(this);
		tvBirthday.setOnClickListener(this);
		btnSave.setOnClickListener(this);
		imgHead.setOnClickListener(this);
		mBack.setOnClickListener(this);
		rlAddBabyShip.setOnClickListener(this);
		rbMother.setOnCheckedChangeListener(this);
		rbFather.setOnCheckedChangeListener(this);

		// setCompoundDrawables draws with each drawable's current bounds, so the bounds are set
		// once here to the intrinsic minimum size; without this, the drawables swapped in onClick
		// would draw at zero size.
		imgBoy = getResources().getDrawable(R.drawable.yd_image_boy);
		imgBoy.setBounds(0, 0, imgBoy.getMinimumWidth(), imgBoy.getMinimumHeight());
		imgGirl = getResources().getDrawable(R.drawable.yd_image_gril);
		imgGirl.setBounds(0, 0, imgGirl.getMinimumWidth(), imgGirl.getMinimumHeight());
		imgPregnancy = getResources().getDrawable(R.drawable.yd_image_pregnancy);
		imgPregnancy.setBounds(0, 0, imgPregnancy.getMinimumWidth(), imgPregnancy.getMinimumHeight());

		imgBoySelect = getResources().getDrawable(R.drawable.yd_image_boy_select);
		imgBoySelect.setBounds(0, 0, imgBoySelect.getMinimumWidth(), imgBoySelect.getMinimumHeight());
		imgGirlSelect = getResources().getDrawable(R.drawable.yd_image_gril_select);
		imgGirlSelect.setBounds(0, 0, imgGirlSelect.getMinimumWidth(), imgGirlSelect.getMinimumHeight());
		imgPregnancySelect = getResources().getDrawable(R.drawable.yd_image_pregnancy_select);
		imgPregnancySelect
				.setBounds(0, 0, imgPregnancySelect.getMinimumWidth(), imgPregnancySelect.getMinimumHeight());

		// Calendar.MONTH is zero-based, so one is added; for example, March gives 2, stored as 3.
		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH) + 1;
		mDay = c.get(Calendar.DAY_OF_MONTH);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Each sex case highlights its own icon and resets the other two, so only one looks
		// selected. Pregnancy also changes the birthday hint.
		case R.id.tv_boy:
			tvBoy.setCompoundDrawables(null, imgBoySelect, null, null);
			tvGirl.setCompoundDrawables(null, imgGirl, null, null);
			tvPregnancy.setCompoundDrawables(null, imgPregnancy, null, null);
			babySex = "1";
			tvBirthday.setHint(R.string.select_birthday);
			break;
		case R.id.tv_girl:
			tvBoy.setCompoundDrawables(null, imgBoy, null, null);
			tvGirl.setCompoundDrawables(null, imgGirlSelect, null, null);
			tvPregnancy.setCompoundDrawables(null, imgPregnancy, null, null);
			babySex = "0";
			tvBirthday.setHint(R.string.select_birthday);
			break;
		case R.id.tv_pregnancy:
			tvBoy.setCompoundDrawables(null, imgBoy, null, null);
			tvGirl.setCompoundDrawables(null, imgGirl, null, null);
			tvPregnancy.setCompoundDrawables(null, imgPregnancySelect, null, null);
			babySex = "2";
			tvBirthday.setHint(R.string.select_pregnancyday);
			break;
		case R.id.tv_add_exsit_family:// 加入已有家庭
			Intent intent = new Intent(this, JoinFamilyActivity.class);
			startActivity(intent);
			break;
		case R.id.img_back://返回
			finish();
			break;
		case R.id.img_head://更换头像
			// A ViewStub can be inflated only once, so the inflated chooser is kept in selectView
			// and wired on the first tap; later taps only toggle its visibility.
			if (selectView == null) {
				selectView = selectHeadStub.inflate();
				selectView.setVisibility(View.GONE);
				tvLocaAlbum = (TextView) selectView.findViewById(R.id.tv_localalbum);
				tvTakePhoto = (TextView) selectView.findViewById(R.id.tv_takephoto);
				imgTransparent = (ImageView) selectView.findViewById(R.id.img_transparent);
				btnCancle = (Button) selectView.findViewById(R.id.btn_select_cancle);

				selectView.findViewById(R.id.img_transparent).setOnClickListener(this);
				tvLocaAlbum.setOnClickListener(this);
				tvTakePhoto.setOnClickListener(this);
				btnCancle.setOnClickListener(this);
				imgTransparent.setOnClickListener(this);
			}

			int visibility = selectView.getVisibility();
			if (visibility == View.VISIBLE) {
				selectView.setVisibility(View.GONE);
			} else {
				selectView.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.btn_save://创建
			// checkBaby also copies the name and role label into babyName and roleName, which
			// addFamily and addBaby read.
			if (this.checkBaby()) {
				// 上传头像
				if (TextUtils.isEmpty(filepath)) {// 用户未更换头像,直接提交
					if (ACTION_NEW_FAMILY.equals(actionType)) {
						if (dialog != null) {
							dialog.show();
						}
						this.addFamily();
					} else {
						if (dialog != null) {
							dialog.show();
						}
						this.addBaby();
					}
				} else {// 如果更换了头像,则需要先上传头像,获取url再提交到后台
					// The dialog is shown before either submit path; the response handlers or
					// uploadFail dismiss it.
					if (dialog != null) {
						dialog.show();
					}
					// Builds the upload request for the local photo; its callbacks decide whether
					// iconUrl is filled before submitting.
					GetFileUrlReq mFileUrlReq = new GetFileUrlReq(true, filepath);
					UpdateFileTask updateFileTask = new UpdateFileTask(mFileUrlReq,
							new UpdateFileTask.UploadListenner() {
						@Override
						public void uploadSuccess(String url) {
							// Storing the URL before submitting lets addFamily and addBaby include
							// the icon fields.
							iconUrl = url;
							if (ACTION_NEW_FAMILY.equals(actionType)) {
								addFamily();
							} else {
								addBaby();
							}
						}

						@Override
						public void uploadFail(String returnMsg) {
							// Even when the upload fails, the form is still submitted after the
							// message; iconUrl keeps whatever value it already held.
							if (dialog != null && dialog.isShowing())
								dialog.dismiss();
							displayToast(returnMsg);
							if (ACTION_NEW_FAMILY.equals(actionType)) {
								addFamily();
							} else {
								addBaby();
							}
						}
					});
					// Starts the upload; nothing is submitted until one of the callbacks above
					// runs.
					updateFileTask.getFileUrl();
				}
			}
			break;
		case R.id.tv_baby_birthday://选择出生日期
			// The current label text is passed along with mHandler; the chosen date comes back as
			// message 56.
			String birthstr = tvBirthday.getText().toString();
			DatePickerDialogUtils.show(this, mHandler, true, birthstr);
			break;
		case R.id.rl_addbabyrship://添加成员角色
			// Inflated and wired only once, like the photo chooser; later taps toggle it.
			if (roleListView == null) {
				roleListView = viewStubRoleList.inflate();
				roleListView.setVisibility(View.GONE);
				lvRole = (ListView) roleListView.findViewById(R.id.lv_role);
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.listitem_txt, R.id.tv_item_txt,
						getListData());
				lvRole.setAdapter(adapter);
				lvRole.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						roleListView.setVisibility(View.GONE);
						// The last row opens EditRoleNameActivity for a custom role. Its result is
						// written to tvRole in onActivityResult.
						if (position == roleList.size() - 1) {
							Intent roleIntent = new Intent(NewFamilyActivity.this, EditRoleNameActivity.class);
							UITool.openWindowForResult(NewFamilyActivity.this, roleIntent, EDIT_ROLE_NAME);
						} else {
							tvRole.setText(roleList.get(position));
						}
					}
				});
			}
			int visibilityable = roleListView.getVisibility();
			if (visibilityable == View.VISIBLE) {
				roleListView.setVisibility(View.GONE);
			} else {
				roleListView.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.img_transparent://选择头像透明
			selectView.setVisibility(View.GONE);
			break;
		case R.id.tv_localalbum://本地照片
			selectView.setVisibility(View.GONE);
			// type 7 marks an album pick in progress. The picker is started without a result code,
			// so onResume collects its result from shared state.
			type = 7;
			intent = new Intent(this, SeleteDirActivity.class);
			intent.putExtra("type", 7);
			intent.putExtra("total", "1");
			intent.putExtra("is_multiple_choice", "1");
			startActivity(intent);
			break;
		case R.id.tv_takephoto://拍照
			selectView.setVisibility(View.GONE);
			// The camera result returns through onActivityResult with TAKE_PHOTO_CODE.
			Intent tokeIntent = new Intent(this, TakePicActivity.class);
			UITool.openWindowForResult(this, tokeIntent, TAKE_PHOTO_CODE);
			break;
		case R.id.btn_select_cancle:
			selectView.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * Appends every role on each call. It runs only when the role list is first inflated, so
	 * roleList ends up holding the seven roles once.
	 */
	public List<String> getListData() {
		for (String role : roles) {
			roleList.add(role);
		}
		return roleList;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored, so the form keeps its previous values.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case TAKE_PHOTO_CODE:
				this.handleDataFromCamera(data);
				break;
			case EDIT_ROLE_NAME:
				// The custom role name comes back in the "babyname" extra and becomes roleName on
				// the next save.
				tvRole.setText(data.getStringExtra("babyname"));
				break;
			default:
				break;
			}
		}
	}

	private void handleDataFromCamera(Intent data) {
		filepath = data.getStringExtra("imgPath");
		ImageLoader.getInstance().displayImage("file://" + filepath, imgHead, imageOptions);
	}

	/**
	 * 创建家庭
	 */
	protected void addFamily() {
		// The family name is the baby name followed by a fixed suffix. One uploaded icon serves as
		// both the family and the baby icon.
		RequestParams params = new RequestParams();
		params.add("familyName", babyName + "的家");
		params.add("babyName", babyName);
		if (!TextUtils.isEmpty(iconUrl)) {
			params.add("familyIcon", iconUrl);
			params.add("babyIconUrl", iconUrl);
		}
		params.add("babyBirthday", babyBirthday);
		params.add("babySex", babySex);
		// Sends the role label text read by checkBaby, not the parentRole field.
		params.add("parentRole", roleName);
		params.add("constellation", constellation);
		params.add("joinType", "1");
		// A GET to the configured host; AddFamilyHandler handles the reply.
		NetClient.get(MainApplication.getInstance().getConfig().host + "family/addFamily.do", params,
				new AddFamilyHandler());
	}

	/**
	 * 添加宝宝
	 */
	private void addBaby() {
		RequestParams params = new RequestParams();
		params.add("babyName", babyName);
		// Uses the id of the user's current family, so the baby is added there.
		params.add("familyId", MainApplication.getInstance().getUser_2().getCurrentFamily().getFamilyId());

		params.add("birthday", babyBirthday);
		params.add("sex", babySex);
		if (!TextUtils.isEmpty(iconUrl)) {
			params.add("iconUrl", iconUrl);
		}
		params.add("parentRole", parentRole);
		params.add("constellation", constellation);
		// Always sent empty in add-baby mode.
		params.add("roleName", "");
		NetClient.get(MainApplication.getInstance().getConfig().host + "baby/addBaby.do", params, new AddBabyHandler());
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, "新创建家庭页");
		// Only after an album pick does onResume look for a picked image, and only when the
		// "updateHeadView" flag is true.
		if (type == 7) {
			boolean isReferesh = MainApplication.getInstance().getPrefs().getBoolean("updateHeadView", false);
			if (isReferesh) {
				type = 0;
				// Clears the flag and resets type first, so later resumes do not reload the same
				// image.
				MainApplication.getInstance().getPrefs().edit().putBoolean("updateHeadView", false).commit();
				if (!(MainApplication.getInstance().getResultList() == null || MainApplication.getInstance()
						.getResultList().isEmpty())) {
					// Only the first picked item is used. The shared list is then replaced with an
					// empty one, so a later album pick does not reuse this image.
					ImportImageItem imageItem = MainApplication.getInstance().getResultList().get(0);
					filepath = imageItem.getImage();
					ImageLoader.getInstance().displayImage("file://" + filepath, imgHead, imageOptions);
					MainApplication.getInstance().setResultList(new ArrayList<ImportImageItem>());
				}
			}
		}
	}

	public void showResult() {
		// Inflated and wired once; each later call toggles the success overlay between shown and
		// hidden.
		if (successView == null) {
			successView = saveSuccessStub.inflate();
			saveSuccessStub.setVisibility(View.GONE);
			successView.findViewById(R.id.btn_new_baby).setOnClickListener(this);
			successView.findViewById(R.id.btn_ok).setOnClickListener(this);
			successView.findViewById(R.id.img_success_transparent).setOnClickListener(this);
		}
		if (successView.getVisibility() == View.GONE) {
			successView.setVisibility(View.VISIBLE);
		} else {
			successView.setVisibility(View.GONE);
		}
	}

	/**
	 * Checks run in order and stop at the first failure, which shows one message and returns
	 * false. For example, with no sex chosen, babySex is "-1" and the first branch fails before
	 * the name is checked. A name must pass StringUtil.isNickName and be 1 to 16 characters long.
	 * babyBirthday is set only by mHandler, and a role is required only in new-family mode.
	 */
	private boolean checkBaby() {
		boolean z = false;
		babyName = etBabyName.getText().toString();
		roleName = tvRole.getText().toString();
		if (babySex.equals("-1")) {
			displayToast("请选择宝宝性别");
		} else if (TextUtils.isEmpty(babyName)) {
			this.displayToast(R.string.nickname_wrong);
		} else if (!StringUtil.isNickName(babyName)) {
			this.displayToast(R.string.nickname_wrong);
		} else if (babyName.length() < 1 || babyName.length() > 16) {
			this.displayToast(R.string.nickname_wrong);
		} else if (TextUtils.isEmpty(babyBirthday)) {
			displayToast("选择宝宝出生日期");
		} else if (ACTION_NEW_FAMILY.equals(actionType) && TextUtils.isEmpty(roleName)) {
			this.displayToast("请选择角色");
		} else {
			z = true;
		}
		return z;
	}

	/**
	 * Receives the date picker's result. Message 56 carries year, month and day in its bundle.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 56: // 选择日期
				int selectYear = msg.getData().getInt("year");
				int selectMonth = msg.getData().getInt("month");
				int selectDay = msg.getData().getInt("day");
				// Stored without zero padding; for example, 2020, 3 and 5 give "2020-3-5".
				babyBirthday = selectYear + "-" + selectMonth + "-" + selectDay;
				tvBirthday.setText(selectYear + "\u5e74" + selectMonth + "\u6708" + selectDay + "\u65e5");

				// 更新星座
				constellation = StringUtil.getConstellation(selectMonth, selectDay);
				tvConstellation.setText(constellation);
				break;
			}
		}
	};

	/**
	 * Handles the create-family reply. Gson parses the JSON and the ret field picks the branch.
	 */
	class AddFamilyHandler extends CustomHttpResponseHandler<AddFamilyResp> {
		@Override
		public void onSuccess(int statusCode, Header[] headers, AddFamilyResp response) {
			if (dialog != null && dialog.isShowing())
				dialog.dismiss();
			// A null response (from a parse failure) or a status other than 200 only dismisses the
			// dialog, with no message.
			if (statusCode == 200 && response != null) {
				if ("0".equals(response.getRet())) {
					// On ret "0", the new family becomes current and is appended to the user's
					// family list, and broadcasts let other screens refresh their lists and
					// pictures.
					MainApplication.getInstance().getPrefs().edit().putBoolean("changeAlbum", true).commit();

					MainApplication.getInstance().getUser_2().setCurrentFamily(response.getData());
					MainApplication.getInstance().setParentRole(parentRole);
					// 更新家庭列表
					MainApplication.getInstance().getUser_2().getFamilyList().add(response.getData());
					Intent intent = new Intent();
					intent.setAction("update_familylist");
					sendBroadcast(intent);

					Intent intent2 = new Intent();
					intent2.setAction("change_family");
					intent2.putExtra("isNeedRefreshPic", true);
					sendBroadcast(intent2);
					// After clearing the back stack, the "addFamily" preference is set and the
					// guide flag is turned off before opening SeleteFolderActivity.
					clearActivities();
					// 跳转到设置相册
					MainApplication.getInstance().getPrefs().edit().putString("addFamily", ACTION_NEW_FAMILY).commit();
					MainApplication.getInstance().putBoolean("guide_new_family", false);
					Intent intentguide = new Intent(NewFamilyActivity.this, SeleteFolderActivity.class);
					intentguide.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intentguide);
					finish();
				} else {
					displayToast(response.getMsg());
				}
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, String errorResponse) {
			if (dialog != null && dialog.isShowing())
				dialog.dismiss();
			displayToast(R.string.net_error);
		}

		@Override
		public AddFamilyResp parseJson(String src) {
			AddFamilyResp resp = null;
			try {
				Gson gson = new Gson();
				resp = gson.fromJson(src, AddFamilyResp.class);
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
			return resp;
		}
	}

	/**
	 * Handles the add-baby reply. The "actionFrom" preference decides whether to return to
	 * FamilyActivity or go to HomeActivity.
	 */
	class AddBabyHandler extends CustomHttpResponseHandler<AddBabyResp> {
		@Override
		public void onSuccess(int statusCode, Header[] headers, AddBabyResp response) {
			if (dialog != null && dialog.isShowing())
				dialog.dismiss();
			if (statusCode == 200 && response != null) {
				if ("0".equals(response.getRet())) {
					String actionFrom = MainApplication.getInstance().getPrefs().getString("actionFrom", "");
					// Clears the stored parent role once the baby is added.
					MainApplication.getInstance().setParentRole("");
					if ("FamilyActivity".equals(actionFrom)) {
						// "actionFrom" is reset so a later add does not return to FamilyActivity
						// by mistake.
						MainApplication.getInstance().getPrefs().edit().putString("actionFrom", "").commit();
						Intent intentFamily = new Intent(NewFamilyActivity.this, FamilyActivity.class);
						intentFamily.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intentFamily);
						finish();
					} else {
						// The "newFamily" flag is set to false before opening HomeActivity on top
						// of a cleared stack.
						MainApplication.getInstance().getPrefs().edit().putBoolean("newFamily", false).commit();
						Intent intentHome = new Intent(NewFamilyActivity.this, HomeActivity.class);
						intentHome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intentHome);
						finish();
					}
				} else {
					displayToast(response.getMsg());
				}
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, String errorResponse) {
			// Any network failure dismisses the dialog and shows a generic network error, and the
			// form stays editable for another try.
			if (dialog != null && dialog.isShowing())
				dialog.dismiss();
			displayToast(R.string.net_error);
		}

		@Override
		public AddBabyResp parseJson(String src) {
			// Returns null when the JSON is malformed, and onSuccess then skips all handling.
			AddBabyResp resp = null;
			try {
				Gson gson = new Gson();
				resp = gson.fromJson(src, AddBabyResp.class);
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
			return resp;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Both radio buttons report check changes, and the one losing its check fires with false;
		// only the newly checked button updates parentRole.
		if (!isChecked) {
			return;
		}
		switch (buttonView.getId()) {
		case R.id.rb_mother:
			parentRole = "妈妈";
			break;
		case R.id.rb_father:
			parentRole = "爸爸";
			break;
		default:
			break;
		}
	}

}

/*
 * Collects a baby's name, birthday, role and optional head photo, then creates a family on the
 * server. Tapping save runs checkBaby, which validates the input and copies it into fields. With
 * no image path set, it calls sendaddFamilyRequest directly; otherwise UpdateFileTask uploads the
 * image first and its success callback sets iconUrl and then sends the request. AddFamilyHandler
 * stores the returned family in MainApplication and opens SeleteFolderActivity. The birthday
 * arrives through mHandler, the role through the inline list or EditRoleNameActivity, and the
 * photo through the camera result or an album pick that onResume reads from shared application
 * state.
 */
package com.mivaro.babeshow.core.babyinfo.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.mivaro.babeshow.core.Logon.model.FamilylistBean;
import com.mivaro.babeshow.core.Logon.view.RoundImageView;
import com.mivaro.babeshow.core.album.SeleteDirActivity;
import com.mivaro.babeshow.core.album.SeleteFolderActivity;
import com.mivaro.babeshow.core.album.model.ImportImageItem;
import com.mivaro.babeshow.core.album.utils.DatePickerDialogUtils;
import com.mivaro.babeshow.core.babyinfo.UpdateFileTask;
import com.mivaro.babeshow.core.babyinfo.model.req.GetFileUrlReq;
import com.mivaro.babeshow.core.babyinfo.model.resp.AddBabyResp;
import com.mivaro.babeshow.core.babyinfo.model.resp.AddFamilyResp;
import com.mivaro.babeshow.core.family.activity.EditRoleNameActivity;
import com.mivaro.babeshow.core.family.view.ContainsEmojiEditText;
import com.mivaro.babeshow.core.home.HomeActivity;
import com.mivaro.babeshow.core.photo.TakePicActivity;
import com.mivaro.babeshow.network.CustomHttpResponseHandler;
import com.mivaro.babeshow.network.NetClient;
import com.loopj.android.http.RequestParams;
import com.mivaro.babeshow.utils.LogBabyShow;
import com.mivaro.babeshow.utils.StringUtil;
import com.mivaro.babeshow.utils.UITool;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 添加宝宝信息并创建家庭
 */
public class FirstAddBabyActivity extends BeforeHomeActivity implements View.OnClickListener {

	/**
	 * Request code for TakePicActivity; onActivityResult sends OK results with this code to
	 * handleDataFromCamera.
	 */
	public final static int TAKE_PHOTO_CODE = 8;//拍摄新照片
	/**
	 * Request code for EditRoleNameActivity; the "babyname" extra of its OK result becomes the
	 * role text.
	 */
	public final static int EDIT_ROLE_NAME = 9;
	/**
	 * Role labels copied into roleList by getListData. The last entry opens EditRoleNameActivity
	 * instead of being set as the role.
	 */
	public final static String[] roles = { "爸爸","妈妈", "爷爷", "奶奶", "外公", "外婆","其他"};
	private RoundImageView imgHead;
	private ContainsEmojiEditText etBabyName;// 宝宝姓名
	private TextView tvBirthday;// 宝宝生日
	private TextView tvConstellation;// 宝宝星座
	private TextView tvRole;// 角色名称：比如 爸爸
	private TextView btnSave;// 保存信息
	private String familyId;
	/**
	 * Set to 7 when the album picker is opened. onResume reads the album result only while it is
	 * 7, and resets it to 0 once the result has been consumed.
	 */
	private int type;
	/**
	 * babyBirthday and constellation are set only by mHandler. babyName and roleName are refreshed
	 * by checkBaby on every save. iconUrl is set only by a successful upload.
	 */
	private String babyBirthday, roleName, iconUrl, babySex, babyName,
			constellation;
	/**
	 * Local path of the head image to upload; empty means the family is created without an icon.
	 * It starts as the intent's selectimgurl and is replaced by camera or album picks.
	 */
	private String filepath;
	// //////////////////-------------timepicker----------///////////////

	private int selectMonth, selectDay, selectYear;// 选择的月，日，年
	private int mYear;
	private int mMonth;
	private int mDay;

	private View selectView;
	private ViewStub selectHeadStub, saveSuccessStub;// 选择头像父布局
	/**
	 * Inflated only by showResult; onKeyDown uses its visibility to decide where the back key
	 * goes.
	 */
	private View successView;// 保存成功后显示的界面
	private ViewStub viewStubRoleList;// 选择角色类型
	private TextView tvLocaAlbum;// 设备相册
	private TextView tvTakePhoto;// 现在拍摄
	private ImageView imgTransparent;
	private Button btnCancle;
	boolean roleChange;
	private ListView lvRole;
	private LinearLayout roleview,getBirthdayview;
	private View roleListView;
	private String selectimgurl;
	private Dialog dialog;
	private String TAG = "FirstAddBabyActivity";
	private ImageView imgBack;
	/**
	 * Shows a placeholder while loading, fades in over 150 ms and caches in memory and on disk.
	 */
	public DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
	.considerExifParams(true).displayer(new FadeInBitmapDisplayer(150))
	.cacheInMemory(true).cacheOnDisk(true)
	.showImageOnLoading(R.drawable.yd_image_tx)
	.build();
	/**
	 * Filled once from roles; its indexes match the positions in the role list view.
	 */
	private ArrayList<String> roleList=new ArrayList<String>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogBabyShow.d(TAG+"onCreate===");
		babySex = getIntent().getStringExtra("babySex");
		familyId = getIntent().getStringExtra("familyId");
		selectimgurl=getIntent().getStringExtra("selectimgurl");
		// Because filepath starts as the preselected image, saving without picking a new photo
		// still uploads that image.
		filepath=selectimgurl;
		setContentView(R.layout.activity_addbaby_first);
		initView();
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
	}
	@Override
	protected void onPause() {
		super.onPause();
		 StatService.onPageEnd(this,"添加宝宝信息页面");
	}

	private void initView() {
		dialog = getLoadingDialog(this);
		etBabyName = (ContainsEmojiEditText) findViewById(R.id.ed_firstname);
		tvRole = (TextView) findViewById(R.id.tv_role);
		getBirthdayview=(LinearLayout) findViewById(R.id.birth_view);
		tvBirthday = (TextView) findViewById(R.id.tv_birthday);
		roleview=(LinearLayout) findViewById(R.id.firstrole_view);
		tvConstellation = (TextView) findViewById(R.id.tv_constellation);
		imgHead = (RoundImageView) findViewById(R.id.img_head);
		btnSave = (TextView) findViewById(R.id.btn_save);
		imgBack=(ImageView) findViewById(R.id.img_back);
		selectHeadStub = (ViewStub) findViewById(R.id.select_head);
		saveSuccessStub = (ViewStub) findViewById(R.id.save_success);
		viewStubRoleList = (ViewStub) findViewById(R.id.viewstub_rolelist);
		// A babySex of "2" switches the birthday hint to the pregnancy-day text.
		if ("2".equals(babySex)) {
			tvBirthday.setHint(R.string.select_pregnancyday);
		} else {
			tvBirthday.setHint(R.string.select_birthday);
		}
		getBirthdayview.setOnClickListener(this);
		btnSave.setOnClickListener(this);
		imgBack.setOnClickListener(this);
		imgHead.setOnClickListener(this);
		roleview.setOnClickListener(this);
		if(!TextUtils.isEmpty(selectimgurl)){
			ImageLoader.getInstance().displayImage("file://" + selectimgurl,imgHead,imageOptions);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:{
			finish();
			break;
		}
		case R.id.img_head:
			// A ViewStub can be inflated only once, so the inflated view is kept and later taps
			// just toggle its visibility.
			if (selectView == null) {
				selectView = selectHeadStub.inflate();
				// It is hidden right after inflation so the toggle below shows it on the first
				// tap.
				selectView.setVisibility(View.GONE);
				tvLocaAlbum = (TextView) selectView
						.findViewById(R.id.tv_localalbum);
				tvTakePhoto = (TextView) selectView
						.findViewById(R.id.tv_takephoto);
				imgTransparent = (ImageView) selectView
						.findViewById(R.id.img_transparent);
				btnCancle = (Button) selectView
						.findViewById(R.id.btn_select_cancle);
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
		case R.id.birth_view:// 获取宝宝生日
			String birthstr = tvBirthday.getText().toString();
			// The current text is passed as the starting value; the chosen date comes back as a
			// message to mHandler.
			DatePickerDialogUtils.show(this, mHandler, true, birthstr);
			break;
		case R.id.firstrole_view:// 选择宝宝角色
				if (null == roleListView) {
					roleListView = viewStubRoleList.inflate();
					roleListView.setVisibility(View.GONE);
					lvRole = (ListView) roleListView.findViewById(R.id.lv_role);
					
					// getListData runs only here, and this branch runs once because roleListView
					// stays non-null after inflation.
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,R.layout.listitem_txt,R.id.tv_item_txt,getListData());  
					lvRole.setAdapter(adapter);
					lvRole.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							roleListView.setVisibility(View.GONE);
							// With the seven roles, position 6 ("其他") opens the role editor;
							// positions 0 to 5 set the role text directly.
							if (position == roleList.size() - 1) {// 新增角色
								Intent roleIntent = new Intent(FirstAddBabyActivity.this,EditRoleNameActivity.class);
								UITool.openWindowForResult(FirstAddBabyActivity.this, roleIntent,EDIT_ROLE_NAME);
							} else {// 选择其他角色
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
		case R.id.btn_save:
			
			// checkBaby also reloads babyName and roleName, which the family request reads.
			if(checkBaby()){
				// With no image path, the upload is skipped and the request uses whatever iconUrl
				// already holds.
				if(TextUtils.isEmpty(filepath)){
					if (dialog != null) {
						dialog.show();
					}
					sendaddFamilyRequest();
				}else {
					if (dialog != null) {
						dialog.show();
					}
					GetFileUrlReq mFileUrlReq = new GetFileUrlReq(true, filepath);
					// The family request runs only from uploadSuccess, so iconUrl holds the
					// uploaded URL when it is built. On failure the dialog closes and the message
					// is shown, and no request is sent.
					UpdateFileTask updateFileTask = new UpdateFileTask(mFileUrlReq,new UpdateFileTask.UploadListenner() {
						
						@Override
						public void uploadSuccess(String url) {
							iconUrl=url;
							sendaddFamilyRequest();
						}
						
						@Override
						public void uploadFail(String returnMsg) {
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
							displayToast(returnMsg);
						}
					});
					updateFileTask.getFileUrl();
				}
				
			}
			break;
		case R.id.img_transparent:
			selectView.setVisibility(View.GONE);
			break;
		/**************相册选择图片  ****************/
		case R.id.tv_localalbum:
			selectView.setVisibility(View.GONE);
			// The album picker is started without a result code, so its choice is picked up in
			// onResume through the "updateHeadView" preference and MainApplication's result list.
			type=7;
			Intent categoryIntent = new Intent(this, SeleteDirActivity.class);
			categoryIntent.putExtra("type",7);
			categoryIntent.putExtra("total", "1");
			categoryIntent.putExtra("is_multiple_choice", "1");
			startActivity(categoryIntent);
			break;
		case R.id.tv_takephoto: // 拍照选择
			selectView.setVisibility(View.GONE);
			Intent intent = new Intent(this,TakePicActivity.class);
			UITool.openWindowForResult(this, intent,TAKE_PHOTO_CODE);
			break;
		case R.id.btn_select_cancle:
			selectView.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}
	/**
	 * Appends roles to roleList without clearing it; its only caller runs once.
	 */
	public List<String> getListData() {
		for (String role:roles) {
			roleList.add(role);
		}
		return roleList;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		 StatService.onPageStart(this,"添加宝宝信息页面");
		
		if(type==7){
			
			boolean isReferesh = MainApplication.getInstance().getPrefs()
					.getBoolean("updateHeadView", false);
			// Clearing the flag before using the result keeps a later resume from applying the
			// same pick again.
			if (isReferesh) {
				type=0;
				MainApplication.getInstance().getPrefs().edit()
						.putBoolean("updateHeadView", false).commit();
				// Only the first picked image is used, and the shared list is then replaced with
				// an empty one.
				ImportImageItem imageItem=MainApplication.getInstance().getResultList().get(0);
				filepath=imageItem.getImage();
				ImageLoader.getInstance().displayImage("file://"+filepath ,imgHead);
				MainApplication.getInstance().setResultList(new ArrayList<ImportImageItem>());
			}
			
		}
	}

	/**
	 * Sends the baby fields to baby/addBaby.do, with an empty parentRole and with iconUrl only
	 * when an upload produced one. AddBabyHandler handles the reply.
	 */
	private void addBaby() {
		RequestParams params = new RequestParams();
		params.add("babyName", babyName);
		params.add("familyId", familyId);
		params.add("birthday", babyBirthday);
		params.add("sex", babySex);
		if (!TextUtils.isEmpty(iconUrl)) {
			params.add("iconUrl", iconUrl);
		}
		params.add("parentRole", "");
		params.add("constellation", constellation);
		params.add("roleName", roleName);
		NetClient
				.get(MainApplication.getInstance().getConfig().host
						+ "baby/addBaby.do", params, new AddBabyHandler());
	}

	private void sendaddFamilyRequest() {
		// For example, a babyName of "小米" gives the family name "小米的家".
		String familyName=babyName+"的家";
		RequestParams params = new RequestParams();
		params.add("familyName", familyName);
		params.add("babyName", babyName);
		if (TextUtils.isEmpty(babySex)) {
			params.add("babySex", null);
		} else {
			params.add("babySex",babySex);
		}
		// When there is no uploaded icon, both icon parameters are sent as empty strings.
		if(!TextUtils.isEmpty(iconUrl)){
			params.add("babyIconUrl",iconUrl);
			params.add("familyIcon",iconUrl);
		}else {
			params.add("babyIconUrl","");
			params.add("familyIcon","");
		}
		params.add("babyBirthday", babyBirthday);
		params.add("parentRole", roleName);
		params.add("constellation", constellation);
		params.add("joinType","1");
		NetClient.get(MainApplication.getInstance().getConfig().host + "family/addFamily.do", params, new AddFamilyHandler());
	}

	/**
	 * On ret "0", opens SeleteFolderActivity with the familyId this activity received. Any other
	 * ret only shows the server message.
	 */
	class AddBabyHandler extends CustomHttpResponseHandler<AddBabyResp> {

		@Override
		public void onSuccess(int statusCode, Header[] headers, AddBabyResp response) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			// A non-200 status or a null parsed response dismisses the dialog with no further
			// message.
			if (statusCode == 200 && response != null) {
				if ("0".equals(response.getRet())) {
					displayToast(response.getMsg());
					Intent intentHome = new Intent(FirstAddBabyActivity.this, SeleteFolderActivity.class);
					intentHome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intentHome.putExtra("familyId", familyId);
					intentHome.putExtra("babySex", babySex);
					startActivity(intentHome);
					finish();
				} else {
					displayToast(response.getMsg());
				}
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, String errorResponse) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			displayToast(R.string.net_error);
		}

		@Override
		public AddBabyResp parseJson(String src) {
			try {
				Gson gson = new Gson();
				return gson.fromJson(src, AddBabyResp.class);
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
			return null;
		}
	}

	class AddFamilyHandler extends CustomHttpResponseHandler<AddFamilyResp> {

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				AddFamilyResp response) {
			LogBabyShow.d("addfamily onSuccess statusCode==" + statusCode);
			if (dialog != null) {
				dialog.dismiss();
			}
			// A ret of "0" marks success; any other ret value shows the server's message.
			if (statusCode == 200 && response != null) {
				if ("0".equals(response.getRet())) {

					// The new family becomes the current family and the only entry in the user's
					// family list, replacing any earlier list.
					MainApplication.getInstance().getUser_2()
							.setCurrentFamily(response.getData());
					ArrayList<FamilylistBean> familylistBeans = new ArrayList<FamilylistBean>();
					familylistBeans.add(response.getData());
					MainApplication.getInstance().getUser_2()
							.setFamilyList(familylistBeans);
					MainApplication.getInstance().putBoolean(
							"guide_new_family", true);

					Intent intentHome = new Intent(FirstAddBabyActivity.this, SeleteFolderActivity.class);
					intentHome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// The familyId comes from the server response, not from the intent extra.
					intentHome.putExtra("familyId", response.getData().getFamilyId());
					intentHome.putExtra("babySex", babySex);
					startActivity(intentHome);
					finish();

				} else {
					displayToast(response.getMsg());
				}
			} else {
				displayToast(R.string.net_error);
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, String errorResponse) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			displayToast(R.string.net_error);
			LogBabyShow.d("addfamily statusCode==" + statusCode);
		}

		@Override
		public AddFamilyResp parseJson(String src) {
			LogBabyShow.d(TAG+"===AddFamilyResp="+src);
			try {
				Gson gson = new Gson();
				return gson.fromJson(src, AddFamilyResp.class);
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
			return null;
		}
	}

	/** 检查宝宝基本信息是否符合要求 */
	private boolean checkBaby() {
		// Checks run in order: empty name, nickname format, length, birthday, role. The first
		// failure shows its toast, and true is returned only when all of them pass.
		boolean result = false;
		babyName = etBabyName.getText().toString();
		roleName = tvRole.getText().toString();
		if (TextUtils.isEmpty(babyName)) {
			displayToast(R.string.nickname_wrong);
		} else {
			boolean isName=StringUtil.isNickName(babyName);
			if(!isName){
				displayToast(R.string.nickname_wrong);
			}else if (babyName.length() < 1 || babyName.length() > 10) {
				displayToast(R.string.nickname_wrong);
			} else if (TextUtils.isEmpty(babyBirthday)) {
				displayToast("请选择宝宝生日");
			} else if (TextUtils.isEmpty(roleName)) {
				displayToast("请选择角色");
			} else {
				result = true;
			}
		}
		return result;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		boolean result;
		// While the success view is showing, back goes to HomeActivity with the stack above it
		// cleared; otherwise the default handling applies.
		if (keyCode == KeyEvent.KEYCODE_BACK && successView != null
				&& successView.getVisibility() == View.VISIBLE) {
			Intent intentHome = new Intent(this, HomeActivity.class);
			intentHome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intentHome);
			finish();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * Inflates the success view on first use, then toggles its visibility on each call.
	 */
	public void showResult() {
		if (successView == null) {
			successView = saveSuccessStub.inflate();
			saveSuccessStub.setVisibility(View.GONE);
			successView.findViewById(R.id.btn_import_photo)
					.setOnClickListener(this);
			successView.findViewById(R.id.btn_new_baby).setOnClickListener(this);
			successView.findViewById(R.id.btn_ok).setOnClickListener(this);
		}
		if (successView.getVisibility() == View.GONE) {
			successView.setVisibility(View.VISIBLE);
		} else {
			successView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored, so the current photo and role stay unchanged.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case TAKE_PHOTO_CODE:
				handleDataFromCamera(data);
				break;
			case EDIT_ROLE_NAME:
				// The role text comes back in an extra named "babyname".
				String babyname = data.getStringExtra("babyname");
				tvRole.setText(babyname);
				break;
			}
		}
	}
	private void handleDataFromCamera(Intent data) {
		// The camera screen returns the saved image path in "imgPath"; it becomes the path
		// uploaded on save.
		filepath = data.getStringExtra("imgPath");
		ImageLoader.getInstance().displayImage("file://" + filepath,imgHead,imageOptions);
	}

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 56:// 日期选择结果
				int selectYear = msg.getData().getInt("year");
				int selectMonth = msg.getData().getInt("month");
				int selectDay = msg.getData().getInt("day");
				// The date parts are joined without zero padding: month 3 and day 8 give "…-3-8"
				// for the request and "…年3月8日" for display. The same month and day are used to
				// derive the constellation.
				babyBirthday = selectYear + "-" + selectMonth+ "-" + selectDay;
				tvBirthday.setText(selectYear + "年" + selectMonth + "月"
						+ selectDay + "日");
				constellation = StringUtil.getConstellation((selectMonth),
						(selectDay));
				tvConstellation.setText(constellation);
				break;
			}
		}

	};
	

	
}

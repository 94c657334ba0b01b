/*
 * Collects a baby's nickname, birthday, parent role and optional avatar, then submits them either
 * as a new family or as a baby for the current family, chosen by the saved "actionType"
 * preference. Every click passes through one onClick switch. The avatar chooser and the result
 * panel are inflated lazily from ViewStubs, the birthday comes from a date picker that also fills
 * in the constellation, and the role comes from two radio buttons. On save, checkBaby must pass
 * first; if a local image path exists it is uploaded through UpdateFileTask and the returned URL
 * is attached before addFamily or addBaby runs. The two inner handlers parse the JSON reply,
 * dismiss the shared loading dialog and navigate on a "0" result.
 */
package com.mivaro.babeshow.core.babyinfo.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mivaro.babeshow.BeforeHomeActivity;
import com.mivaro.babeshow.MainApplication;
import com.mivaro.babeshow.R;
import com.mivaro.babeshow.core.Logon.model.FamilylistBean;
import com.mivaro.babeshow.core.Logon.view.RoundImageView;
import com.mivaro.babeshow.core.album.SeleteDirActivity;
import com.mivaro.babeshow.core.album.SeleteFolderActivity;
import com.mivaro.babeshow.core.album.model.ImportImageItem;
import com.mivaro.babeshow.core.babyinfo.UpdateFileTask;
import com.mivaro.babeshow.core.babyinfo.model.req.GetFileUrlReq;
import com.mivaro.babeshow.core.babyinfo.model.resp.AddBabyResp;
import com.mivaro.babeshow.core.babyinfo.model.resp.AddFamilyResp;
import com.mivaro.babeshow.core.family.activity.FamilyActivity;
import com.mivaro.babeshow.core.family.view.NewDatePickerDialog;
import com.mivaro.babeshow.core.home.HomeActivity;
import com.mivaro.babeshow.core.photo.TakePicActivity;
import com.mivaro.babeshow.network.CustomHttpResponseHandler;
import com.mivaro.babeshow.network.NetClient;
import com.loopj.android.http.RequestParams;
import com.mivaro.babeshow.utils.LogBabyShow;
import com.mivaro.babeshow.utils.StringUtil;
import com.mivaro.babeshow.utils.UITool;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.Header;

/**
 * 添加宝宝信息
 * 
 */
public class AddBabyInfoActivity extends BeforeHomeActivity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	/**
	 * 请求码
	 */
	public static final int TAKE_PHOTO_CODE = 8;
	/**
	 * Set to 7 when the local album is opened; onResume only looks for a picked image while it is
	 * 7, then resets it to 0.
	 */
	private int type;

	private RoundImageView imgHead;
	private EditText etBabyName;
	private TextView tvBirthday;
	private TextView tvConstellation;
	private RadioGroup rgRadioGroup;
	private RadioButton rbMother;
	private RadioButton rbFather;
	private Button btnSave;
	private ImageView imgBack;

	private String babyName;
	/**
	 * Set only by the picker's confirm button as year-month-day without zero padding, e.g.
	 * 2020-3-5; it stays null until then, which checkBaby rejects.
	 */
	private String babyBirthday;
	/**
	 * Taken unchanged from the launching intent's "babySex" extra and sent as is in either
	 * request.
	 */
	private String babySex;
	// 角色 妈妈或者爸爸
	private String parentRole;
	// 图片地址
	private String iconUrl;
	// 动作类型
	private String actionType;
	/**
	 * Derived from the confirmed month and day by StringUtil.getConstellation and sent with either
	 * request.
	 */
	private String constellation;

	// 本地上传
	private TextView tvLocaAlbum;
	// 拍照
	private TextView tvTakePhoto;
	// 选择头像的空白图片
	private ImageView imgTransparent;
	// 取消
	private Button btnCancle;
	// 本地图片地址
	private String filepath;
	/**
	 * Loading dialog shared by the upload and both request handlers; each completion path
	 * dismisses it if it is showing.
	 */
	private Dialog dialog;
	/**
	 * Both stubs are inflated at most once; successView and selectView stay null until then, so
	 * code that toggles them checks for null or inflates first.
	 */
	private ViewStub saveSuccessStub;
	private ViewStub selectHeadStub;
	private View successView;
	private View selectView;

	// 年
	private int mYear;
	// 月
	private int mMonth;
	// 日
	private int mDay;

	/**
	 * Last confirmed date with a 1-based month, unlike DatePicker's 0-based month.
	 */
	private int selectYear;
	private int selectMonth;
	private int selectDay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addbaby_info);
		initView();
		// This is the only place babySex is assigned, so it keeps the launcher's value for the
		// life of this screen.
		babySex = this.getIntent().getStringExtra("babySex");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Uses the same page name as StatService.onPageStart in onResume so the two calls pair up.
		StatService.onPageEnd(this, "添加宝宝信息页面");
	}


	/**
	 * 初始化view
	 */
	private void initView() {
		// Created once here; later code still checks it for null before showing or dismissing it.
		this.dialog = getLoadingDialog(this);

		this.etBabyName = (EditText) this.findViewById(R.id.et_baby_secondname);
		this.tvBirthday = (TextView) this.findViewById(R.id.tv_baby_birthday);
		this.tvConstellation = (TextView) this
				.findViewById(R.id.tv_baby_constellation);
		this.rgRadioGroup = (RadioGroup) this.findViewById(R.id.rg_parents);
		this.rbMother = (RadioButton) this.findViewById(R.id.rb_mother);
		this.rbFather = (RadioButton) this.findViewById(R.id.rb_father);
		this.imgHead = (RoundImageView) findViewById(R.id.img_head);
		this.btnSave = (Button) this.findViewById(R.id.btn_save);
		this.imgBack = (ImageView) this.findViewById(R.id.img_back);
		this.selectHeadStub = (ViewStub) this.findViewById(R.id.select_head);

		this.saveSuccessStub = (ViewStub) this.findViewById(R.id.save_success);

		this.tvBirthday.setOnClickListener(this);
		this.btnSave.setOnClickListener(this);
		this.imgBack.setOnClickListener(this);
		this.imgHead.setOnClickListener(this);
		this.rbMother.setOnCheckedChangeListener(this);
		this.rbFather.setOnCheckedChangeListener(this);

		// Defaults the picker to today; mMonth is stored 1-based (January gives 0 + 1 = 1) and
		// converted back with mMonth - 1 when the dialog opens.
		Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH) + 1;
		mDay = c.get(Calendar.DAY_OF_MONTH);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			AddBabyInfoActivity.this.finish();
			break;
		case R.id.img_head:
			// The chooser panel is inflated on the first tap and kept; its four clickable views
			// all report back to this same onClick.
			if (this.selectView == null) {
				this.selectView = this.selectHeadStub.inflate();
				this.selectView.setVisibility(View.GONE);
				this.tvLocaAlbum = (TextView) this.selectView
						.findViewById(R.id.tv_localalbum);
				this.tvTakePhoto = (TextView) this.selectView
						.findViewById(R.id.tv_takephoto);
				this.imgTransparent = (ImageView) this.selectView
						.findViewById(R.id.img_transparent);
				this.btnCancle = (Button) this.selectView
						.findViewById(R.id.btn_select_cancle);
				this.tvLocaAlbum.setOnClickListener(this);
				this.tvTakePhoto.setOnClickListener(this);
				this.btnCancle.setOnClickListener(this);
				this.imgTransparent.setOnClickListener(this);
			}
			if (this.selectView.getVisibility() == View.VISIBLE) {
				this.selectView.setVisibility(View.GONE);
			} else {
				this.selectView.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.btn_save:
			// Nothing is sent unless every field passes; the dialog is shown before any network
			// work and is dismissed by the upload failure callback or by a request handler.
			if (this.checkBaby()) {
				// Missing preference defaults to creating a family, so a first-time user gets a
				// family built around this baby.
				actionType = MainApplication.getInstance().getPrefs()
						.getString("actionType", "addFamily");
				// Without a chosen image the request goes out at once and iconUrl keeps whatever
				// value it already holds.
				if (TextUtils.isEmpty(filepath)) {
					if (actionType.equals("addFamily")) {
						if (dialog != null) {
							dialog.show();
						}
						addFamily();
					} else if (actionType.equals("addBaby")) {
						if (dialog != null) {
							dialog.show();
						}
						addBaby();
					}
				} else {
					if (dialog != null) {
						dialog.show();
					}
					// 先上传头像，拿到地址后再提交
					GetFileUrlReq mFileUrlReq = new GetFileUrlReq(
							true, filepath);
					UpdateFileTask task = new UpdateFileTask(
							mFileUrlReq,
							new UpdateFileTask.UploadListenner() {

								@Override
								public void uploadSuccess(String url) {
									// Runs the same branch choice as the no-image case, now with
									// iconUrl set so the request carries the icon fields.
									iconUrl = url;

									if (actionType
											.equals("addFamily")) {
										addFamily();
									} else if (actionType
											.equals("addBaby")) {
										addBaby();
									}
								}

								@Override
								public void uploadFail(String returnMsg) {
									// On upload failure no add request is sent; the server message
									// is shown and the form stays as filled.
									if (dialog != null && dialog.isShowing()) {
										dialog.dismiss();
									}
									displayToast(returnMsg);
								}
							});
					task.getFileUrl();
				}
			}
			break;
		case R.id.tv_baby_birthday:

			String birthstr = tvBirthday.getText().toString();
			// When a date was already confirmed, its label is parsed back with the same year,
			// month and day layout so the picker reopens on it; if parsing fails, the previous
			// mYear, mMonth and mDay are kept.
			if (!TextUtils.isEmpty(birthstr)) {
				try {
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd");
					java.util.Date date = sdf.parse(birthstr);// 可能抛出ParseException
					Calendar calendar = Calendar.getInstance();
					calendar.setTime(date);
					mYear = calendar.get(Calendar.YEAR);
					mMonth = calendar.get(Calendar.MONTH) + 1;
					mDay = calendar.get(Calendar.DAY_OF_MONTH);

				} catch (ParseException e) {
					e.printStackTrace();
				}
			}

			DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year, int month,
						int day) {
					Calendar.getInstance().set(Calendar.YEAR, year);
					Calendar.getInstance().set(Calendar.MONTH, month);
					Calendar.getInstance().set(Calendar.DAY_OF_MONTH, day);
				}
			};
			// The month is converted back to DatePicker's 0-based form; the positive button below
			// reads the result instead of a set listener.
			final NewDatePickerDialog datePickerDialog = new NewDatePickerDialog(
					this, null, mYear, mMonth - 1, mDay);
			datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, "完成",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Reads the picker directly and adds 1 to its 0-based month, e.g.
							// 2020, month 2, day 5 yields babyBirthday 2020-3-5 and the label
							// 2020年3月5日, then refreshes the constellation from month 3 and day 5.
							DatePicker datePicker = datePickerDialog
									.getDatePicker();
							int year = datePicker.getYear();
							int month = datePicker.getMonth();
							int day = datePicker.getDayOfMonth();
							selectYear = year;
							selectMonth = month + 1;
							selectDay = day;
							babyBirthday = selectYear + "-" + selectMonth + "-"
									+ selectDay;
							tvBirthday.setText(selectYear + "年" + selectMonth
									+ "月" + selectDay + "日");
							constellation = StringUtil.getConstellation(selectMonth, selectDay);
							tvConstellation.setText(constellation);
						}
					});

			// Cancel leaves the birthday, label and constellation as they were.
			datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			// The latest selectable date is exactly one year after the current moment.
			Calendar ca = Calendar.getInstance();
			ca.setTime(new Date());
			ca.add(Calendar.YEAR, 1);// 最大可选日期为一年后

			Date lastMonth = ca.getTime();

			datePickerDialog.getDatePicker().setMaxDate(lastMonth.getTime());

			if (datePickerDialog != null) {
				datePickerDialog.show();
			}
			break;
		case R.id.img_transparent:
			this.selectView.setVisibility(View.GONE);
			break;
		case R.id.tv_localalbum:
			this.selectView.setVisibility(View.GONE);
			// Marks that an album pick is pending; the extras ask the album screen for a single
			// image, and the result comes back through shared state read in onResume.
			type = 7;
			Intent categoryIntent = new Intent(this, SeleteDirActivity.class);
			categoryIntent.putExtra("type", 7);
			categoryIntent
					.putExtra("total", "1");
			categoryIntent.putExtra("is_multiple_choice",
					"1");
			startActivity(categoryIntent);
			break;
		case R.id.tv_takephoto:
			this.selectView.setVisibility(View.GONE);
			Intent intent = new Intent(this, TakePicActivity.class);
			// The photo screen's result arrives in onActivityResult under TAKE_PHOTO_CODE.
			UITool.openWindowForResult(this, intent, TAKE_PHOTO_CODE);
			break;
		case R.id.btn_select_cancle:
			this.selectView.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, "添加宝宝信息页面");
		// The album screen signals a finished pick with the "updateHeadView" flag and
		// MainApplication's result list; get(0) relies on that list holding at least one item
		// whenever the flag is true.
		if (type == 7) {
			boolean isReferesh = MainApplication.getInstance().getPrefs()
					.getBoolean("updateHeadView", false);
			if (isReferesh == true) {
				type = 0;
				// The flag is cleared before reading, so a later resume cannot apply the same pick
				// twice.
				MainApplication.getInstance().getPrefs().edit()
						.putBoolean("updateHeadView", false)
						.commit();
				ImportImageItem imageItem = MainApplication.getInstance()
						.getResultList().get(0);
				filepath = imageItem.getImage();
				ImageLoader.getInstance().displayImage("file://" + filepath,
						imgHead);
				// The shared list is emptied so the next album session starts fresh.
				MainApplication.getInstance().setResultList(
						new ArrayList<ImportImageItem>());
			}
		}
	}

	/**
	 * 添加宝贝信息
	 */
	private void addBaby() {
		// Sent as GET query parameters to host + "baby/addBaby.do"; familyId comes from the user's
		// current family, so one must already be set before this runs.
		RequestParams params = new RequestParams();
		params.add("babyName", babyName);
		params.add("familyId", MainApplication.getInstance().getUser_2()
				.getCurrentFamily().getFamilyId());
		params.add("birthday", babyBirthday);
		params.add("sex", babySex);
		if (!TextUtils.isEmpty(iconUrl)) {
			params.add("iconUrl", iconUrl);
		}
		params.add("parentRole", parentRole);
		params.add("constellation", constellation);
		NetClient.get(MainApplication.getInstance().getConfig().host
				+ "baby/addBaby.do", params, new AddBabyHandler());
	}

	/**
	 * 校验昵称、生日和角色
	 */
	private boolean checkBaby() {
		// Checks run in order and stop at the first failure with a single toast: non-empty name,
		// accepted by StringUtil.isNickName, length 1 to 10, birthday confirmed, role chosen. The
		// name is also stored in babyName for the requests.
		boolean valid = false;
		babyName = this.etBabyName.getText().toString();
		if (TextUtils.isEmpty(babyName)) {
			displayToast(R.string.nickname_wrong);
		} else {
			boolean isName = StringUtil.isNickName(babyName);
			if (!isName) {
				displayToast(R.string.nickname_wrong);
			} else {
				// The lower bound cannot fail here because empty names are caught above; the upper
				// bound rejects, for example, an 11-character name.
				if (babyName.length() < 1 || babyName.length() > 10) {
					displayToast(R.string.nickname_wrong);
				} else if (TextUtils.isEmpty(babyBirthday)) {
					displayToast("请选择宝宝生日");
				} else if (TextUtils.isEmpty(parentRole)) {
					displayToast("请选择角色");
				} else {
					valid = true;
				}
			}
		}

		return valid;
	}

	/**
	 * 添加家庭信息
	 */
	private void addFamily() {
		RequestParams params = new RequestParams();
		// The family is named after the baby with 的家 appended, and when an icon was uploaded the
		// same URL serves as both family and baby icon; joinType is always "1".
		params.add("familyName", babyName + "的家");
		params.add("babyName", babyName);
		if (!TextUtils.isEmpty(iconUrl)) {
			params.add("familyIcon", iconUrl);
			params.add("babyIconUrl", iconUrl);
		}
		params.add("babyBirthday", babyBirthday);
		params.add("babySex", babySex);
		params.add("parentRole", parentRole);
		params.add("constellation", constellation);
		params.add("joinType", "1");
		NetClient.get(MainApplication.getInstance().getConfig().host
				+ "family/addFamily.do", params, new AddFamilyHandler());
	}

	/**
	 * Handles the reply from addFamily; the resulting family becomes both the current family and
	 * the only entry in the user's family list.
	 */
	class AddFamilyHandler extends CustomHttpResponseHandler<AddFamilyResp> {

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				AddFamilyResp response) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			// Only HTTP 200 with a parsed body whose ret is "0" continues; any other reply just
			// leaves the dismissed dialog and the filled form.
			if (statusCode == 200 && response != null) {
				if ("0".equals(response.getRet())) {
					MainApplication.getInstance().getUser_2()
							.setCurrentFamily(response.getData());

					// Replaces the user's family list with a new one holding only the new family.
					ArrayList<FamilylistBean> familylistBeans = new ArrayList<FamilylistBean>();
					familylistBeans.add(response.getData());
					MainApplication.getInstance().setParentRole(parentRole);
					MainApplication.getInstance().getUser_2()
							.setFamilyList(familylistBeans);
					// Sets the new-family guide flag before opening folder selection with
					// CLEAR_TOP, and then this screen finishes.
					MainApplication.getInstance().putBoolean(
							"guide_new_family", true);
					Intent intentguide = new Intent(AddBabyInfoActivity.this,
							SeleteFolderActivity.class);
					intentguide
							.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intentguide);
					AddBabyInfoActivity.this.finish();
				}
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, String errorResponse) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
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
	 * Handles the reply from addBaby, showing the server message and returning either to the
	 * family screen or to home.
	 */
	class AddBabyHandler extends CustomHttpResponseHandler<AddBabyResp> {

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				AddBabyResp response) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}

			if (statusCode == 200 && response != null) {
				if ("0".equals(response.getRet())) {
					LogBabyShow.d("========6");
					displayToast(response.getMsg());
					// The "actionFrom" preference decides where to return; it is reset to empty so
					// later additions default to home.
					String actionFrom = MainApplication.getInstance().getPrefs()
							.getString("actionFrom", "");
					if ("FamilyActivity".equals(actionFrom)) {
						LogBabyShow.d("========7");
						MainApplication.getInstance().getPrefs().edit()
								.putString("actionFrom", "")
								.commit();
						Intent intentFamily = new Intent(
								AddBabyInfoActivity.this, FamilyActivity.class);
						intentFamily.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intentFamily);
						AddBabyInfoActivity.this.finish();
					} else {
						LogBabyShow.d("========8");
						Intent intentHome = new Intent(AddBabyInfoActivity.this,
								HomeActivity.class);
						intentHome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intentHome);
						AddBabyInfoActivity.this.finish();
					}
				} else {
					// A non-zero ret shows the server's message and keeps the user on this screen
					// to retry.
					LogBabyShow.d("========9");
					displayToast(response.getMsg());
				}
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, String errorResponse) {
			LogBabyShow.d("========10");
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			displayToast(R.string.net_error);
		}

		@Override
		public AddBabyResp parseJson(String src) {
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
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is intercepted only while the success panel is visible; it then goes to home with
		// CLEAR_TOP instead of simply closing this screen.
		if (keyCode == KeyEvent.KEYCODE_BACK && successView != null && successView.getVisibility() == View.VISIBLE) {
			Intent intentHome = new Intent(this, HomeActivity.class);
			intentHome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intentHome);
			AddBabyInfoActivity.this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Inflates the success panel on first use and wires its three buttons to onClick, then toggles
	 * its visibility on each call.
	 */
	public void showResult() {
		if (successView == null) {
			successView = saveSuccessStub.inflate();
			saveSuccessStub.setVisibility(View.GONE);
			successView.findViewById(R.id.btn_import_photo).setOnClickListener(
					this);
			successView.findViewById(R.id.btn_new_baby).setOnClickListener(
					this);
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
		// Cancelled or failed results are ignored, so the previously chosen avatar stays.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case TAKE_PHOTO_CODE:
				handleDataFromCamera(data);
				break;
			default:
				break;
			}
		}
	}

	private void handleDataFromCamera(Intent data) {
		// Only the local path is stored and previewed here; the upload waits until save.
		filepath = data.getStringExtra("imgPath");
		ImageLoader.getInstance().displayImage(
				"file://" + filepath, imgHead);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Unchecked events are skipped, so switching roles sets parentRole only from the button
		// that became checked.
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

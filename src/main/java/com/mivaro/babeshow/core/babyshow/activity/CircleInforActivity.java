/*
 * Shows one circle's detail page and lets the user join, leave, dissolve, edit or browse it.
 * onCreate builds a pull-to-zoom scroll view from three inflated layouts, reads circleId from the
 * intent and requests the circle details; proccessData then fills the labels, icon and blurred
 * background, and sets the buttons by admin status, circle type and join state. proccessData
 * stores circleId, circleType, circleAdmin and circleName in fields that onClick reads, so a tap
 * before the first response sees their defaults. Every request shows the shared loadingDialog and
 * its handler dismisses it. CircleEvent types 1 and 3 trigger a reload, and this class posts
 * exactly those types after a join or an exit.
 */
package com.mivaro.babeshow.core.babyshow.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.mivaro.babeshow.BaseActivity;
import com.mivaro.babeshow.MainApplication;
import com.mivaro.babeshow.R;
import com.mivaro.babeshow.core.Logon.view.RoundImageView;
import com.mivaro.babeshow.core.babyshow.event.Event;
import com.mivaro.babeshow.core.babyshow.model.ApplyAddCircleBean;
import com.mivaro.babeshow.core.babyshow.model.ExitCircleBean;
import com.mivaro.babeshow.core.babyshow.model.MoreCircleBean;
import com.mivaro.babeshow.core.editimage.filter.ImageBlur;
import com.mivaro.babeshow.network.CustomHttpResponseHandler;
import com.mivaro.babeshow.network.NetClient;
import com.loopj.android.http.RequestParams;

import de.greenrobot.event.EventBus;

import lib.niftymodaldialogeffects.Effectstype;
import lib.niftymodaldialogeffects.NiftyDialogBuilder;
import lib.pullToZoom.PullToZoomScrollViewEx;

import org.apache.http.Header;

/**
 * 圈子介绍页面
 */
@SuppressLint("ResourceAsColor")
public class CircleInforActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Hosts the header, zoom and content layouts from initView; every widget below is looked up
	 * through it rather than through the activity root.
	 */
	private PullToZoomScrollViewEx scrollView;
	private ImageView mIvMobileback;// 返回按钮
	private RoundImageView mRICoverUserPhoto;// 封面缩略图
	private ImageView mIvCircleUpdate;// 更新圈子
	private ImageView mIvBlurUserPhoto;// 模糊封面图片
	/**
	 * Reads dissolve for the circle admin and leave for anyone else; it is shown only for join
	 * state 2.
	 */
	private TextView mTvExitCircle;//退出圈子或解散圈子
	private TextView mTvCircleName;//圈子名字
	private TextView mTvCircleTopicCount;// 圈子话题数
	private TextView mTvCircleMember;// 圈子人数
	private TextView mTvCircleAdminName;// 圈子管理员名字
	private TextView mTvCircleInfor;// 圈子信息
	private TextView mTvInviteFriend;// 邀请好友
	private TextView mTvCircleType;// 私密标志
	/**
	 * Shown for join states 0 and 1; it turns into a disabled label while an application is
	 * pending or after a successful public join.
	 */
	private TextView mTvAddCircle;// +号

	/**
	 * Read once from the "circleId" intent extra and reused by every request and every screen
	 * launched from here.
	 */
	private String circleId;
	/**
	 * Blur radius passed to ImageBlur.doBlurJniBitMap for the background image.
	 */
	private int radius = 75;

	private String circleName = "";// 圈子名字
	/**
	 * Stays -1 until the first detail response; the add_circle branch in onClick has no case for
	 * -1, so a tap before loading does nothing.
	 */
	private int circleType = -1;// 圈子类型
	/**
	 * Compared with the current user's id to choose admin behaviour in both proccessData and
	 * onClick.
	 */
	private String circleAdmin = "";// 圈子管理员
	/**
	 * One dialog shared by all requests: each request shows it and each response handler dismisses
	 * it.
	 */
	private Dialog loadingDialog = null;
	/**
	 * Kept so a successful public join can show the count plus one without a refetch.
	 */
	private int circleMemberCount = 0;
	// background fuzzy picture
	Bitmap coverBitmap = null;
	private ImageLoader imageLoader = ImageLoader.getInstance();// 通用图片加载器
	/**
	 * Caches on disk and in memory, honours EXIF orientation and shows icon_qztx while loading;
	 * used for both the cover thumbnail and the blur source.
	 */
	public DisplayImageOptions imageOptionsFade = new DisplayImageOptions.Builder()
			.considerExifParams(true).cacheOnDisk(true).cacheInMemory(true)
			.showImageOnLoading(R.drawable.icon_qztx).build();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_babyshow_circle_information2);
		initView();
		initData();
		// Registration comes after initData has already sent the first request, and it is undone
		// in onDestroy.
		EventBus.getDefault().register(this);

	}

	/**
	 * 接收EventBus事件处理(处理接收的圈子成员,圈子更改信息的消息,通知一次圈子详情接口请求)
	 */
	public void onEventMainThread(Event.CircleEvent event) {
		// Type 1 is posted by this class after a public join and type 3 after leaving or
		// dissolving; either one requests the details again for the same circleId, and all other
		// types are ignored.
		if (event.getUpdateType() == 1
				|| event.getUpdateType() == 3) {
			GetCircleDetailReq(circleId);
		}
	}

	@Override
	protected void onDestroy() {
		// Unregistering first stops any later event from starting a request while the activity is
		// torn down.
		EventBus.getDefault().unregister(this);
		if (coverBitmap != null && !coverBitmap.isRecycled()) {
			coverBitmap.recycle();
			coverBitmap = null;
		}
		// A dialog still showing when its activity is destroyed would leak its window, so it is
		// dismissed here.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The page start here and the page end in onPause use the same name, so the statistics
		// service can measure time on this screen.
		StatService.onPageStart(CircleInforActivity.this, "圈子介绍页面");
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(CircleInforActivity.this, "圈子介绍页面");
	}

	private void initView() {
		scrollView = (PullToZoomScrollViewEx) findViewById(R.id.scroll_view);
		View headView = LayoutInflater.from(this).inflate(
				R.layout.circle_infor_profile_head_view, null, false);
		View zoomView = LayoutInflater.from(this).inflate(
				R.layout.circle_infor_profile_zoom_view, null, false);
		View contentView = LayoutInflater.from(this).inflate(
				R.layout.circle_infor_profile_content_view, null, false);
		scrollView.setHeaderView(headView);
		scrollView.setZoomView(zoomView);
		scrollView.setScrollContentView(contentView);
		scrollView.setParallax(true);
		// 调整高宽
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		int mScreenHeight = metric.heightPixels; // 屏幕高度（像素）
		int mScreenWidth = metric.widthPixels; // 屏幕宽度（像素）
		// The header is sized to a 16:9 ratio of the screen width; for example, a width of 1080
		// gives 1080 / 16 = 67.5, times 9 = 607.5, truncated to 607 pixels.
		LinearLayout.LayoutParams localObject = new LinearLayout.LayoutParams(
				mScreenWidth, (int) (9.0F * (mScreenWidth / 16.0F)));
		scrollView.setHeaderLayoutParams(localObject);
		// 设置控件ID
		mIvMobileback = (ImageView) scrollView.findViewById(R.id.tv_mobileback);
		mRICoverUserPhoto = (RoundImageView) scrollView
				.findViewById(R.id.cover_user_photo);
		mIvCircleUpdate = (ImageView) scrollView.findViewById(R.id.circle_update);
		mIvBlurUserPhoto = (ImageView) scrollView.findViewById(R.id.blur_user_photo);
		mTvExitCircle = (TextView) scrollView.findViewById(R.id.exit_circle);
		mTvCircleName = (TextView) scrollView.findViewById(R.id.circle_info_title);
		mTvCircleTopicCount = (TextView) scrollView
				.findViewById(R.id.circle_topic_count);
		mTvCircleMember = (TextView) scrollView.findViewById(R.id.circle_member_count);
		mTvCircleAdminName = (TextView) scrollView.findViewById(R.id.circle_admin_name);
		mTvCircleInfor = (TextView) scrollView.findViewById(R.id.circle_infor_comment);
		mTvInviteFriend = (TextView) scrollView.findViewById(R.id.invite_friend);
		mTvCircleType = (TextView) scrollView.findViewById(R.id.tv_circle_type);
		mTvAddCircle = (TextView) scrollView.findViewById(R.id.add_circle);

		// 设置监听
		mIvMobileback.setOnClickListener(this);
		// All clickable views share this activity's onClick, which switches on the view id.
		mRICoverUserPhoto.setOnClickListener(this);
		mIvCircleUpdate.setOnClickListener(this);
		mTvExitCircle.setOnClickListener(this);
		mTvCircleMember.setOnClickListener(this);
		mTvInviteFriend.setOnClickListener(this);
		mTvAddCircle.setOnClickListener(this);
		mTvCircleTopicCount.setOnClickListener(this);

		
	}

	private void initData() {
		// The dialog is created before the first request so that GetCircleDetailReq can show it.
		loadingDialog = getLoadingDialog(this);
		Intent it = getIntent();
		circleId = it.getStringExtra("circleId");
		GetCircleDetailReq(circleId);

	}

	/**
	 * 去请求服务器,获取圈子详情
	 * 
	 * @param circleId
	 *            传递过来的圈子ID
	 */
	private void GetCircleDetailReq(String circleId) {
		if (loadingDialog != null) {
			loadingDialog.show();
		}
		RequestParams requestParams = new RequestParams();
		requestParams.add("circleId", circleId);
		// The URL is the configured host plus the path; the handler parses the JSON into
		// MoreCircleBean and passes its data to proccessData.
		NetClient.get(
				MainApplication.getInstance().getConfig().host
						+ "circle/getCircleDetail.do", requestParams,
				new GetCircleDetailDataHandler());
	}

	/**
	 * 请求结果处理
	 */
	private final class GetCircleDetailDataHandler extends
			CustomHttpResponseHandler<MoreCircleBean> {

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				MoreCircleBean bean) {
			// The dialog is dismissed before any status check, so it closes even when the body
			// turns out unusable.
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			// Only HTTP 200 with a parsed bean counts. A ret of "0" means success; any other ret
			// shows the server's msg as a toast; null data leaves the screen unchanged.
			if (statusCode == 200) {
				if (bean != null) {
					String ret = bean.getRet();
					if ("0".equals(ret)) {
						if (bean.getData() != null) {
							proccessData(bean.getData());
						}

					} else {
						displayToast(bean.getMsg());
					}
				}
			}

		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, String errorResponse) {
			// A failure only closes the dialog; the screen keeps whatever the last response drew.
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
		}

		@Override
		public MoreCircleBean parseJson(String src) {
			// Any parse exception yields null, which onSuccess treats as no data.
			try {
				Gson gson = new Gson();

				MoreCircleBean bean = gson.fromJson(src, MoreCircleBean.class);

				return bean;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

	};

	/**
	 * 配置模糊图片等
	 */
	@SuppressLint("ResourceAsColor")
	private void proccessData(MoreCircleBean.Data data) {
		// Runs on every successful refresh and overwrites the view state drawn from the previous
		// response.
		if (data != null) {
			// An empty icon URL falls back to a bundled drawable URI for the thumbnail.
			if (TextUtils.isEmpty(data.getCircleIconUrl())) {
				imageLoader.displayImage("drawable://2130837794",
						mRICoverUserPhoto, imageOptionsFade);
			} else {
				imageLoader.displayImage(data.getCircleIconUrl(), mRICoverUserPhoto,
						imageOptionsFade);
			}

			// Drops the bitmap from the previous load before starting a new one; onDestroy does
			// the same for the last one.
			if (coverBitmap != null && !coverBitmap.isRecycled()) {
				coverBitmap.recycle();
				coverBitmap = null;
			}
			// The blur source is loaded again asynchronously, even when the icon URL is empty and a
			// placeholder was shown above.
			imageLoader.loadImage(data.getCircleIconUrl(), imageOptionsFade,
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri, View view,
								Bitmap loadedImage) {
							// The loaded bitmap is stored so onDestroy can recycle it; the blur
							// returns a separate bitmap that replaces the background only when it
							// is not null.
							coverBitmap = loadedImage;
							if (coverBitmap != null) {
								try {
									// A NullPointerException from the blur is caught and printed,
									// which leaves the previous background in place.
									Bitmap finalBit = ImageBlur.doBlurJniBitMap(coverBitmap,
											radius, false);
									if (finalBit != null) {
										mIvBlurUserPhoto.setImageBitmap(finalBit);
									}
								} catch (NullPointerException e) {
									e.printStackTrace();
								}
							}
						}
					});
			// The admin id is stored for onClick; a match with the current user shows the dissolve
			// text and the edit icon.
			circleAdmin = data.getCircleAdmin();
			// 如果是管理员，显示编辑按钮,退出圈子改为解散圈子
			if (circleAdmin.equals(MainApplication.getInstance().getUser_2()
					.getId())) {
				mTvExitCircle.setText("解散圈子");
				mIvCircleUpdate.setVisibility(View.VISIBLE);
			} else {
				// 非管理员
				mTvExitCircle.setText("退出圈子");
				mIvCircleUpdate.setVisibility(View.GONE);
			}
			circleName = data.getCircleName();
			mTvCircleName.setText(circleName);// 圈子名称
			// Counts are shown with a leading space, and the member count is also kept in
			// circleMemberCount for the local update after a join.
			mTvCircleTopicCount.setText(" " + data.getCircleTitleCnt());// 圈子话题数
			mTvCircleMember.setText(" " + data.getCircleMemberCnt());// 圈子成员个数
			circleMemberCount = data.getCircleMemberCnt();// 圈子成员个数
			mTvCircleAdminName.setText(data.getCircleAdminName());// 圈子管理员信息
			mTvCircleInfor.setText(data.getCircleMemo());// 圈子信息
			// 圈子类型,	1公开2私密3导购圈
			if (data.getCircleType() == 1) {
				// Types 1 and 3 both get icon_gongkai; any other type value leaves the badge as it
				// was.
				mTvCircleType.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.icon_gongkai));

			} else if (data.getCircleType() == 2) {
				mTvCircleType.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.icon_simi));
			} else if (data.getCircleType() == 3) {
				// 导购圈显示公开标志
				mTvCircleType.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.icon_gongkai));
			}
			// Saved so that the add_circle click can choose between a direct join and the
			// application screen.
			circleType = data.getCircleType();
			// 0不是成员  1已申请  2是圈子成员  
			switch (data.getJoinState()) {
			// Not a member: only the join button is visible.
			case 0:
				mTvExitCircle.setVisibility(View.GONE);
				mTvInviteFriend.setVisibility(View.GONE);
				mTvAddCircle.setVisibility(View.VISIBLE);
				break;
			// Application pending: the join button stays visible but disabled, loses its
			// background and reads as under review.
			case 1:
				mTvAddCircle.setVisibility(View.VISIBLE);
				mTvAddCircle.setEnabled(false);
				mTvAddCircle.setBackgroundDrawable(null);
				mTvAddCircle.setText("审核中");
				mTvAddCircle.setTextColor(getResources().getColor(R.color.text_normal_color2));
				break;
			// Member: leave and invite are shown and join is hidden.
			case 2:
				mTvExitCircle.setVisibility(View.VISIBLE);
				mTvInviteFriend.setVisibility(View.VISIBLE);
				mTvAddCircle.setVisibility(View.GONE);
				break;
			// Any other join state leaves the visibility as the layout or the previous response
			// set it.
			default:
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Back returns RESULT_OK with oper_circle_info_type 111 and the current circleName, which
		// reflects the latest refresh.
		case R.id.tv_mobileback:// 返回按钮
			Intent it = new Intent();
			it.putExtra("oper_circle_info_type", 111);
			it.putExtra("circleName", circleName);
			setResult(RESULT_OK, it);
			finish();
			break;
		case R.id.add_circle: // 公开圈直接加入，私密圈或导购圈走申请页面
			//圈子类型,	1公开2私密3导购圈
			switch (circleType) {
			// A public circle is joined at once through addPublicCircle.
			case 1:
				addPublicCircle(circleId);// 公开圈，  可以直接加入
				break;
			// Private circles and type 3 circles open the same AddCircleActivity intent, with
			// request code 103.
			case 2:// 私密圈，跳转到申请页面
				Intent intent = new Intent(this, AddCircleActivity.class);
				Bundle mBundle = new Bundle();
				mBundle.putString("circle_id", circleId);
				intent.putExtras(mBundle);
				startActivityForResult(intent, 103);
				break;
			case 3:// 导购圈
				 Intent intent2 = new Intent(this, AddCircleActivity.class);
				 Bundle mBundle2 = new Bundle();
				 mBundle2.putString("circle_id", circleId);
				 intent2.putExtras(mBundle2);
				 startActivityForResult(intent2, 103);
				break;

			default:
				break;
			}
			break;
		// The edit icon is visible only to the admin; it opens NewCircleActivity with request code
		// 105.
		case R.id.circle_update:
			Intent intent = new Intent();
			intent.putExtra("circleId", circleId);
			intent.setClass(this, NewCircleActivity.class);
			startActivityForResult(intent, 105);
			break;
		// Tapping the topic count closes the screen without setting a result, unlike the back
		// button.
		case R.id.circle_topic_count://圈子话题数,点击返回
			finish();
			break;
		case R.id.circle_member_count:// 查看更多成员
			Intent intent1 = new Intent();
			// The admin opens member management with circle_oper 1 and everyone else with 0; both
			// use request code 106.
			if (circleAdmin.equals(MainApplication.getInstance().getUser_2()
					.getId()))// 若为管理员查看更多成员
				intent1.putExtra("circle_oper", 1);
			else
				// 不是管理员查看更多成员
				intent1.putExtra("circle_oper", 0);
			intent1.putExtra("cirId", circleId);
			intent1.setClass(this, MemberManageActivity.class);
			startActivityForResult(intent1, 106);
			break;
		case R.id.invite_friend:// 邀请好友
			// Launched with startActivity, so no result comes back here.
			Intent intent2 = new Intent();
			intent2.putExtra("circle_id", circleId);
			intent2.putExtra("isCircleInfoLogin", 1);
			intent2.setClass(this, CircleInviteFriendActivity.class);
			startActivity(intent2);
			break;
		case R.id.exit_circle:// 退出圈子
			// The admin must confirm in a dialog before dissolving, while a member leaves at once
			// without one.
			if (circleAdmin != null && circleAdmin.equals(MainApplication.getInstance().getUser_2().getId())){
				ExitCircleDialog();
			}
			else {
				exitCircle(0);
			}
				
			break;
		default:
			break;
		}
	}
	
	/**
	 * 请求加入公开圈子
	 * @param mCircleId 圈子id
	 */
	protected void addPublicCircle(String mCircleId) {
		// ApplyCircleHandler dismisses the dialog on every outcome.
		if (loadingDialog != null) {
			loadingDialog.show();
		}
		RequestParams params = new RequestParams();
		params.put("circleId",mCircleId);
		NetClient.get(
				MainApplication.getInstance().getConfig().host
						+ "circle/joinCircle.do", params, new ApplyCircleHandler());
	}
	
	private final class ApplyCircleHandler extends
			CustomHttpResponseHandler<ApplyAddCircleBean> {
		@Override
		public void onSuccess(int statusCode, Header[] headers,
				ApplyAddCircleBean response) {
			// On ret "0" the UI is updated locally: the member label becomes the last loaded count
			// plus one (12 becomes 13), and the button turns into a disabled joined label. Any
			// other ret closes the dialog without a message.
			if (statusCode == 200 && response != null) {
				if("0".equals(response.getRet())){
					mTvCircleMember.setText(String.valueOf(circleMemberCount+ 1));
					mTvAddCircle.setBackgroundDrawable(null);
					mTvAddCircle.setText("已加入");
					mTvAddCircle.setTextColor(getResources().getColor(R.color.text_normal_color2));
					mTvAddCircle.setEnabled(false);
					// This activity is still registered, so it receives its own type 1 event and
					// reloads the details, which then redraw the screen for the new join state.
					EventBus.getDefault().post(new Event.CircleEvent(1,""));
				}
				loadingDialog.dismiss();
			} else {
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, String errorResponse) {
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
		}

		@Override
		public ApplyAddCircleBean parseJson(String src) {
			// Stays null when parsing fails, and onSuccess then takes its else branch, which only
			// dismisses the dialog.
			ApplyAddCircleBean bean = null;
			try {
				Gson gson = new Gson();
				bean = gson.fromJson(src, ApplyAddCircleBean.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return bean;
		}
	}

	/**
	 * 解散圈子确认对话框
	 */
	private void ExitCircleDialog() {
		// The confirm button calls exitCircle(1), and the cancel button only dismisses the dialog.
		final NiftyDialogBuilder exitdialog = NiftyDialogBuilder
				.getInstance(this);
		exitdialog.withButton1Text("确定").withButton2Text("取消")
				.withMessage("慎重！解散圈子，圈子的所有话题和跟帖将不可见，是否确定？")
				.withEffect(Effectstype.RotateBottom).withDuration(200)
				.setButton1Click(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						exitCircle(1);
					}
				}).setButton2Click(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						exitdialog.dismiss();
					}
				}).show();
	}

	
	/**
	 * A flag of 1 means dissolve and 0 means leave. It only changes the success toast: both send
	 * circleId and the current user's id as memberId to the same endpoint.
	 */
	private void exitCircle(final int flag) {
		if (loadingDialog != null) {
			loadingDialog.show();
		}
		RequestParams requestParams = new RequestParams();
		requestParams.add("circleId", circleId);
		requestParams.add("memberId", MainApplication.getInstance().getUser_2().getId());
		NetClient.get(
				MainApplication.getInstance().getConfig().host
						+ "circle/exitJoinCircle.do", requestParams,
				new CustomHttpResponseHandler<ExitCircleBean>() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							ExitCircleBean response) {
						if (statusCode == 200 && response != null) {
							// On ret "0" it shows a toast, posts event type 3, returns RESULT_OK
							// with oper_circle_info_type 110 and finishes; any other ret shows the
							// server message and stays on this screen.
							if("0".equals(response.getRet())){
								if(flag == 1){
									displayToast("解散圈子成功");
								}else{
									displayToast("退出圈子成功");
								}								
								// Other registered screens get this event too; this activity is
								// also still registered, so its own handler requests the details
								// once more before it finishes.
								EventBus.getDefault()
								.post(new Event.CircleEvent(3, ""));
								Intent it = new Intent();
								it.putExtra("oper_circle_info_type", 110);
								setResult(RESULT_OK, it);
								finish();
							}else{
								displayToast(response.getMsg());									
							}
							loadingDialog.dismiss();
						} else {
							if (loadingDialog != null && loadingDialog.isShowing()) {
								loadingDialog.dismiss();
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, String errorResponse) {
						// A network failure shows a generic try-again toast, while failures of the
						// detail and join requests are silent.
						displayToast("网络好像有点问题，请稍后再试~");
						if (loadingDialog != null && loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}
					}

					@Override
					public ExitCircleBean parseJson(String src) {
						ExitCircleBean bean = null;
						try {
							Gson gson = new Gson();
							bean = gson.fromJson(src, ExitCircleBean.class);
						} catch (Exception e) {
							e.printStackTrace();
						}
						return bean;
					}
				});
	}
}

/*
 * Shows a circle's invitation screen. On creation it reads the circle id from the launching intent
 * and starts two independent GET requests: one for the circle details and one for an invite link.
 * The details response fills the avatar, the title, the fields used in share texts, and a
 * CircleInterfaceModel that is handed to the topic list. The invite response is encoded into a QR
 * bitmap drawn on a text view. Clicks then share the link by WeChat or SMS, or open the topic
 * list. The responses can arrive in either order, so the share actions check joinUrl first, and
 * onDestroy recycles the QR bitmap.
 */
package com.mivaro.babeshow.core.babyshow.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mivaro.babeshow.BaseActivity;
import com.mivaro.babeshow.MainApplication;
import com.mivaro.babeshow.R;
import com.mivaro.babeshow.config.BaiduEventConfig;
import com.mivaro.babeshow.core.Logon.util.WeiXinIntegrated;
import com.mivaro.babeshow.core.Logon.view.RoundImageView;
import com.mivaro.babeshow.core.babyshow.model.CircleInterfaceModel;
import com.mivaro.babeshow.core.babyshow.model.MoreCircleBean;
import com.mivaro.babeshow.core.family.model.Invite;
import com.mivaro.babeshow.core.editimage.utils.BitmapUtils;
import com.mivaro.babeshow.core.talk.TalklistActivity;
import com.mivaro.babeshow.network.CustomHttpResponseHandler;
import com.mivaro.babeshow.network.NetClient;
import com.loopj.android.http.RequestParams;

import java.net.MalformedURLException;
import java.net.URL;

import org.apache.http.Header;

/**
 * @Description:圈子邀请好友
 */
public class CircleInviteFriendActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Despite the name, this is a TextView. The QR image is attached as its top compound drawable,
	 * not as its content.
	 */
	private TextView qrcodeImageView;
	private ImageView mTvMobileback;
	private TextView wechatInviteTextView, messageInviteTextView;
	/**
	 * Kept so onDestroy can recycle it; it is replaced each time an invite response succeeds.
	 */
	private Bitmap qrBitmap = null;
	/**
	 * The invite link returned by the server. It stays null until the invite request succeeds,
	 * which is what the WeChat button checks.
	 */
	private String joinUrl;
	private int radius = 10;
	private RoundImageView mCoverUserphoto;
	private TextView mCircleCreated;
	private String circleName, circleId, circleMem, circleAdminId;
	private TextView mTvFinish;
	/**
	 * A value of 1 means the page was opened from circle details: the finish button is hidden and
	 * the title has no creation message. Any other value, 0 by default, treats the page as shown
	 * right after a circle was created.
	 */
	private int isCircleInfoLogin = 0; // 是否从圈详情进入此页面

	/**
	 * Filled by proccessData and passed as a Serializable extra to TalklistActivity when finish is
	 * tapped. If the details have not arrived yet, it is sent as freshly constructed.
	 */
	private CircleInterfaceModel model = new CircleInterfaceModel();

	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Avatar options: shows the default circle icon while loading and caches the image in memory
	 * and on disk.
	 */
	public DisplayImageOptions imageOptionsFade = new DisplayImageOptions.Builder()
			.considerExifParams(true).cacheOnDisk(true).cacheInMemory(true)
			.showImageOnLoading(R.drawable.icon_qztx).build();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_babyshow_invite_friend_circle);
		initView();
		initData();
	}

	private void initView() {
		qrcodeImageView = (TextView) findViewById(R.id.img_qrcode);
		mTvMobileback = (ImageView) findViewById(R.id.tv_mobileback);
		wechatInviteTextView = (TextView) findViewById(R.id.tv_wechat_invite);
		messageInviteTextView = (TextView) findViewById(R.id.tv_message_invite);
		mCoverUserphoto = (RoundImageView)findViewById(R.id.cover_user_photo);
		mCircleCreated = (TextView)findViewById(R.id.circle_created);
		mTvFinish = (TextView)findViewById(R.id.tv_finish);
		mTvMobileback.setOnClickListener(this);
		wechatInviteTextView.setOnClickListener(this);
		messageInviteTextView.setOnClickListener(this);
		mTvFinish.setOnClickListener(this);
	}
	
	/**
	 * 统计
	 */
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, "圈子邀请页面");
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "圈子邀请页面");
	}
	

	private void initData() {
		circleId = getIntent().getStringExtra("circle_id");
		isCircleInfoLogin = getIntent().getIntExtra("isCircleInfoLogin", 0);
		if (isCircleInfoLogin == 1) {
			mTvFinish.setVisibility(View.GONE);
		} else {
			mTvFinish.setVisibility(View.VISIBLE);
		}
		// Both requests run at the same time with the same id; neither waits for the other.
		GetCircleDetailReq(circleId);
		makeInviteUrlReq(circleId);
	}

	/**
	 * 获取圈子详情
	 *
	 */
	private void GetCircleDetailReq(String circleId) {
		// 创建参数
		RequestParams params = new RequestParams();
		params.add("circleId", circleId);
		//提交请求
		NetClient.get(MainApplication.getInstance().getConfig().host + "circle/getCircleDetail.do", params, new GetCircleDetailDataHandler());
	}

	/**
	 * 解析圈子详情
	 * 
	 * @param data
	 */
	private void proccessData(MoreCircleBean.Data data) {
		if (data != null) {
			// An empty icon URL falls back to a fixed drawable URI, so the loader still shows a
			// local image.
			if(TextUtils.isEmpty(data.getCircleIconUrl())) {
				imageLoader.displayImage("drawable://2130837794", mCoverUserphoto, imageOptionsFade);
			}else {
				imageLoader.displayImage(data.getCircleIconUrl(), mCoverUserphoto, imageOptionsFade);
			}
			if(isCircleInfoLogin == 1) {
				mCircleCreated.setText(data.getCircleName());
			}else {
				mCircleCreated.setText(data.getCircleName() + " 创建成功！");
			}
			// The model mirrors the circle so the topic list can open it; isJoined is set to 2
			// without any condition.
			model.setUrl(data.getUrl());
			model.setCircleId(data.getCircleId());
			// Kept for the share texts built in onClick. circleAdminId decides which WeChat
			// wording is used.
			circleName = data.getCircleName();
			circleMem = data.getCircleMemo();
			circleAdminId = data.getCircleAdmin();
			model.setCircleName(data.getCircleName());
			model.setCircleType(data.getCircleType());
			model.setIsJoined(2);
		}
	}

	private final class GetCircleDetailDataHandler extends CustomHttpResponseHandler<MoreCircleBean> {

		@Override
		public void onSuccess(int statusCode, Header[] headers, MoreCircleBean msg) {
			String ret = "";
			// Only HTTP 200 with a parsed body is handled. A ret of "0" means success and any
			// other ret shows the server message. When parseJson returns null, nothing happens.
			if (statusCode == 200 && msg != null) {
				ret = msg.getRet();
				if ("0".equals(ret)) {
					if (msg.getData() != null) {
						proccessData(msg.getData());
					}
				} else {
					displayToast(msg.getMsg());
				}
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable,
				String errorResponse) {
		}

		/**
		 * Any parsing exception is printed and null is returned, which onSuccess treats as nothing
		 * to show.
		 */
		@Override
		public MoreCircleBean parseJson(String src) {
			try {
				Gson gson = new Gson();
				return gson.fromJson(src, MoreCircleBean.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
	}

	/**
	 * Handles the invite-link response. A ret of "0" stores the link, encodes it and attaches the
	 * QR drawable; another ret shows the server message; a network failure shows a generic error.
	 */
	public class DataHandler extends CustomHttpResponseHandler<Invite> {
		@Override
		public void onSuccess(int statusCode, Header[] headers, Invite invite) {
			if (statusCode == 200) {
				if (invite != null) {
					if ("0".equals(invite.getRet())) {// 正常
						joinUrl = invite.getData();
						try {
							qrBitmap = createQrCode(joinUrl);// 生成二维码
							if (qrBitmap != null) {// 设置图像
								// The bounds use the same width rule as createQrCode: the view's
								// current width, or two thirds of the screen width when the view
								// reference is null. For example, a 1080-pixel-wide screen gives
								// 720.
								int imageWidth;
								if (qrcodeImageView != null) {
									imageWidth = qrcodeImageView.getWidth();
								} else {
									DisplayMetrics displayMetrics = new DisplayMetrics();
									imageWidth = (int) (getResources().getDisplayMetrics().widthPixels * 2.0f / 3.0f);
								}
								// 创建一个Drawable用来设置二维码宽高
								Drawable qrDrawable = new BitmapDrawable(qrBitmap);
								// setCompoundDrawables draws with the drawable's existing bounds,
								// unlike the WithIntrinsicBounds variant, so bounds must be set
								// first. Square bounds keep the code from being stretched.
								qrDrawable.setBounds(0, 0, imageWidth, imageWidth);
								qrcodeImageView.setCompoundDrawables(null, qrDrawable, null, null);
							}
						} catch (WriterException e) {
							e.printStackTrace();
						}
					} else {
						displayToast(invite.getMsg());
					}
				}

			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable error, String errorResponse) {
			displayToast(R.string.net_error);
		}

		/**
		 * Only JsonSyntaxException is caught. Malformed JSON yields null, which onSuccess skips.
		 */
		@Override
		public Invite parseJson(String json) {
			Invite invite = null;
			try {
				Gson gson = new Gson();
				invite = gson.fromJson(json, Invite.class);
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
			return invite;
		}
	}

	private void makeInviteUrlReq(String circleId) {
		RequestParams params = new RequestParams();
		params.add("objId", circleId);
		params.add("inviteType", String.valueOf("1"));
		NetClient.get(MainApplication.getInstance().getConfig().host
				+ "family/getInviteUrlV2.do", params, new DataHandler());

	}
	
	/**
	 * Encodes the url as a square QR code using the width rule above. MultiFormatWriter throws
	 * WriterException for content it cannot encode, and the caller catches it.
	 */
	private Bitmap createQrCode(String url) throws WriterException {
		int imageWidth;
		if (qrcodeImageView != null) {
			imageWidth = qrcodeImageView.getWidth();
		} else {
			DisplayMetrics displayMetrics = new DisplayMetrics();
			imageWidth = (int) (getResources().getDisplayMetrics().widthPixels * 2.0f / 3.0f);
		}
		BitMatrix matrix = new MultiFormatWriter().encode(url, BarcodeFormat.QR_CODE, imageWidth, imageWidth);

		// Reading the size back from the matrix keeps the pixel buffer matched to what the encoder
		// returned.
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		// A new int array is zero-filled, which is fully transparent ARGB. Only dark modules need
		// writing, so the code appears black on whatever background the view has.
		int[] pixels = new int[width * height];

		// 只填充黑色模块，其余像素保持透明
		for (int y = 0; y < height; ++y) {
			// Row-major indexing: pixel (x, y) sits at y * width + x, which matches the stride
			// passed to setPixels.
			int offset = y * width;
			for (int x = 0; x < width; ++x) {
				if (matrix.get(x, y)) {
					pixels[offset + x] = 0xff000000;
				}
			}
		}

		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_mobileback:
			finish();
			break;
		case R.id.tv_finish :
			// Opens the topic list with the circle model, then finishes so that back does not
			// return to this screen.
			if(model != null) {
				Intent i=new Intent();
		        Bundle mBundle=new Bundle();
		        mBundle.putSerializable("circle_goto_topic_list",model); 
		        i.putExtras(mBundle);
		        i.setClass(this, TalklistActivity.class);
		        startActivity(i);
		        finish();
			}
			break;
		case R.id.tv_wechat_invite:// 微信邀请
			// Tapping before the invite response arrives, or after it failed, only shows a toast.
			if(joinUrl == null) {
				displayToast("亲，圈子邀请码链接无法分享！");
			}else {
				StatService.onEvent(this, BaiduEventConfig.getIdByLabel("邀请圈友-微信邀请"), "邀请圈友-微信邀请");
				// The current user's id is compared with the circle admin id to choose between the
				// creator's text and a member's text. The avatar view is captured as the share
				// image.
				String currenId = MainApplication.getInstance().getUser_2().getId();
				Bitmap bitmap = BitmapUtils.getBitmapFromView(mCoverUserphoto);
				if(currenId.equals(circleAdminId)) {
					WeiXinIntegrated.SharePicToWX(this, bitmap, "我创建了" + circleName + "圈子，一同分享宝贝的生活点滴吧！\n", joinUrl,  circleMem , "1");
				}else {	
					WeiXinIntegrated.SharePicToWX(this, bitmap, "快来我的圈子" + circleName + "一同分享宝贝的生活点滴吧！\n", joinUrl, circleMem, "1");
				}
			}
			break;
		case R.id.tv_message_invite:// 短信邀请
			// The event is logged on every tap, even when there is no link and nothing else
			// happens.
			StatService.onEvent(this, BaiduEventConfig.getIdByLabel("邀请圈友-短信邀请"), "邀请圈友-短信邀请");
			if(!TextUtils.isEmpty(joinUrl)) {
			Intent intentMsg = new Intent(Intent.ACTION_VIEW);
			try {
				// Wrapping the link in URL only checks its format. On MalformedURLException the
				// body extra stays unset, but the SMS screen still opens.
				intentMsg.putExtra("sms_body", "快来我的圈子" + circleName + "一同分享宝贝的生活点滴吧！\n" + new URL(joinUrl));
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
			// This type targets the system messaging app. If no app handles it, a toast says no
			// messaging app was found.
			intentMsg.setType("vnd.android-dir/mms-sms");
			try {
			startActivity(intentMsg);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(getApplicationContext(), "没有发现信息应用", Toast.LENGTH_SHORT).show();
			}
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Frees the QR bitmap's pixel memory; the isRecycled check prevents recycling it twice.
		if (qrBitmap != null && !qrBitmap.isRecycled()) {
			qrBitmap.recycle();
			qrBitmap = null;
		}
		super.onDestroy();
	}
}

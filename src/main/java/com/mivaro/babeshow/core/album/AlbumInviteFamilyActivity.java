/*
 * Invitation screen for the current family. It asks the server for an invite link, draws that link
 * as a QR code and starts a ripple background. About 800 ms later it pops eight avatar views into
 * place with a scale animation. The link is kept in joinUrl, and the WeChat and SMS buttons can
 * share it only after a successful response has set it. Avatar positions are computed from the
 * screen width in initImageView, which needs the views that initView looks up, so initView must
 * run first.
 */
package com.mivaro.babeshow.core.album;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import com.mivaro.babeshow.core.album.ui.ArcBackground;
import com.mivaro.babeshow.core.family.model.Invite;
import com.mivaro.babeshow.network.CustomHttpResponseHandler;
import com.mivaro.babeshow.network.NetClient;
import com.loopj.android.http.RequestParams;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.Header;

/**
 * 邀请家人绑定界面
 * 
 * */

public class AlbumInviteFamilyActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Looked up from R.id.content. The ripple starts when the invite link arrives and is stopped
	 * when the avatars appear and again in onStop.
	 */
	ArcBackground rippleBackground;
	private RoundImageView headImage;
	private ImageView qrcodeImageView;
	private ImageView ayiImageView;
	private ImageView babaImageView;
	private ImageView mamaImageView;
	private ImageView yeyeImageView;
	private ImageView nainaiImageView;
	private ImageView waigongImageView;
	private ImageView waipoImageView;
	private TextView text;

	private TextView wechatInviteTextView;
	private TextView messageInviteTextView;

	/**
	 * Avatar options: cache in memory and on disk, respect EXIF orientation, and show the default
	 * avatar both while loading and on failure.
	 */
	public DisplayImageOptions imageOptionsFade = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
			.considerExifParams(true).showImageOnLoading(R.drawable.image_touxiang_default).showImageOnFail(R.drawable.image_touxiang_default)
			.build();

	private Bitmap qrBitmap;

	/**
	 * Stays null until a response with ret "0" arrives. onClick checks it before sharing.
	 */
	private String joinUrl;

	private AnimatorSet animatorSet;

	private ArrayList<Animator> animatorList;

	/**
	 * Created while the activity is constructed, so delayed posts run on the UI thread, where view
	 * and animation calls are allowed.
	 */
	final Handler handler = new Handler();

	private Dialog loadingDialog;

	/**
	 * initView must come before initImageView and getInviteReq, because they use the views and the
	 * loadingDialog that it creates.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite_family);
		initView();
		initImageView();
		getInviteReq();
		String iconBitmap = getIntent().getStringExtra("iconBitmap");
		// The iconBitmap extra is handed to ImageLoader as an image URI. A missing or empty value
		// shows the default avatar instead.
		if(TextUtils.isEmpty(iconBitmap)){
			headImage.setImageDrawable(getResources().getDrawable(R.drawable.image_touxiang_default));
		}else{
			ImageLoader.getInstance().displayImage(iconBitmap, headImage, imageOptionsFade);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The same page label is used in onPause, so the analytics start and end calls pair up.
		StatService.onPageStart(this, "邀请家人页面");
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "邀请家人页面");
	}

	// 按屏幕宽度动态设置各家人头像的位置
	private void initImageView() {
		// Puts the avatars on an arc around the head image using fractions of the screen width.
		// Each top margin subtracts half the view's height so the view is centred on its computed
		// point.
		int screenWidth = MainApplication.getInstance().getScreenWidth();

		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) headImage.getLayoutParams();
		int height = lp.height;
		// Example: with screenWidth 1080 and height 140, the top margin is (int)(154.29 - 70) =
		// 84.
		lp.topMargin = (int) ((screenWidth/7.0f) - height/2.0f);

		headImage.setLayoutParams(lp);

		RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) ayiImageView.getLayoutParams();
		lp1.leftMargin = (int) ((screenWidth*3.0f/14.0f) - height/2.0f - lp1.width/2.0f);
		// Example: with screenWidth 1080, a = (int)(308.57) = 308 and b = (int)(231.4) = 231.
		// TriangleThirdSides gives (int)sqrt(94864 - 53361) = 203, and half of lp1.height is then
		// subtracted.
		lp1.topMargin = TriangleThirdSides((int)(screenWidth*2.0f/7.0f), (int)(screenWidth*3.0f/14.0f))-(int) (lp1.height / 2.0f);

		ayiImageView.setLayoutParams(lp1);

		RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) yeyeImageView.getLayoutParams();
		lp2.leftMargin = (int) ((screenWidth*5.0f/28.0f) - height/2.0f - lp2.width/2.0f);
		lp2.topMargin = TriangleThirdSides((int)(screenWidth*3.0f/7.0f), (int)(screenWidth*5.0f/28.0f))-(int) (lp2.height / 2.0f);

		yeyeImageView.setLayoutParams(lp2);

		RelativeLayout.LayoutParams lp3 = (RelativeLayout.LayoutParams) nainaiImageView.getLayoutParams();
		lp3.leftMargin = (int) ((screenWidth*5.0f/14.0f) - height/2.0f - lp3.width/2.0f);
		lp3.topMargin = TriangleThirdSides((int)(screenWidth*4.0f/7.0f), (int)(screenWidth*5.0f/14.0f))-(int) (lp3.height / 2.0f);

		nainaiImageView.setLayoutParams(lp3);

		RelativeLayout.LayoutParams lp4 = (RelativeLayout.LayoutParams) mamaImageView.getLayoutParams();
		// This avatar sits flush with the left edge, vertically centred at two sevenths of the
		// screen width.
		lp4.leftMargin = 0;
		lp4.topMargin = (int) ((screenWidth*2.0f/7.0f) - height/2.0f - lp4.height/2.0f);

		mamaImageView.setLayoutParams(lp4);

		RelativeLayout.LayoutParams lp5 = (RelativeLayout.LayoutParams) waigongImageView.getLayoutParams();
		// The right-hand avatars mirror the left-hand ones through rightMargin, reusing the same
		// fractions in a different pairing.
		lp5.rightMargin = (int) ((screenWidth*5.0f/28.0f) - height/2.0f - lp5.width/2.0f);
		lp5.topMargin = TriangleThirdSides((int)(screenWidth*2.0f/7.0f), (int)(screenWidth*5.0f/28.0f))-(int) (lp5.height / 2.0f);

		waigongImageView.setLayoutParams(lp5);

		RelativeLayout.LayoutParams lp6 = (RelativeLayout.LayoutParams) waipoImageView.getLayoutParams();
		lp6.rightMargin = (int) ((screenWidth*3.0f/14.0f) - height/2.0f - lp6.width/2.0f);
		lp6.topMargin = TriangleThirdSides((int)(screenWidth*3.0f/7.0f), (int)(screenWidth*3.0f/14.0f))-(int) (lp6.height / 2.0f);

		waipoImageView.setLayoutParams(lp6);

		RelativeLayout.LayoutParams lp7 = (RelativeLayout.LayoutParams) babaImageView.getLayoutParams();
		lp7.rightMargin = (int) ((screenWidth*5.0f/14.0f) - height/2.0f - lp7.width/2.0f);
		lp7.topMargin = TriangleThirdSides((int)(screenWidth*4.0f/7.0f), (int)(screenWidth*5.0f/14.0f))-(int) (lp7.height / 2.0f);

		babaImageView.setLayoutParams(lp7);
	}

	/**
	 * Every later method reads the views found here, so this must run before them.
	 */
	private void initView() {
		rippleBackground = (ArcBackground) findViewById(R.id.content);
		loadingDialog = getLoadingDialog(AlbumInviteFamilyActivity.this);
		headImage = (RoundImageView) findViewById(R.id.icon_baby_my);
		ayiImageView = (ImageView) findViewById(R.id.icon_ayi);
		babaImageView = (ImageView) findViewById(R.id.icon_baba);
		mamaImageView = (ImageView) findViewById(R.id.icon_mama);
		yeyeImageView = (ImageView) findViewById(R.id.icon_yeye);
		nainaiImageView = (ImageView) findViewById(R.id.icon_nainai);
		waigongImageView = (ImageView) findViewById(R.id.icon_waigong);
		waipoImageView = (ImageView) findViewById(R.id.icon_waipo);

		text = (TextView) findViewById(R.id.invitefamily_text);
		// Assumes a logged-in user with a current family. replace removes every occurrence of 的家,
		// not only a trailing one, before the name is formatted into invite_family_words.
		String familyname = MainApplication.getInstance().getUser_2().getCurrentFamily().getFamilyName();
		familyname = familyname.replace("的家", "");
		text.setText(getString(R.string.invite_family_words, familyname));

		wechatInviteTextView = (TextView) findViewById(R.id.tv_wechat_invite);
		messageInviteTextView = (TextView) findViewById(R.id.tv_message_invite);
		qrcodeImageView = (ImageView) findViewById(R.id.img_qrcode);
		wechatInviteTextView.setOnClickListener(this);
		messageInviteTextView.setOnClickListener(this);
		findViewById(R.id.back_btn).setOnClickListener(this);
	}
	
	/**
	 * Shows the loading dialog, then fetches the invite link for the current family. Both
	 * DataHandler callbacks dismiss the dialog.
	 */
	private void getInviteReq() {
		if (loadingDialog != null) {
			loadingDialog.show();
		}
		RequestParams params = new RequestParams();
		params.add("objId", MainApplication.getInstance().getUser_2().getCurrentFamily().getFamilyId());// 家庭ID
		params.add("inviteType", String.valueOf("0"));
		String url = MainApplication.getInstance().getConfig().host + "family/getInviteUrlV2.do";
		NetClient.get(url, params, new DataHandler());
	}

	private Bitmap createQrCode(String content) throws WriterException {
		DisplayMetrics dm = new DisplayMetrics();
		int screenWidth = getResources().getDisplayMetrics().widthPixels;
		// The QR side is two thirds of the screen's pixel width; for example, 1080 gives 720 by
		// 720.
		int width = (int) (screenWidth * 2.0f / 3.0f);
		BitMatrix result;

		result = new MultiFormatWriter().encode(content, BarcodeFormat.QR_CODE, width, width);

		int w = result.getWidth();
		int h = result.getHeight();

		int[] pixels = new int[w * h];

		// Only the set modules are written as opaque black. Every other pixel keeps the array's
		// default 0, which is fully transparent, so the background shows through the light areas.
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				if (result.get(x, y)) {
					pixels[y * w + x] = 0xff000000;
				}
			}
		}

		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
		return bitmap;
	}

	/**
	 * Receives the invite response. A success fills joinUrl, renders the QR code and schedules the
	 * avatar animation.
	 */
	public class DataHandler extends CustomHttpResponseHandler<Invite> {

		@Override
		public void onSuccess(int statusCode, Header[] headers, Invite message) {
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			// A status other than 200 or a null message only dismisses the dialog, with no toast.
			// A ret other than "0" shows the server's message and leaves joinUrl null.
			if (statusCode == 200 && null != message) {
				if ("0".equals(message.getRet())) {
					joinUrl = message.getData();
					try {
						qrBitmap = createQrCode(joinUrl);
						qrcodeImageView.setImageBitmap(qrBitmap);
						rippleBackground.startRippleAnimation();
						// The 800 ms delay lets the ripple play before foundFamily stops it and
						// reveals the avatars.
						handler.postDelayed(new Runnable() {
							public void run() {
								foundFamily();
							}
						}, 800);
					} catch (WriterException e) {
						e.printStackTrace();
					}
				} else {
					displayToast(message.getMsg());
				}
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, String responseString) {
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			displayToast(R.string.net_error);
		}

		/**
		 * Returns null when the JSON is malformed. onSuccess treats a null message as nothing to
		 * show.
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			onBackPressed();
			break;
		case R.id.tv_wechat_invite:
			// The WeChat share needs joinUrl from a successful response; until then the user only
			// sees a toast.
			if(joinUrl == null){
				displayToast("亲，圈子邀请码链接无法分享！");
				return;
			}
			StatService.onEvent(AlbumInviteFamilyActivity.this, BaiduEventConfig.getIdByLabel("邀请家人-微信邀请"), "邀请家人-微信邀请");
			Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.icon);
			String familyname = MainApplication.getInstance().getUser_2().getCurrentFamily().getFamilyName();
			String createid = MainApplication.getInstance().getUser_2().getCurrentFamily().getCreatorId();
			String id = MainApplication.getInstance().getUser_2().getId();
			// The share text depends on whether the current user created the family. Both branches
			// share the same joinUrl and the app icon as the thumbnail.
			if (id.equals(createid)) {
				WeiXinIntegrated.SharePicToWX(AlbumInviteFamilyActivity.this, thumb, "我创建了" + familyname + "，快加入一起记录宝宝成长！", joinUrl, "红孩子相册，共同记录亲子时光！", "1");
			}else{
				WeiXinIntegrated.SharePicToWX(AlbumInviteFamilyActivity.this, thumb, "我在红孩子相册记录了宝宝的成长点滴，快点击链接一起来吧！", joinUrl, "红孩子相册，共同记录亲子时光！", "1");
			}
			// The screen closes right after handing off the share.
			finish();
			break;
		case R.id.tv_message_invite:
			StatService.onEvent(AlbumInviteFamilyActivity.this, BaiduEventConfig.getIdByLabel("邀请家人-短信邀请"), "邀请家人-短信邀请");
			// With an empty or null joinUrl this button does nothing at all, not even a toast.
			if(!TextUtils.isEmpty(joinUrl)){
				Intent intentMsg = new Intent(Intent.ACTION_VIEW);
				try {
					// If joinUrl is not a valid URL, no sms_body is added and the SMS screen still
					// opens, with no text.
					intentMsg.putExtra("sms_body", "我在用红孩子相册记录宝宝的成长点滴，点击链接和我来一起记录吧！\n" + new URL(joinUrl));
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
				// If no app handles this type, a toast is shown, and the screen closes either way.
				intentMsg.setType("vnd.android-dir/mms-sms");
				try {
					startActivity(intentMsg);
				}catch (ActivityNotFoundException e) {
					Toast.makeText(getApplicationContext(), "没有发现信息应用", Toast.LENGTH_SHORT).show();
				}
				finish();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Builds sixteen animators, one ScaleX and one ScaleY for each of the eight avatars. Each
	 * scales from 0 past 1.2 back to 1 over 400 ms with an accelerate-decelerate curve, so the
	 * views pop slightly beyond full size.
	 */
	private void foundFamily() {
		animatorSet = new AnimatorSet();
		animatorSet.setDuration(400);
		animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
		animatorList = new ArrayList<Animator>();
		ObjectAnimator ayiScaleXAnimator = ObjectAnimator.ofFloat(ayiImageView, "ScaleX", 0f, 1.2f, 1f);
		ObjectAnimator babaScaleXAnimator = ObjectAnimator.ofFloat(babaImageView, "ScaleX", 0f, 1.2f, 1f);
		ObjectAnimator mamaScaleXAnimator = ObjectAnimator.ofFloat(mamaImageView, "ScaleX", 0f, 1.2f, 1f);
		ObjectAnimator yeyeScaleXAnimator = ObjectAnimator.ofFloat(yeyeImageView, "ScaleX", 0f, 1.2f, 1f);
		ObjectAnimator nainaiScaleXAnimator = ObjectAnimator.ofFloat(nainaiImageView, "ScaleX", 0f, 1.2f, 1f);
		ObjectAnimator waigongScaleXAnimator = ObjectAnimator.ofFloat(waigongImageView, "ScaleX", 0f, 1.2f, 1f);
		ObjectAnimator waipoScaleXAnimator = ObjectAnimator.ofFloat(waipoImageView, "ScaleX", 0f, 1.2f, 1f);
		ObjectAnimator myScaleXAnimator = ObjectAnimator.ofFloat(headImage, "ScaleX", 0f, 1.2f, 1f);

		animatorList.add(ayiScaleXAnimator);
		animatorList.add(babaScaleXAnimator);
		animatorList.add(mamaScaleXAnimator);
		animatorList.add(yeyeScaleXAnimator);
		animatorList.add(nainaiScaleXAnimator);
		animatorList.add(waigongScaleXAnimator);
		animatorList.add(waipoScaleXAnimator);
		animatorList.add(myScaleXAnimator);

		ObjectAnimator ayiScaleYAnimator = ObjectAnimator.ofFloat(ayiImageView, "ScaleY", 0f, 1.2f, 1f);
		ObjectAnimator babaScaleYAnimator = ObjectAnimator.ofFloat(babaImageView, "ScaleY", 0f, 1.2f, 1f);
		ObjectAnimator mamaScaleYAnimator = ObjectAnimator.ofFloat(mamaImageView, "ScaleY", 0f, 1.2f, 1f);
		ObjectAnimator yeyeScaleYAnimator = ObjectAnimator.ofFloat(yeyeImageView, "ScaleY", 0f, 1.2f, 1f);
		ObjectAnimator nainaiScaleYAnimator = ObjectAnimator.ofFloat(nainaiImageView, "ScaleY", 0f, 1.2f, 1f);
		ObjectAnimator waigongScaleYAnimator = ObjectAnimator.ofFloat(waigongImageView, "ScaleY", 0f, 1.2f, 1f);
		ObjectAnimator waipoScaleYAnimator = ObjectAnimator.ofFloat(waipoImageView, "ScaleY", 0f, 1.2f, 1f);
		ObjectAnimator myScaleYAnimator = ObjectAnimator.ofFloat(headImage, "ScaleY", 0f, 1.2f, 1f);

		animatorList.add(ayiScaleYAnimator);
		animatorList.add(babaScaleYAnimator);
		animatorList.add(mamaScaleYAnimator);
		animatorList.add(yeyeScaleYAnimator);
		animatorList.add(nainaiScaleYAnimator);
		animatorList.add(waigongScaleYAnimator);
		animatorList.add(waipoScaleYAnimator);
		animatorList.add(myScaleYAnimator);

		// playTogether starts all sixteen animators at once.
		animatorSet.playTogether(animatorList);

		// Views are made visible before start. Their first frame is at scale 0, so they grow in
		// from nothing rather than flashing at full size.
		ayiImageView.setVisibility(View.VISIBLE);
		babaImageView.setVisibility(View.VISIBLE);
		mamaImageView.setVisibility(View.VISIBLE);
		yeyeImageView.setVisibility(View.VISIBLE);
		nainaiImageView.setVisibility(View.VISIBLE);
		waigongImageView.setVisibility(View.VISIBLE);
		waipoImageView.setVisibility(View.VISIBLE);
		headImage.setVisibility(View.VISIBLE);

		animatorSet.start();
		// The ripple ends as the avatars appear, marking the end of the search effect.
		rippleBackground.stopRippleAnimation();
	}

	@Override
	@SuppressLint("NewApi")
	protected void onStop() {
		// Stops the ripple, which may still be running if the user leaves before foundFamily
		// fires.
		rippleBackground.stopRippleAnimation();
		if (animatorList != null) {
			animatorList.clear();
		}
		// Only asks the VM to collect garbage; it does not force a collection.
		System.gc();
		super.onStop();
	}

	// 已知斜边和一条直角边，求另一条直角边
	public int TriangleThirdSides(int a, int b) {
		// Computes the missing leg as sqrt(a*a - b*b), truncated to int. The callers always pass a
		// larger first argument. If b were larger than a, sqrt would return NaN and the cast would
		// give 0.
		return (int) Math.sqrt(a * a - b * b);
	}
}

/*
 * Every entry point first calls init, which keeps one IWXAPI and one response receiver per
 * application context in static fields, so an instance of this class carries only the activity
 * used for registering. Login and sharing send their requests through that API. WeChat's answer
 * comes back as a broadcast, the receiver hands it to the API, and onResp sorts it. An auth result
 * updates preferences and notifies the login page; a share result only shows a toast.
 */
package com.mivaro.babeshow.core.Logon.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.TextUtils;
import android.widget.Toast;

import com.mivaro.babeshow.BaseActivity;
import com.mivaro.babeshow.MainApplication;
import com.mivaro.babeshow.R;
import com.mivaro.babeshow.utils.LogBabyShow;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

/**
 * 微信登录与分享。
 * 登录：WXLogin 发出授权请求；用户同意后保存第三方登录信息（thirdpartId=2、thirdopenId、thirdaccessToken、
 * thirdUnionId、isThirdLogin），并发出广播 broadcast_callback_fromwx（wxopenId、wxtoken、unionId），
 * 登录页收到后向服务器做第三方登录。
 * 分享：scene "1" 发给微信好友，"2" 发到朋友圈；结果以提示告诉用户。
 */
public class WeiXinIntegrated {
	public static final String APP_ID = "YOUR_WEIXIN_APP_ID";
	/** 微信授权成功后发给登录页的广播 */
	public static final String ACTION_CALLBACK_FROM_WX = "broadcast_callback_fromwx";
	/** 第三方平台编号：QQ 1、微信 2、微博 3 */
	private static final String THIRD_PART_ID = "2";
	private static final String AUTH_STATE = "babeshow_wx_login";
	/**
	 * Longest thumbnail side, in pixels.
	 */
	private static final int THUMB_SIZE = 120;

	/**
	 * Shared by all instances and guarded by init being synchronized; the two context fields
	 * record which context the API and the receiver were made for.
	 */
	private static IWXAPI sApi;
	private static Context sApiContext;
	private static Context sReceiverContext;

	private final BaseActivity mActivity;

	public WeiXinIntegrated(BaseActivity activity) {
		mActivity = activity;
	}

	/**
	 * 向微信注册本应用，并开始接收微信的回答（每个页面创建时调用，只注册一次）
	 */
	public void regToWx() {
		init(mActivity.getApplicationContext());
	}

	private static synchronized IWXAPI init(Context appContext) {
		// The check compares references. Callers pass the application context, which is one object
		// per process, so the API is normally created and registered only once.
		if (sApi == null || sApiContext != appContext) {
			sApi = WXAPIFactory.createWXAPI(appContext, APP_ID, true);
			sApi.registerApp(APP_ID);
			sApiContext = appContext;
		}
		// Registering once per context keeps repeated calls from adding duplicate receivers, which
		// would show every toast and send every login broadcast twice.
		if (sReceiverContext != appContext) {
			appContext.registerReceiver(new WXResponseReceiver(), new IntentFilter(WXAPIFactory.ACTION_RESP));
			sReceiverContext = appContext;
		}
		return sApi;
	}

	public static IWXAPI getWxApi() {
		// Needs MainApplication.onCreate to have run, since getInstance is null before that.
		return init(MainApplication.getInstance().getApplicationContext());
	}

	/**
	 * 是否安装了微信
	 */
	public static boolean isInstallWX(Context context) {
		return init(context.getApplicationContext()).isWXAppInstalled();
	}

	/**
	 * 微信登录：请求用户授权，结果见类说明
	 */
	public static void WXLogin(Context context) {
		IWXAPI api = init(context.getApplicationContext());
		// Stops before sending, so no auth response arrives and nothing is saved.
		if (!api.isWXAppInstalled()) {
			Toast.makeText(context, "请先安装微信", Toast.LENGTH_SHORT).show();
			return;
		}
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = AUTH_STATE;
		req.transaction = buildTransaction("login");
		// false only means the request could not be handed to WeChat; a refusal by the user later
		// comes back through onAuthResp instead.
		if (!api.sendReq(req)) {
			Toast.makeText(context, "微信登录失败", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 分享网页链接：thumb 为缩略图（null 时用应用图标），title、description 为标题和描述
	 */
	public static void SharePicToWX(Context context, Bitmap thumb, String title, String url, String description,
			String scene) {
		if (TextUtils.isEmpty(url)) {
			Toast.makeText(context, "分享链接为空", Toast.LENGTH_SHORT).show();
			return;
		}
		WXMediaMessage msg = new WXMediaMessage(new WXWebpageObject(url));
		msg.title = title;
		msg.description = description;
		// A null or recycled thumb falls back to the app icon inside thumbData.
		msg.thumbData = thumbData(context, thumb);
		send(context, msg, scene, "webpage");
	}

	/**
	 * 分享一张图片。有照片的作者和描述时，描述为“作者：描述”，否则为 content。
	 */
	public static void ShareImageToWX(Context context, Bitmap bitmap, String title, String picUrl, String content,
			String scene, String creatorName, String picComment) {
		if (bitmap == null || bitmap.isRecycled()) {
			Toast.makeText(context, "图片还没有准备好", Toast.LENGTH_SHORT).show();
			return;
		}
		WXMediaMessage msg = new WXMediaMessage(new WXImageObject(bitmap));
		msg.title = title;
		if (!TextUtils.isEmpty(creatorName) && !TextUtils.isEmpty(picComment)) {
			// For example, creatorName "Mom" and picComment "first steps" give "Mom：first steps"
			// with a full-width colon; if either one is empty, content is used as it is.
			msg.description = creatorName + "：" + picComment;
		} else {
			msg.description = content;
		}
		msg.thumbData = thumbData(context, bitmap);
		// picUrl is only logged; the image actually sent is the bitmap.
		LogBabyShow.d("ShareImageToWX picUrl=" + picUrl);
		send(context, msg, scene, "img");
	}

	/**
	 * 把启动页的图片分享到朋友圈（可在后台线程调用）
	 */
	public static void ShareSplashImageToWX(Bitmap bitmap) {
		// Unlike the other share methods this shows no toast, so a null or recycled bitmap is
		// skipped silently.
		Context context = MainApplication.getInstance().getApplicationContext();
		if (bitmap == null || bitmap.isRecycled()) {
			return;
		}
		WXMediaMessage msg = new WXMediaMessage(new WXImageObject(bitmap));
		msg.title = context.getString(R.string.app_name);
		msg.thumbData = thumbData(context, bitmap);
		send(context, msg, "2", "splash");
	}

	private static void send(Context context, WXMediaMessage msg, String scene, String kind) {
		IWXAPI api = init(context.getApplicationContext());
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction(kind);
		req.message = msg;
		// Only "2" selects the timeline; "1", null or any other value sends to a chat session.
		req.scene = "2".equals(scene) ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		if (!api.sendReq(req)) {
			// A failed send is only logged, so the user sees no message when the request never
			// left the app.
			LogBabyShow.e("WeiXinIntegrated: share not sent (" + kind + ")");
		}
	}

	private static String buildTransaction(String type) {
		// The type followed by the current millisecond; two requests of one type in the same
		// millisecond get the same id.
		return type + System.currentTimeMillis();
	}

	/**
	 * 缩略图：缩到 120x120 以内，JPEG 压到 32KB 以内；没有图时用应用图标
	 */
	private static byte[] thumbData(Context context, Bitmap source) {
		Bitmap bitmap = source;
		if (bitmap == null || bitmap.isRecycled()) {
			bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon);
			if (bitmap == null) {
				return null;
			}
		}
		// For example, 480x240 gives min(0.25, 0.5) = 0.25, so the thumbnail is 120x60. A 100x80
		// image gives 1.2 and 1.5, which the outer min caps at 1, so small images are never
		// enlarged.
		float scale = Math.min(1f, Math.min((float) THUMB_SIZE / bitmap.getWidth(), (float) THUMB_SIZE / bitmap.getHeight()));
		Bitmap thumb = bitmap;
		if (scale < 1f) {
			Matrix matrix = new Matrix();
			matrix.postScale(scale, scale);
			thumb = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int quality = 85;
		thumb.compress(Bitmap.CompressFormat.JPEG, quality, out);
		// Quality steps through 85, 70, 55, 40, 25 and 10, then stops at 10 even if the data is
		// still over the limit.
		while (out.size() > WXMediaMessage.THUMB_LENGTH_LIMIT && quality > 10) {
			quality -= 15;
			out.reset();
			thumb.compress(Bitmap.CompressFormat.JPEG, quality, out);
		}
		// Only the scaled copy made here is recycled; the caller's bitmap and the decoded icon are
		// left alone.
		if (thumb != source && thumb != bitmap) {
			thumb.recycle();
		}
		return out.toByteArray();
	}

	/**
	 * 接收微信的回答，交给 IWXAPI 解析
	 */
	private static class WXResponseReceiver extends BroadcastReceiver implements IWXAPIEventHandler {
		private Context mContext;

		@Override
		public void onReceive(Context context, Intent intent) {
			// Stored before handleIntent so that the toasts in onResp have a context.
			mContext = context.getApplicationContext();
			getWxApi().handleIntent(intent, this);
		}

		@Override
		public void onReq(BaseReq req) {
		}

		@Override
		public void onResp(BaseResp resp) {
			// Response types other than these two pass through with no feedback.
			if (resp instanceof SendAuth.Resp) {
				onAuthResp((SendAuth.Resp) resp);
			} else if (resp instanceof SendMessageToWX.Resp) {
				String text;
				switch (resp.errCode) {
				case BaseResp.ErrCode.ERR_OK:
					text = "分享成功";
					break;
				case BaseResp.ErrCode.ERR_USER_CANCEL:
					text = "分享已取消";
					break;
				default:
					text = "分享失败";
					break;
				}
				Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
			}
		}

		private void onAuthResp(SendAuth.Resp resp) {
			// A non-OK errCode and an OK result with no code both count as failure; only
			// ERR_USER_CANCEL gets the cancelled text.
			if (resp.errCode != BaseResp.ErrCode.ERR_OK || TextUtils.isEmpty(resp.code)) {
				Toast.makeText(mContext, resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL ? "微信授权已取消" : "微信授权失败",
						Toast.LENGTH_SHORT).show();
				return;
			}
			String openId = resp.openId;
			// 同一开放平台下用户的统一标识；本应用只接入一个微信应用，与 openId 相同
			String unionId = resp.openId;
			// The value saved as thirdaccessToken and sent as wxtoken is the authorization code
			// taken from the response.
			String token = resp.code;
			// commit finishes before the broadcast is sent, so a login page that reads preferences
			// when the broadcast arrives already sees these values.
			MainApplication.getInstance().getPrefs().edit().putString("thirdpartId", THIRD_PART_ID)
					.putString("thirdopenId", openId).putString("thirdaccessToken", token)
					.putString("thirdUnionId", unionId).putBoolean("isThirdLogin", true).commit();
			Intent intent = new Intent(ACTION_CALLBACK_FROM_WX);
			intent.putExtra("wxopenId", openId);
			intent.putExtra("wxtoken", token);
			intent.putExtra("unionId", unionId);
			mContext.sendBroadcast(intent);
		}
	}
}

/*
 * Shows the screen after a picture or an album is published and lets the user share it to WeChat
 * friends, WeChat moments or Weibo. The intent extras choose the mode. An empty albumUrl means a
 * single picture, shared straight from the local file named by id. Otherwise the post is an album:
 * its first picture (firstpicurl) is downloaded and decoded, then a share link for id is requested
 * from the server before sharing. onClick sets shareAction, imageBitmap and isYingji, and the
 * asynchronous download and link callbacks read them later. Weibo results come back through
 * onCreate or onNewIntent to onResponse, and onDestroy deletes the local picture and the
 * downloaded copy.
 */
package com.mivaro.babeshow.core.localalbum.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.mivaro.babeshow.BaseActivity;
import com.mivaro.babeshow.MainApplication;
import com.mivaro.babeshow.R;
import com.mivaro.babeshow.core.Logon.util.AccessTokenKeeper;
import com.mivaro.babeshow.core.Logon.util.WeiXinIntegrated;
import com.mivaro.babeshow.core.babyshow.model.ShareYJUrlBean;
import com.mivaro.babeshow.core.home.HomeActivity;
import com.mivaro.babeshow.network.CustomHttpResponseHandler;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.mivaro.babeshow.network.NetClient;
import com.loopj.android.http.RequestParams;
import com.mivaro.babeshow.utils.FileUtils;
import com.mivaro.babeshow.utils.LogBabyShow;

import java.io.File;

import org.apache.http.Header;

public class PostResultActivity extends BaseActivity implements View.OnClickListener, IWeiboHandler.Response {

	// 用来区分不同的下载过来的影集图片
	public static final String DOWNLOAD_FILE_PREFIX = "download_";
	/**
	 * These four codes are stored in shareAction and choose both the server channel parameter and
	 * which share call runs once the link arrives.
	 */
	public static final int WECHAT_SHARE = 1; // 微信好友分享
	public static final int PYQ_SHARE = 2; // 朋友圈分享
	public static final int WEIBO_SHARE = 3; // 微博分享
	public static final int QQZONE_SHARE = 4;// qq空间分享

	private int shareAction;
	private IWeiboShareAPI mWeiboShareAPI = null;

	TextView tvPostTip;
	private String albumUrl;

	private Bitmap imageBitmap;
	/**
	 * True when albumUrl is non-empty. It routes clicks through download and link lookup instead
	 * of sharing the local bitmap directly.
	 */
	private boolean isYingji = false;
	private Dialog loadingDialog;
	/**
	 * Set only by getEmptyFile, so onDestroy deletes the downloaded copy only if a download path
	 * was actually created.
	 */
	private File yjdownfile;
	File imageFile;

	private String id;
	private String firsturl;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns to an existing HomeActivity, with CLEAR_TOP removing the activities above
		// it, and closes this screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent home_intent = new Intent(PostResultActivity.this,
					HomeActivity.class);
			home_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(home_intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_post_result);
		initView();

		// 创建微博 SDK 接口实例
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this,
				"YOUR_WEIBO_APP_KEY");

		// 注册第三方应用到微博客户端中
		mWeiboShareAPI.registerApp();

		// When the activity is recreated, the launching intent is passed to the Weibo SDK so a
		// pending share result still reaches onResponse.
		if (savedInstanceState != null) {
			mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
		}

		// getExtras() must not be null and must carry "id": the posted picture's local file (decoded
		// for sharing, deleted in onDestroy) or, for an album, its albumId (the resId sent to the server).
		id = getIntent().getExtras().getString("id");
		albumUrl = getIntent().getExtras().getString("albumUrl");

		// isYingji is decided here, once, from albumUrl. firsturl is read only in album mode,
		// because only downLoad uses it.
		if (TextUtils.isEmpty(albumUrl)) {
			isYingji = false;
			tvPostTip.setText(String.format(getResources().getString(
					R.string.post_success), "趣图发布成功啦！"));
		} else {
			isYingji = true;
			firsturl = getIntent().getStringExtra("firstpicurl");
			tvPostTip.setText(String.format(getResources().getString(
					R.string.post_success), "宝宝影集发布成功啦！"));

		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(PostResultActivity.this, "宝宝秀发布成功页");
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(PostResultActivity.this, "宝宝秀发布成功页");
	}

	/**
	 * Returns the same download_share.jpg for every call, so each download overwrites the last
	 * one. It returns null when the folder is missing, and downLoad then makes no request.
	 */
	private File getEmptyFile() {
		File dir = FileUtils.createFolders();
		if (dir != null && dir.exists()) {
			yjdownfile = new File(dir, DOWNLOAD_FILE_PREFIX + "share.jpg");
			return yjdownfile;
		}
		return null;
	}

	/**
	 * Album path, step one: fetch the first picture into the share file. Only a successful
	 * download goes on to the link request. On failure the dialog is dismissed and nothing is
	 * shared.
	 */
	private void downLoad() {
		imageFile = getEmptyFile();
		if (imageFile != null) {
			NetClient.get(firsturl, null, new FileAsyncHttpResponseHandler(
					imageFile) {
				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, File errorResponse) {
					if (loadingDialog != null && loadingDialog.isShowing())
						loadingDialog.dismiss();
					// deleteOnExit only schedules removal of the partial file for when the process
					// exits.
					errorResponse.deleteOnExit();
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						File response) {
					if (loadingDialog != null && loadingDialog.isShowing())
						loadingDialog.dismiss();
					// imageBitmap must be set before sendGetShareUrlRequest, because the link
					// handler shares this bitmap.
					imageBitmap = BitmapFactory.decodeFile(response
							.getAbsolutePath());
					// 图片下载完成后转成bitmap，再请求分享链接
					sendGetShareUrlRequest(id);
				}
			});
		}
	}

	/**
	 * 分享到微博平台。
	 */
	private void shareToWEIBO(String content, Bitmap bitmap) {
		// 1. 初始化微博的分享消息
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();

		TextObject textObject = new TextObject();
		textObject.text = content;
		weiboMessage.textObject = textObject;

		ImageObject imageObject = new ImageObject();
		imageObject.setImageObject(bitmap);
		weiboMessage.imageObject = imageObject;

		// 初始化从第三方到微博的消息请求
		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		// 用transaction唯一标识一个请求
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = weiboMessage;

		AuthInfo authInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY",
				"https://api.weibo.com/oauth2/default.html",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		// Uses the saved token if there is one and an empty string otherwise. onComplete stores
		// any new token so the next share can reuse it.
		Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(this);
		String token = "";
		if (accessToken != null) {
			token = accessToken.getToken();
		}
		mWeiboShareAPI.sendRequest(this, request, authInfo, token,
				new WeiboAuthListener() {

					@Override
					public void onWeiboException(WeiboException arg0) {
					}

					@Override
					public void onComplete(Bundle bundle) {
						Oauth2AccessToken newToken = Oauth2AccessToken
								.parseAccessToken(bundle);
						AccessTokenKeeper.writeAccessToken(
								PostResultActivity.this, newToken);
					}

					@Override
					public void onCancel() {
					}
				});
	}

	/**
	 * 初始化View
	 */
	private void initView() {
		loadingDialog = getLoadingDialog(this);
		tvPostTip = (TextView) findViewById(R.id.tv_post_result);
		findViewById(R.id.tv_wechat_share).setOnClickListener(this);
		findViewById(R.id.tv_pyq_share).setOnClickListener(this);
		findViewById(R.id.tv_weibo_share).setOnClickListener(this);
		// The QQ zone button is hidden, yet its listener is still attached.
		findViewById(R.id.tv_qqzone_share).setVisibility(View.GONE);
		findViewById(R.id.tv_qqzone_share).setOnClickListener(this);
		findViewById(R.id.tv_close).setOnClickListener(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// 从微博分享返回当前应用时，接收微博客户端返回的数据
		mWeiboShareAPI.handleWeiboResponse(intent, this);
	}

	@Override
	public void onClick(View v) {
		// id 为本地图片路径，解码为分享用的 bitmap
		String sharePicUrl = id;
		// Decoding runs on every click, close included, before the switch. The album cases replace
		// this bitmap once the download finishes.
		File imageFile = new File(sharePicUrl);
		imageBitmap = BitmapFactory
				.decodeFile(imageFile.getAbsolutePath());

		switch (v.getId()) {
		case R.id.tv_wechat_share:
			shareAction = WECHAT_SHARE;
			// In picture mode the dialog is shown and dismissed again at once. In album mode it
			// stays up until the download or link request finishes.
			if (loadingDialog != null) {
				loadingDialog.show();
			}
			if (isYingji) {
				downLoad();
			} else {
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				// The scene argument is "1" for WeChat friends and "2" for moments. This is the
				// reverse of the channel codes sent in sendGetShareUrlRequest.
				WeiXinIntegrated.ShareImageToWX(PostResultActivity.this,
						imageBitmap, "", "",
						getString(R.string.sharequtu_content), "1", "", "");
			}
			break;
		case R.id.tv_pyq_share:
			shareAction = PYQ_SHARE;
			if (loadingDialog != null) {
				loadingDialog.show();
			}

			if (isYingji) {
				downLoad();
			} else {
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				WeiXinIntegrated.ShareImageToWX(PostResultActivity.this,
						imageBitmap, "", "",
						getString(R.string.sharequtu_content), "2", "", "");
			}

			break;
		case R.id.tv_weibo_share:
			shareAction = WEIBO_SHARE;
			if (loadingDialog != null) {
				loadingDialog.show();
			}

			if (isYingji) {
				downLoad();
			} else {
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				shareToWEIBO(getString(R.string.sharequtu_content), imageBitmap);

			}
			break;
		case R.id.tv_qqzone_share:
			shareAction = QQZONE_SHARE;
			if (loadingDialog != null) {
				loadingDialog.show();
			}
			// No channel is added for QQZONE_SHARE, and the link handler's switch has no case for
			// it.
			sendGetShareUrlRequest(id);
			break;
		case R.id.tv_close:
			Intent intent = new Intent(PostResultActivity.this,
					HomeActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// The tobabyshow extra tells HomeActivity which section to open. Here its value is
			// editpic.
			intent.putExtra("tobabyshow", "editpic");
			startActivity(intent);
			finish();
			break;
		}
	}

	/**
	 * Builds the query from shareAction and the resource id, e.g. a moments album share sends
	 * channel=1, resId=id, type=0. Picture shares omit type. The response is handled by
	 * GetShareYJUrlHandler.
	 */
	private void sendGetShareUrlRequest(String firstId) {
		RequestParams params = new RequestParams();
		switch (shareAction) {
		case WECHAT_SHARE:
			params.add("channel", "2");
			break;
		case PYQ_SHARE:
			params.add("channel", "1");
			break;
		case WEIBO_SHARE:
			params.add("channel", "3");
			break;
		}
		params.add("resId", firstId);
		if (isYingji) {
			params.add("type", "0");// 影集
		}
		NetClient.get(MainApplication.getInstance().getConfig().host
				+ "share/getShareUrlV2.do", params, new GetShareYJUrlHandler());
	}

	/**
	 * Turns the server's share-link reply into the actual share call, dispatching on the
	 * shareAction that was set when the user clicked.
	 */
	class GetShareYJUrlHandler extends
			CustomHttpResponseHandler<ShareYJUrlBean> {

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				ShareYJUrlBean response) {
			ShareYJUrlBean shareYJUrlBean = response;

			// A share happens only when the status is 200, the JSON parsed and ret is "0". On any
			// other reply nothing is shared.
			if (statusCode == 200 && shareYJUrlBean != null
					&& "0".equals(shareYJUrlBean.getRet())) {
				String shareurl = shareYJUrlBean.getData().getShareUrl();
				String shareContent = shareYJUrlBean.getData().getShareContent();

				switch (shareAction) {
				case WECHAT_SHARE:
					if (loadingDialog != null && loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}

					// Album shares send a link card (title, url and server-supplied text) with the
					// downloaded first picture. Picture shares ignore the url and send the image
					// itself.
					if (isYingji) {
						WeiXinIntegrated.SharePicToWX(PostResultActivity.this,
								imageBitmap,
								getString(R.string.shareyingji_title), shareurl,
								shareContent, "1");
					} else {
						WeiXinIntegrated.ShareImageToWX(
								PostResultActivity.this, imageBitmap, "", "",
								getString(R.string.sharequtu_content), "1", "",
								"");

					}
					break;
				case PYQ_SHARE:
					if (loadingDialog != null && loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}

					if (isYingji) {
						WeiXinIntegrated.SharePicToWX(PostResultActivity.this,
								imageBitmap,
								getString(R.string.shareyingji_title), shareurl,
								shareContent, "2");

					} else {
						WeiXinIntegrated.ShareImageToWX(
								PostResultActivity.this, imageBitmap, "", "",
								getString(R.string.sharequtu_content), "2", "",
								"");

					}
					break;
				case WEIBO_SHARE:
					if (loadingDialog != null && loadingDialog.isShowing())
						loadingDialog.dismiss();
					if (isYingji) {
						// Weibo receives the album title and the url as one text, separated by a
						// newline.
						shareToWEIBO(getString(R.string.shareyingji_title)
								+ "\n" + shareurl, imageBitmap);
					} else {
						shareToWEIBO(
								getString(R.string.sharequtu_content), imageBitmap);
					}
					break;
				}
			}
		}

		/**
		 * Network failure closes the dialog and shows the generic network error.
		 */
		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, String errorResponse) {
			if (loadingDialog != null && loadingDialog.isShowing())
				loadingDialog.dismiss();

			displayToast(R.string.net_error);
		}

		/**
		 * Logs the raw reply and returns null on malformed JSON, which the null check in onSuccess
		 * then skips.
		 */
		@Override
		public ShareYJUrlBean parseJson(String content) {
			LogBabyShow.d("GetShareYJUrlHandler===" + content);
			ShareYJUrlBean result = null;
			try {
				Gson gson = new Gson();
				result = gson.fromJson(content, ShareYJUrlBean.class);

			} catch (JsonSyntaxException e) {
				e.printStackTrace();
				result = null;
			}
			return result;
		}

	}

	@Override
	public void onResponse(BaseResponse baseResp) {
		// 0: 成功, 1: 取消, 2: 失败
		switch (baseResp.errCode) {
		// Only these three codes show a toast. Any other code is ignored.
		case 0:
			displayToast(getString(R.string.weibosdk_demo_toast_share_success));
			break;
		case 1:
			displayToast(getString(R.string.weibosdk_demo_toast_share_canceled));
			break;
		case 2:
			displayToast(getString(R.string.weibosdk_demo_toast_share_failed));
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// id is passed to deleteFileNoThrow as a path in both modes, then cleared.
		if (id != null) {
			FileUtils.deleteFileNoThrow(id);
			id = null;
		}

		if (yjdownfile != null) {
			FileUtils.DeleteFile(yjdownfile);
		}
		super.onDestroy();
	}

}

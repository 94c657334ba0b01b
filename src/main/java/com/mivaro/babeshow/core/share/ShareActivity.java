/*
 * Shows a share popup that sends a picture or a web link to WeChat or Weibo, or hands the picture
 * to the in-app post editor. initData reads the launching Intent and uses the "sharefrom" value to
 * choose which buttons are visible and which click listener they get. A click first normalises the
 * ShareBean fields into the share* fields and picks a bitmap. For the image loader's disk cache, a
 * fresh download, a local path or the app icon. It then shares directly, or, when isSharePic is
 * false, first asks the server for a share URL. GetShareYJUrlHandler finishes that share using the
 * shareType and shareimageBitmap fields set at click time. Weibo results come back through
 * onCreate or onNewIntent into onResponse.
 */
package com.mivaro.babeshow.core.share;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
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
import com.sina.weibo.sdk.utils.Utility;
import com.mivaro.babeshow.BaseActivity;
import com.mivaro.babeshow.MainApplication;
import com.mivaro.babeshow.R;
import com.mivaro.babeshow.config.BaiduEventConfig;
import com.mivaro.babeshow.core.Logon.util.AccessTokenKeeper;
import com.mivaro.babeshow.core.Logon.util.WeiXinIntegrated;
import com.mivaro.babeshow.core.album.model.Picture;
import com.mivaro.babeshow.core.babyshow.model.ShareYJUrlBean;
import com.mivaro.babeshow.core.editimage.utils.BitmapUtils;
import com.mivaro.babeshow.core.share.model.ShareBean;
import com.mivaro.babeshow.core.talk.AddTalkActivity;
import com.mivaro.babeshow.network.CustomHttpResponseHandler;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.mivaro.babeshow.network.NetClient;
import com.loopj.android.http.RequestParams;
import com.mivaro.babeshow.utils.FileUtils;
import com.mivaro.babeshow.utils.LogBabyShow;
import com.mivaro.babeshow.utils.UITool;

import java.io.File;

import org.apache.http.Header;

/**
 * 应用内分享处理
 */
public class ShareActivity extends BaseActivity implements IWeiboHandler.Response {

	/**
	 * Prefix for log lines and also for the toasts shown in onResponse.
	 */
	private String TAG = "ShareActivity==";

	/**
	 * Read from the "sharefrom" extra, defaulting to 0. The switch in initData uses it to pick
	 * visibility and listeners; an unmatched value attaches no listeners, so the share buttons do
	 * nothing.
	 */
	private int mShareFrom;// 分享来源
	/**
	 * Sent as the resId parameter when a share URL is requested from the server.
	 */
	private String mSharePicId;// 分享的ID
	/**
	 * Sent as the type parameter of the share URL request.
	 */
	private String mShareType;// 分享图片的类型
	private String mCircleSource;// 社区来源
	/**
	 * Optional picture whose creator name and comment go into WeChat image shares when present;
	 * CircleClick replaces null with an empty Picture.
	 */
	private Picture mPicture;

	private LinearLayout mWxShareimg;
	private LinearLayout mWxfriendimg;
	private LinearLayout mWbShareimg;
	private LinearLayout mCircleShare;
	/** 分享的图片链接、wap地址、描述、标题、本地图片路径 */
	private String sharePicUrl;
	private String shareWapUrl;
	private String shareContent;
	private String shareTitle;
	private String shareLocalPath;
	/** 分享内容 */
	private ShareBean shareinfo;
	/**
	 * Bitmap shared between the click handlers and GetShareYJUrlHandler, which reads it when the
	 * server reply arrives, so a click must set it before sending that request.
	 */
	private Bitmap shareimageBitmap;

	/**
	 * Created in onCreate; onNewIntent and both Weibo send methods use it, so it must exist before
	 * any of them run.
	 */
	private IWeiboShareAPI mWeiboShareAPI = null;

	// 是否分享图片
	private boolean IsSharePic = true;

	// 当前分享方式：1 微信朋友圈，2 微信好友，3 微博
	private int shareType = 0;

	/**
	 * Message code posted by dowanLoadBitmap; mHandler receives it but takes no action.
	 */
	private final int DOWN_BITMAPSUCCESS = 9;


	//分享类型
	private final int SHARE_WEIXIN_PIC = 1;
	private final int SHARE_WEIXIN_WAP = 2;
	private final int SHARE_FRIEND_PIC = 3;
	private final int SHARE_FRIEND_WAP = 4;
	private final int SHARE_SINA_PIC = 5;
	private final int SHARE_SINA_WAP = 6;
	private final int SHARE_CIRCLE_PIC = 7;
	private final int SHARE_CIRCLE_WAP = 8;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pop_window_share);
		// Stretches the window to full screen, so taps above the popup view still reach this
		// activity's onTouchEvent.
		getWindow().setLayout(android.view.WindowManager.LayoutParams.FILL_PARENT, android.view.WindowManager.LayoutParams.FILL_PARENT);
		initView();
		// initData runs before the Weibo API is created, so it attaches listeners only; nothing is
		// sent before registerApp.
		initData();
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
		mWeiboShareAPI.registerApp();
		// Only on recreation is the current intent handed to the Weibo API, which calls onResponse
		// if that intent carries a share result.
		if (savedInstanceState != null) {
			mWeiboShareAPI.handleWeiboResponse(this.getIntent(), this);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Weibo returns a share result as a new intent to this activity; handleWeiboResponse
		// routes it to onResponse.
		mWeiboShareAPI.handleWeiboResponse(intent, ShareActivity.this);
	};

	private void initView() {
		mWxShareimg = (LinearLayout) findViewById(R.id.weixin_share);
		mWxfriendimg = (LinearLayout) findViewById(R.id.friend_share);
		mWbShareimg = (LinearLayout) findViewById(R.id.weibo_share);
		mCircleShare = (LinearLayout) findViewById(R.id.quanzi_share);
	}

	/**
	 * Reads all share parameters from the Intent. A missing ShareBean is replaced by one with
	 * empty strings, so later field reads never hit a null bean and an empty picture URL falls
	 * back to the icon.
	 */
	private void initData() {
		mShareFrom = getIntent().getIntExtra("sharefrom", 0);
		shareinfo = (ShareBean) getIntent().getSerializableExtra("sharbean");
		// Defaults to false when the extra is absent, which sends clicks down the server share-URL
		// path instead of sharing the image directly.
		IsSharePic = getIntent().getBooleanExtra("isSharePic", false);
		mSharePicId = getIntent().getStringExtra("sharepicId");
		mShareType = getIntent().getStringExtra("shareType");
		mCircleSource = getIntent().getStringExtra("circleSource");
		mPicture = (Picture) getIntent().getSerializableExtra("picture");
		mCircleSource = getIntent().getStringExtra("circleSource");

		if (shareinfo == null) {
			LogBabyShow.d("ShareActivity  shareinfo==null");
			shareinfo = new ShareBean();
			shareinfo.shareBitmapUrl = "";
			shareinfo.shareWxContent = "";
			shareinfo.shareWbContent = "";
			shareinfo.shareTitle = "";
			shareinfo.shareWapUrl = "";
			shareinfo.shareLocalPath = "";
		}
		LogBabyShow.d("ShareActivity  shareinfo.shareTitle"+shareinfo.shareTitle);
		LogBabyShow.d("ShareActivity  shareWxContent"+shareinfo.shareWxContent);
		// For example, 40 or 49 use the chat-style link share; 42 and 45 also show the community
		// button; 46 and 47 also hide Weibo; 51 recentres the popup with its own close icon.
		switch (mShareFrom) {
		// 语聊界面分享
		case 40:
		case 49:
			mCircleShare.setVisibility(View.GONE);
			setShareTalkClick();
			break;
		case 41:
		case 43:
		case 44:
		case 48:
			mCircleShare.setVisibility(View.GONE);
			setShareClick();
			break;
		case 42:
		case 45:
			mCircleShare.setVisibility(View.VISIBLE); // 分享到社区
			setShareClick();
			break;
		case 46:
		case 47:
			mCircleShare.setVisibility(View.GONE);
			mWbShareimg.setVisibility(View.GONE);
			setShareClick();
			break;
		case 51:
			mCircleShare.setVisibility(View.GONE);
			setShareClick();
			//分享布局居中显示
			View popview = findViewById(R.id.popview);
			// Replaces the popup's layout params so it sits centred in its RelativeLayout parent
			// instead of keeping its layout-file position.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);

			// setMargins takes pixels, so these 60s are not scaled for screen density.
			params.setMargins(60, 0, 60, 0);
			popview.setLayoutParams(params);
			//显示关闭图标，隐藏原关闭按钮
			ImageView iv = (ImageView) findViewById(R.id.icon_guangbi);
			// The value 0 is View.VISIBLE.
			iv.setVisibility(0);
			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					finish();
				}
			});
			// INVISIBLE hides the old close button but keeps its space in the layout.
			findViewById(R.id.close).setVisibility(View.INVISIBLE);
			TextView textView = (TextView) findViewById(R.id.textEdit);
			textView.setText(getString(R.string.sharequtu_text));
			break;
		default:
			break;
		}
	}

	/**
	 * 设置(微信朋友圈|微信好友|新浪微博)的点击事件
	 */
	private void setShareClick() {
		// One listener instance serves all three buttons and branches on the clicked view's id.
		ShareWinClick shareClick = new ShareWinClick();
		mWxShareimg.setOnClickListener(shareClick);
		mWxfriendimg.setOnClickListener(shareClick);
		mWbShareimg.setOnClickListener(shareClick);
		// The community button gets a listener even when initData has hidden it.
		mCircleShare.setOnClickListener(new CircleClick());
	}

	/**
	 * 语聊界面分享的点击事件
	 */
	private void setShareTalkClick() {
		ShareTalkClick talkShareClick = new ShareTalkClick();
		mWxShareimg.setOnClickListener(talkShareClick);
		mWxfriendimg.setOnClickListener(talkShareClick);
		mWbShareimg.setOnClickListener(talkShareClick);
		mCircleShare.setOnClickListener(new CircleClick());
	}

	/**
	 * Handles picture-detail shares. It resolves the text fields, obtains a bitmap, then for each
	 * target either shares the image at once (IsSharePic true) or requests a share URL from the
	 * server.
	 */
	private class ShareWinClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			//1.读取分享参数
			sharePicUrl = getSharePicture(shareinfo.shareBitmapUrl);
			shareWapUrl = getShareWapUrl(shareinfo.shareWapUrl);
			shareTitle = getShareTitle(shareinfo.shareTitle);
			shareContent = getShareContent(shareinfo.shareWxContent);
			// getShareContent only turns null into ""; here it normalises the local file path.
			shareLocalPath = getShareContent(shareinfo.shareLocalPath);


			//2.判断本地缓存中是否存在图片
			File imageFile = ImageLoader.getInstance().getDiskCache().get(sharePicUrl);
			// Downloads only when the URL is non-empty and the disk cache has no file for it. An
			// empty URL goes to the else branch, which uses the local path or the icon.
			if (!imageFile.exists()&&!TextUtils.isEmpty(sharePicUrl)) {

				// Captured as a final local because the download callback runs later and needs the
				// id of the clicked view.
				final int viewId =  v.getId();
				// Null when the storage folder cannot be created; the click is then dropped after
				// a log line.
				File downloadFile = getEmptyFile();
				if (downloadFile == null) {
					LogBabyShow.d(TAG + "loaderror");
					return;
				}
				//下载图片
				NetClient.get(sharePicUrl, null, new FileAsyncHttpResponseHandler(downloadFile) {
					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
						// deleteOnExit only schedules removal at process exit; the partial file
						// stays on disk until then.
						file.deleteOnExit();
						LogBabyShow.d(TAG + "loaderror");
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, File file) {
						// A missing or zero-length file is treated as a failed download, so
						// nothing is shared.
						if (file.exists() && file.length() > 0) {
							shareimageBitmap = ImageLoader.getInstance().loadImageSync("file://" + file.getAbsolutePath());

							//图片加载之后,开始分享
							switch (viewId) {
								case R.id.weixin_share:
									// weixin_share stores 2, friend_share 1 and weibo_share 3;
									// GetShareYJUrlHandler reads this value to choose the target
									// when the server replies.
									shareType = 2;
									if (!IsSharePic) {
										// The channel string sent to the server matches the
										// shareType just set.
										sendGetShareUrlRequest("2", mSharePicId);
									} else {
										if (mPicture != null) {
											// weixin_share passes "1" and friend_share "2" to
											// WeiXinIntegrated, the same pairing the SharePicToWX
											// calls use.
											WeiXinIntegrated.ShareImageToWX(ShareActivity.this, shareimageBitmap, shareTitle, sharePicUrl, shareContent, "1", mPicture.getCreatorName(), mPicture.getPicComment());
										} else {
											WeiXinIntegrated.ShareImageToWX(ShareActivity.this, shareimageBitmap, shareTitle, sharePicUrl, shareContent, "1",null,null);
										}
									}
									StatService.onEvent(ShareActivity.this, BaiduEventConfig.getIdByLabel("相片/影集详情-分享到微信好友"), "相片/影集详情-分享到微信好友");
									break;

								case R.id.friend_share:
									shareType = 1;
									if (!IsSharePic) {
										sendGetShareUrlRequest("1", mSharePicId);
									} else {
										if (mPicture != null) {
											WeiXinIntegrated.ShareImageToWX(ShareActivity.this, shareimageBitmap, shareTitle, sharePicUrl, shareContent, "2", mPicture.getCreatorName(), mPicture.getPicComment());
										} else {
											WeiXinIntegrated.ShareImageToWX(ShareActivity.this, shareimageBitmap, shareTitle, sharePicUrl, shareContent, "2",null,null);
										}
									}
									StatService.onEvent(ShareActivity.this, BaiduEventConfig.getIdByLabel("相片/影集详情-分享到微信朋友圈"), "相片/影集详情-分享到微信朋友圈");
									break;

								case R.id.weibo_share:
									shareType = 3;
									if (!IsSharePic) {
										LogBabyShow.d("ShareActivity  shareToWEIBOpage2");
										sendGetShareUrlRequest("3", mSharePicId);
									} else {
										LogBabyShow.d("ShareActivity  shareToWEIBO2");
										shareToWEIBO(shareContent, shareimageBitmap);
									}
									StatService.onEvent(ShareActivity.this, BaiduEventConfig.getIdByLabel("相片/影集详情-分享到微博"), "相片/影集详情-分享到微博");
									break;
								default:
									break;
							}
						}else{
							LogBabyShow.d(TAG + "loadfail");
						}
					}
				});
			}else{

				//判断本地路径是否存在，若存在，则使用本地路径，否则用 icon
				if (TextUtils.isEmpty(sharePicUrl)) {
					if (TextUtils.isEmpty(shareLocalPath)) {
						shareimageBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon);
					} else {
						shareimageBitmap = ImageLoader.getInstance().loadImageSync("file://" + shareLocalPath);
					}
				} else {
					shareimageBitmap = ImageLoader.getInstance().loadImageSync("file://" + imageFile.getAbsolutePath());
				}

				//图片加载之后,开始分享
				switch (v.getId()) {
					case R.id.weixin_share:
						shareType = 2;
						if (!IsSharePic) {
							sendGetShareUrlRequest("2", mSharePicId);
						}else {
							if (mPicture != null) {
								WeiXinIntegrated.ShareImageToWX(ShareActivity.this, shareimageBitmap, shareTitle, sharePicUrl, shareContent, "1", mPicture.getCreatorName(), mPicture.getPicComment());
							} else {
								WeiXinIntegrated.ShareImageToWX(ShareActivity.this, shareimageBitmap, shareTitle, sharePicUrl, shareContent, "1",null,null);
							}
						}
						StatService.onEvent(ShareActivity.this, BaiduEventConfig.getIdByLabel("相片/影集详情-分享到微信好友"), "相片/影集详情-分享到微信好友");
						break;

					case R.id.friend_share:
						shareType = 1;
						if (!IsSharePic) {
							sendGetShareUrlRequest("1", mSharePicId);
						}else {
							if (mPicture != null) {
								WeiXinIntegrated.ShareImageToWX(ShareActivity.this, shareimageBitmap, shareTitle, sharePicUrl, shareContent, "2", mPicture.getCreatorName(), mPicture.getPicComment());
							} else {
								WeiXinIntegrated.ShareImageToWX(ShareActivity.this, shareimageBitmap, shareTitle, sharePicUrl, shareContent, "2",null,null);
							}
						}
						StatService.onEvent(ShareActivity.this, BaiduEventConfig.getIdByLabel("相片/影集详情-分享到微信朋友圈"), "相片/影集详情-分享到微信朋友圈");
						break;

					case R.id.weibo_share:
						shareType = 3;
						if (!IsSharePic) {
							LogBabyShow.d("ShareActivity  shareToWbwebpage");
							sendGetShareUrlRequest("3", mSharePicId);
						}else {
							LogBabyShow.d("ShareActivity  shareToWEIBO");
							shareToWEIBO(shareContent, shareimageBitmap);
						}
						StatService.onEvent(ShareActivity.this, BaiduEventConfig.getIdByLabel("相片/影集详情-分享到微博"), "相片/影集详情-分享到微博");
						break;
					default:
						break;
				}
			}
		}
	}

	// 语聊界面分享
	private class ShareTalkClick implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			sharePicUrl = getSharePicture(shareinfo.shareBitmapUrl);
			shareWapUrl = getShareWapUrl(shareinfo.shareWapUrl);
			shareTitle = getShareTitle(shareinfo.shareTitle);
			shareContent = getShareContent(shareinfo.shareWxContent);

			// Handles chat-screen shares. Every target receives a web-page link built from
			// shareWapUrl, and no server request is made.
			if (!TextUtils.isEmpty(sharePicUrl)) {

				File imageFile = ImageLoader.getInstance().getDiskCache().get(sharePicUrl);
				if (imageFile.exists()) {
					shareimageBitmap = ImageLoader.getInstance().loadImageSync("file://" + imageFile.getAbsolutePath());
					shareEvent(view, shareimageBitmap);
				} else {
					// Uses FileUtils.getEmptyFile, not this class's getEmptyFile.
					File downloadFile = FileUtils.getEmptyFile();
					if (downloadFile == null) {
						LogBabyShow.d(TAG + "loaderror");
						return;
					}
					NetClient.get(sharePicUrl, null, new FileAsyncHttpResponseHandler(downloadFile) {
						@Override
						public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
							file.deleteOnExit();
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers, File file) {
							LogBabyShow.d("imageFile.exists() getShareBitmap==onSuccess");
							if (file.exists() && file.length() > 0) {
								LogBabyShow.d("imageFile.exists() getShareBitmap==onSuccess1");
								try {
									// Decodes the whole file with BitmapFactory, not the image
									// loader. An OutOfMemoryError clears the bitmap and skips the
									// share, so the popup stays open.
									shareimageBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
									shareEvent(view, shareimageBitmap);
								} catch (OutOfMemoryError e) {
									shareimageBitmap = null;
									e.printStackTrace();
								}
							}
						}
					});
				}
			} else {
				// With no picture URL, the app icon is the thumbnail.
				shareimageBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon);
				shareEvent(view, shareimageBitmap);
			}
		}
	}

	/**
	 * Sends the link share for the clicked target. weixin_share uses shareTitle as its title,
	 * friend_share uses the WeChat text as both title and description, and Weibo gets the title as
	 * its text. It then closes the popup for any id.
	 */
	private void shareEvent(View view, Bitmap shareBitmap) {
		switch (view.getId()) {
			case R.id.weixin_share:
				shareType = 2;
				// Reads the field, not the shareBitmap parameter; every caller sets the field to
				// that same bitmap just before calling.
				WeiXinIntegrated.SharePicToWX(ShareActivity.this, shareimageBitmap, shareTitle, shareWapUrl, getShareContent(shareinfo.shareWxContent), "1");
				StatService.onEvent(ShareActivity.this, BaiduEventConfig.getIdByLabel("相片/影集详情-分享到微信好友"), "相片/影集详情-分享到微信好友");
				break;

			case R.id.friend_share:
				shareType = 1;
				WeiXinIntegrated.SharePicToWX(ShareActivity.this, shareimageBitmap, getShareContent(shareinfo.shareWxContent), shareWapUrl, getShareContent(shareinfo.shareWxContent), "2");
				StatService.onEvent(ShareActivity.this, BaiduEventConfig.getIdByLabel("相片/影集详情-分享到微信朋友圈"), "相片/影集详情-分享到微信朋友圈");
				break;

			case R.id.weibo_share:
				shareType = 3;
				shareToWbWapPage(getShareContent(shareinfo.shareTitle), shareimageBitmap, shareTitle, shareWapUrl);
				StatService.onEvent(ShareActivity.this, BaiduEventConfig.getIdByLabel("相片/影集详情-分享到微博"), "相片/影集详情-分享到微博");
				break;
			default:
				break;
		}
		finish();
	}


	/**
	 * Receives only DOWN_BITMAPSUCCESS, from dowanLoadBitmap, and does nothing further with it.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWN_BITMAPSUCCESS:
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	// 获取分享的wap地址
	private String getShareWapUrl(String wapurl) {
		return wapurl;
	}

	// 获取分享的图
	private String getShareIconUrl(String iconurl) {
		String content = "";
		if (!TextUtils.isEmpty(iconurl)) {
			content = iconurl;
		}
		return content;
	}

	// 获取分享的标题
	private String getShareTitle(String title) {
		String content = "";
		if (!TextUtils.isEmpty(title)) {
			content = title;
		}
		return content;
	}

	// 获取分享的内容
	private String getShareContent(String content) {
		String changecontent = "";
		if (!TextUtils.isEmpty(content)) {
			changecontent = content;
		}
		return changecontent;
	}

	// 获取分享的图片
	private String getSharePicture(String picurl) {
		String url = "";
		if (!TextUtils.isEmpty(picurl)) {
			url = picurl;
		}
		return url;
	}

	/**
	 * Downloads sharePicUrl into a new timestamped file, stores the decoded bitmap in
	 * shareimageBitmap and posts DOWN_BITMAPSUCCESS. sharePicUrl must already be set.
	 */
	private void dowanLoadBitmap() {
		File downloadFile = getEmptyFile();
		// 下载图片
		NetClient.get(sharePicUrl, null, new FileAsyncHttpResponseHandler(downloadFile) {
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
				file.deleteOnExit();
				LogBabyShow.d(TAG + "loaderror");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, File file) {
				if (file.exists() && file.length() > 0) {
					shareimageBitmap = ImageLoader.getInstance().loadImageSync("file://" + file.getAbsolutePath());
					mHandler.sendEmptyMessage(DOWN_BITMAPSUCCESS);
				} else {
					LogBabyShow.d(TAG + "loadfail");
				}
			}
		});
	}

	/**
	 * Sends a Weibo post made of the given text plus the bitmap as an attached image, after
	 * compressing the bitmap with BitmapUtils.compressShare.
	 */
	private void shareToWEIBO(String sharemsg, Bitmap bitmap) {
		// 1. 初始化微博的分享消息
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();

		TextObject textObject = new TextObject();
		textObject.text = sharemsg; // 微博的文本
		weiboMessage.textObject = textObject;

		ImageObject imageObject = new ImageObject();
		imageObject.setImageObject(BitmapUtils.compressShare(bitmap,25,400,240) ); // 微博图片
		weiboMessage.imageObject = imageObject;

		// 2. 初始化从第三方到微博的消息请求
		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		// 用transaction唯一标识一个请求
		request.transaction = String.valueOf(System.currentTimeMillis());
		// The transaction is the current time in milliseconds, which identifies this request.
		request.multiMessage = weiboMessage;

		// 3. 发送请求消息到微博，唤起微博分享界面
		AuthInfo authInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		// Uses the stored access token, or "" when none is saved. If the SDK authorises again,
		// onComplete saves the new token.
		Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(ShareActivity.this);
		String token = "";
		if (accessToken != null) {
			token = accessToken.getToken();
		}
		mWeiboShareAPI.sendRequest(ShareActivity.this, request, authInfo, token, new WeiboAuthListener() {

			@Override
			public void onWeiboException(WeiboException arg0) {
			}

			@Override
			public void onComplete(Bundle bundle) {
				Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(bundle);
				AccessTokenKeeper.writeAccessToken(ShareActivity.this, newToken);
			}

			@Override
			public void onCancel() {
			}
		});
	}

	/**
	 * Sends a Weibo web-page card. The text is both the post text and the card description, the
	 * compressed bitmap is its thumbnail and url is the link it opens.
	 */
	private void shareToWbWapPage(String text, Bitmap bitmap, String title, String url) {
		// 1. 初始化微博的分享消息
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
		TextObject textObject = new TextObject();
		textObject.text = text; // 微博的文本
		weiboMessage.textObject = textObject;

		WebpageObject mediaObject = new WebpageObject();
		// Each card gets a freshly generated GUID as its identifier.
		mediaObject.identify = Utility.generateGUID();
		mediaObject.title = title;
		mediaObject.description = text;

		Bitmap b = BitmapUtils.compressShare(bitmap,25,400,240);
		mediaObject.setThumbImage(b); // 微博分享图片
		mediaObject.actionUrl = url; // 微博打开网址。
		// Fallback text carried on the card alongside the text and description set above.
		mediaObject.defaultText = "Webpage 默认文案";
		weiboMessage.mediaObject = mediaObject;

		// 2. 初始化从第三方到微博的消息请求
		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		// 用transaction唯一标识一个请求
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = weiboMessage;
		// 3. 发送请求消息到微博，唤起微博分享界面
		AuthInfo authInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(ShareActivity.this);
		String token = "";
		if (accessToken != null) {
			token = accessToken.getToken();
		}
		mWeiboShareAPI.sendRequest(ShareActivity.this, request, authInfo, token, new WeiboAuthListener() {

			@Override
			public void onWeiboException(WeiboException arg0) {
			}

			@Override
			public void onComplete(Bundle bundle) {
				Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(bundle);
				AccessTokenKeeper.writeAccessToken(ShareActivity.this, newToken);
			}

			@Override
			public void onCancel() {
			}
		});
	}

	/**
	 * Makes an async GET to the configured host with channel, resId and type. The reply goes to
	 * GetShareYJUrlHandler, which reads shareType only when the reply arrives.
	 */
	private void sendGetShareUrlRequest(String channel, String resId) {
		RequestParams requestParams = new RequestParams();
		requestParams.add("channel", channel);
		requestParams.add("resId", resId);
		requestParams.add("type", mShareType);
		NetClient.get(MainApplication.getInstance().getConfig().host + "share/getShareUrlV2.do", requestParams, new GetShareYJUrlHandler());
	}

	@Override
	public void onResponse(BaseResponse baseResp) {
		// Per the inline comments, 0 is success, 1 cancel and 2 failure; any other code is ignored
		// without a toast.
		switch (baseResp.errCode) {
		case 0: // 成功
			LogBabyShow.d("wb分享成功");
			displayToast(TAG + "wb分享成功");
			break;
		case 1: // 取消
			LogBabyShow.d("wb取消分享");
			displayToast(TAG + "wb取消分享");
			break;
		case 2: // 失败
			LogBabyShow.d("wb分享失败");
			displayToast(TAG + "wb分享失败");
			break;
		default:
			break;
		}
	}

	/**
	 * 点击空白，对话框消失
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Closes the popup when a touch is released above the top edge of popview. Only ACTION_UP
		// is checked, so a press that starts below and ends above also closes it.
		LinearLayout rela = (LinearLayout) findViewById(R.id.popview);
		int height = rela.getTop();
		int y = (int) event.getY();
		if (event.getAction() == MotionEvent.ACTION_UP) {
			if (y < height) {
				finish();
			}
		}
		return super.onTouchEvent(event);
	}

	private File getEmptyFile() {
		// Builds a "download_<millis>.jpg" file in the app folder, or returns null when the folder
		// is missing or cannot be created.
		File folder = FileUtils.createFolders();
		File emptyFile = null;
		if (folder != null && folder.exists()) {
			emptyFile = new File(folder, "download_" + System.currentTimeMillis() + ".jpg");
		}
		return emptyFile;
	}

	/**
	 * 获取分享地址
	 */
	class GetShareYJUrlHandler extends CustomHttpResponseHandler<ShareYJUrlBean> {

		@Override
		public void onSuccess(int statusCode, Header[] headers, ShareYJUrlBean response) {
			LogBabyShow.d("imageBitmap =imageBitmap+" + String.valueOf(shareimageBitmap) + "***");
			// A share needs status 200, a parsed bean and ret "0". Any other reply does nothing
			// and leaves the popup open.
			if (statusCode == 200 && response != null && "0".equals(response.getRet())) {
				String shareurl = response.getData().getShareUrl();
				// An empty server URL falls back to the wap URL from the ShareBean.
				if (TextUtils.isEmpty(shareurl)) {
					shareurl = shareWapUrl;
				}
				response.getData().getShareContent();
				// 1 is friend_share and uses the WeChat text as title; 2 is weixin_share and uses
				// shareTitle. 3 sends a Weibo card using shareWbContent as its text.
				switch (shareType) {
				case 1:
					WeiXinIntegrated.SharePicToWX(ShareActivity.this, shareimageBitmap, getShareContent(shareinfo.shareWxContent), shareurl, getShareContent(shareinfo.shareWxContent), "2");
					break;
				case 2:
					WeiXinIntegrated.SharePicToWX(ShareActivity.this, shareimageBitmap, shareTitle, shareurl, getShareContent(shareinfo.shareWxContent), "1");
					break;
				case 3:
					shareToWbWapPage(getShareContent(shareinfo.shareWbContent), shareimageBitmap, shareTitle, shareurl);
					break;
				default:
					break;
				}
				// Closes the popup after a successful reply even if shareType is still 0 and
				// nothing was sent.
				finish();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, String errorResponse) {
			// Network failure only shows a toast; the popup stays open for another try.
			displayToast(R.string.net_error);
		}

		@Override
		public ShareYJUrlBean parseJson(String json) {
			LogBabyShow.d("GetShareYJUrlHandler===" + json);
			ShareYJUrlBean shareYJUrlBean = null;
			Gson gson = new Gson();
			try {
				shareYJUrlBean = gson.fromJson(json, ShareYJUrlBean.class);
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
			return shareYJUrlBean;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause under the same page name, so the analytics service can
		// time each visit.
		StatService.onPageStart(this, "分享页面");
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "分享页面");
	}

	/**
	 * Opens AddTalkActivity with the picture, or an empty Picture, and the community source; this
	 * popup is not finished.
	 */
	private class CircleClick implements View.OnClickListener{
		@Override
		public void onClick(View view) {
			Intent editIntent = new Intent(ShareActivity.this, AddTalkActivity.class);
			if(mPicture == null){
				mPicture = new Picture();
			}
			// Flag telling AddTalkActivity that the editor was opened from this share popup.
			editIntent.putExtra("from_pic_detail_share",1);
			editIntent.putExtra("picture", mPicture);
			editIntent.putExtra("source", mCircleSource);
			UITool.openWindow(ShareActivity.this, editIntent, R.anim.activity_slide_right_in, R.anim.activity_slide_left_out);

		}
	}


}

/*
 * Serves as the JavaScript bridge for a WebView. Each @JavascriptInterface method either builds an
 * Intent from its string arguments and starts a screen from mActivity, or casts mActivity to one
 * specific host Activity and hands the call to it. Because of those casts, a page may only call
 * the methods that belong to the Activity hosting it, and a mismatched host throws
 * ClassCastException. skipPage holds the shared routing rules for message links, and
 * goToInsidePage reaches it from JavaScript.
 */
package com.mivaro.babeshow.webview.dao;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mivaro.babeshow.BaseActivity;
import com.mivaro.babeshow.MainApplication;
import com.mivaro.babeshow.R;
import com.mivaro.babeshow.core.album.AlbumInviteFamilyActivity;
import com.mivaro.babeshow.core.album.ImageDetailActivity;
import com.mivaro.babeshow.core.album.model.Diary;
import com.mivaro.babeshow.core.album.model.Picture;
import com.mivaro.babeshow.core.babyshow.activity.CircleInforActivity;
import com.mivaro.babeshow.core.babyshow.activity.CreatAlbumActivity;
import com.mivaro.babeshow.core.babyshow.activity.SelectInCloudAlbumActivity;
import com.mivaro.babeshow.core.home.SaleActivity;
import com.mivaro.babeshow.core.home.pageroute.DefaultPageRouter;
import com.mivaro.babeshow.core.home.pageroute.PageRouter;
import com.mivaro.babeshow.core.talk.ActivityTalkDetailActivity;
import com.mivaro.babeshow.core.talk.AddTalkActivity;
import com.mivaro.babeshow.core.talk.PersonalTalkActivity;
import com.mivaro.babeshow.core.talk.TalkCommentDetailActivity;
import com.mivaro.babeshow.core.talk.TalkDetailActivity;
import com.mivaro.babeshow.core.talk.TalklistActivity;
import com.mivaro.babeshow.utils.LogBabyShow;
import com.mivaro.babeshow.utils.UITool;
import com.mivaro.babeshow.webview.impl.JsCallJavaImpl;

import java.io.File;
import java.util.List;

public class JsCallJavaDao implements JsCallJavaImpl {
	/**
	 * TAG is both the log tag and the comefrom extra sent to ImageDetailActivity.
	 */
	private String TAG = "TalkNativeClientJsApi";
	private Activity mActivity;

	/**
	 * Stays null when the one-argument constructor is used, so popReplyComment needs the
	 * two-argument form.
	 */
	private OnReplyClickListener onReplyClickListener;

	public JsCallJavaDao(Activity activity) {
		// This form suits pages that never call popReplyComment.
		mActivity = activity;
	}

	public JsCallJavaDao(Activity activity, OnReplyClickListener listener) {
		mActivity = activity;
		onReplyClickListener = listener;

	}

	/**
	 * 前往发帖
	 */
	@JavascriptInterface
	public void goToAddTalk(String cirId, String parentId, String topicType, String topicReplyCnt) {
		Intent i = new Intent(mActivity, AddTalkActivity.class);
		// Concatenating with "" turns a null argument into the text "null" rather than leaving the
		// extra missing.
		i.putExtra("cirId", "" + cirId);
		i.putExtra("parentId", "" + parentId);
		i.putExtra("topicType", "" + topicType);

		// A null or empty reply count is sent as "0".
		if (null != topicReplyCnt && !topicReplyCnt.isEmpty()) {
			i.putExtra("topicReplyCnt", "" + topicReplyCnt);
		} else {
			i.putExtra("topicReplyCnt", "0");
		}
		i.putExtra("comefrom", "ActivityTalk");
		mActivity.startActivity(i);
	}

	/**
	 * 跳转编辑圈子资料
	 * 
	 * @param circleId
	 */
	@JavascriptInterface
	public void goToCircleInfo(String circleId) {
		Intent i = new Intent();
		i.putExtra("circleId", circleId);
		i.setClass(mActivity, CircleInforActivity.class);
		// The result comes back to the host's onActivityResult under request code 101.
		mActivity.startActivityForResult(i, 101);
		LogBabyShow.d(TAG, TAG + "  goToCircleInfo:" + circleId);
	}

	/**
	 * 前往甜吧详情
	 * 
	 * @param circleAdminId
	 * @param topicId
	 * @param topicTitle
	 * @param topicType
	 * @param topicReplyCnt
	 * @param circleType
	 * @param joinState
	 */
	@JavascriptInterface
	public void goToTopicDetailV2(String circleAdminId, String topicAdminId, String topicId, String isTop, String isGood,
			String topicTitle, String sharePicUrl, String url, String topicType, String topicReplyCnt,
			String circleType, String joinState) {
		LogBabyShow.d(TAG, TAG + "  goToTopicDetail: url===>" + url);

		Intent i = null;
		// Only topicType "1" together with reply count "0" opens ActivityTalkDetailActivity. For
		// example, ("1", "0") goes there, while ("1", "4") or a null type opens
		// TalkDetailActivity.
		if (null != topicType && topicType.equals("1") && null != topicReplyCnt && topicReplyCnt.equals("0")) {// 活动
			i = new Intent(mActivity, ActivityTalkDetailActivity.class);
		} else {
			i = new Intent(mActivity, TalkDetailActivity.class);
		}
		i.putExtra("circleAdminId", circleAdminId);
		i.putExtra("topicId", topicId);
		i.putExtra("topicAdminId", topicAdminId);
		i.putExtra("isTop", isTop);
		i.putExtra("isGood", isGood);
		i.putExtra("topicTitle", topicTitle);
		i.putExtra("sharePicUrl", sharePicUrl);
		i.putExtra("url", url);
		i.putExtra("circleType", circleType);
		i.putExtra("joinState", joinState);
		// As in goToAddTalk, a null type or count is stored as "null".
		i.putExtra("topicType", "" + topicType);
		i.putExtra("topicReplyCnt", "" + topicReplyCnt);
		mActivity.startActivity(i);
	}

	/**
	 * 前往甜吧详情
	 * 
	 * @param circleAdminId
	 * @param topicId
	 * @param topicTitle
	 * @param circleType
	 * @param joinState
	 */
	@JavascriptInterface
	public void goToTopicDetail(String circleAdminId, String topicAdminId, String topicId, String isTop, String isGood,
			String topicTitle, String sharePicUrl, String url, String circleType, String joinState) {
		LogBabyShow.d(TAG, TAG + "  goToTopicDetail: url===>" + url);

		Intent i = null;

		// Unlike goToTopicDetailV2, this always opens TalkDetailActivity and sends no topicType or
		// topicReplyCnt extras.
		i = new Intent(mActivity, TalkDetailActivity.class);

		i.putExtra("circleAdminId", circleAdminId);
		i.putExtra("topicId", topicId);
		i.putExtra("topicAdminId", topicAdminId);
		i.putExtra("isTop", isTop);
		i.putExtra("isGood", isGood);
		i.putExtra("topicTitle", topicTitle);
		i.putExtra("sharePicUrl", sharePicUrl);
		i.putExtra("url", url);
		i.putExtra("circleType", circleType);
		i.putExtra("joinState", joinState);
		mActivity.startActivity(i);
	}

	/**
	 * 前往个人详情
	 * 
	 * @param accountId
	 */
	@JavascriptInterface
	public void goToPersonalPage(String accountId) {
		LogBabyShow.d(TAG, TAG + "  goToPersonalPage: ===>");
		Intent i = new Intent(mActivity, PersonalTalkActivity.class);
		i.putExtra("accountId", accountId);
		mActivity.startActivity(i);
	}

	
	/**
	 * 圈子主页发帖
	 * 
	 * @param label
	 */
	@JavascriptInterface
	public void goToPublishTopic(String label) {
		LogBabyShow.d(TAG, "==========goToPublishTopic=" + label);
		// A null label is ignored; otherwise the host must be a TalklistActivity.
		if (null != label) {
			((TalklistActivity) mActivity).getTopicReplyParams(label);
		}
	}

	/**
	 * 前往甜吧详情
	 * 
	 * @param label
	 *            (进入到甜吧详情界面)
	 */
	@JavascriptInterface
	public void getTopicDetailParams(String label) {
		LogBabyShow.d(TAG, "==========getTopicDetailParams=" + label);

		if (null != label) {
			// The check must test ActivityTalkDetailActivity first, because that name also
			// contains "TalkDetailActivity" and would otherwise take the plain-topic branch and
			// fail the cast. A host matching neither name does nothing.
			if (mActivity.getClass().toString().contains("ActivityTalkDetailActivity")) {// 活动详情
				((ActivityTalkDetailActivity) mActivity).getTopicDetailParams(label);
			} else if (mActivity.getClass().toString().contains("TalkDetailActivity")) {// 普通帖子详情
				((TalkDetailActivity) mActivity).getTopicDetailParams(label);
			}

		}

	}

	/**
	 * 前往评论甜吧详情
	 * 
	 * @param label
	 */
	@JavascriptInterface
	public void getTopicReplyParams(String label) {
		LogBabyShow.d(TAG, "==========TalkCommentDetailActivity=" + label);
		// The host must be a TalkCommentDetailActivity; a null label is ignored.
		if (null != label) {
			((TalkCommentDetailActivity) mActivity).getTopicReplyParams(label);
		}
	}

	/**
	 * 图片详情页
	 * 
	 * @param jsonPicUrls
	 * @param index
	 */
	@JavascriptInterface
	public void goToPicDetail(final String jsonPicUrls, // 所有图片链接的json串
			String index) {
		// Taps that UITool.isFastClick reports as repeated are dropped, so one picture viewer
		// opens per burst.
		if (!UITool.isFastClick()) {
			LogBabyShow.d(TAG, TAG + "  goToPicDetail: jsonString===>" + jsonPicUrls);
			Intent i = new Intent(mActivity, ImageDetailActivity.class);
			// 初始化
			Gson gson = new Gson();
			List<Picture> list;
			try {
				// The JSON is an array of Picture objects. A syntax error is logged and nothing
				// opens.
				list = gson.fromJson(jsonPicUrls, new TypeToken<List<Picture>>() {
				}.getType());
			} catch (JsonSyntaxException e) {
				LogBabyShow.e(TAG, "  goToPicDetail: jsonString===>" + e.getMessage());
				return;
			}

			for (Picture picTmp : list) {
				// Pictures lacking rpicUrl get picUrl copied in, so that field has a value
				// whenever either URL was supplied.
				if (picTmp.getRpicUrl() == null && picTmp.getPicUrl() != null) {
					picTmp.setRpicUrl(picTmp.getPicUrl());
				}
			}
			int index0 = Integer.parseInt(index);
			// The index must point into the list: with three pictures, "2" opens the last one and
			// "3" opens nothing.
			if (index0 < list.size()) {
				Diary diary = new Diary();
				diary.setList(list);
				i.putExtra("diary", diary);
				i.putExtra("index", index0);
				i.putExtra("isList", true);
				i.putExtra("comefrom", TAG);
				mActivity.startActivity(i);
			}
		}
	}

	/**
	 * @param replyId
	 * @param circleAdminId
	 * @param topicAdminId
	 * @param replyAdminId
	 * @param sharePicUrl
	 * @param isNeedPopKeyboard
	 * @param url
	 * @param replyContent
	 * @param circleType
	 * @param joinState
	 */
	@JavascriptInterface
	public void goToReplyDetail(String replyId, String circleAdminId, String topicAdminId, String replyAdminId,
			String sharePicUrl, String isNeedPopKeyboard, String url, String replyContent,
			String circleType, String joinState) {
		LogBabyShow.d(TAG, TAG + "  goToReplyDetail: url===>" + url);
		// All arguments pass through unchanged as string extras, including isNeedPopKeyboard.
		Intent i = new Intent(mActivity, TalkCommentDetailActivity.class);
		i.putExtra("circleAdminId", circleAdminId);
		i.putExtra("replyId", replyId);
		i.putExtra("topicAdminId", topicAdminId);
		i.putExtra("replyAdminId", replyAdminId);
		i.putExtra("url", url);
		i.putExtra("sharePicUrl", sharePicUrl);
		i.putExtra("replyContent", replyContent);
		i.putExtra("isNeedPopKeyboard", isNeedPopKeyboard);
		i.putExtra("circleType", circleType);
		i.putExtra("joinState", joinState);
		mActivity.startActivity(i);

	}

	@JavascriptInterface
	public void popReplyComment(String replyToPersonId, String nickname) {
		LogBabyShow.d(TAG, TAG + "  popReplyComment: ===>");
		// Calls from JavaScript arrive on a WebView bridge thread, so the listener runs there
		// rather than on the UI thread.
		onReplyClickListener.popReplyComment(replyToPersonId, nickname);

	}
//不发请求 获取一些参数的接口
	@JavascriptInterface
	public void getReplyCntParams(String replyCnt) {
		// The host must be a TalkCommentDetailActivity, which receives the count string as given.
		LogBabyShow.d(TAG, TAG + "  getReplyCntParams: ===>");


		((TalkCommentDetailActivity) mActivity).getReplyCntParams(replyCnt);

	}

	@JavascriptInterface
	public void getTopicCntParams(String topicReplyCnt) {
		LogBabyShow.d(TAG, TAG + "  getTopicCntParams: ===>");
		
		
		
		
		// Uses the same branch order as getTopicDetailParams, for the same name-containment
		// reason.
		if (mActivity.getClass().toString().contains("ActivityTalkDetailActivity")) {// 活动详情
			((ActivityTalkDetailActivity) mActivity).getTopicCntParams(topicReplyCnt);
		} else if (mActivity.getClass().toString().contains("TalkDetailActivity")) {// 普通帖子详情
			((TalkDetailActivity) mActivity).getTopicCntParams(topicReplyCnt);
		}

	}
	

	@JavascriptInterface
	public void goToPickCloudPhotos() {
		LogBabyShow.d(TAG, TAG + "  goToPickCloudPhotos: ===>");
		Intent i = new Intent();
		i.setClass(mActivity, SelectInCloudAlbumActivity.class);
		i.putExtra("type", 14);
		// The picked photos return through the host's onActivityResult with request code 201.
		mActivity.startActivityForResult(i, 201);
		LogBabyShow.d(TAG, TAG + "  goToPickCloudPhotos:");
	}

	@JavascriptInterface
	public void popChooseShareView() {
		// The host must be a SaleActivity.
		LogBabyShow.d(TAG, TAG + "  popChooseShareView: ===>");
		((SaleActivity) mActivity).popShareView();

	}

	@JavascriptInterface
	public void goToInsidePage(final String gotoUrl) {
		LogBabyShow.d(TAG, TAG + "  goToInsidePage: ===>");

		// Inside pages follow the skipPage routes with no ad content or logo, and with fromAd
		// false.
		skipPage(gotoUrl, "", "", false);

	}

	/**
	 * 跳转系统消息的具体页面
	 * @param sysmsgurl
	 * @param adContent
	 * @param logourl
	 * @param fromAd
	 */
	public void skipPage(String sysmsgurl, String adContent, String logourl, boolean fromAd) {
		// Null or empty links are ignored. Anything starting with "http", which includes https,
		// opens unchanged in SaleActivity.
		if (!TextUtils.isEmpty(sysmsgurl)) {
			if (sysmsgurl.startsWith("http")) {
				Intent it = new Intent(mActivity, SaleActivity.class);
				it.putExtra("loadurl", sysmsgurl);
				mActivity.startActivity(it);
			} else {
				// The limit of 2 splits only at the first underscore, so "topic_a_b" gives prefix
				// "topic" and target "a_b". A link with no underscore or with an unknown prefix
				// starts nothing.
				String[] msgurls = sysmsgurl.split("_", 2);
				if (msgurls.length > 1) {
					if ("outside".equals(msgurls[0])) {
						// outside_xxxxxxxxxx
						Intent it = new Intent(mActivity, SaleActivity.class);
						// Only this branch forwards adContent, logoUrl and fromAd.
						it.putExtra("loadurl", msgurls[1]);
						it.putExtra("adContent", adContent);
						it.putExtra("logoUrl", logourl);
						it.putExtra("fromAd", fromAd);
						mActivity.startActivity(it);

					} else if ("reply".equals(msgurls[0])) {
						// reply_xxxxxxxxxx
						Intent it = new Intent(mActivity, TalkCommentDetailActivity.class);
						it.putExtra("fromMsg", true);
						it.putExtra("targeturl", msgurls[1]);
						mActivity.startActivity(it);

					} else if ("topic".equals(msgurls[0])) {
						// topic_xxxxxxxxxx
						Intent it = new Intent(mActivity, TalkDetailActivity.class);
						it.putExtra("fromMsg", true);
						it.putExtra("targeturl", msgurls[1]);
						mActivity.startActivity(it);
					} else if ("circle".equals(msgurls[0])) {
						// circle_xxxxxxxxxx
						Intent intent = new Intent();
						intent.setClass(mActivity, TalklistActivity.class);
						intent.putExtra("fromMsg", true);
						intent.putExtra("targeturl", msgurls[1]);
						mActivity.startActivity(intent);
					} else if ("inside".equals(msgurls[0])) {
						// inside_12345
						PageRouter router = new DefaultPageRouter((BaseActivity) mActivity);
						// The router needs a BaseActivity host. "inside_12345" routes page code
						// 12345, and a non-numeric code is caught and only logged.
						try {
							int pagecode = Integer.valueOf(msgurls[1]);
							router.route(pagecode);
						} catch (Exception e) {
							LogBabyShow.d("=======" + e);
						}
					}
				}
			}
		}

	}

	@JavascriptInterface
	public void goToInviteFamilyMember(String familyId) {
		LogBabyShow.d(TAG, TAG + "  goToExtendSpace: ===>");

		Intent iviteIntent = new Intent(mActivity, AlbumInviteFamilyActivity.class);
		// Opens the invite screen through UITool.openWindow with slide-in and slide-out
		// animations.
		UITool.openWindow(mActivity, iviteIntent, R.anim.activity_slide_right_in,
				R.anim.activity_slide_left_out);
	}

	@JavascriptInterface
	public void clipImage(String imageName, int index, String ratio, String tempId) {
		LogBabyShow.d(TAG, TAG + "  clipImage: ===>");
		String filePath = "";
		if (imageName.startsWith("file://")) {
			filePath = imageName.replace("file://", "");
		} else if (imageName.startsWith("src")) {
			filePath = MainApplication
					.getInstance()
					.getPrefs()
					.getString("unzip_folder_path",
							ImageLoader.getInstance().getDiskCache().getDirectory()
									.getAbsolutePath()) + File.separator + imageName;
		} else {
			filePath = imageName;
		}
		((CreatAlbumActivity) mActivity).startCropImageActivity(filePath, index, ratio, tempId);
	}

	@JavascriptInterface
	public void getAllInfoText(String templateStory) {
	}

	@JavascriptInterface
	public void editImageStory(final int index, final String description) {
		// The host must be a CreatAlbumActivity, and the description is trimmed before it is
		// forwarded.
		LogBabyShow.d(TAG, TAG + "  editImageStory: ===>");
		((CreatAlbumActivity) mActivity).gotoEditstoryActivity(index, description.trim());
	}

	/**
	 * The host must be a SaleActivity, which receives all five share arguments in the same order.
	 */
	@JavascriptInterface
	public void callWeixinShare(String weixinshareTitle, String weixinshareContent,
			String weixinShareUrl, String sharePicUrl, String shareWay) {
		((SaleActivity) mActivity).shareActivity(weixinshareTitle, weixinshareContent,
				weixinShareUrl, sharePicUrl, shareWay);
	}

	/**
	 * 回复对象接口
	 */
	public interface OnReplyClickListener {
		/**
		 * Implemented by the host that builds the two-argument JsCallJavaDao; popReplyComment
		 * hands it the person and nickname to reply to.
		 */
		public void popReplyComment(String replyToPersonId, String nickname);
	}

}

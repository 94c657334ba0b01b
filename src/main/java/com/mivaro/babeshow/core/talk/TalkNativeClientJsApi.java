/*
 * Bridge object whose JavascriptInterface methods let page script in a WebView open native screens
 * or pass data back to the hosting activity. Navigation methods copy their string arguments
 * unchanged into Intent extras and start circle info, topic detail, personal page, image viewer or
 * reply detail screens. Forwarding methods cast mActivity to TalklistActivity, TalkDetailActivity
 * or TalkCommentDetailActivity, so each may only be called from a page hosted by that activity
 * type. popReplyComment needs the listener from the two-argument constructor. WebView calls these
 * methods on its own bridge thread, not the UI thread.
 */
package com.mivaro.babeshow.core.talk;

import android.app.Activity;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mivaro.babeshow.core.album.ImageDetailActivity;
import com.mivaro.babeshow.core.album.model.Diary;
import com.mivaro.babeshow.core.album.model.Picture;
import com.mivaro.babeshow.core.babyshow.activity.CircleInforActivity;
import com.mivaro.babeshow.utils.LogBabyShow;
import com.mivaro.babeshow.utils.UITool;

import java.util.List;

public class TalkNativeClientJsApi {

	/**
	 * Also sent as the comefrom extra when opening the image viewer.
	 */
	private String TAG = "TalkNativeClientJsApi";
	private Activity mActivity;
	/**
	 * Left null by the one-argument constructor.
	 */
	private OnReplyClickListener onReplyClickListener;
	public TalkNativeClientJsApi(Activity activity) {
		mActivity = activity;
	}

	public TalkNativeClientJsApi(Activity activity, OnReplyClickListener onReplyClickListener) {
		this.mActivity = activity;
		this.onReplyClickListener = onReplyClickListener;
	}

	/**
	 * Js调用原生圈子信息页面
	 * 
	 * @param circleId
	 */
	@JavascriptInterface
	public void goToCircleInfo(String circleId) {
		Intent i = new Intent();
		i.putExtra("circleId", circleId);
		i.setClass(mActivity, CircleInforActivity.class);
		// Request code 101 routes the result back to mActivity's onActivityResult.
		mActivity.startActivityForResult(i, 101);
		LogBabyShow.d(TAG, TAG + "  goToCircleInfo:" + circleId);
	}

	/**
	 * Js调用原生话题详情页面
	 * 
	 * @param topicId
	 */
	@JavascriptInterface
	public void goToTopicDetail(String circleAdminId, String topicAdminId, String topicId, String isTop, String isGood, String topicTitle, String sharePicUrl, String url, String circleType, String joinState) {
		// Every flag here, such as isTop, isGood and joinState, stays a string; no parsing is done
		// before packing.
		LogBabyShow.d(TAG, TAG + "  goToTopicDetail: url===>" + url);
		Intent i = new Intent(mActivity, TalkDetailActivity.class);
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
	 * Js调用原生个人主页
	 */
	@JavascriptInterface
	public void goToPersonalPage(String accountId) {
		LogBabyShow.d(TAG, TAG + "  goToPersonalPage: ===>");
		Intent i = new Intent(mActivity, PersonalTalkActivity.class);
		i.putExtra("accountId", accountId);
		mActivity.startActivity(i);
	}

	/**
	 * Js调用原生发布话题
	 */
	@JavascriptInterface
	public void goToPublishTopic(String params) {
		((TalklistActivity) mActivity).getTopicReplyParams(params);
		// Logged only after the forward; a host that is not TalklistActivity fails the cast first.
		LogBabyShow.d(TAG, "==========goToPublishTopic=" + params);
	}

	/**
	 * Js回传话题参数
	 */
	@JavascriptInterface
	public void getTopicDetailParams(String params) {
		// Logged before the cast, so the call is recorded even when the host is not
		// TalkDetailActivity.
		LogBabyShow.d(TAG, "==========getTopicDetailParams=" + params);
		((TalkDetailActivity) mActivity).getTopicDetailParams(params);
	}

	/**
	 * Js回传帖子参数
	 */
	@JavascriptInterface
	public void getTopicReplyParams(String params) {
		((TalkCommentDetailActivity) mActivity).getTopicReplyParams(params);
		// Logged only after forwarding to TalkCommentDetailActivity succeeds.
		LogBabyShow.d(TAG, "==========TalkCommentDetailActivity=" + params);
	}

	/**
	 * Js调用原生查看大图,jsonString为传入的json格式参数
	 * 
	 * @param jsonString
	 *            json格式数组
	 */
	@JavascriptInterface
	public void goToPicDetail(String jsonString, String index) {
		// Repeated quick taps are dropped so only one image viewer opens.
		if (UITool.isFastClick())
			return;
		LogBabyShow.d(TAG, TAG + "  goToPicDetail: jsonString===>" + jsonString);
		Intent i = new Intent(mActivity, ImageDetailActivity.class);
		// 转换json格式数据
		Gson gson = new Gson();
		// A TypeToken is needed because erasure hides List<Picture> from Gson at runtime.
		java.lang.reflect.Type type = new TypeToken<List<Picture>>() {
		}.getType();
		List<Picture> list = gson.fromJson(jsonString, type);
		// The parsed pictures travel inside a Diary under the diary extra, together with isList
		// set to true.
		Diary diary = new Diary();
		diary.setList(list);
		i.putExtra("diary", diary);
		// index must be numeric text; "2" becomes 2, while a non-numeric value throws
		// NumberFormatException.
		i.putExtra("index", Integer.parseInt(index));
		i.putExtra("isList", true);
		i.putExtra("comefrom", TAG);
		mActivity.startActivity(i);
	}

	/**
	 * Js调用原生评论详情页
	 * */
	@JavascriptInterface
	public void goToReplyDetail(String replyId, String circleAdminId, String topicAdminId, String replyAdminId, String sharePicUrl, String isNeedPopKeyboard, String url, String replyContent, String circleType,
			String joinState) {
		// The keyboard flag is passed on as a string, unchanged, along with the other extras.
		LogBabyShow.d(TAG, TAG + "  goToReplyDetail: url===>" + url);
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

	/**
	 * Js调用原生弹出评论
	 */
	@JavascriptInterface
	public void popReplyComment(String replyToPersonId, String nickname) {
		LogBabyShow.d(TAG, TAG + "  popReplyComment: ===>");
		// Delegates to the host's listener; with the one-argument constructor this call fails on
		// the null field.
		onReplyClickListener.popReplyComment(replyToPersonId, nickname);
	}

	/**
	 * Js回传评论数
	 */
	@JavascriptInterface
	public void getReplyCntParams(String params) {
		((TalkCommentDetailActivity) mActivity).getReplyCntParams(params);
	}

	/**
	 * Js回传话题计数参数
	 */
	@JavascriptInterface
	public void getTopicCntParams(String params) {
		((TalkDetailActivity) mActivity).getTopicCntParams(params);
	}

	/**
	 * 回复列表点击事件接口
	 */
	public interface OnReplyClickListener {
		/**
		 * Implemented by the host to open a reply input for the given person and nickname.
		 */
		public void popReplyComment(String replyToPersonId, String nickname);
	}
}

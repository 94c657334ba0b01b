package com.mivaro.babeshow.webview.impl;

/**
 * 网页通过 SNNativeClient 调用的原生接口（由 webview.dao.JsCallJavaDao 实现，各方法带 @JavascriptInterface）。
 * 参数都按网页传来的字符串接收。
 */
public interface JsCallJavaImpl {

	/** 前往发帖 */
	void goToAddTalk(String cirId, String parentId, String topicType, String topicReplyCnt);

	/** 前往圈子信息 */
	void goToCircleInfo(String circleId);

	/** 前往话题详情 */
	void goToTopicDetail(String circleAdminId, String topicAdminId, String topicId, String isTop, String isGood,
			String topicTitle, String sharePicUrl, String url, String circleType, String joinState);

	/** 前往个人主页 */
	void goToPersonalPage(String accountId);

	/** 发表话题 */
	void goToPublishTopic(String label);

	/** 网页回传话题详情参数 */
	void getTopicDetailParams(String label);

	/** 网页回传回复参数 */
	void getTopicReplyParams(String label);

	/** 查看大图：jsonPicUrls 为图片的 JSON 数组，index 为起始位置 */
	void goToPicDetail(String jsonPicUrls, String index);

	/** 前往回复详情 */
	void goToReplyDetail(String replyId, String circleAdminId, String topicAdminId, String replyAdminId,
			String sharePicUrl, String isNeedPopKeyboard, String url, String replyContent, String circleType,
			String joinState);

	/** 弹出回复框 */
	void popReplyComment(String replyToPersonId, String nickname);

	/** 网页回传回复数 */
	void getReplyCntParams(String replyCnt);

	/** 网页回传话题回复数 */
	void getTopicCntParams(String topicReplyCnt);

	/** 从云相册选图 */
	void goToPickCloudPhotos();

	/** 弹出分享选择 */
	void popChooseShareView();

	/** 打开应用内页面 */
	void goToInsidePage(String gotoUrl);

	/** 邀请家庭成员 */
	void goToInviteFamilyMember(String familyId);

	/** 影集：裁剪图片 */
	void clipImage(String imageName, int index, String ratio, String tempId);

	/** 影集：取全部文字 */
	void getAllInfoText(String templateStory);

	/** 影集：编辑图片描述 */
	void editImageStory(int index, String description);

	/** 微信分享 */
	void callWeixinShare(String weixinshareTitle, String weixinshareContent, String weixinShareUrl,
			String sharePicUrl, String shareWay);
}

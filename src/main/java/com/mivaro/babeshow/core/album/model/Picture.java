/*
 * Carries one cloud media item between the server data, the lists and the detail screens. It is a
 * Diary subclass, so an instance carries the diary fields as well and can be passed wherever a
 * Diary is expected. Most fields have a getter and many have a setter; fields with only a getter
 * are filled by reflection or deserialization, not by ordinary calls. Flags such as isFavor,
 * isThumbs and picDeleted are Strings, not booleans, and picType is the only int code.
 */
package com.mivaro.babeshow.core.album.model;

/**
 * 云相册中的一张图片或一段视频（也用于趣图、影集和话题的图片）。
 * 它是一个 Diary：消息页把“某天的评论”消息对应的 Picture 作为 diary 交给 AlbumItemActivity，
 * 服务器在这类图片中带上所属日记的 diaryId 等日记字段，那一页据此取当天的数据。
 * 继承自 Diary，可序列化，可放入 Intent。
 */
public class Picture extends Diary {

	/**
	 * Fixed so that instances serialized with this value, for example into an Intent, still read
	 * back; changing it breaks reading those older copies.
	 */
	private static final long serialVersionUID = -4581347263085109237L;

	/** 图片ID */
	private String picId;
	/** 类型：1 照片，2 趣图，3 影集，4 视频，6 话题视频（消息中为某天的评论） */
	private int picType;
	/** 所属家庭ID */
	private String familyId;
	/** 上传者ID */
	private String creatorId;
	/** 上传者昵称 */
	private String creatorName;
	/** 上传者头像 */
	private String iconUrl;
	/** 上传者在家庭中的角色 */
	private String roleName;
	/** 视频云：上传账号ID */
	private String userId;
	/** 拍摄时间 */
	private String picDatetime;
	/** 拍摄日期，yyyy-MM-dd 开头 */
	private String picDateString;
	/** 拍摄时间戳（毫秒） */
	private Long picDateStamp;
	/** 上传时间 yyyy-MM-dd HH:mm:ss */
	private String createdDatetime;
	/** 原图地址 */
	private String rpicUrl;
	/** 大图地址 */
	private String spicUrl;
	/** 中图地址 */
	private String cpicUrl;
	/** 缩略图地址 */
	private String thubmnailUrl;
	/** 图片地址（话题页面传来的图片只有此项） */
	private String picUrl;
	/** 图片宽 */
	private int picWidth;
	/** 图片高 */
	private int picHeight;
	/** "1" 为压缩上传，没有原图 */
	private String isThumbs;
	/** 图片故事 */
	private String picComment;
	/** 评论数 */
	private String commentCount;
	/** 是否已收藏："1" 是，"0" 否 */
	private String isFavor;
	/** 是否已删除："0" 未删除 */
	private String picDeleted;
	/** 影集描述 */
	private String albumComment;
	/** 影集模板名称 */
	private String albumTempName;
	/** 影集模板分享文案 */
	private String tplShareContent;
	/** 影集页面地址 */
	private String wapAlbumUrl;
	/** 文件存储地址 */
	private String salFileUrl;
	/** 视频封面地址 */
	private String coverImage;
	/** 视频地址 */
	private String videoUrl;
	/** 视频云：视频ID */
	private String videoId;
	/** 视频云：视频页面ID */
	private String videoWebId;
	/** 视频云：视频状态 */
	private String videoState;
	/** 视频云：分类ID */
	private String categoryId;
	/** 视频云：频道ID */
	private String channelId;
	/** 视频云：频道页面ID，不为空表示视频 */
	private String channelWebId;
	/** 视频云：频道名称 */
	private String channelName;
	/** 视频云：频道简介 */
	private String channelSummary;
	/** 视频文件大小 */
	private String length;
	/** 视频云：文件ID，用于查询转码状态 */
	private String fid;
	/** 大图页：是否显示原图 */
	private boolean showOrgImg;
	/** 大图页：当天第几张，如 3/10 */
	private String jPageIndicator;

	public String getPicId() {
		return picId;
	}

	public void setPicId(String picId) {
		this.picId = picId;
	}

	/**
	 * The value is one of the type codes listed on the field; 0 means the field was never filled.
	 */
	public int getPicType() {
		return picType;
	}

	public void setPicType(int picType) {
		this.picType = picType;
	}

	public String getFamilyId() {
		return familyId;
	}

	public void setFamilyId(String familyId) {
		this.familyId = familyId;
	}

	public String getCreatorId() {
		return creatorId;
	}

	public void setCreatorId(String creatorId) {
		this.creatorId = creatorId;
	}

	public String getCreatorName() {
		return creatorName;
	}

	public void setCreatorName(String creatorName) {
		this.creatorName = creatorName;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public String getRoleName() {
		return roleName;
	}

	public String getUserId() {
		return userId;
	}

	public String getPicDatetime() {
		return picDatetime;
	}

	public void setPicDatetime(String picDatetime) {
		this.picDatetime = picDatetime;
	}

	public String getPicDateString() {
		return picDateString;
	}

	public void setPicDateString(String picDateString) {
		this.picDateString = picDateString;
	}

	/**
	 * Boxed Long, so it is null when the stamp is absent; code that unboxes it must check for null
	 * first.
	 */
	public Long getPicDateStamp() {
		return picDateStamp;
	}

	public void setPicDateStamp(Long picDateStamp) {
		this.picDateStamp = picDateStamp;
	}

	public String getCreatedDatetime() {
		return createdDatetime;
	}

	public void setCreatedDatetime(String createdDatetime) {
		this.createdDatetime = createdDatetime;
	}

	public String getRpicUrl() {
		return rpicUrl;
	}

	public void setRpicUrl(String rpicUrl) {
		this.rpicUrl = rpicUrl;
	}

	public String getSpicUrl() {
		return spicUrl;
	}

	public void setSpicUrl(String spicUrl) {
		this.spicUrl = spicUrl;
	}

	public String getCpicUrl() {
		return cpicUrl;
	}

	public void setCpicUrl(String cpicUrl) {
		this.cpicUrl = cpicUrl;
	}

	public String getThubmnailUrl() {
		return thubmnailUrl;
	}

	public void setThubmnailUrl(String thubmnailUrl) {
		this.thubmnailUrl = thubmnailUrl;
	}

	public String getPicUrl() {
		return picUrl;
	}

	/**
	 * Width and height stay 0 when never filled, so code that divides by them must test for 0.
	 */
	public int getPicWidth() {
		return picWidth;
	}

	public int getPicHeight() {
		return picHeight;
	}

	public String getIsThumbs() {
		return isThumbs;
	}

	public String getPicComment() {
		return picComment;
	}

	public void setPicComment(String picComment) {
		this.picComment = picComment;
	}

	/**
	 * The count is kept as a String, so callers parse it before doing arithmetic with it.
	 */
	public String getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(String commentCount) {
		this.commentCount = commentCount;
	}

	/**
	 * The value is the string "1" or "0", so a setter call must pass one of those strings, not a
	 * boolean.
	 */
	public String getIsFavor() {
		return isFavor;
	}

	public void setIsFavor(String isFavor) {
		this.isFavor = isFavor;
	}

	public String getPicDeleted() {
		return picDeleted;
	}

	public String getAlbumComment() {
		return albumComment;
	}

	public String getAlbumTempName() {
		return albumTempName;
	}

	public String getTplShareContent() {
		return tplShareContent;
	}

	public String getWapAlbumUrl() {
		return wapAlbumUrl;
	}

	public String getSalFileUrl() {
		return salFileUrl;
	}

	public String getCoverImage() {
		return coverImage;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public String getVideoId() {
		return videoId;
	}

	public String getVideoWebId() {
		return videoWebId;
	}

	public String getVideoState() {
		return videoState;
	}

	public String getCategoryId() {
		return categoryId;
	}

	public String getChannelId() {
		return channelId;
	}

	/**
	 * The field's comment makes a non-empty value the marker of a video, so setChannelWebId also
	 * changes how the item is classed.
	 */
	public String getChannelWebId() {
		return channelWebId;
	}

	public void setChannelWebId(String channelWebId) {
		this.channelWebId = channelWebId;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	public String getChannelName() {
		return channelName;
	}

	public String getChannelSummary() {
		return channelSummary;
	}

	public String getLength() {
		return length;
	}

	public String getFid() {
		return fid;
	}

	/**
	 * Page state is set by the large-image page and travels with the object when it is serialized.
	 */
	public boolean isShowOrgImg() {
		return showOrgImg;
	}

	public void setShowOrgImg(boolean showOrgImg) {
		this.showOrgImg = showOrgImg;
	}

	/**
	 * The text is pre-formatted, as "index/total", by the page that sets it.
	 */
	public String getjPageIndicator() {
		return jPageIndicator;
	}

	public void setjPageIndicator(String jPageIndicator) {
		this.jPageIndicator = jPageIndicator;
	}

}

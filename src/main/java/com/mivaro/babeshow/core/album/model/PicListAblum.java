/*
 * Models an album response as nested serializable beans: the outer object wraps a Data that holds
 * a refresh time and a list of diary entries, and each diary entry carries its own list of
 * AlbumData picture records. Data, DiaryList and AlbumData are inner classes, not static ones, so
 * in Java code each instance must be created through an enclosing PicListAblum. AlbumData inherits
 * a mutable selected flag from ParentAlbumData and compares equal by picture id alone, so list
 * operations such as contains or remove match any record with the same id.
 */
package com.mivaro.babeshow.core.album.model;

import com.mivaro.babeshow.model.Basebean;

import java.io.Serializable;
import java.util.List;

/**
 * Common response fields come from Basebean; the fixed serialVersionUID keeps serialized copies
 * readable while the fields stay the same.
 */
public class PicListAblum extends Basebean implements Serializable{
	private static final long serialVersionUID = 8622865594005452994L;

	/**
	 * Stays null until set, so callers must check it before walking the diaries.
	 */
	private Data data;

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}
	
	/**
	 * Static base that only carries the selection flag, starting at false; it is not Serializable,
	 * so with Java serialization the flag is not written and comes back as false through this
	 * class's no-arg constructor.
	 */
	static class ParentAlbumData{
		 public Boolean selected = false;
	}
	
	/**
	 * Payload fields are public, so they can be read directly as well as through the accessors.
	 */
	public class Data implements Serializable{
		private static final long serialVersionUID = 9078045614106798524L;
		public String refreshTime;
		/**
		 * Each entry groups the pictures of one diary; the list may be null when no entries were
		 * set.
		 */
		public List<DiaryList> diaryList;
		
		public String getRefreshTime() {
			return refreshTime;
		}
		public void setRefreshTime(String refreshTime) {
			this.refreshTime = refreshTime;
		}
		public List<DiaryList> getDiaryList() {
			return diaryList;
		}
		public void setDiaryList(List<DiaryList> diaryList) {
			this.diaryList = diaryList;
		}
	}
	/**
	 * One diary entry; its dates are kept as strings and nothing in this class parses them.
	 */
	public class DiaryList implements Serializable{
		private static final long serialVersionUID = 4172645496105779734L;
		public String diaryDateStamp;
		public String diaryDateString;
		public String diaryId;
		public String diaryContent;
		public String familyId;
		public String diaryDate; 
		public String creatorId;
		public String updatePerson;
		public String updateDatetime;
		public String createdDatetime;
		/**
		 * Pictures belonging to this entry, kept in the order they were set.
		 */
		public List<AlbumData> list;
		
		public String getDiaryDateStamp() {
			return diaryDateStamp;
		}
		public void setDiaryDateStamp(String diaryDateStamp) {
			this.diaryDateStamp = diaryDateStamp;
		}
		public String getDiaryDateString() {
			return diaryDateString;
		}
		public void setDiaryDateString(String diaryDateString) {
			this.diaryDateString = diaryDateString;
		}
		public String getDiaryId() {
			return diaryId;
		}
		public void setDiaryId(String diaryId) {
			this.diaryId = diaryId;
		}
		public String getDiaryContent() {
			return diaryContent;
		}
		public void setDiaryContent(String diaryContent) {
			this.diaryContent = diaryContent;
		}
		public String getFamilyId() {
			return familyId;
		}
		public void setFamilyId(String familyId) {
			this.familyId = familyId;
		}
		public String getDiaryDate() {
			return diaryDate;
		}
		public void setDiaryDate(String diaryDate) {
			this.diaryDate = diaryDate;
		}
		public String getCreatorId() {
			return creatorId;
		}
		public void setCreatorId(String creatorId) {
			this.creatorId = creatorId;
		}
		public String getUpdatePerson() {
			return updatePerson;
		}
		public void setUpdatePerson(String updatePerson) {
			this.updatePerson = updatePerson;
		}
		public String getUpdateDatetime() {
			return updateDatetime;
		}
		public void setUpdateDatetime(String updateDatetime) {
			this.updateDatetime = updateDatetime;
		}
		public String getCreatedDatetime() {
			return createdDatetime;
		}
		public void setCreatedDatetime(String createdDatetime) {
			this.createdDatetime = createdDatetime;
		}
		public List<AlbumData> getList() {
			return list;
		}
		public void setList(List<AlbumData> list) {
			this.list = list;
		}
	}
	
	/**
	 * One picture or video record; every field is a plain string except duration, and the selected
	 * flag comes from ParentAlbumData.
	 */
	public class AlbumData  extends ParentAlbumData implements Serializable{
		private static final long serialVersionUID = 3394530312712349683L;
		public String picId;
		public String picType;
		public String familyId;
		public String picDate; 
		public String picDatetime; 
		public String rpicUrl;
		public String thubmnailUrl;
		public String cpicUrl;
		public String picDeleted;
		public String creatorId;
		public String creatorName;
		public String createdDatetime;
		public String modifyPerson;
		public String modifyDatetime;
		public String videoUrl;
		public String commentCount;
		public String picDateString;
		public String picDateStamp;
		public String iconUrl;
		public String isFavor;
		/**
		 * Primitive int, so it reads 0 when never set rather than null.
		 */
		private int duration;
		
		public String getCoverImage() {
			return coverImage;
		}
		public void setCoverImage(String coverImage) {
			this.coverImage = coverImage;
		}
		public String getChannelWebId() {
			return channelWebId;
		}
		public void setChannelWebId(String channelWebId) {
			this.channelWebId = channelWebId;
		}
		public String getVideoUrl() {
			return videoUrl;
		}
		public void setVideoUrl(String videoUrl) {
			this.videoUrl = videoUrl;
		}
		public String getCommentCount() {
			return commentCount;
		}
		public void setCommentCount(String commentCount) {
			this.commentCount = commentCount;
		}
		public String getPicDateString() {
			return picDateString;
		}
		public void setPicDateString(String picDateString) {
			this.picDateString = picDateString;
		}
		/**
		 * Declared among the accessors; field order has no effect on behaviour.
		 */
		public String favorCount;
		public String getFavorCount() {
			return favorCount;
		}
		public void setFavorCount(String favorCount) {
			this.favorCount = favorCount;
		}
		public String getIsFavor() {
			return isFavor;
		}
		public void setIsFavor(String isFavor) {
			this.isFavor = isFavor;
		}
		public String getPicDateStamp() {
			return picDateStamp;
		}
		public void setPicDateStamp(String picDateStamp) {
			this.picDateStamp = picDateStamp;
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
		public void setIconUrl(String iconUrl) {
			this.iconUrl = iconUrl;
		}
		  /**
		   * These fields are private, unlike the public ones above, and are reached only through
		   * their accessors.
		   */
		  private String fid;
		  
		  private String channelName;
		  private String channelSummary;
			
		  public String getPicId() {
			return picId;
		}
		public void setPicId(String picId) {
			this.picId = picId;
		}
		public String getPicType() {
			return picType;
		}
		public void setPicType(String picType) {
			this.picType = picType;
		}
		public String getFamilyId() {
			return familyId;
		}
		public void setFamilyId(String familyId) {
			this.familyId = familyId;
		}
		public String getPicDatetime() {
			return picDatetime;
		}
		public void setPicDatetime(String picDatetime) {
			this.picDatetime = picDatetime;
		}
		public String getRpicUrl() {
			return rpicUrl;
		}
		public void setRpicUrl(String rpicUrl) {
			this.rpicUrl = rpicUrl;
		}
		public String getThubmnailUrl() {
			return thubmnailUrl;
		}
		public void setThubmnailUrl(String thubmnailUrl) {
			this.thubmnailUrl = thubmnailUrl;
		}
		public String getCpicUrl() {
			return cpicUrl;
		}
		public void setCpicUrl(String cpicUrl) {
			this.cpicUrl = cpicUrl;
		}
		public String getPicDeleted() {
			return picDeleted;
		}
		public void setPicDeleted(String picDeleted) {
			this.picDeleted = picDeleted;
		}
		public String getCreatorId() {
			return creatorId;
		}
		public void setCreatorId(String creatorId) {
			this.creatorId = creatorId;
		}
		public String getCreatedDatetime() {
			return createdDatetime;
		}
		public void setCreatedDatetime(String createdDatetime) {
			this.createdDatetime = createdDatetime;
		}
		public String getModifyPerson() {
			return modifyPerson;
		}
		public void setModifyPerson(String modifyPerson) {
			this.modifyPerson = modifyPerson;
		}
		public String getModifyDatetime() {
			return modifyDatetime;
		}
		public void setModifyDatetime(String modifyDatetime) {
			this.modifyDatetime = modifyDatetime;
		}
		public String getPicDate() {
			return picDate;
		}
		public void setPicDate(String picDate) {
			this.picDate = picDate;
		}
		public String getFid() {
			return fid;
		}
		public void setFid(String fid) {
			this.fid = fid;
		}
		public String getChannelName() {
			return channelName;
		}
		public void setChannelName(String channelName) {
			this.channelName = channelName;
		}
		public String getChannelSummary() {
			return channelSummary;
		}
		public void setChannelSummary(String channelSummary) {
			this.channelSummary = channelSummary;
		}
		
		  public String getSalFileUrl() {
			return salFileUrl;
		}
		public void setSalFileUrl(String salFileUrl) {
			this.salFileUrl = salFileUrl;
		}
		public String getUserId() {
			return userId;
		}
		public void setUserId(String userId) {
			this.userId = userId;
		}
		public String getVideoId() {
			return videoId;
		}
		public void setVideoId(String videoId) {
			this.videoId = videoId;
		}
		public String getCategoryId() {
			return categoryId;
		}
		public void setCategoryId(String categoryId) {
			this.categoryId = categoryId;
		}
		public String getChannelId() {
			return channelId;
		}
		public void setChannelId(String channelId) {
			this.channelId = channelId;
		}
		public String getLength() {
			return length;
		}
		public void setLength(String length) {
			this.length = length;
		}
		public String getVideoWebId() {
			return videoWebId;
		}
		public void setVideoWebId(String videoWebId) {
			this.videoWebId = videoWebId;
		}
		public String getVideoState() {
			return videoState;
		}
		public void setVideoState(String videoState) {
			this.videoState = videoState;
		}
		private String salFileUrl;
		  private String userId;
		  private String videoId;
		  private String categoryId;
		  private String channelId;
		  private String length;
		  private String videoWebId;
		  private String videoState;
		  
		  private String coverImage;
		  private String channelWebId;
		  
		  /**
		   * Calls the base constructor, which sets selected to false; being an inner class, it
		   * still needs an enclosing PicListAblum.
		   */
		  public AlbumData() {
			super();
		}
		  
		  @Override
		  public boolean equals(Object o) {
			 boolean equal = false;
			 if(this == o){
				 equal = true;
			 }else if(o == null){
				 equal = false;
			 }else if(o instanceof AlbumData){
				 AlbumData other = (AlbumData)o;
				 if(getPicId().equals(other.getPicId())){
					 equal = true;
				 }
			 }
			 return equal;
		 }

		public int getDuration() {
			return duration;
		}
		public void setDuration(int duration) {
			this.duration = duration;
		}
	}
}

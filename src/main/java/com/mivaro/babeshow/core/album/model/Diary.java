/*
 * A serializable diary entry that also serves as a list row, where type marks it as an ITEM or
 * SECTION and the two-argument constructor builds a section row from a label. Setting the date
 * stamp derives three strings: day of month, month.year and yyyy-MM-dd. These use a fixed
 * GMT+08:00 zone and a Date and formatters held statically and shared by every instance.
 * getDiaryTime takes its value from the first picture in list.
 */
package com.mivaro.babeshow.core.album.model;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class Diary implements Serializable {

	private static final long serialVersionUID = -1289158189291327746L;

	/**
	 * Values for the type field; the no-argument constructor leaves type at 0, which equals ITEM.
	 */
	public final static int ITEM = 0; // 正常item
	public final static int SECTION = 1;// section

	/**
	 * New entries start editable and not marked as local.
	 */
	public boolean canEdit = true; // 是否可以编辑
	public boolean isLocalData = false; // 是否是本地数据
	public String roleNames;

	private String diaryId;
	private String diaryContent;
	private String diaryDate;
	private Long diaryDateStamp;

	private String timeNormalDate;
	private String timeDate;// 用于分组
	private String timeDay;

	public String sectionStr;
	private List<Diary> waitUploadDiaryList;
	private String picCount;
	private List<Picture> list;
	public int type;

	private String livingTime; // 适龄期
	private String updateName; // 最近更新人
	private String updateDatetime; // 更新时间
	private String updatePerson;
	private String diaryDateString; // 日记时间

	private List<DiaryComment> diaryCmtList;
	private int diaryCommentCount;

	public Diary() {
		super();
	}

	/**
	 * Returns -1 when list is null or empty, or when the first picture's stamp is null; otherwise
	 * returns the first picture's stamp whatever the later pictures hold.
	 */
	public long getDiaryTime() {
		if (list != null && list.size() > 0) {
			return list.get(0).getPicDateStamp() == null ? -1 : list.get(0).getPicDateStamp();
		}
		return -1;
	}

	public String getTimeDay() {
		return timeDay;
	}

	public void setTimeDay(String timeDay) {
		this.timeDay = timeDay;
	}

	public String getTimeDate() {
		return timeDate;
	}

	public void setTimeDate(String timeDate) {
		this.timeDate = timeDate;
	}


	/**
	 * Section-row constructor: only type and sectionStr are set, and the date fields stay null.
	 */
	public Diary(int type, String sectionStr) {
		super();
		this.type = type;
		this.sectionStr = sectionStr;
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

	public String getDiaryDate() {
		return diaryDate;
	}

	public void setDiaryDate(String diaryDate) {
		this.diaryDate = diaryDate;
	}

	public Long getDiaryDateStamp() {
		return diaryDateStamp;
	}

	/**
	 * These are static, so each setDiaryDateStamp call on any instance overwrites the same Date
	 * and reconfigures the same formatters.
	 */
	private static Date date = new Date();
	public static SimpleDateFormat sdfDay = new SimpleDateFormat("dd");
	public static SimpleDateFormat sdfDate = new SimpleDateFormat("MM.yyyy");
	public static SimpleDateFormat sdfNormalDate = new SimpleDateFormat("yyyy-MM-dd");


	/**
	 * Derives the three display strings from the stamp; a null stamp throws NullPointerException
	 * when it is unboxed for date.setTime.
	 */
	public void setDiaryDateStamp(Long diaryDateStamp) {
		this.diaryDateStamp = diaryDateStamp;
		date.setTime(diaryDateStamp);
		// The zone is set on every call before formatting, so the output never depends on the
		// device's default zone.
		sdfDate.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
		sdfDay.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
		sdfNormalDate.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
		timeDate = sdfDate.format(date);
		timeDay = sdfDay.format(date);
		timeNormalDate = sdfNormalDate.format(date);
	}

	public String getPicCount() {
		return picCount;
	}

	public void setPicCount(String picCount) {
		this.picCount = picCount;
	}

	public List<Picture> getList() {
		return list;
	}

	public void setList(List<Picture> list) {
		this.list = list;
	}

	public String getTimeNormalDate() {
		return timeNormalDate;
	}

	public void setTimeNormalDate(String timeNormalDate) {
		this.timeNormalDate = timeNormalDate;
	}

	public String getDiaryDateString() {
		return diaryDateString;
	}

	public void setDiaryDateString(String diaryDateString) {
		this.diaryDateString = diaryDateString;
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

	public String getUpdateName() {
		return updateName;
	}

	public void setUpdateName(String updateName) {
		this.updateName = updateName;
	}

	public String getLivingTime() {
		return livingTime;
	}

	public void setLivingTime(String livingTime) {
		this.livingTime = livingTime;
	}

	public String getRoleNames() {
		return roleNames;
	}

	public void setRoleNames(String roleNames) {
		this.roleNames = roleNames;
	}

	public int getDiaryCommentCount() {
		return diaryCommentCount;
	}

	public void setDiaryCommentCount(int diaryCommentCount) {
		this.diaryCommentCount = diaryCommentCount;
	}

	public List<DiaryComment> getDiaryCmtList() {
		return diaryCmtList;
	}

	public void setDiaryCmtList(List<DiaryComment> diaryCmtList) {
		this.diaryCmtList = diaryCmtList;
	}

}

/*
 * Holds a picture list payload: refresh time, diaries, babies and the baby's birthday as text. The
 * birthday is turned into epoch milliseconds with the shared formatter, and any parse failure
 * leaves the value at 0.
 */
package com.mivaro.babeshow.core.album.model;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

public class PicList{
	/**
	 * The birthday text must match this full date-and-time pattern; a date-only string fails to
	 * parse and yields 0.
	 */
	static public SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
	private String refreshTime;
	private List<Diary> diaryList;
	private List<Baby> babyList;          
	private String babyBirthday;
	// 毫秒
	public long birthdayMillionSeconds = 0;

	public String getRefreshTime() {
		return refreshTime;
	}

	public void setRefreshTime(String refreshTime) {
		this.refreshTime = refreshTime;
	}

	public List<Diary> getDiaryList() {
		return diaryList;
	}

	public void setDiaryList(List<Diary> diaryList) {
		this.diaryList = diaryList;
	}

	public String getBabyBirthday() {
		return babyBirthday;
	}

	public void setBabyBirthday(String babyBirthday) {
		this.babyBirthday = babyBirthday;
	}

	/**
	 * Stores the parsed result in the field; call it after setBabyBirthday so the field matches
	 * the text.
	 */
	public void setUpBirthdaymillionSeconds() {
		try {
			birthdayMillionSeconds = sdf.parse(babyBirthday).getTime();
		} catch (ParseException e) {
			birthdayMillionSeconds = 0;
			e.printStackTrace();
		}
	}

	/**
	 * Re-parses babyBirthday on every call, so a value stored through setBirthdayMillionSeconds is
	 * overwritten and never returned here.
	 */
	public long getBirthdayMillionSeconds() {
		try {
			birthdayMillionSeconds = sdf.parse(babyBirthday).getTime();
		} catch (ParseException e) {
			birthdayMillionSeconds = 0;
			e.printStackTrace();
		}
		return birthdayMillionSeconds;
	}

	/**
	 * The stored value lasts only until the next parse by either method above.
	 */
	public void setBirthdayMillionSeconds(long birthdayMillions) {
		this.birthdayMillionSeconds = birthdayMillions;
	}

	public List<Baby> getBabyList() {
		return babyList;
	}

	public void setBabyList(List<Baby> babyList) {
		this.babyList = babyList;
	}
}

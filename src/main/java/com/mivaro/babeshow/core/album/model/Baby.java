/*
 * Serializable profile record for one baby, whose fields are public and also reachable through
 * get/set pairs.
 */
package com.mivaro.babeshow.core.album.model;

import java.io.Serializable;

public class Baby implements Serializable {
	public String babyName;
	public String babyId;
	public String babySex;
	public String familyId;
	public String birthdayString;
	public String constellation;
	public String iconUrl;
	public String createdDatetime;

	public String getBabyName() {
		return babyName;
	}

	public void setBabyName(String babyName) {
		this.babyName = babyName;
	}

	/**
	 * This pair is named BabyBirthdayString but reads and writes the field birthdayString, so code
	 * that goes by the accessor names sees a different name than the field.
	 */
	public String getBabyBirthdayString() {
		return birthdayString;
	}

	public void setBabyBirthdayString(String birthdayString) {
		this.birthdayString = birthdayString;
	}

	public String getBabyId() {
		return babyId;
	}

	public void setBabyId(String babyId) {
		this.babyId = babyId;
	}

	public String getFamilyId() {
		return familyId;
	}

	public void setFamilyId(String familyId) {
		this.familyId = familyId;
	}

	public String getBabySex() {
		return babySex;
	}

	public void setBabySex(String babySex) {
		this.babySex = babySex;
	}

	public String getConstellation() {
		return constellation;
	}

	public void setConstellation(String constellation) {
		this.constellation = constellation;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getCreatedDatetime() {
		return createdDatetime;
	}

	public void setCreatedDatetime(String createdDatetime) {
		this.createdDatetime = createdDatetime;
	}

}

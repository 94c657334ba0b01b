/*
 * Serializable holder for one family member's profile and membership fields, so a Member can be
 * put into an Intent or Bundle as a whole. Every field, counts and timestamps included, is kept as
 * a String exactly as set, with no parsing or validation.
 */
package com.mivaro.babeshow.core.family.model;

import java.io.Serializable;

public class Member implements Serializable {

	/**
	 * Fixed id keeps serialized Members readable after the class changes, as long as fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = -8338711918903947860L;

	/**
	 * Counts such as picCount and babyShowCount, and the two datetimes, are Strings; callers must
	 * parse them before doing arithmetic or comparison.
	 */
	private String familyName, iconUrl, createdDatetime, nickname,
			babyShowCount, picCount, memberId, familyId, roleName, uploadAuth,
			joinType, joinDatetime;

	public String getFamilyName() {
		return familyName;
	}

	public void setFamilyName(String familyName) {
		this.familyName = familyName;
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

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getBabyShowCount() {
		return babyShowCount;
	}

	public void setBabyShowCount(String babyShowCount) {
		this.babyShowCount = babyShowCount;
	}

	public String getPicCount() {
		return picCount;
	}

	public void setPicCount(String picCount) {
		this.picCount = picCount;
	}

	public String getMemberId() {
		return memberId;
	}

	public void setMemberId(String memberId) {
		this.memberId = memberId;
	}

	public String getFamilyId() {
		return familyId;
	}

	public void setFamilyId(String familyId) {
		this.familyId = familyId;
	}

	public String getRoleName() {
		return roleName;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	/**
	 * uploadAuth is returned as set; this class gives no meaning to its values.
	 */
	public String getUploadAuth() {
		return uploadAuth;
	}

	public void setUploadAuth(String uploadAuth) {
		this.uploadAuth = uploadAuth;
	}

	public String getJoinType() {
		return joinType;
	}

	public void setJoinType(String joinType) {
		this.joinType = joinType;
	}

	public String getJoinDatetime() {
		return joinDatetime;
	}

	public void setJoinDatetime(String joinDatetime) {
		this.joinDatetime = joinDatetime;
	}

}

/*
 * Holds one family record. Only the name and the icon can be changed afterwards; everything else
 * has a getter only. memberCount is a String, so callers must parse it before doing arithmetic.
 */
package com.mivaro.babeshow.core.Logon.model;

import com.mivaro.babeshow.core.album.model.Baby;

import java.io.Serializable;
import java.util.List;

/**
 * 家庭列表 family/getFamilyList.do 中的一个家庭，也是新建家庭返回的家庭。
 * 当前家庭和家庭列表以 Java 序列化保存在 SharedPreferences 中（见 User），所以必须可序列化。
 */
public class FamilylistBean implements Serializable {

	/**
	 * Kept fixed so that families saved earlier still deserialize; changing it makes those saved
	 * blobs unreadable.
	 */
	private static final long serialVersionUID = 2938715734920316465L;

	/** 家庭ID */
	private String familyId;
	/** 家庭名称 */
	private String familyName;
	/** 家庭头像地址 */
	private String familyIcon;
	/** 创建者（管理员）ID */
	private String creatorId;
	/** 家庭成员数 */
	private String memberCount;
	/** 家庭中的宝宝 */
	private List<Baby> babyList;

	public String getFamilyId() {
		return familyId;
	}

	public String getFamilyName() {
		return familyName;
	}

	public void setFamilyName(String familyName) {
		this.familyName = familyName;
	}

	public String getFamilyIcon() {
		return familyIcon;
	}

	public void setFamilyIcon(String familyIcon) {
		this.familyIcon = familyIcon;
	}

	/**
	 * 家庭头像地址，与 getFamilyIcon 是同一个值。
	 */
	public String getFamilyIconUrl() {
		return familyIcon;
	}

	public String getCreatorId() {
		return creatorId;
	}

	public String getMemberCount() {
		return memberCount;
	}

	public List<Baby> getBabyList() {
		return babyList;
	}

}

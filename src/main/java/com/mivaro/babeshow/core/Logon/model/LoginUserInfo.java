/*
 * Collects a third-party account's profile. Only the openId and the access token can be read back;
 * type, name, gender and icon have setters only, so nothing in this class reads them. Type has
 * just QQ, and Gender has two values.
 */
package com.mivaro.babeshow.core.Logon.model;

/**
 * 第三方（QQ）授权登录得到的用户信息。
 */
public class LoginUserInfo {

	/** 登录方式 */
	public enum Type {
		QQ
	}

	/** 性别 */
	public enum Gender {
		BOY, GIRL
	}

	private String useropenId;
	private String userAccesstoken;
	private Type userType;
	private String userName;
	private Gender userGender;
	private String userIcon;

	public String getUseropenId() {
		return useropenId;
	}

	public void setUseropenId(String useropenId) {
		this.useropenId = useropenId;
	}

	public String getUserAccesstoken() {
		return userAccesstoken;
	}

	public void setUserAccesstoken(String userAccesstoken) {
		this.userAccesstoken = userAccesstoken;
	}

	public void setUserType(Type userType) {
		this.userType = userType;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setUserGender(Gender userGender) {
		this.userGender = userGender;
	}

	public void setUserIcon(String userIcon) {
		this.userIcon = userIcon;
	}

}

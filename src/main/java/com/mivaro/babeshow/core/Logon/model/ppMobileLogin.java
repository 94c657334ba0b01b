/*
 * Plain holder for a password-login result: whether a verification code is needed, an error code,
 * a session timeout or kick-off flag, and a result code with its message. It has accessors only,
 * so what each code means is decided by the code that reads it.
 */
package com.mivaro.babeshow.core.Logon.model;

public class ppMobileLogin {

	private boolean needVerifyCode;//是否需要验证码

	private String errorCode;//密码登录错误码

	private String tgtTimeoutOrKickoff;//检查用户TGT是否过期及用户是否已经被踢出
	private String res_message;

	private String res_code;

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}
	public String getTgtTimeoutOrKickoff() {
		return tgtTimeoutOrKickoff;
	}

	public void setTgtTimeoutOrKickoff(String tgtTimeoutOrKickoff) {
		this.tgtTimeoutOrKickoff = tgtTimeoutOrKickoff;
	}

	public String getRes_message() {
		return res_message;
	}

	public void setRes_message(String res_message) {
		this.res_message = res_message;
	}

	public String getRes_code() {
		return res_code;
	}

	public void setRes_code(String res_code) {
		this.res_code = res_code;
	}

	public boolean isNeedVerifyCode() {
		return needVerifyCode;
	}

	public void setNeedVerifyCode(boolean needVerifyCode) {
		this.needVerifyCode = needVerifyCode;
	}
}

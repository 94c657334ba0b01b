/*
 * Carries a failed photo upload's error code, with its message looked up through ErrorCode once,
 * when the exception is built.
 */
package com.mivaro.babeshow.core.photo.exception;

import com.mivaro.babeshow.config.ErrorCode;

/**
 * 照片上传异常
 * 
 * 
 */
public class UploadImageException extends Exception {

	private static final long serialVersionUID = 6403248110677174639L;
	private String msg;
	private String code;

	/**
	 * The code is kept as given, and getMsg returns whatever ErrorCode maps it to.
	 */
	public UploadImageException(String code) {
		this.msg = ErrorCode.findStringByCode(code);
		this.code = code;
	}

	public String getMsg() {
		return msg;
	}

	public String getCode() {
		return code;
	}

}

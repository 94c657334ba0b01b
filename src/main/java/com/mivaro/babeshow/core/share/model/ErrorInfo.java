package com.mivaro.babeshow.core.share.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新浪微博接口返回的错误信息：{"error":…,"error_code":…,"request":…}。
 */
public class ErrorInfo {

	/** 错误描述 */
	public String error;
	/** 错误码 */
	public String error_code;
	/** 出错的请求 */
	public String request;

	/**
	 * 解析错误信息。不是 JSON 时整段文字作为错误描述，所以总返回一个 ErrorInfo。
	 */
	public static ErrorInfo parse(String jsonString) {
		ErrorInfo errorInfo = new ErrorInfo();
		if (jsonString == null) {
			return errorInfo;
		}
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			errorInfo.error = jsonObject.optString("error");
			errorInfo.error_code = jsonObject.optString("error_code");
			errorInfo.request = jsonObject.optString("request");
		} catch (JSONException e) {
			errorInfo.error = jsonString;
		}
		return errorInfo;
	}

	@Override
	public String toString() {
		return "error: " + error + ", error_code: " + error_code + ", request: " + request;
	}

}

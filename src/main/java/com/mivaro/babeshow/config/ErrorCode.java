/*
 * Turns a server ret code into the text shown to the user; the table is filled once when the class
 * loads, and anything not in it gets one generic message.
 */
package com.mivaro.babeshow.config;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 服务器返回码（ret）与提示文案的对应
 */
public class ErrorCode {
	private static final String DEFAULT_MESSAGE = "操作失败，请稍后重试";
	private static final Map<String, String> MESSAGES = new HashMap<String, String>();

	static {
		MESSAGES.put("00004", "暂无数据");
		MESSAGES.put("00005", "登录已失效，请重新登录");
		MESSAGES.put("10005", "请输入图形验证码");
		MESSAGES.put("10011", "该账号尚未注册");
		MESSAGES.put("200030", "该内容已被删除");
		MESSAGES.put("200035", "你已经是该家庭的成员");
		MESSAGES.put("400002", "该内容已被删除");
		MESSAGES.put("400015", "该内容已被删除");
		MESSAGES.put("400016", "该内容已被删除");
		MESSAGES.put("500006", "你没有上传权限，请联系家庭创建者");
	}

	/**
	 * ret 对应的提示；未知的 ret 给出通用提示
	 */
	public static String findStringByCode(String code) {
		if (!TextUtils.isEmpty(code)) {
			// The code is trimmed first, so " 00005 " still finds the login message; a null or
			// empty code skips the lookup and gets the default.
			String message = MESSAGES.get(code.trim());
			if (message != null) {
				return message;
			}
		}
		return DEFAULT_MESSAGE;
	}
}

package com.mivaro.babeshow.core.share.model;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新浪微博用户信息（users/show 接口返回的 JSON 中用到的部分）。
 */
public class User {

	/** 用户昵称 */
	public String screen_name;
	/** 用户头像地址（中图） */
	public String profile_image_url;
	/** 用户的微博地址 */
	public String profile_url;

	/**
	 * 解析微博接口返回的用户 JSON，不是 JSON 对象时返回 null。
	 */
	public static User parse(String jsonString) {
		if (TextUtils.isEmpty(jsonString)) {
			return null;
		}
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			User user = new User();
			user.screen_name = jsonObject.optString("screen_name", "");
			user.profile_image_url = jsonObject.optString("profile_image_url", "");
			user.profile_url = jsonObject.optString("profile_url", "");
			return user;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

}

package com.mivaro.babeshow.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import org.json.JSONObject;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

/**
 * 通用工具：JSON 取值、设备信息、版本、网络状态、邀请链接解析等
 */
public class FunctionUtil {
	/** 两次点击间隔小于该值视为连击 */
	private static final long DOUBLE_CLICK_INTERVAL = 800;
	private static long lastClickTime;

	/**
	 * 取字符串值：没有该键或值为 null 时返回 ""
	 */
	public static String getJSONValue(JSONObject json, String key) {
		if (json == null || key == null || !json.has(key) || json.isNull(key)) {
			return "";
		}
		return json.optString(key, "");
	}

	/**
	 * 取布尔值：没有该键或不是布尔值（也不是 "true"/"false"）时返回 false
	 */
	public static boolean getBooleanJSONValue(JSONObject json, String key) {
		if (json == null || key == null) {
			return false;
		}
		return json.optBoolean(key, false);
	}

	/**
	 * 取整数值：没有该键或不是数字时返回 0
	 */
	public static int getIntJSONValue(JSONObject json, String key) {
		if (json == null || key == null) {
			return 0;
		}
		return json.optInt(key, 0);
	}

	/**
	 * 设备标识：优先 IMEI（需要电话权限），其次 ANDROID_ID，
	 * 都取不到时使用首次生成后保存在本地的随机标识。
	 */
	public static String getDeviceId(Context context) {
		String deviceId = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
				deviceId = tm.getDeviceId();
			}
		} catch (Exception e) {
			// 没有权限或系统不再提供 IMEI
			deviceId = null;
		}
		if (TextUtils.isEmpty(deviceId)) {
			try {
				deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			} catch (Exception e) {
				deviceId = null;
			}
		}
		if (TextUtils.isEmpty(deviceId)) {
			SharedPreferences sp = context.getSharedPreferences("babeshow_device", Context.MODE_PRIVATE);
			deviceId = sp.getString("device_id", null);
			if (TextUtils.isEmpty(deviceId)) {
				deviceId = UUID.randomUUID().toString().replace("-", "");
				sp.edit().putString("device_id", deviceId).commit();
			}
		}
		return deviceId;
	}

	/** 手机型号 */
	public static String getTelphoneModels(Context context) {
		return Build.MODEL;
	}

	/** 系统版本号，例如 "4.4.2" */
	public static String getTelphoneSysVersion(Context context) {
		return Build.VERSION.RELEASE;
	}

	/** 手机厂商 */
	public static String getTelphoneManufacturer(Context context) {
		return Build.MANUFACTURER;
	}

	/** 当前应用的版本名，例如 "3.2"；取不到时返回 "" */
	public static String getCurrentAppVersionName(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return info.versionName == null ? "" : info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/** 同 getCurrentAppVersionName */
	public static String getVerName(Context context) {
		return getCurrentAppVersionName(context);
	}

	/**
	 * 32 位小写十六进制 MD5（UTF-8）
	 */
	public static String encodeByMD5(String str) {
		if (str == null) {
			return null;
		}
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 按正则分割字符串；空串返回 null
	 */
	public static String[] StringAnalyTical(String str, String regex) {
		if (TextUtils.isEmpty(str)) {
			return null;
		}
		return str.split(regex);
	}

	/**
	 * 解析邀请链接的参数段（"$" 之后按 "&" 分开的各项），得到 [joinType, inviteCode]。
	 * 参数为 key=value 形式：joinType 为 "0" 家庭邀请、"1" 圈子邀请，inviteCode 为邀请码，
	 * 例如 {"joinType=1", "inviteCode=AB12"} → {"1", "AB12"}。缺少任何一项返回 null。
	 */
	public static String[] toInviteUse(String[] params) {
		if (params == null) {
			return null;
		}
		String joinType = null;
		String inviteCode = null;
		for (String param : params) {
			String item = param.trim();
			int eq = item.indexOf('=');
			if (eq >= 0) {
				String key = item.substring(0, eq).trim();
				String value = item.substring(eq + 1).trim();
				if ("joinType".equals(key)) {
					joinType = value;
				} else if ("inviteCode".equals(key)) {
					inviteCode = value;
				}
			}
		}
		if (TextUtils.isEmpty(joinType) || TextUtils.isEmpty(inviteCode)) {
			return null;
		}
		return new String[] { joinType, inviteCode };
	}

	/**
	 * 广告等内容要求的最低版本 requiredVersion 是否不高于当前版本 currentVersion（按点分数字逐段比较，
	 * 缺的段按 0）。例如 ("3.1", "3.2") → true，("3.3", "3.2") → false。requiredVersion 为空表示不限版本。
	 */
	public static boolean isVersionHigh(String requiredVersion, String currentVersion) {
		if (TextUtils.isEmpty(requiredVersion)) {
			return true;
		}
		if (TextUtils.isEmpty(currentVersion)) {
			return false;
		}
		String[] required = requiredVersion.trim().split("\\.");
		String[] current = currentVersion.trim().split("\\.");
		int length = Math.max(required.length, current.length);
		for (int i = 0; i < length; i++) {
			int r = i < required.length ? parseVersionPart(required[i]) : 0;
			int c = i < current.length ? parseVersionPart(current[i]) : 0;
			if (c != r) {
				return c > r;
			}
		}
		return true;
	}

	private static int parseVersionPart(String part) {
		StringBuilder digits = new StringBuilder();
		for (int i = 0; i < part.length() && Character.isDigit(part.charAt(i)); i++) {
			digits.append(part.charAt(i));
		}
		if (digits.length() == 0) {
			return 0;
		}
		try {
			return Integer.parseInt(digits.toString());
		} catch (NumberFormatException e) {
			return Integer.MAX_VALUE;
		}
	}

	/**
	 * 是否有可用的网络连接
	 */
	public static boolean isActiveNetwork(Context context) {
		if (context == null) {
			return false;
		}
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 是否已连网（同 isActiveNetwork）
	 */
	public static boolean isConnect(Context context) {
		return isActiveNetwork(context);
	}

	/**
	 * 是否为连击：距上一次（未被判为连击的）点击不足 800 毫秒
	 */
	public static synchronized boolean isFastDoubleClick() {
		long now = SystemClock.elapsedRealtime();
		if (lastClickTime != 0 && now - lastClickTime < DOUBLE_CLICK_INTERVAL) {
			return true;
		}
		lastClickTime = now;
		return false;
	}
}

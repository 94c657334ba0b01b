/*
 * Decides whether an upload may run, from the active network and two boolean preferences in the
 * application's shared preferences, both defaulting to true. canUpload requires a connected
 * network, then allows the upload if that network is WiFi or the WiFi-only preference is off.
 */
package com.mivaro.babeshow.core.photo.fileupload;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.mivaro.babeshow.MainApplication;

/**
 * 上传用的网络判断。两个设置在“设置”页修改：
 * is_wifi（仅在 WiFi 下上传，默认开）、check_auto_upload（WiFi 恢复后自动继续上传，默认开）。
 */
public class NetWorkUtils {
	public static final String PREF_WIFI_ONLY = "is_wifi";
	public static final String PREF_AUTO_UPLOAD = "check_auto_upload";

	/**
	 * A null context, a missing service or no active network all yield null, which the callers
	 * treat as offline.
	 */
	private static NetworkInfo activeNetwork(Context context) {
		if (context == null) {
			return null;
		}
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	/**
	 * 当前是否连着 WiFi
	 */
	public static boolean isWifi(Context context) {
		NetworkInfo info = activeNetwork(context);
		// A connected mobile or other non-WiFi network still returns false.
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * 是否设置了仅在 WiFi 下上传
	 */
	public static boolean isWifiOnly(Context context) {
		return MainApplication.getInstance().getPrefs().getBoolean(PREF_WIFI_ONLY, true);
	}

	/**
	 * 是否设置了 WiFi 下自动继续上传
	 */
	public static boolean isAutoUpload(Context context) {
		return MainApplication.getInstance().getPrefs().getBoolean(PREF_AUTO_UPLOAD, true);
	}

	/**
	 * 按当前网络和设置能否上传：已连网，且是 WiFi 或者没有设置仅 WiFi 上传
	 */
	public static boolean canUpload(Context context) {
		NetworkInfo info = activeNetwork(context);
		if (info == null || !info.isConnected()) {
			return false;
		}
		// Example: on mobile data with is_wifi at its default true this gives false; with is_wifi
		// turned off it gives true.
		return isWifi(context) || !isWifiOnly(context);
	}

	/**
	 * SIM 卡是否可用（可以走移动网络）
	 */
	public static boolean isSimCardReady(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Any SIM state other than ready, such as absent or locked, counts as not ready.
		return tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY;
	}
}

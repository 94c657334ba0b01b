package com.mivaro.babeshow.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.mivaro.babeshow.MainApplication;
import com.mivaro.babeshow.core.album.model.Picture;
import com.mivaro.babeshow.core.home.model.UploadBean;
import com.mivaro.babeshow.network.CustomHttpResponseHandler;
import com.mivaro.babeshow.network.NetClient;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

/**
 * 视频播放与可用上传时长查询。
 * 播放交给系统中能播放视频的应用（ACTION_VIEW，video/*）。
 */
public class PlayVideoUtils {

	/** 保存可用上传时长（秒）的偏好键，录像和导入视频时读取 */
	public static final String PREF_AVAIL_TIME_UPLOAD = "availTimeUpload";

	/**
	 * 播放本地视频文件（接受 "file://" 前缀）
	 */
	public static void PlayLocalVideo(String path, Context context) {
		if (TextUtils.isEmpty(path)) {
			Toast.makeText(context, "视频文件不存在", Toast.LENGTH_SHORT).show();
			return;
		}
		// A string that already carries a scheme is parsed as a URI; a bare path such as
		// /sdcard/a.mp4 is wrapped as a file URI.
		Uri uri = path.startsWith("file://") || path.startsWith("http") ? Uri.parse(path) : Uri.fromFile(new File(path));
		startPlayer(context, uri);
	}

	/**
	 * 播放云端视频（相册图片中的视频，picType 4/6）
	 */
	public static void PlayVideo(Picture picture, Context context) {
		if (picture == null) {
			return;
		}
		playRemote(context, picture.getVideoUrl());
	}

	/**
	 * 播放已上传的视频（话题中的视频）
	 */
	public static void PlayVideo(UploadBean bean, Context context) {
		if (bean == null) {
			return;
		}
		playRemote(context, bean.getVideoUrl());
	}

	private static void playRemote(Context context, String videoUrl) {
		if (TextUtils.isEmpty(videoUrl)) {
			Toast.makeText(context, "视频地址无效", Toast.LENGTH_SHORT).show();
			return;
		}
		startPlayer(context, Uri.parse(videoUrl));
	}

	private static void startPlayer(Context context, Uri uri) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, "video/*");
		// Starting an activity from a non-Activity context, such as the application, needs
		// FLAG_ACTIVITY_NEW_TASK, or Android throws.
		if (!(context instanceof android.app.Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(context, "没有可以播放视频的应用", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 查询当前用户还可以上传的视频时长：GET host + "picture/getAvailVideoTime.do"，
	 * 回答 {"ret":"0","data":<秒数>}，成功时写入偏好 availTimeUpload；失败时保留原值。
	 */
	public static void queryUploadVideoTime() {
		MainApplication app = MainApplication.getInstance();
		NetClient.get(app.getConfig().host + "picture/getAvailVideoTime.do", null,
				new CustomHttpResponseHandler<JSONObject>() {
					@Override
					public JSONObject parseJson(String src) {
						try {
							// An unparseable body becomes null, which onSuccess treats as no
							// answer.
							return new JSONObject(src);
						} catch (JSONException e) {
							return null;
						}
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						if (statusCode == 200 && response != null && "0".equals(response.optString("ret"))
								&& response.has("data")) {
							// A missing or non-numeric data value yields -1 and, like any negative
							// number, leaves the stored time untouched.
							int seconds = response.optInt("data", -1);
							if (seconds >= 0) {
								MainApplication.getInstance().putInt(PREF_AVAIL_TIME_UPLOAD, seconds);
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, String responseString) {
						// Only the status code is logged; no toast or retry follows.
						LogBabyShow.e("queryUploadVideoTime failed: " + statusCode);
					}
				});
	}
}

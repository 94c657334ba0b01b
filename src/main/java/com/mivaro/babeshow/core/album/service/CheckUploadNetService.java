/*
 * Background service that periodically checks the network for the photo upload queue kept in
 * TaskList. Each start reads the launch extras, then replaces any earlier CheckTask on one shared
 * static Timer: the first check runs after 30 s, then one every PERIOD_TIME ms. When Wi-Fi is lost
 * under a Wi-Fi-only setting, a check pauses uploads and stops UploadService. On Wi-Fi, a check
 * sends a real request and resumes uploads only on HTTP 200.
 */
package com.mivaro.babeshow.core.album.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.mivaro.babeshow.core.photo.fileupload.NetWorkUtils;
import com.mivaro.babeshow.core.photo.fileupload.TaskList;
import com.mivaro.babeshow.core.photo.fileupload.UploadService;
import com.mivaro.babeshow.network.CustomHttpResponseHandler;
import com.mivaro.babeshow.network.NetClient;
import com.mivaro.babeshow.utils.LogBabyShow;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;

//检查网络连接是否可用
public class CheckUploadNetService extends Service {
	public static int PERIOD_TIME = 30000; // 检查具体相隔时间
	public final static int LAST_TIME = 30000; // 首次检查前的延迟时间
	/**
	 * Static, so a new start can cancel the task left by an earlier start and only one check keeps
	 * running.
	 */
	private static CheckTask task;
	private static Timer mTimer = new Timer();
	private Context mContext;
	private static int type = 0;
	private boolean isOrgNetWifi;// 原来的网络是否是wifi

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = this;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		type = intent.getIntExtra("type", 0);
		if (type == 1) {
			PERIOD_TIME = 30000;
		}
		isOrgNetWifi = intent.getBooleanExtra("orgNetIsWifi", false);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The default onStartCommand calls onStart, so type and isOrgNetWifi are read from the
		// intent before the task is scheduled.
		super.onStartCommand(intent, flags, startId);
		if (task != null) {
			task.cancel();
		}
		task = new CheckTask();
		mTimer.schedule(task, LAST_TIME, PERIOD_TIME);
		return START_NOT_STICKY;
	}

	/**
	 * Clears the pause flag, restarts UploadService and notifies listeners; it is reached from the
	 * probe handler after a 200 reply.
	 */
	public void uploadTaskResume() {
		if (TaskList.getPause()) {
			TaskList.setUploadResume();
		}

		Intent i = new Intent(mContext, UploadService.class);
		mContext.startService(i);

		sendUploadBroadcast("resume");

	}

	/**
	 * Sends the TaskList progress counters with a "stop" or "resume" type to whatever is listening
	 * for progress updates.
	 */
	private void sendUploadBroadcast(String type) {
		Intent intent = new Intent();
		intent.setAction("upload_image_progress_update");
		intent.putExtra("type", type);
		intent.putExtra("total", TaskList.totalSize);
		intent.putExtra("current", TaskList.currentProgress);
		intent.putExtra("totalPics", TaskList.photoTotal);
		intent.putExtra("uploadPics", TaskList.uploadPhoto);

		mContext.sendBroadcast(intent);
	}

	private final class CheckTask extends TimerTask {

		@Override
		public void run() {

			// 如果网络类型不是wifi网络，且上载网络设置为仅WiFi，则暂停上载
			if (!NetWorkUtils.isWifi(mContext) && isOrgNetWifi && NetWorkUtils.isWifiOnly(mContext)) {
				TaskList.setUploadPause();
				sendUploadBroadcast("stop");
				mContext.stopService(new Intent(mContext, UploadService.class));
			}

			if (!TaskList.getForcePause() && TaskList.getTaskNum() > 0 && TaskList.getPause()
					&& NetWorkUtils.isWifi(mContext) && NetWorkUtils.isAutoUpload(mContext)) {
				testWifiisOK();
			}

		}

	}

	/**
	 * Wi-Fi can be connected without a working internet link, so a real HTTP GET decides whether
	 * to resume.
	 */
	public void testWifiisOK() {
		String url = "http://www.baidu.com";
		NetClient.get(url, null, new testWifiisOKHandler());
	}

	private class testWifiisOKHandler extends CustomHttpResponseHandler<String> {

		@Override
		public String parseJson(String responseStr) {
			return responseStr;
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, String response) {
			LogBabyShow.d("onSuccess testWifiisOKHandler= ");
			// Any other success code leaves uploads paused until the next check.
			if (statusCode == 200) {
				uploadTaskResume();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, String errorRsp) {
			LogBabyShow.d("testWifiisOKHandler= " + errorRsp);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (task != null) {
			task.cancel();
		}
		// purge drops cancelled tasks from the shared timer queue; the Timer thread itself stays
		// alive for the next start.
		mTimer.purge();
	}
}

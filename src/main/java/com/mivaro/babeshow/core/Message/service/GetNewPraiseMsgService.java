/*
 * Started service that polls the server every minute for a message count and broadcasts the count
 * when it is above zero. Each start command cancels any running Timer and schedules a fresh task
 * that runs at once and then every DURING milliseconds. Each run sends a blocking GET with
 * countType 2 on the Timer's thread, adding the current user's token header when a user is set.
 * MessagecountDataHandler parses the JSON with Gson and sends the broadcast when ret is "0".
 * Destroying the service cancels the timer.
 */
package com.mivaro.babeshow.core.Message.service;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.google.gson.Gson;
import com.mivaro.babeshow.MainApplication;
import com.mivaro.babeshow.core.home.model.MsgCountBean;
import com.mivaro.babeshow.network.CustomHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.mivaro.babeshow.utils.LogBabyShow;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;

public class GetNewPraiseMsgService extends Service {

	/**
	 * Single polling timer, replaced on each start command and cancelled in onDestroy.
	 */
	Timer timer;
	/**
	 * Polling period in milliseconds: 60 * 1000 = 60000, one minute.
	 */
	public final static long DURING = 60*1000; //60S
	private String TAG = "GetNewPraiseMsgService==";
	/**
	 * Static, so it is shared by every instance; a synchronous client, so the request and its
	 * handler callbacks run on the calling Timer thread before get returns.
	 */
	private static SyncHttpClient httpClient = new SyncHttpClient(); // 实例话对象
	String msgtype;
	String msgContent;
	String msgPicUrl;

	static {
		// 30000 ms, so a stalled request ends after 30 seconds.
		httpClient.setResponseTimeout(30000); // 设置响应超时
		// User agent built from the device's Android release, default language and model.
		httpClient.setUserAgent("Mozilla/5.0(Linux; U; Android "
				+ Build.VERSION.RELEASE + "; "
				+ Locale.getDefault().getLanguage() + "; " + Build.MODEL
				+ ") AppleWebKit/533.0 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1");
	}

	@Override
	public IBinder onBind(Intent arg0) {
		// Returning null means the service cannot be bound; it is only started.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// 再次启动时先停掉上一个定时器，只留一个在轮询
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		// Delay 0 runs the first poll right away; later polls follow every DURING ms.
		timer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				// With no user set, the request goes out without a token header.
				if (MainApplication.getInstance().getUser_2() != null){
					httpClient.addHeader("token", MainApplication.getInstance().getUser_2().getToken());
				}
				RequestParams params = new RequestParams();
				params.add("countType", "2");
				// Blocks until MessagecountDataHandler has handled the response.
				httpClient.get(MainApplication.getInstance().getConfig().host + "msg/getMsgCount.do", params, new MessagecountDataHandler());
				
			}
		}, 0, DURING);
		
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Stops further polls once the service is destroyed.
		if (timer != null)
			timer.cancel();
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	/**
	 * Turns each poll response into a broadcast; a non-200 status or a null bean from parseJson
	 * sends nothing.
	 */
	private final class MessagecountDataHandler extends CustomHttpResponseHandler<MsgCountBean> {
		 
		
		@Override
		public void onSuccess(int statusCode, Header[] headers, MsgCountBean response) {
			LogBabyShow.d(TAG+"GetNewPraiseMsgService statusCode==" + statusCode);
			if (statusCode ==200 && response != null) {
				String ret = response.getRet();
				// Only ret "0" counts as a successful reply; other values are ignored.
				if ("0".equals(ret)) {
					String msgcount = response.getData();
					// The count arrives as a numeric string: "3" parses to 3 > 0 and is broadcast
					// as "3", while "0" sends nothing.
					if (Integer.parseInt(msgcount) > 0){
					Intent in = new Intent();
					in.setAction("broadcast_update_praisemessagecount");
					in.putExtra("count", msgcount);
					sendBroadcast(in);
					}
				}
			}
			
		}
		
		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable arg2, String str) {
			
			// Failures are only logged; the next timer tick polls again.
			LogBabyShow.d(TAG+"GetNewPraiseMsgService onFailure==" + str);
			
		}
		
		@Override
		public MsgCountBean parseJson(String jsonStr) {
			LogBabyShow.d(TAG+"GetNewPraiseMsgService parseJson==" + jsonStr);
			Gson mGson = null;
			MsgCountBean data = null;
			// Any parse error yields null, which onSuccess treats as no data.
			try {
				mGson = new Gson();
				data = mGson.fromJson(jsonStr, MsgCountBean.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return data;
		}
	}
	
}

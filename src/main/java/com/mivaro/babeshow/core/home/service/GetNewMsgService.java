/*
 * Polls the server every 60 seconds for comment, praise and feedback counts and broadcasts them to
 * the rest of the app. Each onStartCommand cancels any running Timer and schedules a new one that
 * first fires at once, so repeated starts keep a single poller, and onDestroy cancels it. Each
 * tick sends countType=1 and the user's token header through a static synchronous client.
 * MessagecountDataHandler turns a ret of "0" into a "broadcast_update_messagecount" broadcast,
 * while "00005" broadcasts a logged-out action and stops the service.
 */
package com.mivaro.babeshow.core.home.service;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.google.gson.Gson;
import com.mivaro.babeshow.MainApplication;
import com.mivaro.babeshow.core.home.model.MessageCount;
import com.mivaro.babeshow.network.CustomHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.mivaro.babeshow.utils.LogBabyShow;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;

@SuppressWarnings("deprecation")
/**
 * @discription 获取新的消息的Service
 */
public class GetNewMsgService extends Service {
	/** 定时器的刷新时间，60秒 ; */
	public static final long DURING = 60000;
	/**
	 * Static, so its timeout, user agent and token header are shared by every instance. Being
	 * synchronous, each request blocks the Timer thread until its handler has run.
	 */
	private static SyncHttpClient httpClient = new SyncHttpClient();

	Timer timer;
	private String TAG = "GetNewMsgService==";

	String msgtype;
	String msgPicUrl;
	String msgContent;
	static {
		httpClient.setResponseTimeout(30 * 1000); // 设置响应超时
		httpClient.setUserAgent("Mozilla/5.0" + "(Linux; U; Android "
				+ Build.VERSION.RELEASE + "; "
				+ Locale.getDefault().getLanguage() + "; "
				+ Build.MODEL
				+ ") AppleWebKit/533.0 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1");
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// 再次启动时先停掉上一个定时器，只留一个在轮询
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();

		timer.schedule(new TimerTask() {

			@Override
			public void run() {

				// When no user is present, no header is added, and a token added on an earlier
				// tick is not removed from the shared client.
				if (null != MainApplication.getInstance().getUser_2()) {
					httpClient.addHeader("token", MainApplication
							.getInstance().getUser_2().getToken());
				}
				RequestParams params = new RequestParams();
				params.add("countType", "1");
				httpClient.get(MainApplication.getInstance().getConfig().host
						+ "msg/getMsgCountV2.do", params,
						new MessagecountDataHandler());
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
		if (timer != null) {
			timer.cancel();
		}
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	private final class MessagecountDataHandler extends
			CustomHttpResponseHandler<MessageCount> {

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				MessageCount response) {
			if (statusCode == 200 && null != response) {

				String ret = response.getRet();

				if ("0".equals(ret)) {
					String praiseCnt = response.getData().getPraiseCnt();
					String commentCnt = response.getData().getCommentCnt();
					String feedBackCnt = response.getData().getFeedBackCnt();
					int commentcount = 0;
					int praisecount = 0;
					int feedBackcount = 0;
					// All three counts share one try, so a bad value zeroes that count and every
					// count after it. For example, commentCnt "3" and praiseCnt "x" give comment
					// 3, praise 0 and feedback 0, even if feedBackCnt is valid.
					try {
						commentcount = Integer.parseInt(commentCnt);
						praisecount = Integer.parseInt(praiseCnt);
						feedBackcount = Integer.parseInt(feedBackCnt);
					} catch (Exception e) {
						e.printStackTrace();
					}

					Intent in = new Intent();
					in.setAction("broadcast_update_messagecount");
					in.putExtra("commentcount", commentcount);
					in.putExtra("praisecount", praisecount);
					in.putExtra("feedBackcount", feedBackcount);

					sendBroadcast(in);
					LogBabyShow.d(TAG + "MessageCount onSuccess sendBroadcast"
							+ commentCnt);
				} else if ("00005".equals(ret)) {
					Intent in = new Intent();
					in.putExtra("00005", true);
					in.setAction("com.mivaro.babeshow.intent.action.LOGGED_OUT");
					sendBroadcast(in);

					// stopSelf leads to onDestroy, which cancels the timer so polling ends.
					GetNewMsgService.this.stopSelf();
				}
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, String errorResponse) {

			LogBabyShow.d(TAG + "MessageCount onFailure");
		}

		/**
		 * Returns null on malformed JSON, which onSuccess then ignores.
		 */
		@Override
		public MessageCount parseJson(String src) {
			LogBabyShow.d(TAG + "MessageCountV2 parseJson==" + src);
			MessageCount count = null;
			try {
				Gson gson = new Gson();

				count = gson.fromJson(src, MessageCount.class);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return count;
		}

	}

}

/*
 * Polls the server every 60 seconds for system messages and posts one status-bar notification per
 * returned message. Each onStartCommand replaces any running Timer with one that fires at once,
 * sending the user's token header through a static synchronous client to msg/getSysMsg.do.
 * SysMsgDataHandler parses the response into MessageList and, when ret is "0", calls sysMsgJump
 * for each item. sysMsgJump builds a notification whose tap opens WelcomeActivity with the message
 * type, picture URL and id. Nothing records which messages were posted, so a message returned on
 * several polls is posted again each time.
 */
package com.mivaro.babeshow.core.home.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.google.gson.Gson;
import com.mivaro.babeshow.MainApplication;
import com.mivaro.babeshow.R;
import com.mivaro.babeshow.core.home.model.MessageList;
import com.mivaro.babeshow.core.mine.model.MessageItem;
import com.mivaro.babeshow.core.welcome.WelcomeActivity;
import com.mivaro.babeshow.network.CustomHttpResponseHandler;
import com.loopj.android.http.SyncHttpClient;
import com.mivaro.babeshow.utils.LogBabyShow;
import com.mivaro.babeshow.utils.SaltUtils;

import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;

@SuppressWarnings("deprecation")
/**
 * 获取新的消息的Service
 * */
public class GetSysTermMsgService extends Service {
	/** 定时器的刷新时间，60秒 ; */
	public static final long DURING = 60000;

	/**
	 * Static, so its timeout, user agent and token header are shared across instances, and each
	 * request blocks the Timer thread until its handler has run.
	 */
	private static SyncHttpClient httpClient = new SyncHttpClient();

	Timer timer;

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

	/**
	 * One Notification object is reused for every message; its content view and tap intent are
	 * overwritten before each post.
	 */
	private Notification mMessageNotification = null;
	private NotificationManager mMessagerNotificationManager = null;
	private int mMessageNotificationID = 1000;

	private String TAG = "GetNewMsgService==";

	/**
	 * initMessage only runs on binding, so a service that is only started relies on the lazy
	 * creation in sysMsgJump, which uses a different icon.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		initMessage();
		return null;
	}

	private void initMessage() {
		mMessageNotification = new Notification(R.drawable.icon, "红孩子相册新消息",
				System.currentTimeMillis());
		mMessageNotification.defaults = Notification.DEFAULT_SOUND;
		mMessageNotification.flags = Notification.FLAG_AUTO_CANCEL;
		mMessagerNotificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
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
				// When no user is present, no header is added, and one added on an earlier tick
				// stays on the shared client.
				if (null != MainApplication.getInstance().getUser_2()) {
					httpClient.addHeader("token", MainApplication
							.getInstance().getUser_2().getToken());
				}

				// Null parameters mean the GET carries no query string beyond the path.
				httpClient.get(MainApplication.getInstance().getConfig().host
						+ "msg/getSysMsg.do", null, new SysMsgDataHandler());

			}
		}, 0, DURING);

		return super.onStartCommand(intent, START_STICKY, startId);

	}

	private final class SysMsgDataHandler extends
			CustomHttpResponseHandler<MessageList> {

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				MessageList response) {
			if (statusCode == 200 && null != response) {

				String ret = response.getRet();

				// Any other ret, or a null or empty list, posts nothing.
				if ("0".equals(ret)) {
					try {
						List<MessageItem> list = response.getData();
						 
						if (list != null) {
							LogBabyShow.d(TAG + "MessageList onSuccess");
							int length = list.size();
							if (length > 0) {

								// The msgtype, msgPicUrl and msgContent fields are overwritten per
								// item and hold the last item afterwards. An exception in any item
								// ends the loop, but notifications already posted stay.
								for (int i = 0; i < length; i++) {

									msgtype = list.get(i).getMsgTypeId();
									msgPicUrl = list.get(i).getMsgPicUrl();

									msgContent=list.get(i).getMsgContent();
									LogBabyShow.d(TAG + "MessageList i=" + i);
									LogBabyShow.d(TAG + "MessageList msgtypei="
											+ msgtype);
									LogBabyShow.d(TAG
											+ "MessageList msgContenti="
											+ msgContent);
									LogBabyShow.d(TAG
											+ "MessageList msgContentid="
											+ list.get(i).getMsgId());
									sysMsgJump(msgtype, msgPicUrl, msgContent,
											list.get(i).getMsgId());

								}

							}
						}
					} catch (Exception e) {
						LogBabyShow.d("ggggggggggggggg"+e);
					}

				}
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, String errorResponse) {

			LogBabyShow.d(TAG + "MessageList onFailure");
		}

		@Override
		public MessageList parseJson(String src) {
			LogBabyShow.d(TAG + "MessageList parseJson==" + src);
			MessageList list = null;
			try {
				Gson gson = new Gson();

				list = gson.fromJson(src, MessageList.class);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return list;
		}

	}

	@SuppressWarnings("deprecation")
	private void sysMsgJump(String msgtype, String msgPicUrl,
			String msgContent, String msgid) {
		LogBabyShow.d("sysmsgtype=======" + msgtype + ";" + "sysmsgid="
				+ msgid);
		// The id serves as both the PendingIntent request code and the notification id, so
		// messages with different ids keep separate notifications and separate extras. If genSalt
		// returns text that is not an int, the NumberFormatException ends the caller's loop
		// through its catch.
		int id = Integer.valueOf(SaltUtils.genSalt(5));
		Intent messageIntent = new Intent();
		messageIntent.setClass(getBaseContext(), WelcomeActivity.class);
		messageIntent.putExtra("isfromSysMsg", true);
		messageIntent.putExtra("sysmsgtype", msgtype);
		messageIntent.putExtra("sysmsgurl", msgPicUrl);
		messageIntent.putExtra("sysmsgid", msgid);

		PendingIntent messagePendingIntent = PendingIntent.getActivity(
				getBaseContext(), id, messageIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		RemoteViews rv = new RemoteViews(getPackageName(),
				R.layout.notification_view_layout);
		rv.setTextViewText(R.id.textView2, msgContent);
		// Reached when onBind never ran, e.g. when the service was only started.
		if (mMessageNotification == null) {
			// 初始化Notification

			mMessageNotification = new Notification(R.drawable.icon_msg,
					"红孩子相册新消息", System.currentTimeMillis());
			mMessageNotification.defaults = Notification.DEFAULT_SOUND;
			mMessageNotification.flags = Notification.FLAG_AUTO_CANCEL;
			mMessagerNotificationManager = (NotificationManager) this
					.getSystemService(Context.NOTIFICATION_SERVICE);
		}

		mMessageNotification.contentView = rv;
		mMessageNotification.contentIntent = messagePendingIntent;
		// Nothing is cancelled first, so each distinct id adds its own entry instead of replacing
		// an earlier one.
		mMessagerNotificationManager.notify(id, mMessageNotification);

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
}

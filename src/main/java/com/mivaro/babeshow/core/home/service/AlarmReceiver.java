/*
 * Polls the server for the message list on an hourly alarm. A boot-completed broadcast registers a
 * repeating RTC_WAKEUP alarm that re-delivers a broadcast to this same receiver. Every other
 * broadcast, including those alarm firings, issues a GET to msg/getMsgList.do through a static
 * AsyncHttpClient. DataMessageDataHandler parses the reply with Gson into a MessageList and checks
 * its ret code. showNotification builds a custom-layout notification from a map of push fields,
 * converting the text with half2Fullchange, and depends on mContext set in onReceive.
 */
package com.mivaro.babeshow.core.home.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.google.gson.Gson;
import com.mivaro.babeshow.MainApplication;
import com.mivaro.babeshow.R;
import com.mivaro.babeshow.core.home.model.MessageList;
import com.mivaro.babeshow.core.welcome.WelcomeActivity;
import com.mivaro.babeshow.network.CustomHttpResponseHandler;
import com.loopj.android.http.AsyncHttpClient;
import com.mivaro.babeshow.utils.LogBabyShow;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.apache.http.Header;

public class AlarmReceiver extends BroadcastReceiver {

	Intent notificationintent;
	PendingIntent notificationintentpIntent;
	/**
	 * Static, so the timeout, user agent and any token header set on it are shared by every
	 * receiver instance.
	 */
	private static AsyncHttpClient httpClient = new AsyncHttpClient();
	private Context mContext;

	static {
		
		// 30-second response timeout. The user agent below is assembled from the Android release,
		// the default locale language and the device model.
		httpClient.setResponseTimeout(30000);
		httpClient.setUserAgent("Mozilla/5.0(Linux; U; Android "
				+ Build.VERSION.RELEASE
				+ "; "
				+ Locale.getDefault().getLanguage()
				+ "; "
				+ Build.MODEL
				+ ") AppleWebKit/533.0 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1");

	}

	private Notification mMessageNotification = null;
	private NotificationManager mMessagerNotificationManager = null;
	/**
	 * Fixed notification id. Calling cancel and then notify with the same id replaces the previous
	 * message instead of stacking a new one.
	 */
	private int mMessageNotificationID = 1000;
	private String TAG = "AlarmReceiver==";

	@Override
	public void onReceive(Context content, Intent intent) {
		// Kept for showNotification, which builds its intents and RemoteViews from this context.
		mContext = content;
		if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {

			// after boot, schedule this receiver to fire every hour
			notificationintent = new Intent(content, AlarmReceiver.class);
			// Explicit intent to this class with no action, so the alarm's later broadcasts take
			// the else branch and fetch messages.
			notificationintentpIntent = PendingIntent.getBroadcast(content, 0,
					notificationintent, 0);

			AlarmManager am;
			am = (AlarmManager) content
					.getSystemService(Context.ALARM_SERVICE);

			Date date = new Date();
			// The first firing is immediate, at the current wall-clock time, then repeats every
			// 1000*60*60 = 3,600,000 ms, one hour.
			am.setRepeating(AlarmManager.RTC_WAKEUP, date.getTime(),
					1000 * 60 * 60, notificationintentpIntent);
		} else {
			
				// The token header is only added when getUser_2() returns a user.
				if(MainApplication.getInstance().getUser_2()!=null){
					httpClient.addHeader("token", MainApplication.getInstance().getUser_2().getToken());
				}
				// The endpoint is the configured host plus msg/getMsgList.do, requested with no
				// parameters.
				String url = MainApplication.getInstance().getConfig().host+ "msg/getMsgList.do";
			
			
				httpClient.get(url, null, new DataMessageDataHandler());

		}

	}

	/* 充当消息接收处理 */
	private final class DataMessageDataHandler extends
			CustomHttpResponseHandler<MessageList> {
		@Override
		public void onSuccess(int statusCode, Header[] headers,
				MessageList response) {
			// Only an HTTP 200 with a parsed body and ret equal to "0" reaches the data accessor;
			// a parse failure arrives here as a null response.
			if (statusCode == 200 && response != null) {
				String ret = response.getRet();
				if ("0".equals(ret)) {
					response.getData();
				}
			}

		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, String error) {
			LogBabyShow.d(TAG + "DataMessageDataHandler onFailure");
		}

		@Override
		public MessageList parseJson(String json) {
			LogBabyShow.d(TAG + "消息推送DataMessageDataHandler parseJson==" + json);
			MessageList response = null;
			try {
				Gson gson = new Gson();
				// Any Gson exception is printed and swallowed, so parseJson returns null and
				// onSuccess skips the body.
				response = gson.fromJson(json, MessageList.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return response;
		}
	}

	private void showNotification(HashMap<String, String> content) {
		// A null or empty map produces no notification, and neither does an empty messageContent.
		if (content != null && content.size() > 0) {
			String messageId = content.get("messageId");
			String messageContent = content.get("messageContent");
			String adId = content.get("adId");
			String adTypeCode = content.get("adTypeCode");
			String activityTitle = content.get("activityTitle");
			String activityPictureUrl = content.get("activityPictureUrl");
			String activityRule = content.get("activityRule");

			LogBabyShow.e(this, "messageId: " + messageId
					+ " messageContent: " + messageContent + " adId: " + adId
					+ " adTypeCode: " + adTypeCode + " activityTitle: "
					+ activityTitle + " activityPictureUrl: "
					+ activityPictureUrl + " activityRule: " + activityRule);

			if (!TextUtils.isEmpty(messageContent)) {
				Intent messageIntent = new Intent(mContext,
						WelcomeActivity.class);
				// The whole map is passed to WelcomeActivity under "pushmsg". FLAG_UPDATE_CURRENT
				// makes an existing PendingIntent with request code 0 carry these new extras.
				messageIntent.putExtra("pushmsg", content);
				PendingIntent messagePendingIntent = PendingIntent.getActivity(
						mContext, 0, messageIntent,
						PendingIntent.FLAG_UPDATE_CURRENT);

				RemoteViews rv = new RemoteViews(mContext.getPackageName(),
						R.layout.notification_view_layout);

					try {
						// The GBK round trip replaces any character that GBK cannot encode with
						// '?', and half2Fullchange then widens the result.
						messageContent = half2Fullchange(new String(
								messageContent.getBytes("GBK"), "GBK"));
					} catch (UnsupportedEncodingException e) {
						LogBabyShow.e(this, e.toString());
					}

				rv.setTextViewText(R.id.textView2, messageContent);
				mMessageNotification.contentView = rv;

				mMessageNotification.contentIntent = messagePendingIntent;
				mMessagerNotificationManager
						.cancel(mMessageNotificationID);
				mMessagerNotificationManager.notify(mMessageNotificationID,
						mMessageNotification);
			}
		}
	}

	/**
	 * 半角转换为全角
	 * 
	 * @param QJstr
	 * @throws UnsupportedEncodingException
	 * @return String
	 */
	public static final String half2Fullchange(String QJstr)
			throws UnsupportedEncodingException {
		StringBuffer outStrBuf = new StringBuffer("");
		String Tstr = "";
		byte[] b = null;
		// Walks one char at a time. Spaces are copied unchanged, every other char with a zero high
		// byte is shifted into the full-width block, and the rest are copied as they are. Example:
		// 'A' has high byte 0x00 and low byte 0x41; the low byte becomes 0x21 and the high byte
		// 0xFF, giving U+FF21, full-width A.
		for (int i = 0; i < QJstr.length(); i++) {
			Tstr = QJstr.substring(i, i + 1);
			if (Tstr.equals(" ")) {
				// 全角空格为12288，半角空格为32
				outStrBuf.append(Tstr);
				continue;
			}
			// Each char is encoded alone with the "unicode" charset, which writes a two-byte
			// byte-order mark first, then the character big-endian: b[2] is its high byte, b[3]
			// its low byte.
			b = Tstr.getBytes("unicode");
			if (b[2] == 0) {
				// 半角：33-126
				b[3] -= 32;
				b[2] = (byte) 255;
				outStrBuf.append(new String(b, "unicode"));
			} else {
				outStrBuf.append(Tstr);
			}
		}

		return outStrBuf.toString();
	}

}

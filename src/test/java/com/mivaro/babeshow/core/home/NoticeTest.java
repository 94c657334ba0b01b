package com.mivaro.babeshow.core.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mivaro.babeshow.AppTestCase;
import com.mivaro.babeshow.R;
import com.mivaro.babeshow.core.Message.MyMessageActivity;
import com.mivaro.babeshow.core.home.service.AlarmReceiver;
import com.mivaro.babeshow.core.home.service.DownloadMessage;
import com.mivaro.babeshow.core.home.service.GetNewMsgService;
import com.mivaro.babeshow.core.home.service.GetSysTermMsgService;
import com.mivaro.babeshow.core.welcome.WelcomeActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import localserver.LocalServer;
import localserver.Messages;

/**
 * The system notices as Android notifications (GetSysTermMsgService, msg/getSysMsg.do) that open the app at the
 * messages, the pollers' timers, and the hourly fetch after the phone starts (AlarmReceiver, msg/getMsgList.do).
 */
public class NoticeTest extends AppTestCase {

	/** Each system notice comes once as a notification; tapping it starts the app at the notices and reads it. */
	@Test
	public void systemNoticesArriveOnceAndOpenTheAppAtThem() {
		storeFamily("13800001621");
		Messages.Msg first = server.messages.system(account, Messages.SYSTEM, "相册可以做影集了", "http://127.0.0.1/news");
		HomeActivity home = startHome();
		ShadowNotificationManager notifications = shadowOf(
				(NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE));
		assertTrue(host.runUntil(10000, () -> notifications.size() == 1));
		assertEquals("相册可以做影集了", text(notifications.getAllNotifications().get(0)));

		Messages.Msg second = server.messages.system(account, Messages.SYSTEM, "六一活动开始了", "inside_15");
		home.startService(new Intent(home, GetSysTermMsgService.class));
		assertTrue(host.runUntil(10000, () -> notifications.size() >= 2));
		host.run(300);
		assertEquals("the first notice is not sent again", 2, notifications.size());

		Notification latest = notifications.getAllNotifications().get(1);
		assertEquals("六一活动开始了", text(latest));
		Intent tap = shadowOf(latest.contentIntent).getSavedIntent();
		host.launchAndFollow(WelcomeActivity.class, tap);
		host.waitFor(MyMessageActivity.class, 20000);
		// the tapped notice is read, by the app's msg/readMsg.do; the other one is still unread
		assertTrue(host.runUntil(5000, () -> "1".equals(second.msgState)));
		assertEquals("0", first.msgState);
		host.back();
		host.waitFor(HomeActivity.class, 5000);
	}

	/** Starting a poller again (each time the home screen is made) stops its earlier timer. */
	@Test
	public void startingThePollersAgainKeepsOneTimerEach() throws Exception {
		storeFamily("13800001622");
		HomeActivity home = startHome();
		assertTrue(host.runUntil(10000, () -> countsSent() == 1));
		Timer counts = timer(host.service(GetNewMsgService.class));
		Timer notices = timer(host.service(GetSysTermMsgService.class));
		home.startService(new Intent(home, GetNewMsgService.class));
		home.startService(new Intent(home, GetSysTermMsgService.class));
		assertTrue("the new timer asks at once", host.runUntil(10000, () -> countsSent() == 2));
		host.run(300);
		assertTrue(stopped(counts));
		assertTrue(stopped(notices));
		assertFalse(stopped(timer(host.service(GetNewMsgService.class))));
		assertFalse(stopped(timer(host.service(GetSysTermMsgService.class))));
	}

	/** After the phone starts, an hourly alarm asks the server for the user's messages. */
	@Test
	public void afterBootTheMessagesAreFetchedHourly() throws Exception {
		storeFamily("13800001623");
		String token = signIn().getToken();
		List<String> asked = watch("mbss-web/msg/getMsgList.do");
		Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		host.step();

		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		assertEquals(1, alarms.getScheduledAlarms().size());
		ShadowAlarmManager.ScheduledAlarm hourly = alarms.getScheduledAlarms().get(0);
		assertEquals(AlarmManager.RTC_WAKEUP, hourly.type);
		assertEquals(60 * 60 * 1000L, hourly.interval);
		assertEquals(AlarmReceiver.class.getName(),
				shadowOf(hourly.operation).getSavedIntent().getComponent().getClassName());

		hourly.operation.send();
		assertTrue(host.runUntil(5000, () -> asked.contains(token)));
	}

	/** While the server is slow to answer the hourly fetch, the app's main thread goes on. */
	@Test
	public void theHourlyFetchLeavesTheMainThreadFree() throws Exception {
		storeFamily("13800001624");
		signIn();
		CountDownLatch asked = new CountDownLatch(1);
		CountDownLatch slow = new CountDownLatch(1);
		AtomicBoolean answered = new AtomicBoolean();
		server.api("msg/getMsgList.do", c -> {
			asked.countDown();
			slow.await(5, TimeUnit.SECONDS);
			answered.set(true);
			return LocalServer.ok(List.of());
		});
		Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent(app, AlarmReceiver.class));
		host.step();
		assertTrue(asked.await(5, TimeUnit.SECONDS));
		assertFalse("the main thread waited for the server's answer", answered.get());
		slow.countDown();
	}

	/** A message's text shows its half-width letters and digits full-width; other characters stay as they are. */
	@Test
	public void messageTextTurnsHalfWidthFullWidth() throws Exception {
		assertEquals("Ａ１ 一", AlarmReceiver.half2Fullchange("A1 一"));
		assertEquals("Ａ１ 一", DownloadMessage.half2Fullchange("A1 一"));
	}

	// ---- helpers

	/** The text a notification shows. */
	private static String text(Notification n) {
		Context c = RuntimeEnvironment.getApplication();
		return ((TextView) n.contentView.apply(c, new FrameLayout(c)).findViewById(R.id.textView2)).getText()
				.toString();
	}

	private static Timer timer(Object service) throws Exception {
		Field f = service.getClass().getDeclaredField("timer");
		f.setAccessible(true);
		return (Timer) f.get(service);
	}

	/** How many times GetNewMsgService has sent the counts. */
	private static int countsSent() {
		int n = 0;
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if ("broadcast_update_messagecount".equals(i.getAction())) {
				n++;
			}
		}
		return n;
	}

	/** Whether the timer was cancelled: it then takes no more tasks. */
	private static boolean stopped(Timer timer) {
		try {
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
				}
			}, 60 * 60 * 1000L);
			return false;
		} catch (IllegalStateException e) {
			return true;
		}
	}

	/** Records the token of every request to the path, which the server still answers as before. */
	@SuppressWarnings("unchecked")
	private List<String> watch(String path) throws Exception {
		Field field = LocalServer.class.getDeclaredField("routes");
		field.setAccessible(true);
		LocalServer.Route real = ((Map<String, LocalServer.Route>) field.get(server)).get("/" + path);
		List<String> tokens = new CopyOnWriteArrayList<>();
		server.route(path, c -> {
			tokens.add(String.valueOf(c.header("token")));
			return real.handle(c);
		});
		return tokens;
	}
}

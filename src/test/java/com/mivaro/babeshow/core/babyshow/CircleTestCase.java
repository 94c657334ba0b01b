package com.mivaro.babeshow.core.babyshow;

import android.app.Dialog;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.mivaro.babeshow.AppHost;
import com.mivaro.babeshow.AppTestCase;
import com.mivaro.babeshow.PhoneMedia;

import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

import lib.pullrefresh.PullToRefreshBase;
import localserver.Accounts;
import localserver.Circles;
import localserver.Topics;

/** The circle tests: circles and other parents stored in the server, and the list gestures the circle screens take. */
abstract class CircleTestCase extends AppTestCase {

	/**
	 * The phone: its SD card is in, where the camera and the app keep their pictures, and its media provider takes
	 * the file a camera request names.
	 */
	@Before
	public void phone() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		PhoneMedia.install();
	}

	/** Another parent. */
	Accounts.Account parent(String phone, String nickName) {
		return server.accounts.register(phone, "abc12345", nickName);
	}

	/** A circle the admin made, as creating it leaves it. */
	Circles.Circle circle(Accounts.Account admin, String name, String type, String memo) {
		Circles.Circle c = server.circles.create(admin, name, type);
		c.circleMemo = memo;
		return c;
	}

	/** A reply to the topic, as the replier's app posts it (reply/addReply.do). */
	Topics.Reply reply(Accounts.Account who, Topics.Topic t, String content) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(server.host() + "reply/addReply.do").openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setRequestProperty("token", server.accounts.newToken(who));
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		c.getOutputStream().write(("topicId=" + t.topicId + "&replyContent=" + URLEncoder.encode(content, "UTF-8"))
				.getBytes(StandardCharsets.UTF_8));
		String answer = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		List<Topics.Reply> replies = server.topics.replies(t);
		if (!answer.contains("\"ret\":\"0\"") || replies.isEmpty()) {
			throw new AssertionError(answer);
		}
		return replies.get(replies.size() - 1);
	}

	/** The visible view under root that shows exactly the text; fails when there is none. */
	static View shown(View root, String text) {
		View v = AppHost.withText(root, text);
		if (v == null) {
			throw new AssertionError("\"" + text + "\" is not shown in " + AppHost.texts(root));
		}
		return v;
	}

	/** The list row that shows all the texts, scrolled into view. */
	View row(AbsListView list, String... texts) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			list.setSelection(i);
			host.step();
			for (int j = 0; j < list.getChildCount(); j++) {
				View child = list.getChildAt(j);
				if (AppHost.texts(child).containsAll(java.util.Arrays.asList(texts))) {
					return child;
				}
			}
		}
		throw new AssertionError("no row shows " + java.util.Arrays.toString(texts));
	}

	/** Taps the list row that shows the text. */
	void tapRow(AbsListView list, String text) {
		View child = row(list, text);
		int p = list.getPositionForView(child);
		list.performItemClick(child, p, list.getItemIdAtPosition(p));
		host.step();
	}

	/** Taps a button of the dialog shown last. */
	void tapDialog(String text) {
		Dialog d = ShadowDialog.getLatestDialog();
		if (d == null || !d.isShowing()) {
			throw new AssertionError("no dialog is showing");
		}
		host.click(shown(d.getWindow().getDecorView(), text));
	}

	/** Waits for a toast with the text. */
	void toast(String text) {
		if (!host.runUntil(5000, () -> text.equals(ShadowToast.getTextOfLatestToast()))) {
			throw new AssertionError("no toast \"" + text + "\", the last is " + ShadowToast.getTextOfLatestToast());
		}
	}

	/** Drags a finger up from the bottom of the list, as a user pulls for the next page. */
	void pullUp(PullToRefreshBase<? extends ListView> pull) {
		ListView list = pull.getRefreshableView();
		list.setSelection(list.getAdapter().getCount() - 1);
		host.step();
		drag(pull, pull.getHeight() - 20, -1);
	}

	/** Drags a finger down from the top of the list, as a user pulls to reload it. */
	void pullDown(PullToRefreshBase<? extends ListView> pull) {
		pull.getRefreshableView().setSelection(0);
		host.step();
		drag(pull, 20, 1);

	}

	private void drag(View v, float from, int direction) {
		long t = SystemClock.uptimeMillis();
		float x = v.getWidth() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
		float y = from;
		for (int i = 1; i <= 20; i++) {
			y = from + direction * i * 40;
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, x, y, 0));
		host.step();
	}
}

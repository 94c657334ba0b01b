/*
 * Base class for the circle tests, built on TalkTestCase's host and local server. It seeds server
 * state directly: other parents, circles with their memos, and replies posted over HTTP under
 * another account's token. It also drives the screens the way a finger would. row scrolls a list
 * position by position until some row shows all the given texts, and tapRow, openInfo and the list
 * checks build on it. tapDialog and toast read Robolectric's record of the latest dialog and
 * toast, and pullUp and pullDown send synthetic drags.
 */
package com.mivaro.babeshow.core.babyshow;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.mivaro.babeshow.AppHost;
import com.mivaro.babeshow.R;
import com.mivaro.babeshow.core.babyshow.activity.CircleInforActivity;
import com.mivaro.babeshow.core.babyshow.activity.DisplayAllCircleActivity;
import com.mivaro.babeshow.core.talk.TalkTestCase;
import com.mivaro.babeshow.core.talk.TalklistActivity;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

import lib.pullrefresh.PullToRefreshBase;
import lib.pullrefresh.PullToRefreshListView;
import localserver.Accounts;
import localserver.Circles;
import localserver.Topics;

/**
 * The circle tests: circles and other parents stored in the server, and the list gestures the circle screens take. A
 * circle's own page is the one its topic list shows, played as the talk tests play it.
 */
abstract class CircleTestCase extends TalkTestCase {

	/** Another parent. */
	Accounts.Account parent(String phone, String nickName) {
		// Every extra parent is registered with the same password.
		return server.accounts.register(phone, "abc12345", nickName);
	}

	/** A circle the admin made, as creating it leaves it. */
	Circles.Circle circle(Accounts.Account admin, String name, String type, String memo) {
		Circles.Circle c = server.circles.create(admin, name, type);
		// The memo is set on the server's circle object after creation, so screens loading the
		// circle afterwards see it.
		c.circleMemo = memo;
		return c;
	}

	/** A reply to the topic, as the replier's app posts it (reply/addReply.do). */
	Topics.Reply reply(Accounts.Account who, Topics.Topic t, String content) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(server.host() + "reply/addReply.do").openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		// A fresh token for the replier makes the server treat the post as coming from that
		// account.
		c.setRequestProperty("token", server.accounts.newToken(who));
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		// The content is URL-encoded as UTF-8 so Chinese text survives the form body.
		c.getOutputStream().write(("topicId=" + t.topicId + "&replyContent=" + URLEncoder.encode(content, "UTF-8"))
				.getBytes(StandardCharsets.UTF_8));
		String answer = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		List<Topics.Reply> replies = server.topics.replies(t);
		// Success requires "ret":"0" in the raw answer and at least one stored reply; otherwise
		// the answer itself is the failure message.
		if (!answer.contains("\"ret\":\"0\"") || replies.isEmpty()) {
			throw new AssertionError(answer);
		}
		// Hands back the topic's last stored reply, which is this one unless another reply was
		// posted in between.
		return replies.get(replies.size() - 1);
	}

	/** Opens the circle's info screen as a user does: the circle's row in all circles, then 圈子资料 on its page. */
	CircleInforActivity openInfo(Circles.Circle c) {
		DisplayAllCircleActivity all = host.launch(DisplayAllCircleActivity.class, new Intent());
		ListView list = ((PullToRefreshListView) all.findViewById(R.id.pull_allcirclelistview)).getRefreshableView();
		assertTrue(host.runUntil(5000, () -> AppHost.withText(list, c.circleName) != null));
		tapRow(list, c.circleName);
		// The circle's topic page is loaded the way the talk tests load it, then its 圈子资料 entry is
		// tapped.
		loadPage(host.waitFor(TalklistActivity.class, 3000)).tap("圈子资料");
		CircleInforActivity info = host.waitFor(CircleInforActivity.class, 3000);
		assertTrue(host.runUntil(3000, () -> AppHost.texts(info).contains(c.circleName)));
		return info;
	}

	/** The visible view under root that shows exactly the text; fails when there is none. */
	static View shown(View root, String text) {
		View v = AppHost.withText(root, text);
		if (v == null) {
			// The failure lists every text under root, to show what was there instead.
			throw new AssertionError("\"" + text + "\" is not shown in " + AppHost.texts(root));
		}
		return v;
	}

	/** The list row that shows all the texts, scrolled into view. */
	View row(AbsListView list, String... texts) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Selecting each position in turn and stepping lays that part of the list out, so rows
			// beyond the screen are found too.
			list.setSelection(i);
			host.step();
			for (int j = 0; j < list.getChildCount(); j++) {
				View child = list.getChildAt(j);
				// The row must show every given text, in any order; other texts on it are allowed.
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
		// The position is derived from the view, so header rows are accounted for.
		int p = list.getPositionForView(child);
		list.performItemClick(child, p, list.getItemIdAtPosition(p));
		host.step();
	}

	/** Taps a button of the dialog shown last. */
	void tapDialog(String text) {
		Dialog d = ShadowDialog.getLatestDialog();
		// Only the latest dialog is considered, and one already dismissed counts as none.
		if (d == null || !d.isShowing()) {
			throw new AssertionError("no dialog is showing");
		}
		host.click(shown(d.getWindow().getDecorView(), text));
	}

	/** Waits for a toast with the text. */
	void toast(String text) {
		// Only the latest toast is compared, so a later toast hides an earlier one with the wanted
		// text.
		if (!host.runUntil(5000, () -> text.equals(ShadowToast.getTextOfLatestToast()))) {
			throw new AssertionError("no toast \"" + text + "\", the last is " + ShadowToast.getTextOfLatestToast());
		}
	}

	/** Drags a finger up from the bottom of the list, as a user pulls for the next page. */
	void pullUp(PullToRefreshBase<? extends ListView> pull) {
		ListView list = pull.getRefreshableView();
		// Scrolls to the last item first, so the list sits at its bottom when the drag begins.
		list.setSelection(list.getAdapter().getCount() - 1);
		host.step();
		// Starts 20 px above the bottom edge and moves upward.
		drag(pull, pull.getHeight() - 20, -1);
	}

	/** Drags a finger down from the top of the list, as a user pulls to reload it. */
	void pullDown(PullToRefreshBase<? extends ListView> pull) {
		pull.getRefreshableView().setSelection(0);
		host.step();
		// Starts 20 px below the top edge and moves downward.
		drag(pull, 20, 1);

	}

	private void drag(View v, float from, int direction) {
		// The drag is a DOWN, twenty MOVEs 40 px and 20 ms apart, and an UP at 500 ms, covering
		// 800 px along the middle of the view; on a view 1000 px high, pullUp goes from y 980 to
		// 180.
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

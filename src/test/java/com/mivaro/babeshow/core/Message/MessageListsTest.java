/*
 * Builds scenarios in the local server and then drives MyMessageActivity and the screens it opens.
 * The scenarios hold family members, pictures, upload notices sent through the server's own
 * msg/addMsg.do, system notices, and comment and like events. The tests check both what the lists
 * show and the message states the server ends up with, where "1" in msgState means read. The
 * helpers find rows by message content in the pull-to-refresh lists, tap or swipe-delete them,
 * answer dialogs, make a route fail once and imitate a finger's pull-up. Row counts never include
 * a list's header views.
 */
package com.mivaro.babeshow.core.Message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;

import com.mivaro.babeshow.AppHost;
import com.mivaro.babeshow.AppTestCase;
import com.mivaro.babeshow.MainApplication;
import com.mivaro.babeshow.R;
import com.mivaro.babeshow.core.Message.ui.PullToRefreshSwipeListView;
import com.mivaro.babeshow.core.album.AlbumItemActivity;
import com.mivaro.babeshow.core.mine.model.MessageItem;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.imageio.ImageIO;

import localserver.Accounts;
import localserver.Albums;
import localserver.LocalServer;
import localserver.Messages;

/**
 * The message screens: notices (an upload notice, system notices), comments and likes on my pictures, the history
 * of read messages and the pictures an upload notice names, each from what happened in the local server.
 */
public class MessageListsTest extends AppTestCase {

	/** Reads the notices, opens the upload notice at its pictures, deletes one and clears the rest. */
	@Test
	public void noticesOpenDeleteAndClear() throws IOException {
		storeFamily("13800001601");
		Accounts.Account dad = member("13900001601");
		Albums.Pic p1 = picture(dad);
		Albums.Pic p2 = picture(dad);
		uploadNotice(dad, "爸爸上传了2张照片", p1.picId + "," + p2.picId);
		server.messages.system(account, Messages.SYSTEM, "相册可以做影集了", "http://127.0.0.1/news");
		server.messages.system(account, Messages.SYSTEM, "六一活动开始了", "inside_15");
		signIn();

		MyMessageActivity screen = host.launch(MyMessageActivity.class, new Intent().putExtra("msgcount", 0));
		ListView list = list(screen, R.id.pull_swipelistview);
		// Three rows means the upload notice and both system notices. The result isn't asserted
		// here; the texts check that follows catches a short list.
		host.runUntil(5000, () -> rows(list) == 3);
		List<String> texts = AppHost.texts(screen);
		assertTrue(texts.toString(), texts.contains("爸爸上传了2张照片") && texts.contains("六一活动开始了"));

		clickRow(list, "爸爸上传了2张照片");
		GetPicNewListActivity pictures = host.waitFor(GetPicNewListActivity.class, 5000);
		GridView grid = ((lib.pullrefresh.PullToRefreshGridView) pictures.findViewById(R.id.getnewpic_grid))
				.getRefreshableView();
		assertTrue(host.runUntil(5000, () -> grid.getAdapter().getCount() == 2));
		// Opening the notice's pictures is enough to mark the notice read on the server.
		assertEquals("1", find("爸爸上传了2张照片").msgState);

		host.back();
		host.waitFor(MyMessageActivity.class, 2000);
		// Once read, the upload notice drops out of the unread list, taking it from 3 rows to 2.
		assertTrue("the notice read leaves the list", host.runUntil(5000, () -> rows(list) == 2));

		deleteRow(list, "相册可以做影集了");
		// Both the toast and the new count are waited for, so the row check below doesn't run
		// before the delete has answered.
		host.runUntil(5000, () -> "删除消息成功".equals(ShadowToast.getTextOfLatestToast()) && rows(list) == 1);
		assertEquals(1, rows(list));
		// The deleted notice is gone from the server altogether, not just marked read.
		assertEquals(null, find("相册可以做影集了"));

		host.click(screen.findViewById(R.id.clean_message));
		confirm("确定");
		assertTrue(host.runUntil(5000, () -> rows(list) == 0));
		assertTrue(AppHost.texts(screen).contains("暂无未读消息"));
		// This includes the upload notice that was read earlier, so clearing removes read messages
		// as well.
		assertTrue("every notice is gone, read or not", server.messages.of(account.accountId).isEmpty());
	}

	/** The comment and like on my pictures: the badge, the list, opening the like, and all read on leaving. */
	@Test
	public void commentsAndLikesOnMyPictures() throws IOException {
		storeFamily("13800001602");
		Accounts.Account dad = member("13900001602");
		Albums.Pic mine = picture(account);
		Albums.Pic liked = picture(account);
		// Events are given as key/value pairs; the comment carries the family and the comment
		// text, while the like names only the two accounts and the picture.
		server.publish(LocalServer.COMMENTED, "accountId", dad.accountId, "toAccountId", account.accountId, "familyId",
				family.familyId, "picId", mine.picId, "content", "宝宝笑得真甜");
		server.publish(LocalServer.FAVOURITED, "accountId", dad.accountId, "toAccountId", account.accountId, "picId",
				liked.picId);
		signIn();

		MyMessageActivity screen = host.launch(MyMessageActivity.class, new Intent().putExtra("msgcount", 2));
		View badge = screen.findViewById(R.id.praise_num);
		assertTrue(host.runUntil(5000, () -> badge.getVisibility() == View.VISIBLE));
		assertEquals("2", ((android.widget.TextView) badge).getText().toString());
		// countBroadcast scans every broadcast sent so far, so an earlier broadcast with count "2"
		// also satisfies it.
		assertTrue("the comment-count service reads the same answer",
				host.runUntil(5000, () -> countBroadcast("2")));

		host.click(screen.findViewById(R.id.praisecomm_view));
		PraiseMessageActivity praise = host.waitFor(PraiseMessageActivity.class, 2000);
		ListView list = list(praise, R.id.pull_histswipelistview);
		host.runUntil(5000, () -> rows(list) == 2);
		List<String> texts = AppHost.texts(praise);
		assertTrue(texts.toString(), texts.contains("宝宝笑得真甜") && texts.contains("赞了你的照片"));

		clickRow(list, "赞了你的照片");
		AlbumItemActivity day = host.waitFor(AlbumItemActivity.class, 2000);
		// Opening a like goes to the day screen of the liked picture, identified by the picture's
		// diaryId.
		assertEquals(liked.diaryId, day.getIntent().getStringExtra("diaryId"));
		host.back();
		host.waitFor(PraiseMessageActivity.class, 2000);

		host.back();
		host.waitFor(MyMessageActivity.class, 2000);
		// The badge is hidden at once on return, while the server's read state is waited for
		// below.
		assertEquals(View.GONE, badge.getVisibility());
		assertTrue(host.runUntil(5000, () -> server.messages.of(account.accountId).stream()
				.allMatch(m -> "1".equals(m.msgState))));
	}

	/** A notice read earlier is in the history, behind the "no new notices" row; it still opens its pictures. */
	@Test
	public void historyOfReadNoticesAndTheirPictures() throws IOException {
		storeFamily("13800001603");
		Accounts.Account dad = member("13900001603");
		Albums.Pic p1 = picture(dad);
		uploadNotice(dad, "爸爸上传了1张照片", p1.picId);
		signIn();

		MyMessageActivity first = host.launch(MyMessageActivity.class, new Intent().putExtra("msgcount", 1));
		host.runUntil(5000, () -> rows(list(first, R.id.pull_swipelistview)) == 1);
		host.back();
		// Leaving the screen is what marks the shown notice read; the history row below depends on
		// that.
		assertTrue("leaving marks what was shown read",
				host.runUntil(5000, () -> "1".equals(find("爸爸上传了1张照片").msgState)));

		MyMessageActivity again = host.launch(MyMessageActivity.class, new Intent().putExtra("msgcount", 0));
		// The screen is given 500 ms to load its lists before the history row's visibility is
		// checked.
		host.run(500);
		View historyRow = again.findViewById(R.id.historymsgview);
		assertEquals(View.VISIBLE, historyRow.getVisibility());
		host.click(historyRow);
		HistoryMessageActivity history = host.waitFor(HistoryMessageActivity.class, 2000);
		ListView list = list(history, R.id.pull_histswipelistview);
		assertTrue(host.runUntil(5000, () -> rows(list) == 1));
		assertTrue(AppHost.texts(history).contains("爸爸上传了1张照片"));

		clickRow(list, "爸爸上传了1张照片");
		GetPicNewListActivity pictures = host.waitFor(GetPicNewListActivity.class, 2000);
		GridView grid = ((lib.pullrefresh.PullToRefreshGridView) pictures.findViewById(R.id.getnewpic_grid))
				.getRefreshableView();
		assertTrue(host.runUntil(5000, () -> grid.getAdapter().getCount() == 1));
	}

	/** A pull-up that fails and a return to the screen neither repeat nor skip notices. */
	@Test
	public void noticesPageRightAfterAFailedPullUpAndAResume() throws Exception {
		storeFamily("13800001604");
		// With 25 notices the first load shows 20 (checked below), leaving 5 for the second page.
		for (int i = 1; i <= 25; i++) {
			server.messages.system(account, Messages.SYSTEM, "通知" + i, "");
		}
		signIn();
		MyMessageActivity screen = host.launch(MyMessageActivity.class, new Intent().putExtra("msgcount", 0));
		PullToRefreshSwipeListView pull = (PullToRefreshSwipeListView) screen.findViewById(R.id.pull_swipelistview);
		ListView list = pull.getRefreshableView();
		assertTrue(host.runUntil(5000, () -> rows(list) == 20));

		// Only the next request to the notice list fails; the one after it reaches the real
		// handler.
		failOnce("mbss-web/msg/getNoticeMsgList.do");
		pullUp(pull);
		host.runUntil(5000, () -> !pull.isRefreshing());
		// After the refresh stops, 300 ms more lets any late result reach the list before the
		// count is checked.
		host.run(300);
		assertEquals("a failed pull-up adds nothing", 20, rows(list));

		pullUp(pull);
		assertTrue("the next pull-up brings the second page", host.runUntil(5000, () -> rows(list) == 25));
		// The distinct message ids equal the row count, so no notice was added twice.
		assertEquals(25, distinctRows(list));

		host.click(screen.findViewById(R.id.praisecomm_view));
		// Finishing PraiseMessageActivity brings MyMessageActivity back; after that the list must
		// hold the 20 first-page rows, not 20 added to the 25 already shown.
		host.waitFor(PraiseMessageActivity.class, 2000).finish();
		host.waitFor(MyMessageActivity.class, 2000);
		host.run(500);
		assertEquals("coming back shows the first page again, once", rows(list), distinctRows(list));
		assertEquals(20, rows(list));
	}

	/** An upload notice whose pictures were deleted since: its picture screen says there are none. */
	@Test
	public void aNoticesDeletedPicturesShowTheEmptyMessage() throws IOException {
		storeFamily("13800001605");
		Albums.Pic p = picture(member("13900001605"));
		// The picture is removed before sign-in, so the screen opened with its id finds nothing on
		// the server.
		server.albums.remove(p);
		signIn();
		GetPicNewListActivity pictures = host.launch(GetPicNewListActivity.class,
				new Intent().putExtra("picIds", p.picId));
		assertTrue(host.runUntil(5000, () -> AppHost.texts(pictures).contains("暂无相片或视频")));
	}

	// ---- helpers

	/** A second member of the family. */
	private Accounts.Account member(String phone) {
		Accounts.Account a = server.accounts.register(phone, "abc12345", "爸爸");
		server.families.join(family, a, "爸爸");
		return a;
	}

	/** A small picture in the family's album, as the member's upload leaves it. */
	private Albums.Pic picture(Accounts.Account who) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// An 8×8 RGB image left at zero is encoded as PNG and stored on the server; its file URL
		// becomes the picture's URL.
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", out);
		String url = server.files.fileUrl(server.files.put("p.png", out.toByteArray()));
		// The picture's taken time is now, as the test runs.
		return server.albums.add(who, family.familyId, Albums.PHOTO, url, System.currentTimeMillis());
	}

	/** The notice the upload service sends after the member's upload (msg/addMsg.do). */
	private void uploadNotice(Accounts.Account who, String content, String picIds) throws IOException {
		// picIds is a comma-separated list; the content is URL-encoded as UTF-8 so the text
		// reaches the server unchanged.
		String query = "familyId=" + family.familyId + "&type=1&picIds=" + picIds + "&content="
				+ URLEncoder.encode(content, "UTF-8");
		HttpURLConnection c = (HttpURLConnection) new URL(server.host() + "msg/addMsg.do?" + query).openConnection();
		// The request carries a fresh token of the member, so the server records the notice as
		// coming from them.
		c.setRequestProperty("token", server.accounts.newToken(who));
		try (InputStream in = c.getInputStream()) {
			// Any answer without "ret":"0" fails the test at setup, before the app is involved.
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("\"ret\":\"0\""));
		}
	}

	/**
	 * Returns the signed-in account's first message whose content matches exactly, or null when
	 * none does; the deletion check relies on that null.
	 */
	private Messages.Msg find(String content) {
		for (Messages.Msg m : server.messages.of(account.accountId)) {
			if (content.equals(m.msgContent)) {
				return m;
			}
		}
		return null;
	}

	/**
	 * True when any broadcast sent so far has the action broadcast_update_praisemessagecount and
	 * the count extra equal to the given text.
	 */
	private boolean countBroadcast(String count) {
		for (Intent i : org.robolectric.Shadows.shadowOf(MainApplication.getInstance()).getBroadcastIntents()) {
			if ("broadcast_update_praisemessagecount".equals(i.getAction()) && count.equals(i.getStringExtra("count"))) {
				return true;
			}
		}
		return false;
	}

	private static ListView list(Activity a, int id) {
		return ((PullToRefreshSwipeListView) a.findViewById(id)).getRefreshableView();
	}

	/** The messages the list shows (its header row not counted). */
	private static int rows(ListView list) {
		Adapter adapter = list.getAdapter();
		// A list whose adapter isn't set yet counts as empty; for example an adapter of 4 with 1
		// header view gives 3 rows.
		return adapter == null ? 0 : adapter.getCount() - list.getHeaderViewsCount();
	}

	private static int distinctRows(ListView list) {
		Set<String> ids = new HashSet<>();
		// Rows collapse on their message id, so a notice shown twice counts once and the result
		// falls below rows().
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
			ids.add(((MessageItem) list.getAdapter().getItem(i)).getMsgId());
		}
		return ids.size();
	}

	/**
	 * Selecting the row scrolls it into view and the step lays it out, so its view exists among
	 * the list's children. The returned position counts header views. A missing row fails with an
	 * AssertionError.
	 */
	private int position(ListView list, String content) {
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
			if (content.equals(((MessageItem) list.getAdapter().getItem(i)).getMsgContent())) {
				list.setSelection(i);
				host.step();
				return i;
			}
		}
		throw new AssertionError("no row " + content);
	}

	/** Taps the row that shows the message. */
	private void clickRow(ListView list, String content) {
		int p = position(list, content);
		// The list holds views only for visible rows, so the child index is the adapter position
		// minus the first visible position.
		list.performItemClick(list.getChildAt(p - list.getFirstVisiblePosition()), p, list.getItemIdAtPosition(p));
		host.step();
	}

	/** Swipes the row open and taps its delete button. */
	private void deleteRow(ListView list, String content) {
		int p = position(list, content);
		// The delete button inside the row is clicked directly, without a swipe gesture.
		host.click(list.getChildAt(p - list.getFirstVisiblePosition()).findViewById(R.id.rel_right_delete));
	}

	/** Presses the button of the confirmation dialog. */
	private void confirm(String text) {
		Dialog d = ShadowDialog.getLatestDialog();
		for (View v : d.getWindow().getDecorView().getTouchables()) {
			if (v instanceof Button && text.contentEquals(((Button) v).getText())) {
				host.click(v);
				return;
			}
		}
		throw new AssertionError("no button " + text);
	}

	/** The server's next answer on the path is an HTTP error, as when the connection drops. */
	@SuppressWarnings("unchecked")
	private void failOnce(String path) throws Exception {
		// The private routes map is read by reflection to keep the real handler. Its keys start
		// with "/", and the path must already be registered or real is null.
		Field field = LocalServer.class.getDeclaredField("routes");
		field.setAccessible(true);
		LocalServer.Route real = ((Map<String, LocalServer.Route>) field.get(server)).get("/" + path);
		AtomicBoolean failed = new AtomicBoolean();
		// The first call gets a 503 with an empty body; every later call goes to the real handler.
		server.route(path, c -> failed.getAndSet(true) ? real.handle(c)
				: new LocalServer.Reply(503, "text/plain", new byte[0]));
	}

	/** Pulls the list up past its end, as a finger does, so that it loads the next page. */
	private void pullUp(PullToRefreshSwipeListView pull) {
		ListView list = pull.getRefreshableView();
		// Selecting the last item puts the list at its end, where a pull up loads more instead of
		// scrolling.
		list.setSelection(list.getAdapter().getCount() - 1);
		host.step();
		// The gesture is a DOWN 20 px above the bottom, then ten MOVEs each 40 px higher 10 ms
		// apart, then an UP 400 px above the start at 120 ms.
		long t = SystemClock.uptimeMillis();
		float x = pull.getWidth() / 2f;
		float y = pull.getHeight() - 20;
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - i * 40, 0));
		}
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y - 400, 0));
		// Checking that the refresh started keeps the later waits from passing on a list that
		// never asked for more.
		assertTrue("the pull starts a refresh", pull.isRefreshing());
		host.step();
	}
}

/*
 * Drives CallCenterActivity and UserFeedBackActivity against the local server's conversation
 * store, with external storage mounted and PhoneMedia providing gallery photos. Earlier messages
 * are posted straight to msg/addSuggestion.do over HTTP, replies come from server.mine.reply, and
 * the chat's ListView adapter is read back through shown(). Pictures pass through the system
 * picker: the test waits for the app's ACTION_PICK intent, looks up the photo's MediaStore id and
 * answers with its content URI. The tests expect an entry of type 0 after a send went through and
 * type 2 after one failed, and storeType 1 on the server marks a picture.
 */
package com.mivaro.babeshow.core.mine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.mivaro.babeshow.AppHost;
import com.mivaro.babeshow.AppTestCase;
import com.mivaro.babeshow.PhoneMedia;
import com.mivaro.babeshow.R;
import com.mivaro.babeshow.core.home.HomeActivity;
import com.mivaro.babeshow.core.mine.model.ChatMsgEntity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import localserver.LocalServer;
import localserver.Messages;
import localserver.Mine;

/**
 * Customer service: the conversation with the service (older messages by pulling down, text and pictures, a picture
 * that failed and is sent again) and the written feedback. The service's replies come from the server, as its
 * operators would write them.
 */
public class CallCenterTest extends AppTestCase {

	/**
	 * The phone's gallery, installed anew before each test.
	 */
	private PhoneMedia media;

	@Before
	public void phone() {
		// Storage is marked mounted before PhoneMedia is installed.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		media = PhoneMedia.install();
	}

	/** A message the user wrote earlier (from another phone), at the given time. */
	private void said(String text, long time) throws Exception {
		// Posts without the app, with a fresh token, the content URL-encoded and the time given,
		// so the stored message carries that time.
		String url = server.host() + "msg/addSuggestion.do?content=" + URLEncoder.encode(text, StandardCharsets.UTF_8)
				+ "&serverTimestamp=" + time;
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setRequestProperty("token", server.accounts.newToken(account));
		// Only the status is checked; the body is not read.
		assertEquals(200, c.getResponseCode());
	}

	/** The messages the chat shows, top first. */
	private static List<ChatMsgEntity> shown(ListView list) {
		// Skips adapter items that are not ChatMsgEntity, such as the list's footer row.
		List<ChatMsgEntity> out = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) instanceof ChatMsgEntity) {
				out.add((ChatMsgEntity) list.getAdapter().getItem(i));
			}
		}
		return out;
	}

	private void pullDown(ListView list) {
		// Scrolls to the first row, then sends a down at y=40, fifteen moves from y=80 to y=640 in
		// 40-pixel steps and an up at 640: a 600-pixel drag.
		list.setSelection(0);
		host.step();
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 40, 0));
		for (int y = 80; y <= 640; y += 40) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, 640, 0));
		host.step();
	}

	/** Picks the photo in the phone's gallery that the chat asked for. */
	private void pick(File photo) {
		// The photo is looked up only after the app has sent its ACTION_PICK intent.
		assertTrue(host.runUntil(3000, () -> host.outside(Intent.ACTION_PICK) != null));
		long id;
		// Finds the MediaStore row whose _data path is the photo's file; moveToFirst's result is
		// not checked.
		try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { "_id" }, "_data = ?",
				new String[] { photo.getAbsolutePath() }, null)) {
			c.moveToFirst();
			id = c.getLong(0);
		}
		Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
		// The picker's answer carries the content URI built from that id.
		host.answer(host.outside(Intent.ACTION_PICK), Activity.RESULT_OK, new Intent().setData(uri));
	}

	private List<Mine.Suggestion> pictures() {
		List<Mine.Suggestion> out = new ArrayList<>();
		for (Mine.Suggestion s : server.mine.conversation(account.accountId)) {
			if (s.storeType == 1) {
				out.add(s);
			}
		}
		return out;
	}

	@Test
	public void iReadTheServicesReplyLoadOlderMessagesAndSendTextAndAPicture() throws Exception {
		storeFamily("13800170501");
		// Twenty messages one minute apart, starting an hour ago: message 0 is the oldest, message
		// 19 is at start plus 19 minutes.
		long start = System.currentTimeMillis() - 3600000L;
		for (int i = 0; i < 20; i++) {
			said("第" + i + "条留言", start + i * 60000L);
		}
		server.mine.reply(account, "您好，请问有什么可以帮您？");
		HomeActivity home = startHome();
		((TabHost) home.findViewById(R.id.tab_host)).setCurrentTab(4);
		TextView badge = (TextView) home.findViewById(R.id.myadvicright_num);
		// The badge counts the one unread reply.
		assertTrue(host.runUntil(10000, () -> "1".equals(badge.getText().toString())));

		host.click(home.findViewById(R.id.myadvice_view));
		CallCenterActivity chat = host.waitFor(CallCenterActivity.class, 3000);
		ListView list = (ListView) chat.findViewById(R.id.listview);
		// Twenty entries show on opening: messages 1 to 19 plus the reply, so message 0 is left
		// out and message 1 is on top.
		assertTrue(host.runUntil(5000, () -> shown(list).size() == 20));
		assertEquals("第1条留言", shown(list).get(0).getSugContent());
		// The adapter's last item is the footer, so count - 2 is the newest row, the reply.
		int newest = list.getAdapter().getCount() - 2; // the last row above the list's footer
		List<String> row = AppHost.texts(list.getAdapter().getView(newest, null, list));
		assertTrue(row.toString(), row.contains(Mine.SERVICE_NAME) && row.contains("您好，请问有什么可以帮您？"));

		server.mine.reply(account, "我们的工作时间是9点到18点");
		pullDown(list);
		// Pulling down loads older entries only: message 0 joins for 21, while the reply added
		// just before stays out; the HashSet check shows no entry appears twice.
		assertTrue(host.runUntil(5000, () -> shown(list).size() == 21));
		assertEquals("第0条留言", shown(list).get(0).getSugContent());
		assertEquals(21, new HashSet<>(shown(list)).size());

		((EditText) chat.findViewById(R.id.et_sendmessage)).setText("照片传不上去怎么办？");
		host.click(chat.findViewById(R.id.btn_send));
		assertTrue(host.runUntil(5000, () -> shown(list).get(shown(list).size() - 1).getType() == 0));
		List<Mine.Suggestion> all = server.mine.conversation(account.accountId);
		Mine.Suggestion text = all.get(all.size() - 1);
		assertEquals("照片传不上去怎么办？", text.sugContent);
		// The device model sent with a message is at most 19 characters.
		assertTrue(text.deviceMode, text.deviceMode.length() <= 19);

		File photo = media.photo(PhoneMedia.cameraFolder(), "IMG_1.jpg", System.currentTimeMillis(), 0x3399CC);
		host.click(chat.findViewById(R.id.btn_bottom).findViewById(R.id.sendImg));
		pick(photo);
		// Waits for one picture on the server and a type-0 newest row; the stored file's bytes
		// must then match the photo's.
		assertTrue(host.runUntil(10000, () -> pictures().size() == 1 && shown(list).get(shown(list).size() - 1).getType() == 0));
		assertArrayEquals(Files.readAllBytes(photo.toPath()), server.files.byUrl(pictures().get(0).sugContent).bytes);

		host.back();
		host.waitFor(HomeActivity.class, 3000);
		// Leaving the chat hides the badge, and every feedback message on the server is now marked
		// "1".
		assertEquals(View.INVISIBLE, badge.getVisibility());
		assertTrue(server.messages.of(account.accountId).stream()
				.filter(m -> Messages.FEEDBACK.equals(m.msgTypeId)).allMatch(m -> "1".equals(m.msgState)));
	}

	@Test
	public void aPictureThatFailedIsSentAgainAndLaterPicturesStillGoOnce() throws Exception {
		storeFamily("13800170502");
		signIn();
		File gone = media.photo(PhoneMedia.cameraFolder(), "IMG_2.jpg", System.currentTimeMillis(), 0xCC3399);
		byte[] goneBytes = Files.readAllBytes(gone.toPath());
		File other = media.photo(PhoneMedia.cameraFolder(), "IMG_3.jpg", System.currentTimeMillis(), 0x99CC33);
		CallCenterActivity chat = host.launch(CallCenterActivity.class, new Intent());
		ListView list = (ListView) chat.findViewById(R.id.listview);
		View sendPicture = chat.findViewById(R.id.btn_bottom).findViewById(R.id.sendImg);

		// The file is deleted before it is picked, so its upload fails, leaving a type-2 row and
		// the toast checked below.
		Files.delete(gone.toPath());
		host.click(sendPicture);
		pick(gone);
		assertTrue(host.runUntil(10000, () -> shown(list).size() == 1 && shown(list).get(0).getType() == 2));
		assertEquals("图片发送发生异常", ShadowToast.getTextOfLatestToast());

		// A later picture still goes through while the failed one waits.
		host.click(sendPicture);
		pick(other);
		assertTrue(host.runUntil(10000, () -> pictures().size() == 1));
		assertArrayEquals(Files.readAllBytes(other.toPath()), server.files.byUrl(pictures().get(0).sugContent).bytes);

		// The bytes are written back before the retry, so the resend can read the file.
		Files.write(gone.toPath(), goneBytes);
		// The wait's result is not asserted; the reload button must be visible before it is
		// clicked.
		host.runUntil(2000, () -> retry(list) != null);
		host.click(retry(list));
		assertTrue(host.runUntil(10000, () -> pictures().size() == 2));
		// An extra second with still two pictures shows the retry sent once and the other picture
		// was not sent again; index 1 holds the retried bytes.
		host.run(1000);
		assertEquals(2, pictures().size());
		assertArrayEquals(goneBytes, server.files.byUrl(pictures().get(1).sugContent).bytes);
		assertTrue(host.runUntil(3000, () -> shown(list).stream().allMatch(e -> e.getType() == 0)));
		assertEquals(2, shown(list).size());
	}

	@Test
	public void aMessageThatWasNotSentIsStillThereWhenTheChatOpensAgain() {
		storeFamily("13800170504");
		signIn();
		// Every addSuggestion.do request is answered with failure code "1" in this test.
		server.api("msg/addSuggestion.do", c -> LocalServer.fail("1", "系统繁忙"));
		CallCenterActivity chat = host.launch(CallCenterActivity.class, new Intent());
		ListView list = (ListView) chat.findViewById(R.id.listview);
		((EditText) chat.findViewById(R.id.et_sendmessage)).setText("在吗？");
		host.click(chat.findViewById(R.id.btn_send));
		assertTrue(host.runUntil(5000, () -> shown(list).size() == 1 && shown(list).get(0).getType() == 2));
		host.back();

		// A new chat screen must still list the unsent text.
		CallCenterActivity again = host.launch(CallCenterActivity.class, new Intent());
		ListView shownAgain = (ListView) again.findViewById(R.id.listview);
		assertTrue(host.runUntil(5000, () -> shown(shownAgain).size() == 1));
		assertEquals("在吗？", shown(shownAgain).get(0).getSugContent());
	}

	/** The retry button of the row that shows one. */
	private static View retry(ListView list) {
		// Searches only the rows laid out as children of the list, and returns the first visible
		// img_reload, or null.
		for (int i = 0; i < list.getChildCount(); i++) {
			View r = list.getChildAt(i).findViewById(R.id.img_reload);
			if (r != null && r.getVisibility() == View.VISIBLE) {
				return r;
			}
		}
		return null;
	}

	@Test
	public void feedbackWithAContactReachesTheService() {
		storeFamily("13800170503");
		signIn();
		UserFeedBackActivity feedback = host.launch(UserFeedBackActivity.class, new Intent());
		host.click(feedback.findViewById(R.id.tv_commit));
		// Committing with no content shows a toast and sends nothing.
		assertEquals("请输入反馈信息", ShadowToast.getTextOfLatestToast());
		((EditText) feedback.findViewById(R.id.ed_content)).setText("  希望能按月份查看照片  ");
		((EditText) feedback.findViewById(R.id.ed_phonenum)).setText("1234567890123456789012345678901");
		host.click(feedback.findViewById(R.id.tv_commit));
		assertEquals("请输入30位以内联系方式！", ShadowToast.getTextOfLatestToast());
		((EditText) feedback.findViewById(R.id.ed_phonenum)).setText("13800170503");
		host.click(feedback.findViewById(R.id.tv_commit));

		// A successful commit finishes the screen.
		assertTrue(host.runUntil(5000, feedback::isFinishing));
		assertEquals("用户反馈成功", ShadowToast.getTextOfLatestToast());
		Mine.Suggestion said = server.mine.conversation(account.accountId).get(0);
		assertEquals("希望能按月份查看照片", said.sugContent);
		assertEquals("13800170503", said.contactNo);
	}
}

/*
 * Tests composing and posting a topic from a circle's page: typing a title and text, adding a
 * photo by addPhoto or from a phone album folder, and sending. Each test opens the circle with
 * TopicListTest.openCircle, taps the add button, and then drives AddTalkActivity. The static
 * uploadList of AddTalkActivity holds the chosen photos until the post is sent. The stored topic
 * on the server and the upload bar on the circle page show the result.
 */
package com.mivaro.babeshow.core.talk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.mivaro.babeshow.PhoneMedia;
import com.mivaro.babeshow.R;
import com.mivaro.babeshow.core.album.SeleteFolderActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import localserver.Files;
import localserver.Topics;

/** J2 and J4: posting a topic with text and photos in a circle, from the circle's page: camera, phone's album. */
public class PostTopicTest extends TalkTestCase {

	@Test
	public void postingATopicWithAPhotoShowsItInTheCircle() {
		adminOfCircle("13800000002");
		TalklistActivity list = host.launch(TalklistActivity.class, TopicListTest.openCircle(circle));
		loadPage(list);
		host.click(list.findViewById(R.id.enter_addtalk));
		AddTalkActivity compose = host.waitFor(AddTalkActivity.class, 2000);

		((EditText) compose.findViewById(R.id.talk_commemt_title)).setText("周末去公园");
		((EditText) compose.findViewById(R.id.talk_commemt_content)).setText("天气很好，宝宝第一次看到鸽子");
		GridView grid = (GridView) compose.findViewById(R.id.talk_commemt_pic);
		addPhoto(compose, addTile(grid), jpeg(1));
		// uploadList is static on AddTalkActivity, so the count read here is the composer's list
		// of chosen photos without going through its views.
		assertEquals(1, AddTalkActivity.uploadList.size());
		tapAgain(compose.findViewById(R.id.talk_detail_share));

		// The upload and the post finish in the background, so the test polls the server for up to
		// 20 s.
		assertTrue(host.runUntil(20000, () -> !server.topics.of(circle.circleId).isEmpty()));
		Topics.Topic t = server.topics.of(circle.circleId).get(0);
		assertEquals("周末去公园", t.topicTitle);
		assertEquals("天气很好，宝宝第一次看到鸽子", t.topicContent);
		assertEquals(1, t.topicPicList.size());
		Files.Stored photo = server.files.byUrl(t.topicPicList.get(0).picUrl);
		// The stored photo starts with FF D8, the JPEG start-of-image marker, so the file arrived
		// as a JPEG and not empty.
		assertEquals((byte) 0xFF, photo.bytes[0]);
		assertEquals((byte) 0xD8, photo.bytes[1]);

		// After posting, the composer is gone and the circle's page is on top again, where the
		// upload bar reports the result.
		assertTrue(host.top() instanceof TalklistActivity);
		TextView bar = (TextView) list.findViewById(R.id.uploading_info);
		assertTrue(host.runUntil(5000, () -> "话题发布成功".contentEquals(bar.getText())));
		assertTrue(loadPage(list).shows("周末去公园"));
	}

	@Test
	public void theKeyboardsActionKeyMovesOnWithoutClosingTheScreen() {
		adminOfCircle("13800000004");
		TalklistActivity list = host.launch(TalklistActivity.class, TopicListTest.openCircle(circle));
		loadPage(list);
		host.click(list.findViewById(R.id.enter_addtalk));
		AddTalkActivity compose = host.waitFor(AddTalkActivity.class, 2000);
		EditText title = (EditText) compose.findViewById(R.id.talk_commemt_title);
		title.setText("周末去公园");
		// the soft keyboard's action key reports no KeyEvent
		title.onEditorAction(EditorInfo.IME_ACTION_NEXT);
		host.step();
		assertTrue(host.top() == compose && !compose.isFinishing());
		assertEquals("周末去公园", title.getText().toString());
	}

	@Test
	public void aTopicTakesPhotosFromThePhonesAlbum() {
		// Places a photo dated one hour back in the camera folder of the phone's media store; it
		// is the photo the import screen should offer and the one the test picks.
		File taken = media.photo(PhoneMedia.cameraFolder(), "IMG_0301.jpg", System.currentTimeMillis() - 3600000L,
				0x3366CC);
		adminOfCircle("13800000003");
		TalklistActivity list = host.launch(TalklistActivity.class, TopicListTest.openCircle(circle));
		loadPage(list);
		host.click(list.findViewById(R.id.enter_addtalk));
		AddTalkActivity compose = host.waitFor(AddTalkActivity.class, 2000);
		((EditText) compose.findViewById(R.id.talk_commemt_title)).setText("三月的照片");

		host.click(addTile((GridView) compose.findViewById(R.id.talk_commemt_pic)));
		host.click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.txt_import));
		SeleteFolderActivity folders = host.waitFor(SeleteFolderActivity.class, 2000);
		AdapterView<?> rows = (AdapterView<?>) folders.findViewById(R.id.folder_list);
		// Waits until the folder list's adapter is set and has two rows; the tap below chooses
		// position 1.
		assertTrue(host.runUntil(10000, () -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2));
		assertTrue(rows.performItemClick(null, 1, 1));
		host.step();
		TalkImportPhotoActivity phone = host.waitFor(TalkImportPhotoActivity.class, 2000);
		// The photo grid fills asynchronously, so the test waits for the first CheckBox; ticking
		// it selects the single photo.
		assertTrue(host.runUntil(10000, () -> find(phone.getWindow().getDecorView(), CheckBox.class) != null));
		find(phone.getWindow().getDecorView(), CheckBox.class).performClick();
		host.step();
		host.click(phone.findViewById(R.id.confirm_button));
		// Confirming returns to the same composer instance, not to a new one.
		assertTrue(host.waitFor(AddTalkActivity.class, 2000) == compose);
		assertEquals(1, AddTalkActivity.uploadList.size());
		// A photo chosen from the phone is kept by its local path until it is uploaded.
		assertEquals(taken.getAbsolutePath(), AddTalkActivity.uploadList.get(0).getFilepath());

		tapAgain(compose.findViewById(R.id.talk_detail_share));
		assertTrue(host.runUntil(20000, () -> !server.topics.of(circle.circleId).isEmpty()));
		Topics.Topic t = server.topics.of(circle.circleId).get(0);
		assertEquals("三月的照片", t.topicTitle);
		assertEquals(1, t.topicPicList.size());
	}
}

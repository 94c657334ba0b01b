/*
 * Walks a circle admin through an activity topic: opening its page, composing a taking-part topic,
 * being refused while it has no photo, posting it with a photo, and marking it elite. The test
 * uses the TalkTestCase helpers, such as adminOfCircle, openTopic, addPhoto, loadPage and more. It
 * waits on the local server, on the page's upload bar and on WebView reloads to see each step
 * finish.
 */
package com.mivaro.babeshow.core.talk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.mivaro.babeshow.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import localserver.Topics;

/** J12 and J3: an activity topic's page, and taking part in it with a topic that has photos. */
public class ActivityTopicTest extends TalkTestCase {

	@Test
	public void takingPartInAnActivityNeedsAPhotoAndShowsOnItsPage() {
		adminOfCircle("13800000051");
		Topics.Topic activity = server.topics.post(account, circle, "晒晒宝宝的笑脸", "每人一张", Topics.ACTIVITY, null,
				List.of());

		ActivityTalkDetailActivity page = (ActivityTalkDetailActivity) openTopic(activity);
		assertEquals("活动", ((TextView) page.findViewById(R.id.talk_title)).getText().toString());
		page(page).tap("我要参与");
		AddTalkActivity compose = host.waitFor(AddTalkActivity.class, 2000);
		((EditText) compose.findViewById(R.id.talk_commemt_title)).setText("笑得最甜");
		// The first send has no photo, so the composer must refuse it with the toast and post
		// nothing.
		tapAgain(compose.findViewById(R.id.talk_detail_share));
		assertEquals("发表活动话题必须添加图片", ShadowToast.getTextOfLatestToast());

		addPhoto(compose, addTile((GridView) compose.findViewById(R.id.talk_commemt_pic)), jpeg(2));
		tapAgain(compose.findViewById(R.id.talk_detail_share));
		// Allows up to 20 s for the photo upload and the post to reach the server as a child of
		// the activity.
		assertTrue(host.runUntil(20000, () -> server.topics.children(activity).size() == 1));
		Topics.Topic part = server.topics.children(activity).get(0);
		assertEquals("笑得最甜", part.topicTitle);
		assertEquals(1, part.topicPicList.size());
		assertTrue(host.top() == page);
		TextView bar = (TextView) page.findViewById(R.id.uploading_info);
		assertTrue(host.runUntil(5000, () -> "话题发布成功".contentEquals(bar.getText())));
		assertTrue(page(page).shows("笑得最甜"));

		// the admin marks the taking-part topic elite on its own page; back on the activity, the page reloads
		loadPage(page).tap("笑得最甜");
		TalkDetailActivity detail = host.waitFor(TalkDetailActivity.class, 2000);
		loadPage(detail);
		more(detail, R.id.txt_elite);
		assertTrue(host.runUntil(10000, () -> "加精成功".equals(ShadowToast.getTextOfLatestToast())));
		// The reload count is taken before going back, so the later check proves the page reloaded
		// on return and does not count earlier loads.
		int reloads = shadowOf(webView(page)).getReloadInvocations();
		host.back();
		assertTrue(host.top() == page);
		host.run(1000);
		assertTrue(shadowOf(webView(page)).getReloadInvocations() > reloads);
		// part is the server's own record, so the elite flag is read from it directly without
		// fetching it.
		assertEquals(1, part.topicIsGood);
	}
}

/*
 * Tests the circle's topic list screen, launched with the Intent that openCircle builds in the
 * same way the circle list does. One test loads the list's page, checks the cookie the app set for
 * it, switches the all/elite filter and taps a topic. The other sends the list's refresh broadcast
 * and leaves right after, checking that the screen is destroyed.
 */
package com.mivaro.babeshow.core.talk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.CookieManager;
import android.widget.TextView;

import com.mivaro.babeshow.MainApplication;
import com.mivaro.babeshow.R;
import com.mivaro.babeshow.core.babyshow.model.CircleInterfaceModel;

import org.junit.Test;

import java.util.List;

import localserver.Topics;

/** J1: a circle's topics, all or the elite ones, as the circle list opens them. */
public class TopicListTest extends TalkTestCase {

	/** The circle list's Intent for a circle of "my circles" (CircleFragment). */
	static Intent openCircle(localserver.Circles.Circle circle) {
		CircleInterfaceModel model = new CircleInterfaceModel();
		model.setUrl(circle.url);
		// The server keeps the id and type as strings, while the model takes ints, so both are
		// parsed.
		model.setCircleId(Integer.parseInt(circle.circleId));
		model.setCircleName(circle.circleName);
		model.setCircleType(Integer.parseInt(circle.circleType));
		model.setIsJoined(2);
		return new Intent().putExtra("circle_goto_topic_list", model);
	}

	@Test
	public void browsingACircleShowsItsTopicsAllOrElite() {
		adminOfCircle("13800000001");
		server.topics.post(account, circle, "宝宝几个月加辅食", "六个月左右", Topics.COMMON, null, List.of());
		Topics.Topic rice = server.topics.post(account, circle, "米粉怎么冲", "温水就好", Topics.COMMON, null, List.of());
		// Set straight on the server's object, so the page and the detail Intent's isGood see it.
		rice.topicIsGood = 1;

		TalklistActivity list = host.launch(TalklistActivity.class, openCircle(circle));
		assertEquals(circle.url, shadowOf(webView(list)).getLastLoadedUrl());
		Page page = loadPage(list);
		assertEquals("宝宝辅食圈", ((TextView) list.findViewById(R.id.talk_title)).getText().toString());
		// the page is asked for as the signed-in member
		String token = MainApplication.getInstance().getUser_2().getToken();
		// This token cookie is what lets Page.fetch get the page as the member.
		assertTrue(CookieManager.getInstance().getCookie(circle.url).contains("token=" + token));

		TextView filter = (TextView) list.findViewById(R.id.talk_info);
		host.click(filter);
		// The filter switches by calling the page's script, and its label then offers the other
		// choice.
		assertEquals("javascript:goToGoodTopics()", shadowOf(webView(list)).getLastLoadedUrl());
		assertEquals("全部", filter.getText().toString());
		host.click(filter);
		assertEquals("javascript:goToAllTopics()", shadowOf(webView(list)).getLastLoadedUrl());

		page.tap("米粉怎么冲");
		TalkDetailActivity detail = host.waitFor(TalkDetailActivity.class, 2000);
		assertEquals(String.valueOf(rice.topicId), detail.getIntent().getStringExtra("topicId"));
		// rice's elite flag reaches the detail screen as the string "1".
		assertEquals("1", detail.getIntent().getStringExtra("isGood"));
		assertEquals(rice.url, shadowOf(webView(detail)).getLastLoadedUrl());
	}

	@Test
	public void leavingTheListRightAfterASwitchAskedFromADetailDoesNotCrash() {
		adminOfCircle("13800000002");
		TalklistActivity list = host.launch(TalklistActivity.class, openCircle(circle));
		// an activity topic's page, going back, asks the list to switch between all and elite topics (mode 2)
		list.sendBroadcast(new Intent("talklist_broadcast_refresh").putExtra("isrefreshAll", "2"));
		host.back();
		host.run(1000);
		assertTrue(list.isDestroyed());
	}
}

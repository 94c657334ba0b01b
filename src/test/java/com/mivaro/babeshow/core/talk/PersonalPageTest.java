/*
 * Checks the person page (PersonalTalkActivity) online and offline. Each test seeds the local
 * server with members, topics and replies, opens the page, and finds its topic and reply lists by
 * the adapter class that draws them, using list and listIn. rows counts their data rows without
 * the header, and tapRow taps one row. After server.stop the page is opened again and must show
 * the rows it last received for that account. The second test uses two people to check that what
 * is kept belongs to the person the page is opened for.
 */
package com.mivaro.babeshow.core.talk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.mivaro.babeshow.AppHost;
import com.mivaro.babeshow.R;
import com.mivaro.babeshow.core.talk.adapter.SearchReplyAdapter;
import com.mivaro.babeshow.core.talk.adapter.SearchTopicAdapter;
import com.mivaro.babeshow.core.talk.bean.replyBean;
import com.mivaro.babeshow.core.talk.bean.topicBean;

import org.junit.Test;

import java.util.List;

import localserver.Accounts;
import localserver.Families;
import localserver.Topics;

/** J13: a person's page, opened from a circle's page: the profile, their topics and their replies. */
public class PersonalPageTest extends TalkTestCase {

	@Test
	public void aPersonsPageShowsTheProfileTopicsAndReplies() {
		adminOfCircle("13800000031");
		Accounts.Account mom = member("13800000032", "豆豆妈");
		Families.Family home = server.families.create(mom, "豆豆的家", "妈妈");
		server.families.addBaby(home, "豆豆", "1", "2015-03-08");
		Topics.Topic walk = server.topics.post(mom, circle, "带宝宝散步", "", Topics.COMMON, null, List.of());
		Topics.Topic mine = server.topics.post(account, circle, "辅食怎么做", "", Topics.COMMON, null, List.of());
		// Replies through the API with a fresh token for mom, so the reply is stored as hers on
		// the admin's topic.
		api("reply/addReply.do", server.accounts.newToken(mom), "topicId", mine.topicId, "replyContent", "蒸南瓜");
		// Set directly on the server record after posting, so the topic is pinned when it is
		// opened and the detail intent carries isTop "1".
		walk.topicIsTop = 1;

		TalklistActivity list = host.launch(TalklistActivity.class, TopicListTest.openCircle(circle));
		Page circlePage = loadPage(list);
		circlePage.tap("豆豆妈");
		PersonalTalkActivity person = host.waitFor(PersonalTalkActivity.class, 2000);
		// Waits for the profile name to appear before collecting all the texts; the result of this
		// wait is not asserted, and the next lines do the checking.
		host.runUntil(10000, () -> "豆豆妈".contentEquals(((TextView) person.findViewById(R.id.tv_name)).getText()));
		List<String> texts = AppHost.texts(person);
		assertTrue(texts.toString(), texts.contains("豆豆妈"));
		assertTrue(texts.toString(), ((TextView) person.findViewById(R.id.tv_date)).getText().toString().startsWith("宝宝"));
		assertTrue(texts.toString(), texts.contains("TA的话题") && texts.contains("TA的回复"));

		// mom has one topic of her own; the topic she replied to belongs to the admin, so it is
		// not in her topic list.
		AdapterView<?> topics = list(person, SearchTopicAdapter.class);
		assertTrue(host.runUntil(10000, () -> rows(topics) == 1));
		// Reads item 1 rather than 0, because position 0 of the wrapped adapter is the header.
		assertEquals("带宝宝散步", ((topicBean) topics.getAdapter().getItem(1)).getTopicTitle());
		tapRow(topics, 1);
		TalkDetailActivity detail = host.waitFor(TalkDetailActivity.class, 2000);
		assertEquals(String.valueOf(walk.topicId), detail.getIntent().getStringExtra("topicId"));
		assertEquals("1", detail.getIntent().getStringExtra("isTop"));
		assertEquals("0", detail.getIntent().getStringExtra("isGood"));
		// A topic opened from this list gets no circleAdminId extra, unlike the reply opened from
		// the reply list below.
		assertNull(detail.getIntent().getStringExtra("circleAdminId"));
		host.back();

		AdapterView<?> replies = list(person, SearchReplyAdapter.class);
		assertTrue(host.runUntil(10000, () -> rows(replies) == 1));
		assertEquals("蒸南瓜", ((replyBean) replies.getAdapter().getItem(1)).getReplyContent());
		tapRow(replies, 1);
		TalkCommentDetailActivity comment = host.waitFor(TalkCommentDetailActivity.class, 2000);
		// For a reply, the signed-in admin's id is passed as circleAdminId, the replier's as
		// replyAdminId, and no topicAdminId is passed.
		assertEquals(account.accountId, comment.getIntent().getStringExtra("circleAdminId"));
		assertEquals(mom.accountId, comment.getIntent().getStringExtra("replyAdminId"));
		assertNull(comment.getIntent().getStringExtra("topicAdminId"));
		host.back();

		// offline (the circle's page stays shown), each list shows what it last received
		server.stop();
		circlePage.tap("豆豆妈");
		PersonalTalkActivity again = host.waitFor(PersonalTalkActivity.class, 2000);
		AdapterView<?> cachedTopics = list(again, SearchTopicAdapter.class);
		AdapterView<?> cachedReplies = list(again, SearchReplyAdapter.class);
		// Allows 30 s, because the lists must fill while every request to the server fails.
		assertTrue(host.runUntil(30000, () -> rows(cachedTopics) == 1 && rows(cachedReplies) == 1));
		assertEquals("带宝宝散步", ((topicBean) cachedTopics.getAdapter().getItem(1)).getTopicTitle());
		assertEquals("蒸南瓜", ((replyBean) cachedReplies.getAdapter().getItem(1)).getReplyContent());
	}

	@Test
	public void offlineAPersonsPageShowsThatPersonsTopicsAndReplies() {
		adminOfCircle("13800000033");
		Accounts.Account mom = member("13800000034", "豆豆妈");
		Accounts.Account dad = member("13800000035", "豆豆爸");
		Topics.Topic mine = server.topics.post(account, circle, "辅食怎么做", "", Topics.COMMON, null, List.of());
		server.topics.post(mom, circle, "带宝宝散步", "", Topics.COMMON, null, List.of());
		server.topics.post(dad, circle, "周末去哪玩", "", Topics.COMMON, null, List.of());
		api("reply/addReply.do", server.accounts.newToken(mom), "topicId", mine.topicId, "replyContent", "蒸南瓜");
		api("reply/addReply.do", server.accounts.newToken(dad), "topicId", mine.topicId, "replyContent", "煮小米粥");
		// Visits mom's page and then dad's while online, so dad's lists are the ones received
		// last.
		for (Accounts.Account a : List.of(mom, dad)) {
			PersonalTalkActivity page = host.launch(PersonalTalkActivity.class,
					new Intent().putExtra("accountId", a.accountId));
			AdapterView<?> topics = list(page, SearchTopicAdapter.class);
			AdapterView<?> replies = list(page, SearchReplyAdapter.class);
			assertTrue(host.runUntil(10000, () -> rows(topics) == 1 && rows(replies) == 1));
		}

		// offline, mom's page shows what was received for mom, not for dad who was looked at last
		server.stop();
		PersonalTalkActivity again = host.launch(PersonalTalkActivity.class,
				new Intent().putExtra("accountId", mom.accountId));
		AdapterView<?> cachedTopics = list(again, SearchTopicAdapter.class);
		AdapterView<?> cachedReplies = list(again, SearchReplyAdapter.class);
		assertTrue(host.runUntil(30000, () -> rows(cachedTopics) == 1 && rows(cachedReplies) == 1));
		assertEquals("带宝宝散步", ((topicBean) cachedTopics.getAdapter().getItem(1)).getTopicTitle());
		assertEquals("蒸南瓜", ((replyBean) cachedReplies.getAdapter().getItem(1)).getReplyContent());
	}

	/** The list on the page whose rows the adapter of the class draws. */
	private static AdapterView<?> list(Activity a, Class<?> adapterClass) {
		// Searches from the decor view, so a list anywhere in the window is found, and the first
		// match in pre-order wins.
		AdapterView<?> found = listIn(a.getWindow().getDecorView(), adapterClass);
		if (found == null) {
			// Fails with the adapter's name instead of returning null, so a missing list is
			// reported at the point where it is looked up.
			throw new AssertionError("no list of " + adapterClass.getSimpleName());
		}
		return found;
	}

	private static AdapterView<?> listIn(View v, Class<?> adapterClass) {
		if (v instanceof AdapterView) {
			Object adapter = ((AdapterView<?>) v).getAdapter();
			// A ListView with a header wraps its adapter in a HeaderViewListAdapter, so the class
			// is matched against the wrapped adapter.
			if (adapter instanceof HeaderViewListAdapter) {
				adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
			}
			if (adapterClass.isInstance(adapter)) {
				return (AdapterView<?>) v;
			}
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				AdapterView<?> f = listIn(((ViewGroup) v).getChildAt(i), adapterClass);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	/** The rows the list shows (its header, the pull-to-refresh one, not counted). */
	private static int rows(AdapterView<?> list) {
		ListAdapter a = (ListAdapter) list.getAdapter();
		// With one header and two items, getCount gives 3 and this returns 2; an adapter without
		// the wrapper is counted as it is.
		return a instanceof HeaderViewListAdapter ? a.getCount() - ((HeaderViewListAdapter) a).getHeadersCount()
				: a.getCount();
	}

	private void tapRow(AdapterView<?> list, int position) {
		// performItemClick returns false when no item click listener is set, so the assert fails
		// if the row cannot be tapped; host.step then lets the activity that was started come up.
		assertTrue(list.performItemClick(null, position, list.getItemIdAtPosition(position)));
		host.step();
	}
}

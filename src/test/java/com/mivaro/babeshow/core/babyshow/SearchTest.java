/*
 * Robolectric tests for SearchActivity's topic, reply and circle tabs, run against topics and
 * circles posted to the local server. Each search types into the shared text box, taps search and
 * finds the list of whichever tab is visible. Opening a result is checked through the extras of
 * the detail screen it starts. The offline test checks that cached results are kept per keyword.
 */
package com.mivaro.babeshow.core.babyshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.mivaro.babeshow.AppHost;
import com.mivaro.babeshow.R;
import com.mivaro.babeshow.core.babyshow.activity.SearchActivity;
import com.mivaro.babeshow.core.talk.TalkCommentDetailActivity;
import com.mivaro.babeshow.core.talk.TalkDetailActivity;

import org.junit.Test;

import java.io.IOException;
import java.util.List;

import lib.pullrefresh.PullToRefreshListView;
import localserver.Accounts;
import localserver.Circles;
import localserver.Topics;

/** Searching topics, replies and circles by keyword (SearchActivity and its three tabs). */
public class SearchTest extends CircleTestCase {

	/** The result list of the tab that shows. */
	private static ListView results(Activity a) {
		// Tabs switch which list is visible, so the list is found from the decor view on each call
		// rather than by id.
		ListView found = shownList(a.getWindow().getDecorView());
		if (found == null) {
			throw new AssertionError("no result list shows");
		}
		return found;
	}

	private static ListView shownList(View v) {
		// Depth-first in child order; the first visible pull-to-refresh list wins. isShown
		// requires the view and all its ancestors to be visible.
		if (v instanceof PullToRefreshListView && v.isShown()) {
			return ((PullToRefreshListView) v).getRefreshableView();
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				ListView l = shownList(((ViewGroup) v).getChildAt(i));
				if (l != null) {
					return l;
				}
			}
		}
		return null;
	}

	/** Types the keyword and taps 搜索; answers the rows found. */
	private ListView search(SearchActivity screen, String keyword, int rows) {
		((EditText) screen.findViewById(R.id.comment_text)).setText(keyword);
		host.click(screen.findViewById(R.id.search));
		ListView list = results(screen);
		// Header rows are subtracted from the count. The count is checked again after 200 ms so
		// that rows arriving late would fail the test.
		assertTrue(host.runUntil(5000, () -> list.getAdapter().getCount() - list.getHeaderViewsCount() == rows));
		host.run(200);
		assertEquals(rows, list.getAdapter().getCount() - list.getHeaderViewsCount());
		return list;
	}

	@Test
	public void topicsRepliesAndCirclesAreFoundByKeyword() throws IOException {
		Accounts.Account admin = parent("13800001451", "乐乐妈");
		Accounts.Account author = parent("13800001452", "豆豆妈");
		Circles.Circle open = circle(admin, "辅食交流会", Circles.PUBLIC, "宝宝辅食一起聊");
		server.circles.join(open, author);
		Circles.Circle secret = circle(admin, "辅食私房菜", Circles.SECRET, "只对成员开放");
		Topics.Topic pumpkin = server.topics.post(author, open, "南瓜泥怎么做", "求做法", Topics.COMMON, null, List.of());
		server.topics.post(author, open, "米粉哪家好", "求推荐", Topics.COMMON, null, List.of());
		server.topics.post(admin, secret, "南瓜饼秘方", "只给成员看", Topics.COMMON, null, List.of());
		reply(admin, pumpkin, "蒸熟压成泥就行");
		storeFamily("13800001450");
		signIn();
		// the baby-show tab's search opens it without extras, on the topic tab
		SearchActivity screen = host.launch(SearchActivity.class, new Intent());

		// Two topics contain the keyword, but the one in the secret circle is not found, so one
		// result is expected.
		ListView topics = search(screen, "南瓜", 1);
		tapRow(topics, "南瓜泥怎么做");
		TalkDetailActivity topic = host.waitFor(TalkDetailActivity.class, 3000);
		Intent opened = topic.getIntent();
		assertEquals(String.valueOf(pumpkin.topicId), opened.getStringExtra("topicId"));
		assertEquals(admin.accountId, opened.getStringExtra("circleAdminId"));
		assertEquals(author.accountId, opened.getStringExtra("topicAdminId"));
		// The topic is a COMMON post, so it opens with isTop "0".
		assertEquals("0", opened.getStringExtra("isTop"));
		host.back();
		host.waitFor(SearchActivity.class, 3000);

		host.click(screen.findViewById(R.id.reply));
		ListView replies = search(screen, "压成泥", 1);
		row(replies, "乐乐妈", "蒸熟压成泥就行", "南瓜泥怎么做");
		tapRow(replies, "蒸熟压成泥就行");
		TalkCommentDetailActivity reply = host.waitFor(TalkCommentDetailActivity.class, 3000);
		opened = reply.getIntent();
		assertEquals(String.valueOf(pumpkin.topicId), opened.getStringExtra("topicId"));
		assertEquals(admin.accountId, opened.getStringExtra("circleAdminId"));
		assertEquals(author.accountId, opened.getStringExtra("topicAdminId"));
		// For a reply, replyAdminId is the account that wrote the reply, here the circle admin.
		assertEquals(admin.accountId, opened.getStringExtra("replyAdminId"));
		host.back();
		host.waitFor(SearchActivity.class, 3000);

		host.click(screen.findViewById(R.id.circle));
		// Circle search finds the secret circle too, so both circles show join buttons.
		ListView circles = search(screen, "辅食", 2);
		row(circles, "辅食私房菜", "加入");
		host.click(shown(row(circles, "辅食交流会"), "加入"));
		toast("加入圈子成功");
		// Joining a public circle from the results adds the member at once, with no review step.
		assertTrue(open.memberIds.contains(account.accountId));
		assertTrue(host.runUntil(3000, () -> AppHost.withText(circles, "已加入") != null));
		row(circles, "辅食交流会", "已加入");
	}

	@Test
	public void offlineATopicSearchShowsThatKeywordsCachedTopics() {
		Accounts.Account author = parent("13800001461", "豆豆妈");
		Circles.Circle open = circle(author, "辅食交流会", Circles.PUBLIC, "宝宝辅食一起聊");
		server.topics.post(author, open, "南瓜泥怎么做", "求做法", Topics.COMMON, null, List.of());
		server.topics.post(author, open, "米粉哪家好", "求推荐", Topics.COMMON, null, List.of());
		storeFamily("13800001460");
		signIn();
		SearchActivity screen = host.launch(SearchActivity.class, new Intent());
		// Each keyword is searched once online; the second search, with a different keyword, is
		// the last one cached.
		search(screen, "南瓜", 1);
		search(screen, "米粉", 1);

		// offline, searching 南瓜 again shows what was found for it, not the last search's topics
		server.stop();
		((EditText) screen.findViewById(R.id.comment_text)).setText("南瓜");
		host.click(screen.findViewById(R.id.search));
		ListView cached = results(screen);
		assertTrue(host.runUntil(30000, () -> AppHost.withText(cached, "南瓜泥怎么做") != null));
		// The offline result must contain only the first keyword's topic, so the cache is kept per
		// keyword rather than as one last result.
		assertNull(AppHost.withText(cached, "米粉哪家好"));
	}
}

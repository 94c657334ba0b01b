/*
 * Tests the follow feed on the baby-show tab. The user posts a topic that another parent answers,
 * replies to another topic, and a third topic that does not involve them exists. The feed must
 * list the two topics and the reply to the user's own, but not the unrelated topic. The test also
 * checks the extras each row passes to the topic and reply screens, and that unfollowing a reply
 * from its page removes it once the feed reloads.
 */
package com.mivaro.babeshow.core.babyshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabHost;

import com.mivaro.babeshow.R;
import com.mivaro.babeshow.core.babyshow.model.FocusComment;
import com.mivaro.babeshow.core.home.HomeActivity;
import com.mivaro.babeshow.core.talk.TalkCommentDetailActivity;
import com.mivaro.babeshow.core.talk.TalkDetailActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import lib.pullrefresh.PullToRefreshListView;
import localserver.Accounts;
import localserver.Circles;
import localserver.Topics;

/** The follow feed (关注): the topics I posted or replied to, the replies to mine, less what I unfollowed. */
public class FocusTest extends CircleTestCase {

	/** The feed's rows: a topic row by its title, a reply row by its text. */
	private static List<String> feed(ListView list) {
		List<String> rows = new ArrayList<>();
		// Walks the adapter past its header views; a row with isTopic 1 is named by its title, any
		// other row by its reply text.
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
			FocusComment.Data d = (FocusComment.Data) list.getAdapter().getItem(i);
			rows.add(d.getIsTopic() == 1 ? d.getTopicTitle() : d.getReplyContent());
		}
		return rows;
	}

	@Test
	public void theFeedShowsWhatConcernsMeAndForgetsWhatIUnfollow() throws IOException {
		Accounts.Account other = parent("13800001461", "豆豆妈");
		Circles.Circle c = circle(other, "辅食交流会", Circles.PUBLIC, "宝宝辅食一起聊");
		HomeActivity home = homeAs("13800001460");
		server.circles.join(c, account);
		Topics.Topic mine = server.topics.post(account, c, "南瓜泥怎么做", "求做法", Topics.COMMON, null, List.of());
		// Set directly on the server's topic, so its row later opens with isGood "1".
		mine.topicIsGood = 1;
		Topics.Reply answer = reply(other, mine, "蒸熟压成泥就行");
		Topics.Topic theirs = server.topics.post(other, c, "米粉哪家好", "求推荐", Topics.COMMON, null, List.of());
		reply(account, theirs, "我家用的某牌");
		server.topics.post(other, c, "今天去打疫苗", "有点哭", Topics.COMMON, null, List.of());

		((TabHost) home.findViewById(R.id.tab_host)).setCurrentTab(1);
		host.step();
		// The focus button switches the tab from the circle list to the follow feed.
		host.click(home.findViewById(R.id.focus));
		PullToRefreshListView pull = (PullToRefreshListView) home.findViewById(R.id.pull_focuslistview);
		ListView list = pull.getRefreshableView();
		assertTrue(host.runUntil(5000, () -> feed(list).size() == 3));
		// my topic, the topic I replied to, and the reply to mine; not the topic I have nothing to do with
		assertTrue(feed(list).toString(), feed(list).containsAll(List.of("南瓜泥怎么做", "米粉哪家好", "蒸熟压成泥就行")));
		// The reply's row shows the replier, the reply text and the title of the topic it answers.
		row(list, "豆豆妈", "蒸熟压成泥就行", "南瓜泥怎么做");

		tapRow(list, "米粉哪家好");
		TalkDetailActivity topic = host.waitFor(TalkDetailActivity.class, 3000);
		assertEquals(String.valueOf(theirs.topicId), topic.getIntent().getStringExtra("topicId"));
		// The extras carry ids as strings; circleAdminId is the circle's admin, here also the
		// topic's author.
		assertEquals(other.accountId, topic.getIntent().getStringExtra("circleAdminId"));
		assertEquals("0", topic.getIntent().getStringExtra("isTop"));
		host.back();
		host.waitFor(HomeActivity.class, 3000);
		tapRow(list, "南瓜泥怎么做");
		topic = host.waitFor(TalkDetailActivity.class, 3000);
		assertEquals("1", topic.getIntent().getStringExtra("isGood"));
		host.back();
		host.waitFor(HomeActivity.class, 3000);

		// unfollowing the reply on its page (more, 取消关注) takes it off the feed
		tapRow(list, "蒸熟压成泥就行");
		TalkCommentDetailActivity reply = host.waitFor(TalkCommentDetailActivity.class, 3000);
		assertEquals(String.valueOf(answer.replyId), reply.getIntent().getStringExtra("replyId"));
		// comefrom tells the reply screen it was opened from the follow feed.
		assertEquals("FocusFragment", reply.getIntent().getStringExtra("comefrom"));
		host.click(reply.findViewById(R.id.talk_detail_more));
		// The more menu is a PopupWindow, reached through the application shadow's latest popup.
		PopupWindow more = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		host.click(more.getContentView().findViewById(R.id.txt_focus));
		toast("取消关注成功");
		host.back();
		host.waitFor(HomeActivity.class, 3000);
		// The feed keeps the row until it reloads, so it is pulled down to refresh.
		pullDown(pull);
		assertTrue(host.runUntil(5000, () -> feed(list).size() == 2));
		assertTrue(feed(list).containsAll(List.of("南瓜泥怎么做", "米粉哪家好")));
	}
}

/*
 * Tests the topic screen against the local server. Each test sets up accounts, a circle and a
 * topic on the server, opens the topic through the circle's list with openTopic, and drives the
 * screen's views, its more menu and the page's bridge calls. Replies and comments by other members
 * are posted through api with those accounts' tokens, so the app meets them as server data. The
 * checks cover both the server's records and what the app shows: toasts, dialogs, menu labels and
 * the last address its WebView loaded.
 */
package com.mivaro.babeshow.core.talk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mivaro.babeshow.AppHost;
import com.mivaro.babeshow.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import localserver.Accounts;
import localserver.Messages;
import localserver.Topics;

/** J5, J6, J10, J11: reading a topic and replying, commenting on a reply, deleting a reply, the admin's menu. */
public class TopicDetailTest extends TalkTestCase {

	@Test
	public void replyingToATopicShowsTheReplyAndTellsItsAuthor() {
		adminOfCircle("13800000011");
		Accounts.Account author = member("13800000012", "豆豆妈");
		Topics.Topic t = server.topics.post(author, circle, "宝宝夜醒怎么办", "一晚上醒三次", Topics.COMMON, null, List.of());

		Activity detail = openTopic(t);
		assertTrue(detail.findViewById(R.id.talk_detail_more).isEnabled());
		((EditText) detail.findViewById(R.id.talk_commemt)).setText("我家也是，睡前喝点奶");
		tapAgain(detail.findViewById(R.id.submit));

		// The reply is sent in the background, so the test waits up to 10 s for the server to hold
		// it.
		assertTrue(host.runUntil(10000, () -> server.topics.replies(t).size() == 1));
		Topics.Reply r = server.topics.replies(t).get(0);
		assertEquals("我家也是，睡前喝点奶", r.replyContent);
		assertEquals(account.accountId, r.creator);
		// The upload bar's text is only waited for; the toast check below is what must hold.
		host.runUntil(3000, () -> "跟帖发布成功".contentEquals(
				((TextView) detail.findViewById(R.id.uploading_info)).getText()));
		assertEquals("跟帖发布成功", ShadowToast.getTextOfLatestToast());
		// After a reply the app refreshes through the page's script rather than reloading.
		// page(detail) below still fetches the topic's address, since page skips javascript:
		// loads.
		assertEquals("javascript:refreshReplyList()", shadowOf(webView(detail)).getLastLoadedUrl());
		assertTrue(page(detail).shows("我家也是，睡前喝点奶"));
		// The topic's author is told through a server message carrying the reply's text.
		Messages.Msg told = server.messages.of(author.accountId).get(0);
		assertEquals("我家也是，睡前喝点奶", told.msgContent);
	}

	@Test
	public void aReplyNeedsTextAndTheCircleMembership() {
		storeFamily("13800000013");
		signIn();
		Accounts.Account admin = server.accounts.register("13800000014", "abc12345", "圈主");
		// The circle belongs to another account, and the signed-in one never joins it.
		circle = server.circles.create(admin, "宝宝玩具圈", localserver.Circles.PUBLIC);
		Topics.Topic t = server.topics.post(admin, circle, "晒晒宝宝的玩具", "", Topics.COMMON, null, List.of());

		Activity detail = openTopic(t);
		// An empty reply is refused on the phone with a toast.
		tapAgain(detail.findViewById(R.id.submit));
		assertEquals("回复内容不能为空", ShadowToast.getTextOfLatestToast());

		((EditText) detail.findViewById(R.id.talk_commemt)).setText("好多玩具");
		tapAgain(detail.findViewById(R.id.submit));
		// The membership refusal comes as a dialog. If it never shows, the latest toast is printed
		// as the failure message.
		assertTrue(ShadowToast.getTextOfLatestToast(), host.runUntil(10000, () -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().isShowing()));
		assertTrue(AppHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
				.contains("加入圈子才能发表话题和跟帖哦！"));
	}

	@Test
	public void commentingOnAReplyAnswersThePersonTapped() {
		adminOfCircle("13800000015");
		Accounts.Account author = member("13800000016", "豆豆妈");
		Accounts.Account other = member("13800000017", "乐乐爸");
		Topics.Topic t = server.topics.post(author, circle, "几点睡觉合适", "", Topics.COMMON, null, List.of());
		Topics.Reply r = reply(other, t, "九点前吧");

		Activity detail = openTopic(t);
		// Tapping the reply's text on the topic's page opens its comment screen at the reply's
		// address.
		page(detail).tap("九点前吧");
		TalkCommentDetailActivity comments = host.waitFor(TalkCommentDetailActivity.class, 2000);
		assertEquals(r.url, shadowOf(webView(comments)).getLastLoadedUrl());
		Page page = loadPage(comments);
		// The comment screen's page also hands the app its count through getReplyCntParams, played
		// here by hand.
		page.run("getReplyCntParams");
		comment(author, r, "我们十点");
		// The author's comment was added after the page was fetched, so the page is fetched again
		// to get a link for 豆豆妈.
		page = page(comments);
		page.tap("豆豆妈");
		EditText text = (EditText) comments.findViewById(R.id.talk_commemt);
		// Tapping a commenter's name aims the box at that person, and the new comment carries them
		// as replyToPerson.
		assertEquals("回复豆豆妈:", text.getHint().toString());
		text.setText("十点有点晚");
		tapAgain(comments.findViewById(R.id.submit));

		assertTrue(host.runUntil(10000, () -> "回复成功".equals(ShadowToast.getTextOfLatestToast())));
		// r is the server's own reply object, so its comments list already holds the new comment.
		assertEquals(2, r.comments.size());
		Topics.Comment c = r.comments.get(1);
		assertEquals("十点有点晚", c.commentContent);
		assertEquals(author.accountId, c.replyToPerson);
		assertEquals(account.accountId, c.creator);
		// After commenting, the WebView's last load is still the reply's address, not a
		// javascript: call.
		assertEquals(r.url, shadowOf(webView(comments)).getLastLoadedUrl());
		assertEquals("十点有点晚", server.messages.of(author.accountId).get(0).msgContent);
	}

	@Test
	public void theAdminTopsMarksEliteAndDeletesOthersRepliesAndTopics() {
		adminOfCircle("13800000018");
		Accounts.Account author = member("13800000019", "豆豆妈");
		Topics.Topic t = server.topics.post(author, circle, "推荐绘本", "", Topics.COMMON, null, List.of());
		reply(author, t, "好饿的毛毛虫");

		Activity detail = openTopic(t);
		// Each menu action toggles: its label turns to the undo, and the second 加精 tap below
		// undoes the first.
		more(detail, R.id.txt_up);
		assertTrue(host.runUntil(10000, () -> "置顶成功".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(1, t.topicIsTop);
		assertEquals("取消置顶", moreItem(R.id.txt_up).getText().toString());
		more(detail, R.id.txt_elite);
		assertTrue(host.runUntil(10000, () -> "加精成功".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(1, t.topicIsGood);
		assertEquals("取消加精", moreItem(R.id.txt_elite).getText().toString());
		more(detail, R.id.txt_elite);
		assertTrue(host.runUntil(10000, () -> "取消加精成功".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(0, t.topicIsGood);

		// the admin deletes the reply on its page; the topic's page below updates its replies
		page(detail).tap("好饿的毛毛虫");
		TalkCommentDetailActivity comments = host.waitFor(TalkCommentDetailActivity.class, 2000);
		loadPage(comments);
		more(comments, R.id.txt_delete);
		clickInDialog("删除");
		assertTrue(host.runUntil(10000, () -> server.topics.replies(t).isEmpty()));
		// Deleting the reply closes the comment screen and comes back to the same detail instance.
		assertTrue(host.waitFor(TalkDetailActivity.class, 2000) == detail);
		// Gives the detail screen time to refresh its replies after coming back.
		host.run(1000);
		assertEquals("javascript:refreshReplyList()", shadowOf(webView(detail)).getLastLoadedUrl());

		more(detail, R.id.txt_delete);
		clickInDialog("删除");
		// Deleting the topic removes it from the server and returns to the circle's list.
		assertTrue(host.runUntil(10000, () -> server.topics.topic(String.valueOf(t.topicId)) == null));
		assertTrue(host.waitFor(TalklistActivity.class, 2000) != null);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void onlyTheAdminModeratesTheAuthorMayDelete() {
		adminOfCircle("13800000020");
		Accounts.Account admin = account;
		Accounts.Account other = member("13800000021", "乐乐爸");
		// circle now points to a circle owned by other, so in what follows the signed-in account
		// is only a member.
		circle = server.circles.create(other, "乐乐爸的圈子", localserver.Circles.PUBLIC);
		server.circles.join(circle, admin);
		Topics.Topic mine = server.topics.post(admin, circle, "我的话题", "", Topics.COMMON, null, List.of());
		Topics.Topic notMine = server.topics.post(other, circle, "圈主的话题", "", Topics.COMMON, null, List.of());

		Activity detail = openTopic(mine);
		host.click(detail.findViewById(R.id.talk_detail_more));
		// A plain member on their own topic gets no top or elite item, but may delete.
		assertEquals(View.GONE, moreItem(R.id.txt_up).getVisibility());
		assertEquals(View.GONE, moreItem(R.id.txt_elite).getVisibility());
		assertEquals(View.VISIBLE, moreItem(R.id.txt_delete).getVisibility());
		host.back();

		detail = openTopic(notMine);
		host.click(detail.findViewById(R.id.talk_detail_more));
		// On someone else's topic a plain member gets no delete item.
		assertEquals(View.GONE, moreItem(R.id.txt_delete).getVisibility());
	}

	private Topics.Reply reply(Accounts.Account who, Topics.Topic t, String text) {
		String token = server.accounts.newToken(who);
		// ret "0" means the server took the reply; the newest reply in the list is the one just
		// posted.
		assertEquals("0", api("reply/addReply.do", token, "topicId", t.topicId, "replyContent", text).get("ret"));
		List<Topics.Reply> list = server.topics.replies(t);
		return list.get(list.size() - 1);
	}

	private void comment(Accounts.Account who, Topics.Reply r, String text) {
		String token = server.accounts.newToken(who);
		assertEquals("0", api("reply/addComment.do", token, "replyId", r.replyId, "commentContent", text).get("ret"));
	}
}

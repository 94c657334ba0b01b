/*
 * Tests what a plain member can do from a topic's more menu and page: unfollow, report, share and
 * open pictures. memberOfCircle sets the fields author and topic. It makes another account own the
 * circle and its one topic, and has the signed-in account join. Pictures are added through the
 * server's API with the author's token, so the topic's page lists them as the server serves them.
 */
package com.mivaro.babeshow.core.talk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.mivaro.babeshow.R;
import com.mivaro.babeshow.core.album.ImageDetailActivity;
import com.mivaro.babeshow.core.album.model.Diary;
import com.mivaro.babeshow.core.share.ShareActivity;
import com.mivaro.babeshow.core.share.model.ShareBean;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import localserver.Accounts;
import localserver.Reports;
import localserver.Topics;

/** J7, J8, J9, J15: unfollowing, reporting and sharing a topic; its pictures full screen. */
public class TopicMenuTest extends TalkTestCase {

	/**
	 * Set by memberOfCircle: the circle's owner and the author of topic.
	 */
	private Accounts.Account author;
	private Topics.Topic topic;

	/** I am a member of someone else's circle, where its admin has a topic. */
	private void memberOfCircle(String phone) {
		storeFamily(phone);
		signIn();
		// The author's phone keeps the member's first 10 digits and ends in 9, so each test has
		// two different phone numbers.
		author = server.accounts.register(phone.substring(0, 10) + "9", "abc12345", "豆豆妈");
		circle = server.circles.create(author, "宝宝睡眠圈", localserver.Circles.PUBLIC);
		server.circles.join(circle, account);
		topic = server.topics.post(author, circle, "宝宝几点睡", "八点半", Topics.COMMON, null, List.of());
	}

	@Test
	public void unfollowingATopicFromTheFollowFeed() {
		memberOfCircle("13800000041");
		// the follow feed (FocusFragment) opens a topic the user replied to
		Intent i = new Intent().putExtra("circleAdminId", author.accountId)
				.putExtra("topicId", String.valueOf(topic.topicId)).putExtra("topicAdminId", author.accountId)
				.putExtra("isTop", topic.topicIsTop).putExtra("isGood", topic.topicIsGood)
				.putExtra("topicTitle", topic.topicTitle).putExtra("url", topic.url)
				.putExtra("comefrom", "FocusFragment").putExtra("position", 0)
				.putExtra("topicType", "2").putExtra("topicReplyCnt", "1");
		TalkDetailActivity detail = host.launch(TalkDetailActivity.class, i);
		loadPage(detail);
		host.click(detail.findViewById(R.id.talk_detail_more));
		assertEquals(View.VISIBLE, moreItem(R.id.txt_focus).getVisibility());
		host.click(moreItem(R.id.txt_focus));
		assertTrue(host.runUntil(10000, () -> "取消关注成功".equals(ShadowToast.getTextOfLatestToast())));
		// After unfollowing, the item hides and the server no longer holds the follow.
		assertEquals(View.GONE, moreItem(R.id.txt_focus).getVisibility());
		assertFalse(server.topics.follows(account.accountId, topic.topicId, 0));
	}

	@Test
	public void reportingATopic() {
		memberOfCircle("13800000042");
		Activity detail = openTopic(topic);
		more(detail, R.id.txt_report);
		TalkReportActivity report = host.waitFor(TalkReportActivity.class, 2000);
		((EditText) report.findViewById(R.id.talk_report_content)).setText("广告");
		host.click(report.findViewById(R.id.talk_report));
		assertTrue(host.runUntil(10000, () -> "举报成功".equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(host.waitFor(TalkDetailActivity.class, 2000) == detail);
		Reports.Report r = server.reports.received.get(0);
		// The report names the topic by its id, with picType "4", the text typed and the
		// reporter's account.
		assertEquals(String.valueOf(topic.topicId), r.picId);
		assertEquals("4", r.picType);
		assertEquals("广告", r.picCont);
		assertEquals(account.accountId, r.accountId);
	}

	@Test
	public void sharingATopicOpensTheSharePopupWithItsPage() {
		memberOfCircle("13800000043");
		Activity detail = openTopic(topic);
		host.click(detail.findViewById(R.id.talk_detail_share));
		ShareActivity share = host.waitFor(ShareActivity.class, 2000);
		// The share screen gets sharefrom 49, isSharePic false, and a bean with the topic's title,
		// address and content.
		assertEquals(49, share.getIntent().getIntExtra("sharefrom", 0));
		assertFalse(share.getIntent().getBooleanExtra("isSharePic", true));
		ShareBean bean = (ShareBean) share.getIntent().getSerializableExtra("sharbean");
		assertEquals("宝宝几点睡", bean.shareTitle);
		assertEquals(topic.url, bean.shareWapUrl);
		assertEquals("八点半", bean.shareWxContent);
	}

	@Test
	public void aTopicsPicturesOpenFullScreen() {
		memberOfCircle("13800000044");
		String token = server.accounts.newToken(author);
		StringBuilder picIds = new StringBuilder();
		for (int n = 1; n <= 2; n++) {
			// Each picture is stored as a server file and then registered with addPic.do. The data
			// of each answer is joined into a comma-separated id list, so two pictures give
			// "first,second".
			String url = server.files.fileUrl(server.files.put("p" + n + ".jpg", jpeg(n)));
			picIds.append(n > 1 ? "," : "").append(api("picture/addPic.do", token, "familyId", "0", "picType", 5,
					"picDatetime", System.currentTimeMillis(), "rawPicUrl", url).get("data"));
		}
		// The topic is posted by the author with the picture ids, and its id comes back in data.
		Map<String, Object> posted = api("topic/addTopic.do", token, "circleId", circle.circleId, "topicTitle",
				"看我家宝宝", "topicContent", "", "topicType", 2, "picIds", picIds);
		assertEquals("0", posted.get("ret"));
		Topics.Topic withPictures = server.topics.topic(String.valueOf(posted.get("data")));

		Activity detail = openTopic(withPictures);
		// Taps the second picture: the full screen gets both pictures and starts at index 1.
		page(detail).tapPicture(1);
		ImageDetailActivity full = host.waitFor(ImageDetailActivity.class, 2000);
		Diary diary = (Diary) full.getIntent().getSerializableExtra("diary");
		assertEquals(2, diary.getList().size());
		assertEquals(withPictures.topicPicList.get(1).picUrl, diary.getList().get(1).getRpicUrl());
		assertEquals(1, full.getIntent().getIntExtra("index", 0));
	}
}

/*
 * Checks the screen of a single day against the local server. It covers what the screen shows for
 * a diary, photos and a comment, and posting, replying to and deleting a day's comments through
 * the popup box. It also covers how the screen closes when opened by id for a day with no pictures
 * left. Comment state is read straight from the server's Day object, which the posts change.
 */
package com.mivaro.babeshow.core.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.mivaro.babeshow.AppHost;
import com.mivaro.babeshow.R;
import com.mivaro.babeshow.core.home.HomeActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import localserver.Accounts;
import localserver.Albums;

/** One day with its diary, the babies' ages, its photos and its comments. */
public class DayTest extends AlbumTestCase {

	@Test
	public void aDayShowsItsDiaryTheBabysAgeItsPhotosAndComments() {
		storeFamily("13800012001");
		Albums.Pic first = photo("2016-05-03 09:30");
		// Three more photos on the same day make four, which the grid lays out as two rows.
		for (int i = 0; i < 3; i++) {
			photo("2016-05-03 1" + i + ":00");
		}
		Albums.Day day = server.albums.dayById(first.diaryId);
		// The diary text is set directly on the server's day before the screen loads it.
		day.diaryContent = "第一次翻身";
		server.albums.comment(grandma(), day, "真可爱", null);
		AlbumItemActivity a = openDay(startHome(), 0, 0);
		List<String> texts = AppHost.texts(a);
		assertTrue(texts.toString(), texts.containsAll(List.of("2016-05-03", "第一次翻身", "小宝(1岁1个月24天)",
				"妈妈记录", "查看1条评论", "真可爱", "奶奶1009")));
		ListView list = (ListView) a.findViewById(R.id.album_list);
		// Header views are subtracted so only the adapter's own rows count: two photo rows plus
		// one comment row.
		assertEquals("two rows of photos and a comment", 3, list.getAdapter().getCount() - list.getHeaderViewsCount());
	}

	@Test
	public void commentingOnADayReplyingAndDeletingMyComment() {
		storeFamily("13800012002");
		Albums.Pic pic = photo("2016-05-03 09:30");
		Accounts.Account grandma = grandma();
		Albums.Day day = server.albums.dayById(pic.diaryId);
		server.albums.comment(grandma, day, "真可爱", null);
		AlbumItemActivity a = openDay(startHome(), 0, 0);

		host.click(a.findViewById(R.id.writeComment));
		((EditText) popup().findViewById(R.id.comment_text)).setText("  ");
		host.click(popup().findViewById(R.id.submit));
		assertEquals("请输入1~140字的评论", ShadowToast.getTextOfLatestToast());
		((EditText) popup().findViewById(R.id.comment_text)).setText("宝宝长大了");
		host.click(popup().findViewById(R.id.submit));
		host.runUntil(5000, () -> AppHost.texts(a).contains("查看2条评论"));
		assertEquals(a.getString(R.string.comment_commit_success), ShadowToast.getTextOfLatestToast());
		assertEquals("宝宝长大了", day.comments.get(1).commentContent);
		assertEquals(account.accountId, day.comments.get(1).commentPerson);

		// Tapping grandma's comment text on the day screen opens the popup set up as a reply to
		// her.
		tap(view(a.getWindow().getDecorView(), "真可爱"));
		EditText box = (EditText) popup().findViewById(R.id.comment_text);
		assertEquals("回复" + grandma.nickName, box.getHint().toString());
		box.setText("谢谢奶奶");
		host.click(popup().findViewById(R.id.submit));
		host.runUntil(5000, () -> AppHost.texts(a).contains("查看3条评论"));
		assertEquals(grandma.accountId, day.comments.get(2).replyToPerson);
		assertTrue(AppHost.texts(a).contains(grandma.nickName));

		tap(view(a.getWindow().getDecorView(), "宝宝长大了"));
		host.click(view(popup(), "删除"));
		host.click(view(dialog(), "删除"));
		// After the own comment is deleted the link drops back to two, and the loop confirms the
		// deleted text is gone from the server.
		host.runUntil(5000, () -> AppHost.texts(a).contains("查看2条评论"));
		assertEquals(2, day.comments.size());
		for (Albums.Comment c : day.comments) {
			assertTrue(!"宝宝长大了".equals(c.commentContent));
		}
	}

	/** A day whose pictures were all deleted, opened by its id as a message opens it: the user is told and it closes. */
	@Test
	public void aDayDeletedSinceItsMessageSaysSoAndCloses() {
		storeFamily("13800012003");
		Albums.Pic pic = photo("2016-05-03 09:30");
		server.albums.remove(pic);
		signIn();
		// Launched with only the diary id, as a message would open it, after the day's only
		// picture was removed on the server.
		host.launchAndFollow(AlbumItemActivity.class, new Intent().putExtra("diaryId", pic.diaryId));
		assertTrue(host.runUntil(5000, () -> !(host.top() instanceof AlbumItemActivity)));
		assertEquals("没有这一天的图片和视频了哦~", ShadowToast.getTextOfLatestToast());
	}
}

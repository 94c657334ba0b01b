/*
 * Drives the comment screen of a photo end to end against the local server. It covers a comment
 * seeded by grandma, one posted by the signed-in account, a reply to grandma, and deleting the
 * account's own comment. Each step checks both the list on screen and the comments the server
 * stores for the picture.
 */
package com.mivaro.babeshow.core.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;

import com.mivaro.babeshow.AppHost;
import com.mivaro.babeshow.R;

import org.junit.Test;

import localserver.Accounts;
import localserver.Albums;

/** Comments on a photo, a reply, deleting my comment (CommentActivity). */
public class CommentTest extends AlbumTestCase {

	@Test
	public void commentingOnAPhotoReplyingAndDeletingMyComment() {
		storeFamily("13800014001");
		Albums.Pic pic = photo("2016-05-03 09:30");
		Accounts.Account grandma = grandma();
		server.albums.comment(grandma, pic, "好看", null);
		ImageDetailActivity detail = openPhoto(openDay(startHome(), 0, 0), 0);
		assertEquals("评论(1)", PhotoTest.text(detail, R.id.comment));

		host.click(detail.findViewById(R.id.comment));
		CommentActivity c = host.waitFor(CommentActivity.class, 5000);
		ListView list = (ListView) c.findViewById(R.id.comment_list);
		// The list counts one row more than the stored comments. With grandma's single comment it
		// holds 2, and each later step waits for the count to move by one.
		host.runUntil(5000, () -> list.getCount() == 2);
		assertTrue(AppHost.texts(row(list, "好看")).contains(grandma.nickName));
		EditText box = (EditText) c.findViewById(R.id.comment_text);
		box.setText("拍得真好");
		host.click(c.findViewById(R.id.submit));
		host.runUntil(5000, () -> list.getCount() == 3);
		assertTrue(row(list, "拍得真好") != null);
		assertEquals(2, server.albums.comments(pic.picId).size());
		// Comments are stored in posting order, so index 1 is the one just posted and its author
		// is the signed-in account.
		assertEquals(account.accountId, server.albums.comments(pic.picId).get(1).commentPerson);

		// Tapping someone else's comment turns the next post into a reply, which the hint and the
		// stored replyToPerson both show.
		tapRow(list, "好看");
		assertEquals("回复" + grandma.nickName, box.getHint().toString());
		box.setText("谢谢奶奶");
		host.click(c.findViewById(R.id.submit));
		host.runUntil(5000, () -> list.getCount() == 4);
		assertTrue(AppHost.texts(row(list, "谢谢奶奶")).contains(grandma.nickName));
		assertEquals(grandma.accountId, server.albums.comments(pic.picId).get(2).replyToPerson);

		tapRow(list, "拍得真好");
		// Deleting takes two clicks: the row popup's entry, then the confirming dialog's button.
		host.click(view(popup(), "删除"));
		host.click(view(dialog(), "删除"));
		host.runUntil(5000, () -> list.getCount() == 3);
		assertEquals(2, server.albums.comments(pic.picId).size());
		assertEquals(null, row(list, "拍得真好"));

		host.click(c.findViewById(R.id.back_btn));
		host.waitFor(ImageDetailActivity.class, 5000);
		assertEquals("评论(2)", PhotoTest.text(detail, R.id.comment));
	}
}

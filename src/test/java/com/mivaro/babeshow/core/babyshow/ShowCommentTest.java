/*
 * Drives a baby show's comment screen and story editor against the local server through the host
 * that AppTestCase supplies. In the first test, a second member of the signed-in user's family
 * leaves a comment. The feed's comment count opens BabyShowCommentActivity, where the test replies
 * and then deletes. Each step is checked twice: in the rows the list renders and in what the
 * server stored. The story test launches BabyshowStoryActivity directly with a Picture from
 * picDetail, then checks the server record, the toast and the broadcast. storeFamily must run
 * first, since it fills account and family.
 */
package com.mivaro.babeshow.core.babyshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.mivaro.babeshow.AppHost;
import com.mivaro.babeshow.AppTestCase;
import com.mivaro.babeshow.R;
import com.mivaro.babeshow.core.album.model.Picture;
import com.mivaro.babeshow.core.babyshow.activity.BabyShowCommentActivity;
import com.mivaro.babeshow.core.babyshow.activity.BabyshowStoryActivity;
import com.mivaro.babeshow.core.babyshow.activity.SelectModelActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import localserver.Accounts;
import localserver.Albums;
import localserver.Shows;

/** Comments on a baby show (read, post, reply, delete my own) and editing a fun picture's story. */
public class ShowCommentTest extends AppTestCase {

	@Test
	public void commentsOnAShowAreReadPostedRepliedToAndDeleted() {
		storeFamily("13900000041");
		// account is set by storeFamily, so it is read only after that call.
		Accounts.Account me = account;
		Accounts.Account dad = server.accounts.register("13900000042", "abc12345", "爸爸0042");
		server.families.join(family, dad, "爸爸");
		// The show and the comment exist on the server before signIn, so the feed already counts
		// one comment on its first load.
		Shows.Show show = server.shows.funPicture(me, family.familyId,
				server.files.fileUrl(server.files.put("s.jpg", TestPics.jpeg(1))), "小宝做鬼脸");
		// The null argument means dad's comment replies to no one, so it is a plain top-level
		// comment.
		server.albums.comment(dad, show, "好可爱", null);
		signIn();
		SelectModelActivity models = host.launch(SelectModelActivity.class, new Intent());
		// The view reading "1" is the show's comment count, and tapping it opens the comment
		// screen; the wait covers the feed's network load.
		assertTrue(host.runUntil(20000, () -> AppHost.texts(models).contains("1")));
		host.click(AppHost.withText(models.getWindow().getDecorView(), "1"));
		BabyShowCommentActivity comments = host.waitFor(BabyShowCommentActivity.class, 15000);
		ListView list = (ListView) comments.findViewById(R.id.comment_list);
		assertTrue(host.runUntil(15000, () -> TestPics.rows(list).contains("好可爱")));
		assertTrue(TestPics.rows(list).contains("爸爸0042"));

		// Clicking dad's row at position 1 makes him the reply target, which the input's hint then
		// names.
		list.performItemClick(null, 1, 0);
		EditText text = (EditText) comments.findViewById(R.id.comment_text);
		assertEquals("回复爸爸0042", text.getHint().toString());
		text.setText("谢谢爸爸");
		host.click(comments.findViewById(R.id.submit));
		assertTrue(host.runUntil(15000, () -> TestPics.rows(list).contains("谢谢爸爸")));
		// The reply is stored second: its commentPerson is the signed-in account and its
		// replyToPerson is the author of the clicked row.
		List<Albums.Comment> stored = server.albums.comments(show.picId);
		assertEquals(2, stored.size());
		assertEquals(me.accountId, stored.get(1).commentPerson);
		assertEquals(dad.accountId, stored.get(1).replyToPerson);
		// Going back must reload the feed, so the count read on models rises from 1 to 2.
		host.click(comments.findViewById(R.id.back_btn));
		host.waitFor(SelectModelActivity.class, 15000);
		assertTrue(host.runUntil(15000, () -> AppHost.texts(models).contains("2")));

		host.click(AppHost.withText(models.getWindow().getDecorView(), "2"));
		BabyShowCommentActivity again = host.waitFor(BabyShowCommentActivity.class, 15000);
		ListView rows = (ListView) again.findViewById(R.id.comment_list);
		assertTrue(host.runUntil(15000, () -> TestPics.rows(rows).contains("谢谢爸爸")));
		// Clicking my own reply at position 2 opens a popup with a delete entry, and the dialog's
		// 删除 button confirms it.
		rows.performItemClick(null, 2, 1);
		host.click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.deleteImage));
		host.click(AppHost.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "删除"));
		// The server store and the list must both fall back to dad's single comment, and the
		// feed's count returns to 1.
		assertTrue(host.runUntil(15000, () -> server.albums.comments(show.picId).size() == 1));
		assertTrue(host.runUntil(15000, () -> !TestPics.rows(rows).contains("谢谢爸爸")));
		host.click(again.findViewById(R.id.back_btn));
		host.waitFor(SelectModelActivity.class, 15000);
		assertTrue(host.runUntil(15000, () -> AppHost.texts(models).contains("1")));
	}

	/**
	 * The story editor (nothing in the app starts it; it takes the Picture as "data") saves a fun picture's story;
	 * a story is up to 140 characters, more than a photo's 40-character caption.
	 */
	@Test
	public void aFunPicturesStoryIsEdited() throws Exception {
		storeFamily("13900000043");
		Shows.Show show = server.shows.funPicture(account, family.familyId,
				server.files.fileUrl(server.files.put("s.jpg", TestPics.jpeg(1))), "小宝做鬼脸");
		signIn();
		// The editor reads this Picture from the "data" extra and the position from "index".
		Picture pic = picDetail(show.picId);
		BabyshowStoryActivity story = host.launch(BabyshowStoryActivity.class,
				new Intent().putExtra("data", pic).putExtra("index", 0));
		// This text is 57 characters long, over a caption's 40 but within the story's 140, so only
		// the story limit accepts it.
		String text = "今天小宝第一次对着镜头做鬼脸，逗得全家哈哈大笑，爷爷奶奶看了一遍又一遍，说这是今年最好看的照片，要洗出来挂在客厅里";
		((EditText) story.findViewById(R.id.content)).setText(text);
		host.click(story.findViewById(R.id.submit));
		// Saving ends with the editor finishing, or with another screen coming on top.
		assertTrue(host.runUntil(15000, () -> story.isFinishing() || host.top() != story));
		// show is the server's own record, so reading its picComment proves the save reached the
		// server.
		assertEquals(text, show.picComment);
		assertEquals(story.getString(R.string.diary_update_success), ShadowToast.getTextOfLatestToast());
		// findFirst().get() throws when no broadcast with this action was sent, which fails the
		// test.
		Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.filter(i -> "broadcast_update_story".equals(i.getAction())).findFirst().get();
		assertEquals(text, sent.getStringExtra("content"));
	}
}

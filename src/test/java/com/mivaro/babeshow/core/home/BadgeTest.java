/*
 * Checks the home screen's unread badges against messages seeded on the server before the app
 * starts: another member's comment and like on the signed-in account's picture, and a feedback
 * reply. The counts arrive asynchronously, so the test polls until the "my" badge reads 2,
 * covering the comment and the like, while the feedback row counts its reply separately. Opening
 * the praise and comment list and backing out twice must hide the badges and mark every
 * non-feedback message read on the server.
 */
package com.mivaro.babeshow.core.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.mivaro.babeshow.AppTestCase;
import com.mivaro.babeshow.R;
import com.mivaro.babeshow.core.Message.MyMessageActivity;
import com.mivaro.babeshow.core.Message.PraiseMessageActivity;

import org.junit.Test;

import localserver.Accounts;
import localserver.Albums;
import localserver.LocalServer;
import localserver.Messages;

/**
 * The unread badges of the home screen (album, "my" tab and its rows) that GetNewMsgService keeps from
 * msg/getMsgCountV2.do, and how reading the messages clears them.
 */
public class BadgeTest extends AppTestCase {

	/** A comment and a like on my picture and a reply from the service light the badges; reading clears them. */
	@Test
	public void newCommentsAndLikesLightTheBadgesUntilRead() {
		storeFamily("13800001611");
		Accounts.Account dad = server.accounts.register("13900001611", "abc12345", "爸爸");
		server.families.join(family, dad, "爸爸");
		// A one-byte file is enough. Only the picture's id is used, by the events below.
		Albums.Pic pic = server.albums.add(account, family.familyId, Albums.PHOTO,
				server.files.fileUrl(server.files.put("p.png", new byte[] { 1 })), System.currentTimeMillis());
		// publish takes the event followed by key and value pairs, which name the sender, the
		// receiver and the picture.
		server.publish(LocalServer.COMMENTED, "accountId", dad.accountId, "toAccountId", account.accountId, "familyId",
				family.familyId, "picId", pic.picId, "content", "真可爱");
		server.publish(LocalServer.FAVOURITED, "accountId", dad.accountId, "toAccountId", account.accountId, "picId",
				pic.picId);
		server.messages.system(account, Messages.FEEDBACK, "客服回复了你的反馈", "");

		HomeActivity home = startHome();
		TextView album = (TextView) home.findViewById(R.id.message_num);
		TextView mine = (TextView) home.findViewById(R.id.mymessageright_num);
		TextView feedback = (TextView) home.findViewById(R.id.myadvicright_num);
		// Polled for up to 10 s because the count comes from the background service, not from the
		// home screen's own load.
		assertTrue(host.runUntil(10000, () -> "2".equals(mine.getText().toString())));
		assertEquals(View.VISIBLE, mine.getVisibility());
		assertEquals(View.VISIBLE, album.getVisibility());
		assertEquals("1", feedback.getText().toString());
		assertEquals(View.VISIBLE, home.findViewById(R.id.home_message_num).getVisibility());

		host.click(home.findViewById(R.id.message_album));
		MyMessageActivity messages = host.waitFor(MyMessageActivity.class, 2000);
		host.click(messages.findViewById(R.id.praisecomm_view));
		host.waitFor(PraiseMessageActivity.class, 2000);
		// The praise screen gets half a second to load before the test leaves it.
		host.run(500);
		host.back();
		host.waitFor(MyMessageActivity.class, 2000);
		host.back();
		host.waitFor(HomeActivity.class, 2000);
		// The two badges are hidden differently after reading: the album one is GONE and the "my"
		// one is INVISIBLE.
		assertEquals(View.GONE, album.getVisibility());
		assertEquals(View.INVISIBLE, mine.getVisibility());
		// Feedback messages are excluded because only the praise and comment list was opened. A
		// msgState of "1" marks a message read.
		assertTrue(host.runUntil(5000, () -> server.messages.of(account.accountId).stream()
				.filter(m -> !Messages.FEEDBACK.equals(m.msgTypeId)).allMatch(m -> "1".equals(m.msgState))));
	}
}

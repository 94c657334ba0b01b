/*
 * Checks how circles are shared against the local server. In the first test the signed-in user
 * opens the invite screen for a circle they made. The test then checks that the QR image loads,
 * that the WeChat button reports a successful share, and that the SMS intent's body names the
 * circle and ends with the server's invite URL for that circle and sender. In the second test
 * another admin's invite link is followed into a secret circle, and the join screen, the new
 * membership and the topic list it leads to are checked.
 */
package com.mivaro.babeshow.core.babyshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.mivaro.babeshow.AppHost;
import com.mivaro.babeshow.R;
import com.mivaro.babeshow.core.Logon.InviteLinkTest;
import com.mivaro.babeshow.core.babyshow.activity.CircleInviteFriendActivity;
import com.mivaro.babeshow.core.babyshow.activity.ScanAddCircleActivity;
import com.mivaro.babeshow.core.babyshow.model.CircleInterfaceModel;
import com.mivaro.babeshow.core.talk.TalklistActivity;

import org.junit.Test;

import localserver.Accounts;
import localserver.Circles;
import localserver.Families;

/** Inviting friends to a circle by QR code, WeChat and SMS; joining a circle by its invite link. */
public class CircleInviteTest extends CircleTestCase {

	@Test
	public void invitingFriendsByQrCodeWeChatAndSms() {
		storeFamily("13800001420");
		Circles.Circle c = circle(account, "宝宝游泳圈", Circles.PUBLIC, "一起带宝宝去游泳吧");
		signIn();
		// the circle's page opens it with isCircleInfoLogin 1
		CircleInviteFriendActivity screen = host.launch(CircleInviteFriendActivity.class,
				new Intent().putExtra("circle_id", c.circleId).putExtra("isCircleInfoLogin", 1));
		TextView qr = (TextView) screen.findViewById(R.id.img_qrcode);
		// getCompoundDrawables returns left, top, right, bottom, so index 1 is the drawable above
		// the text; waiting until it is non-null means the QR image has arrived.
		assertTrue(host.runUntil(3000, () -> qr.getCompoundDrawables()[1] != null));
		assertTrue(AppHost.texts(screen).contains("宝宝游泳圈"));

		host.click(screen.findViewById(R.id.tv_wechat_invite));
		toast("分享成功");

		host.click(screen.findViewById(R.id.tv_message_invite));
		// host.outside hands back the intent the app sent out with ACTION_VIEW, so the SMS app
		// itself is never needed.
		AppHost.Outside sms = host.outside(Intent.ACTION_VIEW);
		assertEquals("vnd.android-dir/mms-sms", sms.intent.getType());
		String body = sms.intent.getStringExtra("sms_body");
		assertTrue(body, body.startsWith("快来我的圈子宝宝游泳圈一同分享宝贝的生活点滴吧！\n"));
		// The link must be exactly the one the server issues for this circle and this sender, so
		// the body carries who invited.
		assertTrue(body, body.endsWith("\n" + server.families.inviteUrl(Families.CIRCLE, c.circleId, account)));
	}

	@Test
	public void aFriendJoinsByTheInviteLink() throws Exception {
		Accounts.Account admin = parent("13800001431", "乐乐妈");
		Circles.Circle c = circle(admin, "私房话小组", Circles.SECRET, "只对成员开放");
		String url = server.families.inviteUrl(Families.CIRCLE, c.circleId, admin);
		storeFamily("13800001430");
		signIn();
		// the link opens the app at WapEntryActivity, which sends a signed-in user on to the circle's join screen
		InviteLinkTest.follow(host, url);
		ScanAddCircleActivity join = host.waitFor(ScanAddCircleActivity.class, 5000);
		assertTrue(host.runUntil(3000, () -> AppHost.texts(join).contains("私房话小组")));
		// Besides the circle's name, the join screen shows the signed-in user's own nickname.
		assertTrue(AppHost.texts(join).contains(account.nickName));

		host.click(join.findViewById(R.id.btn_add));
		TalklistActivity topics = host.waitFor(TalklistActivity.class, 5000);
		toast("您加入圈子成功");
		// an invite lets one into a secret circle without the admin's approval
		assertTrue(c.memberIds.contains(account.accountId));
		CircleInterfaceModel model = (CircleInterfaceModel) topics.getIntent().getSerializableExtra("circle_goto_topic_list");
		// The server keeps circleId as a string while the model holds an int, hence the parse.
		assertEquals(Integer.parseInt(c.circleId), model.getCircleId());
		assertEquals("私房话小组", model.getCircleName());
	}
}

package com.mivaro.babeshow.core.Logon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.mivaro.babeshow.AppTestCase;
import com.mivaro.babeshow.R;
import com.mivaro.babeshow.core.Logon.activity.LoginActivity;
import com.mivaro.babeshow.core.family.activity.AssociateFamilyActivity;
import com.mivaro.babeshow.core.home.HomeActivity;
import com.mivaro.babeshow.core.home.WapEntryActivity;
import com.mivaro.babeshow.core.welcome.StartTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import localserver.Accounts;
import localserver.Circles;
import localserver.Families;

/** Following an invite link (WapEntryActivity's VIEW intent): signed in, the app goes on to the join; signed out, after signing in. */
public class InviteLinkTest extends AppTestCase {

	/** The VIEW intent the browser hands the app for the invite page's link. */
	private static Intent view(String inviteUrl) {
		return new Intent(Intent.ACTION_VIEW, Uri.parse("babeshow://invite?" + inviteUrl.substring(inviteUrl.indexOf('$'))));
	}

	@Test
	public void aSignedInUserFollowingAFamilyInviteGoesOnToTheJoinScreen() {
		Accounts.Account grandma = server.accounts.register("13800000042", "abc12345", "外婆");
		Families.Family hers = server.families.create(grandma, "外婆家", "外婆");
		String link = server.families.inviteUrl("0", hers.familyId, grandma);
		storeFamily("13800000041");
		signIn();

		host.launchAndFollow(WapEntryActivity.class, view(link));
		AssociateFamilyActivity join = host.waitFor(AssociateFamilyActivity.class, 30000);
		assertEquals(link.substring(link.lastIndexOf('=') + 1), join.getIntent().getStringExtra("inviteCode"));
	}

	@Test
	public void aSignedOutUserSignsInFirstAndThenJoinsTheCircle() {
		Accounts.Account admin = server.accounts.register("13800000044", "abc12345", "圈主");
		Circles.Circle circle = server.circles.create(admin, "宝宝辅食", Circles.PUBLIC);
		String link = server.families.inviteUrl("1", circle.circleId, admin);
		storeFamily("13800000043");

		host.launchAndFollow(WapEntryActivity.class, view(link));
		LoginActivity login = host.waitFor(LoginActivity.class, 30000);
		StartTest.logIn(host, login, "13800000043", "abc12345");
		host.waitFor(HomeActivity.class, 60000);
		host.runUntil(30000, () -> circle.memberIds.contains(account.accountId));

		assertTrue(circle.memberIds.contains(account.accountId));
		host.runUntil(5000, () -> "加入圈子成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("加入圈子成功", ShadowToast.getTextOfLatestToast());
	}
}

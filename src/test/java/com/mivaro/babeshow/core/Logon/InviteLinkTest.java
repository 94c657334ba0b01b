/*
 * Checks the invite-link path for a signed-out user. follow turns the invite page's app link into
 * the VIEW intent Android would deliver. The test then signs in and expects the server to have
 * added the account to the circle, with a toast to say so.
 */
package com.mivaro.babeshow.core.Logon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;

import com.mivaro.babeshow.AppHost;
import com.mivaro.babeshow.AppTestCase;
import com.mivaro.babeshow.core.Logon.activity.LoginActivity;
import com.mivaro.babeshow.core.home.HomeActivity;
import com.mivaro.babeshow.core.welcome.StartTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import localserver.Accounts;
import localserver.Circles;

/** Following an invite link (WapEntryActivity's VIEW intent): signed out, the app goes on to the join after signing in. */
public class InviteLinkTest extends AppTestCase {

	/**
	 * The user taps an invite link on the phone: the browser opens its page and the page's link, which Android
	 * hands to the app's screen whose filter takes it.
	 */
	public static void follow(AppHost host, String inviteUrl) throws IOException {
		// The link is the first href whose address starts with the babeshow: scheme; its
		// HTML-escaped &amp; are turned back into & before parsing.
		Matcher link = Pattern.compile("href=\"(babeshow:[^\"]*)\"").matcher(get(inviteUrl));
		assertTrue(inviteUrl, link.find());
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link.group(1).replace("&amp;", "&")))
				.addCategory(Intent.CATEGORY_BROWSABLE).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The package manager picks the activity whose intent filter takes the link; the intent is
		// then made explicit for that activity and started from the application, as from outside
		// the app.
		ActivityInfo app = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0).activityInfo;
		RuntimeEnvironment.getApplication().startActivity(view.setClassName(app.packageName, app.name));
		host.step();
	}

	@Test
	public void aSignedOutUserSignsInFirstAndThenJoinsTheCircle() throws IOException {
		// The inviter is a separate account that owns a public circle; the invitee is the stored
		// account, not signed in at this point.
		Accounts.Account admin = server.accounts.register("13800000044", "abc12345", "圈主");
		Circles.Circle circle = server.circles.create(admin, "宝宝辅食", Circles.PUBLIC);
		String link = server.families.inviteUrl("1", circle.circleId, admin);
		storeFamily("13800000043");

		follow(host, link);
		LoginActivity login = host.waitFor(LoginActivity.class, 30000);
		StartTest.logIn(host, login, "13800000043", "abc12345");
		host.waitFor(HomeActivity.class, 60000);
		// The join may land after the home screen appears, so membership is polled for up to 30000
		// before the assert.
		host.runUntil(30000, () -> circle.memberIds.contains(account.accountId));

		assertTrue(circle.memberIds.contains(account.accountId));
		host.runUntil(5000, () -> "加入圈子成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("加入圈子成功", ShadowToast.getTextOfLatestToast());
	}
}

/*
 * Drives the login screen's Weibo, QQ and WeChat buttons against the local server and checks what
 * each sign-in leaves behind. It looks at the server account tied to the third party's id, the
 * app's current user id and the preferences "lastlogintoken", "loginfrom" and "isThirdLogin". A
 * new user is expected to land on AddBabyActivity. A user whose account and family were set up on
 * the server beforehand lands on HomeActivity. One test replaces the server's
 * thirdpart/loginJson.do route so that only the first call fails, showing that a second tap still
 * signs in.
 */
package com.mivaro.babeshow.core.Logon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.mivaro.babeshow.AppHost;
import com.mivaro.babeshow.AppTestCase;
import com.mivaro.babeshow.MainApplication;
import com.mivaro.babeshow.R;
import com.mivaro.babeshow.core.Logon.activity.LoginActivity;
import com.mivaro.babeshow.core.babyinfo.activity.AddBabyActivity;
import com.mivaro.babeshow.core.home.HomeActivity;
import com.mivaro.babeshow.core.welcome.StartTest;
import com.sina.weibo.sdk.auth.WeiboAccount;
import com.tencent.tauth.QQAccount;

import org.junit.Test;

import java.util.concurrent.atomic.AtomicBoolean;

import localserver.Accounts;
import localserver.LocalServer;

/**
 * Signing in with Weibo, QQ and WeChat through their stand-ins: a user the server doesn't know yet is registered
 * with the third party's id and goes on to make a family; a known one reaches the family's album.
 */
public class ThirdPartyLoginTest extends AppTestCase {

	/**
	 * Each test reads these preferences only after its login has finished, so it sees what the
	 * sign-in wrote.
	 */
	private final SharedPreferences prefs = MainApplication.getInstance().getPrefs();

	@Test
	public void aNewWeiboUserIsRegisteredWithTheWeiboNameAndGoesOnToMakeAFamily() {
		LoginActivity login = StartTest.startToLogin(host);
		host.click(login.findViewById(R.id.img_sina));
		// Reaching AddBabyActivity is the sign that the server treated the user as new; the wait
		// gives up after 60000 ms.
		host.waitFor(AddBabyActivity.class, 60000);

		WeiboAccount weibo = WeiboAccount.get();
		// The Weibo uid is turned into a string because the server looks accounts up by a string
		// id.
		Accounts.Account a = server.accounts.byThirdParty("WEIBO", String.valueOf(weibo.uid));
		assertNotNull(a);
		assertEquals(weibo.screenName, a.nickName);
		assertEquals(a.accountId, MainApplication.getInstance().getUser_2().getId());
		// The token the app stored must resolve to this same account on the server, so the app
		// kept the session it was given and not some other one.
		assertEquals(a, server.accounts.sessionOf(prefs.getString("lastlogintoken", null)));
	}

	@Test
	public void aKnownQQUserReachesTheFamilyAlbumAndIsRememberedAsAThirdPartySignIn() {
		// The account has no phone or password; it is known only through the QQ openId set next,
		// which must equal the one the app will present for the server to find it.
		Accounts.Account a = server.accounts.register(null, null, "QQ妈妈");
		a.thirdParty = "QQ";
		a.openId = QQAccount.get().openId;
		family = server.families.create(a, "QQ宝宝的家", "妈妈");
		LoginActivity login = StartTest.startToLogin(host);
		host.click(login.findViewById(R.id.img_qq));
		HomeActivity home = host.waitFor(HomeActivity.class, 60000);
		// Home is given 500 ms more so the family's name is on screen before the texts are read.
		host.run(500);

		// The message is the list of shown texts, so a failure tells what was visible instead.
		assertTrue(AppHost.texts(home).toString(), AppHost.texts(home).contains("QQ宝宝的家"));
		assertEquals(a, server.accounts.sessionOf(prefs.getString("lastlogintoken", null)));
		assertEquals("QQ", prefs.getString("loginfrom", null));
		assertTrue(prefs.getBoolean("isThirdLogin", false));
	}

	@Test
	public void aQQSignInThatFailedCanBeTriedAgain() {
		Accounts.Account a = server.accounts.register(null, null, "QQ妈妈");
		a.thirdParty = "QQ";
		a.openId = QQAccount.get().openId;
		family = server.families.create(a, "QQ宝宝的家", "妈妈");
		// the first sign-in's request fails, as when the connection drops; the next is answered
		AtomicBoolean failed = new AtomicBoolean();
		server.api("thirdpart/loginJson.do", c -> failed.getAndSet(true)
				? LocalServer.ok(LocalServer.map("tokenId", server.accounts.newToken(a)))
				: new LocalServer.Reply(503, "text/plain", new byte[0]));
		LoginActivity login = StartTest.startToLogin(host);
		host.click(login.findViewById(R.id.img_qq));
		// runUntil returns whether the condition came true within 10000 ms; here it proves the
		// failing request reached the server before the retry.
		assertTrue(host.runUntil(10000, failed::get));
		host.run(500);

		// The same LoginActivity is tapped again, so the screen must still take taps after the
		// failed attempt.
		host.click(login.findViewById(R.id.img_qq));
		host.waitFor(HomeActivity.class, 20000);
		assertEquals(a, server.accounts.sessionOf(prefs.getString("lastlogintoken", null)));
	}

	@Test
	public void aNewWeChatUserIsRegisteredWithTheWeChatId() {
		LoginActivity login = StartTest.startToLogin(host);
		host.click(login.findViewById(R.id.img_weixin));
		host.waitFor(AddBabyActivity.class, 60000);

		// The account is found through the stored token, since the WeChat id is not known until
		// the sign-in has run.
		Accounts.Account a = server.accounts.sessionOf(prefs.getString("lastlogintoken", null));
		assertNotNull(a);
		assertEquals("WEIXIN", a.thirdParty);
		// the WeChat user's id, as WeChat's answer gave it to the app
		assertEquals(prefs.getString("thirdUnionId", null), a.openId);
		assertEquals(a.accountId, MainApplication.getInstance().getUser_2().getId());
		// The preference says "WX" while the server's thirdParty field says "WEIXIN"; the two
		// spellings are both expected.
		assertEquals("WX", prefs.getString("loginfrom", null));
	}
}

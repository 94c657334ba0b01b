/*
 * Exercises the app's two sign-in screens against the local server. LoginActivity is tested
 * through its image-code step and an HTML error answer. MobileLoginActivity is tested with a
 * failing family-list request answered from the cache. Both are tested with an account that has no
 * nickname and two families, which must reach the family choice exactly once. Success is checked
 * on the server side by mapping the saved lastlogintoken back to the account.
 */
package com.mivaro.babeshow.core.Logon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.mivaro.babeshow.AppHost;
import com.mivaro.babeshow.AppTestCase;
import com.mivaro.babeshow.BaseActivity;
import com.mivaro.babeshow.MainApplication;
import com.mivaro.babeshow.R;
import com.mivaro.babeshow.core.Logon.activity.LoginActivity;
import com.mivaro.babeshow.core.Logon.activity.MobileLoginActivity;
import com.mivaro.babeshow.core.babyinfo.activity.SelectFamilyActivity;
import com.mivaro.babeshow.core.home.HomeActivity;
import com.mivaro.babeshow.core.welcome.StartTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;

import localserver.Accounts;
import localserver.LocalServer;

/**
 * Signing in with the account's name and password, through the image code the sign-in asks for after failures, and
 * on the mobile-account screen.
 */
public class LoginTest extends AppTestCase {

	@Test
	public void afterRepeatedWrongPasswordsTheImageCodeLetsTheRightOneIn() {
		storeFamily("13800000011");
		LoginActivity login = StartTest.startToLogin(host);
		// Each wrong attempt waits for its error toast, or for the code view once the server
		// demands a code, so Accounts.FAILS_BEFORE_CODE attempts end with the code view visible.
		for (int i = 0; i < Accounts.FAILS_BEFORE_CODE; i++) {
			int toasts = ShadowToast.shownToastCount();
			StartTest.logIn(host, login, account.nickName, "wrong999");
			host.runUntil(30000, () -> ShadowToast.shownToastCount() > toasts
					|| login.findViewById(R.id.code_view).getVisibility() == View.VISIBLE);
		}
		assertEquals(View.VISIBLE, login.findViewById(R.id.code_view).getVisibility());
		// Waits until the server has issued an image code for the app to show.
		host.runUntil(30000, () -> server.accounts.lastImageCode() != null);
		host.run(2000); // the code the image shows last

		((EditText) login.findViewById(R.id.ed_code)).setText(server.accounts.lastImageCode());
		StartTest.logIn(host, login, account.nickName, "abc12345");
		HomeActivity home = host.waitFor(HomeActivity.class, 60000);
		assertTrue(AppHost.texts(home).contains(family.familyName));
		// The saved token must map to this account on the server, showing the app kept the session
		// the server opened.
		String token = MainApplication.getInstance().getPrefs().getString("lastlogintoken", null);
		assertEquals(account, server.accounts.sessionOf(token));
	}

	@Test
	public void theMobileAccountScreenSignsIn() {
		storeFamily("13800000012");
		MobileLoginActivity mobile = host.launch(MobileLoginActivity.class, new Intent());
		((EditText) mobile.findViewById(R.id.ed_account)).setText("13800000012");
		((EditText) mobile.findViewById(R.id.ed_pwd)).setText("abc12345");
		host.click(mobile.findViewById(R.id.tv_login));
		HomeActivity home = host.waitFor(HomeActivity.class, 60000);
		assertTrue(AppHost.texts(home).contains(family.familyName));
		String token = MainApplication.getInstance().getPrefs().getString("lastlogintoken", null);
		assertEquals(account, server.accounts.sessionOf(token));
	}

	@Test
	public void anAccountWithoutANicknameGetsTheFamilyChoiceOnce() {
		accountWithoutNickname("13800000013");
		LoginActivity login = StartTest.startToLogin(host);
		StartTest.logIn(host, login, "13800000013", "abc12345");
		host.waitFor(SelectFamilyActivity.class, 60000);
		// The extra 3000 lets a second family-choice screen appear if the app opens one, so that
		// familyChoices would count it.
		host.run(3000);
		// The account started without a nickname; after sign-in it equals the phone.
		assertEquals("13800000013", account.nickName);
		assertEquals(1, familyChoices());
	}

	@Test
	public void anAccountWithoutANicknameGetsTheFamilyChoiceOnceOnTheMobileAccountScreen() {
		accountWithoutNickname("13800000014");
		MobileLoginActivity mobile = host.launch(MobileLoginActivity.class, new Intent());
		((EditText) mobile.findViewById(R.id.ed_account)).setText("13800000014");
		((EditText) mobile.findViewById(R.id.ed_pwd)).setText("abc12345");
		host.click(mobile.findViewById(R.id.tv_login));
		host.waitFor(SelectFamilyActivity.class, 60000);
		host.run(3000);
		assertEquals("13800000014", account.nickName);
		assertEquals(1, familyChoices());
	}

	@Test
	public void anErrorPageFromTheSignInServiceEndsTheWaitWithAMessage() {
		storeFamily("13800000015");
		// The sign-in address answers 200 with an HTML page instead of the service's answer; the
		// test passes only if the network-error toast shows within 10000.
		server.route("ids/login", c -> new LocalServer.Reply(200, "text/html",
				"<html><body>服务维护中</body></html>".getBytes(StandardCharsets.UTF_8)));
		LoginActivity login = StartTest.startToLogin(host);
		StartTest.logIn(host, login, account.nickName, "abc12345");
		assertTrue(host.runUntil(10000,
				() -> login.getString(R.string.net_error).equals(ShadowToast.getTextOfLatestToast())));
	}

	@Test
	public void theMobileAccountScreenGoesOnWithTheCachedFamiliesWhenTheListFails() {
		storeFamily("13800000016");
		MobileLoginActivity mobile = host.launch(MobileLoginActivity.class, new Intent());
		// the family list an earlier sign-in left in the cache; this time its request fails
		BaseActivity.getmCache().put(server.host() + "family/getFamilyList.do",
				LocalServer.GSON.toJson(LocalServer.ok(server.families.of(account.accountId))));
		// Every family-list request now fails with 503 and an empty body, leaving the cached copy
		// as the only source; reaching home within 20000 is the whole check.
		server.api("family/getFamilyList.do", c -> new LocalServer.Reply(503, "text/plain", new byte[0]));
		((EditText) mobile.findViewById(R.id.ed_account)).setText("13800000016");
		((EditText) mobile.findViewById(R.id.ed_pwd)).setText("abc12345");
		host.click(mobile.findViewById(R.id.tv_login));
		host.waitFor(HomeActivity.class, 20000);
	}

	/** An account stored without a nickname, in two families, so that signing in asks which family. */
	private void accountWithoutNickname(String phone) {
		account = server.accounts.register(phone, "abc12345", null);
		family = server.families.create(account, "小宝的家", "妈妈");
		server.families.create(account, "二宝的家", "妈妈");
	}

	/**
	 * Counts the open family-choice screens among the host's activities; a count of 2 would mean
	 * the choice was opened twice.
	 */
	private int familyChoices() {
		int n = 0;
		for (Activity a : host.activities()) {
			n += a instanceof SelectFamilyActivity ? 1 : 0;
		}
		return n;
	}
}

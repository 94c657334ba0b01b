/*
 * Drives the app from its launcher start to the login screen and home. startToLogin and logIn are
 * static, taking a host, so that other tests can reuse them. startToLogin waits for either the
 * guide or the login screen; on the guide it jumps to the last page and taps its image. The tests
 * store accounts on the local server, log in or start with a saved token, and check where the app
 * lands and what it shows.
 */
package com.mivaro.babeshow.core.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.mivaro.babeshow.AppHost;
import com.mivaro.babeshow.AppTestCase;
import com.mivaro.babeshow.MainApplication;
import com.mivaro.babeshow.R;
import com.mivaro.babeshow.core.Logon.activity.LoginActivity;
import com.mivaro.babeshow.core.home.HomeActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import localserver.Accounts;
import localserver.LocalServer;

/**
 * The start: WelcomeActivity as the launcher starts it, its splash, version check and routing, the first-run
 * guide, and the login screen. Run with -Dstart.phone=… -Dstart.password=… (README), it stores that account with a
 * family in the local server, logs in and prints every screen it reaches.
 */
public class StartTest extends AppTestCase {

	/** Launches the app and follows it to the login screen, through the guide on a first run. */
	public static LoginActivity startToLogin(AppHost host) {
		// Starts the app as the launcher would and follows the screens it opens.
		host.launchAndFollow(WelcomeActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
		// Up to 20 s for the splash and version check to route to the guide or the login screen.
		host.runUntil(20000, () -> host.top() instanceof GuideActivity || host.top() instanceof LoginActivity);
		if (host.top() instanceof GuideActivity) {
			Activity guide = host.top();
			ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpagerguild);
			pager.setCurrentItem(pager.getAdapter().getCount() - 1);
			// Lets the pager lay out the last page before its image is looked up.
			host.step();
			host.click(lastPageImage(pager));
		}
		return host.waitFor(LoginActivity.class, 10000);
	}

	private static View lastPageImage(ViewGroup pager) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			View img = pager.getChildAt(i).findViewById(R.id.viewpagerGuildImg);
			// The image with a click listener picks out the last page among the pages the pager
			// keeps as children.
			if (img != null && img.hasOnClickListeners()) {
				return img;
			}
		}
		throw new AssertionError("the guide's last page is not shown");
	}

	/** Types the account and password on the login screen and presses 登录. */
	public static void logIn(AppHost host, LoginActivity login, String account, String password) {
		((EditText) login.findViewById(R.id.ed_account)).setText(account);
		((EditText) login.findViewById(R.id.ed_pwd)).setText(password);
		host.click(login.findViewById(R.id.tv_login));
	}


	@Test
	public void start() {
		host.printing();
		String phone = System.getProperty("start.phone");
		String password = System.getProperty("start.password");
		LoginActivity login = startToLogin(host);
		// Without both properties, the test ends at the login screen.
		if (phone == null || password == null) {
			return;
		}
		Accounts.Account a = server.accounts.register(phone, password, "妈妈");
		// The account gets a family with one baby, so home has a family to show after login.
		server.families.addBaby(server.families.create(a, "小宝的家", "妈妈"), "小宝", "1", "2015-03-08");
		logIn(host, login, phone, password);
		host.waitFor(HomeActivity.class, 20000);
		host.run(2000);
	}

	@Test
	public void loggingInReachesHomeWithTheFamily() {
		storeFamily("13800000001");
		LoginActivity login = startToLogin(host);
		logIn(host, login, "13800000001", "abc12345");
		HomeActivity home = host.waitFor(HomeActivity.class, 20000);
		host.run(1000);
		// On failure, the message lists every text home shows.
		assertTrue(AppHost.texts(home).toString(), AppHost.texts(home).contains(family.familyName));
		// the first run's home shows the album guide and takes back the first run's flag, which other screens read
		assertEquals(View.VISIBLE, home.findViewById(R.id.album_guide).getVisibility());
		// The flag is read with a default of true, so false means home cleared it.
		assertFalse(MainApplication.getInstance().getPrefs().getBoolean("guide", true));
	}

	@Test
	public void aSavedLoginGoesStraightHome() {
		HomeActivity home = homeAs("13800000004");
		assertTrue(AppHost.texts(home).contains(family.familyName));
		assertEquals(account.accountId, MainApplication.getInstance().getUser_2().getId());
	}

	@Test
	public void aWrongPasswordShowsTheSignInsMessageAndStays() {
		storeFamily("13800000002");
		LoginActivity login = startToLogin(host);
		logIn(host, login, "13800000002", "wrong999");
		host.runUntil(10000, () -> ShadowToast.getTextOfLatestToast() != null);
		// The toast must read exactly as the screen's error string, with {0} filled in with 4.
		assertEquals(login.getString(R.string.act_logon_error_12).replace("{0}", "4"), ShadowToast.getTextOfLatestToast());
		host.run(500);
		assertTrue(host.top() instanceof LoginActivity);
	}

	@Test
	public void anEmptyPasswordIsRefusedByTheScreen() {
		LoginActivity login = startToLogin(host);
		logIn(host, login, "13800000003", "");
		host.run(500);
		assertTrue(host.top() instanceof LoginActivity);
		// Any toast counts here, and the screen must stay on login.
		assertTrue(ShadowToast.getTextOfLatestToast() != null);
	}

	@Test
	public void aFamilyListThatFailsWithNothingCachedLeavesForTheLoginScreen() {
		storeFamily("13800000005");
		// Every family list request is answered with 500 and an empty body.
		server.api("family/getFamilyList.do", c -> new LocalServer.Reply(500, "text/plain", new byte[0]));
		// A saved token and both counters at 2 put the start on the saved-login path. With the
		// family list failing and nothing cached, the app must end at the login screen.
		MainApplication.getInstance().getPrefs().edit().putString("lastlogintoken", server.accounts.newToken(account))
				.putInt("pref_run_time", 2).putInt("pref_first_open", 2).commit();
		host.launchAndFollow(WelcomeActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
		host.waitFor(LoginActivity.class, 20000);
	}
}

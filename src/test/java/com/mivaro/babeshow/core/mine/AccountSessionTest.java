/*
 * Checks that both ways a session ends take the app to LoginActivity with no HomeActivity left
 * among the host's activities: a confirmed logout in SettingActivity, which also ends the token on
 * the server, and a session the server already ended, found when the home screen starts and
 * answered with a LOGGED_OUT broadcast. homeIsOpen scans host.activities() after an extra 500 ms
 * run, so screens still finishing are gone.
 */
package com.mivaro.babeshow.core.mine;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.mivaro.babeshow.AppHost;
import com.mivaro.babeshow.AppTestCase;
import com.mivaro.babeshow.MainApplication;
import com.mivaro.babeshow.R;
import com.mivaro.babeshow.core.Logon.activity.LoginActivity;
import com.mivaro.babeshow.core.home.HomeActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Ending the session: logging out in the settings, and being sent to sign in when the server has ended it. */
public class AccountSessionTest extends AppTestCase {

	private boolean homeIsOpen() {
		// True while any HomeActivity is among the host's activities.
		for (android.app.Activity a : host.activities()) {
			if (a instanceof HomeActivity) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void loggingOutInTheSettingsEndsTheSessionAndShowsTheLoginScreen() {
		homeAs("13700000011");
		String token = MainApplication.getInstance().getUser_2().getToken();
		SettingActivity setting = host.launch(SettingActivity.class, new Intent());
		host.click(setting.findViewById(R.id.logout));
		// The logout click opens a confirmation dialog; its confirm button is found by its text.
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertTrue(AppHost.texts(confirm.getWindow().getDecorView()).contains("确认注销吗?"));
		host.click(AppHost.withText(confirm.getWindow().getDecorView(), "确定"));

		host.waitFor(LoginActivity.class, 30000);
		host.run(500);
		assertFalse(homeIsOpen());
		assertNull(server.accounts.sessionOf(token));
	}

	@Test
	public void whenTheServerHasEndedTheSessionTheAppReturnsToTheLoginScreen() {
		storeFamily("13700000012");
		signIn();
		// the password was changed on another phone: the server ended this phone's session
		server.accounts.endSessions(account, null);
		// launchAndFollow tracks the screens the app opens next, so the move to the login screen
		// is seen.
		host.launchAndFollow(HomeActivity.class, new Intent());

		host.waitFor(LoginActivity.class, 60000);
		host.run(500);
		assertFalse(homeIsOpen());
		boolean loggedOut = false;
		for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			// Looks for a broadcast with that action whose "00005" extra is true; a missing extra
			// reads as false and does not count.
			loggedOut |= "com.mivaro.babeshow.intent.action.LOGGED_OUT".equals(sent.getAction())
					&& sent.getBooleanExtra("00005", false);
		}
		assertTrue(loggedOut);
	}
}

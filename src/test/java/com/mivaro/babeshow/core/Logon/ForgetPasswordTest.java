/*
 * Drives the forgotten-password flow against the local server. The login screen's link must load
 * the server's reset page into the WebView. A reset on the app's second step is refused before the
 * phone is verified. After the test posts the page's code and check forms itself, the same step
 * succeeds, changes the stored password and ends the old session.
 */
package com.mivaro.babeshow.core.Logon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import com.mivaro.babeshow.AppTestCase;
import com.mivaro.babeshow.R;
import com.mivaro.babeshow.core.Logon.activity.ForgetPwd2Activity;
import com.mivaro.babeshow.core.Logon.activity.ForgetPwdActivity;
import com.mivaro.babeshow.core.Logon.activity.LoginActivity;
import com.mivaro.babeshow.core.welcome.StartTest;
import com.mivaro.babeshow.webview.ProgressWebView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Resetting a forgotten password: the login screen opens the reset page (a WebView runs no page here, so the test
 * plays the page's part as the phone's browser would), then the app's own second step sets the new password.
 */
public class ForgetPasswordTest extends AppTestCase {

	/**
	 * With a form it sends a URL-encoded POST, otherwise a GET; an error status makes
	 * getInputStream throw IOException, which fails the test.
	 */
	private static String fetch(String url, String form) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		if (form != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = c.getOutputStream()) {
				out.write(form.getBytes(StandardCharsets.UTF_8));
			}
		}
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private void resetOnTheNativeStep(String phone, String password) {
		// The step is launched directly with the phone as an extra, not from the page; the new
		// password goes into the ed_mobile field.
		ForgetPwd2Activity step2 = host.launch(ForgetPwd2Activity.class, new Intent().putExtra("phoneNo", phone));
		((EditText) step2.findViewById(R.id.ed_mobile)).setText(password);
		int toasts = ShadowToast.shownToastCount();
		host.click(step2.findViewById(R.id.tv_resetpwd_ok));
		// Waits up to 30000 for any new toast without checking which; callers assert the latest
		// toast's text.
		host.runUntil(30000, () -> ShadowToast.shownToastCount() > toasts);
	}

	@Test
	public void aForgottenPasswordIsResetAfterThePageVerifiedThePhone() throws IOException {
		storeFamily("13800000031");
		// Taken before the reset so the end of the test can show the reset ended this session.
		String session = server.accounts.newToken(account);
		LoginActivity login = StartTest.startToLogin(host);
		host.click(login.findViewById(R.id.tv_forgetpwd));
		ForgetPwdActivity pageScreen = host.waitFor(ForgetPwdActivity.class, 30000);
		WebView web = ((ProgressWebView) pageScreen.findViewById(R.id.web_pwd)).getWebView();
		String url = shadowOf(web).getLastLoadedUrl();
		assertEquals(server.base() + "asc/wap/forgetpsw/show_1.do", url);

		// without the page's check the app's step is refused
		resetOnTheNativeStep("13800000031", "newpass77");
		assertEquals("请先验证手机号", ShadowToast.getTextOfLatestToast());
		// Closes the refused step so the second attempt launches a fresh one.
		host.back();

		// the page: the phone gets a code, and the code checks out
		assertTrue(fetch(url, null).contains("找回密码"));
		fetch(url, "action=code&phoneNo=13800000031");
		// The code the server recorded as sent to the phone; it is URL-encoded before going into
		// the check form.
		String code = server.accounts.smsTo("13800000031");
		String answer = fetch(url, "action=check&phoneNo=13800000031&checkCode=" + URLEncoder.encode(code, "UTF-8"));
		assertTrue(answer, answer.contains("验证成功"));

		resetOnTheNativeStep("13800000031", "newpass77");
		assertEquals("密码重置成功，请重新登录", ShadowToast.getTextOfLatestToast());
		assertEquals("newpass77", account.password);
		assertNull(server.accounts.sessionOf(session));
	}
}

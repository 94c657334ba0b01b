/*
 * Registration tests against the local server. The full path runs from the login screen through
 * the rules, SMS code, password and nickname to the add-baby screen. A second SMS request must
 * first pass the image-code popup, and a registered phone or a wrong code is refused with the
 * server's message. Codes are read from the server's record of what it sent. askForSms and popup
 * let a test wait for either a toast or the popup.
 */
package com.mivaro.babeshow.core.Logon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mivaro.babeshow.AppTestCase;
import com.mivaro.babeshow.MainApplication;
import com.mivaro.babeshow.R;
import com.mivaro.babeshow.core.Logon.activity.LoginActivity;
import com.mivaro.babeshow.core.Logon.activity.Register2Activity;
import com.mivaro.babeshow.core.Logon.activity.RegisterActivity;
import com.mivaro.babeshow.core.Logon.activity.RuleWebActivity;
import com.mivaro.babeshow.core.babyinfo.activity.AddBabyActivity;
import com.mivaro.babeshow.core.welcome.StartTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import localserver.Accounts;

/** Registering: the phone and the SMS code the server sends to it (with the image code when asked), then password and nick name. */
public class RegisterTest extends AppTestCase {

	/**
	 * Each test has its own server, so the same phone can register anew in every test.
	 */
	private static final String PHONE = "13900000001";

	private void askForSms(RegisterActivity reg) {
		int toasts = ShadowToast.shownToastCount();
		host.click(reg.findViewById(R.id.tv_getsmscode));
		// Ends on a new toast or on the image-code popup showing, whichever comes first within
		// 30000; the caller checks which one it was.
		host.runUntil(30000, () -> ShadowToast.shownToastCount() > toasts || popup() != null && popup().isShowing());
	}

	private static PopupWindow popup() {
		// The latest popup the app showed, or null if none; it may be one already dismissed, so
		// callers check isShowing.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	@Test
	public void aNewUserRegistersWithTheSmsCodeAndGoesOnToMakeAFamily() {
		LoginActivity login = StartTest.startToLogin(host);
		host.click(login.findViewById(R.id.tv_register));
		RegisterActivity reg = host.waitFor(RegisterActivity.class, 30000);

		// the rules link opens the rules and ticks the agree box
		TextView rules = (TextView) reg.findViewById(R.id.linksuning);
		((Spanned) rules.getText()).getSpans(0, rules.length(), ClickableSpan.class)[0].onClick(rules);
		host.step();
		RuleWebActivity ruleWeb = host.waitFor(RuleWebActivity.class, 30000);
		assertTrue(ruleWeb.getIntent().getStringExtra("url").endsWith("register_user_rule.html"));
		host.back();
		host.waitFor(RegisterActivity.class, 30000);
		assertTrue(((android.widget.CheckBox) reg.findViewById(R.id.rule_checkbox)).isChecked());

		((EditText) reg.findViewById(R.id.ed_account)).setText(PHONE);
		askForSms(reg);
		assertEquals("短信验证码已发送", ShadowToast.getTextOfLatestToast());
		((EditText) reg.findViewById(R.id.ed_smscode)).setText(server.accounts.smsTo(PHONE));
		host.click(reg.findViewById(R.id.tv_register_next));
		Register2Activity reg2 = host.waitFor(Register2Activity.class, 30000);

		((EditText) reg2.findViewById(R.id.ed_registerpwd)).setText("pass1234");
		((EditText) reg2.findViewById(R.id.ed_nickname)).setText("新妈妈");
		host.click(reg2.findViewById(R.id.tv_register_finish));
		host.waitFor(AddBabyActivity.class, 60000);

		// The server's stored account, the app's user and the saved token must all agree on the
		// new account.
		Accounts.Account a = server.accounts.byPhone(PHONE);
		assertNotNull(a);
		assertEquals("新妈妈", a.nickName);
		assertEquals("pass1234", a.password);
		assertEquals(a.accountId, MainApplication.getInstance().getUser_2().getId());
		assertEquals(a, server.accounts.sessionOf(MainApplication.getInstance().getPrefs().getString("lastlogintoken", null)));
	}

	@Test
	public void aFurtherSmsCodeNeedsTheImageCode() {
		RegisterActivity reg = host.launch(RegisterActivity.class, new Intent());
		((EditText) reg.findViewById(R.id.ed_account)).setText(PHONE);
		askForSms(reg);
		String first = server.accounts.smsTo(PHONE);
		assertNotNull(first);

		// after the countdown the user asks again: the server wants the picture's code first
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertTrue(reg.findViewById(R.id.tv_getsmscode).isEnabled());
		askForSms(reg);
		assertTrue(popup().isShowing());
		host.runUntil(30000, () -> server.accounts.lastImageCode() != null);
		host.run(2000); // the code the image shows last
		((EditText) popup().getContentView().findViewById(R.id.ed_imgverifycode)).setText(server.accounts.lastImageCode());
		int toasts = ShadowToast.shownToastCount();
		host.click(popup().getContentView().findViewById(R.id.btn_confirm));
		host.runUntil(30000, () -> ShadowToast.shownToastCount() > toasts);

		assertEquals("短信验证码已发送", ShadowToast.getTextOfLatestToast());
		assertTrue(!popup().isShowing());
		assertNotEquals(first, server.accounts.smsTo(PHONE));
	}

	@Test
	public void aWrongSmsCodeOrARegisteredPhoneIsRefusedWithTheServersMessage() {
		server.accounts.register("13900000002", "abc12345", "老用户");
		RegisterActivity reg = host.launch(RegisterActivity.class, new Intent());
		((EditText) reg.findViewById(R.id.ed_account)).setText("13900000002");
		askForSms(reg);
		assertEquals("该手机号已注册", ShadowToast.getTextOfLatestToast());

		((EditText) reg.findViewById(R.id.ed_account)).setText(PHONE);
		askForSms(reg);
		((EditText) reg.findViewById(R.id.ed_smscode)).setText("000000".equals(server.accounts.smsTo(PHONE)) ? "111111" : "000000");
		int toasts = ShadowToast.shownToastCount();
		host.click(reg.findViewById(R.id.tv_register_next));
		host.runUntil(30000, () -> ShadowToast.shownToastCount() > toasts);
		assertEquals("短信验证码错误", ShadowToast.getTextOfLatestToast());
		// A short further run shows the app stays on the register screen after the refusal and
		// that no account is created.
		host.run(300);
		assertTrue(host.top() instanceof RegisterActivity);
		assertEquals(null, server.accounts.byPhone(PHONE));
	}
}

/*
 * Drives BindMobileActivity, SetPasswardActivity and UpdatePasswardActivity against the local
 * server's accounts by filling EditTexts and clicking buttons, then checks the latest toast and
 * the account on the server. clickAndWaitForToast makes each click wait for a new toast, so the
 * text read next belongs to that click. The bind test asks for an SMS code twice, the second time
 * after 61 s when the server wants an image code first; the change test fails once with a wrong
 * old password, then changes it and checks which sessions remain.
 */
package com.mivaro.babeshow.core.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.mivaro.babeshow.AppTestCase;
import com.mivaro.babeshow.MainApplication;
import com.mivaro.babeshow.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import localserver.Accounts;

/** The account's phone and password: binding a mobile number and then setting a password, and changing it. */
public class AccountPasswordTest extends AppTestCase {

	private static final String PHONE = "13700000001";

	private void clickAndWaitForToast(View v) {
		// The toast count is taken before the click; the wait ends when it grows, or after 30 s,
		// when the next assertion fails on the old text.
		int toasts = ShadowToast.shownToastCount();
		host.click(v);
		host.runUntil(30000, () -> ShadowToast.shownToastCount() > toasts);
	}

	@Test
	public void aWeiboUserBindsAMobileWithTheCodesAndThenSetsAPassword() {
		// Registered with no phone or password and linked to a third-party login, so the only way
		// to a password is through binding.
		account = server.accounts.register(null, null, "微博妈妈");
		account.thirdParty = "WEIBO";
		account.openId = "1234567890";
		family = server.families.create(account, "小宝的家", "妈妈");
		signIn();
		BindMobileActivity bind = host.launch(BindMobileActivity.class, new Intent());
		((EditText) bind.findViewById(R.id.ed_mobile)).setText(PHONE);
		clickAndWaitForToast(bind.findViewById(R.id.tv_getverifycode));
		assertEquals("短信验证码已发送", ShadowToast.getTextOfLatestToast());
		((EditText) bind.findViewById(R.id.ed_verifycode)).setText(server.accounts.smsTo(PHONE));

		// asking again after the countdown, the server wants the picture's code first
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		host.click(bind.findViewById(R.id.tv_getverifycode));
		host.runUntil(30000, () -> bind.findViewById(R.id.imgcode_view).getVisibility() == View.VISIBLE
				&& server.accounts.lastImageCode() != null);
		((EditText) bind.findViewById(R.id.ed_imgverifycode)).setText(server.accounts.lastImageCode());
		clickAndWaitForToast(bind.findViewById(R.id.tv_getverifycode));
		assertEquals("短信验证码已发送", ShadowToast.getTextOfLatestToast());

		((EditText) bind.findViewById(R.id.ed_verifycode)).setText(server.accounts.smsTo(PHONE));
		host.click(bind.findViewById(R.id.tv_resetpwd_next));
		SetPasswardActivity set = host.waitFor(SetPasswardActivity.class, 30000);
		// Binding writes the phone both to the server account and to the app's user before the
		// password screen is shown.
		assertEquals(PHONE, account.phoneNo);
		assertEquals(PHONE, MainApplication.getInstance().getUser_2().getPhoneNum());

		((EditText) set.findViewById(R.id.ed_mobile)).setText("pass5678");
		clickAndWaitForToast(set.findViewById(R.id.tv_resetpwd_ok));
		assertEquals("密码设置成功", ShadowToast.getTextOfLatestToast());
		host.run(300);
		// Either state passes, depending on how far the host has carried out the finish.
		assertTrue(set.isFinishing() || set.isDestroyed());
		assertEquals("pass5678", account.password);
	}

	@Test
	public void changingThePasswordKeepsThisPhoneSignedInAndEndsTheOtherSessions() {
		storeFamily(PHONE);
		signIn();
		// A second session for the same account, as another phone would hold.
		String elsewhere = server.accounts.newToken(account);
		UpdatePasswardActivity update = host.launch(UpdatePasswardActivity.class, new Intent());
		((EditText) update.findViewById(R.id.ed_oldpwd)).setText("guess000");
		((EditText) update.findViewById(R.id.ed_newpwd)).setText("newpass99");
		clickAndWaitForToast(update.findViewById(R.id.tv_finish));
		assertEquals("旧密码不正确", ShadowToast.getTextOfLatestToast());
		// A wrong old password leaves the stored password unchanged.
		assertEquals("abc12345", account.password);

		((EditText) update.findViewById(R.id.ed_oldpwd)).setText("abc12345");
		clickAndWaitForToast(update.findViewById(R.id.tv_finish));
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals("newpass99", account.password);
		// The other session is gone, while the token the app holds now still belongs to the same
		// account.
		assertNull(server.accounts.sessionOf(elsewhere));
		Accounts.Account me = server.accounts.sessionOf(MainApplication.getInstance().getUser_2().getToken());
		assertEquals(account, me);
	}
}

/*
 * Checks how an account with no family gets its first one. startWithoutFamily signs in from a
 * stored token through the launcher and lands on the add-baby start screen. From there saveGirl
 * fills and saves the baby form, the skip button makes a family with no baby, and the baby-info
 * form, opened directly with a sex extra, makes one with a parent role. The assertions read the
 * server's families for the account, the member's role and join type, the baby's fields, and the
 * app's current family and parent role.
 */
package com.mivaro.babeshow.core.babyinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.AdapterView;
import android.widget.EditText;

import com.mivaro.babeshow.AppHost;
import com.mivaro.babeshow.MainApplication;
import com.mivaro.babeshow.R;
import com.mivaro.babeshow.core.album.SeleteFolderActivity;
import com.mivaro.babeshow.core.babyinfo.activity.AddBabyActivity;
import com.mivaro.babeshow.core.babyinfo.activity.AddBabyInfoActivity;
import com.mivaro.babeshow.core.babyinfo.activity.FirstAddBabyActivity;
import com.mivaro.babeshow.core.family.FamilyTestCase;
import com.mivaro.babeshow.core.home.HomeActivity;
import com.mivaro.babeshow.core.welcome.WelcomeActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import localserver.Families;
import localserver.LocalServer;

/** A user without a family creates the first one: with its first baby, or skipping the baby. */
public class FirstFamilyTest extends FamilyTestCase {

	/** Starts the app for a signed-in account that belongs to no family yet. */
	private AddBabyActivity startWithoutFamily(String phone) {
		// The nickname ends with the phone's last four digits, so skipping yields a family name
		// unique to each test.
		account = server.accounts.register(phone, "abc12345", "妈妈" + phone.substring(phone.length() - 4));
		MainApplication.getInstance().getPrefs().edit().putString("lastlogintoken", server.accounts.newToken(account))
				.putInt("pref_run_time", 2).putInt("pref_first_open", 2).commit();
		// 20 seconds allows for the welcome screen before the add-baby screen appears.
		host.launchAndFollow(WelcomeActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
		return host.waitFor(AddBabyActivity.class, 20000);
	}

	/** A girl, 朵朵, born 2019-07-23, with 外婆 as my role, saved. */
	private FirstAddBabyActivity saveGirl(AddBabyActivity start) {
		host.click(start.findViewById(R.id.tv_girl));
		// The 600 ms run lets the start screen hand over to the form before it is waited for.
		host.run(600);
		FirstAddBabyActivity form = host.waitFor(FirstAddBabyActivity.class, 2000);
		((EditText) form.findViewById(R.id.ed_firstname)).setText("朵朵");
		host.click(form.findViewById(R.id.birth_view));
		pickDate(2019, 7, 23);
		host.click(form.findViewById(R.id.firstrole_view));
		// Opening the role view shows the list; the row with that role is tapped.
		tapRow((AdapterView<?>) form.findViewById(R.id.lv_role), "外婆");
		host.click(form.findViewById(R.id.btn_save));
		return form;
	}

	@Test
	public void theFirstFamilyWithItsBabyAndMyRole() {
		saveGirl(startWithoutFamily("13800060001"));
		SeleteFolderActivity next = host.waitFor(SeleteFolderActivity.class, 5000);

		List<Families.Family> mine = server.families.of(account.accountId);
		// Exactly one family must exist, so a repeated submit would show up here as two.
		assertEquals(1, mine.size());
		Families.Family created = mine.get(0);
		assertEquals("朵朵的家", created.familyName);
		assertEquals("外婆", created.member(account.accountId).roleName);
		assertEquals("1", created.member(account.accountId).joinType);
		Families.Baby baby = created.babyList.get(0);
		assertEquals("朵朵", baby.babyName);
		// The girl button yields babySex "0", while the baby-info test sets "2" through its intent
		// extra.
		assertEquals("0", baby.babySex);
		assertEquals("2019-07-23", baby.birthdayString);
		// The sign is checked as well, so a wrongly parsed birthday shows here too.
		assertEquals("狮子座", baby.constellation);
		// The next screen gets the new family's id as an extra, and the app has already switched
		// to that family.
		assertEquals(created.familyId, next.getIntent().getStringExtra("familyId"));
		assertEquals(created.familyId, MainApplication.getInstance().getUser_2().getCurrentFamily().getFamilyId());
	}

	/** Saving while the server fails: the user is told and the form is free again (the wait used to stay up). */
	@Test
	public void aFailedSaveEndsTheWait() {
		AddBabyActivity start = startWithoutFamily("13800060004");
		// Only addFamily fails, so the start screen and the form load as usual before the save.
		server.api("family/addFamily.do", c -> new LocalServer.Reply(500, "text/plain", new byte[0]));
		FirstAddBabyActivity form = saveGirl(start);
		// The wait stops once the latest dialog is hidden; the next assertion makes a timeout fail
		// plainly.
		host.runUntil(2000, () -> !ShadowDialog.getLatestDialog().isShowing());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(form.getString(R.string.net_error), ShadowToast.getTextOfLatestToast());
		// The form stays on top, so the user can save again.
		assertTrue(host.top() instanceof FirstAddBabyActivity);
	}

	@Test
	public void skippingMakesAFamilyNamedAfterMe() {
		AddBabyActivity start = startWithoutFamily("13800060002");

		host.click(start.findViewById(R.id.txt_skip));
		HomeActivity home = host.waitFor(HomeActivity.class, 5000);
		host.run(500);

		List<Families.Family> mine = server.families.of(account.accountId);
		assertEquals(1, mine.size());
		// With no baby, the family is named from the nickname plus 的家.
		assertEquals(account.nickName + "的家", mine.get(0).familyName);
		assertTrue(mine.get(0).babyList.isEmpty());
		assertTrue(AppHost.texts(home).contains(account.nickName + "的家"));
	}

	@Test
	public void theBabyInfoFormCreatesAFamilyWithTheParentChosen() {
		account = server.accounts.register("13800060003", "abc12345", "爸爸0003");
		signInWithoutFamily();
		Intent intent = new Intent();
		// This extra decides the sex the form sends, checked as babySex "2" on the server.
		intent.putExtra("babySex", "2");
		AddBabyInfoActivity form = host.launch(AddBabyInfoActivity.class, intent);

		((EditText) form.findViewById(R.id.et_baby_secondname)).setText("小豆");
		host.click(form.findViewById(R.id.tv_baby_birthday));
		pickDate(2025, 1, 10);
		// Mother then father are tapped, so the later choice must win in both the member role and
		// the app's parent role.
		tap(form.findViewById(R.id.rb_mother));
		tap(form.findViewById(R.id.rb_father));
		host.click(form.findViewById(R.id.btn_save));
		host.waitFor(SeleteFolderActivity.class, 5000);

		Families.Family created = server.families.of(account.accountId).get(0);
		assertEquals("小豆的家", created.familyName);
		assertEquals("爸爸", created.member(account.accountId).roleName);
		assertEquals("1", created.member(account.accountId).joinType);
		assertEquals("2", created.babyList.get(0).babySex);
		assertEquals("爸爸", MainApplication.getInstance().getParentRole());
	}

	/** The signed-in state of an account with no family, as the login screen leaves it. */
	private void signInWithoutFamily() {
		// The token goes both to preferences and to the in-memory user, with the id and name, so
		// screens that read either one see a signed-in account.
		String token = server.accounts.newToken(account);
		MainApplication.getInstance().getPrefs().edit().putString("lastlogintoken", token).commit();
		MainApplication.getInstance().getUser_2().setToken(token);
		MainApplication.getInstance().getUser_2().setId(account.accountId);
		MainApplication.getInstance().getUser_2().setName(account.nickName);
	}
}

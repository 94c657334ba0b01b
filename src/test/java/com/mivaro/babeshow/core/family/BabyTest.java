/*
 * Covers the creator editing, deleting and adding babies through FamilyActivity and the screens it
 * opens, and also the name that EditNameActivity returns. Tests seed the local server with
 * storeFamily and open the family page through familyPage. They then assert on the server's
 * Families objects directly, whose fields reflect what the app saved.
 */
package com.mivaro.babeshow.core.family;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.mivaro.babeshow.AppHost;
import com.mivaro.babeshow.MainApplication;
import com.mivaro.babeshow.R;
import com.mivaro.babeshow.core.family.activity.EditBabyActivity;
import com.mivaro.babeshow.core.family.activity.EditNameActivity;
import com.mivaro.babeshow.core.family.activity.FamilyActivity;
import com.mivaro.babeshow.core.family.activity.NewFamilyActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import localserver.Families;

/** The family's babies: editing, deleting and adding one. */
public class BabyTest extends FamilyTestCase {

	/**
	 * Signs in, opens the family page and waits until the signed-in user's nickname shows, so the
	 * member list has loaded before any row is tapped.
	 */
	private FamilyActivity familyPage() {
		signIn();
		FamilyActivity page = host.launch(FamilyActivity.class, new Intent());
		host.runUntil(5000, () -> AppHost.texts(page).contains(account.nickName));
		return page;
	}

	@Test
	public void theCreatorEditsABabysNameSexAndBirthday() {
		storeFamily("13800030001");
		// Keeps the server's own baby object, whose fields are read after saving.
		Families.Baby baby = family.babyList.get(0);
		FamilyActivity page = familyPage();

		tapRow((AdapterView<?>) page.findViewById(R.id.lv_family_member), "小宝");
		EditBabyActivity edit = host.waitFor(EditBabyActivity.class, 2000);
		// With the family's one baby, the delete button is hidden.
		assertEquals(View.GONE, edit.findViewById(R.id.btn_del_baby).getVisibility());
		host.click(edit.findViewById(R.id.tv_baby_name));
		((EditText) shownDialog().findViewById(R.id.et_input)).setText("小宝贝");
		clickInDialog("确定");
		host.click(edit.findViewById(R.id.rl_baby_sex));
		host.click(shownDialog().findViewById(R.id.sex_girl));
		host.click(edit.findViewById(R.id.tv_baby_birthday));
		DatePickerDialog picker = (DatePickerDialog) shownDialog();
		// DatePicker months count from 0, so 2 means March: the picker starts at the stored 8
		// March.
		assertEquals("the picker opens at the stored birthday", 2, picker.getDatePicker().getMonth());
		assertEquals(8, picker.getDatePicker().getDayOfMonth());
		// pickDate takes months 1-12, so this stores 2 April 2015, which yields the constellation
		// asserted below.
		pickDate(2015, 4, 2);
		host.click(edit.findViewById(R.id.tv_ok));
		host.waitFor(FamilyActivity.class, 5000);
		host.runUntil(5000, () -> AppHost.texts(page).contains("小宝贝"));

		assertEquals("小宝贝", baby.babyName);
		// Choosing girl is stored as sex "0".
		assertEquals("0", baby.babySex);
		assertEquals("2015-04-02 00:00:00", baby.birthday);
		assertEquals("白羊座", baby.constellation);
		assertTrue(AppHost.texts(page).contains("小宝贝"));
	}

	@Test
	public void theCreatorDeletesOneOfTwoBabies() {
		storeFamily("13800030002");
		// A second baby is added so there is one to delete; the delete button is then tapped from
		// her row.
		Families.Baby sister = server.families.addBaby(family, "妹妹", "0", "2017-06-01");
		FamilyActivity page = familyPage();

		tapRow((AdapterView<?>) page.findViewById(R.id.lv_family_member), "妹妹");
		EditBabyActivity edit = host.waitFor(EditBabyActivity.class, 2000);
		host.click(edit.findViewById(R.id.btn_del_baby));
		clickInDialog("确定");
		host.waitFor(FamilyActivity.class, 5000);
		host.runUntil(5000, () -> !AppHost.texts(page).contains("妹妹"));

		// Exactly the other baby stays.
		assertEquals(1, family.babyList.size());
		assertFalse(family.babyList.contains(sister));
		assertFalse(AppHost.texts(page).contains("妹妹"));
		assertTrue(AppHost.texts(page).contains("小宝"));
	}

	@Test
	public void theCreatorAddsABabyFromTheFamilyPage() {
		storeFamily("13800030003");
		FamilyActivity page = familyPage();

		host.click(page.findViewById(R.id.rl_add_baby));
		NewFamilyActivity add = host.waitFor(NewFamilyActivity.class, 2000);
		// The add screen's first text is its title, showing it opened to add a baby.
		assertEquals("添加宝宝", AppHost.texts(add).get(0));
		host.click(add.findViewById(R.id.tv_girl));
		((EditText) add.findViewById(R.id.et_baby_secondname)).setText("妹妹");
		host.click(add.findViewById(R.id.tv_baby_birthday));
		pickDate(2017, 6, 1);
		host.click(add.findViewById(R.id.btn_save));
		host.waitFor(FamilyActivity.class, 5000);
		host.runUntil(5000, () -> AppHost.texts(host.top()).contains("妹妹"));

		assertEquals(2, family.babyList.size());
		Families.Baby sister = family.babyList.get(1);
		assertEquals("妹妹", sister.babyName);
		assertEquals("0", sister.babySex);
		// The added baby's birthday comes back as a date-only string, unlike the edited baby's
		// full timestamp.
		assertEquals("2017-06-01", sister.birthdayString);
		assertEquals("双子座", sister.constellation);
		// After saving, actionFrom holds an empty string rather than being absent, since absence
		// would return the "?" default.
		assertEquals("", MainApplication.getInstance().getPrefs().getString("actionFrom", "?"));
	}

	@Test
	public void theNameScreenReturnsTheTypedName() {
		// Launched bare, with no extras.
		EditNameActivity screen = host.launch(EditNameActivity.class, new Intent());
		host.click(screen.findViewById(R.id.btn_save));
		assertFalse("an empty name keeps the screen open", screen.isFinishing());

		((EditText) screen.findViewById(R.id.et_name)).setText("  豆豆 ");
		// Leading and trailing spaces are trimmed from the returned name.
		host.click(screen.findViewById(R.id.btn_save));

		ShadowActivity shadow = shadowOf(screen);
		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		assertEquals("豆豆", shadow.getResultIntent().getStringExtra("babyname"));
	}
}

/*
 * Checks the three places the current family is chosen: the chooser after a token login, the side
 * menu, and the My family grid. secondFamily puts the stored account into another account's family
 * with a given uploadAuth, so every test has two families to switch between. Each test checks the
 * app's current family, and where it applies, the saved lastfamilyId, the upload permission and
 * the family name on screen.
 */
package com.mivaro.babeshow.core.babyinfo;

import static com.mivaro.babeshow.AppHost.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TabHost;

import com.mivaro.babeshow.AppHost;
import com.mivaro.babeshow.MainApplication;
import com.mivaro.babeshow.R;
import com.mivaro.babeshow.core.babyinfo.activity.SelectFamilyActivity;
import com.mivaro.babeshow.core.family.FamilyTestCase;
import com.mivaro.babeshow.core.home.HomeActivity;
import com.mivaro.babeshow.core.mine.MyFamilyActivity;
import com.mivaro.babeshow.core.welcome.WelcomeActivity;

import org.junit.Test;

import localserver.Families;

/** Choosing the current family: after logging in, from the side menu, and from My family. */
public class FamilyChoiceTest extends FamilyTestCase {

	/** The stored account in a second family, 姥姥家, made by someone else. */
	private Families.Family secondFamily(int uploadAuth) {
		// The creator's number is a fixed prefix plus the stored account's last four digits
		// (substring(7) of an eleven-digit number), so each test gets a different creator.
		Families.Family other = server.families.create(server.accounts.register("13900000" + account.phoneNo.substring(7),
				"abc12345", "姥姥"), "姥姥家", "外婆");
		// uploadAuth goes on the stored account's membership: the side-menu test gives 1 and then
		// expects isUploadAuth false; the others give 0.
		server.families.join(other, account, "外孙女").uploadAuth = uploadAuth;
		return other;
	}

	@Test
	public void afterLoggingInTheUserChoosesAFamily() {
		storeFamily("13800070001");
		Families.Family other = secondFamily(0);
		// The token and both counters let the launcher start sign in and reach the family chooser
		// that the next wait expects.
		MainApplication.getInstance().getPrefs().edit().putString("lastlogintoken", server.accounts.newToken(account))
				.putInt("pref_run_time", 2).putInt("pref_first_open", 2).commit();
		host.launchAndFollow(WelcomeActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
		SelectFamilyActivity select = host.waitFor(SelectFamilyActivity.class, 20000);

		// The family name and its tappable img share a parent, so the click goes from the name's
		// parent to that image.
		host.click(((View) withText(select.findViewById(R.id.family_container), "姥姥家").getParent()).findViewById(R.id.img));
		HomeActivity home = host.waitFor(HomeActivity.class, 5000);
		host.run(1000);

		// Both the saved lastfamilyId and the in-memory current family must change.
		assertEquals(other.familyId, MainApplication.getInstance().getPrefs().getString("lastfamilyId", ""));
		assertEquals(other.familyId, MainApplication.getInstance().getUser_2().getCurrentFamily().getFamilyId());
		assertTrue(AppHost.texts(home).contains("姥姥家"));
	}

	@Test
	public void theSideMenuSwitchesToAFamilyWhereIMayNotUpload() {
		storeFamily("13800070002");
		Families.Family other = secondFamily(1);
		HomeActivity home = startHome();
		// The first family allows uploads, so the false after the switch can only come from the
		// second membership.
		assertTrue(MainApplication.getInstance().isUploadAuth());

		host.click(home.findViewById(R.id.family_change));
		host.run(300);
		host.click((View) withText(home.findViewById(R.id.family_change_ll), "姥姥家").getParent());
		host.run(1000);

		assertEquals(other.familyId, MainApplication.getInstance().getUser_2().getCurrentFamily().getFamilyId());
		assertFalse(MainApplication.getInstance().isUploadAuth());
		assertTrue(AppHost.texts(home).contains("姥姥家"));
	}

	@Test
	public void myFamilySwitchesTheCurrentFamily() {
		storeFamily("13800070003");
		Families.Family other = secondFamily(0);
		HomeActivity home = startHome();

		// Robolectric's TabHost keeps its tabs to itself: a tap on the 我 tab selects it by its tag
		((TabHost) home.findViewById(R.id.tab_host)).setCurrentTabByTag("MyFragment");
		host.step();
		host.click(home.findViewById(R.id.rl_currentfamilyview));
		MyFamilyActivity mine = host.waitFor(MyFamilyActivity.class, 2000);
		host.run(300);
		GridView grid = (GridView) mine.findViewById(R.id.familys_grid);
		// One cell per family before the other family's icon is tapped.
		assertEquals(2, grid.getAdapter().getCount());
		View otherCell = (View) withText(grid, "姥姥家").getParent();
		host.click(otherCell.findViewById(R.id.family_icon));

		assertEquals(other.familyId, MainApplication.getInstance().getUser_2().getCurrentFamily().getFamilyId());
		assertTrue(((CheckBox) otherCell.findViewById(R.id.cb_familyicon)).isChecked());
		// The first family's box must be cleared, so only one family is checked at a time.
		assertFalse(((CheckBox) ((View) withText(grid, "小宝的家").getParent()).findViewById(R.id.cb_familyicon)).isChecked());
	}
}

/*
 * Drives the family member screens against the local server. Each test seeds accounts and families
 * on the server, opens a screen as the app would, taps through it, and then checks the server's
 * records, the shown texts and the app's preferences. openMember writes the family and member ids
 * to both the launch intent and the preferences before launching, then waits for the member's
 * nickname to appear. The field account is the one acting; the quit test replaces it with a newly
 * registered member before the home screen starts.
 */
package com.mivaro.babeshow.core.family;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.AdapterView;
import android.widget.CheckBox;

import com.mivaro.babeshow.AppHost;
import com.mivaro.babeshow.MainApplication;
import com.mivaro.babeshow.R;
import com.mivaro.babeshow.core.babyinfo.activity.AddBabyActivity;
import com.mivaro.babeshow.core.babyinfo.activity.SelectFamilyActivity;
import com.mivaro.babeshow.core.family.activity.FamilyActivity;
import com.mivaro.babeshow.core.family.activity.MemberDetailActivity;
import com.mivaro.babeshow.core.family.activity.PersonalSetActivity;
import com.mivaro.babeshow.core.home.HomeActivity;

import org.junit.Test;

import localserver.Accounts;
import localserver.Families;

/** A member's page, managing members (role, upload right, removal) and leaving a family. */
public class MemberTest extends FamilyTestCase {

	/** MemberDetailActivity as a picture's comment screen opens it for a member. */
	private MemberDetailActivity openMember(Accounts.Account member) {
		// The same ids go into the extras and into the preferences, and commit() writes the
		// preferences synchronously, so both are in place before the launch.
		Intent intent = new Intent();
		intent.putExtra("familyId", family.familyId);
		intent.putExtra("memberId", member.accountId);
		MainApplication.getInstance().getPrefs().edit().putString("familyId", family.familyId)
				.putString("memberId", member.accountId).commit();
		MemberDetailActivity page = host.launch(MemberDetailActivity.class, intent);
		// The nickname on screen means the member's details have loaded. The result of runUntil is
		// not checked here, so a timeout only shows up in the calling test's assertions.
		host.runUntil(5000, () -> AppHost.texts(page).toString().contains(member.nickName));
		return page;
	}

	@Test
	public void theCreatorChangesAMembersRoleAndTakesAwayTheirUploadRight() {
		storeFamily("13800020003");
		Accounts.Account dad = server.accounts.register("13800020004", "abc12345", "大伟");
		// member is the server's own record, so the assertions at the end read the role and upload
		// flag that the save sent.
		Families.Member member = server.families.join(family, dad, "爸爸");
		signIn();
		MemberDetailActivity page = openMember(dad);

		host.click(page.findViewById(R.id.img_function));
		PersonalSetActivity set = host.waitFor(PersonalSetActivity.class, 2000);
		// A newly joined member starts with the upload box checked. Unchecking it below is
		// expected to leave uploadAuth at 1.
		assertTrue(((CheckBox) set.findViewById(R.id.cb_permission)).isChecked());
		// Tapping the role name opens lv_role, where 外公 replaces the role 爸爸 given at the join.
		host.click(set.findViewById(R.id.tv_role_name));
		tapRow((AdapterView<?>) set.findViewById(R.id.lv_role), "外公");
		tap(set.findViewById(R.id.cb_permission));
		host.click(set.findViewById(R.id.tv_save));
		host.waitFor(MemberDetailActivity.class, 5000);
		// The detail screen shows the nickname followed by the new role in parentheses once the
		// save has gone through.
		host.runUntil(5000, () -> AppHost.texts(page).contains("大伟(外公)"));

		assertEquals("外公", member.roleName);
		assertEquals(1, member.uploadAuth);
		assertTrue(AppHost.texts(page).contains("大伟(外公)"));
		// The default false means this passes only if the save wrote the updateMember flag.
		assertTrue(MainApplication.getInstance().getPrefs().getBoolean("updateMember", false));
	}

	@Test
	public void theCreatorRemovesAMember() {
		storeFamily("13800020005");
		Accounts.Account dad = server.accounts.register("13800020006", "abc12345", "大伟");
		server.families.join(family, dad, "爸爸");
		signIn();
		MemberDetailActivity page = openMember(dad);

		host.click(page.findViewById(R.id.img_function));
		PersonalSetActivity set = host.waitFor(PersonalSetActivity.class, 2000);
		host.click(set.findViewById(R.id.btn_remove_family));
		clickInDialog("确定");
		// Confirming the removal finishes the detail screen. The waits end when it is destroyed.
		host.runUntil(5000, page::isDestroyed);

		assertTrue(page.isFinishing());
		assertNull(family.member(dad.accountId));
		// memberCount is held as a string. With the removed member gone, only one member is left.
		assertEquals("1", family.memberCount);
	}

	@Test
	public void aMemberQuitsAFamilyAndChoosesAmongThoseLeft() {
		storeFamily("13800020007");
		Accounts.Account creator = account;
		// A second family with the same creator, so the quitting member still belongs to one
		// family afterwards.
		Families.Family other = server.families.create(creator, "姥姥家", "外婆");
		// From here the acting account is a new member who joins both families. startHome opens
		// the home screen as this account.
		account = server.accounts.register("13800020008", "abc12345", "小姨");
		server.families.join(family, account, "小姨");
		server.families.join(other, account, "小姨");
		HomeActivity home = startHome();

		host.click(home.findViewById(R.id.icon_baby_album));
		FamilyActivity page = host.waitFor(FamilyActivity.class, 5000);
		host.click(page.findViewById(R.id.btn_quit_family));
		clickInDialog("确定");
		// After quitting, the member picks among the families left: 姥姥家 is offered and the family
		// just left is not.
		SelectFamilyActivity select = host.waitFor(SelectFamilyActivity.class, 5000);

		assertNull(family.member(account.accountId));
		assertTrue(AppHost.texts(select).contains("姥姥家"));
		assertFalse(AppHost.texts(select).contains("小宝的家"));
		// The default true means this passes only if the flag was written as false.
		assertFalse(MainApplication.getInstance().getPrefs().getBoolean("unJoinFamilySuccess", true));
	}

	@Test
	public void theCreatorIsWarnedThatQuittingClearsTheFamily() {
		storeFamily("13800020009");
		Accounts.Account dad = server.accounts.register("13800020010", "abc12345", "大伟");
		server.families.join(family, dad, "爸爸");
		HomeActivity home = startHome();

		host.click(home.findViewById(R.id.icon_baby_album));
		FamilyActivity page = host.waitFor(FamilyActivity.class, 5000);
		host.click(page.findViewById(R.id.btn_quit_family));
		// Unlike a member, the creator is first warned that quitting clears all of the family's
		// information.
		assertTrue(AppHost.texts(shownDialog().getWindow().getDecorView()).contains("家庭创建者退出家庭会清空该家庭的所有信息，您确认退出么？"));
		clickInDialog("确定");
		// Confirming as the creator leads to the add-baby screen instead of a family picker.
		host.waitFor(AddBabyActivity.class, 5000);
	}
}

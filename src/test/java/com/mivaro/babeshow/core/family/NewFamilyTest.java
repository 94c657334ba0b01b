/*
 * Creates a second family from the side menu's form and checks what the server stored and what the
 * app now treats as current. The test fills the form as a user would (sex, baby name, birthday,
 * role and the two parent choices), saves, and lands on the folder picker. Going back home then
 * shows a guide offering to invite members, which a successful WeChat share hides.
 */
package com.mivaro.babeshow.core.family;

import static com.mivaro.babeshow.AppHost.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.mivaro.babeshow.AppHost;
import com.mivaro.babeshow.MainApplication;
import com.mivaro.babeshow.R;
import com.mivaro.babeshow.core.album.SeleteFolderActivity;
import com.mivaro.babeshow.core.family.activity.NewFamilyActivity;
import com.mivaro.babeshow.core.home.HomeActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import localserver.Families;

/** Creating another family with its first baby, from the side menu. */
public class NewFamilyTest extends FamilyTestCase {

	@Test
	public void aNewFamilyWithItsFirstBabyFromTheSideMenu() {
		HomeActivity home = homeAs("13800040001");
		host.click(home.findViewById(R.id.family_change));
		// The side menu needs a moment to open before its rows can be found.
		host.run(500);
		// The label is a child of the clickable row, so the click goes to its parent.
		host.click((View) withText(home.findViewById(R.id.family_change_ll), "创建新家庭").getParent());
		NewFamilyActivity form = host.waitFor(NewFamilyActivity.class, 2000);
		// The form's first text is its title.
		assertEquals("创建家庭", AppHost.texts(form).get(0));

		host.click(form.findViewById(R.id.tv_boy));
		((EditText) form.findViewById(R.id.et_baby_secondname)).setText("大宝");
		host.click(form.findViewById(R.id.tv_baby_birthday));
		// 2016-10-30 comes back from the server as that string, with the sign 天蝎座, which covers
		// late October.
		pickDate(2016, 10, 30);
		host.click(form.findViewById(R.id.rl_addbabyrship));
		tapRow((AdapterView<?>) form.findViewById(R.id.lv_role), "爸爸");
		// Both parent choices are tapped in turn. Only the role chosen above is asserted
		// afterwards.
		tap(form.findViewById(R.id.rb_mother));
		tap(form.findViewById(R.id.rb_father));
		host.click(form.findViewById(R.id.btn_save));
		SeleteFolderActivity folders = host.waitFor(SeleteFolderActivity.class, 5000);

		List<Families.Family> families = server.families.of(account.accountId);
		// The family that homeAs set up comes first in the server's list, and the new one second.
		assertEquals(2, families.size());
		Families.Family created = families.get(1);
		assertEquals("大宝的家", created.familyName);
		Families.Member me = created.member(account.accountId);
		assertEquals("爸爸", me.roleName);
		// The creating account's membership is stored with joinType "1", as a string.
		assertEquals("1", me.joinType);
		assertEquals("大宝", created.babyList.get(0).babyName);
		assertEquals("2016-10-30", created.babyList.get(0).birthdayString);
		assertEquals("天蝎座", created.babyList.get(0).constellation);
		// After the save, the app's current family and parent role are the new ones.
		assertEquals(created.familyId, MainApplication.getInstance().getUser_2().getCurrentFamily().getFamilyId());
		assertEquals("爸爸", MainApplication.getInstance().getParentRole());

		// back home, the new family is offered to invite its members by WeChat, once
		host.click(folders.findViewById(R.id.back_btn));
		HomeActivity back = host.waitFor(HomeActivity.class, 5000);
		View invite = back.findViewById(R.id.newcreate_family_guide);
		assertEquals(View.VISIBLE, invite.getVisibility());
		host.click(back.findViewById(R.id.img_invite));
		// In tests the WeChat share reports success with a toast. After that, the guide must be
		// gone.
		assertTrue(host.runUntil(5000, () -> "分享成功".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(View.GONE, invite.getVisibility());
	}
}

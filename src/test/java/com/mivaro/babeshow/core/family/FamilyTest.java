/*
 * Checks the family page and its settings screen against the local server. It covers what the page
 * lists, renaming the family, replacing its picture from the camera, and what a member who is not
 * the creator may do. Setup adds members, photos and babies through the server's Accounts,
 * Families, Albums and Files stores. Results are read back from the same stored family object.
 */
package com.mivaro.babeshow.core.family;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.mivaro.babeshow.AppHost;
import com.mivaro.babeshow.MainApplication;
import com.mivaro.babeshow.PhoneMedia;
import com.mivaro.babeshow.R;
import com.mivaro.babeshow.core.family.activity.BabyDetailActivity;
import com.mivaro.babeshow.core.family.activity.FamilySetActivity;
import com.mivaro.babeshow.core.family.activity.FamilyActivity;
import com.mivaro.babeshow.core.home.HomeActivity;

import org.junit.Test;

import java.io.IOException;
import java.util.List;

import localserver.Accounts;
import localserver.Albums;
import localserver.Families;
import localserver.Files;

/** The family's page: its babies, members and space; renaming it and changing its picture. */
public class FamilyTest extends FamilyTestCase {

	@Test
	public void theFamilyPageShowsBabiesMembersAndFreeSpace() {
		HomeActivity home = homeAs("13800010001");
		// A second account joins as father, so the page lists two members.
		Accounts.Account dad = server.accounts.register("13800010002", "abc12345", "大伟");
		server.families.join(family, dad, "爸爸");
		// One stored photo takes up space, which the page subtracts from the family's allowance.
		Files.Stored photo = server.files.put("a.jpg", jpeg(RED));
		server.albums.add(account, family.familyId, Albums.PHOTO, server.files.fileUrl(photo), System.currentTimeMillis());

		host.click(home.findViewById(R.id.icon_baby_album));
		FamilyActivity page = host.waitFor(FamilyActivity.class, 5000);
		host.runUntil(5000, () -> AppHost.texts(page).contains("大伟"));

		List<String> texts = AppHost.texts(page);
		assertTrue(texts.toString(), texts.contains("宝宝:") && texts.contains("小宝"));
		assertTrue(texts.toString(), texts.contains("妈妈:") && texts.contains(account.nickName));
		assertTrue(texts.toString(), texts.contains("爸爸:"));
		// The page shows free bytes in GiB with two decimals. For example, 5,368,709,120 bytes
		// less a 1,000-byte photo is 4.99999907, shown as 5.00G.
		long free = Families.SPACE - photo.bytes.length;
		assertEquals(String.format("%.2f", free / 1024d / 1024 / 1024) + "G",
				((android.widget.TextView) page.findViewById(R.id.tv_familyspace)).getText().toString());
	}

	@Test
	public void theCreatorRenamesTheFamilyAndTakesItsPicture() throws IOException {
		storeFamily("13800010003");
		signIn();
		FamilyActivity page = host.launch(FamilyActivity.class, new Intent());
		// Gives the page time to load the family before its views are tapped.
		host.run(300);

		host.click(page.findViewById(R.id.tv_family_name));
		((EditText) shownDialog().findViewById(R.id.et_input)).setText("小宝和妹妹");
		clickInDialog("确定");
		host.click(page.findViewById(R.id.img_headportrait));
		openCamera(page.findViewById(R.id.tv_takephoto));
		byte[] photo = jpeg(BLUE);
		// The bytes the camera returns are kept, to compare with the stored icon.
		PhoneMedia.takePhoto(host, photo);
		host.waitFor(FamilyActivity.class, 2000);
		host.click(page.findViewById(R.id.tv_ok));
		// Saving with tv_ok closes the page; the wait ends once it is destroyed.
		host.runUntil(10000, page::isDestroyed);

		assertTrue(page.isFinishing());
		assertEquals("小宝和妹妹", family.familyName);
		// The stored icon is byte for byte the photo the camera took.
		assertArrayEquals(photo, server.files.byUrl(family.familyIcon).bytes);
		// the family list the page asks for on saving brings the new name to the current family
		assertTrue(host.runUntil(5000,
				() -> "小宝和妹妹".equals(MainApplication.getInstance().getUser_2().getCurrentFamily().getFamilyName())));
	}

	@Test
	public void theSettingsRowRenamesTheFamilyAndThePageShowsIt() {
		storeFamily("13800010004");
		signIn();
		FamilyActivity page = host.launch(FamilyActivity.class, new Intent());
		host.click(page.findViewById(R.id.rl_update_family));
		FamilySetActivity set = host.waitFor(FamilySetActivity.class, 2000);
		host.run(300);
		// With nothing stored, the settings screen shows the family's whole space.
		assertTrue(AppHost.texts(set).contains("5.00G"));

		host.click(set.findViewById(R.id.tv_family_name));
		((EditText) shownDialog().findViewById(R.id.et_input)).setText("幸福一家");
		clickInDialog("确定");
		// Saving returns to FamilyActivity, whose name field must show the new name without a
		// relaunch.
		host.click(set.findViewById(R.id.tv_ok));
		host.waitFor(FamilyActivity.class, 5000);
		host.run(300);

		assertEquals("幸福一家", family.familyName);
		assertEquals("幸福一家", ((TextView) page.findViewById(R.id.tv_family_name)).getText().toString());
	}

	@Test
	public void aMemberSeesABabysDetailsButCannotEditTheFamily() {
		storeFamily("13800010005");
		Accounts.Account creator = account;
		// The signed-in account becomes a grandmother who joins the creator's family; the creator
		// is kept to wait for its name in the list.
		account = server.accounts.register("13800010006", "abc12345", "奶奶0006");
		server.families.join(family, account, "奶奶");
		signIn();
		FamilyActivity page = host.launch(FamilyActivity.class, new Intent());
		host.runUntil(5000, () -> AppHost.texts(page).contains(creator.nickName));

		// A member gets no save button, no add-baby row and no clickable family name.
		assertEquals(View.GONE, page.findViewById(R.id.tv_ok).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.rl_add_baby).getVisibility());
		assertFalse(page.findViewById(R.id.tv_family_name).hasOnClickListeners());
		tapRow((AdapterView<?>) page.findViewById(R.id.lv_family_member), "小宝");
		BabyDetailActivity baby = host.waitFor(BabyDetailActivity.class, 2000);
		List<String> texts = AppHost.texts(baby);
		assertTrue(texts.toString(), texts.contains("小宝") && texts.contains("男孩"));
		// The birthday line is the birthday_constellation resource, filled with the stored
		// birthday and its constellation.
		assertTrue(texts.toString(), texts.contains(baby.getString(R.string.birthday_constellation, "2015年3月8日", "双鱼座")));
	}
}

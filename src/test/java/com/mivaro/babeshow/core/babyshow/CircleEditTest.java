/*
 * Creates and edits baby-show circles through NewCircleActivity. photo reaches the camera from the
 * picture chooser and waits for the form to return; type fills the name and memo. The first test
 * creates a secret circle and compares the server record and stored icon bytes. The second fills
 * the quota with MAX_CREATED server circles and checks that the name-length rule and the quota
 * both block a submit. The third opens the form from the admin's circle page, checks the
 * unchanged-submit message, saves new values and watches the page reload with them.
 */
package com.mivaro.babeshow.core.babyshow;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mivaro.babeshow.AppHost;
import com.mivaro.babeshow.PhoneMedia;
import com.mivaro.babeshow.R;
import com.mivaro.babeshow.core.babyshow.activity.CircleInforActivity;
import com.mivaro.babeshow.core.babyshow.activity.CircleInviteFriendActivity;
import com.mivaro.babeshow.core.babyshow.activity.CircleTypeActivity;
import com.mivaro.babeshow.core.babyshow.activity.NewCircleActivity;

import org.junit.Test;

import java.io.IOException;
import java.util.List;

import localserver.Circles;
import localserver.Files;

/** Creating a circle with its type and picture, the creation rules, and editing it as its admin. */
public class CircleEditTest extends CircleTestCase {

	/** Picks the circle's picture with the camera, as the user taps the picture and 拍照. */
	private void photo(NewCircleActivity form, byte[] jpeg) throws IOException {
		host.click(form.findViewById(R.id.cover_user_photo));
		host.click(form.findViewById(R.id.tv_takephoto));
		PhoneMedia.takePhoto(host, jpeg);
		// Returns once the form is back on top after the camera result.
		host.waitFor(NewCircleActivity.class, 3000);
	}

	private void type(NewCircleActivity form, String name, String memo) {
		((EditText) form.findViewById(R.id.new_circle_name)).setText(name);
		((EditText) form.findViewById(R.id.new_circle_description)).setText(memo);
	}

	@Test
	public void creatingASecretCircleWithItsPicture() throws IOException {
		storeFamily("13800001370");
		signIn();
		// the baby-show tab's button opens the form without extras
		NewCircleActivity form = host.launch(NewCircleActivity.class, new Intent());
		// A fresh account shows five circles left, against none once the quota is filled in the
		// next test.
		assertTrue(host.runUntil(3000, () -> AppHost.texts(form).contains("亲,您还能创建5个圈子~")));
		type(form, "宝宝游泳圈", "一起带宝宝去游泳吧");

		host.click(form.findViewById(R.id.mycircle_type));
		CircleTypeActivity types = host.waitFor(CircleTypeActivity.class, 3000);
		ListView rows = (ListView) types.findViewById(R.id.circle_type_listview);
		// The check box inside the row labelled as secret is tapped; the back button then returns
		// that choice to the form.
		host.click(row(rows, "秘密 (仅成员可见)").findViewById(R.id.type_checkbox));
		host.click(types.findViewById(R.id.tv_mobileback));
		host.waitFor(NewCircleActivity.class, 3000);
		// The form shows the chosen type under its own label, 私密, not the row text.
		assertEquals("私密", ((TextView) form.findViewById(R.id.mycircle_type)).getText().toString());

		byte[] jpeg = TestPics.jpeg(2);
		photo(form, jpeg);
		host.click(form.findViewById(R.id.new_circle));
		CircleInviteFriendActivity invite = host.waitFor(CircleInviteFriendActivity.class, 10000);
		toast("圈子创建成功");
		assertTrue(host.runUntil(3000, () -> AppHost.texts(invite).contains("宝宝游泳圈 创建成功！")));

		List<Circles.Circle> mine = server.circles.of(account.accountId);
		assertEquals(1, mine.size());
		Circles.Circle c = mine.get(0);
		assertEquals("宝宝游泳圈", c.circleName);
		assertEquals("一起带宝宝去游泳吧", c.circleMemo);
		assertEquals(Circles.SECRET, c.circleType);
		assertEquals(account.accountId, c.adminId);
		Files.Stored icon = server.files.byUrl(c.circleIconUrl);
		// The icon stored on the server must be the exact JPEG the camera returned.
		assertArrayEquals(jpeg, icon.bytes);
		assertEquals(c.circleId, invite.getIntent().getStringExtra("circle_id"));
	}

	@Test
	public void aShortNameAndTheQuotaStopACircle() throws IOException {
		storeFamily("13800001380");
		// Creates MAX_CREATED circles on the server for the account, leaving none of its quota.
		for (int i = 1; i <= Circles.MAX_CREATED; i++) {
			circle(account, "我的圈子" + i, Circles.PUBLIC, "第" + i + "个");
		}
		signIn();
		NewCircleActivity form = host.launch(NewCircleActivity.class, new Intent());
		assertTrue(host.runUntil(3000, () -> AppHost.texts(form).contains("亲,您还能创建0个圈子~")));
		type(form, "游泳", "一起带宝宝去游泳吧");
		// A two-character name is refused by the 4-to-10 character rule before any request is
		// sent.
		host.click(form.findViewById(R.id.new_circle));
		toast("请输入4-10个字符圈子名字");

		type(form, "宝宝游泳圈", "一起带宝宝去游泳吧");
		photo(form, TestPics.jpeg(3));
		// With a valid name and picture the submit reaches the quota check, which stops it with
		// the zero-left message.
		tapAgain(form.findViewById(R.id.new_circle));
		toast("亲,您还能创建0个圈子~");
		host.run(500);
		assertTrue(host.top() instanceof NewCircleActivity);
		// The count stays at MAX_CREATED, so no extra circle was stored.
		assertEquals(Circles.MAX_CREATED, server.circles.of(account.accountId).size());
	}

	@Test
	public void theAdminEditsTheCircleFromItsPage() throws IOException {
		storeFamily("13800001390");
		Circles.Circle c = circle(account, "宝宝游泳圈", Circles.PUBLIC, "一起带宝宝去游泳吧");
		signIn();
		CircleInforActivity page = openInfo(c);
		assertTrue(host.runUntil(3000, () -> AppHost.texts(page).contains("解散圈子")));
		host.click(page.findViewById(R.id.circle_update));
		NewCircleActivity form = host.waitFor(NewCircleActivity.class, 3000);
		assertTrue(host.runUntil(3000, () -> AppHost.texts(form).contains("宝宝游泳圈")));
		assertTrue(AppHost.texts(form).containsAll(List.of("编辑圈子", "保存", "一起带宝宝去游泳吧", "公开")));
		host.click(form.findViewById(R.id.new_circle));
		// Submitting an unchanged form only shows this message and saves nothing.
		toast("你尚未修改圈子信息");

		type(form, "宝宝戏水圈", "夏天一起带宝宝戏水");
		byte[] jpeg = TestPics.jpeg(4);
		photo(form, jpeg);
		tapAgain(form.findViewById(R.id.new_circle));
		toast("圈子修改成功");
		host.waitFor(CircleInforActivity.class, 5000);
		// The server updates the same Circle object c, so the new values are read from it
		// directly.
		assertEquals("宝宝戏水圈", c.circleName);
		assertEquals("夏天一起带宝宝戏水", c.circleMemo);
		assertArrayEquals(jpeg, server.files.byUrl(c.circleIconUrl).bytes);
		// the page reloads with the new name
		assertTrue(host.runUntil(3000, () -> AppHost.texts(page).contains("宝宝戏水圈")));
	}
}

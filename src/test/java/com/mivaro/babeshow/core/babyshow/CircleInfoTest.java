/*
 * Checks the circle info page for a visitor and for the admin. openInfo opens the page for a
 * server circle, and the assertions read its visible texts, the edit button's visibility and the
 * server's circle record. A visitor joins and then leaves, and leaving also closes the topic list.
 * The admin cancels and then confirms dissolving the circle, which removes it from the server.
 */
package com.mivaro.babeshow.core.babyshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.mivaro.babeshow.AppHost;
import com.mivaro.babeshow.R;
import com.mivaro.babeshow.core.babyshow.activity.CircleInforActivity;
import com.mivaro.babeshow.core.babyshow.activity.DisplayAllCircleActivity;

import org.junit.Test;

import java.util.List;

import localserver.Accounts;
import localserver.Circles;
import localserver.Topics;

/** A circle's info screen (opened by the link on the circle's web page), leaving and dissolving the circle. */
public class CircleInfoTest extends CircleTestCase {

	@Test
	public void aVisitorJoinsAPublicCircleFromItsPageAndLeavesIt() {
		// Another account creates the circle and posts one topic before the test's own family is
		// stored.
		Accounts.Account admin = parent("13800001401", "乐乐妈");
		Circles.Circle c = circle(admin, "辅食交流会", Circles.PUBLIC, "宝宝辅食一起聊");
		server.topics.post(admin, c, "南瓜泥怎么做", "求做法", Topics.COMMON, null, List.of());
		storeFamily("13800001400");
		signIn();
		CircleInforActivity page = openInfo(c);
		List<String> shown = AppHost.texts(page);
		// The member count is shown with a leading space, so " 1" means only the admin.
		assertTrue(shown.toString(), shown.containsAll(List.of(" 1", "乐乐妈", "宝宝辅食一起聊", "+ 加入圈子")));
		assertFalse(shown.contains("退出圈子"));
		// The edit button is hidden from anyone but the admin.
		assertEquals(View.GONE, page.findViewById(R.id.circle_update).getVisibility());

		host.click(page.findViewById(R.id.add_circle));
		assertTrue(host.runUntil(3000, () -> AppHost.texts(page).contains("退出圈子")));
		assertTrue(c.memberIds.contains(account.accountId));
		// After joining, the count shows 2 and the invite button appears.
		assertTrue(AppHost.texts(page).containsAll(List.of(" 2", "邀请好友")));

		host.click(page.findViewById(R.id.exit_circle));
		toast("退出圈子成功");
		// the circle's topic list closes with it
		host.waitFor(DisplayAllCircleActivity.class, 3000);
		assertFalse(c.memberIds.contains(account.accountId));
	}

	@Test
	public void theAdminDissolvesTheCircleAfterConfirming() {
		storeFamily("13800001410");
		Circles.Circle c = circle(account, "宝宝游泳圈", Circles.SECRET, "一起带宝宝去游泳吧");
		Accounts.Account member = parent("13800001411", "豆豆妈");
		server.circles.join(c, member);
		signIn();
		CircleInforActivity page = openInfo(c);
		assertTrue(AppHost.texts(page).containsAll(List.of("解散圈子", " 2", account.nickName)));
		assertEquals(View.VISIBLE, page.findViewById(R.id.circle_update).getVisibility());

		host.click(page.findViewById(R.id.exit_circle));
		tapDialog("取消");
		// Cancelling the dialog must leave the circle on the server.
		assertTrue(server.circles.byId(c.circleId) != null);
		host.click(page.findViewById(R.id.exit_circle));
		tapDialog("确定");
		toast("解散圈子成功");
		host.waitFor(DisplayAllCircleActivity.class, 3000);
		assertNull(server.circles.byId(c.circleId));
	}
}

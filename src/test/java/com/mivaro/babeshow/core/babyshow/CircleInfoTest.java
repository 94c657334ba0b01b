package com.mivaro.babeshow.core.babyshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.mivaro.babeshow.AppHost;
import com.mivaro.babeshow.R;
import com.mivaro.babeshow.core.babyshow.activity.CircleInforActivity;

import org.junit.Test;

import java.util.List;

import localserver.Accounts;
import localserver.Circles;
import localserver.Topics;

/** Job 6: a circle's page (opened by the circle's web page through the app's bridge), leaving and dissolving it. */
public class CircleInfoTest extends CircleTestCase {

	private CircleInforActivity open(Circles.Circle c) {
		// JsCallJavaDao.goToCircleInfo starts it with the circle's id
		CircleInforActivity page = host.launch(CircleInforActivity.class, new Intent().putExtra("circleId", c.circleId));
		assertTrue(host.runUntil(3000, () -> AppHost.texts(page).contains(c.circleName)));
		return page;
	}

	@Test
	public void aVisitorJoinsAPublicCircleFromItsPageAndLeavesIt() {
		Accounts.Account admin = parent("13800001401", "乐乐妈");
		Circles.Circle c = circle(admin, "辅食交流会", Circles.PUBLIC, "宝宝辅食一起聊");
		server.topics.post(admin, c, "南瓜泥怎么做", "求做法", Topics.COMMON, null, List.of());
		storeFamily("13800001400");
		signIn();
		CircleInforActivity page = open(c);
		List<String> shown = AppHost.texts(page);
		assertTrue(shown.toString(), shown.containsAll(List.of(" 1", "乐乐妈", "宝宝辅食一起聊", "+ 加入圈子")));
		assertFalse(shown.contains("退出圈子"));
		assertEquals(View.GONE, page.findViewById(R.id.circle_update).getVisibility());

		host.click(page.findViewById(R.id.add_circle));
		assertTrue(host.runUntil(3000, () -> AppHost.texts(page).contains("退出圈子")));
		assertTrue(c.memberIds.contains(account.accountId));
		assertTrue(AppHost.texts(page).containsAll(List.of(" 2", "邀请好友")));

		host.click(page.findViewById(R.id.exit_circle));
		toast("退出圈子成功");
		host.run(300);
		assertTrue(page.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
		assertEquals(110, shadowOf(page).getResultIntent().getIntExtra("oper_circle_info_type", 0));
		assertFalse(c.memberIds.contains(account.accountId));
	}

	@Test
	public void theAdminDissolvesTheCircleAfterConfirming() {
		storeFamily("13800001410");
		Circles.Circle c = circle(account, "宝宝游泳圈", Circles.SECRET, "一起带宝宝去游泳吧");
		Accounts.Account member = parent("13800001411", "豆豆妈");
		server.circles.join(c, member);
		signIn();
		CircleInforActivity page = open(c);
		assertTrue(AppHost.texts(page).containsAll(List.of("解散圈子", " 2", account.nickName)));
		assertEquals(View.VISIBLE, page.findViewById(R.id.circle_update).getVisibility());

		host.click(page.findViewById(R.id.exit_circle));
		tapDialog("取消");
		assertTrue(server.circles.byId(c.circleId) != null);
		host.click(page.findViewById(R.id.exit_circle));
		tapDialog("确定");
		toast("解散圈子成功");
		host.run(300);
		assertTrue(page.isFinishing());
		assertNull(server.circles.byId(c.circleId));
		assertTrue(server.circles.of(member.accountId).isEmpty());
	}
}

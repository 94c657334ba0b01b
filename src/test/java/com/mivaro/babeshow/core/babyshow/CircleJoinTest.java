/*
 * Robolectric tests for circle membership against the local server, using the account, circle and
 * screen helpers from CircleTestCase. The first test applies to join a secret circle from the
 * all-circles list; the next two open MemberManageActivity as admin (circle_oper 1) or as member
 * (circle_oper 0). The last stops the server to check that each circle's members are cached under
 * that circle. Server state is checked directly through server.circles alongside what the screens
 * show.
 */
package com.mivaro.babeshow.core.babyshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.mivaro.babeshow.AppHost;
import com.mivaro.babeshow.R;
import com.mivaro.babeshow.core.babyshow.activity.AddCircleActivity;
import com.mivaro.babeshow.core.babyshow.activity.DisplayAllCircleActivity;
import com.mivaro.babeshow.core.babyshow.activity.MemberCheckActivity;
import com.mivaro.babeshow.core.babyshow.activity.MemberManageActivity;

import org.junit.Test;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import lib.pullrefresh.PullToRefreshListView;
import localserver.Accounts;
import localserver.Circles;

/** Asking to join a private circle with a message; the admin's members, approvals and removals. */
public class CircleJoinTest extends CircleTestCase {

	@Test
	public void aPrivateCircleIsAskedToJoinWithAMessage() throws InterruptedException {
		Accounts.Account admin = parent("13800001341", "乐乐妈");
		Circles.Circle c = circle(admin, "私房话小组", Circles.SECRET, "只对成员开放的小圈子");
		// twenty newer circles put it on the second page
		for (int i = 1; i <= 20; i++) {
			circle(admin, "妈妈圈" + i, Circles.PUBLIC, "第" + i + "个圈子");
		}
		storeFamily("13800001340");
		signIn();
		DisplayAllCircleActivity all = host.launch(DisplayAllCircleActivity.class, new Intent());
		PullToRefreshListView pull = (PullToRefreshListView) all.findViewById(R.id.pull_allcirclelistview);
		ListView list = pull.getRefreshableView();
		assertTrue(host.runUntil(5000, () -> list.getAdapter().getCount() > 20));
		// The first page's size is kept, so later checks can tell a reload of page one from a list
		// that still holds page two.
		int firstPage = list.getAdapter().getCount();
		pullUp(pull);
		assertTrue(host.runUntil(5000, () -> list.getAdapter().getCount() > firstPage));

		host.click(shown(row(list, "私房话小组"), "加入"));
		AddCircleActivity apply = host.waitFor(AddCircleActivity.class, 3000);
		host.run(300);
		assertTrue(AppHost.texts(apply).containsAll(List.of("私房话小组", "只对成员开放的小圈子")));
		EditText message = (EditText) apply.findViewById(R.id.apply_message);
		message.setText("想加");
		host.click(apply.findViewById(R.id.add_circle));
		// The two-character message is below the minimum of four, so a toast shows and the
		// server's join state stays 0.
		toast("请输入4-200个字符留言申请");
		assertEquals(0, server.circles.joinState(c, account.accountId));

		message.setText("我家宝宝三个月，想一起交流");
		// performClick instead of host.click, so that only screensRunUntil drives the main thread
		// and the reload can be seen before the screen finishes.
		apply.findViewById(R.id.add_circle).performClick();
		// as on a phone, the list below reloads its first page (the application's circle event) before the
		// application's screen has gone and handed back its result
		assertTrue(screensRunUntil(() -> apply.isFinishing() && list.getAdapter().getCount() == firstPage));
		host.waitFor(DisplayAllCircleActivity.class, 3000);
		toast("亲，申请请求成功~");
		// the request waits for the admin
		Circles.Membership m = server.circles.membership(c, account.accountId);
		assertEquals(Circles.PENDING, m.state);
		assertEquals("我家宝宝三个月，想一起交流", m.approvalContent);
		// A pending request stores the message but does not add the account to the circle's
		// members.
		assertFalse(c.memberIds.contains(account.accountId));
		// its row shows the request under review, and tapping it opens nothing
		pullUp(pull);
		assertTrue(host.runUntil(5000, () -> list.getAdapter().getCount() > firstPage));
		row(list, "私房话小组", "审核中");
		tapRow(list, "私房话小组");
		toast("你的加入申请正在审核中");
		assertTrue(host.top() instanceof DisplayAllCircleActivity);
	}

	@Test
	public void theAdminApprovesARequestRejectsAnotherAndRemovesAMember() {
		storeFamily("13800001350");
		Circles.Circle c = circle(account, "私房话小组", Circles.SECRET, "只对成员开放");
		Accounts.Account asker = parent("13800001351", "豆豆妈");
		Accounts.Account other = parent("13800001352", "果果妈");
		Accounts.Account member = parent("13800001353", "乐乐爸");
		server.circles.join(c, member);
		server.circles.request(c, asker, "我家宝宝三个月，想一起交流");
		server.circles.request(c, other, "想看看");
		signIn();
		// CircleInforActivity opens the members for its admin with circle_oper 1
		MemberManageActivity members = host.launch(MemberManageActivity.class,
				new Intent().putExtra("cirId", c.circleId).putExtra("circle_oper", 1));
		ListView list = ((PullToRefreshListView) members.findViewById(R.id.pull_memberlistview)).getRefreshableView();
		// Approving keeps the row count the same, with the asker's row turning into a member row;
		// rejecting drops the count to 4, and removing the member drops it to 3.
		assertTrue(host.runUntil(5000, () -> list.getAdapter().getCount() == 5));
		row(list, account.nickName, "圈主");
		row(list, "乐乐爸", "移出");

		host.click(shown(row(list, "豆豆妈"), "审核"));
		MemberCheckActivity check = host.waitFor(MemberCheckActivity.class, 3000);
		host.run(300);
		assertTrue(AppHost.texts(check).containsAll(List.of("豆豆妈", "私房话小组", "我家宝宝三个月，想一起交流", "同意", "拒绝")));
		// After agreeing, the agree button is gone and the server lists the asker as a member.
		host.click(check.findViewById(R.id.agree_add_circle));
		assertTrue(host.runUntil(3000, () -> AppHost.texts(check).contains("已批准加入")));
		assertFalse(AppHost.texts(check).contains("同意"));
		assertTrue(c.memberIds.contains(asker.accountId));
		host.back();
		host.waitFor(MemberManageActivity.class, 3000);
		assertTrue(host.runUntil(3000, () -> rowShows(list, "豆豆妈", "移出")));

		host.click(shown(row(list, "果果妈"), "审核"));
		MemberCheckActivity second = host.waitFor(MemberCheckActivity.class, 3000);
		host.run(300);
		host.click(second.findViewById(R.id.reject_add_circle));
		assertTrue(host.runUntil(3000, () -> AppHost.texts(second).contains("已拒绝")));
		assertFalse(c.memberIds.contains(other.accountId));
		assertEquals(Circles.REJECTED, server.circles.membership(c, other.accountId).state);
		host.back();
		host.waitFor(MemberManageActivity.class, 3000);
		assertTrue(host.runUntil(3000, () -> list.getAdapter().getCount() == 4));

		host.click(shown(row(list, "乐乐爸"), "移出"));
		tapDialog("确定");
		toast("移出成员成功");
		assertFalse(c.memberIds.contains(member.accountId));
		assertTrue(host.runUntil(3000, () -> list.getAdapter().getCount() == 3));
	}

	@Test
	public void aMemberSeesTheMembersButNeitherRequestsNorRemoveButtons() {
		Accounts.Account admin = parent("13800001361", "乐乐妈");
		Circles.Circle c = circle(admin, "私房话小组", Circles.SECRET, "只对成员开放");
		server.circles.request(c, parent("13800001362", "豆豆妈"), "想加入");
		storeFamily("13800001360");
		server.circles.join(c, account);
		signIn();
		MemberManageActivity members = host.launch(MemberManageActivity.class,
				new Intent().putExtra("cirId", c.circleId).putExtra("circle_oper", 0));
		ListView list = ((PullToRefreshListView) members.findViewById(R.id.pull_memberlistview)).getRefreshableView();
		assertTrue(host.runUntil(5000, () -> list.getAdapter().getCount() == 3));
		row(list, "乐乐妈", "圈主");
		row(list, account.nickName);
		// With circle_oper 0 there are no remove or review buttons, and the pending applicant does
		// not appear at all.
		assertTrue(AppHost.withText(list, "移出") == null && AppHost.withText(list, "审核") == null);
		assertTrue(AppHost.withText(list, "豆豆妈") == null);
	}

	@Test
	public void offlineACirclesMembersAreThatCirclesCachedMembers() {
		storeFamily("13800001370");
		Circles.Circle first = circle(account, "私房话小组", Circles.SECRET, "只对成员开放");
		Circles.Circle second = circle(account, "辅食交流", Circles.PUBLIC, "做辅食的妈妈");
		server.circles.join(first, parent("13800001371", "豆豆妈"));
		server.circles.join(second, parent("13800001372", "果果妈"));
		signIn();
		// Each circle's members are opened once while online, and the second circle's members are
		// the last ones fetched.
		for (String[] shown : List.of(new String[] {first.circleId, "豆豆妈"}, new String[] {second.circleId, "果果妈"})) {
			ListView list = members(shown[0]);
			assertTrue(host.runUntil(5000, () -> AppHost.withText(list, shown[1]) != null));
		}

		// offline, the first circle shows its own members, not the second's that were fetched last
		server.stop();
		ListView cached = members(first.circleId);
		// Offline loading may wait for the request to fail first, hence the 30-second limit.
		assertTrue(host.runUntil(30000, () -> AppHost.withText(cached, "豆豆妈") != null));
		assertNull(AppHost.withText(cached, "果果妈"));
	}

	/** The member list of the circle, as its admin opens it from the circle's page. */
	private ListView members(String circleId) {
		MemberManageActivity members = host.launch(MemberManageActivity.class,
				new Intent().putExtra("cirId", circleId).putExtra("circle_oper", 1));
		return ((PullToRefreshListView) members.findViewById(R.id.pull_memberlistview)).getRefreshableView();
	}

	/** Runs the screens' main thread alone (the host neither finishes nor starts screens) until the condition holds. */
	private static boolean screensRunUntil(BooleanSupplier done) throws InterruptedException {
		// Fifteen-second deadline. Each round advances the paused main looper by 50 ms, then
		// sleeps 10 ms so background threads can make progress.
		long end = System.currentTimeMillis() + 15000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(10);
		}
		return done.getAsBoolean();
	}

	private static boolean rowShows(ListView list, String... texts) {
		// Only rows currently laid out count, because getChildCount covers the visible children,
		// not every adapter item.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (AppHost.texts(list.getChildAt(i)).containsAll(List.of(texts))) {
				return true;
			}
		}
		return false;
	}
}

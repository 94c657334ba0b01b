/*
 * Tests the home screen's circle tab and the all-circles list. circleTab switches the TabHost to
 * the baby-show tab and hands back its expandable list. In that list, group 0 holds the user's
 * circles and group 1 the recommended ones, and group reads their names from the adapter rather
 * than from views. The tests check the tab's order and ad carousel, a one-tap join of a public
 * circle, paging twenty at a time newest first with a reload after joining, and a reload whose
 * recommended-list request fails.
 */
package com.mivaro.babeshow.core.babyshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TabHost;

import com.mivaro.babeshow.AppHost;
import com.mivaro.babeshow.R;
import com.mivaro.babeshow.core.babyshow.activity.DisplayAllCircleActivity;
import com.mivaro.babeshow.core.babyshow.model.CircleComment;
import com.mivaro.babeshow.core.home.HomeActivity;
import com.mivaro.babeshow.core.home.SaleActivity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import lib.pullrefresh.PullToRefreshExpandableListView;
import lib.pullrefresh.PullToRefreshListView;
import localserver.Accounts;
import localserver.AppInfo;
import localserver.Circles;
import localserver.LocalServer;

/** The circle tab (my circles, the recommended ones, the ad carousel), all circles page by page, joining. */
public class CircleListTest extends CircleTestCase {

	/** Opens the baby-show tab of the home screen (Robolectric keeps the tabs, not their views); answers the circle list. */
	ExpandableListView circleTab(HomeActivity home) {
		((TabHost) home.findViewById(R.id.tab_host)).setCurrentTab(1);
		// Steps once so the newly selected tab lays out its views before its list is looked up.
		host.step();
		return ((PullToRefreshExpandableListView) home.findViewById(R.id.community_list)).getRefreshableView();
	}

	@Test
	public void theCircleTabShowsMyCirclesTheRecommendedOnesAndTheAd() {
		Accounts.Account other = parent("13800001311", "乐乐妈");
		circle(other, "辅食交流会", Circles.PUBLIC, "宝宝辅食一起聊");
		Circles.Circle big = circle(other, "早教游戏圈", Circles.PUBLIC, "在家做的早教游戏");
		// The extra member gives 早教游戏圈 two members, so it sorts ahead of the one-member circles.
		big.memberIds.add(parent("13800001312", "豆豆妈").accountId);
		AppInfo.Ad ad = new AppInfo.Ad();
		ad.androidVersion = "1.0.0";
		// The ad's picture is a file served by the local server, and its page is a URL under the
		// server's base, which is checked later on SaleActivity.
		ad.picPath = server.files.fileUrl(server.files.put("ad.jpg", TestPics.jpeg(1)));
		ad.url = server.base() + "sale/spring.html";
		server.appInfo.ad("2", ad);
		HomeActivity home = homeAs("13800001310");
		// Made once homeAs has given the test its account, and before the tab opens, so the first
		// load already counts it as one of mine.
		circle(account, "宝贝成长记", Circles.PUBLIC, "记录成长点滴");

		ExpandableListView list = circleTab(home);
		assertTrue(host.runUntil(5000, () -> group(list, 0).contains("宝贝成长记")));
		// Lets the rows finish binding before their texts are read.
		host.run(300);
		// 我的圈子 first, then the recommended ones, the one with more members first
		assertEquals(List.of("我的圈子", "宝贝成长记", "记录成长点滴", "更多圈子"), AppHost.texts(list).subList(0, 4));
		// The recommended group also lists the user's own circle; only the two-member circle is
		// sure to come first.
		assertEquals(List.of("早教游戏圈", "辅食交流会", "宝贝成长记"), group(list, 1));
		row(list, "辅食交流会", "宝宝辅食一起聊", "加入");
		row(list, "宝贝成长记", "已加入");

		// the ad carousel shows the stored ad and opens its page when tapped
		list.setSelection(0);
		host.step();
		ViewPager pager = (ViewPager) list.findViewById(R.id.viewPager);
		assertEquals(View.VISIBLE, list.findViewById(R.id.fl_babyshow_ads).getVisibility());
		assertEquals(1, pager.getAdapter().getCount());
		host.click(pager.getChildAt(0));
		SaleActivity sale = host.waitFor(SaleActivity.class, 3000);
		// The ad's URL reaches SaleActivity as its loadurl extra.
		assertEquals(ad.url, sale.getIntent().getStringExtra("loadurl"));
	}

	@Test
	public void aPublicCircleIsJoinedInOneTap() {
		Accounts.Account other = parent("13800001321", "乐乐妈");
		Circles.Circle c = circle(other, "辅食交流会", Circles.PUBLIC, "宝宝辅食一起聊");
		HomeActivity home = homeAs("13800001320");
		ExpandableListView list = circleTab(home);
		assertTrue(host.runUntil(5000, () -> AppHost.withText(list, "辅食交流会") != null));
		// With no circles of their own, group 0 shows this empty-state text.
		assertTrue(AppHost.texts(list).contains("您当前没有加入和创建任何圈子"));

		host.click(shown(row(list, "辅食交流会"), "加入"));
		toast("加入圈子成功");
		assertTrue(c.memberIds.contains(account.accountId));
		// the tab reloads: the circle is now one of mine, and marked joined among the others
		assertTrue(host.runUntil(5000, () -> group(list, 0).contains("辅食交流会")));
		// Scrolled back to the top because row() moved the list.
		list.setSelection(0);
		host.run(300);
		assertEquals(List.of("我的圈子", "辅食交流会", "宝宝辅食一起聊", "更多圈子"), AppHost.texts(list).subList(0, 4));
		row(list, "辅食交流会", "已加入");
	}

	@Test
	public void allCirclesComePageByPageNewestFirst() {
		Accounts.Account other = parent("13800001331", "乐乐妈");
		for (int i = 1; i <= 25; i++) {
			circle(other, "妈妈圈" + i, Circles.PUBLIC, "第" + i + "个圈子");
		}
		HomeActivity home = homeAs("13800001330");
		ExpandableListView tab = circleTab(home);
		// The tab shows only ten of the 25 circles, and its last row leads to all of them.
		assertTrue(host.runUntil(5000, () -> group(tab, 1).size() == 10));
		host.click(shown(row(tab, "查看全部圈子"), "查看全部圈子"));
		DisplayAllCircleActivity all = host.waitFor(DisplayAllCircleActivity.class, 3000);
		PullToRefreshListView pull = (PullToRefreshListView) all.findViewById(R.id.pull_allcirclelistview);
		ListView list = pull.getRefreshableView();
		// The first page holds 20 rows, newest first, so 妈妈圈25 leads.
		assertTrue(host.runUntil(5000, () -> rows(list) == 20));
		assertEquals("妈妈圈25", name(list, 0));

		pullUp(pull);
		// The second page adds the remaining five, ending with the oldest, 妈妈圈1 at index 24.
		assertTrue(host.runUntil(5000, () -> rows(list) == 25));
		assertEquals("妈妈圈1", name(list, 24));

		// joining one after paging reloads the first page, without repeating rows
		host.click(shown(row(list, "妈妈圈3"), "加入"));
		toast("加入圈子成功");
		// The loop above kept no handles, so the circle is looked up on the server by name.
		assertTrue(server.circles.byId(circleNamed("妈妈圈3").circleId).memberIds.contains(account.accountId));
		host.run(500);
		assertEquals(20, rows(list));
		// Twenty rows with twenty distinct names means the reload replaced the paged rows rather
		// than appending a second copy.
		assertEquals(20, distinct(list));
	}

	@Test
	public void aReloadWhoseRecommendedListFailsKeepsTheRecommendedCircles() {
		Accounts.Account other = parent("13800001341", "乐乐妈");
		circle(other, "辅食交流会", Circles.PUBLIC, "宝宝辅食一起聊");
		HomeActivity home = homeAs("13800001340");
		circle(account, "宝贝成长记", Circles.PUBLIC, "记录成长点滴");
		ExpandableListView list = circleTab(home);
		assertTrue(host.runUntil(5000, () -> group(list, 1).contains("辅食交流会")));

		AtomicBoolean asked = new AtomicBoolean();
		// From now on the recommended-list endpoint answers with a failure, and asked records that
		// the reload reached it.
		server.api("circle/getMoreCircleList.do", c -> {
			asked.set(true);
			return LocalServer.fail("1", "系统繁忙");
		});
		pullDown((PullToRefreshExpandableListView) home.findViewById(R.id.community_list));
		assertTrue(host.runUntil(5000, asked::get));
		host.run(300);
		assertEquals(List.of("宝贝成长记"), group(list, 0));
		// After the failure, my circles are reloaded and the earlier recommended circles stay
		// shown.
		assertTrue(group(list, 1).toString(), group(list, 1).contains("辅食交流会"));
	}

	private Circles.Circle circleNamed(String name) {
		for (Circles.Circle c : server.circles.all()) {
			if (c.circleName.equals(name)) {
				return c;
			}
		}
		// No such circle fails the test with its name.
		throw new AssertionError(name);
	}

	/** The names of the circles in a group of the circle tab (0 mine, 1 the recommended ones). */
	static List<String> group(ExpandableListView list, int g) {
		// Before the first load the adapter may be null; the loop then yields an empty list, so
		// the method can be polled from the start.
		ExpandableListAdapter a = list.getExpandableListAdapter();
		List<String> names = new ArrayList<>();
		for (int i = 0; a != null && i < a.getChildrenCount(g); i++) {
			names.add(((CircleComment.Data) a.getChild(g, i)).getCircleName());
		}
		return names;
	}

	private static int rows(ListView list) {
		// The adapter counts header views as well, so they are subtracted; a null adapter gives 0.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount();
	}

	private static String name(ListView list, int index) {
		// The index is shifted past the headers, so 0 is the first circle row.
		return ((CircleComment.Data) list.getAdapter().getItem(index + list.getHeaderViewsCount())).getCircleName();
	}

	private static int distinct(ListView list) {
		Set<String> names = new HashSet<>();
		for (int i = 0; i < rows(list); i++) {
			names.add(name(list, i));
		}
		// The count equals rows only when no circle name repeats.
		return names.size();
	}
}

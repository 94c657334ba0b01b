/*
 * Tests the box tab, whose list shows the entries and ads the server holds. Tapping an entry opens
 * a web page for a URL target or an app screen for an inside_ target. boxTab opens the tab by
 * index. tapRow turns a label into a real item click at the row's list position. pullDown fakes a
 * finger drag to reload. The tests change the server's entries and the ad endpoint's answers
 * between loads, then check the list, the ads header, the 制作相册 button and which screen each tap
 * opens.
 */
package com.mivaro.babeshow.core.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;

import com.mivaro.babeshow.AppHost;
import com.mivaro.babeshow.AppTestCase;
import com.mivaro.babeshow.PhoneMedia;
import com.mivaro.babeshow.R;
import com.mivaro.babeshow.core.babyshow.activity.SelectModelActivity;
import com.mivaro.babeshow.core.mine.CallCenterActivity;
import com.mivaro.babeshow.core.mine.SettingActivity;
import com.mivaro.babeshow.core.mine.UserFeedBackActivity;
import com.mivaro.babeshow.webview.ProgressWebView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import lib.pullrefresh.PullToRefreshListView;
import localserver.AppInfo;
import localserver.Box;
import localserver.LocalServer;

/** The treasure box tab: the operators' entries, the ad carousel and 制作相册, each opening its page or screen. */
public class BoxTest extends AppTestCase {

	private HomeActivity boxTab(String phone) {
		HomeActivity home = homeAs(phone);
		((TabHost) home.findViewById(R.id.tab_host)).setCurrentTab(3);
		host.step();
		return home;
	}

	/** Taps the row of the box list that shows the name. */
	private void tapRow(ListView list, String name) {
		View row = AppHost.withText(list, name);
		// The label may sit several levels inside its row. Climbing until the parent is the list
		// gives the row view itself, which getPositionForView needs.
		while (row.getParent() != list) {
			row = (View) row.getParent();
		}
		// List positions count header views, such as the ads row, so the click reaches the same
		// adapter row a touch would.
		int position = list.getPositionForView(row);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
		host.step();
	}

	@Test
	public void theBoxListsItsEntriesAndAdsAndOpensEachAtItsPageOrScreen() throws Exception {
		// A 24×24 JPEG from the local server serves as both the entry icon and the ad picture.
		String icon = server.files.downloadUrl(server.files.put("icon.jpg", PhoneMedia.jpeg(0x66AA33, 24, 24)));
		String printPage = server.base() + Box.PRINT_PAGE;
		// Only this entry gets a third argument, and only its row is checked for a visible
		// boxitem_tag below. Its URL target opens a web page.
		server.box.add("照片冲印", icon, icon, printPage);
		server.box.add("意见反馈", icon, "", "inside_19");
		server.box.add("设置", "", "", "inside_20");
		// An entry that requires Android version 9.0.0 is expected to be left out of the list.
		server.box.add("新版才有", icon, "", "inside_20").androidVersion = "9.0.0";
		AppInfo.Ad ad = new AppInfo.Ad();
		ad.androidVersion = "1.0.0";
		ad.picPath = icon;
		ad.url = "inside_22";
		ad.adContent = "联系客服";
		// Both ads are stored under key "1". The one requiring 9.0.0 is filtered out, leaving one
		// page in the carousel.
		server.appInfo.ad("1", ad);
		AppInfo.Ad later = new AppInfo.Ad();
		later.androidVersion = "9.0.0";
		later.picPath = icon;
		later.url = "inside_20";
		server.appInfo.ad("1", later);

		HomeActivity home = boxTab("13800170101");
		ListView list = ((PullToRefreshListView) home.findViewById(R.id.lv_box)).getRefreshableView();
		// The list is filled asynchronously, so the test waits for its last entry before checking
		// the rest.
		assertTrue(host.runUntil(5000, () -> AppHost.withText(list, "设置") != null));
		assertTrue(AppHost.texts(list).containsAll(java.util.List.of("照片冲印", "意见反馈", "设置")));
		assertFalse(AppHost.texts(list).contains("新版才有"));
		View tag = ((View) AppHost.withText(list, "照片冲印").getParent()).findViewById(R.id.boxitem_tag);
		assertEquals(View.VISIBLE, tag.getVisibility());
		// The carousel is part of a header inside the list, so it is found from the list rather
		// than from the activity.
		ViewPager ads = (ViewPager) list.findViewById(R.id.viewPager);
		assertTrue(host.runUntil(5000, () -> ads.getAdapter() != null && ads.getAdapter().getCount() == 1));
		assertEquals(View.VISIBLE, list.findViewById(R.id.fl_babyshow_ads).getVisibility());

		tapRow(list, "照片冲印");
		SaleActivity page = host.waitFor(SaleActivity.class, 3000);
		ProgressWebView web = (ProgressWebView) page.findViewById(R.id.web_sale);
		// The web page loads the entry's URL exactly as the server gave it.
		assertEquals(printPage, shadowOf(web.getWebView()).getLastLoadedUrl());
		host.click(page.findViewById(R.id.tv_mobileback));
		host.waitFor(HomeActivity.class, 3000);

		tapRow(list, "意见反馈");
		host.waitFor(UserFeedBackActivity.class, 3000);
		host.back();
		host.waitFor(HomeActivity.class, 3000);
		tapRow(list, "设置");
		host.waitFor(SettingActivity.class, 3000);
		host.back();
		host.waitFor(HomeActivity.class, 3000);
		// 制作相册 is a button in the ads header, so it is clicked directly and not as a list row.
		host.click(AppHost.withText(list, "制作相册"));
		host.waitFor(SelectModelActivity.class, 3000);
		host.back();
		host.waitFor(HomeActivity.class, 3000);

		// The pager creates its page views lazily, so the test waits for one before clicking it.
		// The ad's inside_22 target opens the customer service screen.
		host.runUntil(3000, () -> ads.getChildCount() > 0);
		host.click(ads.getChildAt(0));
		host.waitFor(CallCenterActivity.class, 3000);
	}

	/** Pulls the box list down past its top, as a finger does, so that it loads again. */
	private void pullDown(PullToRefreshListView pull) {
		// A pull only starts a refresh from the top, so the list is scrolled there first.
		pull.getRefreshableView().setSelection(0);
		host.step();
		// The drag presses at y 20, moves ten times by 40 px at 10 ms steps to y 420, and lifts at
		// 120 ms, a 400 px pull straight down the middle.
		long t = SystemClock.uptimeMillis();
		float x = pull.getWidth() / 2f;
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 20, 0));
		for (int i = 1; i <= 10; i++) {
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, 20 + i * 40, 0));
		}
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, 420, 0));
		assertTrue("the pull starts a refresh", pull.isRefreshing());
		host.step();
	}

	@Test
	public void whenTheAdsFailTheTappedEntryIsStillTheOneOpened() {
		// The ad request always fails here. The wait below also requires exactly one header, so
		// positions already include it when the row is tapped.
		server.api("ad/getAdV2.do", c -> LocalServer.fail("1", "暂无广告"));
		server.box.add("意见反馈", "", "", "inside_19");
		server.box.add("设置", "", "", "inside_20");
		HomeActivity home = boxTab("13800170103");
		ListView list = ((PullToRefreshListView) home.findViewById(R.id.lv_box)).getRefreshableView();
		assertTrue(host.runUntil(5000, () -> AppHost.withText(list, "设置") != null && list.getHeaderViewsCount() == 1));

		tapRow(list, "设置");
		host.waitFor(SettingActivity.class, 3000);
	}

	@Test
	public void tappingTheAdsRowBesideItsButtonOpensNothing() {
		server.box.add("设置", "", "", "inside_20");
		HomeActivity home = boxTab("13800170105");
		ListView list = ((PullToRefreshListView) home.findViewById(R.id.lv_box)).getRefreshableView();
		assertTrue(host.runUntil(5000, () -> AppHost.withText(list, "设置") != null));

		// tapRow climbs from the 制作相册 label to the whole header row. An item click on that row
		// opens nothing; only the button inside it does.
		tapRow(list, "制作相册");
		host.run(300);
		assertTrue(host.top() instanceof HomeActivity);
	}

	@Test
	public void adsThatFailedOnceComeBackWithTheCreateAlbumButtonOnThePullAfter() {
		// A one-element array lets the lambda's answer change between the first load and the pull.
		boolean[] failing = { true };
		// After the failure, an empty but successful ad list is enough to bring the 制作相册 button
		// back.
		server.api("ad/getAdV2.do", c -> failing[0] ? LocalServer.fail("1", "暂无广告") : LocalServer.ok(new java.util.ArrayList<>()));
		server.box.add("设置", "", "", "inside_20");
		HomeActivity home = boxTab("13800170106");
		PullToRefreshListView pull = (PullToRefreshListView) home.findViewById(R.id.lv_box);
		ListView list = pull.getRefreshableView();
		assertTrue(host.runUntil(5000, () -> AppHost.withText(list, "设置") != null && list.getHeaderViewsCount() == 1));

		failing[0] = false;
		pullDown(pull);
		assertTrue(host.runUntil(5000, () -> AppHost.withText(list, "制作相册") != null));
		host.click(AppHost.withText(list, "制作相册"));
		host.waitFor(SelectModelActivity.class, 3000);
	}

	@Test
	public void pullingDownShowsTheOperatorsChangesAndAnEmptyBox() {
		Box.Entry old = server.box.add("旧活动", "", "", "inside_19");
		HomeActivity home = boxTab("13800170104");
		PullToRefreshListView pull = (PullToRefreshListView) home.findViewById(R.id.lv_box);
		ListView list = pull.getRefreshableView();
		View empty = home.findViewById(R.id.emptyview);
		assertTrue(host.runUntil(5000, () -> AppHost.withText(list, "旧活动") != null));

		// Removing an entry on the server changes nothing on screen until the next pull.
		server.box.remove(old);
		pullDown(pull);
		// A box with no entries shows emptyview.
		assertTrue(host.runUntil(5000, () -> empty.getVisibility() == View.VISIBLE));
		assertFalse(AppHost.texts(list).contains("旧活动"));

		server.box.add("新活动", "", "", "inside_20");
		pullDown(pull);
		assertTrue(host.runUntil(5000, () -> AppHost.withText(list, "新活动") != null));
		// emptyview is hidden again once there are entries.
		assertEquals(View.GONE, empty.getVisibility());
		tapRow(list, "新活动");
		host.waitFor(SettingActivity.class, 3000);
	}

	@Test
	public void anEntryToAnUnknownOrBadPageOpensNothing() {
		// One target has an unknown number and one has no number after inside_. Neither opens a
		// screen, and only the latest toast, from the second one, is checked.
		server.box.add("敬请期待", "", "", "inside_99");
		server.box.add("配置错了", "", "", "inside_abc");
		HomeActivity home = boxTab("13800170102");
		ListView list = ((PullToRefreshListView) home.findViewById(R.id.lv_box)).getRefreshableView();
		assertTrue(host.runUntil(5000, () -> AppHost.withText(list, "配置错了") != null));

		tapRow(list, "敬请期待");
		host.run(300);
		assertTrue(host.top() instanceof HomeActivity);
		tapRow(list, "配置错了");
		host.run(300);
		assertTrue(host.top() instanceof HomeActivity);
		assertEquals("配置内部地址异常", ShadowToast.getTextOfLatestToast());
	}
}

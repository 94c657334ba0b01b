/*
 * Tests the settings screen through the real UI, reached by switching the home screen's tab host
 * and tapping its settings image. The first test flips both upload boxes, clears a filled image
 * cache and checks for updates with none published, then reopens the screen to prove the choices
 * were stored. The second cancels the wifi-only confirmation. The third publishes a release on the
 * local server before sign-in, so the update marker and offer appear, and then opens both rules
 * pages.
 */
package com.mivaro.babeshow.core.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TabHost;
import android.widget.TextView;

import com.mivaro.babeshow.AppHost;
import com.mivaro.babeshow.AppTestCase;
import com.mivaro.babeshow.MainApplication;
import com.mivaro.babeshow.R;
import com.mivaro.babeshow.core.home.HomeActivity;
import com.mivaro.babeshow.core.photo.fileupload.NetWorkUtils;
import com.mivaro.babeshow.core.talk.TalkDetailActivity;
import com.mivaro.babeshow.utils.VersionUpdateDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import localserver.AppInfo;

/** The settings screen, opened from the "my" tab: upload choices, the cache, the update check, the rules pages. */
public class SettingTest extends AppTestCase {

	/**
	 * Switches the home tab host to index 4 and lets queued work run, so the settings image is
	 * laid out before the click. Waits up to 3000 ms for the settings screen and returns it.
	 */
	private SettingActivity settings(HomeActivity home) {
		((TabHost) home.findViewById(R.id.tab_host)).setCurrentTab(4);
		host.step();
		host.click(home.findViewById(R.id.setting_img));
		return host.waitFor(SettingActivity.class, 3000);
	}

	/** Taps a check box, which toggles without a click listener. */
	private void tap(View box) {
		box.performClick();
		host.step();
	}

	/**
	 * Clicks the view with this exact text in the most recently shown dialog, so a dialog must
	 * already be showing.
	 */
	private void press(String button) {
		Dialog d = ShadowDialog.getLatestDialog();
		host.click(AppHost.withText(d.getWindow().getDecorView(), button));
	}

	@Test
	public void uploadChoicesAreKeptAndTheCacheIsCleared() throws Exception {
		HomeActivity home = homeAs("13800170401");
		// A 20480-byte file placed in the image loader's disk cache means the size shown can't
		// read 0MB until the cache is cleared.
		File cached = new File(ImageLoader.getInstance().getDiskCache().getDirectory(), "picture");
		Files.write(cached.toPath(), new byte[20480]);
		SettingActivity settings = settings(home);
		CheckBox wifiOnly = (CheckBox) settings.findViewById(R.id.cb_iswifi);
		CheckBox auto = (CheckBox) settings.findViewById(R.id.cb_wifiauto);
		assertTrue(wifiOnly.isChecked());
		assertTrue(auto.isChecked());
		TextView size = (TextView) settings.findViewById(R.id.tv_cache);
		// The cache size is filled in after the screen opens, so the test polls until the text is
		// non-empty before reading it.
		assertTrue(host.runUntil(3000, () -> size.getText().length() > 0));
		assertNotEquals("0MB", size.getText().toString());

		// Unchecking wifi-only opens a confirmation that 确定 accepts. The auto-upload box toggles
		// with no dialog.
		tap(wifiOnly);
		press("确定");
		tap(auto);
		// Read back through NetWorkUtils rather than the boxes, so this proves the choices were
		// stored and not just drawn.
		assertFalse(NetWorkUtils.isWifiOnly(settings));
		assertFalse(NetWorkUtils.isAutoUpload(settings));

		host.click(settings.findViewById(R.id.cleancache_view));
		press("确定");
		assertTrue(host.runUntil(3000, () -> "0MB".equals(size.getText().toString())));
		assertEquals("缓存数据已清空", ShadowToast.getTextOfLatestToast());
		assertFalse(cached.exists());

		// No release has been published on the local server in this test, so the update check
		// answers with the up-to-date toast.
		host.click(settings.findViewById(R.id.upverision_view));
		assertEquals("已经是最新版本了哦", ShadowToast.getTextOfLatestToast());
		host.back();
		// A freshly opened settings screen builds its boxes from the stored choices, so both must
		// now be unchecked.
		SettingActivity again = settings(host.waitFor(HomeActivity.class, 3000));
		assertFalse(((CheckBox) again.findViewById(R.id.cb_iswifi)).isChecked());
		assertFalse(((CheckBox) again.findViewById(R.id.cb_wifiauto)).isChecked());
	}

	@Test
	public void keepingWifiOnlyWhenAskedLeavesItOn() {
		HomeActivity home = homeAs("13800170402");
		SettingActivity settings = settings(home);
		CheckBox wifiOnly = (CheckBox) settings.findViewById(R.id.cb_iswifi);
		tap(wifiOnly);
		press("取消");
		// Cancelling puts the box back to checked and leaves the stored choice unchanged.
		assertTrue(wifiOnly.isChecked());
		assertTrue(NetWorkUtils.isWifiOnly(settings));
	}

	@Test
	public void aNewReleaseIsOfferedAndTheRulesPagesOpen() throws Exception {
		// The release is published before sign-in, so the home screen already offers it; 下次再说
		// dismisses that first offer.
		AppInfo.Release release = new AppInfo.Release();
		release.versionNo = "2";
		release.versionName = "1.1.0";
		release.versionDesc = "新版本：可以打印照片了";
		server.appInfo.release(release);
		HomeActivity home = homeAs("13800170403");
		press("下次再说");
		SettingActivity settings = settings(home);
		assertEquals(View.VISIBLE, settings.findViewById(R.id.iv_verision).getVisibility());
		host.click(settings.findViewById(R.id.upverision_view));
		Dialog offer = ShadowDialog.getLatestDialog();
		assertTrue(offer instanceof VersionUpdateDialog && offer.isShowing());
		assertTrue(AppHost.texts(offer.getWindow().getDecorView()).contains("新版本：可以打印照片了"));
		press("下次再说");

		// Both rules pages live under the configured host plus wap/topic/.
		String rules = MainApplication.getInstance().getConfig().host + "wap/topic/";
		// the row answers once the circle settings, asked for as the screen opened, have come: tap until it does
		assertTrue(host.runUntil(3000, () -> {
			host.click(settings.findViewById(R.id.zonerole_view));
			return host.top() instanceof TalkDetailActivity;
		}));
		TalkDetailActivity rank = (TalkDetailActivity) host.top();
		assertEquals(rules + "circle_rank.html", rank.getIntent().getStringExtra("targeturl"));
		host.back();
		host.waitFor(SettingActivity.class, 3000);
		// Only the first rules row needed retries; by now the circle settings have arrived, so a
		// single click opens the points page.
		host.click(settings.findViewById(R.id.scorerole_view));
		TalkDetailActivity points = host.waitFor(TalkDetailActivity.class, 3000);
		assertEquals(rules + "circle_point.html", points.getIntent().getStringExtra("targeturl"));
		assertTrue(points.getIntent().getBooleanExtra("fromMsg", false));
	}
}

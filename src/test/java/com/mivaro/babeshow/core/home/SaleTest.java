/*
 * Tests the web pages that SaleActivity and PrintPhotoActivity show through the bridge object they
 * register as SNNativeClient. Each case signs in to a stored family, launches the screen and reads
 * back the WebView's last loaded URL. It then calls bridge methods as the page's script would,
 * stepping the host after each call. The answers the app sends back to the page appear as
 * javascript: URLs loaded into the same WebView. picture() and pickTheCloudPicture() give the
 * cloud-picker path a single photo in the family's album and pick it.
 */
package com.mivaro.babeshow.core.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.mivaro.babeshow.AppTestCase;
import com.mivaro.babeshow.MainApplication;
import com.mivaro.babeshow.PhoneMedia;
import com.mivaro.babeshow.R;
import com.mivaro.babeshow.core.TreasureBox.activity.PrintPhotoActivity;
import com.mivaro.babeshow.core.TreasureBox.model.PrintNativeClientJsApi;
import com.mivaro.babeshow.core.babyshow.activity.SelectInCloudAlbumActivity;
import com.mivaro.babeshow.core.mine.SetInformationActivity;
import com.mivaro.babeshow.core.share.ShareActivity;
import com.mivaro.babeshow.core.share.model.ShareBean;
import com.mivaro.babeshow.webview.ProgressWebView;
import com.mivaro.babeshow.webview.dao.JsCallJavaDao;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import localserver.Albums;
import localserver.Box;
import localserver.Shares;

/**
 * The web pages the app shows with its SNNativeClient bridge: a page in SaleActivity and the photo-printing page. The
 * server serves the pages; a WebView runs no script here, so the test plays each page's part by calling the bridge
 * object the app gave the WebView, as the page's script would.
 */
public class SaleTest extends AppTestCase {

	/**
	 * Stores a small JPEG on the server and adds it to the family's album as a photo, stamped with
	 * the current time.
	 */
	private Albums.Pic picture() {
		return server.albums.add(account, family.familyId, Albums.PHOTO,
				server.files.fileUrl(server.files.put("p.jpg", PhoneMedia.jpeg(0x3366CC, 32, 24))),
				System.currentTimeMillis());
	}

	/** Picks the cloud album's only picture in the picker the page asked for, then lets the page get it. */
	private void pickTheCloudPicture() {
		SelectInCloudAlbumActivity cloud = host.waitFor(SelectInCloudAlbumActivity.class, 3000);
		// The picker fills its grid after loading, so this waits up to 5000 for a view with the
		// icon id before clicking the first one found.
		assertTrue(host.runUntil(5000, () -> cloud.findViewById(R.id.icon) != null));
		host.click(cloud.findViewById(R.id.icon));
	}

	@Test
	public void aPageOpensAppScreensPicksACloudPictureAndSharesThroughTheBridge() {
		storeFamily("13800170201");
		signIn();
		Albums.Pic pic = picture();
		String icon = server.files.downloadUrl(server.files.put("logo.jpg", PhoneMedia.jpeg(0xFF9900, 24, 24)));
		String pageUrl = server.base() + Box.PRINT_PAGE;
		// The TGC and RdsMe values are set before the launch, since the screen writes its cookies
		// when it loads the page.
		MainApplication.getInstance().getUser_2().setTGC("tgc-1");
		MainApplication.getInstance().getUser_2().setRdsMe("rds-1");
		SaleActivity sale = host.launch(SaleActivity.class, new Intent().putExtra("loadurl", pageUrl)
				.putExtra("adContent", "照片冲印").putExtra("logoUrl", icon));
		WebView web = ((ProgressWebView) sale.findViewById(R.id.web_sale)).getWebView();
		assertEquals(pageUrl, shadowOf(web).getLastLoadedUrl());
		// The page's cookies must carry the signed-in token; signInToken() reads that token from
		// the app's user.
		assertTrue(CookieManager.getInstance().getCookie(pageUrl).contains("token=" + signInToken()));
		String passport = CookieManager.getInstance().getCookie(MainApplication.getInstance().getConfig().suningdomain);
		// CookieManager joins cookies with "; ", so the passport domain's cookie string is split
		// on that and must hold both TGC=tgc-1 and ids_r_me=rds-1.
		assertTrue(passport, List.of(passport.split("; ")).containsAll(List.of("TGC=tgc-1", "ids_r_me=rds-1")));
		// The bridge object the app gave the WebView under SNNativeClient, which the test calls in
		// place of the page's script.
		JsCallJavaDao page = (JsCallJavaDao) shadowOf(web).getJavascriptInterface("SNNativeClient");

		page.goToPickCloudPhotos();
		host.step();
		pickTheCloudPicture();
		host.waitFor(SaleActivity.class, 3000);
		// After the pick, the app hands the picture's id and its rpicUrl to the page by loading a
		// javascript: URL that calls didPickCloundPic.
		assertEquals("javascript:didPickCloundPic('" + pic.picId + "','" + pic.rpicUrl + "')",
				shadowOf(web).getLastLoadedUrl());

		// The page asks for the in-app page inside_21, which is expected to open
		// SetInformationActivity over the sale screen.
		page.goToInsidePage("inside_21");
		host.step();
		host.waitFor(SetInformationActivity.class, 3000);
		host.back();
		host.waitFor(SaleActivity.class, 3000);

		page.popChooseShareView();
		host.step();
		ShareActivity share = host.waitFor(ShareActivity.class, 3000);
		// The share screen gets a ShareBean whose wap URL is the page being shown.
		assertEquals(pageUrl, ((ShareBean) share.getIntent().getSerializableExtra("sharbean")).shareWapUrl);
		host.click(share.findViewById(R.id.weixin_share));
		assertTrue(host.runUntil(5000, () -> "分享成功".equals(ShadowToast.getTextOfLatestToast())));
		host.waitFor(SaleActivity.class, 3000);
		Shares.Share link = server.shares.of(account.accountId).get(0);
		assertEquals(Shares.PAGE, link.type);
		// The server records the share as a PAGE share with channel "2" after the weixin button.
		assertEquals("2", link.channel);

		// Clears the toasts so the next wait cannot pass on the toast left by the share above.
		ShadowToast.reset();
		page.callWeixinShare("来冲印照片", "把宝宝的照片印出来", pageUrl, icon, "1");
		assertTrue(host.runUntil(5000, () -> "分享成功".equals(ShadowToast.getTextOfLatestToast())));
	}

	@Test
	public void anOutsideLinkWhoseAddressHasAnUnderscoreOpensTheWholeAddress() {
		storeFamily("13800170203");
		signIn();
		SaleActivity sale = host.launch(SaleActivity.class, new Intent().putExtra("loadurl", server.base() + Box.PRINT_PAGE));
		WebView web = ((ProgressWebView) sale.findViewById(R.id.web_sale)).getWebView();
		JsCallJavaDao page = (JsCallJavaDao) shadowOf(web).getJavascriptInterface("SNNativeClient");
		String target = server.base() + "news/spring_sale.htm";
		// The address after the outside_ prefix contains an underscore of its own, spring_sale,
		// and the whole of it must reach the new screen.
		page.goToInsidePage("outside_" + target);
		host.step();
		// Polls for up to 3000 until some other activity is on top, then checks its loadurl extra
		// against the full target.
		assertTrue(host.runUntil(3000, () -> host.top() != sale));
		assertEquals(target, host.top().getIntent().getStringExtra("loadurl"));
	}

	@Test
	public void thePrintPageComesFromTheConfiguredServerAndGetsThePickedPicture() {
		storeFamily("13800170202");
		signIn();
		Albums.Pic pic = picture();
		// No loadurl extra is given, so the URL checked below comes from the app's configured
		// server plus the print page path.
		PrintPhotoActivity print = host.launch(PrintPhotoActivity.class, new Intent().putExtra("adContent", "照片冲印")
				.putExtra("logoUrl", "").putExtra("fromAd", true));
		WebView web = (WebView) print.findViewById(R.id.web_printptoto);
		assertEquals(server.base() + Box.PRINT_PAGE, shadowOf(web).getLastLoadedUrl());
		PrintNativeClientJsApi page = (PrintNativeClientJsApi) shadowOf(web).getJavascriptInterface("SNNativeClient");

		page.goToPickCloudPhotos();
		host.step();
		pickTheCloudPicture();
		host.waitFor(PrintPhotoActivity.class, 3000);
		assertEquals("javascript:didPickCloundPic('" + pic.picId + "','" + pic.rpicUrl + "')",
				shadowOf(web).getLastLoadedUrl());

		// The share button must be visible on this screen, and tapping it opens ShareActivity.
		assertEquals(View.VISIBLE, print.findViewById(R.id.ad_share).getVisibility());
		host.click(print.findViewById(R.id.ad_share));
		ShareActivity share = host.waitFor(ShareActivity.class, 3000);
		ShareBean shared = (ShareBean) share.getIntent().getSerializableExtra("sharbean");
		assertEquals(server.base() + Box.PRINT_PAGE, shared.shareWapUrl);
		// The share title comes from the adContent extra the screen was launched with.
		assertEquals("照片冲印", shared.shareTitle);
		host.back();
		host.waitFor(PrintPhotoActivity.class, 3000);
		// The back control on the page's bar finishes the print screen.
		host.click(print.findViewById(R.id.tv_mobileback));
		assertTrue(print.isFinishing());
	}

	private String signInToken() {
		return com.mivaro.babeshow.MainApplication.getInstance().getUser_2().getToken();
	}
}

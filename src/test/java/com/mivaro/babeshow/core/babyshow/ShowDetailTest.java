/*
 * Tests the two detail screens opened from the album feed, BabyShowDetailActivity for a fun
 * picture and YingjiActivity for an album, against the local server. url uploads a small JPEG,
 * album seeds a two-page album, open taps a feed item and menu taps an entry in the newest popup.
 * Each test stores a family, seeds shows, signs in, then works the "more" menu. It checks the
 * server's favourites, reports and deletion flag, the extras ShareActivity receives, and what the
 * feed lists afterwards. Ownership changes the menu: someone else's album hides the delete entry
 * and offers report.
 */
package com.mivaro.babeshow.core.babyshow;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mivaro.babeshow.AppHost;
import com.mivaro.babeshow.AppTestCase;
import com.mivaro.babeshow.R;
import com.mivaro.babeshow.core.album.model.Picture;
import com.mivaro.babeshow.core.babyshow.activity.BabyShowDetailActivity;
import com.mivaro.babeshow.core.babyshow.activity.SelectModelActivity;
import com.mivaro.babeshow.core.babyshow.activity.YingjiActivity;
import com.mivaro.babeshow.core.share.ShareActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import localserver.Accounts;
import localserver.Shows;

/** A fun picture and an album from the album feed: favourite, delete, report, download, share. */
public class ShowDetailTest extends AppTestCase {

	private String url(int n) {
		// Each n gives its own file name and a picture of its own width, so different n never
		// share a file; the result is the URL the server serves it at.
		return server.files.fileUrl(server.files.put("s" + n + ".jpg", TestPics.jpeg(n)));
	}

	/**
	 * The album has two pages, each with its own picture and caption, and "1" is passed to the
	 * server as given. who is the owner, which lets a test choose between my album and someone
	 * else's.
	 */
	private Shows.Show album(Accounts.Account who, String comment) {
		Shows.Page a = new Shows.Page();
		a.rawPicUrl = url(5);
		a.picComment = "第一次笑";
		Shows.Page b = new Shows.Page();
		b.rawPicUrl = url(6);
		b.picComment = "学会爬啦";
		return server.shows.album(who, family.familyId, "1", comment, Arrays.asList(a, b));
	}

	/** Opens the feed and taps its item at position (0 = newest). */
	private Activity open(int position) {
		SelectModelActivity models = host.launch(SelectModelActivity.class, new Intent());
		// The feed is a pull-to-refresh list whose inner ListView is used. Its items are offset by
		// one: item n is clicked at position n + 1 with id n, so the wait needs more than position
		// + 1 entries.
		ListView feed = ((lib.pullrefresh.PullToRefreshListView) models.findViewById(R.id.lv_babyshow))
				.getRefreshableView();
		host.runUntil(20000, () -> feed.getAdapter() != null && feed.getAdapter().getCount() > position + 1);
		feed.performItemClick(null, position + 1, position);
		// The tapped item counts as open as soon as any activity replaces the feed on top.
		host.runUntil(20000, () -> host.top() != models);
		return host.top();
	}

	/** Taps the entry of the open "more" menu. */
	private void menu(int id) {
		// Only the latest popup is used, so menu must directly follow the tap that opened it.
		PopupWindow more = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		host.click(more.getContentView().findViewById(id));
	}

	@Test
	public void myFunPictureCanBeFavouritedDownloadedSharedAndDeleted() throws Exception {
		storeFamily("13900000031");
		Shows.Show show = server.shows.funPicture(account, family.familyId, url(1), "小宝做鬼脸");
		signIn();
		// The only show is a fun picture, so position 0 opens BabyShowDetailActivity.
		BabyShowDetailActivity detail = (BabyShowDetailActivity) open(0);
		List<String> texts = AppHost.texts(detail);
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("小宝做鬼脸", "上传者:" + account.nickName, "0评论")));

		host.click(detail.findViewById(R.id.img_more));
		menu(R.id.txt_collection);
		// The first tap on the collection entry adds a favourite; the second tap, made after the
		// label reads 取消收藏, removes it again.
		assertTrue(host.runUntil(15000, () -> !server.albums.favourites(account.accountId).isEmpty()));
		assertEquals(show.picId, server.albums.favourites(account.accountId).get(0).picId);
		// the menu offers to take it back once the app has the server's answer
		TextView label = (TextView) shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.txt_collection);
		assertTrue(host.runUntil(15000, () -> "取消收藏".contentEquals(label.getText())));
		host.click(detail.findViewById(R.id.img_more));
		menu(R.id.txt_collection);
		assertTrue(host.runUntil(15000, () -> server.albums.favourites(account.accountId).isEmpty()));

		host.click(detail.findViewById(R.id.img_more));
		menu(R.id.download_img);
		// the saved file goes to the phone's gallery (a late toast of the favourites may follow the download's)
		assertTrue(host.runUntil(20000, () -> !ShadowMediaScannerConnection.getSavedPaths().isEmpty()));
		// The first path handed to the media scanner is the download, and its bytes must equal the
		// uploaded jpeg(1) exactly.
		File saved = new File(ShadowMediaScannerConnection.getSavedPaths().iterator().next());
		assertArrayEquals(TestPics.jpeg(1), Files.readAllBytes(saved.toPath()));

		host.click(detail.findViewById(R.id.share));
		ShareActivity share = host.waitFor(ShareActivity.class, 15000);
		// For a fun picture the share screen gets sharefrom 42, the picture's id and isSharePic
		// true; the album case below gets 48 and false.
		assertEquals(42, share.getIntent().getIntExtra("sharefrom", 0));
		assertEquals(show.picId, share.getIntent().getStringExtra("sharepicId"));
		assertTrue(share.getIntent().getBooleanExtra("isSharePic", false));
		// Back returns to the same detail instance, whose views are then used for the delete.
		host.back();
		host.waitFor(BabyShowDetailActivity.class, 15000);

		host.click(detail.findViewById(R.id.img_more));
		menu(R.id.txt_delete);
		host.click(AppHost.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "删除"));
		host.waitFor(SelectModelActivity.class, 15000);
		// The delete marks the server record with picDeleted "1", and the feed that comes back no
		// longer shows the caption.
		assertEquals("1", show.picDeleted);
		assertFalse(AppHost.texts(host.top()).contains("小宝做鬼脸"));
	}

	/**
	 * Opened from a message, which passes index -1, deleting my album leaves the feed's other items
	 * alone (it used to read index 0 and take the feed's first item off).
	 */
	@Test
	public void deletingAnAlbumOpenedFromAMessageTouchesNoOtherFeedItem() throws Exception {
		storeFamily("13900000034");
		Shows.Show show = album(account, "一家人去公园");
		// The fun picture is added after the album, so it is the newest item and sits first in the
		// feed.
		server.shows.funPicture(account, family.familyId, url(1), "小宝做鬼脸");
		signIn();
		SelectModelActivity models = host.launch(SelectModelActivity.class, new Intent());
		assertTrue(host.runUntil(20000, () -> AppHost.texts(models).contains("小宝做鬼脸")));
		Picture pic = picDetail(show.picId);
		// The album screen is launched straight from its Picture with index -1, as a message opens
		// it, and not from the feed.
		YingjiActivity yingji = host.launch(YingjiActivity.class, new Intent().putExtra("pic", pic).putExtra("index", -1));
		host.click(yingji.findViewById(R.id.img_more));
		menu(R.id.txt_delete);
		host.click(AppHost.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "删除"));
		host.waitFor(SelectModelActivity.class, 15000);
		assertEquals("1", show.picDeleted);
		// The same feed instance must still list the fun picture after the album is deleted.
		assertTrue(AppHost.texts(models).contains("小宝做鬼脸"));
	}

	@Test
	public void someoneElsesAlbumCanBeViewedReportedAndShared() {
		storeFamily("13900000032");
		Accounts.Account maker = account;
		Shows.Show show = album(maker, "一家人去公园");
		// account now holds the second member, so signIn signs them in and the report carries
		// their id.
		account = server.accounts.register("13900000033", "abc12345", "爸爸0033");
		server.families.join(family, account, "爸爸");
		signIn();
		YingjiActivity yingji = (YingjiActivity) open(0);
		// The album screen shows the server's wapAlbumUrl in its web view.
		assertEquals(show.wapAlbumUrl, shadowOf(
				((com.mivaro.babeshow.webview.ProgressWebView) yingji.findViewById(R.id.web_yingji)).getWebView())
				.getLastLoadedUrl());

		host.click(yingji.findViewById(R.id.img_more));
		assertEquals(View.GONE, shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.txt_delete).getVisibility());
		menu(R.id.txt_report);
		// Tapping report opens a second popup, which becomes the latest and holds the text field
		// and the confirm button.
		PopupWindow report = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((EditText) report.getContentView().findViewById(R.id.ed_report)).setText("不是宝宝的照片");
		host.click(report.getContentView().findViewById(R.id.btnreport_confirm));
		assertTrue(host.runUntil(15000, () -> "您的举报已提交".equals(ShadowToast.getTextOfLatestToast())));
		// Exactly one report reaches the server, carrying the picture id, the typed text and the
		// reporter's account.
		assertEquals(1, server.reports.received.size());
		assertEquals(show.picId, server.reports.received.get(0).picId);
		assertEquals("不是宝宝的照片", server.reports.received.get(0).picCont);
		assertEquals(account.accountId, server.reports.received.get(0).accountId);

		host.click(yingji.findViewById(R.id.img_more));
		// On an album the download entry opens ShareActivity instead of saving a file, and passes
		// the Picture in the "picture" extra.
		menu(R.id.download_img);
		ShareActivity share = host.waitFor(ShareActivity.class, 15000);
		assertEquals(48, share.getIntent().getIntExtra("sharefrom", 0));
		assertEquals(show.picId, share.getIntent().getStringExtra("sharepicId"));
		assertFalse(share.getIntent().getBooleanExtra("isSharePic", true));
		assertNotNull(share.getIntent().getSerializableExtra("picture"));
	}
}

/*
 * Publishes a composed template album and follows the background upload as it shows in
 * SelectModelActivity's feed. The publish helper stops at the caption screen. Each test then taps
 * that screen's post button itself, so a test can change the server first. Upload state is seen in
 * three places: the isuploadingAlbum flag, the progress broadcasts the app sends, and the show the
 * server stores.
 */
package com.mivaro.babeshow.core.babyshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.mivaro.babeshow.AppHost;
import com.mivaro.babeshow.AppTestCase;
import com.mivaro.babeshow.MainApplication;
import com.mivaro.babeshow.R;
import com.mivaro.babeshow.core.babyshow.activity.CreatAlbumActivity;
import com.mivaro.babeshow.core.babyshow.activity.SelectModelActivity;
import com.mivaro.babeshow.core.localalbum.activity.PostAlbumActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import localserver.Accounts;
import localserver.Shares;
import localserver.Shows;

/** Writing the album's caption and publishing it in the background, its progress and result in the album feed. */
public class YjPublishTest extends AppTestCase {

	/** Composes an album from the first template and the cloud album's photos, and publishes it with the caption. */
	private SelectModelActivity publish(String caption) {
		// The template list is kept and returned, because the upload bar and the feed are checked
		// on it after the caption screen closes.
		SelectModelActivity models = host.launch(SelectModelActivity.class, new Intent());
		CreatAlbumActivity create = TestPics.compose(host, models);
		host.click(create.findViewById(R.id.tv_post));
		PostAlbumActivity post = host.waitFor(PostAlbumActivity.class, 15000);
		((EditText) post.findViewById(R.id.et_story)).setText(caption);
		return models;
	}

	@Test
	public void aPublishedAlbumIsUploadedStoredAndShownInTheFeed() throws Exception {
		storeFamily("13900000021");
		TestPics.photos(server, account, family, 3);
		signIn();
		SelectModelActivity models = publish("小宝的第一本影集");
		// host.top() is the caption screen the helper left open. Its post button starts the upload
		// and returns to the template list.
		host.click(host.top().findViewById(R.id.tv_post));
		host.waitFor(SelectModelActivity.class, 15000);
		View bar = models.findViewById(R.id.uploadalbum_view);
		assertEquals(View.VISIBLE, bar.getVisibility());
		// The flag is true while the upload runs, and must be false once it ends, as checked
		// further down.
		assertTrue(MainApplication.getInstance().getBoolean("isuploadingAlbum", false));
		// The bar gaining the share prompt text marks the end of the upload.
		assertTrue(host.runUntil(20000, () -> AppHost.texts(bar).contains("分享到：")));
		List<Integer> progress = new ArrayList<>();
		for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if ("broadcast_refresh_createalbum_progress".equals(sent.getAction())) {
				// Packs each broadcast into one number: current times ten plus total. Three pages
				// then give 13, 23 and 33, one broadcast per page, counting 1 to 3 of 3.
				progress.add(sent.getIntExtra("crrentsize", 0) * 10 + sent.getIntExtra("totalsize", 0));
			}
		}
		assertEquals(Arrays.asList(13, 23, 33), progress);

		List<Shows.Show> made = server.shows.madeBy(account.accountId);
		assertEquals(1, made.size());
		Shows.Show album = made.get(0);
		assertEquals(Shows.ALBUM, album.picType);
		assertEquals("小宝的第一本影集", album.albumComment);
		assertEquals("宝宝成长记", album.albumTempName);
		assertEquals(family.familyId, album.familyId);
		assertEquals(3, album.pages.size());
		assertEquals("学会爬啦", album.pages.get(1).picComment);
		// The album records the template it was made from by id and by name.
		assertEquals("1", album.tplId);

		assertTrue(host.runUntil(15000, () -> AppHost.texts(models).contains("小宝的第一本影集")));
		assertTrue(AppHost.texts(models).contains("宝宝成长记"));
		assertFalse(MainApplication.getInstance().getBoolean("isuploadingAlbum", true));
		// After a successful upload, the application's picked-photo list is emptied.
		assertTrue(MainApplication.getInstance().getResultList().isEmpty());

		host.click(models.findViewById(R.id.albumwx_share));
		assertTrue(host.runUntil(15000, () -> "分享成功".equals(ShadowToast.getTextOfLatestToast())));
		Shares.Share share = server.shares.of(account.accountId).get(0);
		assertEquals(album.picId, share.resId);
		assertEquals(album.wapAlbumUrl, share.shareUrl);
	}

	/**
	 * The server refuses the album (the family's creator took the member out meanwhile): the feed says so and offers
	 * a retry, which works once the member is back. It used to say nothing and keep every new album refused.
	 */
	@Test
	public void aRefusedAlbumCanBeRetriedFromTheFeed() throws Exception {
		storeFamily("13900000022");
		// The family's creator is kept so its token can remove the new member through the server's
		// own endpoint.
		Accounts.Account creator = account;
		account = server.accounts.register("13900000023", "abc12345", "爸爸0023");
		server.families.join(family, account, "爸爸");
		TestPics.photos(server, account, family, 3);
		signIn();
		SelectModelActivity models = publish("一起长大");
		// Removes the member after composing but before posting, so the server refuses the upload
		// that follows.
		HttpURLConnection out = (HttpURLConnection) new URL(server.host() + "family/delMember.do?familyId="
				+ family.familyId + "&memberId=" + account.accountId).openConnection();
		out.setRequestProperty("token", server.accounts.newToken(creator));
		// A body containing ret "0" is the server's answer for success.
		assertTrue(page(out, "\"ret\":\"0\""));

		host.click(host.top().findViewById(R.id.tv_post));
		View bar = host.waitFor(SelectModelActivity.class, 15000).findViewById(R.id.uploadalbum_view);
		// The bar must show the failure text and expose the retry button, and the server must
		// store nothing.
		assertTrue(host.runUntil(20000, () -> AppHost.texts(bar).contains("上传失败")));
		assertEquals(View.VISIBLE, models.findViewById(R.id.reupload_btn).getVisibility());
		assertTrue(server.shows.madeBy(account.accountId).isEmpty());

		// Rejoining restores the member, so the retry from the same bar succeeds with the same
		// caption.
		server.families.join(family, account, "爸爸");
		host.click(models.findViewById(R.id.reupload_btn));
		assertTrue(host.runUntil(20000, () -> AppHost.texts(bar).contains("分享到：")));
		assertEquals("一起长大", server.shows.madeBy(account.accountId).get(0).albumComment);
		assertFalse(MainApplication.getInstance().getBoolean("isuploadingAlbum", true));
	}

	/**
	 * Reads the whole response as UTF-8 and checks that it contains part. getInputStream sends the
	 * request, and an HTTP error status makes it throw rather than return false.
	 */
	private static boolean page(HttpURLConnection c, String part) throws Exception {
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8).contains(part);
		}
	}
}

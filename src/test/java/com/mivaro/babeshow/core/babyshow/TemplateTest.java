/*
 * Tests the template tab of SelectModelActivity, the template preview, and using a template. Using
 * one gets its zip, unzips it into the folder recorded in prefs under unzip_folder_path, then
 * opens the photo picker. Two tests plant a cut-off or folder-less zip as 1.zip in ImageLoader's
 * disk cache before using the template, so the app reads that file instead of downloading. Another
 * makes the show list's API fail during a refresh and checks that the list the fragment holds is
 * unchanged.
 */
package com.mivaro.babeshow.core.babyshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.mivaro.babeshow.AppHost;
import com.mivaro.babeshow.AppTestCase;
import com.mivaro.babeshow.MainApplication;
import com.mivaro.babeshow.PhoneMedia;
import com.mivaro.babeshow.R;
import com.mivaro.babeshow.core.TreasureBox.TemplateListFragment;
import com.mivaro.babeshow.core.album.SeleteDirActivity;
import com.mivaro.babeshow.core.babyshow.activity.PreviewTempleActivity;
import com.mivaro.babeshow.core.babyshow.activity.SelectModelActivity;
import com.mivaro.babeshow.core.babyshow.adapter.GridTemplateAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import lib.pullrefresh.PullToRefreshListView;
import localserver.LocalServer;

/** The album templates, their preview, and using one (its zip fetched and unzipped). */
public class TemplateTest extends AppTestCase {

	@Test
	public void usingATemplateFetchesAndUnzipsItsZipAndOpensThePicker() throws Exception {
		storeFamily("13900000001");
		signIn();
		SelectModelActivity models = host.launch(SelectModelActivity.class, new Intent());
		// useTemplate taps the first template and then 使用模板; the grid's texts are still read from
		// models afterwards.
		PreviewTempleActivity preview = TestPics.useTemplate(host, models, 0);
		List<String> grid = AppHost.texts(models);
		assertTrue(grid.toString(), grid.containsAll(Arrays.asList("宝宝成长记", "快乐每一天", "0人使用")));
		// The preview receives the template's view URL as the "previewurl" extra.
		assertEquals(server.shows.template("1").tpl_view_url, preview.getIntent().getStringExtra("previewurl"));

		host.waitFor(SeleteDirActivity.class, 10000);
		// The picker opens with type 11, and a template album takes between GridTemplateAdapter's
		// 2 and 6 photos.
		assertEquals(11, host.top().getIntent().getIntExtra("type", 0));
		assertEquals(2, GridTemplateAdapter.MIN_SELECT_COUNT);
		assertEquals(6, GridTemplateAdapter.MAX_SELECT_COUNT);
		File dir = new File(MainApplication.getInstance().getPrefs().getString("unzip_folder_path", ""));
		assertTrue(new File(dir, "preview.html").isFile());
		// config.js assigns a JSON array to pageArr. Stripping the assignment leaves plain JSON
		// with 3 pages; the second page has info 学会爬啦 and a src file that exists under dir.
		JSONArray pages = new JSONArray(new String(Files.readAllBytes(new File(dir, "src/config.js").toPath()),
				StandardCharsets.UTF_8).replace("var pageArr =", ""));
		assertEquals(3, pages.length());
		assertEquals("学会爬啦", pages.getJSONObject(1).getString("info"));
		assertTrue(new File(dir, pages.getJSONObject(1).getString("src")).isFile());
	}

	/**
	 * A zip that an interrupted download left behind breaks off after index.html: the user is told once and stays on
	 * the preview (it used to be told and taken on to the picker with half a template), and the next try fetches the
	 * zip again.
	 */
	@Test
	public void aBrokenTemplateZipIsReportedOnceAndFetchedAgainOnTheNextTry() throws Exception {
		storeFamily("13900000002");
		signIn();
		byte[] zip;
		// The server's own zip is read whole so that a truncated copy can be made from it.
		try (InputStream in = new URL(server.shows.template("1").tpl_download_url).openStream()) {
			zip = in.readAllBytes();
		}
		// ISO-8859-1 maps each byte to exactly one char, so indexOf gives a byte offset; the copy
		// keeps only 60 bytes past the first occurrence of tpl1/preview.html.
		int cut = new String(zip, StandardCharsets.ISO_8859_1).indexOf("tpl1/preview.html") + 60;
		// The cut copy is written where the app looks for template 1's zip before downloading it.
		Files.write(new File(ImageLoader.getInstance().getDiskCache().getDirectory(), "1.zip").toPath(),
				Arrays.copyOf(zip, cut));
		SelectModelActivity models = host.launch(SelectModelActivity.class, new Intent());
		PreviewTempleActivity preview = TestPics.useTemplate(host, models, 0);
		host.run(500);
		// Half a second after use there has been exactly one toast, the error, and the preview is
		// still on top.
		assertEquals("加载模板出现异常", ShadowToast.getTextOfLatestToast());
		assertEquals(1, ShadowToast.shownToastCount());
		assertTrue(host.top() instanceof PreviewTempleActivity);

		// Tapping 使用模板 again must get a whole zip, unzip it and reach the picker with preview.html
		// in place.
		host.click(preview.findViewById(com.mivaro.babeshow.R.id.tv_post));
		host.waitFor(SeleteDirActivity.class, 10000);
		assertTrue(new File(MainApplication.getInstance().getPrefs().getString("unzip_folder_path", ""),
				"preview.html").isFile());
	}

	/** The family's shows, refreshed while the server fails: those already listed stay once, not doubled by the saved page. */
	@Test
	public void aFailedRefreshOfTheShowsKeepsThemOnce() {
		storeFamily("13900000003");
		signIn();
		server.shows.funPicture(account, family.familyId,
				server.files.fileUrl(server.files.put("f.jpg", PhoneMedia.jpeg(0x3366CC, 32, 24))), "第一张趣图");
		SelectModelActivity models = host.launch(SelectModelActivity.class, new Intent());
		TemplateListFragment shows = (TemplateListFragment) models.getSupportFragmentManager()
				.findFragmentByTag("templateFragment");
		// After the first load, the fragment's babyPicList holds the single fun picture.
		assertTrue(host.runUntil(5000, () -> shows.babyPicList.size() == 1));
		// From here on the list API answers 500 with an empty body, so the refresh fails.
		server.api("picture/getBabyPicList.do", c -> new LocalServer.Reply(500, "text/plain", new byte[0]));
		((PullToRefreshListView) shows.getView().findViewById(R.id.lv_babyshow)).setRefreshing();
		host.run(1000);
		assertEquals(1, shows.babyPicList.size());
	}

	/** A template zip that lists only its files, without entries for their folders, is unzipped and used. */
	@Test
	public void aTemplateZipWithoutFolderEntriesIsUnzippedAndUsed() throws Exception {
		storeFamily("13900000003");
		signIn();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipInputStream in = new ZipInputStream(new URL(server.shows.template("1").tpl_download_url).openStream());
				ZipOutputStream out = new ZipOutputStream(bytes)) {
			// Only file entries are copied into the new zip, so it has no folder entries and
			// unzipping must create parent folders from the file paths.
			for (ZipEntry e; (e = in.getNextEntry()) != null;) {
				if (!e.isDirectory()) {
					out.putNextEntry(new ZipEntry(e.getName()));
					out.write(in.readAllBytes());
				}
			}
		}
		Files.write(new File(ImageLoader.getInstance().getDiskCache().getDirectory(), "1.zip").toPath(),
				bytes.toByteArray());
		// The launched feed screen goes straight into useTemplate, which picks the first template.
		TestPics.useTemplate(host, host.launch(SelectModelActivity.class, new Intent()), 0);
		host.waitFor(SeleteDirActivity.class, 10000);
		assertTrue(new File(MainApplication.getInstance().getPrefs().getString("unzip_folder_path", ""),
				"src/config.js").isFile());
	}
}

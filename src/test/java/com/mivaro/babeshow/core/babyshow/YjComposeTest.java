/*
 * Drives the template album composer end to end under Robolectric. Each test stores a family with
 * cloud photos, signs in, and reaches CreatAlbumActivity through TestPics. The test then calls the
 * page's SNNativeClient object directly, in place of the template's script. Every step is checked
 * by re-reading the template's config.js from disk, so pages() must be called afresh after each
 * screen returns to see what the app wrote.
 */
package com.mivaro.babeshow.core.babyshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.widget.EditText;

import com.mivaro.babeshow.AppHost;
import com.mivaro.babeshow.AppTestCase;
import com.mivaro.babeshow.MainApplication;
import com.mivaro.babeshow.R;
import com.mivaro.babeshow.core.babyshow.activity.CreatAlbumActivity;
import com.mivaro.babeshow.core.babyshow.activity.CropYjImageActivity;
import com.mivaro.babeshow.core.babyshow.activity.EditYJStoryActivity;
import com.mivaro.babeshow.core.babyshow.activity.SelectInCloudAlbumActivity;
import com.mivaro.babeshow.core.babyshow.activity.SelectModelActivity;
import com.mivaro.babeshow.webview.dao.JsCallJavaDao;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import localserver.Albums;

/**
 * Composing an album from a template with photos of the cloud album. The template's page (preview.html?edit,
 * which a WebView under Robolectric does not run) calls the app through SNNativeClient; the test plays the page.
 */
public class YjComposeTest extends AppTestCase {

	/**
	 * Reads src/config.js inside the unzipped template folder, whose path the app keeps under the
	 * unzip_folder_path preference. It strips the leading "var pageArr =" so the rest parses as
	 * one JSON array, with one object per page carrying src, ratio and info.
	 */
	static JSONArray pages() throws Exception {
		File config = new File(MainApplication.getInstance().getPrefs().getString("unzip_folder_path", ""),
				"src/config.js");
		return new JSONArray(new String(Files.readAllBytes(config.toPath()), StandardCharsets.UTF_8)
				.replace("var pageArr =", ""));
	}

	@Test
	public void thePagesCallsCropAPhotoAndEditAText() throws Exception {
		storeFamily("13900000011");
		TestPics.photos(server, account, family, 3);
		signIn();
		CreatAlbumActivity create = TestPics.compose(host, host.launch(SelectModelActivity.class, new Intent()));
		JSONArray pages = pages();
		assertEquals(3, pages.length());
		// Page sources are local file URLs, which is what lets the test decode the cropped picture
		// straight from disk further down.
		assertTrue(pages.getJSONObject(0).getString("src").startsWith("file://"));
		JsCallJavaDao page = (JsCallJavaDao) shadowOf(create.getWebView()).getJavascriptInterface("SNNativeClient");

		// a tap on page 2's picture: crop it to the page's ratio
		JSONObject second = pages.getJSONObject(1);
		// Calls the bridge as the page script would, with the second page's current picture and
		// ratio; the crop screen opens in response.
		page.clipImage(second.getString("src"), 1, second.getString("ratio"), "1");
		CropYjImageActivity crop = host.waitFor(CropYjImageActivity.class, 15000);
		host.click(TestPics.withText(crop, "确定"));
		host.waitFor(CreatAlbumActivity.class, 15000);
		// The saved config now points page 2 at a new file, while the earlier snapshot in pages
		// still holds the old source to compare against.
		String cropped = pages().getJSONObject(1).getString("src");
		assertNotEquals(second.getString("src"), cropped);
		BitmapFactory.Options size = new BitmapFactory.Options();
		size.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(cropped.replace("file://", ""), size);
		// Width over height must land within 0.05 of 0.75 (600x800 gives exactly 0.75), showing
		// the crop kept the page's ratio.
		assertEquals(0.75, size.outWidth / (double) size.outHeight, 0.05);
		// Cropping page 2 leaves page 1's picture untouched.
		assertEquals(pages.getJSONObject(0).getString("src"), pages().getJSONObject(0).getString("src"));

		// a tap on page 1's text: edit it
		page.editImageStory(0, pages.getJSONObject(0).getString("info"));
		EditYJStoryActivity edit = host.waitFor(EditYJStoryActivity.class, 15000);
		EditText text = (EditText) edit.findViewById(R.id.ed_storytxt);
		// The edit screen opens holding page 1's stored story text.
		assertEquals("第一次笑", text.getText().toString());
		text.setText("宝宝第一次笑出声");
		host.click(edit.findViewById(R.id.tv_postalbum));
		host.waitFor(CreatAlbumActivity.class, 15000);
		// Only page 1's info changes; page 2 keeps both its text and the cropped picture from the
		// first half.
		assertEquals("宝宝第一次笑出声", pages().getJSONObject(0).getString("info"));
		assertEquals("学会爬啦", pages().getJSONObject(1).getString("info"));
		assertEquals(cropped, pages().getJSONObject(1).getString("src"));
		assertTrue(AppHost.texts(create).contains("发布"));
	}

	/** A photo of the day that the cloud can't serve: the wait ends with a message (it used to stay up for good). */
	@Test
	public void aPhotoThatCannotBeFetchedEndsTheWait() throws Exception {
		// Two servable photos are stored, plus a third photo entry whose file the local server
		// cannot hand back. Opening the cloud picker then has to close its loading dialog and
		// toast the network error.
		storeFamily("13900000012");
		TestPics.photos(server, account, family, 2);
		server.albums.add(account, family.familyId, Albums.PHOTO,
				server.files.fileUrl(server.files.expect(null, "gone.jpg", null, "0")), 1420000002000L);
		signIn();
		SelectInCloudAlbumActivity cloud = TestPics.make(host, host.launch(SelectModelActivity.class, new Intent()));
		// The result of runUntil is not asserted here; the assertFalse that follows does the check
		// after at most five seconds.
		host.runUntil(5000, () -> !ShadowDialog.getLatestDialog().isShowing());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(cloud.getString(R.string.net_error), ShadowToast.getTextOfLatestToast());
	}
}

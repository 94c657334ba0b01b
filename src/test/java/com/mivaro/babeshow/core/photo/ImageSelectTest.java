/*
 * Tests picking pictures inside the full-screen previews of two picture pickers. The first test
 * opens the integrated picker's folder list, enters the Camera folder, checks the newest picture
 * in its preview and confirms, which uploads it to the family album. The second goes from a
 * template in the album screen through its preview to the folder list, checks two pictures by
 * swiping the preview, and confirms. It then reads the template's unpacked config.js for both file
 * names. Each step waits for the next screen, because every screen opens or loads after a click.
 */
package com.mivaro.babeshow.core.photo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.mivaro.babeshow.AppHost;
import com.mivaro.babeshow.MainApplication;
import com.mivaro.babeshow.PhoneMedia;
import com.mivaro.babeshow.R;
import com.mivaro.babeshow.core.album.ImportPhotoActivity;
import com.mivaro.babeshow.core.album.ImportPhotoDetailActivity;
import com.mivaro.babeshow.core.album.ImportPicDetailActivity;
import com.mivaro.babeshow.core.album.SelectPhotoActivity;
import com.mivaro.babeshow.core.album.SeleteDirActivity;
import com.mivaro.babeshow.core.album.activity.ImageSelectActivity;
import com.mivaro.babeshow.core.album.ui.ImportImageView;
import com.mivaro.babeshow.core.babyshow.activity.CreatAlbumActivity;
import com.mivaro.babeshow.core.babyshow.activity.PreviewTempleActivity;
import com.mivaro.babeshow.core.babyshow.activity.SelectModelActivity;

import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import localserver.Albums;

/**
 * The pickers' full-screen previews: a picture picked in its preview, from the integrated picker's folder list
 * (ImageSelectActivity) for the album, and from a phone folder for a template album (影集).
 */
public class ImageSelectTest extends UploadTestCase {

	@Test
	public void picksAPictureInItsPreviewFromAFolderAndUploadsIt() throws Exception {
		storeFamily("13800000091");
		signIn();
		long now = System.currentTimeMillis();
		// A second folder, Pictures/WeiXin, two levels above the camera folder's parent, so the
		// folder list has two rows to choose from.
		File wx = new File(PhoneMedia.cameraFolder().getParentFile().getParentFile(), "Pictures/WeiXin");
		// Taken 2 h, 1 h and 1 min ago, so IMG_52 is the newest and the one the preview opens on.
		media.photo(wx, "wx_5.jpg", now - 7200000L, 0xAA3300);
		media.photo(PhoneMedia.cameraFolder(), "IMG_51.jpg", now - 3600000L, 0x0033AA);
		File newest = media.photo(PhoneMedia.cameraFolder(), "IMG_52.jpg", now - 60000L, 0x33AA00);

		// nothing in the app starts it: Android starts it as its declaration allows
		ImageSelectActivity select = host.launch(ImageSelectActivity.class, new Intent());
		ListView folders = views(select.getWindow().getDecorView(), ListView.class).get(0);
		assertTrue(host.runUntil(3000, () -> folders.getChildCount() == 2));
		// The Camera row is found by its text, not by position. If no row matched, camera would
		// stay -1 and getChildAt would give null.
		int camera = -1;
		for (int i = 0; i < folders.getChildCount(); i++) {
			if (AppHost.texts(folders.getChildAt(i)).contains("Camera")) {
				camera = i;
			}
		}
		// The Camera row must show a text containing "2", the two pictures in that folder.
		assertTrue(AppHost.texts(folders.getChildAt(camera)).toString(),
				AppHost.texts(folders.getChildAt(camera)).stream().anyMatch(t -> t.contains("2")));
		folders.performItemClick(folders.getChildAt(camera), camera, camera);
		host.step();

		ImportPhotoActivity pick = host.waitFor(ImportPhotoActivity.class, 3000);
		assertTrue(AppHost.texts(pick).contains("Camera"));
		// The wait's result is not asserted; the cells are read again on the next line.
		host.runUntil(3000, () -> views(pick.findViewById(R.id.image_list), ImportImageView.class).size() == 2);
		List<ImportImageView> images = views(pick.findViewById(R.id.image_list), ImportImageView.class);
		host.click(images.get(0)); // the newest: the preview opens on it
		ImportPhotoDetailActivity detail = host.waitFor(ImportPhotoDetailActivity.class, 3000);
		detail.findViewById(R.id.select_box).performClick(); // a check box takes the tap itself
		host.run(200);
		assertEquals("1", ((TextView) detail.findViewById(R.id.select_num_text)).getText().toString());
		// the grid behind shows the pick
		assertEquals("1", ((TextView) pick.findViewById(R.id.select_num_text)).getText().toString());
		// The preview and the grid behind it share the pick: exactly one grid check box is
		// checked.
		assertEquals(1, views(pick.findViewById(R.id.image_list), CheckBox.class).stream()
				.filter(CheckBox::isChecked).count());

		host.click(detail.findViewById(R.id.confirm_button));
		host.waitFor(ImageSelectActivity.class, 3000);
		assertTrue(host.runUntil(20000, () -> albumPics(family.familyId).size() == 1));
		Albums.Pic p = albumPics(family.familyId).get(0);
		// The uploaded time is the newest file's time, now minus 60000 ms.
		assertEquals(String.valueOf(now - 60000L), p.picDatetime);
		assertArrayEquals(Files.readAllBytes(newest.toPath()), server.files.byUrl(p.rpicUrl).bytes);
	}

	@Test
	public void picksPhonePicturesInThePreviewForATemplateAlbum() throws Exception {
		storeFamily("13800000092");
		signIn();
		long now = System.currentTimeMillis();
		media.photo(PhoneMedia.cameraFolder(), "IMG_61.jpg", now - 3600000L, 0x0033AA);
		media.photo(PhoneMedia.cameraFolder(), "IMG_62.jpg", now - 60000L, 0x33AA00);
		// the album screen's templates: the first (2 to 6 pictures), 使用模板
		SelectModelActivity models = host.launch(SelectModelActivity.class, new Intent());
		host.click(models.findViewById(R.id.model_tab));
		GridView templates = (GridView) models.findViewById(R.id.gridview_model);
		// Templates arrive from the server, so the test waits up to 15 s for at least one before
		// clicking the first.
		host.runUntil(15000, () -> templates.getAdapter() != null && templates.getAdapter().getCount() > 0);
		templates.performItemClick(templates.getChildAt(0), 0, 0);
		host.click(host.waitFor(PreviewTempleActivity.class, 15000).findViewById(R.id.tv_post));

		// the phone's Camera folder (after the cloud album's row)
		SeleteDirActivity dirs = host.waitFor(SeleteDirActivity.class, 15000);
		ListView folders = (ListView) dirs.findViewById(R.id.folder_list);
		// Row 0 is the cloud album's row and row 1 is the phone's Camera folder.
		host.runUntil(5000, () -> folders.getChildCount() == 2);
		assertTrue(AppHost.texts(folders.getChildAt(1)).contains("Camera"));
		folders.performItemClick(folders.getChildAt(1), 1, 1);
		host.step();
		SelectPhotoActivity pick = host.waitFor(SelectPhotoActivity.class, 5000);
		host.runUntil(5000, () -> views(pick.findViewById(R.id.image_list), ImportImageView.class).size() == 2);
		host.click(views(pick.findViewById(R.id.image_list), ImportImageView.class).get(0));

		// in the preview: this picture, then (a swipe) the next
		ImportPicDetailActivity detail = host.waitFor(ImportPicDetailActivity.class, 3000);
		assertTrue(AppHost.texts(detail).contains("支持制作2~6张图片"));
		CheckBox box = (CheckBox) detail.findViewById(R.id.select_box);
		// The first picture is checked, then the pager moves to the second. The box now shows that
		// picture's unchecked state, and checking it brings the count to 2.
		box.performClick();
		((ViewPager) detail.findViewById(R.id.gallery)).setCurrentItem(1);
		host.step();
		assertTrue(!box.isChecked());
		box.performClick();
		host.step();
		assertEquals("2", ((TextView) detail.findViewById(R.id.tv_selectnum)).getText().toString());
		host.click(detail.findViewById(R.id.confirm_button)); // 制作

		// the album's edit page gets the two pictures, made smaller for its pages
		host.waitFor(CreatAlbumActivity.class, 15000);
		// The template's pages are read from src/config.js under the folder path stored in the app
		// prefs as unzip_folder_path.
		File config = new File(MainApplication.getInstance().getPrefs().getString("unzip_folder_path", ""),
				"src/config.js");
		String pages = new String(Files.readAllBytes(config.toPath()), StandardCharsets.UTF_8);
		assertTrue(pages, pages.contains("IMG_61.jpg") && pages.contains("IMG_62.jpg"));
	}
}

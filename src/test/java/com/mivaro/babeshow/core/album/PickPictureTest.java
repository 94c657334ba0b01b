/*
 * Drives the folder picker and then the photo grid to check that one tap on a picture under pick
 * type 7 closes every screen. The tapped picture's path is handed back through MainApplication's
 * result list, and the head-view refresh flag is set in its preferences. The test seeds two
 * folders so the folder list must show exactly two rows, then finds the camera row by its text,
 * opens it, waits for the grid to fill and taps the first cell.
 */
package com.mivaro.babeshow.core.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;

import com.mivaro.babeshow.MainApplication;
import com.mivaro.babeshow.PhoneMedia;
import com.mivaro.babeshow.R;
import com.mivaro.babeshow.core.album.ui.ImportImageView;
import com.mivaro.babeshow.core.photo.UploadTestCase;

import org.junit.Test;

import java.io.File;
import java.util.List;

/** Picking a picture from the phone's folders for another feature (an avatar or a family icon: type 7). */
public class PickPictureTest extends UploadTestCase {

	@Test
	public void picksOnePictureFromAFolderForAnIcon() {
		storeFamily("13800000051");
		signIn();
		// Climbs two levels above the camera folder and descends into another path, so this
		// picture sits in a separate folder and the list gets a second row.
		File other = new File(PhoneMedia.cameraFolder().getParentFile().getParentFile(), "Pictures/WeiXin");
		media.photo(other, "wx_1.jpg", System.currentTimeMillis() - 7200000L, 0xAA3300);
		// The timestamps step back from now by 7200000 ms (two hours) and 3600000 ms (one hour),
		// so IMG_8 below, taken now, is the newest of the three.
		media.photo(PhoneMedia.cameraFolder(), "IMG_7.jpg", System.currentTimeMillis() - 3600000L, 0x0033AA);
		File chosen = media.photo(PhoneMedia.cameraFolder(), "IMG_8.jpg", System.currentTimeMillis(), 0x33AA00);

		// as FamilySetActivity and the other icon screens start it
		SeleteDirActivity dirs = host.launch(SeleteDirActivity.class,
				new Intent().putExtra("type", 7).putExtra("total", "1"));
		ListView list = (ListView) dirs.findViewById(R.id.folder_list);
		host.runUntil(3000, () -> list.getAdapter() != null && list.getChildCount() == 2);
		// Row order is not assumed: every row is scanned and the index of the one whose texts
		// contain Camera is kept.
		int camera = -1;
		for (int i = 0; i < list.getChildCount(); i++) {
			if (com.mivaro.babeshow.AppHost.texts(list.getChildAt(i)).contains("Camera")) {
				camera = i;
			}
		}
		list.performItemClick(list.getChildAt(camera), camera, camera);
		host.step();
		SelectPhotoActivity pick = host.waitFor(SelectPhotoActivity.class, 3000);
		host.runUntil(3000, () -> views(pick.findViewById(R.id.image_list), ImportImageView.class).size() == 2);
		List<ImportImageView> images = views(pick.findViewById(R.id.image_list), ImportImageView.class);
		// the grid shows the folder's pictures newest first: tap IMG_8
		host.click(images.get(0));

		// An empty activity stack means both the grid and the folder list closed after the single
		// tap.
		assertTrue(host.runUntil(3000, () -> host.activities().isEmpty()));
		assertEquals(1, MainApplication.getInstance().getResultList().size());
		assertEquals(chosen.getAbsolutePath(), MainApplication.getInstance().getResultList().get(0).getImage());
		assertTrue(MainApplication.getInstance().getPrefs().getBoolean("updateHeadView", false));
	}
}

/*
 * Checks the new-photos grid, which mixes day headers with picture items. It also checks the home
 * screen's tip, which counts phone photos not yet uploaded and leads to the import screen.
 */
package com.mivaro.babeshow.core.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.GridView;

import com.mivaro.babeshow.AppHost;
import com.mivaro.babeshow.PhoneMedia;
import com.mivaro.babeshow.R;
import com.mivaro.babeshow.core.home.HomeActivity;

import org.junit.Test;

import localserver.Albums;

/** The newly found photos grid, and the album's tip offering the phone's photos not yet uploaded. */
public class NewPhotosTest extends AlbumTestCase {

	@Test
	public void theNewPhotosScreenShowsTheAlbumsPicturesUnderTheirDays() {
		storeFamily("13800020001");
		Albums.Pic first = photo("2016-05-03 09:30");
		photo("2016-05-03 10:30");
		photo("2016-04-20 12:00");
		signIn();
		NewAddAlbumActivity a = host.launch(NewAddAlbumActivity.class, new Intent());
		GridView grid = (GridView) a.findViewById(R.id.list_gridview);
		// Waiting for the older day's header means both days have been loaded.
		host.runUntil(5000, () -> AppHost.texts(a).contains("2016-04-20"));
		assertTrue(AppHost.texts(a).toString(), AppHost.texts(a).containsAll(java.util.List.of("2016-05-03", "2016-04-20")));
		// The first picture item after the headers is first's thumbnail, read from its
		// ImageDetailBean.
		assertEquals(first.thubmnailUrl, ((com.mivaro.babeshow.core.album.model.ImageDetailBean) grid.getAdapter()
				.getItem(firstItem(grid))).getImage());
	}

	@Test
	public void theAlbumOffersThePhonesNewPhotosForUpload() {
		storeFamily("13800020002");
		photo("2016-05-03 09:30");
		PhoneMedia phone = PhoneMedia.install();
		phone.photo(PhoneMedia.cameraFolder(), "IMG_1.jpg", at("2016-06-01 10:00"), 0x88AACC);
		phone.photo(PhoneMedia.cameraFolder(), "IMG_2.jpg", at("2016-06-01 11:00"), 0xCCAA88);
		// This third photo sits in a Download folder two levels above the camera folder.
		phone.photo(new java.io.File(PhoneMedia.cameraFolder().getParentFile().getParentFile(), "Download"),
				"saved.jpg", at("2016-06-01 12:00"), 0x336633);
		HomeActivity home = startHome();
		String tip = home.getString(R.string.tips_upload_image, 2);
		// The tip is formatted with 2, counting the two camera-folder photos but not the one in
		// Download; the wait allows up to ten seconds.
		assertTrue(host.runUntil(10000, () -> AppHost.texts(home).contains(tip)));
		tap(view(home.getWindow().getDecorView(), tip));
		ImportPhotoActivity importing = host.waitFor(ImportPhotoActivity.class, 5000);
		assertEquals(7, importing.getIntent().getIntExtra("type", 0));
	}

	/** The position of the grid's first picture (after its first day's header). */
	private static int firstItem(GridView grid) {
		// Header items are skipped, and -1 comes back when the adapter holds no picture item.
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if (grid.getAdapter().getItem(i) instanceof com.mivaro.babeshow.core.album.model.ImageDetailBean) {
				return i;
			}
		}
		return -1;
	}
}

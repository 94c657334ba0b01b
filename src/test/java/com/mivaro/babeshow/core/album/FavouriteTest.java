/*
 * Checks the full-screen menu's favourite entry against the server. It covers adding and taking
 * back a favourite, and a refused favourite for a picture removed on the server after the screen
 * loaded it.
 */
package com.mivaro.babeshow.core.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.mivaro.babeshow.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import localserver.Albums;

/** Favouriting and unfavouriting a photo in full screen. */
public class FavouriteTest extends AlbumTestCase {

	@Test
	public void favouritingAPhotoAndTakingItBack() {
		storeFamily("13800017001");
		Albums.Pic pic = photo("2016-05-03 09:30");
		ImageDetailActivity d = openPhoto(openDay(startHome(), 0, 0), 0);
		host.click(d.findViewById(R.id.edit_img));
		host.click(view(popup(), "收藏"));
		host.runUntil(5000, () -> d.getString(R.string.collect_add_success).equals(ShadowToast.getTextOfLatestToast()));
		// The favourites of the signed-in account now hold exactly this picture.
		assertEquals(List.of(pic), server.albums.favourites(account.accountId));

		host.click(d.findViewById(R.id.edit_img));
		host.click(view(popup(), "取消收藏"));
		host.runUntil(5000, () -> d.getString(R.string.collect_cancel_success).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(server.albums.favourites(account.accountId).isEmpty());
		// The menu is opened again to check that its entry has turned back to the add label.
		assertEquals("收藏", ((TextView) view(popupOf(d), "收藏")).getText().toString());
	}

	@Test
	public void aRefusedFavouriteLeavesThePhotoAsItWas() {
		storeFamily("13800017002");
		Albums.Pic pic = photo("2016-05-03 09:30");
		photo("2016-05-03 10:30");
		ImageDetailActivity d = openPhoto(openDay(startHome(), 0, 0), 0);
		// The picture is removed on the server after the screen has loaded it, so the request is
		// answered with the deleted-content toast.
		server.albums.remove(pic);
		host.click(d.findViewById(R.id.edit_img));
		host.click(view(popup(), "收藏"));
		assertTrue(host.runUntil(5000, () -> "该内容已被删除".equals(ShadowToast.getTextOfLatestToast())));
		host.click(d.findViewById(R.id.edit_img));
		// Finding the add label again is the check that the refusal did not flip the entry.
		view(popup(), "收藏");
	}

	/** The "more" menu of the full-screen view, opened again. */
	private android.view.View popupOf(ImageDetailActivity d) {
		host.click(d.findViewById(R.id.edit_img));
		return popup();
	}
}

/*
 * Checks the favourites screen opened as from the my tab. It lists the account's favourites, opens
 * them full screen, and drops one that was taken back there. A favourite whose picture was removed
 * stays in the grid but only shows a toast when tapped. The helpers set up the signed-in member,
 * reach the grid inside its pull-to-refresh view, and tap grid items.
 */
package com.mivaro.babeshow.core.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.mivaro.babeshow.MainApplication;
import com.mivaro.babeshow.R;
import com.mivaro.babeshow.core.family.fragment.MyFavoritePhotoActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import lib.pullrefresh.PullToRefreshGridView;
import localserver.Albums;

/** My favourites, and a favourite taken back in full screen leaving the list. */
public class MyFavouritesTest extends AlbumTestCase {

	@Test
	public void myFavouritesListsThemAndDropsOneTakenBackInFullScreen() {
		storeFamily("13800022001");
		Albums.Pic older = photo("2016-05-03 09:30");
		Albums.Pic newer = photo("2016-05-04 09:30");
		server.albums.favour(account, older, true);
		server.albums.favour(account, newer, true);
		MyFavoritePhotoActivity a = openFavourites();
		GridView grid = grid(a);
		// Both favourites are listed once the server's answer arrives.
		host.runUntil(5000, () -> grid.getCount() == 2);
		assertEquals(2, grid.getCount());

		tapItem(grid, 0);
		ImageDetailActivity d = host.waitFor(ImageDetailActivity.class, 5000);
		// Grid position 0 opens the newer picture, so the list puts the latest first.
		assertEquals("5月4日", PhotoTest.text(d, R.id.title));
		host.click(d.findViewById(R.id.edit_img));
		TextView entry = (TextView) view(popup(), "取消收藏");
		host.click(entry);
		// the screen hands the taken-back picture on once it has the server's answer
		assertTrue(host.runUntil(5000, () -> "收藏".contentEquals(entry.getText())));
		host.click(d.findViewById(R.id.back_btn));
		host.waitFor(MyFavoritePhotoActivity.class, 5000);
		// Back on the list, the taken-back picture is gone and only older remains favourited on
		// the server.
		assertTrue(host.runUntil(5000, () -> grid.getCount() == 1));
		assertEquals(List.of(older), server.albums.favourites(account.accountId));
	}

	@Test
	public void aDeletedFavouriteStaysListedButDoesNotOpen() {
		storeFamily("13800022002");
		Albums.Pic pic = photo("2016-05-03 09:30");
		server.albums.favour(account, pic, true);
		server.albums.remove(pic);
		MyFavoritePhotoActivity a = openFavourites();
		GridView grid = grid(a);
		host.runUntil(5000, () -> grid.getCount() == 1);
		tapItem(grid, 0);
		assertEquals("该资源已被删除", ShadowToast.getTextOfLatestToast());
		// Time is run past the tap so that any activity start would already have happened; the
		// list must still be on top.
		host.run(300);
		assertEquals(a, host.top());
	}

	/** Taps an item of the grid. */
	private void tapItem(GridView grid, int position) {
		// A step before the tap lets the grid lay out its children; the child index is the
		// position minus the first visible one.
		host.step();
		grid.performItemClick(grid.getChildAt(position - grid.getFirstVisiblePosition()), position,
				grid.getItemIdAtPosition(position));
		host.step();
	}

	/** Opens my favourites as the "my" tab does: the member is the user, no family. */
	private MyFavoritePhotoActivity openFavourites() {
		signIn();
		MainApplication app = MainApplication.getInstance();
		// The member id is written both to the application and to its prefs, and commit writes the
		// prefs before the launch.
		app.setMemberId(account.accountId);
		app.getPrefs().edit().putString("memberId", account.accountId).commit();
		// The family id is cleared to empty in both places, so the screen runs with no family.
		app.setFamilyId("");
		app.getPrefs().edit().putString("familyId", "").commit();
		return host.launch(MyFavoritePhotoActivity.class, new Intent());
	}

	private static GridView grid(MyFavoritePhotoActivity a) {
		return ((PullToRefreshGridView) a.findViewById(R.id.personal_scroll_focuslistview)).getRefreshableView();
	}
}

/*
 * Exercises deleting and re-dating pictures from two places: the full-screen pager's more menu,
 * and the day grid's select mode with its check boxes. Each action is confirmed in a dialog or
 * date picker, then checked on the server's pictures and on the screen's counters. The helpers tap
 * check boxes of the grid's first photo row and count the pictures the grid's rows hold.
 */
package com.mivaro.babeshow.core.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.mivaro.babeshow.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import localserver.Albums;

/** Deleting photos, one or several, and changing the date of one or several. */
public class DeleteTest extends AlbumTestCase {

	@Test
	public void deletingAndRedatingPhotosInFullScreen() {
		storeFamily("13800016001");
		Albums.Pic p1 = photo("2016-05-03 09:00");
		Albums.Pic p2 = photo("2016-05-03 10:00");
		Albums.Pic p3 = photo("2016-05-03 11:00");
		ImageDetailActivity d = openPhoto(openDay(startHome(), 0, 0), 1);
		// Opening position 1 of three shows the middle picture, so the indicator reads (2/3).
		assertEquals("(2/3)", PhotoTest.text(d, R.id.pager_indicator));
		host.click(d.findViewById(R.id.edit_img));
		host.click(view(popup(), "删除"));
		host.click(view(dialog(), "删除"));
		// With the middle picture gone the pager stays at position 2, now the last of two, so the
		// indicator reads (2/2).
		host.runUntil(5000, () -> "(2/2)".equals(PhotoTest.text(d, R.id.pager_indicator)));
		assertEquals(d.getString(R.string.delete_picture_success), ShadowToast.getTextOfLatestToast());
		assertNull(server.albums.pic(p2.picId));
		assertEquals("(2/2)", PhotoTest.text(d, R.id.pager_indicator));

		host.click(d.findViewById(R.id.edit_img));
		host.click(view(popup(), "修改日期"));
		// The picture then shown, p3, gets the picked date while p1 keeps its own, and the screen
		// goes back to the day.
		pickDate(2016, 4, 1);
		host.waitFor(AlbumItemActivity.class, 5000);
		assertEquals("2016-04-01", p3.picDateString);
		assertEquals("2016-05-03", p1.picDateString);
	}

	@Test
	public void afterDeletingInTheOlderOfTwoDaysItsNumbersAreRight() {
		storeFamily("13800016002");
		photo("2016-05-05 09:00");
		photo("2016-05-05 10:00");
		Albums.Pic older = photo("2016-05-03 09:00");
		photo("2016-05-03 10:00");
		// Day index 1 is the older of the two days. Once both days are loaded the pager holds all
		// four pictures, while the indicator counts only within the shown day.
		ImageDetailActivity d = openPhoto(openDay(startHome(), 0, 1), 0);
		host.runUntil(5000, () -> PhotoTest.gallery(d).getAdapter().getCount() == 4);
		assertEquals("(1/2)", PhotoTest.text(d, R.id.pager_indicator));
		host.click(d.findViewById(R.id.edit_img));
		host.click(view(popup(), "删除"));
		host.click(view(dialog(), "删除"));
		host.runUntil(5000, () -> PhotoTest.gallery(d).getAdapter().getCount() == 3);
		assertNull(server.albums.pic(older.picId));
		// Deleting the older day's first picture leaves three in the pager and one in that day,
		// hence (1/1).
		assertEquals("(1/1)", PhotoTest.text(d, R.id.pager_indicator));
	}

	@Test
	public void deletingAndRedatingSeveralPhotosOfADay() {
		storeFamily("13800016003");
		Albums.Pic[] p = new Albums.Pic[4];
		for (int i = 0; i < 4; i++) {
			p[i] = photo("2016-05-03 1" + i + ":00");
		}
		AlbumItemActivity a = openDay(startHome(), 0, 0);
		// The modify_date control switches the grid into select mode, where each photo row shows
		// its check boxes.
		toggle(a.findViewById(R.id.modify_date));
		check(a, R.id.uploadpic_checkbox1);
		check(a, R.id.uploadpic_checkbox2);
		// Boxes 1 and 2 of the first row belong to the day's two earliest photos, p[0] and p[1],
		// as the asserts below confirm.
		assertEquals("已选择2个", PhotoTest.text(a, R.id.tv_selectnum));
		host.click(a.findViewById(R.id.delete_text));
		host.click(view(dialog(), "确定"));
		host.runUntil(5000, () -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(server.albums.pic(p[0].picId));
		assertNull(server.albums.pic(p[1].picId));
		// Of four photos two remain, so the grid's rows now hold two pictures.
		host.runUntil(5000, () -> gridSize(a) == 2);

		toggle(a.findViewById(R.id.modify_date));
		// After the delete the first row starts with p[2], so re-dating its box 1 moves only p[2]
		// and leaves one picture on this day.
		check(a, R.id.uploadpic_checkbox1);
		host.click(a.findViewById(R.id.changetime_text));
		pickDate(2016, 4, 1);
		host.runUntil(5000, () -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("2016-04-01", p[2].picDateString);
		assertEquals("2016-05-03", p[3].picDateString);
		host.runUntil(5000, () -> gridSize(a) == 1);
	}

	@Test
	public void afterAFailedDeleteTheNextOneSendsOnlyTheNewSelection() {
		storeFamily("13800016004");
		Albums.Pic gone = photo("2016-05-03 09:00");
		Albums.Pic kept = photo("2016-05-03 10:00");
		Albums.Pic next = photo("2016-05-03 11:00");
		AlbumItemActivity a = openDay(startHome(), 0, 0);
		toggle(a.findViewById(R.id.modify_date));
		check(a, R.id.uploadpic_checkbox1);
		// The server removes the checked picture behind the screen's back, so the delete is
		// refused with the deleted-content toast.
		server.albums.remove(gone);
		host.click(a.findViewById(R.id.delete_text));
		host.click(view(dialog(), "确定"));
		host.runUntil(5000, () -> "该内容已被删除".equals(ShadowToast.getTextOfLatestToast()));

		toggle(a.findViewById(R.id.modify_date));
		// Only next is checked now; the delete succeeds, removing next and leaving kept.
		check(a, R.id.uploadpic_checkbox3);
		host.click(a.findViewById(R.id.delete_text));
		host.click(view(dialog(), "确定"));
		host.runUntil(5000, () -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(server.albums.pic(next.picId));
		assertNotNull(server.albums.pic(kept.picId));
	}

	/** Taps a check box, which turns it on or off. */
	private void toggle(View box) {
		// One host step after the click lets its effects run before the caller goes on.
		box.performClick();
		host.step();
	}

	/** Checks the box of the first row of photos. */
	private void check(AlbumItemActivity a, int box) {
		ListView list = (ListView) a.findViewById(R.id.album_list);
		// The header count minus the first visible position maps the first data row to its
		// laid-out child view, so that row must be on screen.
		CheckBox cb = (CheckBox) list.getChildAt(list.getHeaderViewsCount() - list.getFirstVisiblePosition())
				.findViewById(box);
		// The box is shown only in select mode, so this guards against toggling a hidden box.
		assertTrue(cb.isShown());
		toggle(cb);
	}

	/** The photos the day's grid shows. */
	private static int gridSize(AlbumItemActivity a) {
		ListView list = (ListView) a.findViewById(R.id.album_list);
		int n = 0;
		// Positions start after the header views. Only Pictures3 rows count, each adding its
		// non-null pictures, so a full row and a row of one make four.
		for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) {
			Object item = list.getItemAtPosition(i);
			if (item instanceof com.mivaro.babeshow.core.album.model.Pictures3) {
				com.mivaro.babeshow.core.album.model.Pictures3 row = (com.mivaro.babeshow.core.album.model.Pictures3) item;
				n += (row.getPicture1() != null ? 1 : 0) + (row.getPicture2() != null ? 1 : 0)
						+ (row.getPicture3() != null ? 1 : 0);
			}
		}
		return n;
	}
}

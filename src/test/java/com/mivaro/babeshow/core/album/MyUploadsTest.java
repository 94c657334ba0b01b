/*
 * Checks the uploads grid of the signed-in account, selecting several pictures to delete and then
 * re-date. It also checks the same grid as a tab of a member's page, reached from a commenter's
 * name. The grid lives inside a pull-to-refresh view, and selection works through each item's
 * check box after tv_select turns select mode on.
 */
package com.mivaro.babeshow.core.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TabHost;

import com.mivaro.babeshow.AppHost;
import com.mivaro.babeshow.R;
import com.mivaro.babeshow.core.family.activity.MemberDetailActivity;
import com.mivaro.babeshow.core.family.fragment.MyUploadPhotoActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import lib.pullrefresh.PullToRefreshGridView;
import localserver.Accounts;
import localserver.Albums;

/** My uploads with batch delete and re-date, and a member's uploads on the member's page. */
public class MyUploadsTest extends AlbumTestCase {

	@Test
	public void myUploadsListsMyPhotosAndDeletesAndRedatesSeveral() {
		storeFamily("13800019001");
		Albums.Pic[] p = new Albums.Pic[3];
		for (int i = 0; i < 3; i++) {
			p[i] = photo("2016-05-0" + (i + 1) + " 10:00");
		}
		Accounts.Account grandma = grandma();
		// Grandma's upload in the same family must not appear here, so the grid counts only the
		// account's three.
		server.albums.add(grandma, family.familyId, Albums.PHOTO, p[0].rpicUrl, at("2016-05-01 12:00"));
		signIn();
		MyUploadPhotoActivity a = host.launch(MyUploadPhotoActivity.class,
				new Intent().putExtra("picfrom", "myuploadpic"));
		GridView grid = grid(a.findViewById(R.id.personal_scroll_focuslistview));
		host.runUntil(5000, () -> grid.getCount() == 3);
		assertEquals(3, grid.getCount());

		toggle(a.findViewById(R.id.tv_select));
		// Grid positions 0 and 1 are the two newest, p[2] and p[1], as the deleted pictures show.
		toggle(box(grid, 0));
		toggle(box(grid, 1));
		assertEquals("已选择2个", PhotoTest.text(a, R.id.tv_selectnum));
		host.click(a.findViewById(R.id.delete_text));
		host.click(view(dialog(), "确定"));
		host.runUntil(5000, () -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(server.albums.pic(p[2].picId));
		assertNull(server.albums.pic(p[1].picId));
		// Only p[0] is left, at position 0, and the re-date below moves it.
		host.runUntil(5000, () -> grid.getCount() == 1);

		toggle(a.findViewById(R.id.tv_select));
		toggle(box(grid, 0));
		host.click(a.findViewById(R.id.changetime_text));
		pickDate(2016, 4, 1);
		host.runUntil(5000, () -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("2016-04-01", p[0].picDateString);
	}

	@Test
	public void tappingACommentersNameShowsTheirUploads() {
		storeFamily("13800019002");
		Albums.Pic mine = photo("2016-05-03 09:30");
		Accounts.Account grandma = grandma();
		// Grandma's photo and video come on later days than the own photo, so the own photo's day
		// is third, at day index 2.
		server.albums.add(grandma, family.familyId, Albums.PHOTO, mine.rpicUrl, at("2016-05-04 09:30"));
		server.albums.add(grandma, family.familyId, Albums.VIDEO, mine.rpicUrl, at("2016-05-05 09:30"));
		server.albums.comment(grandma, mine, "好看", null);
		ImageDetailActivity detail = openPhoto(openDay(startHome(), 0, 2), 0);
		host.click(detail.findViewById(R.id.comment));
		CommentActivity c = host.waitFor(CommentActivity.class, 5000);
		android.widget.ListView list = (android.widget.ListView) c.findViewById(R.id.comment_list);
		host.runUntil(5000, () -> list.getCount() == 2);
		// Tapping the nickname inside grandma's comment row opens her member page.
		host.click(view(row(list, "好看"), grandma.nickName));

		MemberDetailActivity m = host.waitFor(MemberDetailActivity.class, 5000);
		// The page shows her nickname followed by the relation in parentheses.
		assertTrue(host.runUntil(5000, () -> AppHost.texts(m).contains(grandma.nickName + "(奶奶)")));
		TabHost tabs = (TabHost) m.findViewById(R.id.tab_host);
		// The uploads tab is chosen by its tag, and a step lets its fragment build its view before
		// the grid is looked up.
		tabs.setCurrentTabByTag("MyUploadPhotoFragment");
		host.step();
		View uploads = m.getSupportFragmentManager().findFragmentById(R.id.my_upload).getView();
		GridView grid = grid(uploads.findViewById(R.id.personal_scroll_focuslistview));
		// Her photo and video both count, giving 2.
		host.runUntil(5000, () -> grid.getCount() == 2);
		assertEquals(2, grid.getCount());
	}

	private static GridView grid(View pull) {
		return ((PullToRefreshGridView) pull).getRefreshableView();
	}

	/** The check box of the grid's item. */
	private CheckBox box(GridView grid, int position) {
		// A step lets the grid lay out before the child at the position's offset from the first
		// visible item is taken.
		host.step();
		return (CheckBox) grid.getChildAt(position - grid.getFirstVisiblePosition()).findViewById(R.id.uploadpic_checkbox);
	}

	private void toggle(View box) {
		box.performClick();
		host.step();
	}
}

/*
 * Base class for the album tests. It builds small PNG pictures, stores them in the local server's
 * files and adds them to the signed-in family's album at a given time, and queues phone pictures
 * in the app's upload database. It also drives the home timeline, a day's grid, lists, popups and
 * dialogs the way a finger would. Times are parsed in Albums.ZONE, so a test's wall-clock time
 * means the same instant the server uses. The helpers that use family and account need those set
 * first, as each test does with storeFamily.
 */
package com.mivaro.babeshow.core.album;

import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.mivaro.babeshow.AppHost;
import com.mivaro.babeshow.AppTestCase;
import com.mivaro.babeshow.MainApplication;
import com.mivaro.babeshow.R;
import com.mivaro.babeshow.core.home.HomeActivity;
import com.mivaro.babeshow.core.home.model.UploadBean;
import com.mivaro.babeshow.db.DatabaseService;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import lib.pullrefresh.PullToRefreshPinnedHeaderExpandableListView;
import localserver.Accounts;
import localserver.Albums;
import localserver.Files;

/** The album's tests: pictures put in the family's album as an upload leaves them, and the app started on them. */
public abstract class AlbumTestCase extends AppTestCase {

	/** A small PNG, as a phone's picture would be stored. */
	static byte[] png(int rgb) {
		BufferedImage img = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 8; x++) {
			for (int y = 0; y < 8; y++) {
				// Adding x * y makes the pixels differ; for example pixel (7, 7) of 0x336699
				// becomes 0x3366CA, so the image isn't one flat colour.
				img.setRGB(x, y, rgb + x * y);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "png", out);
		} catch (IOException e) {
			// ImageIO's IOException becomes unchecked, so callers don't have to declare it.
			throw new UncheckedIOException(e);
		}
		return out.toByteArray();
	}

	/** The time "yyyy-MM-dd HH:mm" in the servers' zone. */
	static long at(String time) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		// Without this zone the text would be read in the JVM's default zone, and the instant
		// would shift with the machine running the test.
		f.setTimeZone(Albums.ZONE);
		try {
			return f.parse(time).getTime();
		} catch (ParseException e) {
			// Text that doesn't match the pattern fails with IllegalArgumentException naming that
			// text.
			throw new IllegalArgumentException(time, e);
		}
	}

	/** Puts a photo taken at the time into the signed-in family's album, as the stored account uploaded it. */
	Albums.Pic photo(String time) {
		return add(Albums.PHOTO, time);
	}

	Albums.Pic add(int picType, String time) {
		// A video gets the name v.mp4 but the same PNG bytes as a photo; only the stored name
		// differs.
		Files.Stored f = server.files.put(picType == Albums.VIDEO ? "v.mp4" : "p.png", png(0x336699));
		return server.albums.add(account, family.familyId, picType, server.files.fileUrl(f), at(time));
	}

	/** The visible view under root showing exactly the text, or an AssertionError naming what is shown. */
	static View view(View root, String text) {
		View v = AppHost.withText(root, text);
		if (v == null) {
			throw new AssertionError("no \"" + text + "\" in " + AppHost.texts(root));
		}
		return v;
	}

	/** The content of the popup window shown last. */
	static View popup() {
		PopupWindow w = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// A popup that was dismissed fails the same way as no popup at all.
		if (w == null || !w.isShowing()) {
			throw new AssertionError("no popup is showing");
		}
		return w.getContentView();
	}

	/** The window of the dialog shown last. */
	static View dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		if (d == null || !d.isShowing()) {
			throw new AssertionError("no dialog is showing");
		}
		return d.getWindow().getDecorView();
	}

	/** The album timeline of the home screen. */
	static ExpandableListView timeline(HomeActivity home) {
		return (ExpandableListView) ((PullToRefreshPinnedHeaderExpandableListView) home.findViewById(R.id.list))
				.getRefreshableView();
	}

	/** Taps a day of the timeline (a month's group, the day's place in it) and waits for the day's screen. */
	AlbumItemActivity openDay(HomeActivity home, int month, int day) {
		ExpandableListView list = timeline(home);
		// The packed (group, child) position is turned into the flat position, which counts group
		// rows and the open groups' children.
		int pos = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(month, day));
		list.setSelection(pos);
		host.step();
		// The list holds views only for visible rows, so the child index is the flat position
		// minus the first visible position.
		list.performItemClick(list.getChildAt(pos - list.getFirstVisiblePosition()), pos, list.getItemIdAtPosition(pos));
		AlbumItemActivity a = host.waitFor(AlbumItemActivity.class, 5000);
		// The day's screen counts as ready once its first grid cell exists.
		host.runUntil(5000, () -> a.findViewById(R.id.list_img1) != null);
		return a;
	}

	/** Taps a photo of the day's grid (its place in the day) and waits for the full-screen view. */
	ImageDetailActivity openPhoto(AlbumItemActivity a, int index) {
		ListView list = (ListView) a.findViewById(R.id.album_list);
		// The grid has three pictures per row: index 4 is in row header count + 1, in the cell
		// list_img2.
		int row = list.getHeaderViewsCount() + index / 3;
		list.setSelection(row);
		host.step();
		int[] ids = { R.id.list_img1, R.id.list_img2, R.id.list_img3 };
		host.click(list.getChildAt(row - list.getFirstVisiblePosition()).findViewById(ids[index % 3]));
		ImageDetailActivity d = host.waitFor(ImageDetailActivity.class, 5000);
		host.run(500);
		return d;
	}

	/** Scrolls the list, as a user would, until a row shows the text; that row's view, or null. */
	View row(ListView list, String text) {
		for (int p = 0; p < list.getCount(); p++) {
			// Each position is selected in turn and laid out, then the rows on screen are
			// searched, so a matching row is found as soon as it becomes visible.
			list.setSelection(p);
			host.step();
			View v = AppHost.withText(list, text);
			if (v != null) {
				// The match may be deep inside a row, so the walk goes up to the list's direct
				// child, which is the row itself.
				while (v.getParent() != list) {
					v = (View) v.getParent();
				}
				return v;
			}
		}
		// After every position has been tried with no match, the result is null; tapRow turns that
		// into an AssertionError.
		return null;
	}

	/** Taps the row of the list that shows the text. */
	void tapRow(ListView list, String text) {
		View row = row(list, text);
		if (row == null) {
			throw new AssertionError("no row shows \"" + text + "\"");
		}
		int pos = list.getPositionForView(row);
		list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
		host.step();
	}

	/** Picks the date in the date dialog shown last (month 1-12) and presses 完成. */
	void pickDate(int year, int month, int day) {
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The DatePicker counts months from 0, so May (5) is set as 4.
		d.getDatePicker().updateDate(year, month - 1, day);
		host.click(d.getButton(DialogInterface.BUTTON_POSITIVE));
	}

	/** Pictures of the phone waiting for upload to the family, as the upload screens leave them in the database. */
	void waiting(long... taken) {
		List<UploadBean> list = new ArrayList<>();
		for (long t : taken) {
			// The file name carries the taken time, so each picture gets its own file; the same
			// time given twice writes the same file again.
			File f = new File(MainApplication.getInstance().getFilesDir(), "IMG_" + t + ".png");
			try (FileOutputStream out = new FileOutputStream(f)) {
				out.write(png(0x996633));
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			UploadBean b = new UploadBean();
			b.setFilepath(f.getAbsolutePath());
			b.setDateTaken(t);
			b.setPicType(1);
			b.setFamilyId(family.familyId);
			b.setFamilyName(family.familyName);
			list.add(b);
		}
		// All the pictures go to the database in one call, after every file has been written.
		new DatabaseService(MainApplication.getInstance()).addWaitUploadDataFromBean(list);
	}

	/** A member of the family besides the stored account: the baby's grandmother. */
	Accounts.Account grandma() {
		Accounts.Account g = server.accounts.register("13900001009", "abc12345", "奶奶1009");
		server.families.join(family, g, "奶奶");
		return g;
	}

	/** Clicks the view, or the nearest of its parents that takes clicks. */
	void tap(View v) {
		// The walk stops at the first view with a click listener, or at the root when none has
		// one; the view reached is clicked either way.
		while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
			v = (View) v.getParent();
		}
		host.click(v);
	}

	/** Drags a finger down over the view from its top, as a user pulls a list to refresh it. */
	void pullDown(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
		// The finger goes down at (100, 50) and then moves down in 40 px steps to 1250, which is
		// 31 moves, with each move's time offset equal to its y. It lifts at 1300 ms.
		for (int y = 50; y <= 1250; y += 40) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 1300, MotionEvent.ACTION_UP, 100, 1250, 0));
		host.step();
	}
}

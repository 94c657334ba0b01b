/*
 * Shared base for the family and baby screen tests, built on AppTestCase's host. It marks external
 * storage as mounted before each test, sets up the camera route, and makes small one-colour JPEGs.
 * It also finds dialogs, dialog buttons and list rows by their text, failing with an
 * AssertionError when none matches.
 */
package com.mivaro.babeshow.core.family;

import static com.mivaro.babeshow.AppHost.withText;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;

import com.mivaro.babeshow.AppTestCase;
import com.mivaro.babeshow.core.photo.TakePicActivity;

import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.List;

/** What the family and baby screens' tests share: pictures, the camera's part, dialogs, lists and pickers. */
public abstract class FamilyTestCase extends AppTestCase {

	/** Colours of the pictures a test takes or stores. */
	protected static final int RED = 0xffff0000;
	protected static final int BLUE = 0xff0000ff;

	/** The phone has its SD card in, where the camera and the app keep their pictures. */
	@Before
	public void sdCardIn() {
		// Runs before every test, so camera and picture code finds external storage available.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/**
	 * Taps a screen's 拍照, which opens TakePicActivity and from it the phone's camera. Android first registers
	 * the file the camera request names with the phone's media provider, which this stands in for.
	 */
	protected void openCamera(View takePhotoButton) {
		// Installed before the tap, so it is in place when the camera request is made.
		com.mivaro.babeshow.PhoneMedia.install();
		host.click(takePhotoButton);
		host.waitFor(TakePicActivity.class, 2000);
	}

	/** A small JPEG of one colour, as a camera leaves it. */
	public static byte[] jpeg(int rgb) {
		return com.mivaro.babeshow.PhoneMedia.jpeg(rgb, 16, 16);
	}

	/** Taps a radio button or check box, which toggles without a click listener. */
	protected void tap(View button) {
		button.performClick();
		host.step();
	}

	/** The newest dialog still showing. */
	protected static Dialog shownDialog() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		// Walks back from the newest dialog, skipping dismissed ones, so stacked dialogs resolve
		// to the latest one still open.
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i).isShowing()) {
				return shown.get(i);
			}
		}
		throw new AssertionError("no dialog is showing");
	}

	/** Clicks the view showing the text in the newest dialog that shows it (a confirm button, a choice). */
	protected void clickInDialog(String text) {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			// Only showing dialogs are searched, through their whole decor view, so both buttons
			// and list choices can match.
			View v = shown.get(i).isShowing() ? withText(shown.get(i).getWindow().getDecorView(), text) : null;
			if (v != null) {
				host.click(v);
				return;
			}
		}
		throw new AssertionError("no dialog shows " + text);
	}

	/** Picks a date in the date picker dialog showing (month 1-12) and presses 完成. */
	protected void pickDate(int year, int month, int day) {
		DatePickerDialog picker = (DatePickerDialog) shownDialog();
		// DatePicker months start at 0, so pickDate(2015, 4, 2) sets month 3.
		picker.getDatePicker().updateDate(year, month - 1, day);
		host.click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
	}

	/** Taps the row of a list (a role list, the family's members) that shows the text. */
	protected void tapRow(AdapterView<?> list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (withText(row, text) != null) {
				// Child indexes count only the visible rows. Adding the first visible position
				// gives the adapter position: child 1, with row 3 first visible, is position 4.
				int position = list.getFirstVisiblePosition() + i;
				// performItemClick returns false when the list has no item click listener, which
				// fails the test.
				assertTrue(list.performItemClick(row, position, list.getItemIdAtPosition(position)));
				host.step();
				return;
			}
		}
		throw new AssertionError("no row shows " + text);
	}
}

/*
 * Tests the picture editor from picking a phone picture to its upload. pickNewest launches the
 * editor, opens the picture chooser and takes the first grid cell. turn runs the separate editor's
 * 旋转 tool and saves back to the edit screen. Each test then checks the album pictures the local
 * server received. Every picture made by media.photo here is 64 x 48, so a width of 48 or 64 shows
 * whether an odd or even number of turns has been applied. The last test zooms a zoomable view
 * with a synthetic double tap.
 */
package com.mivaro.babeshow.core.photo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivaro.babeshow.AppHost;
import com.mivaro.babeshow.PhoneMedia;
import com.mivaro.babeshow.R;
import com.mivaro.babeshow.core.editimage.EditImageActivity;
import com.mivaro.babeshow.core.photo.fileupload.TaskList;
import com.mivaro.babeshow.core.photo.imagezoom.ImageViewTouch;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import lib.picturechooser.SelectPictureActivity;
import localserver.Albums;

/**
 * The picture editor (ImageEditActivity): a picture picked from the phone and uploaded, or edited and then
 * uploaded as edited; the zoomable view (贴图).
 */
public class ImageEditTest extends UploadTestCase {

	/**
	 * Gives -1 while no bitmap is shown, so polling loops keep waiting instead of failing on a
	 * cast or a null.
	 */
	private static int shownWidth(ImageView img) {
		return img.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) img.getDrawable()).getBitmap().getWidth()
				: -1;
	}

	/** 编辑, the editor's 旋转, then 保存, back to the edit screen. */
	private void turn(ImageEditActivity edit) {
		host.click(edit.findViewById(R.id.edit_image)); // 编辑
		EditImageActivity editor = host.waitFor(EditImageActivity.class, 3000);
		// The editor's first AdapterView is taken as the tool list. The 旋转 entry is found by its
		// adapter item text, not by a fixed position.
		AdapterView<?> tools = views(editor.getWindow().getDecorView(), AdapterView.class).get(0);
		for (int i = 0; i < tools.getAdapter().getCount(); i++) {
			if ("旋转".equals(tools.getAdapter().getItem(i))) {
				tools.performItemClick(null, i, i);
			}
		}
		host.click(AppHost.withText(editor.getWindow().getDecorView(), "保存"));
		host.waitFor(ImageEditActivity.class, 3000);
	}

	/** Starts the editor (nothing in the app does: Android starts it as its declaration allows) and picks 相册's newest. */
	private ImageEditActivity pickNewest() {
		ImageEditActivity edit = host.launch(ImageEditActivity.class, new Intent());
		host.click(edit.findViewById(R.id.select_ablum));
		SelectPictureActivity chooser = host.waitFor(SelectPictureActivity.class, 3000);
		GridView grid = views(chooser.getWindow().getDecorView(), GridView.class).get(0);
		// The chooser's first cell is the newest picture. In the first test that is IMG_31, taken
		// 60000 ms after IMG_30.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		host.waitFor(ImageEditActivity.class, 3000);
		ImageView img = (ImageView) edit.findViewById(R.id.img);
		// The picture loads after returning to the editor, so the test waits until the full
		// 64-pixel width is shown.
		assertTrue(host.runUntil(3000, () -> shownWidth(img) == 64));
		return edit;
	}

	@Test
	public void picksAPictureFromThePhoneAndUploadsItOnce() throws Exception {
		storeFamily("13800000081");
		signIn();
		// Two days back, 2 × 86400000 ms. The uploaded picDatetime must equal this file time, not
		// the moment of upload.
		long taken = System.currentTimeMillis() - 2 * 86400000L;
		File picked = media.photo(PhoneMedia.cameraFolder(), "IMG_31.jpg", taken, 0x3090F0);
		media.photo(PhoneMedia.cameraFolder(), "IMG_30.jpg", taken - 60000, 0xF09030);
		ImageEditActivity edit = pickNewest();
		assertEquals(picked.getAbsolutePath(), ((TextView) edit.findViewById(R.id.files)).getText().toString().trim());

		host.click(edit.findViewById(R.id.stickers_image)); // 上传
		// Both the album row and the completion toast must appear within 20 s, so a half-finished
		// upload does not pass.
		assertTrue(host.runUntil(20000, () -> albumPics(family.familyId).size() == 1
				&& "上传任务完成".equals(ShadowToast.getTextOfLatestToast())));
		Albums.Pic p = albumPics(family.familyId).get(0);
		assertEquals(Albums.PHOTO, p.picType);
		assertEquals(account.accountId, p.creatorId);
		assertEquals(String.valueOf(taken), p.picDatetime);
		// Byte-for-byte equality shows an unedited pick is sent exactly as stored on the phone.
		assertArrayEquals(Files.readAllBytes(picked.toPath()), server.files.byUrl(p.rpicUrl).bytes);

		// a second tap sends nothing already sent
		host.click(edit.findViewById(R.id.stickers_image));
		// Two seconds give any duplicate upload time to reach the server, and the task list must
		// also be empty.
		host.run(2000);
		assertEquals(1, albumPics(family.familyId).size());
		assertEquals(0, TaskList.getTaskNum());
	}

	@Test
	public void editsThePickedPictureAndTheGalleryAndTheUploadGetTheEditedOne() {
		storeFamily("13800000083");
		signIn();
		media.photo(PhoneMedia.cameraFolder(), "IMG_35.jpg", System.currentTimeMillis(), 0x9030F0);
		ImageEditActivity edit = pickNewest();

		turn(edit);
		// the picture was 64 x 48: the editor's turned one is shown, and the phone's gallery is told of its file
		ImageView img = (ImageView) edit.findViewById(R.id.img);
		assertTrue(host.runUntil(3000, () -> shownWidth(img) == 48));
		List<String> scanned = new ArrayList<>(ShadowMediaScannerConnection.getSavedPaths());
		assertEquals(1, scanned.size());
		// On failure the assertion message carries the scanned path.
		assertTrue(scanned.get(0), new File(scanned.get(0)).getName().startsWith("tietu"));
		assertEquals(48, BitmapFactory.decodeFile(scanned.get(0)).getWidth());

		host.click(edit.findViewById(R.id.stickers_image)); // 上传
		assertTrue(host.runUntil(20000, () -> albumPics(family.familyId).size() == 1));
		byte[] sent = server.files.byUrl(albumPics(family.familyId).get(0).rpicUrl).bytes;
		Bitmap uploaded = BitmapFactory.decodeByteArray(sent, 0, sent.length);
		// The sent picture is 48 × 64, the original 64 × 48 turned, so the edited file was
		// uploaded and not the pick.
		assertEquals(48, uploaded.getWidth());
		assertEquals(64, uploaded.getHeight());
	}

	@Test
	public void aSecondEditStartsFromTheFirstAndTheUploadGetsTheLast() {
		storeFamily("13800000084");
		signIn();
		media.photo(PhoneMedia.cameraFolder(), "IMG_36.jpg", System.currentTimeMillis(), 0x30F090);
		ImageEditActivity edit = pickNewest();
		ImageView img = (ImageView) edit.findViewById(R.id.img);
		for (int width : new int[] { 48, 64 }) { // the picture is 64 x 48: each turn swaps its sides
			turn(edit);
			assertTrue(host.runUntil(3000, () -> shownWidth(img) == width));
		}

		host.click(edit.findViewById(R.id.stickers_image)); // 上传
		assertTrue(host.runUntil(20000, () -> albumPics(family.familyId).size() == 1));
		byte[] sent = server.files.byUrl(albumPics(family.familyId).get(0).rpicUrl).bytes;
		// Two turns bring 64 × 48 back to width 64. Had the second edit restarted from the
		// original, the width would be 48.
		assertEquals(64, BitmapFactory.decodeByteArray(sent, 0, sent.length).getWidth());
	}

	@Test
	public void showsAPictureThatADoubleTapZooms() {
		storeFamily("13800000082");
		signIn();
		File photo = media.photo(PhoneMedia.cameraFolder(), "IMG_40.jpg", System.currentTimeMillis(), 0x60C030);
		// nothing in the app starts it: Android starts it with the picture's address
		StickersImageActivity stickers = host.launch(StickersImageActivity.class,
				new Intent().setData(Uri.fromFile(photo)));
		// Before any touch, the drawable keeps the picture's own 64 × 48 size and the scale is 1.
		ImageViewTouch image = (ImageViewTouch) stickers.findViewById(R.id.image);
		assertEquals(64, image.getDrawable().getIntrinsicWidth());
		assertEquals(48, image.getDrawable().getIntrinsicHeight());
		assertEquals(1f, image.getScale(), 0.01f);

		float x = image.getWidth() / 2f;
		float y = image.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// Two down/up pairs at the view's centre, the second starting 150 ms after the first, form
		// the double tap that doubles the scale to 2.
		image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		image.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		image.dispatchTouchEvent(MotionEvent.obtain(t + 150, t + 150, MotionEvent.ACTION_DOWN, x, y, 0));
		image.dispatchTouchEvent(MotionEvent.obtain(t + 150, t + 200, MotionEvent.ACTION_UP, x, y, 0));
		assertEquals(2f, image.getScale(), 0.01f);
	}
}

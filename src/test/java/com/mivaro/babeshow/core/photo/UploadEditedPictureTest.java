package com.mivaro.babeshow.core.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.AdapterView;
import android.widget.TextView;

import com.mivaro.babeshow.AppHost;
import com.mivaro.babeshow.PhoneMedia;
import com.mivaro.babeshow.core.editimage.EditImageActivity;

import org.junit.Test;

import java.io.File;

/** Editing a picture before it goes: the editor as the album's picture screen opens it (趣图). */
public class UploadEditedPictureTest extends UploadTestCase {

	@Test
	public void editsThePictureAndHandsBackTheSavedFileWithItsDate() {
		storeFamily("13800000061");
		signIn();
		long taken = System.currentTimeMillis() - 86400000L;
		File photo = media.photo(PhoneMedia.cameraFolder(), "IMG_20.jpg", taken, 0xC08040);
		File out = new File(photo.getParentFile(), "tietu1.jpg");

		EditImageActivity edit = host.launch(EditImageActivity.class, new Intent()
				.putExtra("file_path", photo.getAbsolutePath()).putExtra("extra_output", out.getAbsolutePath())
				.putExtra("pictureDate", taken).putExtra("isFromQutu", true));
		assertTrue(AppHost.texts(edit).contains("制作趣图"));
		AdapterView<?> tools = views(edit.getWindow().getDecorView(), AdapterView.class).get(0);
		int rotate = -1;
		for (int i = 0; i < tools.getAdapter().getCount(); i++) {
			if ("旋转".equals(tools.getAdapter().getItem(i))) {
				rotate = i;
			}
		}
		tools.performItemClick(null, rotate, rotate);
		for (TextView t : views(edit.getWindow().getDecorView(), TextView.class)) {
			if ("保存".contentEquals(t.getText())) {
				host.click(t);
				break;
			}
		}

		assertTrue(edit.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
		Intent result = shadowOf(edit).getResultIntent();
		assertEquals(out.getAbsolutePath(), result.getStringExtra("save_file_path"));
		assertEquals(out.length(), result.getLongExtra("save_file_length", 0));
		assertEquals(taken, result.getLongExtra("pictureDateBack", 0));
		// the phone's picture was 64 x 48: the saved one is turned
		Bitmap saved = BitmapFactory.decodeFile(out.getAbsolutePath());
		assertEquals(48, saved.getWidth());
		assertEquals(64, saved.getHeight());
	}
}

/*
 * Tests the in-app camera opened from the picture editor, with a Robolectric shadow replacing the
 * phone's camera. Each shot hands the JPEG in PhoneCamera.jpeg to the app's callback on the main
 * thread. The test shoots a 72 × 54 photo, checks its preview, retakes with a 60 × 80 photo, and
 * keeps it. The editor must then show the second photo and hold its file byte for byte.
 */
package com.mivaro.babeshow.core.photo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivaro.babeshow.AppHost;
import com.mivaro.babeshow.PhoneMedia;
import com.mivaro.babeshow.R;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.nio.file.Files;

/** Taking a photo with the in-app camera (TakePhotoActivity, its capture and preview) from the picture editor. */
@Config(shadows = TakePhotoTest.PhoneCamera.class)
public class TakePhotoTest extends UploadTestCase {

	/** The phone's camera: a picture taken is the JPEG the test gives, handed over on the main thread. */
	@Implements(Camera.class)
	public static class PhoneCamera extends ShadowCamera {
		/**
		 * Set by the test before each shot. Static, so every shadowed Camera delivers whatever was
		 * assigned last.
		 */
		static byte[] jpeg;
		@RealObject
		private Camera camera;

		@Implementation
		@Override
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
				Camera.PictureCallback jpegCallback) {
			// Posting makes the callbacks arrive after takePicture returns, as with a real camera.
			// The shutter callback runs first, then the JPEG callback; the raw callback is never
			// called.
			new Handler(Looper.getMainLooper()).post(() -> {
				if (shutter != null) {
					shutter.onShutter();
				}
				if (jpegCallback != null) {
					jpegCallback.onPictureTaken(jpeg, camera);
				}
			});
		}
	}

	/**
	 * Null while no bitmap is shown, so callers can poll without casting.
	 */
	private static Bitmap shown(ImageView v) {
		return v.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) v.getDrawable()).getBitmap() : null;
	}

	@Test
	public void takesAPhotoPreviewsItAndHandsItBackToTheEditor() throws Exception {
		storeFamily("13800000071");
		signIn();
		PhoneCamera.jpeg = PhoneMedia.jpeg(0x30A0C0, 72, 54);
		// nothing in the app starts the editor: Android starts it as its declaration allows
		ImageEditActivity edit = host.launch(ImageEditActivity.class, new Intent());
		host.click(edit.findViewById(R.id.take_photo));
		TakePhotoActivity take = host.waitFor(TakePhotoActivity.class, 3000);
		host.run(200);

		host.click(AppHost.withText(take.getWindow().getDecorView(), "拍照"));
		// Lets the posted picture callback run so the preview has its bitmap.
		host.run(200);
		// the preview shows the photo the camera took
		View root = take.getWindow().getDecorView();
		ImageView preview = views(root, ImageView.class).get(0);
		assertEquals(72, shown(preview).getWidth());
		assertEquals(54, shown(preview).getHeight());
		// 重拍: the camera again, then a second photo
		host.click(AppHost.withText(root, "重拍"));
		host.run(200);
		// The second photo, 60 × 80, is set after 重拍 and before the shot it belongs to.
		PhoneCamera.jpeg = PhoneMedia.jpeg(0xC06030, 60, 80);
		host.click(AppHost.withText(take.getWindow().getDecorView(), "拍照"));
		host.run(200);
		host.click(AppHost.withText(take.getWindow().getDecorView(), "使用照片"));

		host.waitFor(ImageEditActivity.class, 3000);
		ImageView img = (ImageView) edit.findViewById(R.id.img);
		// Width 60 and height 80 tell the second photo from the first, which was 72 × 54.
		assertTrue(host.runUntil(3000, () -> shown(img) != null && shown(img).getWidth() == 60));
		assertEquals(80, shown(img).getHeight());
		// the editor holds the file the preview saved: the second photo, as the camera gave it
		File saved = new File(edit.mImageUri.getPath());
		assertTrue(saved.getName().startsWith("takephoto"));
		// PhoneCamera.jpeg now holds the second shot, so equal bytes mean the file was saved
		// exactly as the camera gave it.
		assertArrayEquals(PhoneCamera.jpeg, Files.readAllBytes(saved.toPath()));
	}
}

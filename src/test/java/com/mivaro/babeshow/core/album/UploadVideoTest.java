/*
 * Robolectric tests that drive the app's video paths end to end against the local server from
 * UploadTestCase. Two tests record with CaptureVideoActivity or pick from a video folder, then
 * wait until the server's album holds the video and compare the stored bytes and duration. The
 * other two check how CaptureVideoActivity handles a recorder that fails to start and a camera
 * that opens after the screen has closed.
 */
package com.mivaro.babeshow.core.album;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.mivaro.babeshow.PhoneMedia;
import com.mivaro.babeshow.R;
import com.mivaro.babeshow.core.album.recordervedio.CaptureVideoActivity;
import com.mivaro.babeshow.core.home.HomeActivity;
import com.mivaro.babeshow.core.photo.UploadTestCase;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import localserver.Albums;
import localserver.VideoCloud;

/** Videos: recorded with the in-app recorder, or picked from a phone folder of videos, then uploaded. */
public class UploadVideoTest extends UploadTestCase {

	/** The phone's recorder, whose first start fails (as a recorder can at a quality the phone can't film). */
	@Implements(MediaRecorder.class)
	public static class FailingRecorder extends ShadowMediaRecorder {
		/**
		 * Static, because Robolectric makes one shadow per MediaRecorder; the list therefore
		 * gathers every recorder whose start was called, and the test clears it before use.
		 */
		static final List<MediaRecorder> made = new ArrayList<>();
		@RealObject
		private MediaRecorder recorder;

		@Implementation
		@Override
		protected void start() {
			made.add(recorder);
			// Only the first start throws, before super.start, so the first recorder never reaches
			// the recording state and the second start succeeds.
			if (made.size() == 1) {
				throw new IllegalStateException("start failed");
			}
			super.start();
		}
	}

	@Test
	public void recordsAVideoAndUploadsItThroughTheVideoCloud() throws Exception {
		server.listenOnPort80();
		PhoneMedia.backCamera();
		HomeActivity home = homeAs("13800000041");

		host.click(home.findViewById(R.id.toggle_btn));
		host.click(popupView(R.id.tv_from_video));
		CaptureVideoActivity rec = host.waitFor(CaptureVideoActivity.class, 3000);
		byte[] clip = PhoneMedia.film(host, rec);
		TextView clock = (TextView) rec.findViewById(R.id.timeclock);
		// The clock reads "mm:ss". For example, "01:05" gives 1*60+5 = 65 seconds. It is read
		// before tapping stop, so it matches the duration the app uploads.
		String[] shown = clock.getText().toString().split(":");
		int seconds = Integer.parseInt(shown[0]) * 60 + Integer.parseInt(shown[1]);
		host.click(rec.findViewById(R.id.stop));
		host.click(rec.findViewById(R.id.txt_usevedio));
		host.waitFor(HomeActivity.class, 3000);

		// Upload and transcoding run in the background, so the test polls the server for up to 30
		// seconds until the single picture appears.
		assertTrue(host.runUntil(30000, () -> albumPics(family.familyId).size() == 1));
		Albums.Pic p = albumPics(family.familyId).get(0);
		assertEquals(Albums.VIDEO, p.picType);
		assertEquals(String.valueOf(seconds), p.duration);
		VideoCloud.Video v = server.videoCloud.byChannelWebId(p.channelWebId);
		// The video cloud must hold exactly the bytes that were filmed, and the picture's rpicUrl
		// must name a stored file that is not empty.
		assertArrayEquals(clip, v.bytes);
		assertTrue(server.files.byUrl(p.rpicUrl).bytes.length > 0);
	}

	/** A recorder that fails to start is let go before the recorder tries again at a lower quality. */
	@Test
	@Config(shadows = FailingRecorder.class)
	public void aRecorderThatFailsToStartIsReleasedBeforeTheNextTry() {
		FailingRecorder.made.clear();
		PhoneMedia.backCamera();
		CaptureVideoActivity rec = host.launch(CaptureVideoActivity.class, new Intent());
		host.click(rec.findViewById(R.id.start));
		// Two recorders mean one failed try and one retry. The first must be released before the
		// second records.
		assertEquals(2, FailingRecorder.made.size());
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(FailingRecorder.made.get(0)).getState());
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(FailingRecorder.made.get(1)).getState());
	}

	/** A camera that opens only after the user has left the recorder is let go, not kept by the closed screen. */
	@Test
	public void aCameraOpenedAfterTheRecorderWasLeftIsReleased() throws Exception {
		List<Runnable> background = new ArrayList<>();
		// Background AsyncTask work is collected here instead of run, so the camera cannot open
		// until the test lets it.
		ShadowPausedAsyncTask.overrideExecutor(background::add);
		PhoneMedia.backCamera();
		CaptureVideoActivity rec = host.launch(CaptureVideoActivity.class, new Intent());
		// The screen is left first; only then does the held camera-opening work run, and step
		// delivers its result to the main thread.
		host.back();
		background.forEach(Runnable::run);
		host.step();
		// mCamera is private, so reflection reads the camera the closed activity received.
		Field f = CaptureVideoActivity.class.getDeclaredField("mCamera");
		f.setAccessible(true);
		assertTrue(shadowOf((Camera) f.get(rec)).isReleased());
	}

	@Test
	public void picksVideosFromAVideoFolderAndUploadsThem() throws Exception {
		server.listenOnPort80();
		// Two levels above the camera folder. If the camera folder is <root>/DCIM/Camera, this
		// gives <root>/Movies.
		File movies = new File(PhoneMedia.cameraFolder().getParentFile().getParentFile(), "Movies");
		File video = media.video(movies, "trip.mp4", System.currentTimeMillis() - 3600000L, 12000, 7000);
		// A photo in the camera folder checks that the folder list shows only folders with videos,
		// so exactly one row is expected.
		media.photo(PhoneMedia.cameraFolder(), "IMG_1.jpg", System.currentTimeMillis(), 0x336699);
		homeAs("13800000042");

		// nothing in the app starts the video folders: Android starts them as their declaration allows
		host.launch(SeleteVideoFolderActivity.class, new Intent());
		SeleteVideoFolderActivity folders = (SeleteVideoFolderActivity) host.top();
		ListView list = (ListView) folders.findViewById(R.id.folder_list);
		// The runUntil result is ignored; the assertEquals on the next line is the real check.
		host.runUntil(3000, () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		assertEquals(1, list.getAdapter().getCount());
		list.performItemClick(list.getChildAt(0), 0, 0);
		host.step();
		SeleteVideoActivity pick = host.waitFor(SeleteVideoActivity.class, 3000);
		View grid = pick.findViewById(R.id.image_list);
		// The picker shows one checkbox per video, so waiting for one checkbox means the trip
		// video has loaded.
		host.runUntil(3000, () -> views(grid, CheckBox.class).size() == 1);
		views(grid, CheckBox.class).get(0).performClick();
		host.step();
		host.click(pick.findViewById(R.id.confirm_button));

		assertTrue(host.runUntil(30000, () -> albumPics(family.familyId).size() == 1));
		Albums.Pic p = albumPics(family.familyId).get(0);
		assertEquals(Albums.VIDEO, p.picType);
		// The duration is stored in whole seconds, as the recording test also shows.
		assertEquals("12", p.duration);
		assertArrayEquals(Files.readAllBytes(video.toPath()), server.videoCloud.byChannelWebId(p.channelWebId).bytes);
	}
}

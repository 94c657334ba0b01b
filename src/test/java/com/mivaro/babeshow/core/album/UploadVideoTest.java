package com.mivaro.babeshow.core.album;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.media.CamcorderProfile;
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
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;

import localserver.Albums;
import localserver.VideoCloud;

/** Videos: recorded with the in-app recorder, or picked from a phone folder of videos, then uploaded. */
public class UploadVideoTest extends UploadTestCase {

	@Test
	public void recordsAVideoAndUploadsItThroughTheVideoCloud() throws Exception {
		port80();
		// the phone's back camera and what its recorder can do
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, back);
		for (int quality : new int[] { CamcorderProfile.QUALITY_LOW, CamcorderProfile.QUALITY_CIF,
				CamcorderProfile.QUALITY_480P }) {
			ShadowCamcorderProfile.addProfile(0, quality, ShadowCamcorderProfile.createProfile(0, quality,
					MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264, 1048576, 30, 640, 480,
					MediaRecorder.AudioEncoder.AAC, 96000, 44100, 1));
		}
		HomeActivity home = homeAs("13800000041");

		host.click(home.findViewById(R.id.toggle_btn));
		host.click(popupView(R.id.tv_from_video));
		CaptureVideoActivity rec = host.waitFor(CaptureVideoActivity.class, 3000);
		host.run(300);
		host.click(rec.findViewById(R.id.start));
		// the phone's recorder writes what the camera sees to the file it was given
		Field f = CaptureVideoActivity.class.getDeclaredField("mMediaRecorder");
		f.setAccessible(true);
		String path = shadowOf((MediaRecorder) f.get(rec)).getOutputPath();
		byte[] clip = new byte[6000];
		for (int i = 0; i < clip.length; i++) {
			clip[i] = (byte) (i * 7);
		}
		try (FileOutputStream out = new FileOutputStream(path)) {
			out.write(clip);
		}
		PhoneMedia.frames(path, 3000);
		TextView clock = (TextView) rec.findViewById(R.id.timeclock);
		assertTrue(host.runUntil(5000, () -> clock.getText().toString().compareTo("00:02") >= 0));
		String[] shown = clock.getText().toString().split(":");
		int seconds = Integer.parseInt(shown[0]) * 60 + Integer.parseInt(shown[1]);
		host.click(rec.findViewById(R.id.stop));
		host.click(rec.findViewById(R.id.txt_usevedio));
		host.waitFor(HomeActivity.class, 3000);

		assertTrue(host.runUntil(30000, () -> albumPics(family.familyId).size() == 1));
		Albums.Pic p = albumPics(family.familyId).get(0);
		assertEquals(Albums.VIDEO, p.picType);
		assertEquals(String.valueOf(seconds), p.duration);
		VideoCloud.Video v = server.videoCloud.byChannelWebId(p.channelWebId);
		assertArrayEquals(clip, v.bytes);
		assertArrayEquals(clip, server.files.byUrl(v.url).bytes);
		assertTrue(server.files.byUrl(p.rpicUrl).bytes.length > 0);
	}

	@Test
	public void picksVideosFromAVideoFolderAndUploadsThem() throws Exception {
		port80();
		File movies = new File(PhoneMedia.cameraFolder().getParentFile().getParentFile(), "Movies");
		File video = media.video(movies, "trip.mp4", System.currentTimeMillis() - 3600000L, 12000, 7000);
		media.photo(PhoneMedia.cameraFolder(), "IMG_1.jpg", System.currentTimeMillis(), 0x336699);
		homeAs("13800000042");

		// nothing in the app starts the video folders: Android starts them as their declaration allows
		host.launch(SeleteVideoFolderActivity.class, new Intent());
		SeleteVideoFolderActivity folders = (SeleteVideoFolderActivity) host.top();
		ListView list = (ListView) folders.findViewById(R.id.folder_list);
		host.runUntil(3000, () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		assertEquals(1, list.getAdapter().getCount());
		list.performItemClick(list.getChildAt(0), 0, 0);
		host.step();
		SeleteVideoActivity pick = host.waitFor(SeleteVideoActivity.class, 3000);
		View grid = pick.findViewById(R.id.image_list);
		host.runUntil(3000, () -> views(grid, CheckBox.class).size() == 1);
		views(grid, CheckBox.class).get(0).performClick();
		host.step();
		host.click(pick.findViewById(R.id.confirm_button));

		assertTrue(host.runUntil(30000, () -> albumPics(family.familyId).size() == 1));
		Albums.Pic p = albumPics(family.familyId).get(0);
		assertEquals(Albums.VIDEO, p.picType);
		assertEquals("12", p.duration);
		assertArrayEquals(Files.readAllBytes(video.toPath()), server.videoCloud.byChannelWebId(p.channelWebId).bytes);
	}
}

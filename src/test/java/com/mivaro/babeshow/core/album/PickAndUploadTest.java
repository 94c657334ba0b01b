/*
 * Runs the whole local-album upload. Media placed in the phone's camera folder are picked on the
 * import screen, confirmed and uploaded. The album, file store and video cloud on the local server
 * are then checked against the phone files' bytes.
 */
package com.mivaro.babeshow.core.album;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.mivaro.babeshow.PhoneMedia;
import com.mivaro.babeshow.R;
import com.mivaro.babeshow.core.home.HomeActivity;
import com.mivaro.babeshow.core.photo.UploadTestCase;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import localserver.Albums;
import localserver.VideoCloud;

/** Picking photos and videos from the phone's folders and uploading them to the family's album. */
public class PickAndUploadTest extends UploadTestCase {

	@Test
	public void picksPhotosAndAVideoFromTheCameraFolderAndUploadsThemToTheFamilyAlbum() throws Exception {
		server.listenOnPort80();
		// Taken times start one day back, with the second photo one minute later and the video two
		// minutes later.
		long taken = System.currentTimeMillis() - 86400000L;
		File camera = PhoneMedia.cameraFolder();
		File photo1 = media.photo(camera, "IMG_001.jpg", taken, 0xE08040);
		File photo2 = media.photo(camera, "IMG_002.jpg", taken + 60000, 0x4080E0);
		File video = media.video(camera, "VID_003.mp4", taken + 120000, 8000, 5000);
		HomeActivity home = homeAs("13800000021");

		host.click(home.findViewById(R.id.toggle_btn));
		host.click(popupView(R.id.tv_from_localalbum));
		// the phone has a Camera folder: the folder list goes straight to it
		ImportPhotoActivity pick = host.waitFor(ImportPhotoActivity.class, 5000);
		View grid = pick.findViewById(R.id.image_list);
		// All three media appear as check boxes once the folder has loaded.
		host.runUntil(5000, () -> views(grid, CheckBox.class).size() == 3);
		for (CheckBox box : views(grid, CheckBox.class)) {
			box.performClick(); // a check box takes the tap itself (no click listener)
		}
		host.step();
		// The selection counter reads 3 after the step.
		assertEquals("3", ((TextView) pick.findViewById(R.id.select_num_text)).getText().toString());
		host.click(pick.findViewById(R.id.confirm_button));

		// Waits up to 30 seconds for three album entries and the finished-upload toast, after
		// which home must be on top.
		assertTrue(host.runUntil(30000, () -> albumPics(family.familyId).size() == 3
				&& "上传任务完成".equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(host.top() instanceof HomeActivity);
		List<Albums.Pic> pics = albumPics(family.familyId);
		Albums.Pic videoPic = null;
		int photos = 0;
		for (Albums.Pic p : pics) {
			if (p.picType == Albums.VIDEO) {
				videoPic = p;
			} else {
				photos++;
				byte[] stored = server.files.byUrl(p.rpicUrl).bytes;
				// Upload order is not fixed, so each stored photo must equal one of the two phone
				// files byte for byte.
				assertTrue(java.util.Arrays.equals(stored, Files.readAllBytes(photo1.toPath()))
						|| java.util.Arrays.equals(stored, Files.readAllBytes(photo2.toPath())));
			}
		}
		assertEquals(2, photos);
		assertNotNull(videoPic);
		// The video is kept in the video cloud under the picture's channelWebId and must hold the
		// phone file's bytes.
		VideoCloud.Video v = server.videoCloud.byChannelWebId(videoPic.channelWebId);
		assertArrayEquals(Files.readAllBytes(video.toPath()), v.bytes);
		assertEquals("8", videoPic.duration);
	}
}

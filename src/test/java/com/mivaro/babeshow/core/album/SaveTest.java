/*
 * Opens a photo's detail screen, chooses the save item from its edit popup and waits for the
 * completion toast. It then checks that exactly one download_ file appeared in the app's folder,
 * that the toast ends with that file's path, and that its bytes equal the original the server
 * holds at the picture's rpicUrl.
 */
package com.mivaro.babeshow.core.album;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.mivaro.babeshow.R;
import com.mivaro.babeshow.utils.FileUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import localserver.Albums;

/** Saving a photo's original to the phone. */
public class SaveTest extends AlbumTestCase {

	@Test
	public void savingAPhotoWritesItsOriginalToThePhone() throws IOException {
		storeFamily("13800018001");
		Albums.Pic pic = photo("2016-05-03 09:30");
		ImageDetailActivity d = openPhoto(openDay(startHome(), 0, 0), 0);
		host.click(d.findViewById(R.id.edit_img));
		host.click(view(popup(), "保存到手机"));
		host.runUntil(5000, () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("图片下载完成"));
		// The name filter keeps other files in that folder out of the count; listFiles returns
		// null when the folder is missing, which the next check catches.
		File[] saved = FileUtils.createFolders().listFiles((dir, name) -> name.startsWith("download_"));
		assertNotNull(saved);
		assertEquals(1, saved.length);
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith(saved[0].getAbsolutePath()));
		assertArrayEquals(server.files.byUrl(pic.rpicUrl).bytes, Files.readAllBytes(saved[0].toPath()));
	}
}

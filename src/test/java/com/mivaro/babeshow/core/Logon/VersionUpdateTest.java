/*
 * Publishes a release with a random 1536-byte payload on the local server, signs in to home, and
 * follows the offer dialog through the download to the install intent. The file the intent points
 * at must match the published bytes exactly. The test also expects the app's own process to have
 * been killed after the handoff.
 */
package com.mivaro.babeshow.core.Logon;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Process;

import com.mivaro.babeshow.AppHost;
import com.mivaro.babeshow.AppTestCase;
import com.mivaro.babeshow.utils.VersionUpdateDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Random;

import localserver.AppInfo;

/** A new release on the server: the start finds it, home offers it, and the app downloads and hands it to the installer. */
public class VersionUpdateTest extends AppTestCase {

	@Test
	public void aNewReleaseIsOfferedDownloadedAndHandedToTheInstaller() throws IOException {
		byte[] apk = new byte[1536];
		// The fixed seed 7 gives the same payload on every run, so a failure can be repeated.
		new Random(7).nextBytes(apk);
		AppInfo.Release release = new AppInfo.Release();
		release.versionNo = "2";
		release.versionName = "1.1.0";
		release.versionDesc = "新版本：相册更快了";
		server.appInfo.release(release, apk);
		// This is set before the app starts, so any storage check made during the update sees
		// storage as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

		homeAs("13800000061");
		Dialog offer = ShadowDialog.getLatestDialog();
		assertTrue(offer instanceof VersionUpdateDialog);
		assertTrue(offer.isShowing());
		assertTrue(AppHost.texts(offer.getWindow().getDecorView()).contains("新版本：相册更快了"));
		host.click(AppHost.withText(offer.getWindow().getDecorView(), "马上升级"));

		// host.outside returns null until an intent with that action has left the app; the wait
		// ends at the first one or after 30000 ms.
		host.runUntil(30000, () -> host.outside(Intent.ACTION_VIEW) != null);
		Intent install = host.outside(Intent.ACTION_VIEW).intent;
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The intent's data path is read back from disk, proving the whole download was written
		// and not just started.
		assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}

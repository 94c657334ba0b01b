/*
 * Tests the upload queue filled by photos taken from the home screen. takePhoto plays the outside
 * camera app by writing a JPEG to the output address the app asked for and answering RESULT_OK.
 * Tests switch between wifi and mobile data to decide whether the app uploads at once or asks
 * first, then answer the mobile-data dialog. Results are read from the static TaskList queue, the
 * upload list screen and the album pictures on the local server. Between steps, host.close and a
 * relaunch stand for a restart, and the restart test also empties TaskList's static state.
 */
package com.mivaro.babeshow.core.photo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.mivaro.babeshow.AppHost;
import com.mivaro.babeshow.PhoneMedia;
import com.mivaro.babeshow.R;
import com.mivaro.babeshow.core.album.service.CheckUploadNetService;
import com.mivaro.babeshow.core.Logon.activity.LoginActivity;
import com.mivaro.babeshow.core.home.HomeActivity;
import com.mivaro.babeshow.core.mine.SettingActivity;
import com.mivaro.babeshow.core.photo.fileupload.TaskList;
import com.mivaro.babeshow.core.welcome.WelcomeActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;

import localserver.Albums;

/**
 * The background upload of what the camera takes: straight away on wifi, and the next account's upload list its own;
 * on mobile data only after the user agrees; a queue left waiting survives a restart and goes on from the
 * upload list; one or all uploads cancelled.
 */
public class UploadQueueTest extends UploadTestCase {

	/** Taps the home screen's add button, then 拍照, and plays the phone's camera app: it writes the photo. */
	private File takePhoto(HomeActivity home, int rgb) throws Exception {
		host.click(home.findViewById(R.id.toggle_btn));
		host.click(popupView(R.id.tv_from_camera));
		// The capture request the app sent outside itself. Null means the app never asked for a
		// camera, so the latest toast is reported to show why.
		AppHost.Outside camera = host.outside(MediaStore.ACTION_IMAGE_CAPTURE);
		if (camera == null) {
			throw new AssertionError("no camera asked for; toast: " + ShadowToast.getTextOfLatestToast());
		}
		// The photo goes to the file named by EXTRA_OUTPUT, so the result is answered with no
		// data.
		Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		File photo = media.file(out);
		try (OutputStream o = new FileOutputStream(photo)) {
			o.write(PhoneMedia.jpeg(rgb, 80, 60));
		}
		host.answer(camera, Activity.RESULT_OK, null);
		return photo;
	}

	/**
	 * Returns the first visible TextView whose text is exactly this in the latest dialog. Hidden
	 * views with the same text are skipped, and no match throws.
	 */
	private static TextView dialogButton(String text) {
		for (TextView v : views(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(),
				TextView.class)) {
			if (text.contentEquals(v.getText()) && v.getVisibility() == View.VISIBLE) {
				return v;
			}
		}
		throw new AssertionError("no button " + text);
	}

	/**
	 * False when no dialog has been shown yet, so it can be polled right after a photo is taken.
	 */
	private static boolean askedAboutMobileData() {
		return org.robolectric.shadows.ShadowDialog.getLatestDialog() != null && AppHost.texts(org.robolectric.shadows
				.ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("当前为4G/3G/2G网络环境，是否继续上传？");
	}

	/**
	 * Marks the SIM ready; every mobile-data test sets this together with the mobile network.
	 */
	private static void simReady() {
		TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
	}

	@Test
	public void takesAPhotoWithTheCameraAndUploadsIt() throws Exception {
		HomeActivity home = homeAs("13800000031");
		File photo = takePhoto(home, 0x60A060);

		assertTrue(host.runUntil(20000, () -> albumPics(family.familyId).size() == 1
				&& "上传任务完成".equals(ShadowToast.getTextOfLatestToast())));
		Albums.Pic p = albumPics(family.familyId).get(0);
		assertEquals(Albums.PHOTO, p.picType);
		assertEquals(account.accountId, p.creatorId);
		// The album keeps the photo file's last-modified time as the picture's time.
		assertEquals(String.valueOf(photo.lastModified()), p.picDatetime);
		assertArrayEquals(Files.readAllBytes(photo.toPath()), server.files.byUrl(p.rpicUrl).bytes);
		assertEquals(0, TaskList.getTaskNum());

		// two more wait on mobile data, and the second's file is gone when the phone is back on wifi: one is
		// uploaded, one fails. The user signs out and another account signs in: its upload list is its own.
		network(ConnectivityManager.TYPE_MOBILE);
		simReady();
		File sent = takePhoto(home, 0x4060A0);
		host.runUntil(5000, () -> askedAboutMobileData());
		host.click(dialogButton("取消"));
		// Queued, then its file deleted, so that upload must fail with the 发生异常 toast while the
		// other one goes through.
		takePhoto(home, 0x406060).delete();
		network(ConnectivityManager.TYPE_WIFI);
		host.click(home.findViewById(R.id.upload_progress));
		// pause_task on the upload list starts the waiting queue again.
		host.click(host.waitFor(UploadDetailActivity.class, 3000).findViewById(R.id.pause_task));
		assertTrue(host.runUntil(20000, () -> "发生异常".equals(ShadowToast.getTextOfLatestToast())));
		// Signing out goes through the settings screen's logout and its 确定, then waits up to 30 s
		// for the login screen.
		host.click(host.launch(SettingActivity.class, new Intent()).findViewById(R.id.logout));
		host.click(dialogButton("确定"));
		host.waitFor(LoginActivity.class, 30000);
		host.close();
		// Mobile data again, so the new account's photo waits in the list where it can be
		// inspected.
		network(ConnectivityManager.TYPE_MOBILE);
		home = homeAs("13800000036");
		File theirs = takePhoto(home, 0x8040C0);
		host.runUntil(5000, () -> askedAboutMobileData());
		host.click(dialogButton("取消"));
		host.click(home.findViewById(R.id.upload_progress));
		UploadDetailActivity detail = host.waitFor(UploadDetailActivity.class, 3000);
		assertTrue(AppHost.texts(detail).contains(theirs.getName()));
		// On failure the message lists every text on the screen.
		assertFalse(AppHost.texts(detail).toString(), AppHost.texts(detail).contains(sent.getName()));
	}

	@Test
	public void onMobileDataAsksBeforeUploadingAndUploadsWhenTheUserAgrees() throws Exception {
		network(ConnectivityManager.TYPE_MOBILE);
		simReady();
		HomeActivity home = homeAs("13800000032");
		takePhoto(home, 0x2060C0);

		assertTrue(host.runUntil(5000, () -> askedAboutMobileData()));
		// Nothing reaches the server until the user answers 上传.
		assertTrue(albumPics(family.familyId).isEmpty());
		host.click(dialogButton("上传"));

		assertTrue(host.runUntil(20000, () -> albumPics(family.familyId).size() == 1));
	}

	@Test
	public void aQueueLeftWaitingSurvivesARestartAndGoesOnFromTheUploadList() throws Exception {
		network(ConnectivityManager.TYPE_MOBILE);
		simReady();
		HomeActivity home = homeAs("13800000033");
		File photo = takePhoto(home, 0xC02020);
		host.runUntil(5000, () -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null);
		host.click(dialogButton("取消"));
		assertEquals(1, TaskList.getTaskNum());

		// the app's process ends (its memory with it) and the user starts it again, on wifi
		host.close();
		// Emptying the static lists and counters stands for the process dying, so a queue seen
		// after the relaunch must come from storage.
		TaskList.getList().clear();
		TaskList.getUploadList().clear();
		TaskList.totalSize = TaskList.photoTotal = 0;
		network(ConnectivityManager.TYPE_WIFI);
		// Launched as the launcher would, following each screen the welcome screen opens until
		// home appears.
		host.launchAndFollow(WelcomeActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
		home = host.waitFor(HomeActivity.class, 20000);
		host.run(500);
		TextView waiting = (TextView) home.findViewById(R.id.upload_text);
		// On wifi the restored queue still waits: home reports one photo waiting and nothing has
		// been uploaded.
		assertEquals("1张照片等待上传", waiting.getText().toString());
		assertTrue(albumPics(family.familyId).isEmpty());

		host.click(home.findViewById(R.id.upload_progress));
		UploadDetailActivity detail = host.waitFor(UploadDetailActivity.class, 3000);
		assertTrue(AppHost.texts(detail).contains(photo.getName()));
		host.click(detail.findViewById(R.id.pause_task));

		assertTrue(host.runUntil(20000, () -> albumPics(family.familyId).size() == 1));
		assertArrayEquals(Files.readAllBytes(photo.toPath()),
				server.files.byUrl(albumPics(family.familyId).get(0).rpicUrl).bytes);
		// The success text may come after the upload, so the test polls before asserting it.
		host.runUntil(3000, () -> AppHost.texts(detail).contains("上传成功"));
		assertTrue(AppHost.texts(detail).contains("上传成功"));
	}

	@Test
	public void cancellingOneUploadAndThenAllLeavesNothingToUpload() throws Exception {
		network(ConnectivityManager.TYPE_MOBILE);
		simReady();
		HomeActivity home = homeAs("13800000034");
		takePhoto(home, 0x808000);
		host.runUntil(5000, () -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null);
		host.click(dialogButton("取消"));
		File second = takePhoto(home, 0x008080);
		host.run(500);
		// Both photos are queued: the first left waiting by 取消, the second added after 500 ms.
		assertEquals(2, TaskList.getTaskNum());

		host.click(home.findViewById(R.id.upload_progress));
		UploadDetailActivity detail = host.waitFor(UploadDetailActivity.class, 3000);
		View list = detail.findViewById(R.id.list);
		View secondCancel = null;
		// The list row whose id is normal and which shows the second file's name gives the cancel
		// view for that one task.
		for (View row : views(list, View.class)) {
			if (row.getId() == R.id.normal && AppHost.texts(row).contains(second.getName())) {
				secondCancel = row.findViewById(R.id.cancel);
			}
		}
		host.click(secondCancel);
		host.click(dialogButton("删除"));
		assertEquals(1, TaskList.getTaskNum());
		// Deleting one task leaves the other, so the queue's first task is not the second photo.
		assertFalse(second.getAbsolutePath().equals(TaskList.getFirstTask().getFilepath()));

		host.click(detail.findViewById(R.id.cancel_task));
		host.click(dialogButton("确定"));
		host.run(500);
		assertEquals(0, TaskList.getTaskNum());
		// After cancelling all, the queue is empty and the upload bar on the detail screen is
		// hidden.
		assertEquals(View.GONE, detail.findViewById(R.id.upload_view).getVisibility());

		// nothing goes when the network comes back
		network(ConnectivityManager.TYPE_WIFI);
		// A second on wifi gives a wrongly kept task time to upload; the album must stay empty.
		host.run(1000);
		assertTrue(albumPics(family.familyId).isEmpty());
	}

	@Test
	public void aQueueWaitingForWifiGoesOnWhenTheNetworkCheckReachesTheInternet() throws Exception {
		// The local server also listens on port 80, so the internet probe made by the network
		// check gets an answer.
		server.listenOnPort80();
		network(ConnectivityManager.TYPE_MOBILE);
		simReady();
		HomeActivity home = homeAs("13800000035");
		takePhoto(home, 0x404040);
		host.runUntil(5000, () -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null);
		host.click(dialogButton("取消"));
		host.close();
		home = host.launch(HomeActivity.class, new Intent());
		host.run(500);
		assertEquals(1, TaskList.getTaskNum());
		// After the relaunch the single task is still queued and marked paused.
		assertTrue(TaskList.getPause());

		// back on wifi, the network check (its timer's turn) probes the internet and resumes the upload
		network(ConnectivityManager.TYPE_WIFI);
		CheckUploadNetService check = host.service(CheckUploadNetService.class);
		// Calls the check directly on the running service instead of waiting for its timer. Both
		// the album row and an empty queue must follow within 20 s.
		check.testWifiisOK();
		assertTrue(host.runUntil(20000, () -> albumPics(family.familyId).size() == 1 && TaskList.getTaskNum() == 0));
	}
}

package com.mivaro.babeshow.core.talk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mivaro.babeshow.PhoneMedia;
import com.mivaro.babeshow.R;
import com.mivaro.babeshow.core.album.recordervedio.CaptureVideoActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;

import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.BindException;

import localserver.Topics;

/**
 * J2 (a video) and J14: a post with a photo and a recorded video, in the circle page's upload bar; the video cloud
 * refuses it, and the post is tried again once the cloud takes it, or dismissed.
 */
public class UploadBarTest extends TalkTestCase {

	/** The cloud account the app signs its video uploads with. */
	private static final String CLOUD_USER = "uploader@example.com";
	private static final String CLOUD_KEY = "YOUR_PPTVYUN_API_KEY";

	private TalklistActivity list;
	private byte[] clip;

	/** Composes a topic with a camera photo and a recorded video, and sends it while the video cloud refuses uploads. */
	private void postWhileTheVideoCloudRefuses(String phone) throws Exception {
		port80();
		adminOfCircle(phone);
		list = host.launch(TalklistActivity.class, TopicListTest.openCircle(circle));
		loadPage(list);
		host.click(list.findViewById(R.id.enter_addtalk));
		AddTalkActivity compose = host.waitFor(AddTalkActivity.class, 2000);
		((EditText) compose.findViewById(R.id.talk_commemt_title)).setText("宝宝会走路了");
		GridView grid = (GridView) compose.findViewById(R.id.talk_commemt_pic);
		addPhoto(compose, addTile(grid), jpeg(4));
		recordVideo(addTile(grid));
		assertEquals(6, AddTalkActivity.uploadList.get(1).getPicType());

		server.videoCloud.account(CLOUD_USER, "revoked");
		tap(compose.findViewById(R.id.talk_detail_share));
		TextView bar = (TextView) list.findViewById(R.id.uploading_info);
		assertTrue(host.runUntil(30000, () -> "话题发布失败".contentEquals(bar.getText())));
		assertEquals(View.VISIBLE, list.findViewById(R.id.reupload_btn).getVisibility());
		assertEquals(View.VISIBLE, list.findViewById(R.id.uploadalbum_close).getVisibility());
		assertTrue(server.topics.of(circle.circleId).isEmpty());
	}

	@Test
	public void aFailedPostIsTriedAgainWithEachFileOnce() throws Exception {
		postWhileTheVideoCloudRefuses("13800000071");
		server.videoCloud.account(CLOUD_USER, CLOUD_KEY);
		host.click(list.findViewById(R.id.reupload_btn));
		assertTrue(host.runUntil(30000, () -> !server.topics.of(circle.circleId).isEmpty()));
		Topics.Topic t = server.topics.of(circle.circleId).get(0);
		assertEquals("宝宝会走路了", t.topicTitle);
		assertEquals(2, t.topicPicList.size());
		assertEquals(Topics.PHOTO, t.topicPicList.get(0).picType);
		assertEquals(Topics.VIDEO, t.topicPicList.get(1).picType);
		TextView bar = (TextView) list.findViewById(R.id.uploading_info);
		assertTrue(host.runUntil(5000, () -> "话题发布成功".contentEquals(bar.getText())));
		assertTrue(server.files.byUrl(t.topicPicList.get(1).picUrl).bytes.length > 0);
	}

	@Test
	public void aFailedPostIsDismissed() throws Exception {
		postWhileTheVideoCloudRefuses("13800000072");
		host.click(list.findViewById(R.id.uploadalbum_close));
		assertEquals(View.GONE, list.findViewById(R.id.uploadalbum_view).getVisibility());
		assertEquals(0, TalkTaskList.getTaskNum());
		assertNull(host.service(UploadTalkService.class));
		host.run(1000);
		assertTrue(server.topics.of(circle.circleId).isEmpty());
	}

	/** 录像 in the composer's popup: the recorder films about two seconds, and 使用视频 hands the clip back. */
	private void recordVideo(View add) throws Exception {
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, back);
		for (int quality : new int[] { CamcorderProfile.QUALITY_LOW, CamcorderProfile.QUALITY_CIF,
				CamcorderProfile.QUALITY_480P }) {
			ShadowCamcorderProfile.addProfile(0, quality, ShadowCamcorderProfile.createProfile(0, quality,
					MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264, 1048576, 30, 640, 480,
					MediaRecorder.AudioEncoder.AAC, 96000, 44100, 1));
		}
		host.click(add);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		host.click(popup.getContentView().findViewById(R.id.txt_video));
		CaptureVideoActivity rec = host.waitFor(CaptureVideoActivity.class, 3000);
		host.run(300);
		host.click(rec.findViewById(R.id.start));
		// the phone's recorder writes what the camera sees into the file it was given
		Field f = CaptureVideoActivity.class.getDeclaredField("mMediaRecorder");
		f.setAccessible(true);
		String path = shadowOf((MediaRecorder) f.get(rec)).getOutputPath();
		clip = new byte[6000];
		for (int i = 0; i < clip.length; i++) {
			clip[i] = (byte) (i * 7);
		}
		try (FileOutputStream out = new FileOutputStream(path)) {
			out.write(clip);
		}
		PhoneMedia.frames(path, 3000);
		TextView clock = (TextView) rec.findViewById(R.id.timeclock);
		assertTrue(host.runUntil(5000, () -> clock.getText().toString().compareTo("00:02") >= 0));
		host.click(rec.findViewById(R.id.stop));
		host.click(rec.findViewById(R.id.txt_usevedio));
		host.waitFor(AddTalkActivity.class, 3000);
	}

	/** Lets the server answer the video cloud's hosts on port 80 (another test run may hold the port a while). */
	private void port80() throws IOException, InterruptedException {
		for (int i = 0; ; i++) {
			try {
				server.listenOnPort80();
				return;
			} catch (BindException e) {
				if (i >= 600) {
					throw e;
				}
				Thread.sleep(100);
			}
		}
	}
}

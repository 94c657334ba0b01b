/*
 * Tests the circle list's upload bar after a post with a photo and a video fails.
 * postWhileTheVideoCloudRefuses composes the post from the list, makes the server's video cloud
 * refuse the account, and sends the post. It leaves list set and the bar showing its failure. Each
 * test then either restores the account and retries, or closes the bar.
 */
package com.mivaro.babeshow.core.talk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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

import localserver.Topics;

/**
 * J2 (a video) and J14: a post with a photo and a recorded video, in the circle page's upload bar; the video cloud
 * refuses it, and the post is tried again once the cloud takes it, or dismissed.
 */
public class UploadBarTest extends TalkTestCase {

	/** The cloud account the app signs its video uploads with. */
	private static final String CLOUD_USER = "uploader@example.com";
	private static final String CLOUD_KEY = "YOUR_PPTVYUN_API_KEY";

	/**
	 * Set by postWhileTheVideoCloudRefuses and read by each test after it.
	 */
	private TalklistActivity list;

	/** Composes a topic with a camera photo and a recorded video, and sends it while the video cloud refuses uploads. */
	private void postWhileTheVideoCloudRefuses(String phone) throws Exception {
		server.listenOnPort80();
		adminOfCircle(phone);
		list = host.launch(TalklistActivity.class, TopicListTest.openCircle(circle));
		loadPage(list);
		host.click(list.findViewById(R.id.enter_addtalk));
		AddTalkActivity compose = host.waitFor(AddTalkActivity.class, 2000);
		((EditText) compose.findViewById(R.id.talk_commemt_title)).setText("宝宝会走路了");
		GridView grid = (GridView) compose.findViewById(R.id.talk_commemt_pic);
		addPhoto(compose, addTile(grid), jpeg(4));
		// Adding the photo moves the add tile to the end, so addTile is called again for the
		// video.
		recordVideo(addTile(grid));
		// The second upload entry is the recorded video, with picType 6.
		assertEquals(6, AddTalkActivity.uploadList.get(1).getPicType());

		// The cloud account gets another key, so the video upload is refused.
		server.videoCloud.account(CLOUD_USER, "revoked");
		tapAgain(compose.findViewById(R.id.talk_detail_share));
		TextView bar = (TextView) list.findViewById(R.id.uploading_info);
		// Waits up to 30 s for the whole failing upload. Retry and close then both show, and no
		// topic has reached the server.
		assertTrue(host.runUntil(30000, () -> "话题发布失败".contentEquals(bar.getText())));
		assertEquals(View.VISIBLE, list.findViewById(R.id.reupload_btn).getVisibility());
		assertEquals(View.VISIBLE, list.findViewById(R.id.uploadalbum_close).getVisibility());
		assertTrue(server.topics.of(circle.circleId).isEmpty());
	}

	@Test
	public void aFailedPostIsTriedAgainWithEachFileOnce() throws Exception {
		postWhileTheVideoCloudRefuses("13800000071");
		// Puts back the key the app signs with, so the retry can go through.
		server.videoCloud.account(CLOUD_USER, CLOUD_KEY);
		host.click(list.findViewById(R.id.reupload_btn));
		assertTrue(host.runUntil(30000, () -> !server.topics.of(circle.circleId).isEmpty()));
		Topics.Topic t = server.topics.of(circle.circleId).get(0);
		assertEquals("宝宝会走路了", t.topicTitle);
		// Each file appears once, photo then video, in the composer's order.
		assertEquals(2, t.topicPicList.size());
		assertEquals(Topics.PHOTO, t.topicPicList.get(0).picType);
		assertEquals(Topics.VIDEO, t.topicPicList.get(1).picType);
		TextView bar = (TextView) list.findViewById(R.id.uploading_info);
		assertTrue(host.runUntil(5000, () -> "话题发布成功".contentEquals(bar.getText())));
		// The video's file on the server holds the recorded bytes.
		assertTrue(server.files.byUrl(t.topicPicList.get(1).picUrl).bytes.length > 0);
	}

	@Test
	public void aFailedPostIsDismissed() throws Exception {
		postWhileTheVideoCloudRefuses("13800000072");
		host.click(list.findViewById(R.id.uploadalbum_close));
		assertEquals(View.GONE, list.findViewById(R.id.uploadalbum_view).getVisibility());
		// Closing the bar empties the task list and stops the upload service.
		assertEquals(0, TalkTaskList.getTaskNum());
		assertNull(host.service(UploadTalkService.class));
		// A further second with no post confirms that nothing is sent later.
		host.run(1000);
		assertTrue(server.topics.of(circle.circleId).isEmpty());
	}

	/** 录像 in the composer's popup: the recorder films about two seconds, and 使用视频 hands the clip back. */
	private void recordVideo(View add) throws Exception {
		PhoneMedia.backCamera();
		host.click(add);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		host.click(popup.getContentView().findViewById(R.id.txt_video));
		CaptureVideoActivity rec = host.waitFor(CaptureVideoActivity.class, 3000);
		// Drives the recorder for its clip before stop and use are tapped.
		PhoneMedia.film(host, rec);
		host.click(rec.findViewById(R.id.stop));
		host.click(rec.findViewById(R.id.txt_usevedio));
		host.waitFor(AddTalkActivity.class, 3000);
	}
}

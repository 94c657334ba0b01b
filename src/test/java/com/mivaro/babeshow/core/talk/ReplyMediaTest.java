/*
 * Tests replies to a circle topic that carry media from the family's cloud album. The cloudAlbum()
 * helper posts a topic, opens it and goes through add, import and the first folder to
 * TalkSelectInCloudAlbumActivity, returning once a CheckBox shows there. The photo cases check the
 * picks in the static TalkDetailActivity.uploadList and in the application's result list. Those
 * cases also follow an edited photo through to the stored reply. The video cases give a cloud
 * video either a fid whose status route answers UPLOADING or a downloadable videoUrl, and then tap
 * play.
 */
package com.mivaro.babeshow.core.talk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;

import com.mivaro.babeshow.AppHost;
import com.mivaro.babeshow.MainApplication;
import com.mivaro.babeshow.R;
import com.mivaro.babeshow.core.album.SeleteFolderActivity;
import com.mivaro.babeshow.core.album.ui.ImportImageView;
import com.mivaro.babeshow.core.editimage.EditImageActivity;
import com.mivaro.babeshow.core.home.model.UploadBean;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import localserver.Albums;
import localserver.Files;
import localserver.LocalServer;
import localserver.Topics;
import localserver.VideoCloud;

/** J4 (cloud album, edit) with J5: a reply with a photo of the family's cloud album, edited before it goes; the picker's strip of picked photos; a cloud video not ready yet. */
public class ReplyMediaTest extends TalkTestCase {

	@Test
	public void anEditedCloudPhotoGoesWithTheReplyAsTheEditedPicture() {
		adminOfCircle("13800000061");
		Files.Stored original = server.files.put("park.jpg", jpeg(3));
		// The photo is dated one day back, 86400000 ms before now.
		server.albums.add(account, family.familyId, Albums.PHOTO, server.files.fileUrl(original),
				System.currentTimeMillis() - 86400000L);
		Topics.Topic t = server.topics.post(account, circle, "周末去哪玩", "", Topics.COMMON, null, List.of());

		TalkDetailActivity detail = (TalkDetailActivity) openTopic(t);
		host.click(detail.findViewById(R.id.talk_detail_add));
		host.click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.txt_import));
		SeleteFolderActivity folders = host.waitFor(SeleteFolderActivity.class, 2000);
		AdapterView<?> list = (AdapterView<?>) folders.findViewById(R.id.folder_list);
		// The folder list fills after loading, so this waits up to 10000 for a non-empty adapter
		// and then clicks item 0, which leads to the cloud picker.
		assertTrue(host.runUntil(10000, () -> list.getAdapter() != null && list.getAdapter().getCount() > 0));
		assertTrue(list.performItemClick(null, 0, 0));
		host.step();
		TalkSelectInCloudAlbumActivity cloud = host.waitFor(TalkSelectInCloudAlbumActivity.class, 2000);
		assertTrue(host.runUntil(10000, () -> find(cloud.getWindow().getDecorView(), CheckBox.class) != null));
		CheckBox box = find(cloud.getWindow().getDecorView(), CheckBox.class);
		box.performClick();
		host.step();
		assertTrue(box.isChecked());
		host.click(cloud.findViewById(R.id.confirm_button));
		// Confirming returns to the same detail screen instance, not a new one.
		assertTrue(host.waitFor(TalkDetailActivity.class, 2000) == detail);
		assertEquals(1, TalkDetailActivity.uploadList.size());
		// Right after the pick, the single upload entry still points to the cloud picture's http
		// address, not to a local file.
		assertTrue(TalkDetailActivity.uploadList.get(0).getFilepath().startsWith("http"));

		// tap the photo: it is downloaded and opened in the editor, which saves where it was asked to
		GridView grid = (GridView) detail.findViewById(R.id.talk_commemt_pic);
		// The grid may not have laid out children yet, so the first cell is taken from the adapter
		// when it has none.
		View cell = grid.getChildCount() > 0 ? grid.getChildAt(0) : grid.getAdapter().getView(0, null, grid);
		tapAgain(cell.findViewById(R.id.img_icon));
		EditImageActivity editor = host.waitFor(EditImageActivity.class, 10000);
		editor.applyTool("黑白");
		host.click(AppHost.withText(editor.getWindow().getDecorView(), "保存"));
		assertTrue(host.waitFor(TalkDetailActivity.class, 2000) == detail);
		UploadBean edited = TalkDetailActivity.uploadList.get(0);
		// After saving, the entry's path is a local file whose name starts with "addtalk", the
		// place the editor was asked to save to.
		assertTrue(edited.getFilepath(), new File(edited.getFilepath()).getName().startsWith("addtalk"));

		((EditText) detail.findViewById(R.id.talk_commemt)).setText("公园的花开了");
		tapAgain(detail.findViewById(R.id.submit));
		// The reply is sent in the background, so this waits up to 20000 for the topic to have one
		// reply.
		assertTrue(host.runUntil(20000, () -> server.topics.replies(t).size() == 1));
		Topics.Reply r = server.topics.replies(t).get(0);
		assertEquals("公园的花开了", r.replyContent);
		assertEquals(1, r.replyPicList.size());
		// The reply's picture URL must differ from the original's, so the edited image was
		// uploaded rather than the cloud link being reused.
		assertNotEquals(server.files.fileUrl(original), r.replyPicList.get(0).picUrl);
		assertTrue(server.files.byUrl(r.replyPicList.get(0).picUrl).bytes.length > 0);
	}

	@Test
	public void aPickedCloudPhotoShowsInTheBottomStripWhoseDeleteUnpicksIt() {
		adminOfCircle("13800000062");
		server.albums.add(account, family.familyId, Albums.PHOTO, server.files.fileUrl(server.files.put("park.jpg",
				jpeg(3))), System.currentTimeMillis() - 86400000L);
		TalkSelectInCloudAlbumActivity cloud = cloudAlbum();
		find(cloud.getWindow().getDecorView(), CheckBox.class).performClick();
		host.step();

		// the picked photo shows in the bottom strip; its delete, confirmed, unpicks it
		ViewGroup strip = (ViewGroup) cloud.findViewById(R.id.ll_bottom_multipy_pic);
		// Picking the photo adds one view to the bottom strip.
		assertEquals(1, strip.getChildCount());
		host.click(strip.getChildAt(0).findViewById(R.id.img_del));
		// The delete asks for confirmation, and only after it is confirmed are the strip and the
		// application's result list both emptied.
		clickInDialog("确定");
		host.step();
		assertEquals(0, strip.getChildCount());
		assertTrue(MainApplication.getInstance().getResultList().isEmpty());
	}

	@Test
	public void aCloudVideoTheCloudIsStillWorkingOnSaysSoWhenPlayed() throws Exception {
		// The server listens on port 80 for this case before the video's status route is added.
		server.listenOnPort80();
		adminOfCircle("13800000063");
		video().fid = "7001";
		// The status route for fid 7001 answers err 0 with the UPLOADING status.
		server.route("fsvc/1/file/7001/uploading", c -> LocalServer.map("err", 0, "data",
				LocalServer.map("status", VideoCloud.UPLOADING)));
		playTheCloudVideo();
		assertTrue(host.runUntil(10000, () -> "视频转码中，请稍等...".equals(ShadowToast.getTextOfLatestToast())));
	}

	@Test
	public void aReadyCloudVideoPlaysFromItsAddress() throws Exception {
		adminOfCircle("13800000064");
		Albums.Pic video = video();
		// Only a few bytes are stored, since the check is only that the view intent carries this
		// URL.
		video.videoUrl = server.files.downloadUrl(server.files.put("park.mp4", new byte[] {0, 0, 0, 24}));
		playTheCloudVideo();
		assertTrue(host.runUntil(10000, () -> host.outside(Intent.ACTION_VIEW) != null));
		assertEquals(video.videoUrl, host.outside(Intent.ACTION_VIEW).intent.getDataString());
	}

	/** A video in the family's cloud album, whose cloud fields the case sets. */
	private Albums.Pic video() {
		// Adds a VIDEO entry dated a day back, with a JPEG as its stored file; callers set fid or
		// videoUrl on the returned object.
		return server.albums.add(account, family.familyId, Albums.VIDEO,
				server.files.fileUrl(server.files.put("trip.jpg", jpeg(3))), System.currentTimeMillis() - 86400000L);
	}

	/** Opens the cloud album's video from the picker and taps play. */
	private void playTheCloudVideo() {
		TalkSelectInCloudAlbumActivity cloud = cloudAlbum();
		// Taps the first ImportImageView in the picker, which opens TalkImportPicDetailActivity,
		// and then taps its play button.
		host.click(find(cloud.getWindow().getDecorView(), ImportImageView.class));
		host.click(host.waitFor(TalkImportPicDetailActivity.class, 2000).findViewById(R.id.video_play));
	}

	/** Opens a new topic of the circle, taps add and import there, and the family's cloud album once it shows. */
	private TalkSelectInCloudAlbumActivity cloudAlbum() {
		// Each call posts a new topic, so it can run once per case.
		Topics.Topic t = server.topics.post(account, circle, "周末去哪玩", "", Topics.COMMON, null, List.of());
		Activity detail = openTopic(t);
		host.click(detail.findViewById(R.id.talk_detail_add));
		host.click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.txt_import));
		AdapterView<?> list = (AdapterView<?>) host.waitFor(SeleteFolderActivity.class, 2000)
				.findViewById(R.id.folder_list);
		assertTrue(host.runUntil(10000, () -> list.getAdapter() != null && list.getAdapter().getCount() > 0));
		assertTrue(list.performItemClick(null, 0, 0));
		host.step();
		TalkSelectInCloudAlbumActivity cloud = host.waitFor(TalkSelectInCloudAlbumActivity.class, 2000);
		// Returns once a CheckBox has shown up, meaning the album's pictures are listed and can be
		// picked.
		assertTrue(host.runUntil(10000, () -> find(cloud.getWindow().getDecorView(), CheckBox.class) != null));
		return cloud;
	}
}

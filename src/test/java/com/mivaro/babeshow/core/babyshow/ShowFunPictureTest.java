/*
 * Tests three paths of a fun picture against the local server. One goes from a cloud photo through
 * the editor to the post and result screens. One rebuilds the post screen from saved state. One
 * goes from a photo's detail screen through the editor back to the family album. editCloudPhoto
 * covers the shared start, from a family with one photo through the folder list and cloud picker
 * up to EditImageActivity. The first two tests then save into PostPhotoActivity. The third test
 * sets the phone on wifi and empties the static upload queue first, because its edited photo
 * reaches the server through that queue.
 */
package com.mivaro.babeshow.core.babyshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.mivaro.babeshow.AppHost;
import com.mivaro.babeshow.AppTestCase;
import com.mivaro.babeshow.R;
import com.mivaro.babeshow.core.album.ImageDetailActivity;
import com.mivaro.babeshow.core.album.SeleteDirActivity;
import com.mivaro.babeshow.core.album.model.Picture;
import com.mivaro.babeshow.core.babyshow.activity.SelectInCloudAlbumActivity;
import com.mivaro.babeshow.core.editimage.EditImageActivity;
import com.mivaro.babeshow.core.localalbum.activity.PostPhotoActivity;
import com.mivaro.babeshow.core.localalbum.activity.PostResultActivity;
import com.mivaro.babeshow.core.photo.fileupload.TaskList;
import com.mivaro.babeshow.core.photo.fileupload.UploadService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import localserver.Albums;
import localserver.Shows;

/**
 * A fun picture (趣图) made from a photo: from the cloud album's picker (its type 13, which nothing in the app
 * passes yet: the test starts the picker with it), edited, posted as a baby show with its story, then shared to
 * WeChat; and from a photo's own screen, whose 趣图 edit goes to the family's album.
 */
public class ShowFunPictureTest extends AppTestCase {

	/** Opens the picker with type 13 on a family with one cloud photo, and picks it for the editor. */
	private EditImageActivity editCloudPhoto(String phone) {
		storeFamily(phone);
		// With a single photo, the first folder and the first icon in the picker are both that
		// photo.
		TestPics.photos(server, account, family, 1);
		signIn();
		SeleteDirActivity dirs = host.launch(SeleteDirActivity.class, new Intent().putExtra("type", 13));
		ListView folders = (ListView) dirs.findViewById(R.id.folder_list);
		// Clicking child 0 at position 0 needs the folder list to have rows, hence the wait.
		host.runUntil(15000, () -> folders.getChildCount() > 0);
		folders.performItemClick(folders.getChildAt(0), 0, 0);
		SelectInCloudAlbumActivity cloud = host.waitFor(SelectInCloudAlbumActivity.class, 15000);
		// Icons exist only after the picker has loaded, so the wait comes before the click;
		// picking under type 13 leads to the editor.
		host.runUntil(15000, () -> cloud.findViewById(R.id.icon) != null);
		host.click(cloud.findViewById(R.id.icon));
		return host.waitFor(EditImageActivity.class, 15000);
	}

	@Test
	public void aFunPictureIsMadeFromACloudPhotoPostedAndShared() {
		EditImageActivity edit = editCloudPhoto("13900000051");
		// In this mode the editor's title is 制作趣图, and 保存 hands the edited picture on to the post
		// screen.
		assertTrue(AppHost.texts(edit).contains("制作趣图"));
		host.click(AppHost.withText(edit.getWindow().getDecorView(), "保存"));
		PostPhotoActivity post = host.waitFor(PostPhotoActivity.class, 15000);
		((EditText) post.findViewById(R.id.et_story)).setText("小宝做鬼脸");
		host.click(post.findViewById(R.id.tv_post));
		PostResultActivity result = host.waitFor(PostResultActivity.class, 20000);
		assertTrue(AppHost.texts(result).toString(), AppHost.texts(result).toString().contains("趣图发布成功啦！"));

		// A single show of type FUN_PICTURE, with the typed story and the family's id, proves the
		// post went through.
		List<Shows.Show> made = server.shows.madeBy(account.accountId);
		assertEquals(1, made.size());
		Shows.Show show = made.get(0);
		assertEquals(Shows.FUN_PICTURE, show.picType);
		assertEquals("小宝做鬼脸", show.picComment);
		assertEquals(family.familyId, show.familyId);
		// The stored bytes at the show's rpicUrl must decode as a bitmap, so an image was uploaded
		// and not broken data.
		byte[] posted = server.files.byUrl(show.rpicUrl).bytes;
		assertNotNull(BitmapFactory.decodeByteArray(posted, 0, posted.length));

		host.click(result.findViewById(R.id.tv_wechat_share));
		// Whether the share worked is judged only by the toast 分享成功.
		assertTrue(host.runUntil(15000, () -> "分享成功".equals(ShadowToast.getTextOfLatestToast())));
	}

	/** The post screen made again (as when the phone turns) still shows the edited picture to post. */
	@Test
	public void theFunPictureToPostIsStillShownWhenItsScreenIsMadeAgain() {
		EditImageActivity edit = editCloudPhoto("13900000053");
		host.click(AppHost.withText(edit.getWindow().getDecorView(), "保存"));
		PostPhotoActivity post = host.waitFor(PostPhotoActivity.class, 15000);

		Bundle state = new Bundle();
		// The first instance's state is saved, then a new instance is built from the same intent
		// and bundle, as the system does when it recreates a screen.
		new Instrumentation().callActivityOnSaveInstanceState(post, state);
		PostPhotoActivity again = Robolectric.buildActivity(PostPhotoActivity.class, post.getIntent()).setup(state).get();
		ImageView picture = (ImageView) again.findViewById(R.id.img_postphoto);
		// The picture may load asynchronously, so its drawable is awaited rather than read at
		// once.
		assertTrue(host.runUntil(5000, () -> picture.getDrawable() != null));
	}

	/** The 趣图 button of a photo's screen: the edited photo goes to the family's album, dated just after the photo. */
	@Test
	public void aPhotosFunPictureEditGoesToTheAlbum() throws Exception {
		storeFamily("13900000052");
		Albums.Pic photo = TestPics.photos(server, account, family, 1).get(0);
		signIn();
		Picture pic = picDetail(photo.picId);
		// the phone is on wifi; the upload queue lives in statics, as in the app's process: it starts empty
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The wifi network is set before the detail screen starts, so it is in place when the
		// upload queue runs.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// The queue and the forceUpload flag are static, so they are reset to keep earlier tests'
		// tasks out.
		TaskList.clear();
		UploadService.forceUpload.set(false);
		ImageDetailActivity detail = host.launch(ImageDetailActivity.class, new Intent().putExtra("picture", pic));
		host.click(detail.findViewById(R.id.babyshowEdit));
		EditImageActivity edit = host.waitFor(EditImageActivity.class, 15000);
		host.click(AppHost.withText(edit.getWindow().getDecorView(), "保存"));
		host.waitFor(ImageDetailActivity.class, 15000);
		// The queue's upload adds a second pic to the family's first day, and the wait covers that
		// work.
		assertTrue(host.runUntil(20000, () -> server.albums.days(family.familyId).get(0).pics.size() == 2));
		Albums.Pic edited = server.albums.days(family.familyId).get(0).pics.get(1);
		assertEquals(Albums.PHOTO, edited.picType);
		// The original was stored at 1420000000000 by TestPics.photos, so the edited copy, an
		// ordinary photo, must be stamped 1420000010000.
		assertEquals(photo.picDateStamp + 10000, (long) edited.picDateStamp);
	}
}

/*
 * Walks the local model album from editor to share. The test seeds MainApplication with the chosen
 * model and two photo files, then opens EditinModelActivity. It reorders the rows with a synthetic
 * drag, edits a caption, previews, publishes and shares. The preview is checked through the
 * tmp.html it writes into the image loader's disk cache, and publishing and sharing through the
 * local server's records.
 */
package com.mivaro.babeshow.core.babyshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.Gson;
import com.mivaro.babeshow.AppHost;
import com.mivaro.babeshow.AppTestCase;
import com.mivaro.babeshow.MainApplication;
import com.mivaro.babeshow.R;
import com.mivaro.babeshow.core.album.model.ImportImageItem;
import com.mivaro.babeshow.core.babyshow.activity.EditinModelActivity;
import com.mivaro.babeshow.core.babyshow.activity.PreviewModelActivity;
import com.mivaro.babeshow.core.babyshow.model.ModelBean;
import com.mivaro.babeshow.core.localalbum.activity.PostResultActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import localserver.Shares;
import localserver.Shows;

/**
 * The local model album (asset photo1/index.html). Nothing in the app starts its editor; the test leaves
 * what its starter would: the chosen model (as utils.XMLUtils reads the models) and the picked photos.
 */
public class YjModelTest extends AppTestCase {

	/**
	 * Gson parses this into ModelBean.Model. Its two modelDatalist entries give the starting
	 * captions of rows 0 and 1, so the swap later moves the second caption to the top.
	 */
	private static final String MODEL = "{\"modelName\":\"photo1/index.html\",\"modelSupportCount\":\"2\","
			+ "\"modelDatalist\":[{\"modelSrc\":\"1.jpg\",\"modelContent\":\"春天来了\"},"
			+ "{\"modelSrc\":\"2.jpg\",\"modelContent\":\"夏天到了\"}]}";

	/** Drags the row's handle (the photo) onto the other row, as a finger would. */
	private void drag(ListView list, int from, int to) {
		View handle = list.getChildAt(from).findViewById(R.id.item_img_babyshow);
		int[] at = new int[2];
		int[] base = new int[2];
		handle.getLocationInWindow(at);
		list.getLocationInWindow(base);
		// Finds the handle's centre in the list's own coordinates: its window position, minus the
		// list's origin, plus half its size. For example, an 80x80 handle at (40, 300) in a list
		// at (0, 200) gives (80, 140).
		float x = at[0] - base[0] + handle.getWidth() / 2f;
		float y = at[1] - base[1] + handle.getHeight() / 2f;
		// getTop is already relative to the list, so the target row's middle needs no offset.
		float toY = list.getChildAt(to).getTop() + list.getChildAt(to).getHeight() / 2f;
		// All three events share one down time, and the move and the up carry later event times,
		// so the list sees one continuous gesture ending over the target row.
		long now = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, x, toY, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x, toY, 0));
		host.step();
	}

	@Test
	public void aModelAlbumIsSortedWrittenPreviewedPublishedAndShared() throws Exception {
		storeFamily("13900000061");
		signIn();
		ArrayList<ImportImageItem> picked = new ArrayList<>();
		// Writes two real JPEG files, DCIM_0 and DCIM_1, so their names can be searched for in the
		// preview's HTML.
		for (int i = 0; i < 2; i++) {
			File f = new File(MainApplication.getInstance().getFilesDir(), "DCIM_" + i + ".jpg");
			Files.write(f.toPath(), TestPics.jpeg(i));
			ImportImageItem item = new ImportImageItem();
			item.setImage(f.getAbsolutePath());
			picked.add(item);
		}
		// The editor reads the picks and the model from the application object, so both are set
		// before launch.
		MainApplication.getInstance().setResultList(picked);
		MainApplication.getInstance().setModel(new Gson().fromJson(MODEL, ModelBean.Model.class));

		EditinModelActivity edit = host.launch(EditinModelActivity.class, new Intent());
		ListView list = (ListView) edit.findViewById(R.id.lv_photo);
		assertEquals("春天来了", ((EditText) list.getChildAt(0).findViewById(R.id.item_tv_comment)).getText().toString());
		// The first tv_cancle click switches the list into sorting, which shows the finish label;
		// it is clicked again after the drag, before the caption is read.
		host.click(edit.findViewById(R.id.tv_cancle));
		assertTrue(AppHost.texts(edit).contains(edit.getString(R.string.finish)));
		drag(list, 0, 1);
		host.click(edit.findViewById(R.id.tv_cancle));
		EditText first = (EditText) list.getChildAt(0).findViewById(R.id.item_tv_comment);
		// The caption moved with its row: row 0 now shows the second model entry's text.
		assertEquals("夏天到了", first.getText().toString());
		first.setText("夏天到了，去海边");

		host.click(edit.findViewById(R.id.btn_preview));
		PreviewModelActivity preview = host.waitFor(PreviewModelActivity.class, 15000);
		File page = new File(ImageLoader.getInstance().getDiskCache().getDirectory(), "tmp.html");
		// Waits until the preview has written a non-empty tmp.html before reading it.
		assertTrue(host.runUntil(15000, () -> page.length() > 0));
		String html = new String(Files.readAllBytes(page.toPath()), StandardCharsets.UTF_8);
		assertTrue(html, html.contains("夏天到了，去海边") && html.contains("春天来了"));
		// The order in the HTML proves the page order: DCIM_1's picture, then the edited caption,
		// then DCIM_0.
		assertTrue(html, html.indexOf("DCIM_1.jpg") < html.indexOf("夏天到了，去海边")
				&& html.indexOf("夏天到了，去海边") < html.indexOf("DCIM_0.jpg"));

		host.click(preview.findViewById(R.id.tv_post));
		PostResultActivity result = host.waitFor(PostResultActivity.class, 20000);
		assertTrue(AppHost.texts(result).toString().contains("宝宝影集发布成功啦！"));
		List<Shows.Show> made = server.shows.madeBy(account.accountId);
		assertEquals(1, made.size());
		Shows.Show album = made.get(0);
		assertEquals(Shows.ALBUM, album.picType);
		assertEquals(family.familyId, album.familyId);
		// The published pages keep the sorted order and the edited caption.
		assertEquals("夏天到了，去海边", album.pages.get(0).picComment);
		assertEquals("春天来了", album.pages.get(1).picComment);

		host.click(result.findViewById(R.id.tv_wechat_share));
		assertTrue(host.runUntil(15000, () -> "分享成功".equals(ShadowToast.getTextOfLatestToast())));
		List<Shares.Share> shared = server.shares.of(account.accountId);
		assertEquals(1, shared.size());
		// The share record points at the published album both by its id and by its web URL.
		assertEquals(album.picId, shared.get(0).resId);
		assertEquals(album.wapAlbumUrl, shared.get(0).shareUrl);
	}
}

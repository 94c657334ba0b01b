/*
 * Checks the full-screen pager across days, video playback handed to an outside player, and the
 * single-picture screen. Its static helpers, gallery and text, are also used by the other album
 * tests.
 */
package com.mivaro.babeshow.core.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivaro.babeshow.R;

import org.junit.Test;

import localserver.Albums;

/** Photos and videos full screen, swiping across days, playing a video, one picture on its own. */
public class PhotoTest extends AlbumTestCase {

	@Test
	public void swipingPastTheLastPhotoOfADayShowsTheOlderDay() {
		storeFamily("13800013001");
		photo("2016-05-05 10:00");
		photo("2016-05-05 11:00");
		photo("2016-05-03 09:00");
		ImageDetailActivity d = openPhoto(openDay(startHome(), 0, 0), 1);
		// Position 1 of the newer day's two photos is its last, hence (2/2).
		assertEquals("5月5日", text(d, R.id.title));
		assertEquals("(2/2)", text(d, R.id.pager_indicator));
		ViewPager pager = gallery(d);
		// The pager grows to three once the older day's picture is added after the newer day's
		// two.
		host.runUntil(5000, () -> gallery(d).getAdapter().getCount() == 3);
		pager.setCurrentItem(2, true);
		// Half a second lets the animated page change settle before the title and indicator are
		// read.
		host.run(500);
		assertEquals("5月3日", text(d, R.id.title));
		assertEquals("(1/1)", text(d, R.id.pager_indicator));
	}

	@Test
	public void playingAVideoOpensItsFileFromTheServer() {
		storeFamily("13800013002");
		Albums.Pic video = add(Albums.VIDEO, "2016-05-03 09:00");
		ImageDetailActivity d = openPhoto(openDay(startHome(), 0, 0), 0);
		View play = d.findViewById(R.id.video_play);
		assertEquals(View.VISIBLE, play.getVisibility());
		host.click(play);
		// Playing leaves the app with a view intent, caught by host.outside, whose data is the
		// video's server address.
		Intent player = host.outside(Intent.ACTION_VIEW).intent;
		assertEquals(video.rpicUrl, player.getDataString());
		assertEquals("video/*", player.getType());
	}

	@Test
	public void aPictureOnItsOwnFillsTheScreenAndATapClosesIt() {
		storeFamily("13800013003");
		signIn();
		// The image is stored on the local server, and its address is passed as the picture extra.
		String url = server.files.fileUrl(server.files.put("kefu.png", png(0x123456)));
		SingleImageShowActivity a = host.launch(SingleImageShowActivity.class,
				new Intent().putExtra("picture", url));
		ImageView image = (ImageView) a.findViewById(R.id.sigle_image);
		assertTrue(host.runUntil(5000, () -> image.getDrawable() != null));
		host.click(image);
		// A single tap on the image finishes the screen.
		assertTrue(a.isFinishing());
		assertFalse(host.top() instanceof SingleImageShowActivity);
	}

	static ViewPager gallery(ImageDetailActivity d) {
		// The pager sits inside a pull-to-refresh wrapper and is unwrapped with
		// getRefreshableView.
		return ((lib.pullrefresh.PullToRefreshGalleryViewPager) d.findViewById(R.id.pull_gallery)).getRefreshableView();
	}

	static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}

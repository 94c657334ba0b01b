/*
 * Covers the story editor in its two roles. From a day's empty-diary text it edits that day's
 * diary; from a photo's placeholder it edits the photo's caption, each role shown by the screen
 * title. Every test types through write, waits for the screen it returns to, then checks the
 * server record and the visible text. The third test writes a diary for a day that exists only as
 * a waiting upload: the text is kept in app storage under a per-family, per-date key until a
 * refresh finds the day on the server and sends it with it.
 */
package com.mivaro.babeshow.core.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.mivaro.babeshow.AppHost;
import com.mivaro.babeshow.MainApplication;
import com.mivaro.babeshow.R;
import com.mivaro.babeshow.core.album.commit.ImageStoryActivity;
import com.mivaro.babeshow.core.album.model.Diary;
import com.mivaro.babeshow.core.home.HomeActivity;
import com.mivaro.babeshow.db.DatabaseService;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import localserver.Albums;

/** A day's diary text and a photo's caption (ImageStoryActivity with DiaryCommit and PictureStoryCommit). */
public class StoryTest extends AlbumTestCase {

	@Test
	public void writingADaysDiaryShowsItOnTheDayAndInTheTimeline() {
		storeFamily("13800015001");
		Albums.Pic pic = photo("2016-05-03 09:30");
		HomeActivity home = startHome();
		AlbumItemActivity day = openDay(home, 0, 0);
		tap(view(day.getWindow().getDecorView(), day.getString(R.string.no_diary_text)));
		ImageStoryActivity story = host.waitFor(ImageStoryActivity.class, 5000);
		assertEquals("编辑成长日记", PhotoTest.text(story, R.id.title));
		write(story, "今天会笑了");
		host.waitFor(AlbumItemActivity.class, 5000);
		assertEquals(story.getString(R.string.diary_update_success), ShadowToast.getTextOfLatestToast());
		assertEquals("今天会笑了", server.albums.dayById(pic.diaryId).diaryContent);
		assertTrue(AppHost.texts(day).contains("今天会笑了"));
		host.back();
		host.waitFor(HomeActivity.class, 5000);
		assertTrue(AppHost.texts(home).contains("今天会笑了"));
	}

	@Test
	public void writingAPhotosStory() {
		storeFamily("13800015002");
		Albums.Pic pic = photo("2016-05-03 09:30");
		ImageDetailActivity detail = openPhoto(openDay(startHome(), 0, 0), 0);
		host.click(view(detail.getWindow().getDecorView(), "写下照片背后的故事吧..."));
		ImageStoryActivity story = host.waitFor(ImageStoryActivity.class, 5000);
		assertEquals("编辑图片故事", PhotoTest.text(story, R.id.title));
		write(story, "在公园里");
		host.waitFor(ImageDetailActivity.class, 5000);
		// The caption is read from the server's own Pic object, which the save updates.
		assertEquals("在公园里", pic.picComment);
		assertEquals("在公园里", PhotoTest.text(detail, R.id.story));
	}

	@Test
	public void aDiaryWrittenBeforeItsDayIsUploadedGoesToTheServerWithIt() {
		storeFamily("13800015003");
		photo("2016-05-03 09:30");
		HomeActivity home = startHome();
		// The waiting picture falls in a later month than the server photo, so the refresh builds
		// a second month group and the local day comes first.
		long taken = at("2016-06-10 10:00");
		waiting(taken);
		pullDown(home.findViewById(R.id.sticky_layout));
		host.runUntil(5000, () -> TimelineTest.months(home).size() == 2);
		Diary local = (Diary) timeline(home).getExpandableListAdapter().getChild(0, 0);
		assertTrue(local.isLocalData);
		// Scrolls to the top so the local day's empty-diary text is the one the tap finds.
		timeline(home).setSelection(0);
		host.step();
		tap(view(home.getWindow().getDecorView(), home.getString(R.string.no_diary_text)));
		write(host.waitFor(ImageStoryActivity.class, 5000), "出去玩");
		host.waitFor(HomeActivity.class, 5000);
		// The key is built as the app stores it, so any change to its format breaks this lookup.
		String key = "localDiary?familyId=" + family.familyId + "?diaryDate=2016-06-10";
		assertEquals("出去玩", MainApplication.getInstance().getString(key, ""));
		assertTrue(AppHost.texts(home).contains("出去玩"));

		Albums.Pic uploaded = photoAt(taken);
		// Dropping the waiting entry leaves the next refresh to see the day only from the server,
		// which is when the stored diary goes up.
		new DatabaseService(home).removeWaitUploadDate(taken);
		pullDown(home.findViewById(R.id.sticky_layout));
		host.runUntil(5000, () -> "出去玩".equals(server.albums.dayById(uploaded.diaryId).diaryContent));
		assertEquals("出去玩", server.albums.dayById(uploaded.diaryId).diaryContent);
		// The extra run gives the app time to clear its local copy, so the stored value reads back
		// as the empty default.
		host.run(500);
		assertEquals("", MainApplication.getInstance().getString(key, ""));
	}

	/**
	 * Puts a photo on the server at the waiting picture's exact time, so that day now exists there
	 * with a diaryId.
	 */
	private Albums.Pic photoAt(long taken) {
		return server.albums.add(account, family.familyId, Albums.PHOTO,
				server.files.fileUrl(server.files.put("p.png", png(0x445566))), taken);
	}

	/** Types the text in the story screen and presses its submit button. */
	private void write(ImageStoryActivity story, String text) {
		((EditText) story.findViewById(R.id.content)).setText(text);
		host.click(story.findViewById(R.id.submit));
		// Gives the submit's request and the return to the previous screen 300 ms before the
		// caller starts waiting.
		host.run(300);
	}
}

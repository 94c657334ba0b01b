/*
 * Checks the home timeline, an expandable list whose groups are months and whose children are
 * days. It looks at the first page, the merge of server days with pictures still waiting for
 * upload, paging on a fling, and the cached first page when the server fails. months flattens the
 * adapter into one string per group so each test compares the whole layout in one assertion. count
 * turns those strings back into a number of days.
 */
package com.mivaro.babeshow.core.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.mivaro.babeshow.AppHost;
import com.mivaro.babeshow.R;
import com.mivaro.babeshow.core.album.model.Diary;
import com.mivaro.babeshow.core.home.HomeActivity;
import com.mivaro.babeshow.core.home.model.Group;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import localserver.LocalServer;

/** The album timeline by day and month, refreshed, paged, cached, with the pictures still waiting for upload. */
public class TimelineTest extends AlbumTestCase {

	/** The months the timeline shows ("2016-05"), each with its days ("03:2" for the 3rd with two pictures). */
	static List<String> months(HomeActivity home) {
		ExpandableListAdapter a = timeline(home).getExpandableListAdapter();
		List<String> out = new ArrayList<>();
		for (int g = 0; g < a.getGroupCount(); g++) {
			StringBuilder sb = new StringBuilder(((Group) a.getGroup(g)).getTitle());
			for (int c = 0; c < a.getChildrenCount(g); c++) {
				Diary d = (Diary) a.getChild(g, c);
				// Each day adds a space, its day of month, a colon and its picture count; a group
				// with two one-picture days gets two such tokens after its title.
				sb.append(' ').append(d.getTimeDay()).append(':').append(d.getPicCount());
			}
			out.add(sb.toString());
		}
		return out;
	}

	@Test
	public void theTimelineShowsEachDayUnderItsMonth() {
		storeFamily("13800011001");
		photo("2016-05-03 09:30");
		photo("2016-05-03 18:10");
		add(localserver.Albums.VIDEO, "2016-04-20 12:00");
		HomeActivity home = startHome();
		List<String> texts = AppHost.texts(home);
		assertTrue(texts.toString(), texts.containsAll(List.of("五月", "2016", "03", "1岁1个月24天", "妈妈记录",
				home.getString(R.string.no_diary_text))));
		// Days sort newest first across months, and the two pictures taken on the same day merge
		// into one entry with a count of 2.
		assertEquals(List.of("2016-05 03:2", "2016-04 20:1"), months(home));
		Diary april = (Diary) timeline(home).getExpandableListAdapter().getChild(1, 0);
		assertEquals(localserver.Albums.VIDEO, april.getList().get(0).getPicType());
	}

	@Test
	public void pullingDownShowsNewDaysAndThePicturesWaitingForUpload() {
		storeFamily("13800011002");
		photo("2016-05-03 09:30");
		HomeActivity home = startHome();
		assertEquals(List.of("2016-05 03:1"), months(home));
		photo("2016-06-01 08:00");
		// One waiting picture falls on the day already shown, raising its count to 2; the other
		// opens a day in the new month, listed before the server's day there.
		waiting(at("2016-05-03 20:00"), at("2016-06-10 10:00"));
		pullDown(home.findViewById(R.id.sticky_layout));
		host.runUntil(5000, () -> months(home).size() == 2);
		assertEquals(List.of("2016-06 10:1 01:1", "2016-05 03:2"), months(home));
		Diary local = (Diary) timeline(home).getExpandableListAdapter().getChild(0, 0);
		assertTrue(local.isLocalData);
		Diary may3 = (Diary) timeline(home).getExpandableListAdapter().getChild(1, 0);
		assertTrue(may3.getList().get(1).getRpicUrl().startsWith("file://"));
	}

	@Test
	public void flingingToTheEndLoadsTheOlderDays() {
		storeFamily("13800011003");
		for (int day = 1; day <= 21; day++) {
			photo(String.format("2016-03-%02d 10:00", day));
		}
		HomeActivity home = startHome();
		// Twenty-one days exist but only 20 are shown, so the oldest day needs a second page.
		assertEquals(20, count(months(home)));
		ExpandableListView list = timeline(home);
		// Up to ten flings, stopping as soon as the count moves, so a slow page load gets several
		// chances.
		for (int i = 0; i < 10 && count(months(home)) == 20; i++) {
			list.fling(20000);
			host.run(300);
		}
		assertEquals(21, count(months(home)));
		// The first of the month is the oldest day, so after paging it ends the only month's
		// string.
		assertTrue(months(home).get(0).endsWith("01:1"));
	}

	@Test
	public void withoutAnAnswerTheTimelineShowsTheLastFirstPage() {
		storeFamily("13800011004");
		photo("2016-05-03 09:30");
		startHome();
		// The first start loads and keeps the page; after closing, every list request answers 500,
		// so the second start can only show that kept page.
		host.close();
		server.api("picture/getPicList.do", c -> new LocalServer.Reply(500, "text/plain", new byte[0]));
		HomeActivity home = startHome();
		assertEquals(List.of("2016-05 03:1"), months(home));
		assertTrue(AppHost.texts(home).contains("五月"));
	}

	private static int count(List<String> months) {
		int n = 0;
		for (String m : months) {
			// Every token after the title is a day: a title with three days splits into four
			// tokens, giving 3.
			n += m.split(" ").length - 1;
		}
		return n;
	}
}

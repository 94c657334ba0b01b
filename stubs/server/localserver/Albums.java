package localserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Part of the local server (stand-in for the app's servers): the families' cloud albums. A picture (photo or video)
 * belongs to a family and to the day (diary) it was taken on; the fields of Pic and Day are the JSON names of the
 * app's Picture and Diary beans.
 */
public class Albums {

	public static final int PHOTO = 1;
	public static final int VIDEO = 4;

	/** One picture or video. */
	public static class Pic {
		public String picId;
		public int picType;
		public String familyId;
		public String creatorId;
		public String creatorName;
		public String picDatetime;
		public String picDateString;
		public Long picDateStamp;
		public String createdDatetime;
		public String rpicUrl;
		public String spicUrl;
		public String thubmnailUrl;
		public String picUrl;
		public String picComment = "";
		public String diaryId;
		public String diaryDateString;
		public Long diaryDateStamp;
		/** Video fields, as the video cloud's answer and addPicJson.do give them. */
		public String coverImage;
		public String videoId;
		public String channelWebId;
		public String duration;
	}

	/** One day of a family's album: its diary text and pictures. */
	public static class Day {
		public String diaryId;
		public String familyId;
		public String diaryContent = "";
		public String diaryDateString;
		public Long diaryDateStamp;
		public final transient List<Pic> pics = new CopyOnWriteArrayList<>();
	}

	private final LocalServer server;
	private final Map<String, Pic> pics = new ConcurrentHashMap<>();
	private final Map<String, Day> days = new ConcurrentHashMap<>();
	private final AtomicLong nextId = new AtomicLong(400001);

	Albums(LocalServer s) {
		server = s;
	}

	/**
	 * Adds a picture to the family's album on the day it was taken, as an upload does. url is where the file is
	 * served (the upload's fileUrl); dateTaken in milliseconds.
	 */
	public Pic add(Accounts.Account who, String familyId, int picType, String url, long dateTaken) {
		Pic p = new Pic();
		p.picId = String.valueOf(nextId.getAndIncrement());
		p.picType = picType;
		p.familyId = familyId;
		p.creatorId = who.accountId;
		p.creatorName = who.nickName;
		p.picDateStamp = dateTaken;
		p.picDatetime = String.valueOf(dateTaken);
		p.picDateString = format("yyyy-MM-dd", dateTaken);
		p.createdDatetime = format("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis());
		p.rpicUrl = url;
		p.spicUrl = url;
		p.thubmnailUrl = url;
		p.picUrl = url;
		Day d = day(familyId, p.picDateString);
		p.diaryId = d.diaryId;
		p.diaryDateString = d.diaryDateString;
		p.diaryDateStamp = d.diaryDateStamp;
		pics.put(p.picId, p);
		d.pics.add(p);
		return p;
	}

	/** The family's day for a date (yyyy-MM-dd), made when the first picture of that day arrives. */
	public synchronized Day day(String familyId, String date) {
		for (Day d : days.values()) {
			if (d.familyId.equals(familyId) && d.diaryDateString.equals(date)) {
				return d;
			}
		}
		Day d = new Day();
		d.diaryId = String.valueOf(nextId.getAndIncrement());
		d.familyId = familyId;
		d.diaryDateString = date;
		try {
			d.diaryDateStamp = new SimpleDateFormat("yyyy-MM-dd").parse(date).getTime();
		} catch (java.text.ParseException e) {
			throw new IllegalArgumentException(date, e);
		}
		days.put(d.diaryId, d);
		return d;
	}

	public Pic pic(String picId) {
		return picId == null ? null : pics.get(picId);
	}

	public Day dayById(String diaryId) {
		return diaryId == null ? null : days.get(diaryId);
	}

	/** Removes a picture (and its day when it was the last one). */
	public void remove(Pic p) {
		pics.remove(p.picId);
		Day d = days.get(p.diaryId);
		if (d != null) {
			d.pics.remove(p);
			if (d.pics.isEmpty()) {
				days.remove(d.diaryId);
			}
		}
	}

	/** The family's days that hold pictures, newest first. */
	public List<Day> days(String familyId) {
		List<Day> list = new ArrayList<>();
		for (Day d : days.values()) {
			if (d.familyId.equals(familyId) && !d.pics.isEmpty()) {
				list.add(d);
			}
		}
		list.sort((a, b) -> Long.compare(b.diaryDateStamp, a.diaryDateStamp));
		return list;
	}

	static String format(String pattern, long millis) {
		return new SimpleDateFormat(pattern).format(new Date(millis));
	}
}

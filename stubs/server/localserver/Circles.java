package localserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Part of the local server (stand-in for the app's servers): the circles where parents meet, with their admin and
 * members. The fields of Circle are the JSON names the app's circle beans read.
 */
public class Circles {

	public static class Circle {
		public String circleId;
		public String circleName;
		public String circleDesc = "";
		public String circleIcon = "";
		public String adminId;
		/** 1: anyone may join at once; otherwise joining needs the admin's approval. */
		public String circleType = "1";
		public final transient List<String> memberIds = new CopyOnWriteArrayList<>();
	}

	private final LocalServer server;
	private final Map<String, Circle> byId = new ConcurrentHashMap<>();
	private final AtomicLong nextId = new AtomicLong(600001);

	Circles(LocalServer s) {
		server = s;
	}

	/** Makes a circle with its admin as the first member. */
	public Circle create(Accounts.Account admin, String name, String circleType) {
		Circle c = new Circle();
		c.circleId = String.valueOf(nextId.getAndIncrement());
		c.circleName = name;
		c.adminId = admin.accountId;
		c.circleType = circleType;
		c.memberIds.add(admin.accountId);
		byId.put(c.circleId, c);
		return c;
	}

	public Circle byId(String circleId) {
		return circleId == null ? null : byId.get(circleId);
	}

	/** The circles the account belongs to, oldest first. */
	public List<Circle> of(String accountId) {
		List<Circle> list = new ArrayList<>();
		for (Circle c : byId.values()) {
			if (c.memberIds.contains(accountId)) {
				list.add(c);
			}
		}
		list.sort((a, b) -> a.circleId.compareTo(b.circleId));
		return list;
	}

	public List<Circle> all() {
		List<Circle> list = new ArrayList<>(byId.values());
		list.sort((a, b) -> a.circleId.compareTo(b.circleId));
		return list;
	}
}

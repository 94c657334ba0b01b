package localserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Part of the local server (stand-in for the app's servers): the circles where parents meet, with their admin,
 * members and requests to join; the circle lists, joining (at once, by request with the admin's approval, or by an
 * invite code), creating, editing, leaving and dissolving a circle, the member list, the follow feed ("about me": the
 * topics an account posted or replied to and the replies to its topics, from Topics, less what it unfollowed there),
 * and the search of circles, topics and replies. The circle's page (wap/circle/id) is drawn by Topics. The fields of
 * Circle and Membership are the JSON names the app's circle beans read (adminId goes out as circleAdmin).
 */
public class Circles {

	/** Circles one account may create. */
	public static final int MAX_CREATED = 5;
	/** circleType: anyone joins at once. */
	public static final String PUBLIC = "1";
	/** circleType: only members see it; joining needs the admin's approval. */
	public static final String SECRET = "2";
	/** circleType: public, but joining needs the admin's approval. */
	public static final String PUBLIC_APPROVED = "3";

	/** Membership.state: the request waits for the admin. */
	public static final int PENDING = 1;
	/** Membership.state: a member (approved, or joined at once). */
	public static final int MEMBER = 2;
	/** Membership.state: the admin rejected the request. */
	public static final int REJECTED = 3;
	/** Membership.state: left, removed, or the circle was dissolved. */
	public static final int GONE = 0;

	public static class Circle {
		public String circleId;
		public String circleName;
		public String circleMemo = "";
		public String circleIconUrl = "";
		/** 1 (PUBLIC), 2 (SECRET) or 3 (PUBLIC_APPROVED). */
		public String circleType = PUBLIC;
		/** The circle's page. */
		public String url;
		public String adminId;
		transient long created;
		/** The members' account ids, admin first. */
		public final transient List<String> memberIds = new CopyOnWriteArrayList<>();
	}

	/** One account's place in a circle: a request to join (its id is the approvalId) that may become membership. */
	public static class Membership {
		public String mycirId;
		public String circleId;
		public String accountId;
		public int state;
		public String approvalContent = "";
		public String joinDatetime;
		public String exitDatetime = "";
		transient long joined;
	}

	private final LocalServer server;
	private final Map<String, Circle> byId = new ConcurrentHashMap<>();
	private final Map<String, Membership> memberships = new ConcurrentHashMap<>();
	private final Map<String, Circle> dissolved = new ConcurrentHashMap<>();
	private final AtomicLong nextId = new AtomicLong(600001);

	Circles(LocalServer s) {
		server = s;
		s.api("circle/getMyCircleList.do", c -> signedIn(c, a -> {
			List<Map<String, Object>> list = new ArrayList<>();
			for (Circle circle : of(a.accountId)) {
				list.add(view(circle, a.accountId));
			}
			return LocalServer.ok(list);
		}));
		s.api("circle/getMoreCircleList.do", c -> signedIn(c, a -> {
			long since = refreshTime(c.param("refreshTime"));
			List<Circle> list = new ArrayList<>();
			for (Circle circle : all()) {
				if (circle.created <= since) {
					list.add(circle);
				}
			}
			if ("1".equals(c.param("sortType"))) {
				// recommended: most members first
				list.sort((x, y) -> Integer.compare(y.memberIds.size(), x.memberIds.size()));
			} else {
				// newest first
				list.sort((x, y) -> Long.compare(Long.parseLong(y.circleId), Long.parseLong(x.circleId)));
			}
			List<Map<String, Object>> page = new ArrayList<>();
			for (Circle circle : page(list, c.param("pageNo"), c.param("pageCnt"))) {
				page.add(view(circle, a.accountId));
			}
			return LocalServer.ok(LocalServer.map("refreshTime", String.valueOf(since), "list", page));
		}));
		s.api("circle/getCircleDetail.do", c -> signedIn(c, a -> {
			// a dissolved circle can still be viewed (with no members); the other circle calls no longer know it
			Circle circle = byId(c.param("circleId")) != null ? byId(c.param("circleId"))
					: dissolved.get(String.valueOf(c.param("circleId")).trim());
			if (circle == null) {
				return LocalServer.fail("1500013", "圈子不存在");
			}
			Map<String, Object> m = view(circle, a.accountId);
			Accounts.Account admin = server.accounts.byId(circle.adminId);
			m.put("circleAdmin", circle.adminId);
			m.put("circleAdminName", admin == null ? "" : admin.nickName);
			m.put("circleTitleCnt",
					dissolved.containsKey(circle.circleId) ? 0 : server.topics.of(circle.circleId).size());
			m.put("circleMemberCnt", circle.memberIds.size());
			return LocalServer.ok(m);
		}));
		s.api("circle/joinCircle.do", c -> inCircle(c, c.param("circleId"), (a, circle) -> {
			Membership m = membership(circle, a.accountId);
			if (m != null && m.state == MEMBER) {
				return LocalServer.fail("1500001", "你已经是圈子成员了");
			}
			if (m != null && m.state == PENDING) {
				return LocalServer.fail("1500002", "你的加入申请正在审核中");
			}
			if (PUBLIC.equals(circle.circleType)) {
				join(circle, a);
				return LocalServer.ok(null);
			}
			Membership req = request(circle, a, nonNull(c.param("approvalContent")));
			server.publish(LocalServer.JOIN_REQUESTED, "accountId", a.accountId, "circleId", circle.circleId,
					"toAccountId", circle.adminId, "content", req.approvalContent, "approvalId", req.mycirId);
			return LocalServer.ok(null);
		}));
		s.api("circle/joinCircleByCode.do", c -> signedIn(c, a -> {
			Families.Invite inv = server.families.invite(c.param("inviteCode"));
			Circle circle = inv == null || !Families.CIRCLE.equals(inv.joinType) ? null : byId(inv.objId);
			if (circle == null) {
				return LocalServer.fail("1500003", "邀请码无效");
			}
			Membership m = membership(circle, a.accountId);
			if (m == null || m.state != MEMBER) {
				join(circle, a);
			}
			return LocalServer.ok(circle.circleId);
		}));
		s.api("circle/getMyCircleCount.do", c -> signedIn(c, a -> {
			int mine = created(a.accountId);
			return LocalServer.ok(LocalServer.map("myCircleCount", mine, "totalCircleCount", MAX_CREATED,
					"lastCircleCount", Math.max(0, MAX_CREATED - mine)));
		}));
		s.api("circle/addCircle.do", c -> signedIn(c, a -> {
			String name = nonNull(c.param("circleName")).trim();
			if (name.isEmpty()) {
				return LocalServer.fail("1500004", "请输入圈子名字");
			}
			if (created(a.accountId) >= MAX_CREATED) {
				return LocalServer.fail("1500005", "亲,您还能创建0个圈子~");
			}
			String type = c.param("circleType");
			if (!PUBLIC.equals(type) && !SECRET.equals(type) && !PUBLIC_APPROVED.equals(type)) {
				return LocalServer.fail("1500006", "圈子类型不对");
			}
			String icon = icon(c.param("picId"));
			if (icon == null) {
				return LocalServer.fail("1500007", "请添加圈子标识");
			}
			Circle circle = create(a, name, type);
			circle.circleMemo = nonNull(c.param("circleMemo"));
			circle.circleIconUrl = icon;
			return LocalServer.ok(circle.circleId);
		}));
		s.api("circle/updateCircle.do", c -> asAdmin(c, c.param("circleId"), (a, circle) -> {
			String name = nonNull(c.param("circleName")).trim();
			String type = c.param("circleType");
			if (name.isEmpty()) {
				return LocalServer.fail("1500004", "请输入圈子名字");
			}
			if (!PUBLIC.equals(type) && !SECRET.equals(type) && !PUBLIC_APPROVED.equals(type)) {
				return LocalServer.fail("1500006", "圈子类型不对");
			}
			// picId "0": the icon stays
			String picId = c.param("picId");
			String icon = null;
			if (!"0".equals(picId)) {
				icon = icon(picId);
				if (icon == null) {
					return LocalServer.fail("1500007", "请添加圈子标识");
				}
			}
			circle.circleName = name;
			circle.circleMemo = nonNull(c.param("circleMemo"));
			circle.circleType = type;
			if (icon != null) {
				circle.circleIconUrl = icon;
			}
			return LocalServer.ok(null);
		}));
		s.api("circle/exitJoinCircle.do", c -> inCircle(c, c.param("circleId"), (a, circle) -> {
			String memberId = c.param("memberId");
			boolean admin = a.accountId.equals(circle.adminId);
			if (admin && a.accountId.equals(memberId)) {
				// the owner leaving dissolves the circle
				byId.remove(circle.circleId);
				dissolved.put(circle.circleId, circle);
				for (Membership m : memberships.values()) {
					if (m.circleId.equals(circle.circleId) && m.state != GONE) {
						leave(m);
					}
				}
				circle.memberIds.clear();
				return done("解散圈子成功");
			}
			if (!admin && !a.accountId.equals(memberId)) {
				return LocalServer.fail("1500008", "只有圈主可以移出成员");
			}
			Membership m = membership(circle, memberId);
			if (m == null || m.state != MEMBER) {
				return LocalServer.fail("1500009", "该用户不是圈子成员");
			}
			leave(m);
			circle.memberIds.remove(memberId);
			return done(admin ? "移出成员成功" : "退出圈子成功");
		}));
		s.api("circle/getMemberList.do", c -> inCircle(c, c.param("circleId"), (a, circle) -> {
			boolean admin = a.accountId.equals(circle.adminId);
			if (SECRET.equals(circle.circleType) && !circle.memberIds.contains(a.accountId)) {
				return LocalServer.fail("1500010", "这是个私密圈子，加入后才能查看成员");
			}
			long since = refreshTime(c.param("refreshTime"));
			List<Membership> list = new ArrayList<>();
			for (Membership m : memberships.values()) {
				if (m.circleId.equals(circle.circleId) && m.joined <= since
						&& (m.state == MEMBER || (admin && m.state == PENDING))) {
					list.add(m);
				}
			}
			// the owner first, the others in the order they joined (or applied)
			list.sort((x, y) -> x.accountId.equals(circle.adminId) ? -1 : y.accountId.equals(circle.adminId) ? 1
					: Long.compare(Long.parseLong(x.mycirId), Long.parseLong(y.mycirId)));
			List<Map<String, Object>> page = new ArrayList<>();
			for (Membership m : page(list, c.param("pageNo"), c.param("pageCnt"))) {
				Accounts.Account who = server.accounts.byId(m.accountId);
				page.add(LocalServer.map("nickName", who == null ? "" : who.nickName, "iconUrl",
						who == null ? "" : who.iconUrl, "isCircleAdmin", m.accountId.equals(circle.adminId), "isMember",
						m.state == MEMBER ? 1 : 0, "mycirId", m.mycirId, "circleId", circle.circleId, "accountId",
						m.accountId, "joinDatetime", m.joinDatetime, "exitDatetime", m.exitDatetime, "updateCnt", 0));
			}
			return LocalServer.ok(LocalServer.map("refreshTime", String.valueOf(since), "list", page));
		}));
		s.api("circle/getCircleApproval.do", c -> approval(c, (a, m, circle) -> {
			Accounts.Account who = server.accounts.byId(m.accountId);
			return LocalServer.ok(LocalServer.map("state", m.state, "iconUrl", who == null ? "" : who.iconUrl,
					"nickName", who == null ? "" : who.nickName, "circleName", circle.circleName, "joinDatetime",
					m.joinDatetime, "approvalContent", m.approvalContent));
		}));
		s.api("circle/approvaledCircle.do", c -> approval(c, (a, m, circle) -> {
			String state = c.param("state");
			if (!String.valueOf(MEMBER).equals(state) && !String.valueOf(REJECTED).equals(state)) {
				return LocalServer.fail("1500011", "审核状态不对");
			}
			synchronized (this) {
				if (m.state != PENDING) {
					return LocalServer.fail("1500012", "该申请已处理");
				}
				if (String.valueOf(MEMBER).equals(state)) {
					join(circle, server.accounts.byId(m.accountId));
				} else {
					m.state = REJECTED;
				}
			}
			return LocalServer.ok(null);
		}));
		s.api("search/circle.do", c -> signedIn(c, a -> {
			String keyword = nonNull(c.param("keyword")).trim().toLowerCase(Locale.ROOT);
			long since = refreshTime(c.param("refreshTime"));
			List<Circle> found = new ArrayList<>();
			for (Circle circle : all()) {
				if (!keyword.isEmpty() && circle.created <= since
						&& (contains(circle.circleName, keyword) || contains(circle.circleMemo, keyword))) {
					found.add(circle);
				}
			}
			List<Map<String, Object>> page = new ArrayList<>();
			for (Circle circle : page(found, c.param("pageIndex"), c.param("pageSize"))) {
				Map<String, Object> m = view(circle, a.accountId);
				m.put("joined", m.remove("joinState"));
				page.add(m);
			}
			return LocalServer.ok(LocalServer.map("refreshTime", String.valueOf(since), "list", page));
		}));
		s.api("circle/getAboutMeCircleList.do", c -> signedIn(c, a -> {
			long since = refreshTime(c.param("refreshTime"));
			List<Map<String, Object>> page = new ArrayList<>();
			for (Entry e : page(aboutMe(a.accountId, since), c.param("pageNo"), c.param("pageCnt"))) {
				page.add(e.json);
			}
			return LocalServer.ok(LocalServer.map("refreshTime", String.valueOf(since), "list", page));
		}));
		s.api("search/topic.do", c -> signedIn(c, a -> {
			String keyword = nonNull(c.param("keyword")).trim().toLowerCase(Locale.ROOT);
			long since = refreshTime(c.param("refreshTime"));
			List<Entry> found = new ArrayList<>();
			for (Circle circle : visible(a.accountId)) {
				for (Topics.Topic t : server.topics.of(circle.circleId)) {
					if (!keyword.isEmpty() && t.modified <= since && (contains(t.topicTitle, keyword)
							|| contains(t.topicContent, keyword))) {
						found.add(new Entry(t.modified, topicSearched(circle, t)));
					}
				}
			}
			return LocalServer.ok(LocalServer.map("refreshTime", String.valueOf(since), "list",
					jsons(page(newestFirst(found), c.param("pageIndex"), c.param("pageSize")))));
		}));
		s.api("search/reply.do", c -> signedIn(c, a -> {
			String keyword = nonNull(c.param("keyword")).trim().toLowerCase(Locale.ROOT);
			long since = refreshTime(c.param("refreshTime"));
			List<Entry> found = new ArrayList<>();
			for (Circle circle : visible(a.accountId)) {
				for (Topics.Topic t : server.topics.of(circle.circleId)) {
					for (Topics.Reply r : server.topics.replies(t)) {
						if (!keyword.isEmpty() && r.modified <= since && contains(r.replyContent, keyword)) {
							found.add(new Entry(r.modified, replySearched(circle, t, r)));
						}
					}
				}
			}
			return LocalServer.ok(LocalServer.map("refreshTime", String.valueOf(since), "replyForSearchs",
					jsons(page(newestFirst(found), c.param("pageIndex"), c.param("pageSize")))));
		}));
	}

	/** One row of a feed or search result, with the time it sorts by. */
	static class Entry {
		final long time;
		final Map<String, Object> json;

		Entry(long time, Map<String, Object> json) {
			this.time = time;
			this.json = json;
		}
	}

	/**
	 * What concerns the account, newest first, as far as it still follows it: the topics it posted or replied to,
	 * and the others' replies to its topics.
	 */
	List<Entry> aboutMe(String accountId, long since) {
		List<Entry> list = new ArrayList<>();
		for (Circle circle : all()) {
			for (Topics.Topic t : server.topics.of(circle.circleId)) {
				boolean mine = accountId.equals(String.valueOf(t.creator));
				List<Topics.Reply> replies = server.topics.replies(t);
				boolean replied = false;
				for (Topics.Reply r : replies) {
					replied |= accountId.equals(r.creator);
				}
				if ((mine || replied) && t.modified <= since && server.topics.follows(accountId, t.topicId, 0)) {
					list.add(new Entry(t.modified, about(circle, t, null)));
				}
				for (Topics.Reply r : replies) {
					if (mine && !accountId.equals(r.creator) && r.modified <= since
							&& server.topics.follows(accountId, t.topicId, r.replyId)) {
						list.add(new Entry(r.modified, about(circle, t, r)));
					}
				}
			}
		}
		return newestFirst(list);
	}

	/** A feed row: the topic (isTopic 1), or a reply to it (isTopic 0) with the reply's pictures. */
	private Map<String, Object> about(Circle circle, Topics.Topic t, Topics.Reply r) {
		Accounts.Account creator = server.accounts.byId(String.valueOf(t.creator));
		Map<String, Object> m = LocalServer.map("isTopic", r == null ? 1 : 0, "circleId", circle.circleId,
				"circleName", circle.circleName, "circleWapUrl", circle.url, "circleType", circle.circleType,
				"circleAdmin", circle.adminId, "topicId", t.topicId, "topicTitle", t.topicTitle, "topicWapUrl", t.url,
				"topicType", t.topicType, "topicIsTop", t.topicIsTop, "topicIsGood", t.topicIsGood, "topicReplyCnt",
				server.topics.replies(t).size(), "topicActCnt", server.topics.children(t).size(), "topicClickCnt",
				t.topicClickCnt, "creator", String.valueOf(t.creator), "creatorName",
				creator == null ? "" : creator.nickName, "creatorIconUrl", creator == null ? "" : creator.iconUrl);
		if (r == null) {
			m.put("lastModifyDateAgo", server.topics.topicJson(t).get("lastModifyDateAgo").getAsString());
			m.put("topicPicList", pics(t.topicPicList));
			return m;
		}
		Accounts.Account who = server.accounts.byId(r.creator);
		m.put("lastModifyDateAgo", server.topics.replyJson(r).get("lastModifyDateAgo").getAsString());
		m.put("topicPicList", pics(r.replyPicList));
		m.put("replyId", r.replyId);
		m.put("replyCreator", r.creator);
		m.put("replyCreatorName", who == null ? "" : who.nickName);
		m.put("replyCreatorIconUrl", who == null ? "" : who.iconUrl);
		m.put("replyContent", r.replyContent);
		m.put("replyCommentCnt", r.comments.size());
		m.put("replyPraiseCnt", r.replyPraiseCnt);
		m.put("isPraised", r.isPraised);
		m.put("replyWapUrl", r.url);
		return m;
	}

	/** A topic as search/topic.do lists it. */
	private Map<String, Object> topicSearched(Circle circle, Topics.Topic t) {
		Accounts.Account creator = server.accounts.byId(String.valueOf(t.creator));
		return LocalServer.map("topicId", t.topicId, "circleId", circle.circleId, "circleName", circle.circleName,
				"circleAdmin", circle.adminId, "accountId", String.valueOf(t.creator), "nickname",
				creator == null ? "" : creator.nickName, "iconUrl", creator == null ? "" : creator.iconUrl,
				"topicTitle", t.topicTitle, "topicType", t.topicType, "topicIsTop", t.topicIsTop, "topicIsGood",
				t.topicIsGood, "topicReplyCnt", server.topics.replies(t).size(), "topicActCnt",
				server.topics.children(t).size(), "topicClickCnt", t.topicClickCnt, "lastModifyDate",
				t.lastModifyDate, "lastModifyDateStr", server.topics.topicJson(t).get("lastModifyDateAgo").getAsString(),
				"url", t.url, "picInfos", pics(t.topicPicList));
	}

	/** A reply as search/reply.do lists it. */
	private Map<String, Object> replySearched(Circle circle, Topics.Topic t, Topics.Reply r) {
		Accounts.Account who = server.accounts.byId(r.creator);
		return LocalServer.map("replyId", r.replyId, "circleId", circle.circleId, "topicId", t.topicId,
				"circleAdmin", circle.adminId, "topicCreator", String.valueOf(t.creator), "accountId", r.creator,
				"nickname", who == null ? "" : who.nickName, "iconUrl", who == null ? "" : who.iconUrl, "topicTitle",
				t.topicTitle, "replyContent", r.replyContent, "replyCommentCnt", r.comments.size(), "replyPraiseCnt",
				r.replyPraiseCnt, "isPraised", r.isPraised, "createTimeStr", r.createdDate, "url", r.url, "picInfos",
				pics(r.replyPicList));
	}

	private static List<Map<String, Object>> pics(List<Topics.Pic> pics) {
		List<Map<String, Object>> list = new ArrayList<>();
		for (Topics.Pic p : pics) {
			list.add(LocalServer.map("picUrl", p.picUrl, "picTyple", p.picType));
		}
		return list;
	}

	/** The circles whose topics the account may see: the public ones and the secret ones it belongs to. */
	private List<Circle> visible(String accountId) {
		List<Circle> list = new ArrayList<>();
		for (Circle c : all()) {
			if (!SECRET.equals(c.circleType) || c.memberIds.contains(accountId)) {
				list.add(c);
			}
		}
		return list;
	}

	private static List<Entry> newestFirst(List<Entry> list) {
		list.sort((x, y) -> Long.compare(y.time, x.time));
		return list;
	}

	private static List<Map<String, Object>> jsons(List<Entry> entries) {
		List<Map<String, Object>> list = new ArrayList<>();
		for (Entry e : entries) {
			list.add(e.json);
		}
		return list;
	}

	private static boolean contains(String text, String keyword) {
		return text != null && text.toLowerCase(Locale.ROOT).contains(keyword);
	}

	/** Makes a circle with its admin as the first member. */
	public synchronized Circle create(Accounts.Account admin, String name, String circleType) {
		Circle c = new Circle();
		c.circleId = String.valueOf(nextId.getAndIncrement());
		c.circleName = name;
		c.adminId = admin.accountId;
		c.circleType = circleType;
		c.url = server.host() + "wap/circle/" + c.circleId;
		c.created = System.currentTimeMillis();
		byId.put(c.circleId, c);
		server.api("wap/circle/" + c.circleId, call -> server.topics.circlePage(call));
		join(c, admin);
		return c;
	}

	/** Makes the account a member of the circle, as joining a public circle or by an invite does. */
	public synchronized Membership join(Circle c, Accounts.Account a) {
		Membership m = membership(c, a.accountId);
		if (m == null || m.state != PENDING) {
			m = request(c, a, "");
		}
		m.state = MEMBER;
		m.joinDatetime = now();
		m.joined = System.currentTimeMillis();
		if (!c.memberIds.contains(a.accountId)) {
			c.memberIds.add(a.accountId);
		}
		return m;
	}

	/** Stores a request of the account to join the circle, waiting for the admin. */
	public synchronized Membership request(Circle c, Accounts.Account a, String content) {
		Membership m = new Membership();
		m.mycirId = String.valueOf(nextId.getAndIncrement());
		m.circleId = c.circleId;
		m.accountId = a.accountId;
		m.state = PENDING;
		m.approvalContent = content;
		m.joinDatetime = now();
		m.joined = System.currentTimeMillis();
		memberships.put(m.mycirId, m);
		return m;
	}

	public Circle byId(String circleId) {
		return circleId == null ? null : byId.get(circleId.trim());
	}

	/** The account's current place in the circle (member or waiting), or its last one, or null. */
	public Membership membership(Circle c, String accountId) {
		Membership last = null;
		for (Membership m : memberships.values()) {
			if (m.circleId.equals(c.circleId) && m.accountId.equals(accountId)
					&& (last == null || Long.parseLong(m.mycirId) > Long.parseLong(last.mycirId))) {
				last = m;
			}
		}
		return last;
	}

	/** A request to join (or a membership) by its approvalId. */
	public Membership approval(String approvalId) {
		return approvalId == null ? null : memberships.get(approvalId.trim());
	}

	/** The circle a circle invite opens, as family/joinFamilyUrl.do (type 1) shows it before joining. */
	public Map<String, Object> invited(String circleId) {
		Circle c = byId(circleId);
		return c == null ? LocalServer.fail("1500003", "邀请码无效")
				: LocalServer.ok(LocalServer.map("url", c.url, "circleId", c.circleId, "circleName", c.circleName,
						"circleType", c.circleType, "circleIconUrl", c.circleIconUrl));
	}

	/** The circles the account belongs to, oldest first. */
	public List<Circle> of(String accountId) {
		List<Circle> list = new ArrayList<>();
		for (Circle c : all()) {
			if (c.memberIds.contains(accountId)) {
				list.add(c);
			}
		}
		return list;
	}

	public List<Circle> all() {
		List<Circle> list = new ArrayList<>(byId.values());
		list.sort((a, b) -> Long.compare(Long.parseLong(a.circleId), Long.parseLong(b.circleId)));
		return list;
	}

	/** 0 not a member, 1 waiting for the admin, 2 a member. */
	public int joinState(Circle c, String accountId) {
		if (c.memberIds.contains(accountId)) {
			return 2;
		}
		Membership m = membership(c, accountId);
		return m != null && m.state == PENDING ? 1 : 0;
	}

	/** The circle as the lists show it to an account. */
	Map<String, Object> view(Circle c, String accountId) {
		return LocalServer.map("circleId", c.circleId, "circleName", c.circleName, "circleIconUrl", c.circleIconUrl,
				"circleMemo", c.circleMemo, "url", c.url, "circleType", c.circleType, "joinState",
				joinState(c, accountId), "updateCnt", 0);
	}

	/** The address of a circle icon by the picId its upload got (addPic.do, picType 5, kept by Topics), or null. */
	private String icon(String picId) {
		Topics.Pic p = server.topics.pic(picId);
		return p == null || p.picType != Topics.PHOTO ? null : p.picUrl;
	}

	private int created(String accountId) {
		int n = 0;
		for (Circle c : byId.values()) {
			if (c.adminId.equals(accountId)) {
				n++;
			}
		}
		return n;
	}

	private void leave(Membership m) {
		m.state = GONE;
		m.exitDatetime = now();
	}

	private static Map<String, Object> done(String msg) {
		Map<String, Object> m = LocalServer.ok(null);
		m.put("msg", msg);
		return m;
	}

	interface AsAccount {
		Object handle(Accounts.Account a) throws Exception;
	}

	interface InCircle {
		Object handle(Accounts.Account a, Circle circle) throws Exception;
	}

	interface OnApproval {
		Object handle(Accounts.Account a, Membership m, Circle circle) throws Exception;
	}

	private Object signedIn(LocalServer.Call c, AsAccount then) throws Exception {
		Accounts.Account a = server.accounts.session(c);
		return a == null ? Accounts.notLoggedIn() : then.handle(a);
	}

	private Object inCircle(LocalServer.Call c, String circleId, InCircle then) throws Exception {
		return signedIn(c, a -> {
			Circle circle = byId(circleId);
			return circle == null ? LocalServer.fail("1500013", "圈子不存在") : then.handle(a, circle);
		});
	}

	private Object asAdmin(LocalServer.Call c, String circleId, InCircle then) throws Exception {
		return inCircle(c, circleId, (a, circle) -> a.accountId.equals(circle.adminId) ? then.handle(a, circle)
				: LocalServer.fail("1500014", "只有圈主可以修改圈子"));
	}

	/** A request to join by the call's approvalId, for the admin of its circle. */
	private Object approval(LocalServer.Call c, OnApproval then) throws Exception {
		return signedIn(c, a -> {
			Membership m = approval(c.param("approvalId"));
			Circle circle = m == null ? null : byId(m.circleId);
			if (circle == null) {
				return LocalServer.fail("1500015", "申请不存在");
			}
			if (!a.accountId.equals(circle.adminId)) {
				return LocalServer.fail("1500016", "只有圈主可以审核");
			}
			return then.handle(a, m, circle);
		});
	}

	/** The refreshTime a first page hands out (now), or the one a later page brings back. */
	static long refreshTime(String given) {
		try {
			return given == null || given.isEmpty() ? System.currentTimeMillis() : Long.parseLong(given.trim());
		} catch (NumberFormatException e) {
			return System.currentTimeMillis();
		}
	}

	/** Page pageNo (from 1) of pageCnt items. */
	static <T> List<T> page(List<T> all, String pageNo, String pageCnt) {
		int no = Math.max(1, parse(pageNo, 1));
		int cnt = Math.max(1, parse(pageCnt, 10));
		long from = (long) (no - 1) * cnt;
		if (from >= all.size()) {
			return new ArrayList<>();
		}
		return new ArrayList<>(all.subList((int) from, (int) Math.min(all.size(), from + cnt)));
	}

	private static int parse(String s, int otherwise) {
		try {
			return Integer.parseInt(String.valueOf(s).trim());
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}

	private static String nonNull(String s) {
		return s == null ? "" : s;
	}

	static String now() {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		f.setTimeZone(Albums.ZONE);
		return f.format(new Date());
	}
}

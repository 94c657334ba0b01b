package localserver;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Part of the local server (stand-in for the app's servers): families, their members (role, upload right) and
 * babies, the invites that let others join a family or a circle, and what a family's space holds. The fields of
 * Family and Baby are the JSON names the app reads.
 */
public class Families {

	/** Space a family may fill, in bytes. */
	public static final long SPACE = 5L * 1024 * 1024 * 1024;
	/** joinType of an invite (and of a member who came by one): "0" a family, "1" a circle. */
	public static final String FAMILY = "0";
	public static final String CIRCLE = "1";

	public static class Baby {
		public String babyId;
		public String babyName;
		public String babySex;
		public String familyId;
		/** yyyy-MM-dd, as the album's Baby reads it. */
		public String birthdayString;
		/** yyyy-MM-dd HH:mm:ss, as the family screens' BabyDetail reads it. */
		public String birthday;
		public String constellation = "";
		public String iconUrl = "";
		public String createdDatetime;
	}

	public static class Member {
		public String memberId;
		public String roleName;
		/** 0: may upload to the family's album; 1: may not. */
		public int uploadAuth;
		/** How the member came: "1" created the family, "0" joined by an invite. */
		public String joinType;
		public String joinDatetime;
	}

	public static class Family {
		public String familyId;
		public String familyName;
		public String familyIcon = "";
		public String creatorId;
		public String memberCount;
		public List<Baby> babyList = new ArrayList<>();
		transient List<Member> members = new ArrayList<>();
		transient String createdDatetime;

		public Member member(String accountId) {
			for (Member m : members) {
				if (m.memberId.equals(accountId)) {
					return m;
				}
			}
			return null;
		}

		public Baby baby(String babyId) {
			for (Baby b : babyList) {
				if (b.babyId.equals(babyId)) {
					return b;
				}
			}
			return null;
		}
	}

	/** An invite: the family or circle it opens, and who handed it out. */
	public static class Invite {
		public String inviteCode;
		public String joinType;
		public String objId;
		public String inviterId;
	}

	private final LocalServer server;
	private final Map<String, Family> byId = new ConcurrentHashMap<>();
	private final Map<String, Invite> invites = new ConcurrentHashMap<>();
	private final SecureRandom random = new SecureRandom();
	private int nextId = 20001;

	Families(LocalServer s) {
		server = s;
		s.api("family/getFamilyList.do", c -> {
			Accounts.Account a = s.accounts.session(c);
			if (a == null) {
				return Accounts.notLoggedIn();
			}
			return LocalServer.ok(of(a.accountId));
		});
		s.api("family/addFamily.do", this::addFamily);
		s.api("family/getMember.do", c -> asMember(c, (a, f) -> {
			List<Map<String, Object>> list = new ArrayList<>();
			for (Member m : f.members) {
				list.add(memberJson(f, m));
			}
			return LocalServer.ok(list);
		}));
		s.api("family/getMemberDetail.do", c -> asMember(c, (a, f) -> {
			Member m = f.member(String.valueOf(c.param("memberId")));
			return m == null ? LocalServer.fail("200032", "该成员不在家庭中") : LocalServer.ok(memberJson(f, m));
		}));
		s.api("family/updateFamily.do", c -> asCreator(c, (a, f) -> {
			String icon = c.param("iconUrl");
			if (icon != null && !icon.isEmpty() && stored(icon) == null) {
				return LocalServer.fail("200037", "图片不存在");
			}
			String name = c.param("familyName");
			if (name != null && (name.trim().isEmpty() || name.length() > 16)) {
				return LocalServer.fail("00001", "家庭名称不正确");
			}
			synchronized (this) {
				if (icon != null && !icon.isEmpty()) {
					f.familyIcon = icon;
				}
				if (name != null) {
					f.familyName = name;
				}
			}
			return LocalServer.ok(f);
		}));
		s.api("family/unJoinFamily.do", c -> asMember(c, (a, f) -> {
			leave(f, a.accountId);
			return LocalServer.ok(null);
		}));
		s.api("family/setMemberRole.do", this::setMemberRole);
		s.api("family/delMember.do", c -> asCreator(c, (a, f) -> {
			String memberId = String.valueOf(c.param("memberId"));
			if (memberId.equals(f.creatorId)) {
				return LocalServer.fail("200033", "不能移出家庭创建者");
			}
			if (f.member(memberId) == null) {
				return LocalServer.fail("200032", "该成员不在家庭中");
			}
			leave(f, memberId);
			return LocalServer.ok(null);
		}));
		s.api("family/getSpaceDetail.do", c -> asMember(c, (a, f) -> {
			long used = usedSpace(f.familyId);
			return LocalServer.ok(LocalServer.map("familyId", f.familyId, "familyName", f.familyName,
					"familyCreatorId", f.creatorId, "familyDatetime", f.createdDatetime, "familyUsedSpace",
					String.valueOf(used), "familyResidualSpace", String.valueOf(Math.max(0, SPACE - used)),
					"isExtendSpace", false, "extendSpaceUrl", ""));
		}));
		s.api("family/getSpaceInfo.do", this::spaceInfo);
		s.api("baby/getBabyList.do", c -> asMember(c, (a, f) -> LocalServer.ok(f.babyList)));
		s.api("baby/addBaby.do", c -> asCreator(c, (a, f) -> {
			String date = day(c.param("birthday"));
			if (blank(c.param("babyName")) || date == null) {
				return LocalServer.fail("00001", "宝宝信息不完整");
			}
			if (!iconOk(c.param("iconUrl"))) {
				return LocalServer.fail("200037", "图片不存在");
			}
			Baby b = addBaby(f, c.param("babyName"), c.param("sex"), date);
			b.constellation = nonNull(c.param("constellation"));
			b.iconUrl = nonNull(c.param("iconUrl"));
			return LocalServer.ok(b);
		}));
		s.api("baby/updateBaby.do", c -> asCreator(c, (a, f) -> {
			Baby b = f.baby(String.valueOf(c.param("babyId")));
			if (b == null) {
				return LocalServer.fail("200036", "宝宝不存在");
			}
			String date = day(c.param("birthday"));
			if (blank(c.param("babyName")) || date == null) {
				return LocalServer.fail("00001", "宝宝信息不完整");
			}
			if (!iconOk(c.param("iconUrl"))) {
				return LocalServer.fail("200037", "图片不存在");
			}
			synchronized (this) {
				b.babyName = c.param("babyName");
				b.babySex = c.param("sex");
				setBirthday(b, date);
				b.constellation = nonNull(c.param("constellation"));
				if (!blank(c.param("iconUrl"))) {
					b.iconUrl = c.param("iconUrl");
				}
			}
			return LocalServer.ok(b);
		}));
		s.api("baby/delBaby.do", c -> asCreator(c, (a, f) -> {
			Baby b = f.baby(String.valueOf(c.param("babyId")));
			if (b == null) {
				return LocalServer.fail("200036", "宝宝不存在");
			}
			synchronized (this) {
				f.babyList.remove(b);
			}
			return LocalServer.ok(null);
		}));
		s.api("family/getInviteUrl.do", c -> asMember(c, (a, f) -> LocalServer.ok(inviteUrl(FAMILY, f.familyId, a))));
		s.api("family/getInviteUrlV2.do", c -> {
			Accounts.Account a = s.accounts.session(c);
			if (a == null) {
				return Accounts.notLoggedIn();
			}
			String type = String.valueOf(c.param("inviteType"));
			String objId = String.valueOf(c.param("objId"));
			if (FAMILY.equals(type)) {
				Family f = byId(objId);
				if (f == null || f.member(a.accountId) == null) {
					return LocalServer.fail("200032", "您不是该家庭成员");
				}
			} else if (CIRCLE.equals(type)) {
				Circles.Circle circle = s.circles.byId(objId);
				if (circle == null || !circle.memberIds.contains(a.accountId)) {
					return LocalServer.fail("00001", "您不在该圈子中");
				}
			} else {
				return LocalServer.fail("00001", "参数错误");
			}
			return LocalServer.ok(inviteUrl(type, objId, a));
		});
		s.api("family/joinFamilyUrl.do", c -> {
			Accounts.Account a = s.accounts.session(c);
			if (a == null) {
				return Accounts.notLoggedIn();
			}
			Invite inv = invite(c.param("inviteCode"));
			if (inv != null && CIRCLE.equals(inv.joinType)) {
				return s.circles.invited(inv.objId);
			}
			Family f = inv == null || !FAMILY.equals(inv.joinType) ? null : byId(inv.objId);
			if (f == null) {
				return LocalServer.fail("200034", "邀请码无效");
			}
			if (f.member(a.accountId) != null) {
				return LocalServer.fail("200035", "你已经是该家庭的成员");
			}
			String babyName = f.babyList.isEmpty() ? "" : f.babyList.get(0).babyName;
			return LocalServer.ok(LocalServer.map("babyName", babyName, "familyUrl", f.familyIcon, "familyId",
					f.familyId, "familyName", f.familyName));
		});
		s.api("family/joinFamily.do", c -> {
			Accounts.Account a = s.accounts.session(c);
			if (a == null) {
				return Accounts.notLoggedIn();
			}
			Invite inv = invite(c.param("inviteCode"));
			Family f = byId(c.param("familyId"));
			if (inv == null || f == null || !FAMILY.equals(inv.joinType) || !inv.objId.equals(f.familyId)) {
				return LocalServer.fail("200034", "邀请码无效");
			}
			synchronized (this) {
				if (f.member(a.accountId) != null) {
					return LocalServer.fail("200035", "你已经是该家庭的成员");
				}
				Member m = join(f, a, nonNull(c.param("roleName")));
				m.joinType = c.param("joinType");
			}
			return LocalServer.ok(null);
		});
		s.api("wap/invite.htm", this::invitePage);
	}

	/**
	 * The page an invite link opens in the phone's browser: its link is the app's own (scheme babeshow, the same
	 * part after "$"), which Android hands to WapEntryActivity.
	 */
	private LocalServer.Reply invitePage(LocalServer.Call c) {
		Invite inv = invite(c.param("inviteCode"));
		if (inv == null) {
			return new LocalServer.Reply(404, "text/plain", "no such invite".getBytes(StandardCharsets.UTF_8));
		}
		return Accounts.page("红孩子相册邀请", "<p><a href=\"babeshow://invite?$joinType=" + inv.joinType
				+ "&amp;inviteCode=" + inv.inviteCode + "\">打开红孩子相册，加入" + (FAMILY.equals(inv.joinType) ? "家庭" : "圈子")
				+ "</a></p>");
	}

	/** Makes a family with its creator as the first member, as creating a family does. */
	public synchronized Family create(Accounts.Account creator, String name, String roleName) {
		Family f = new Family();
		f.familyId = String.valueOf(nextId++);
		f.familyName = name;
		f.creatorId = creator.accountId;
		f.createdDatetime = now();
		join(f, creator, roleName).joinType = "1";
		byId.put(f.familyId, f);
		return f;
	}

	/** Adds a member to the family. */
	public synchronized Member join(Family f, Accounts.Account a, String roleName) {
		Member m = new Member();
		m.memberId = a.accountId;
		m.roleName = roleName;
		m.joinDatetime = now();
		f.members.add(m);
		f.memberCount = String.valueOf(f.members.size());
		return m;
	}

	/** Adds a baby to the family; birthday yyyy-MM-dd. */
	public synchronized Baby addBaby(Family f, String name, String sex, String birthday) {
		Baby b = new Baby();
		b.babyId = String.valueOf(nextId++);
		b.babyName = name;
		b.babySex = sex;
		b.familyId = f.familyId;
		setBirthday(b, birthday);
		b.createdDatetime = now();
		f.babyList.add(b);
		return b;
	}

	public Family byId(String familyId) {
		return familyId == null ? null : byId.get(familyId.trim());
	}

	/** The families the account belongs to, oldest first. */
	public List<Family> of(String accountId) {
		List<Family> list = new ArrayList<>();
		for (Family f : byId.values()) {
			if (f.member(accountId) != null) {
				list.add(f);
			}
		}
		list.sort((x, y) -> x.familyId.compareTo(y.familyId));
		return list;
	}

	/**
	 * The invite link an account hands out for a family ("0") or circle ("1"): a web address whose part after
	 * "$" is joinType=<type>&inviteCode=<code>, as the app's invite parsing (FunctionUtil.toInviteUse) reads it.
	 * One code per family or circle, made on first use.
	 */
	public synchronized String inviteUrl(String joinType, String objId, Accounts.Account inviter) {
		Invite inv = null;
		for (Invite i : invites.values()) {
			if (i.joinType.equals(joinType) && i.objId.equals(objId)) {
				inv = i;
			}
		}
		if (inv == null) {
			inv = new Invite();
			String alphabet = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
			StringBuilder code = new StringBuilder();
			do {
				code.setLength(0);
				for (int i = 0; i < 8; i++) {
					code.append(alphabet.charAt(random.nextInt(alphabet.length())));
				}
			} while (invites.containsKey(code.toString()));
			inv.inviteCode = code.toString();
			inv.joinType = joinType;
			inv.objId = objId;
			inv.inviterId = inviter.accountId;
			invites.put(inv.inviteCode, inv);
		}
		return server.host() + "wap/invite.htm?$joinType=" + joinType + "&inviteCode=" + inv.inviteCode;
	}

	/** The invite a code names, or null. */
	public Invite invite(String inviteCode) {
		return inviteCode == null ? null : invites.get(inviteCode.trim());
	}

	/** Bytes the family's album pictures fill. */
	public long usedSpace(String familyId) {
		long used = 0;
		for (Albums.Day d : server.albums.days(familyId)) {
			for (Albums.Pic p : d.pics) {
				Files.Stored f = stored(p.rpicUrl);
				if (f != null) {
					used += f.bytes.length;
				}
			}
		}
		return used;
	}

	private interface FamilyRoute {
		Object handle(Accounts.Account a, Family f) throws Exception;
	}

	/** Runs the route for a signed-in member of the family the call names (familyId). */
	private Object asMember(LocalServer.Call c, FamilyRoute r) throws Exception {
		Accounts.Account a = server.accounts.session(c);
		if (a == null) {
			return Accounts.notLoggedIn();
		}
		Family f = byId(c.param("familyId"));
		if (f == null || f.member(a.accountId) == null) {
			return LocalServer.fail("200032", "您不是该家庭成员");
		}
		return r.handle(a, f);
	}

	/** Runs the route for the signed-in creator of the family the call names. */
	private Object asCreator(LocalServer.Call c, FamilyRoute r) throws Exception {
		return asMember(c, (a, f) -> a.accountId.equals(f.creatorId) ? r.handle(a, f)
				: LocalServer.fail("200033", "您不是家庭创建者，没有权限"));
	}

	private Object addFamily(LocalServer.Call c) {
		Accounts.Account a = server.accounts.session(c);
		if (a == null) {
			return Accounts.notLoggedIn();
		}
		String name = c.param("familyName");
		if (blank(name)) {
			return LocalServer.fail("00001", "家庭名称不能为空");
		}
		if (!iconOk(c.param("familyIcon")) || !iconOk(c.param("babyIconUrl"))) {
			return LocalServer.fail("200037", "图片不存在");
		}
		String birthday = day(c.param("babyBirthday"));
		if (!blank(c.param("babyName")) && birthday == null) {
			return LocalServer.fail("00001", "宝宝生日不正确");
		}
		Family f = create(a, name, nonNull(c.param("parentRole")));
		f.members.get(0).joinType = c.param("joinType");
		f.familyIcon = nonNull(c.param("familyIcon"));
		if (!blank(c.param("babyName"))) {
			Baby b = addBaby(f, c.param("babyName"), c.param("babySex"), birthday);
			b.constellation = nonNull(c.param("constellation"));
			b.iconUrl = nonNull(c.param("babyIconUrl"));
		}
		return LocalServer.ok(f);
	}

	/**
	 * Changes a member's role (roleName) or upload right (isUpload "true"/"false"). otherAccountId "0" is the
	 * caller: anyone may set their own role; the creator sets the others' roles and upload rights.
	 */
	private Object setMemberRole(LocalServer.Call c) throws Exception {
		return asMember(c, (a, f) -> {
			String other = String.valueOf(c.param("otherAccountId"));
			Member m = f.member("0".equals(other) ? a.accountId : other);
			if (m == null) {
				return LocalServer.fail("200032", "该成员不在家庭中");
			}
			boolean creator = a.accountId.equals(f.creatorId);
			boolean self = m.memberId.equals(a.accountId);
			String role = c.param("roleName");
			String upload = c.param("isUpload");
			if ((!self && !creator) || (upload != null && (!creator || self))) {
				return LocalServer.fail("200033", "您不是家庭创建者，没有权限");
			}
			if (role != null && (role.trim().isEmpty() || role.length() > 10)) {
				return LocalServer.fail("00001", "角色名称不正确");
			}
			synchronized (this) {
				if (role != null) {
					m.roleName = role.trim();
				}
				if (upload != null) {
					m.uploadAuth = Boolean.parseBoolean(upload) ? 0 : 1;
				}
			}
			return LocalServer.ok(null);
		});
	}

	/**
	 * A member's pictures, newest first, a page at a time (pageNo from 1, pageCnt): type 1 the photos and videos
	 * they uploaded, 2 the baby shows they made, in the family named or in all of theirs when none is; 3 the
	 * pictures they favourited (the caller's own).
	 */
	private Object spaceInfo(LocalServer.Call c) {
		Accounts.Account a = server.accounts.session(c);
		if (a == null) {
			return Accounts.notLoggedIn();
		}
		String memberId = String.valueOf(c.param("memberId"));
		String type = String.valueOf(c.param("type"));
		List<Family> families = blank(c.param("familyId")) ? of(memberId) : new ArrayList<>();
		if (byId(c.param("familyId")) != null) {
			families.add(byId(c.param("familyId")));
		}
		List<String> familyIds = new ArrayList<>();
		for (Family f : families) {
			if (f.member(a.accountId) != null) {
				familyIds.add(f.familyId);
			}
		}
		List<Albums.Pic> pics = new ArrayList<>();
		if ("1".equals(type)) {
			for (String familyId : familyIds) {
				for (Albums.Day d : server.albums.days(familyId)) {
					for (Albums.Pic p : d.pics) {
						if (memberId.equals(p.creatorId) && (p.picType == Albums.PHOTO || p.picType == Albums.VIDEO)) {
							pics.add(p);
						}
					}
				}
			}
		} else if ("2".equals(type)) {
			for (Shows.Show show : server.shows.madeBy(memberId)) {
				if (!"1".equals(show.picDeleted) && familyIds.contains(show.familyId)) {
					pics.add(show);
				}
			}
		} else if ("3".equals(type) && memberId.equals(a.accountId)) {
			pics.addAll(server.albums.favourites(memberId));
		} else {
			return LocalServer.fail("00001", "参数错误");
		}
		if (!"3".equals(type)) {
			pics.sort((x, y) -> Long.compare(Long.parseLong(y.picId), Long.parseLong(x.picId)));
		}
		int pageNo = Math.max(1, intParam(c.param("pageNo"), 1));
		int pageCnt = Math.max(1, intParam(c.param("pageCnt"), 20));
		List<Object> list = new ArrayList<>();
		for (int i = (pageNo - 1) * pageCnt; i < Math.min(pics.size(), pageNo * pageCnt); i++) {
			list.add(server.albums.picJson(pics.get(i), a));
		}
		return LocalServer.ok(LocalServer.map("list", list));
	}

	/** A member leaves (or is removed); when the creator leaves, the family and its album are cleared. */
	private synchronized void leave(Family f, String accountId) {
		if (accountId.equals(f.creatorId)) {
			byId.remove(f.familyId);
			for (Albums.Day d : server.albums.days(f.familyId)) {
				for (Albums.Pic p : d.pics) {
					server.albums.remove(p);
				}
			}
			invites.values().removeIf(i -> FAMILY.equals(i.joinType) && i.objId.equals(f.familyId));
			return;
		}
		f.members.remove(f.member(accountId));
		f.memberCount = String.valueOf(f.members.size());
	}

	private Map<String, Object> memberJson(Family f, Member m) {
		Accounts.Account a = server.accounts.byId(m.memberId);
		return LocalServer.map("memberId", m.memberId, "familyId", f.familyId, "familyName", f.familyName,
				"nickname", a == null ? "" : a.nickName, "iconUrl", a == null ? "" : a.iconUrl, "roleName",
				m.roleName, "uploadAuth", m.uploadAuth, "joinType", m.joinType, "joinDatetime", m.joinDatetime);
	}

	private Files.Stored stored(String url) {
		Files.Stored f = server.files.byUrl(url);
		return f != null && f.bytes != null ? f : null;
	}

	/** An icon the app sends is empty or a file stored here. */
	private boolean iconOk(String url) {
		return blank(url) || stored(url) != null;
	}

	private static void setBirthday(Baby b, String day) {
		b.birthdayString = day;
		b.birthday = day + " 00:00:00";
	}

	/** A date the app sends ("yyyy-M-d", or the stored "yyyy-MM-dd HH:mm:ss") as yyyy-MM-dd, or null. */
	static String day(String s) {
		if (blank(s)) {
			return null;
		}
		try {
			SimpleDateFormat in = new SimpleDateFormat("yyyy-M-d");
			in.setLenient(false);
			return new SimpleDateFormat("yyyy-MM-dd").format(in.parse(s.trim()));
		} catch (ParseException e) {
			return null;
		}
	}

	private static int intParam(String s, int otherwise) {
		try {
			return Integer.parseInt(String.valueOf(s).trim());
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}

	private static boolean blank(String s) {
		return s == null || s.trim().isEmpty();
	}

	private static String nonNull(String s) {
		return s == null ? "" : s;
	}

	private static String now() {
		return Albums.format("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis());
	}
}

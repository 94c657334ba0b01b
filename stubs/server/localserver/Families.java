package localserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Part of the local server (stand-in for the app's servers): families, their members and babies. The fields of
 * Family and Baby are the JSON names the app reads.
 */
public class Families {

	public static class Baby {
		public String babyId;
		public String babyName;
		public String babySex;
		public String familyId;
		public String birthdayString;
		public String constellation = "";
		public String iconUrl = "";
		public String createdDatetime;
	}

	public static class Member {
		public String memberId;
		public String roleName;
		public int uploadAuth;
	}

	public static class Family {
		public String familyId;
		public String familyName;
		public String familyIcon = "";
		public String creatorId;
		public String memberCount;
		public List<Baby> babyList = new ArrayList<>();
		transient List<Member> members = new ArrayList<>();

		public Member member(String accountId) {
			for (Member m : members) {
				if (m.memberId.equals(accountId)) {
					return m;
				}
			}
			return null;
		}
	}

	private final LocalServer server;
	private final Map<String, Family> byId = new ConcurrentHashMap<>();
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
	}

	/** Makes a family with its creator as the first member, as creating a family does. */
	public synchronized Family create(Accounts.Account creator, String name, String roleName) {
		Family f = new Family();
		f.familyId = String.valueOf(nextId++);
		f.familyName = name;
		f.creatorId = creator.accountId;
		join(f, creator, roleName);
		byId.put(f.familyId, f);
		return f;
	}

	/** Adds a member to the family. */
	public synchronized Member join(Family f, Accounts.Account a, String roleName) {
		Member m = new Member();
		m.memberId = a.accountId;
		m.roleName = roleName;
		f.members.add(m);
		f.memberCount = String.valueOf(f.members.size());
		return m;
	}

	/** Adds a baby to the family. */
	public synchronized Baby addBaby(Family f, String name, String sex, String birthday) {
		Baby b = new Baby();
		b.babyId = String.valueOf(nextId++);
		b.babyName = name;
		b.babySex = sex;
		b.familyId = f.familyId;
		b.birthdayString = birthday;
		b.createdDatetime = birthday;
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
}

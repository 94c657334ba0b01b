package localserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Part of the local server (stand-in for the app's servers): the messages each account receives. They are made
 * from what happens in the server (a comment or like on a picture or a day, a join request, a reply in a topic:
 * the events the other parts publish), from the upload notice the app sends after an upload (msg/addMsg.do) and
 * by the operators (system, e.g. a notice with a link). The lists show the unread messages, the history the read
 * ones. Also answers picture/getPicNewList.do: the pictures an upload notice names. The fields of Msg are the JSON
 * names of the app's MessageItem.
 */
public class Messages {

	/** Kinds of message (msgTypeId) made here. */
	public static final String UPLOAD = "1";
	public static final String COMMENT = "2";
	public static final String SYSTEM = "4";
	public static final String DIARY = "6";
	public static final String JOIN = "7";
	public static final String TOPIC = "8";
	public static final String REPLY = "10";
	public static final String FEEDBACK = "11";

	/** The kinds of the notice list (msgType 1 of delAllMsg.do, countType 1) and of the comment list (2). */
	static final List<String> NOTICES = List.of("1", "3", "4", "7");
	static final List<String> COMMENTS = List.of("2", "6", "8", "9", "10");

	/** One message to one account. */
	public static class Msg {
		public String msgId;
		public String msgTypeId;
		public String msgSenderId;
		public String msgSenderName;
		public String msgSenderIconUrl = "";
		public String msgReceiverId;
		public String msgContent;
		public String msgSendDatetime;
		/** "0" unread, "1" read. */
		public String msgState = "0";
		/** What the message is about: picture ids, a day's id, or a link. */
		public String msgPicIds = "";
		public String msgPicUrl = "";
		public String msgTargetId = "";
		public String msgTargetType = "";
		public String msgTargetTitle = "";
		public String msgTargetIconUrl = "";
		public String msgContentPicUrl = "";
		/** A like (counted as praise); a system message and whether msg/getSysMsg.do has handed it out. */
		transient boolean praise;
		transient boolean system;
		transient boolean pushed;
		transient long readAt;
	}

	private interface Answer {
		Object answer(Accounts.Account a, LocalServer.Call c) throws Exception;
	}

	private final LocalServer server;
	private final List<Msg> msgs = new ArrayList<>();
	private final AtomicLong nextId = new AtomicLong(700001);

	Messages(LocalServer s) {
		server = s;
		s.subscribe(LocalServer.COMMENTED, this::commented);
		s.subscribe(LocalServer.FAVOURITED, this::favourited);
		s.subscribe(LocalServer.JOIN_REQUESTED, this::joinRequested);
		s.subscribe(LocalServer.REPLIED, this::replied);
		api("msg/addMsg.do", this::addMsg);
		api("msg/getNoticeMsgList.do", (a, c) -> LocalServer.ok(page(unread(a, NOTICES), c)));
		api("msg/getCommentMsgList.do", (a, c) -> LocalServer.ok(page(unread(a, COMMENTS), c)));
		api("msg/getMsgList.do", (a, c) -> LocalServer.ok(unread(a, null)));
		api("msg/getHistroyMsgList.do", this::history);
		api("msg/readMsg.do", this::read);
		api("msg/delMsg.do", this::delete);
		api("msg/delAllMsg.do", (a, c) -> {
			deleteAll(a, "1".equals(c.param("msgType")) ? NOTICES : COMMENTS);
			return LocalServer.ok(null);
		});
		api("msg/getMsgCount.do", (a, c) -> LocalServer.ok(
				String.valueOf(unread(a, "1".equals(c.param("countType")) ? NOTICES : COMMENTS).size())));
		api("msg/getMsgCountV2.do", this::counts);
		api("msg/getSysMsg.do", this::systemToSend);
		api("picture/getPicNewList.do", this::newPictures);
	}

	/** A route that answers only a signed-in account. */
	private void api(String path, Answer answer) {
		server.api(path, c -> {
			Accounts.Account a = server.accounts.session(c);
			return a == null ? Accounts.notLoggedIn() : answer.answer(a, c);
		});
	}

	/** Stores a system message to the account, as the service's operators send one (link: a URL or kind_target). */
	public Msg system(Accounts.Account to, String msgTypeId, String content, String link) {
		Msg m = message(msgTypeId, null, to.accountId);
		m.msgSenderName = "系统消息";
		m.msgContent = content;
		m.msgPicIds = link == null ? "" : link;
		m.msgPicUrl = m.msgPicIds;
		m.system = true;
		return store(m);
	}

	/** Every message the account has, newest first. */
	public synchronized List<Msg> of(String accountId) {
		List<Msg> list = new ArrayList<>();
		for (int i = msgs.size() - 1; i >= 0; i--) {
			if (msgs.get(i).msgReceiverId.equals(accountId)) {
				list.add(msgs.get(i));
			}
		}
		return list;
	}

	private Msg message(String kind, String fromId, String toId) {
		Msg m = new Msg();
		m.msgId = String.valueOf(nextId.getAndIncrement());
		m.msgTypeId = kind;
		m.msgReceiverId = toId;
		m.msgSendDatetime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		Accounts.Account from = fromId == null ? null : server.accounts.byId(fromId);
		if (from != null) {
			m.msgSenderId = from.accountId;
			m.msgSenderName = from.nickName;
			m.msgSenderIconUrl = from.iconUrl;
		}
		return m;
	}

	private synchronized Msg store(Msg m) {
		msgs.add(m);
		return m;
	}

	/** A message from one account to another, or null when someone acts on his own things. */
	private Msg between(String kind, Map<String, Object> e) {
		String from = (String) e.get("accountId");
		String to = (String) e.get("toAccountId");
		if (to == null || to.equals(from)) {
			return null;
		}
		Msg m = message(kind, from, to);
		m.msgContent = (String) e.get("content");
		return m;
	}

	/** A comment on a picture (opened through its detail) or on a day (opened as the day). */
	private void commented(Map<String, Object> e) {
		String picId = (String) e.get("picId");
		Msg m = between(picId != null ? COMMENT : DIARY, e);
		if (m == null) {
			return;
		}
		if (picId != null) {
			Albums.Pic p = server.albums.pic(picId);
			m.msgPicIds = picId;
			m.msgPicUrl = p == null ? "" : p.thubmnailUrl;
		} else {
			Albums.Day d = server.albums.dayById((String) e.get("diaryId"));
			m.msgPicIds = (String) e.get("diaryId");
			m.msgTargetTitle = d == null ? "" : d.diaryDateString;
		}
		store(m);
	}

	/** A like on a picture: shown with the picture, opened as the day it belongs to. */
	private void favourited(Map<String, Object> e) {
		Albums.Pic p = server.albums.pic((String) e.get("picId"));
		Msg m = between(p != null && p.diaryId != null ? DIARY : COMMENT, e);
		if (m == null) {
			return;
		}
		m.msgContent = "赞了你的照片";
		m.msgPicIds = DIARY.equals(m.msgTypeId) ? p.diaryId : (String) e.get("picId");
		m.msgPicUrl = p == null ? "" : p.thubmnailUrl;
		m.msgTargetTitle = p == null ? "" : p.diaryDateString;
		m.praise = true;
		store(m);
	}

	/** A request to join a circle, to its admin: opens the approval (approvalId, when the event carries it). */
	private void joinRequested(Map<String, Object> e) {
		Msg m = between(JOIN, e);
		if (m == null) {
			return;
		}
		Circles.Circle c = server.circles.byId((String) e.get("circleId"));
		String words = (String) e.get("content");
		m.msgContent = "申请加入" + (c == null ? "圈子" : "“" + c.circleName + "”")
				+ (words == null || words.isEmpty() ? "" : "：" + words);
		m.msgTargetType = "2";
		m.msgTargetId = e.get("approvalId") == null ? "" : String.valueOf(e.get("approvalId"));
		store(m);
	}

	/**
	 * A reply in a topic: one to my topic ("took part in the topic") opens the topic's page, one to my reply (replyId
	 * set) opens the reply's page.
	 */
	private void replied(Map<String, Object> e) {
		String replyId = (String) e.get("replyId");
		Msg m = between(replyId == null ? TOPIC : REPLY, e);
		if (m == null) {
			return;
		}
		m.msgTargetType = "0";
		m.msgPicIds = replyId != null ? server.host() + "wap/reply/" + replyId
				: server.host() + "wap/topic/" + e.get("topicId");
		store(m);
	}

	/** msg/addMsg.do: the notice of an upload (content, type, picIds) to the family's other members. */
	private Object addMsg(Accounts.Account a, LocalServer.Call c) {
		Families.Family f = server.families.byId(c.param("familyId"));
		if (f == null || f.member(a.accountId) == null) {
			return LocalServer.fail("1", "家庭不存在");
		}
		String picIds = c.param("picIds") == null ? "" : c.param("picIds");
		Albums.Pic first = server.albums.pic(picIds.split(",")[0]);
		for (Families.Member member : new ArrayList<>(f.members)) {
			if (member.memberId.equals(a.accountId)) {
				continue;
			}
			Msg m = message(c.param("type") == null ? UPLOAD : c.param("type"), a.accountId, member.memberId);
			m.msgContent = c.param("content");
			m.msgPicIds = picIds;
			m.msgPicUrl = first == null ? "" : first.thubmnailUrl;
			store(m);
		}
		return LocalServer.ok(null);
	}

	/** The account's unread messages of the kinds (all kinds when null), newest first. */
	private List<Msg> unread(Accounts.Account a, List<String> kinds) {
		List<Msg> list = new ArrayList<>();
		for (Msg m : of(a.accountId)) {
			if ("0".equals(m.msgState) && (kinds == null || kinds.contains(m.msgTypeId))) {
				list.add(m);
			}
		}
		return list;
	}

	/** msg/getHistroyMsgList.do: the messages read up to refreshTime (the first page's time), newest first. */
	private Object history(Accounts.Account a, LocalServer.Call c) {
		String since = c.param("refreshTime");
		long until = System.currentTimeMillis();
		try {
			until = Long.parseLong(since);
		} catch (NumberFormatException e) {
			// the first page: counted from now
		}
		List<Msg> list = new ArrayList<>();
		for (Msg m : of(a.accountId)) {
			if ("1".equals(m.msgState) && m.readAt <= until) {
				list.add(m);
			}
		}
		return LocalServer.ok(LocalServer.map("refreshTime", String.valueOf(until), "accountMsgList", page(list, c)));
	}

	/** msg/readMsg.do: msgIds "id#type", or several joined by "-". */
	private Object read(Accounts.Account a, LocalServer.Call c) {
		String ids = c.param("msgIds") == null ? "" : c.param("msgIds");
		long now = System.currentTimeMillis();
		for (String one : ids.split("-")) {
			Msg m = find(one.split("#")[0]);
			if (m != null && m.msgReceiverId.equals(a.accountId) && "0".equals(m.msgState)) {
				m.readAt = now;
				m.msgState = "1";
			}
		}
		return LocalServer.ok(null);
	}

	private synchronized Msg find(String msgId) {
		for (Msg m : msgs) {
			if (m.msgId.equals(msgId)) {
				return m;
			}
		}
		return null;
	}

	/** msg/delMsg.do: 8006 when the message is gone, 8007 when it is someone else's. */
	private synchronized Object delete(Accounts.Account a, LocalServer.Call c) {
		Msg m = find(c.param("msgId"));
		if (m == null) {
			return LocalServer.fail("8006", "消息不存在");
		}
		if (!m.msgReceiverId.equals(a.accountId)) {
			return LocalServer.fail("8007", "没有权限");
		}
		msgs.remove(m);
		return LocalServer.ok(null);
	}

	private synchronized void deleteAll(Accounts.Account a, List<String> kinds) {
		msgs.removeIf(m -> m.msgReceiverId.equals(a.accountId) && kinds.contains(m.msgTypeId));
	}

	/** msg/getMsgCountV2.do: unread likes, customer-service replies, and all other unread messages. */
	private Object counts(Accounts.Account a, LocalServer.Call c) {
		int praise = 0;
		int feedBack = 0;
		int other = 0;
		for (Msg m : unread(a, null)) {
			if (m.praise) {
				praise++;
			} else if (FEEDBACK.equals(m.msgTypeId)) {
				feedBack++;
			} else {
				other++;
			}
		}
		return LocalServer.ok(LocalServer.map("commentCnt", String.valueOf(other), "praiseCnt", String.valueOf(praise),
				"feedBackCnt", String.valueOf(feedBack)));
	}

	/** msg/getSysMsg.do: the system messages not handed out before, each once. */
	private synchronized Object systemToSend(Accounts.Account a, LocalServer.Call c) {
		List<Msg> list = new ArrayList<>();
		for (Msg m : of(a.accountId)) {
			if (m.system && !m.pushed) {
				m.pushed = true;
				list.add(m);
			}
		}
		return LocalServer.ok(list);
	}

	/** picture/getPicNewList.do: the pictures (picIds, comma-separated) still in a family of the account. */
	private Object newPictures(Accounts.Account a, LocalServer.Call c) {
		List<Albums.Pic> list = new ArrayList<>();
		for (String id : String.valueOf(c.param("picIds")).split(",")) {
			Albums.Pic p = server.albums.pic(id.trim());
			Families.Family f = p == null ? null : server.families.byId(p.familyId);
			if (f != null && f.member(a.accountId) != null) {
				list.add(p);
			}
		}
		return LocalServer.ok(page(list, c));
	}

	/** The page pageNo (from 1) of pageCnt items (20 when not given). */
	static <T> List<T> page(List<T> list, LocalServer.Call c) {
		int no = number(c.param("pageNo"), 1);
		int cnt = number(c.param("pageCnt"), 20);
		int from = Math.min(list.size(), Math.max(0, (no - 1) * cnt));
		return new ArrayList<>(list.subList(from, Math.min(list.size(), from + cnt)));
	}

	private static int number(String s, int otherwise) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}
}

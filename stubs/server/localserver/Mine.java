package localserver;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Part of the local server (stand-in for the app's servers): what the "my" tab talks to besides the account. The
 * settings the operators keep for the circles (sysconfig/getSysconfig/circle names the pages of the rank and points
 * rules, which are served under wap/topic/), and customer service: each account's conversation with the service (its
 * own messages, text or a picture it uploaded, and the operators' replies, which also reach the account as a
 * customer-service message), the written feedback, and the server's clock. The fields of Suggestion are the JSON names
 * of the app's ChatMsgEntity.
 */
public class Mine {

	/** The longest message the service takes, as the app limits it. */
	public static final int MAX_CONTENT = 140;
	/** The name the operators reply under. */
	public static final String SERVICE_NAME = "宝宝相册客服";

	/** One message of a conversation: the account's own (replyId "0") or an operator's reply. */
	public static class Suggestion {
		public String replyId;
		public String sugContent;
		/** 0 text, 1 a picture (sugContent is its address). */
		public int storeType;
		public String createdDatetime;
		/** The message's time in milliseconds: the one the app gave it, or the server's. */
		public String serverTimestamp;
		public String nickName;
		public String iconUrl;
		public String replyNickName;
		public String replyIconUrl;
		/** Whose conversation, and what the app told of itself and the contact the writer left. */
		public transient String accountId;
		public transient String appVersion;
		public transient String osVersion;
		public transient String deviceMode;
		public transient String contactNo;
	}

	/** One page of the rules the operators publish: its name under wap/topic/, title and paragraphs. */
	public static class RulePage {
		public final String name;
		public final String title;
		public final List<String> lines;

		RulePage(String name, String title, List<String> lines) {
			this.name = name;
			this.title = title;
			this.lines = lines;
		}
	}

	private final LocalServer server;
	private final List<Suggestion> suggestions = new ArrayList<>();
	private final Map<String, RulePage> config = new LinkedHashMap<>();
	private final AtomicLong nextReply = new AtomicLong(610001);

	Mine(LocalServer s) {
		server = s;
		rules("circle_rank", new RulePage("circle_rank.html", "圈子等级说明", List.of(
				"等级由积分决定，从L1到L10。", "每20积分升一级，满180积分为L10。")));
		rules("circle_point", new RulePage("circle_point.html", "积分规则", List.of(
				"在圈子里发表一个话题得5积分。", "回复一个话题得2积分。", "话题或回复被删除后，所得积分一并扣除。")));
		s.api("sysconfig/getSysconfig/circle", c -> {
			Map<String, Object> data = new LinkedHashMap<>();
			synchronized (config) {
				for (Map.Entry<String, RulePage> e : config.entrySet()) {
					data.put(e.getKey(), e.getValue().name);
				}
			}
			return LocalServer.ok(data);
		});
		s.api("msg/getServerTimestamp.do", c -> LocalServer.ok(String.valueOf(System.currentTimeMillis() / 1000)));
		s.api("msg/getSuggestionList.do", this::list);
		s.api("msg/addSuggestion.do", this::add);
	}

	/** Publishes a rules page under the sysconfig key (circle_rank, circle_point) and serves it at wap/topic/name. */
	public void rules(String key, RulePage page) {
		synchronized (config) {
			config.put(key, page);
		}
		server.api("wap/topic/" + page.name, c -> {
			StringBuilder html = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">\n<title>")
					.append(page.title).append("</title>\n")
					.append("<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\">\n</head><body>\n<h3>")
					.append(page.title).append("</h3>\n");
			for (String line : page.lines) {
				html.append("<p>").append(line).append("</p>\n");
			}
			html.append("</body></html>\n");
			return new LocalServer.Reply(200, "text/html;charset=UTF-8", html.toString().getBytes(StandardCharsets.UTF_8));
		});
	}

	/**
	 * msg/addSuggestion.do: a message of the signed-in account (content; storeType 1 a picture it uploaded, by its
	 * address; serverTimestamp the time the app gave it), or written feedback (with contactNo, no storeType).
	 */
	private Object add(LocalServer.Call c) {
		Accounts.Account a = server.accounts.session(c);
		if (a == null) {
			return Accounts.notLoggedIn();
		}
		String content = c.param("content") == null ? "" : c.param("content").trim();
		if (content.isEmpty()) {
			return LocalServer.fail("1", "请输入反馈信息");
		}
		if (content.length() > MAX_CONTENT) {
			return LocalServer.fail("1", "最多支持" + MAX_CONTENT + "个字符");
		}
		int storeType = "1".equals(c.param("storeType")) ? 1 : 0;
		if (storeType == 1) {
			Files.Stored f = server.files.byUrl(content);
			if (f == null || f.bytes == null) {
				return LocalServer.fail("1", "图片不存在");
			}
		}
		long time;
		try {
			time = Long.parseLong(c.param("serverTimestamp"));
		} catch (NumberFormatException e) {
			time = System.currentTimeMillis();
		}
		Suggestion m = message(a, time);
		m.replyId = "0";
		m.sugContent = content;
		m.storeType = storeType;
		m.nickName = a.nickName;
		m.iconUrl = a.iconUrl;
		m.appVersion = c.param("appVersion");
		m.osVersion = c.param("osVersion");
		m.deviceMode = c.param("deviceMode");
		m.contactNo = c.param("contactNo");
		return LocalServer.ok(null);
	}

	/**
	 * msg/getSuggestionList.do: the account's conversation by pages of pageCnt, page 1 the newest; each page oldest
	 * first. Reading it reads the customer-service messages the replies left.
	 */
	private Object list(LocalServer.Call c) {
		Accounts.Account a = server.accounts.session(c);
		if (a == null) {
			return Accounts.notLoggedIn();
		}
		List<Suggestion> all = conversation(a.accountId);
		int no = number(c.param("pageNo"), 1);
		int cnt = number(c.param("pageCnt"), 20);
		int end = Math.max(0, all.size() - Math.max(0, no - 1) * cnt);
		int start = Math.max(0, end - cnt);
		for (Messages.Msg msg : server.messages.of(a.accountId)) {
			if (Messages.FEEDBACK.equals(msg.msgTypeId) && "0".equals(msg.msgState)) {
				msg.readAt = System.currentTimeMillis();
				msg.msgState = "1";
			}
		}
		return LocalServer.ok(new ArrayList<>(all.subList(start, end)));
	}

	/** An operator's reply to the account, as the service's staff answer: it also tells the account it came. */
	public Suggestion reply(Accounts.Account to, String text) {
		Suggestion m = message(to, System.currentTimeMillis());
		m.replyId = String.valueOf(nextReply.getAndIncrement());
		m.sugContent = text;
		m.replyNickName = SERVICE_NAME;
		m.replyIconUrl = "";
		m.nickName = to.nickName;
		m.iconUrl = to.iconUrl;
		server.messages.system(to, Messages.FEEDBACK, SERVICE_NAME + "回复了你：" + text, null);
		return m;
	}

	/** The account's conversation, oldest first. */
	public List<Suggestion> conversation(String accountId) {
		List<Suggestion> list = new ArrayList<>();
		synchronized (suggestions) {
			for (Suggestion m : suggestions) {
				if (m.accountId.equals(accountId)) {
					list.add(m);
				}
			}
		}
		list.sort((x, y) -> Long.compare(Long.parseLong(x.serverTimestamp), Long.parseLong(y.serverTimestamp)));
		return list;
	}

	private Suggestion message(Accounts.Account a, long time) {
		Suggestion m = new Suggestion();
		m.accountId = a.accountId;
		m.serverTimestamp = String.valueOf(time);
		m.createdDatetime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
		synchronized (suggestions) {
			suggestions.add(m);
		}
		return m;
	}

	private static int number(String s, int otherwise) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}
}

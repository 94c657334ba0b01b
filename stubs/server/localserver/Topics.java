package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Part of the local server (stand-in for the app's servers): the topics of the circles, activity topics and the
 * topics that take part in them, replies to topics and comments on replies, the admin's moderation (top, elite,
 * delete), what each account no longer follows, a person's page (profile, topics, replies), and the three web pages
 * the app shows in its WebViews: a circle's topic list (wap/circle/id, which Circles routes to circlePage), a topic
 * with its replies (wap/topic/id) and a reply with its comments (wap/reply/id). Each page names the signed-in user by
 * the token cookie the app sets and calls the app's SNNativeClient bridge with the values in its params/counts
 * objects. The pictures of topics and replies are the app's kinds 5 (photo: addPic.do with the file service's
 * fileUrl) and 6 (video: addPicJson.do with a video the video cloud holds complete); addPicJson.do of kind 5 or 6
 * also takes again a picture of the family's album. The fields of Topic, Reply and Pic are the JSON names of the
 * app's topicBean, replyBean and topicPic.
 */
public class Topics {

	/** topicType of an activity topic (made by the circle's operators); the app posts common topics (2). */
	public static final int ACTIVITY = 1;
	public static final int COMMON = 2;
	/** joinState the pages give: "2" a member, "1" asked to join, "0" neither. */
	static final String JOINED = "2";

	/** isAuthPost.do answers: no right to post, not a member, membership under review. */
	public static final String NO_RIGHT = "1400045";
	public static final String NOT_MEMBER = "1400046";
	public static final String UNDER_REVIEW = "1400047";

	/** Kinds of picture (picType) of topics and replies. */
	public static final int PHOTO = 5;
	public static final int VIDEO = 6;

	/** A picture or video of a topic or reply: picUrl its picture (a video's cover), picType 5 or 6. */
	public static class Pic {
		public String picId;
		public String picUrl;
		public int picType;
	}

	public static class Topic {
		public int topicId;
		public int circleId;
		public String topicTitle;
		public String topicContent;
		public int topicType;
		public int topicIsTop;
		public int topicIsGood;
		public int topicClickCnt;
		public int creator;
		public String createdDate;
		public int lastModifier;
		public String lastModifyDate;
		public List<Pic> topicPicList = new ArrayList<>();
		public String url;
		/** The activity topic this one takes part in, or 0. */
		public transient int parentId;
		public transient boolean deleted;
		transient long modified;
	}

	public static class Reply {
		public int replyId;
		public int topicId;
		public String replyContent;
		public String creator;
		public String createdDate;
		public int replyPraiseCnt;
		public int isPraised;
		public List<Pic> replyPicList = new ArrayList<>();
		public String url;
		public transient boolean deleted;
		public final transient List<Comment> comments = new CopyOnWriteArrayList<>();
		transient long modified;
	}

	public static class Comment {
		public String commentId;
		public String creator;
		public String creatorName;
		public String commentContent;
		public String replyToPerson;
		public String replyToPersonName;
		public String createdDate;
	}

	private final LocalServer server;
	private final Map<Integer, Topic> topics = new ConcurrentHashMap<>();
	private final Map<Integer, Reply> replies = new ConcurrentHashMap<>();
	private final Map<String, Pic> talkPics = new ConcurrentHashMap<>();
	/** What each account no longer follows: "topicId:replyId" (replyId 0 for the topic itself). */
	private final Map<String, Set<String>> unfollowed = new ConcurrentHashMap<>();
	private final AtomicInteger nextTopic = new AtomicInteger(800001);
	private final AtomicInteger nextReply = new AtomicInteger(900001);
	private final AtomicInteger nextPic = new AtomicInteger(850001);

	Topics(LocalServer s) {
		server = s;
		s.api("topic/isAuthPost.do", c -> inCircle(c, c.param("circleId"), (me, circle) -> LocalServer.ok(null)));
		s.api("topic/addTopic.do", this::addTopic);
		s.api("topic/updateTopic.do", this::updateTopic);
		s.api("reply/addReply.do", this::addReply);
		s.api("reply/addComment.do", this::addComment);
		s.api("reply/delReply.do", this::delReply);
		s.api("circle/delAboutMe.do", this::unfollow);
		s.api("topic/getAccountDetail.do", this::accountDetail);
		s.api("topic/getMyTopicList.do", c -> personal(c, true));
		s.api("reply/getMyReplyList.do", c -> personal(c, false));
		s.uploads.picType(PHOTO, this::addPhoto);
		s.uploads.picType(VIDEO, this::addPicJson);
	}

	/**
	 * addPic.do, picType 5: rawPicUrl (the file service's fileUrl of the uploaded photo); answers its picId. (Uploads
	 * hands addPicJson.do of kind 5 here too.)
	 */
	private Object addPhoto(LocalServer.Call c) {
		if (c.param("jsondata") != null) {
			return addPicJson(c);
		}
		return uploaded(c.param("rawPicUrl")) ? LocalServer.ok(newPic(PHOTO, c.param("rawPicUrl")).picId)
				: LocalServer.fail("1", "图片不存在");
	}

	/**
	 * addPicJson.do, picType 5 or 6 (jsondata): a photo by its rawPicUrl, or a video by the fid of a video the cloud
	 * holds complete, with its cover (coverImage, else rawPicUrl); answers its picId.
	 */
	private Object addPicJson(LocalServer.Call c) {
		JsonObject in;
		try {
			in = JsonParser.parseString(String.valueOf(c.param("jsondata"))).getAsJsonObject();
		} catch (RuntimeException e) {
			return LocalServer.fail("1", "参数错误");
		}
		String raw = str(in, "rawPicUrl");
		if (String.valueOf(PHOTO).equals(str(in, "picType"))) {
			return uploaded(raw) ? LocalServer.ok(newPic(PHOTO, raw).picId) : LocalServer.fail("1", "图片不存在");
		}
		VideoCloud.Video v;
		try {
			v = server.videoCloud.byFid(Long.parseLong(String.valueOf(str(in, "fid")).trim()));
		} catch (NumberFormatException e) {
			v = null;
		}
		if (v == null || v.status != VideoCloud.DONE) {
			return LocalServer.fail("1", "视频未上传完成");
		}
		String cover = str(in, "coverImage") != null ? str(in, "coverImage") : raw;
		return cover == null ? LocalServer.fail("1", "封面图片不存在") : LocalServer.ok(newPic(VIDEO, cover).picId);
	}

	private Pic newPic(int picType, String url) {
		Pic p = new Pic();
		p.picId = String.valueOf(nextPic.getAndIncrement());
		p.picType = picType;
		p.picUrl = url;
		talkPics.put(p.picId, p);
		return p;
	}

	private boolean uploaded(String url) {
		Files.Stored f = server.files.byUrl(url);
		return f != null && f.bytes != null;
	}

	private static String str(JsonObject o, String name) {
		return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : null;
	}

	/** Posts a topic as the app's addTopic.do does (or an activity topic, which the operators make). */
	public synchronized Topic post(Accounts.Account who, Circles.Circle circle, String title, String content,
			int topicType, Topic parent, List<Pic> pics) {
		Topic t = new Topic();
		t.topicId = nextTopic.getAndIncrement();
		t.circleId = Integer.parseInt(circle.circleId);
		t.topicTitle = title;
		t.topicContent = content;
		t.topicType = topicType;
		t.parentId = parent == null ? 0 : parent.topicId;
		t.creator = Integer.parseInt(who.accountId);
		t.createdDate = now();
		t.topicPicList.addAll(pics);
		t.url = server.host() + "wap/topic/" + t.topicId;
		touch(t, who);
		topics.put(t.topicId, t);
		server.api("wap/topic/" + t.topicId, this::topicPage);
		if (parent != null) {
			touch(parent, who);
		}
		return t;
	}

	public Topic topic(String topicId) {
		Integer id = number(topicId);
		Topic t = id == null ? null : topics.get(id);
		return t == null || t.deleted ? null : t;
	}

	/** A picture of kind 5 or 6 by its picId (addPic.do's answer), or null; a circle's icon is one too. */
	public Pic pic(String picId) {
		return picId == null ? null : talkPics.get(picId.trim());
	}

	public Reply reply(String replyId) {
		Integer id = number(replyId);
		Reply r = id == null ? null : replies.get(id);
		return r == null || r.deleted || topic(String.valueOf(r.topicId)) == null ? null : r;
	}

	/** The circle's topics, top ones first, then the latest changed. */
	public List<Topic> of(String circleId) {
		List<Topic> list = new ArrayList<>();
		for (Topic t : topics.values()) {
			if (!t.deleted && String.valueOf(t.circleId).equals(circleId)) {
				list.add(t);
			}
		}
		list.sort((a, b) -> a.topicIsTop != b.topicIsTop ? b.topicIsTop - a.topicIsTop : Long.compare(b.modified, a.modified));
		return list;
	}

	/** A topic's replies, oldest first. */
	public List<Reply> replies(Topic t) {
		List<Reply> list = new ArrayList<>();
		for (Reply r : replies.values()) {
			if (!r.deleted && r.topicId == t.topicId) {
				list.add(r);
			}
		}
		list.sort((a, b) -> a.replyId - b.replyId);
		return list;
	}

	/** The topics that take part in an activity topic, newest first. */
	public List<Topic> children(Topic activity) {
		List<Topic> list = new ArrayList<>();
		for (Topic t : topics.values()) {
			if (!t.deleted && t.parentId == activity.topicId) {
				list.add(t);
			}
		}
		list.sort((a, b) -> b.topicId - a.topicId);
		return list;
	}

	/** Whether the account still follows a topic (replyId null or 0) or a reply of it. */
	public boolean follows(String accountId, int topicId, int replyId) {
		return !unfollowed.getOrDefault(accountId, Set.of()).contains(topicId + ":" + replyId);
	}

	/** "2" for a member of the circle, "1" for one who asked to join, else "0". */
	public String joinState(Circles.Circle circle, Accounts.Account a) {
		return a == null ? "0" : String.valueOf(server.circles.joinState(circle, a.accountId));
	}

	/** A topic as the app's topicBean reads it. */
	public JsonObject topicJson(Topic t) {
		JsonObject o = LocalServer.GSON.toJsonTree(t).getAsJsonObject();
		o.addProperty("topicReplyCnt", replies(t).size());
		o.addProperty("topicActCnt", children(t).size());
		o.addProperty("lastModifyDateAgo", ago(t.modified));
		Accounts.Account creator = server.accounts.byId(String.valueOf(t.creator));
		Circles.Circle circle = server.circles.byId(String.valueOf(t.circleId));
		o.add("creatorInfo", creatorInfo(creator, circle));
		return o;
	}

	/** A reply as the app's replyBean reads it, with its topic's title and the circle's admin. */
	public JsonObject replyJson(Reply r) {
		JsonObject o = LocalServer.GSON.toJsonTree(r).getAsJsonObject();
		Topic t = topics.get(r.topicId);
		Circles.Circle circle = server.circles.byId(String.valueOf(t.circleId));
		o.addProperty("replyCommentCnt", r.comments.size());
		o.addProperty("lastModifyDateAgo", ago(r.modified));
		o.addProperty("topicTitle", t.topicTitle);
		o.addProperty("circleAdmin", circle == null ? null : circle.adminId);
		o.add("creatorInfo", creatorInfo(server.accounts.byId(r.creator), circle));
		return o;
	}

	private JsonObject creatorInfo(Accounts.Account a, Circles.Circle circle) {
		JsonObject o = new JsonObject();
		o.addProperty("creatorName", a == null ? "" : a.nickName);
		o.addProperty("creatorIconUrl", a == null ? "" : a.iconUrl);
		o.addProperty("circleName", circle == null ? "" : circle.circleName);
		return o;
	}

	/** topic/addTopic.do: circleId, topicTitle, topicContent, topicType, picIds, parentId (an activity topic). */
	private Object addTopic(LocalServer.Call c) throws Exception {
		return inCircle(c, c.param("circleId"), (me, circle) -> {
			String title = text(c.param("topicTitle"));
			String content = text(c.param("topicContent"));
			if (title.length() < 2 || title.length() > 40) {
				return LocalServer.fail("1", "标题为2~40个字");
			}
			if (content.length() > 800) {
				return LocalServer.fail("1", "内容不能超过800个字");
			}
			Topic parent = null;
			String parentId = c.param("parentId");
			if (parentId != null && !parentId.isEmpty()) {
				parent = topic(parentId);
				if (parent == null || parent.topicType != ACTIVITY || parent.circleId != Integer.parseInt(circle.circleId)) {
					return LocalServer.fail("1", "该活动不存在");
				}
			}
			List<Pic> pics = pics(c.param("picIds"));
			if (pics == null) {
				return LocalServer.fail("1", "图片不存在");
			}
			if (parent != null && pics.isEmpty()) {
				return LocalServer.fail("1", "发表活动话题必须添加图片");
			}
			Topic t = post(me, circle, title, content, COMMON, parent, pics);
			return LocalServer.ok(String.valueOf(t.topicId));
		});
	}

	/** reply/addReply.do: topicId, replyContent, picIds. */
	private Object addReply(LocalServer.Call c) throws Exception {
		Topic t = topic(c.param("topicId"));
		if (t == null) {
			return gone(c, "该话题已被删除");
		}
		return inCircle(c, String.valueOf(t.circleId), (me, circle) -> {
			String content = text(c.param("replyContent"));
			List<Pic> pics = pics(c.param("picIds"));
			if (pics == null) {
				return LocalServer.fail("1", "图片不存在");
			}
			if (content.length() > 140 || content.isEmpty() && pics.isEmpty()) {
				return LocalServer.fail("1", "请输入1~140字的跟帖");
			}
			Reply r = new Reply();
			synchronized (this) {
				r.replyId = nextReply.getAndIncrement();
				r.topicId = t.topicId;
				r.replyContent = content;
				r.creator = me.accountId;
				r.createdDate = now();
				r.replyPicList.addAll(pics);
				r.url = server.host() + "wap/reply/" + r.replyId;
				r.modified = System.currentTimeMillis();
				replies.put(r.replyId, r);
				touch(t, me);
				server.api("wap/reply/" + r.replyId, this::replyPage);
			}
			server.publish(LocalServer.REPLIED, "accountId", me.accountId, "toAccountId", String.valueOf(t.creator),
					"topicId", String.valueOf(t.topicId), "replyId", null, "content", content);
			return LocalServer.ok(String.valueOf(r.replyId));
		});
	}

	/** reply/addComment.do: replyId, commentContent, replyToPerson (the one answered, if any). */
	private Object addComment(LocalServer.Call c) throws Exception {
		Reply r = reply(c.param("replyId"));
		if (r == null) {
			return gone(c, "该跟帖已被删除");
		}
		Topic t = topics.get(r.topicId);
		return inCircle(c, String.valueOf(t.circleId), (me, circle) -> {
			String content = text(c.param("commentContent"));
			if (content.isEmpty() || content.length() > 140) {
				return LocalServer.fail("1", "请输入1~140字的回复");
			}
			String to = c.param("replyToPerson");
			Accounts.Account answered = to == null || to.isEmpty() ? null : server.accounts.byId(to);
			if (to != null && !to.isEmpty() && answered == null) {
				return LocalServer.fail("1", "回复的人不存在");
			}
			Comment cm = new Comment();
			cm.commentId = String.valueOf(nextReply.getAndIncrement());
			cm.creator = me.accountId;
			cm.creatorName = me.nickName;
			cm.commentContent = content;
			cm.createdDate = now();
			if (answered != null) {
				cm.replyToPerson = answered.accountId;
				cm.replyToPersonName = answered.nickName;
			}
			r.comments.add(cm);
			r.modified = System.currentTimeMillis();
			server.publish(LocalServer.REPLIED, "accountId", me.accountId, "toAccountId",
					answered != null ? answered.accountId : r.creator, "topicId", String.valueOf(t.topicId), "replyId",
					String.valueOf(r.replyId), "content", content);
			return LocalServer.ok(cm.commentId);
		});
	}

	/** reply/delReply.do: the circle's admin, the topic's author or the reply's author deletes a reply. */
	private Object delReply(LocalServer.Call c) {
		Accounts.Account me = server.accounts.session(c);
		if (me == null) {
			return Accounts.notLoggedIn();
		}
		Reply r = reply(c.param("replyId"));
		if (r == null) {
			return LocalServer.fail("1", "该跟帖已被删除");
		}
		Topic t = topics.get(r.topicId);
		Circles.Circle circle = server.circles.byId(String.valueOf(t.circleId));
		boolean may = me.accountId.equals(r.creator) || me.accountId.equals(String.valueOf(t.creator))
				|| circle != null && me.accountId.equals(circle.adminId);
		if (!may) {
			return LocalServer.fail("1", "没有权限");
		}
		r.deleted = true;
		return LocalServer.ok(null);
	}

	/**
	 * topic/updateTopic.do: type 1 elite, 2 top, 3 delete, 4 not elite, 5 not top. The circle's admin may do all,
	 * the topic's author only delete.
	 */
	private Object updateTopic(LocalServer.Call c) {
		Accounts.Account me = server.accounts.session(c);
		if (me == null) {
			return Accounts.notLoggedIn();
		}
		Topic t = topic(c.param("topicId"));
		if (t == null) {
			return LocalServer.fail("1", "该话题已被删除");
		}
		Circles.Circle circle = server.circles.byId(String.valueOf(t.circleId));
		boolean admin = circle != null && me.accountId.equals(circle.adminId);
		Integer type = number(c.param("type"));
		if (type == null || type < 1 || type > 5) {
			return LocalServer.fail("1", "操作类型不对");
		}
		if (!admin && !(type == 3 && me.accountId.equals(String.valueOf(t.creator)))) {
			return LocalServer.fail(NO_RIGHT, "没有权限");
		}
		synchronized (this) {
			switch (type) {
			case 1:
			case 4:
				t.topicIsGood = type == 1 ? 1 : 0;
				break;
			case 2:
			case 5:
				t.topicIsTop = type == 2 ? 1 : 0;
				break;
			default:
				t.deleted = true;
			}
			t.lastModifier = Integer.parseInt(me.accountId);
			t.lastModifyDate = now();
		}
		return LocalServer.ok(null);
	}

	/** circle/delAboutMe.do: circleId, topicId, replyId (0 for the topic): stop following it. */
	private Object unfollow(LocalServer.Call c) {
		Accounts.Account me = server.accounts.session(c);
		if (me == null) {
			return Accounts.notLoggedIn();
		}
		Topic t = topic(c.param("topicId"));
		Integer replyId = number(c.param("replyId"));
		if (t == null || replyId == null || replyId != 0 && reply(String.valueOf(replyId)) == null) {
			return LocalServer.fail("1", "该内容已被删除");
		}
		unfollowed.computeIfAbsent(me.accountId, k -> ConcurrentHashMap.newKeySet()).add(t.topicId + ":" + replyId);
		return LocalServer.ok(null);
	}

	/**
	 * topic/getAccountDetail.do: a person's name, icon, first family, first baby's age, and a score (5 a topic, 2 a
	 * reply) with its rank L1..L10 (one step each 20 points).
	 */
	private Object accountDetail(LocalServer.Call c) {
		if (server.accounts.session(c) == null) {
			return Accounts.notLoggedIn();
		}
		Accounts.Account a = server.accounts.byId(c.param("accountId"));
		if (a == null) {
			return LocalServer.fail("1", "用户不存在");
		}
		int score = 0;
		for (Topic t : topics.values()) {
			score += !t.deleted && String.valueOf(t.creator).equals(a.accountId) ? 5 : 0;
		}
		for (Reply r : replies.values()) {
			score += !r.deleted && r.creator.equals(a.accountId) ? 2 : 0;
		}
		List<Families.Family> families = server.families.of(a.accountId);
		Families.Family f = families.isEmpty() ? null : families.get(0);
		String age = f == null || f.babyList.isEmpty() ? null : age(f.babyList.get(0).birthdayString);
		return LocalServer.ok(LocalServer.map("creatorName", a.nickName, "creatorIconUrl", a.iconUrl, "accountScore",
				String.valueOf(score), "familyId", f == null ? null : f.familyId, "age", age, "rankName",
				"L" + Math.min(10, 1 + score / 20)));
	}

	/** topic/getMyTopicList.do and reply/getMyReplyList.do: a person's topics or replies, newest first, by page. */
	private Object personal(LocalServer.Call c, boolean topicList) {
		if (server.accounts.session(c) == null) {
			return Accounts.notLoggedIn();
		}
		String accountId = String.valueOf(c.param("accountId"));
		List<JsonObject> all = new ArrayList<>();
		if (topicList) {
			List<Topic> list = new ArrayList<>();
			for (Topic t : topics.values()) {
				if (!t.deleted && String.valueOf(t.creator).equals(accountId)) {
					list.add(t);
				}
			}
			list.sort((a, b) -> b.topicId - a.topicId);
			for (Topic t : list) {
				all.add(topicJson(t));
			}
		} else {
			List<Reply> list = new ArrayList<>();
			for (Reply r : replies.values()) {
				if (r.creator.equals(accountId) && reply(String.valueOf(r.replyId)) != null) {
					list.add(r);
				}
			}
			list.sort((a, b) -> b.replyId - a.replyId);
			for (Reply r : list) {
				all.add(replyJson(r));
			}
		}
		int cnt = Math.max(1, orElse(number(c.param("pageCnt")), 10));
		int from = Math.max(0, (orElse(number(c.param("pageNo")), 1) - 1) * cnt);
		JsonArray page = new JsonArray();
		for (int i = from; i < all.size() && i < from + cnt; i++) {
			page.add(all.get(i));
		}
		return LocalServer.ok(LocalServer.map(topicList ? "topicList" : "replyList", page));
	}

	/**
	 * The circle's page (wap/circle/id, routed by Circles): the link to the circle's info screen, its topics (the
	 * elite ones only after goToGoodTopics()), and the "+" rights.
	 */
	public Object circlePage(LocalServer.Call c) {
		Circles.Circle circle = server.circles.byId(last(c.path));
		if (circle == null) {
			return notFound();
		}
		Accounts.Account me = viewer(c);
		String joinState = joinState(circle, me);
		JsonObject params = new JsonObject();
		params.addProperty("circleId", circle.circleId);
		params.addProperty("circleName", circle.circleName);
		params.addProperty("circleType", circle.circleType);
		params.addProperty("joinState", joinState);
		StringBuilder rows = new StringBuilder();
		for (Topic t : of(circle.circleId)) {
			List<Pic> pics = t.topicPicList;
			rows.append("<li data-good=\"").append(t.topicIsGood).append("\"><a onclick=\"")
					.append(call("goToTopicDetailV2", circle.adminId, String.valueOf(t.creator), String.valueOf(t.topicId),
							String.valueOf(t.topicIsTop), String.valueOf(t.topicIsGood), t.topicTitle,
							pics.isEmpty() ? "" : pics.get(0).picUrl, t.url, String.valueOf(t.topicType),
							String.valueOf(replies(t).size()), circle.circleType, joinState))
					.append("\">").append(t.topicIsTop == 1 ? "[顶] " : "").append(t.topicIsGood == 1 ? "[精] " : "")
					.append(t.topicType == ACTIVITY ? "[活动] " : "").append(html(t.topicTitle)).append("</a> ")
					.append(author(String.valueOf(t.creator))).append(" ").append(replies(t).size()).append("人跟帖 ")
					.append(t.topicClickCnt).append("人浏览</li>\n");
		}
		return page(circle.circleName, params, null,
				"function goToGoodTopics(){show(true);}\nfunction goToAllTopics(){show(false);}\n"
						+ "function refreshTopic(id){location.reload();}\n"
						+ "function show(good){var l=document.getElementsByTagName('li');for(var i=0;i<l.length;i++)"
						+ "{l[i].style.display=!good||l[i].getAttribute('data-good')=='1'?'':'none';}}\n"
						+ "function getParams(){SNNativeClient.goToPublishTopic(JSON.stringify(params));}",
				"<h1>" + html(circle.circleName) + "</h1><p><a onclick=\"" + call("goToCircleInfo", circle.circleId)
						+ "\">圈子资料</a></p><ul>" + rows + "</ul>");
	}

	/** A topic's page (one more view): its text, pictures and replies, or an activity's taking-part topics. */
	private Object topicPage(LocalServer.Call c) {
		Topic t = topic(last(c.path));
		Circles.Circle circle = t == null ? null : server.circles.byId(String.valueOf(t.circleId));
		if (circle == null) {
			return notFound();
		}
		synchronized (this) {
			t.topicClickCnt++;
		}
		Accounts.Account me = viewer(c);
		String joinState = joinState(circle, me);
		List<Reply> list = replies(t);
		JsonObject params = new JsonObject();
		params.addProperty("topicId", String.valueOf(t.topicId));
		params.addProperty("circleAdminId", circle.adminId);
		params.addProperty("topicAdminId", String.valueOf(t.creator));
		params.addProperty("isTop", String.valueOf(t.topicIsTop));
		params.addProperty("isGood", String.valueOf(t.topicIsGood));
		params.addProperty("topicTitle", t.topicTitle);
		params.addProperty("sharePicUrl", t.topicPicList.isEmpty() ? "" : t.topicPicList.get(0).picUrl);
		params.addProperty("url", t.url);
		params.addProperty("topicContent", t.topicContent);
		params.addProperty("circleType", circle.circleType);
		params.addProperty("joinState", joinState);
		params.addProperty("circleId", circle.circleId);
		JsonObject counts = new JsonObject();
		counts.addProperty("pv", String.valueOf(t.topicClickCnt));
		counts.addProperty("replyCnt", String.valueOf(t.topicType == ACTIVITY && list.isEmpty()
				? children(t).size() : list.size()));
		StringBuilder body = new StringBuilder("<h1>" + html(t.topicTitle) + "</h1><p>" + author(String.valueOf(t.creator))
				+ "</p><p>" + html(t.topicContent) + "</p>" + pictures(t.topicPicList));
		body.append("<ul>");
		if (t.topicType == ACTIVITY) {
			body.append("<p><a onclick=\"").append(call("goToAddTalk", circle.circleId, String.valueOf(t.topicId),
					String.valueOf(t.topicType), String.valueOf(list.size()))).append("\">我要参与</a></p>");
			for (Topic child : children(t)) {
				body.append("<li><a onclick=\"").append(call("goToTopicDetailV2", circle.adminId,
						String.valueOf(child.creator), String.valueOf(child.topicId), String.valueOf(child.topicIsTop),
						String.valueOf(child.topicIsGood), child.topicTitle, child.topicPicList.isEmpty() ? ""
								: child.topicPicList.get(0).picUrl, child.url, String.valueOf(child.topicType),
						String.valueOf(replies(child).size()), circle.circleType, joinState)).append("\">")
						.append(html(child.topicTitle)).append("</a> ").append(author(String.valueOf(child.creator)))
						.append(pictures(child.topicPicList)).append("</li>\n");
			}
		}
		for (Reply r : list) {
			body.append("<li>").append(author(r.creator)).append(": <a onclick=\"").append(call("goToReplyDetail",
					String.valueOf(r.replyId), circle.adminId, String.valueOf(t.creator), r.creator,
					r.replyPicList.isEmpty() ? "" : r.replyPicList.get(0).picUrl, "0", r.url, r.replyContent,
					circle.circleType, joinState)).append("\">").append(html(r.replyContent)).append("</a>")
					.append(pictures(r.replyPicList)).append(" ").append(r.comments.size()).append("条回复</li>\n");
		}
		body.append("</ul>");
		return page(t.topicTitle, params, counts,
				"function getParams(){SNNativeClient.getTopicDetailParams(JSON.stringify(params));}\n"
						+ "function getTopicCntParams(){SNNativeClient.getTopicCntParams(JSON.stringify(counts));}\n"
						+ "function refreshReplyList(){location.reload();}\nfunction refreshTopic(id){location.reload();}",
				body.toString());
	}

	/** A reply's page: the reply, its pictures and comments; a comment's author can be answered. */
	private Object replyPage(LocalServer.Call c) {
		Reply r = reply(last(c.path));
		Topic t = r == null ? null : topics.get(r.topicId);
		Circles.Circle circle = t == null ? null : server.circles.byId(String.valueOf(t.circleId));
		if (circle == null) {
			return notFound();
		}
		Accounts.Account me = viewer(c);
		JsonObject params = new JsonObject();
		params.addProperty("circleAdminId", circle.adminId);
		params.addProperty("topicAdminId", String.valueOf(t.creator));
		params.addProperty("replyAdminId", r.creator);
		params.addProperty("sharePicUrl", r.replyPicList.isEmpty() ? "" : r.replyPicList.get(0).picUrl);
		params.addProperty("isNeedPopKeyboard", "0");
		params.addProperty("replyContent", r.replyContent);
		params.addProperty("replyId", String.valueOf(r.replyId));
		params.addProperty("url", r.url);
		params.addProperty("circleType", circle.circleType);
		params.addProperty("joinState", joinState(circle, me));
		params.addProperty("circleId", circle.circleId);
		JsonObject counts = new JsonObject();
		counts.addProperty("praiseCnt", String.valueOf(r.replyPraiseCnt));
		counts.addProperty("commentCnt", String.valueOf(r.comments.size()));
		counts.addProperty("isPraised", String.valueOf(r.isPraised > 0));
		StringBuilder body = new StringBuilder("<p>" + html(t.topicTitle) + "</p><p>" + author(r.creator) + ": "
				+ html(r.replyContent) + "</p>" + pictures(r.replyPicList) + "<ul>");
		for (Comment cm : r.comments) {
			body.append("<li><a onclick=\"").append(call("popReplyComment", cm.creator, cm.creatorName)).append("\">")
					.append(html(cm.creatorName)).append("</a>")
					.append(cm.replyToPersonName == null ? "" : " 回复 " + html(cm.replyToPersonName)).append(": ")
					.append(html(cm.commentContent)).append("</li>\n");
		}
		body.append("</ul>");
		return page(t.topicTitle, params, counts,
				"function getParams(){SNNativeClient.getTopicReplyParams(JSON.stringify(params));}\n"
						+ "function getReplyCntParams(){SNNativeClient.getReplyCntParams(JSON.stringify(counts));}\n"
						+ "function refreshReplyList(){location.reload();}",
				body.toString());
	}

	/** What a route does for a member of the circle (isAuthPost.do's checks). */
	private interface MemberRoute {
		Object handle(Accounts.Account me, Circles.Circle circle) throws Exception;
	}

	private Object inCircle(LocalServer.Call c, String circleId, MemberRoute r) throws Exception {
		Accounts.Account me = server.accounts.session(c);
		if (me == null) {
			return Accounts.notLoggedIn();
		}
		Circles.Circle circle = server.circles.byId(circleId);
		if (circle == null) {
			return LocalServer.fail("1", "圈子不存在");
		}
		String state = joinState(circle, me);
		if (!JOINED.equals(state)) {
			return "1".equals(state) ? LocalServer.fail(UNDER_REVIEW, "正在审核中")
					: LocalServer.fail(NOT_MEMBER, "加入圈子才能发表话题和跟帖哦！");
		}
		return r.handle(me, circle);
	}

	/** The pictures of comma-joined picture ids (empty ones skipped), or null when one is unknown. */
	private List<Pic> pics(String picIds) {
		List<Pic> list = new ArrayList<>();
		for (String id : String.valueOf(picIds == null ? "" : picIds).split(",")) {
			if (id.trim().isEmpty()) {
				continue;
			}
			Pic p = talkPics.get(id.trim());
			if (p == null) {
				return null;
			}
			list.add(p);
		}
		return list;
	}

	private void touch(Topic t, Accounts.Account who) {
		t.lastModifier = Integer.parseInt(who.accountId);
		t.lastModifyDate = now();
		t.modified = System.currentTimeMillis();
	}

	private Object gone(LocalServer.Call c, String msg) {
		return server.accounts.session(c) == null ? Accounts.notLoggedIn() : LocalServer.fail("1", msg);
	}

	/** The signed-in user of a page: the token cookie the app's RedBabyCookieManager sets. */
	private Accounts.Account viewer(LocalServer.Call c) {
		String cookies = c.header("Cookie");
		if (cookies == null) {
			return null;
		}
		for (String part : cookies.split(";")) {
			String p = part.trim();
			if (p.startsWith("token=")) {
				return server.accounts.sessionOf(p.substring(6));
			}
		}
		return null;
	}

	/** A page whose script has the values it hands the app in params (and counts). */
	private static LocalServer.Reply page(String title, JsonObject params, JsonObject counts, String script,
			String body) {
		String json = "var params = " + params + ";\n" + (counts == null ? "" : "var counts = " + counts + ";\n");
		String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" "
				+ "content=\"width=device-width\"><title>" + html(title) + "</title><script>\n"
				+ (json + script).replace("</", "<\\/") + "\n</script></head><body>" + body + "</body></html>";
		return new LocalServer.Reply(200, "text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
	}

	private String pictures(List<Pic> pics) {
		if (pics.isEmpty()) {
			return "";
		}
		JsonArray list = new JsonArray();
		for (Pic p : pics) {
			JsonObject o = new JsonObject();
			o.addProperty("picId", p.picId);
			o.addProperty("picUrl", p.picUrl);
			o.addProperty("picType", p.picType);
			list.add(o);
		}
		StringBuilder b = new StringBuilder("<p>");
		for (int i = 0; i < pics.size(); i++) {
			b.append("<img src=\"").append(html(pics.get(i).picUrl)).append("\" width=\"100\" onclick=\"")
					.append(call("goToPicDetail", list.toString(), String.valueOf(i))).append("\">");
		}
		return b.append("</p>").toString();
	}

	private String author(String accountId) {
		Accounts.Account a = server.accounts.byId(accountId);
		return "<a onclick=\"" + call("goToPersonalPage", accountId) + "\">" + html(a == null ? "" : a.nickName) + "</a>";
	}

	/** SNNativeClient.method('a','b',…) for an onclick attribute. */
	private static String call(String method, String... args) {
		StringBuilder b = new StringBuilder("SNNativeClient." + method + "(");
		for (int i = 0; i < args.length; i++) {
			String a = args[i] == null ? "" : args[i];
			b.append(i > 0 ? "," : "").append('\'').append(a.replace("\\", "\\\\").replace("'", "\\'")
					.replace("\n", "\\n").replace("\r", "")).append('\'');
		}
		return html(b.append(")").toString());
	}

	private static String html(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;");
	}

	private static LocalServer.Reply notFound() {
		return new LocalServer.Reply(404, "text/plain", "该内容已被删除".getBytes(StandardCharsets.UTF_8));
	}

	/** The baby's age on the birthday yyyy-MM-dd: "N岁M个月", "M个月" or "N天". */
	static String age(String birthday) {
		Long born = Albums.parse("yyyy-MM-dd", birthday);
		if (born == null) {
			return null;
		}
		Calendar b = Calendar.getInstance(Albums.ZONE);
		b.setTimeInMillis(born);
		Calendar now = Calendar.getInstance(Albums.ZONE);
		int months = (now.get(Calendar.YEAR) - b.get(Calendar.YEAR)) * 12 + now.get(Calendar.MONTH) - b.get(Calendar.MONTH)
				- (now.get(Calendar.DAY_OF_MONTH) < b.get(Calendar.DAY_OF_MONTH) ? 1 : 0);
		if (months <= 0) {
			return Math.max(0, (System.currentTimeMillis() - born) / 86400000L) + "天";
		}
		return months >= 12 ? months / 12 + "岁" + (months % 12 == 0 ? "" : months % 12 + "个月") : months + "个月";
	}

	static String ago(long millis) {
		long minutes = (System.currentTimeMillis() - millis) / 60000;
		if (minutes < 1) {
			return "刚刚";
		}
		if (minutes < 60) {
			return minutes + "分钟前";
		}
		if (minutes < 24 * 60) {
			return minutes / 60 + "小时前";
		}
		return minutes < 30L * 24 * 60 ? minutes / (24 * 60) + "天前" : Albums.format("yyyy-MM-dd", millis);
	}

	private static String now() {
		return Albums.format("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis());
	}

	private static String text(String s) {
		return s == null ? "" : s.trim();
	}

	private static String last(String path) {
		return path.substring(path.lastIndexOf('/') + 1);
	}

	private static Integer number(String s) {
		try {
			return Integer.valueOf(s.trim());
		} catch (RuntimeException e) {
			return null;
		}
	}

	private static int orElse(Integer n, int otherwise) {
		return n == null ? otherwise : n;
	}
}

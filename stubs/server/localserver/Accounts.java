package localserver;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

/**
 * Part of the local server (stand-in for the app's servers): accounts, the sign-in service with its image code,
 * sessions by token, the SMS check codes it "sends" (kept per phone, so a run reads them as the phone would),
 * registration by phone, sign-in and registration by QQ, Weibo and WeChat, binding a mobile number, setting,
 * changing and resetting passwords (with the forgotten-password web page), and logging out.
 */
public class Accounts {

	/** Failed sign-ins of one account after which the sign-in asks for the image code. */
	public static final int FAILS_BEFORE_CODE = 3;
	/** Failed sign-ins the sign-in allows in all. */
	public static final int MAX_FAILS = 5;
	/** SMS codes one phone gets for one purpose before a further one needs the image code. */
	public static final int SMS_WITHOUT_IMAGE_CODE = 1;
	/** The third parties by the thirdPartId the app sends when registering, and the loginType it signs in with. */
	static final Map<String, String> THIRD_PARTS = Map.of("1", "QQ", "2", "WEIXIN", "3", "WEIBO");
	/** Purposes of the SMS codes (checkCodeType 1 registers). */
	static final String REGISTER = "register", BIND = "bind", RESET = "reset";

	public static class Account {
		public String accountId;
		public String phoneNo;
		public String password;
		public String nickName;
		public String iconUrl = "";
		/** For an account made by a third-party sign-in: its loginType (QQ, WEIBO, WEIXIN) and the user's id there. */
		public String thirdParty;
		public String openId;
		int fails;
	}

	/** The last SMS code sent to a phone for one purpose, and how many were sent. */
	static class Sms {
		String code;
		int sent;
	}

	private final Map<String, Account> byId = new ConcurrentHashMap<>();
	private final Map<String, Account> byToken = new ConcurrentHashMap<>();
	private final Map<String, String> codes = new ConcurrentHashMap<>();
	/** purpose:phone -> the SMS sent */
	private final Map<String, Sms> sms = new ConcurrentHashMap<>();
	/** phone -> the last code it received */
	private final Map<String, String> lastSms = new ConcurrentHashMap<>();
	/** registerToken -> the phone it verified, or "thirdParty:openId" it lets register */
	private final Map<String, String> regTokens = new ConcurrentHashMap<>();
	/** phones verified on the forgotten-password page, whose password may now be reset */
	private final Set<String> resetVerified = ConcurrentHashMap.newKeySet();
	private final Random random = new Random();
	private int nextId = 10001;
	private volatile String lastImageCode;

	Accounts(LocalServer s) {
		s.route("ids/login", this::login);
		s.route("vcs/imageCode.htm", this::imageCode);
		s.api("account/getAccount.do", c -> {
			Account a = session(c);
			if (a == null) {
				return notLoggedIn();
			}
			return LocalServer.ok(LocalServer.map("accountId", a.accountId, "nickName", a.nickName, "iconUrl",
					a.iconUrl, "phoneNo", a.phoneNo));
		});
		s.api("account/updateAccount.do", c -> {
			Account a = session(c);
			if (a == null) {
				return notLoggedIn();
			}
			if (c.param("nickname") != null) {
				a.nickName = c.param("nickname");
			}
			if (c.param("iconUrl") != null) {
				a.iconUrl = c.param("iconUrl");
			}
			return LocalServer.ok(LocalServer.map("accountId", a.accountId));
		});
		s.api("checkcode/getCheckCode.do", c -> sendSms(c, REGISTER, c.param("uuId"), "10005", null));
		s.api("checkcode/validateRegPhone.do", c -> {
			String phone = c.param("phoneNo");
			if (!checkSms(REGISTER, phone, c.param("checkCode"))) {
				return LocalServer.fail("10006", "短信验证码错误");
			}
			String token = UUID.randomUUID().toString().replace("-", "");
			regTokens.put(token, phone);
			return LocalServer.ok(LocalServer.map("registerToken", token));
		});
		s.api("register.do", this::registerByPhone);
		s.api("thirdpart/login.do", this::thirdLogin);
		s.api("thirdpart/loginJson.do", this::thirdLogin);
		s.api("registerByThird.do", this::registerByThird);
		s.api("account/getCheckCode.do", c -> {
			Account a = session(c);
			return a == null ? notLoggedIn() : sendSms(c, BIND, c.param("uuid"), "01001", a);
		});
		s.api("account/validateBindPhone.do", c -> {
			Account a = session(c);
			if (a == null) {
				return notLoggedIn();
			}
			String phone = c.param("phoneNo");
			if (!checkSms(BIND, phone, c.param("checkCode"))) {
				return LocalServer.fail("10006", "短信验证码错误");
			}
			synchronized (this) {
				Account owner = byPhone(phone);
				if (owner != null && owner != a) {
					return LocalServer.fail("10003", "该手机号已被其他账号绑定");
				}
				a.phoneNo = phone;
			}
			return LocalServer.ok(null);
		});
		s.api("account/setPwd.do", c -> {
			Account a = session(c);
			if (a == null) {
				return notLoggedIn();
			}
			if (a.phoneNo == null || !a.phoneNo.equals(c.param("phoneNo"))) {
				return LocalServer.fail("10012", "请先绑定手机号");
			}
			if (a.password != null) {
				return LocalServer.fail("10013", "已设置过密码");
			}
			if (!passwordOk(c.param("newPwd"))) {
				return LocalServer.fail("10008", "密码为6至20个字符");
			}
			a.password = c.param("newPwd");
			return LocalServer.ok(null);
		});
		s.api("account/updatePwd.do", c -> {
			if (!"POST".equals(c.method)) {
				return LocalServer.fail("10016", "密码只收表单提交");
			}
			Account a = session(c);
			if (a == null) {
				return notLoggedIn();
			}
			if (a.password == null || !a.password.equals(c.param("oldPwd"))) {
				return LocalServer.fail("10014", "旧密码不正确");
			}
			if (!passwordOk(c.param("newpwd"))) {
				return LocalServer.fail("10008", "密码为6至20个字符");
			}
			a.password = c.param("newpwd");
			endSessions(a, c.header("token"));
			Map<String, Object> ok = LocalServer.ok(null);
			ok.put("msg", "密码修改成功");
			return ok;
		});
		s.api("account/resetPwd.do", c -> {
			if (!"POST".equals(c.method)) {
				return LocalServer.fail("10016", "密码只收表单提交");
			}
			String phone = c.param("phoneNo");
			Account a = phone == null ? null : byPhone(phone);
			if (a == null || !resetVerified.contains(phone)) {
				return LocalServer.fail("10015", "请先验证手机号");
			}
			if (!passwordOk(c.param("newPwd"))) {
				return LocalServer.fail("10008", "密码为6至20个字符");
			}
			resetVerified.remove(phone);
			a.password = c.param("newPwd");
			a.fails = 0;
			endSessions(a, null);
			return LocalServer.ok(null);
		});
		s.api("logout.do", c -> {
			String token = c.header("token");
			if (token != null) {
				byToken.remove(token);
			}
			return LocalServer.ok(null);
		});
		s.route(forgetPasswordPath(), this::forgetPasswordPage);
	}

	/** The address of the forgotten-password page, which Config.getNewPwdUrl points at. */
	public static String forgetPasswordPath() {
		return "asc/wap/forgetpsw/show_1.do";
	}

	/** Stores an account, as the sign-up does. */
	public synchronized Account register(String phoneNo, String password, String nickName) {
		Account a = new Account();
		a.accountId = String.valueOf(nextId++);
		a.phoneNo = phoneNo;
		a.password = password;
		a.nickName = nickName;
		byId.put(a.accountId, a);
		return a;
	}

	public Account byId(String accountId) {
		return byId.get(accountId);
	}

	/** The account whose phone number this is, or null. */
	public Account byPhone(String phoneNo) {
		for (Account a : byId.values()) {
			if (phoneNo != null && phoneNo.equals(a.phoneNo)) {
				return a;
			}
		}
		return null;
	}

	/** The account made by signing in with the third party (QQ, WEIBO, WEIXIN) as the user with that id, or null. */
	public Account byThirdParty(String thirdParty, String openId) {
		for (Account a : byId.values()) {
			if (thirdParty.equals(a.thirdParty) && openId.equals(a.openId)) {
				return a;
			}
		}
		return null;
	}

	/** The account signed in by the phone number or nick name it was registered with. */
	public Account byLogin(String name) {
		for (Account a : byId.values()) {
			if (name.equals(a.phoneNo) || name.equals(a.nickName)) {
				return a;
			}
		}
		return null;
	}

	/** Opens a session for the account and returns its token. */
	public String newToken(Account a) {
		String token = UUID.randomUUID().toString().replace("-", "");
		byToken.put(token, a);
		return token;
	}

	/** The account whose session the token opened, or null once it ended. */
	public Account sessionOf(String token) {
		return token == null ? null : byToken.get(token);
	}

	/** Ends the account's sessions, all but the one of keepToken (null: all). */
	public void endSessions(Account a, String keepToken) {
		byToken.entrySet().removeIf(e -> e.getValue() == a && !e.getKey().equals(keepToken));
	}

	/** The last SMS code the server sent to the phone (what the phone shows), or null. */
	public String smsTo(String phoneNo) {
		return phoneNo == null ? null : lastSms.get(phoneNo);
	}

	/** The code on the picture the server drew last (what the user reads off the screen), or null. */
	public String lastImageCode() {
		return lastImageCode;
	}

	/** The account whose token the call carries in its "token" header, or null. */
	public Account session(LocalServer.Call c) {
		String token = c.header("token");
		return token == null ? null : byToken.get(token);
	}

	/** The image code last drawn for a uuid: what a user reads off the picture. */
	public String codeFor(String uuid) {
		return codes.get(uuid);
	}

	public static Map<String, Object> notLoggedIn() {
		return LocalServer.fail("00005", "没有登录");
	}

	private Object login(LocalServer.Call c) {
		String name = c.param("username");
		Account a = name == null ? null : byLogin(name.trim());
		if (a == null) {
			return LocalServer.map("errorCode", "E4700456", "needVerifyCode", false);
		}
		synchronized (a) {
			if (a.fails >= MAX_FAILS) {
				return LocalServer.map("errorCode", "lockedBySystem", "needVerifyCode", false);
			}
			if (a.fails >= FAILS_BEFORE_CODE) {
				String want = codes.get(String.valueOf(c.param("uuid")));
				String code = c.param("verifyCode");
				if (code == null || code.isEmpty()) {
					return LocalServer.map("errorCode", "needVerifyCode", "needVerifyCode", true);
				}
				if (want == null || !want.equalsIgnoreCase(code)) {
					return LocalServer.map("errorCode", "badVerifyCode", "needVerifyCode", true);
				}
			}
			if (a.password == null || !a.password.equals(c.param("password"))) {
				a.fails++;
				boolean needCode = a.fails >= FAILS_BEFORE_CODE;
				return LocalServer.map("errorCode", "badPassword.msg2", "remainTimes", MAX_FAILS - a.fails,
						"needVerifyCode", needCode);
			}
			a.fails = 0;
		}
		return LocalServer.ok(LocalServer.map("tokenId", newToken(a)));
	}

	/**
	 * Sends an SMS check code to the phone for the purpose: a registered phone can't register again, and a phone
	 * bound to another account can't be bound; after SMS_WITHOUT_IMAGE_CODE codes, a further one needs the code of
	 * the picture drawn for the uuid (answered with needImageRet; null: no picture is asked for). The sender of a
	 * bind is the signed-in account.
	 */
	private Object sendSms(LocalServer.Call c, String purpose, String uuid, String needImageRet, Account sender) {
		String phone = c.param("phoneNo");
		if (phone == null || !phone.matches("^1\\d{10}$")) {
			return LocalServer.fail("10002", "手机号格式不正确");
		}
		Account owner = byPhone(phone);
		if (REGISTER.equals(purpose) && owner != null) {
			return LocalServer.fail("10003", "该手机号已注册");
		}
		if (BIND.equals(purpose) && owner != null && owner != sender) {
			return LocalServer.fail("10003", "该手机号已被其他账号绑定");
		}
		if (RESET.equals(purpose) && owner == null) {
			return LocalServer.fail("10004", "该手机号未注册");
		}
		Sms m = sms.computeIfAbsent(purpose + ":" + phone, k -> new Sms());
		synchronized (m) {
			if (needImageRet != null && m.sent >= SMS_WITHOUT_IMAGE_CODE) {
				String want = uuid == null ? null : codes.remove(uuid);
				String typed = c.param("imgValidate");
				if (want == null || typed == null || !want.equalsIgnoreCase(typed.trim())) {
					return LocalServer.fail(needImageRet, "请输入图片验证码");
				}
			}
			m.code = String.format("%06d", random.nextInt(1000000));
			m.sent++;
			lastSms.put(phone, m.code);
		}
		// the bind screen takes a reply without a message as "sent"
		return BIND.equals(purpose) ? LocalServer.fail("0", "") : LocalServer.ok(null);
	}

	/** Whether the code is the last one sent to the phone for the purpose; a code serves once. */
	private boolean checkSms(String purpose, String phone, String code) {
		Sms m = sms.get(purpose + ":" + phone);
		if (m == null || code == null) {
			return false;
		}
		synchronized (m) {
			if (m.code == null || !m.code.equals(code.trim())) {
				return false;
			}
			m.code = null;
			return true;
		}
	}

	static boolean passwordOk(String password) {
		return password != null && password.length() >= 6 && password.length() <= 20 && !password.contains(" ");
	}

	/** register.do: the phone that the registerToken header verified, with the password and nick name typed. */
	private Object registerByPhone(LocalServer.Call c) {
		String token = c.header("registerToken");
		String phone = token == null ? null : regTokens.get(token);
		if (phone == null || !phone.equals(c.param("phoneNo"))) {
			return LocalServer.fail("10007", "手机验证已失效，请重新验证");
		}
		String nickName = c.param("nickName");
		if (!passwordOk(c.param("password"))) {
			return LocalServer.fail("10008", "密码为6至20个字符");
		}
		if (nickName == null || nickName.trim().isEmpty() || nickName.length() > 20) {
			return LocalServer.fail("10009", "昵称为1至20个字符");
		}
		Account a;
		synchronized (this) {
			if (byPhone(phone) != null) {
				return LocalServer.fail("10003", "该手机号已注册");
			}
			if (byLogin(nickName) != null) {
				return LocalServer.fail("10010", "昵称已被使用");
			}
			regTokens.remove(token);
			a = register(phone, c.param("password"), nickName);
		}
		return LocalServer.ok(LocalServer.map("tokenId", newToken(a)));
	}

	/**
	 * thirdpart/login.do (Weibo, WeChat) and loginJson.do (QQ): the account of that third-party user signs in;
	 * a user without one gets ret 10011 with a registerToken in data.tokenId, for registerByThird.do.
	 */
	private Object thirdLogin(LocalServer.Call c) {
		String type = c.param("loginType");
		String openId = c.param("openId");
		if (!THIRD_PARTS.containsValue(type) || isEmpty(openId) || isEmpty(c.param("accessToken"))) {
			return LocalServer.fail("10001", "第三方登录信息不完整");
		}
		Account a = byThirdParty(type, openId);
		if (a != null) {
			return LocalServer.ok(LocalServer.map("tokenId", newToken(a)));
		}
		String token = UUID.randomUUID().toString().replace("-", "");
		regTokens.put(token, type + ":" + openId);
		Map<String, Object> reply = LocalServer.fail("10011", "首次登录，请先注册");
		reply.put("data", LocalServer.map("tokenId", token));
		return reply;
	}

	/** registerByThird.do: makes the account of the third-party user that the registerToken header names. */
	private Object registerByThird(LocalServer.Call c) {
		String token = c.header("registerToken");
		String who = token == null ? null : regTokens.get(token);
		String type = THIRD_PARTS.get(String.valueOf(c.param("thirdPartId")));
		String openId = c.param("openId");
		if (who == null || type == null || !who.equals(type + ":" + openId)) {
			return LocalServer.fail("10007", "授权已失效，请重新登录");
		}
		Account a;
		synchronized (this) {
			regTokens.remove(token);
			a = byThirdParty(type, openId);
			if (a == null) {
				String nickName = c.param("nickName");
				a = register(null, null, isEmpty(nickName) ? null : nickName);
				if (a.nickName == null) {
					a.nickName = "用户" + a.accountId;
				}
				a.iconUrl = isEmpty(c.param("iconUrl")) ? "" : c.param("iconUrl");
				a.thirdParty = type;
				a.openId = openId;
			}
		}
		return LocalServer.ok(LocalServer.map("tokenId", newToken(a)));
	}

	/**
	 * The forgotten-password page (GET): phone number and SMS code. Its form posts back here: action "code" sends
	 * the code to a registered phone, action "check" checks it and lets the app's reset step (account/resetPwd.do)
	 * set a new password for that phone.
	 */
	private Object forgetPasswordPage(LocalServer.Call c) {
		String phone = c.param("phoneNo");
		String note = "";
		if ("POST".equals(c.method) && "code".equals(c.param("action"))) {
			Object r = sendSms(c, RESET, null, null, null);
			note = "0".equals(((Map<?, ?>) r).get("ret")) ? "验证码已发送到" + phone : (String) ((Map<?, ?>) r).get("msg");
		} else if ("POST".equals(c.method) && "check".equals(c.param("action"))) {
			if (checkSms(RESET, phone, c.param("checkCode"))) {
				resetVerified.add(phone);
				return page("验证成功", "<p>手机号 " + phone + " 已验证，请设置新密码。</p>");
			}
			note = "短信验证码错误";
		}
		return page("找回密码", "<form method=\"post\">"
				+ "<p>手机号 <input name=\"phoneNo\" value=\"" + (phone == null ? "" : phone.replaceAll("\\D", "")) + "\"></p>"
				+ "<p><button name=\"action\" value=\"code\">获取验证码</button></p>"
				+ "<p>验证码 <input name=\"checkCode\"></p>"
				+ "<p><button name=\"action\" value=\"check\">下一步</button></p>"
				+ "<p>" + note + "</p></form>");
	}

	static LocalServer.Reply page(String title, String body) {
		String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>"
				+ body + "</body></html>";
		return new LocalServer.Reply(200, "text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
	}

	private static boolean isEmpty(String s) {
		return s == null || s.trim().isEmpty();
	}

	/** Draws a new four-character code for the uuid as a PNG picture. */
	private Object imageCode(LocalServer.Call c) throws IOException {
		String alphabet = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
		StringBuilder code = new StringBuilder();
		for (int i = 0; i < 4; i++) {
			code.append(alphabet.charAt(random.nextInt(alphabet.length())));
		}
		codes.put(String.valueOf(c.param("uuid")), code.toString());
		lastImageCode = code.toString();
		BufferedImage img = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 100, 40);
		g.setColor(Color.DARK_GRAY);
		g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 24));
		g.drawString(code.toString(), 14, 29);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return new LocalServer.Reply(200, "image/png", out.toByteArray());
	}
}

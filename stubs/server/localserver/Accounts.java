package localserver;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

/**
 * Part of the local server (stand-in for the app's servers): accounts, the sign-in service with its image code,
 * sessions by token, and the account endpoints.
 */
public class Accounts {

	/** Failed sign-ins of one account after which the sign-in asks for the image code. */
	public static final int FAILS_BEFORE_CODE = 3;
	/** Failed sign-ins the sign-in allows in all. */
	public static final int MAX_FAILS = 5;

	public static class Account {
		public String accountId;
		public String phoneNo;
		public String password;
		public String nickName;
		public String iconUrl = "";
		int fails;
	}

	private final Map<String, Account> byId = new ConcurrentHashMap<>();
	private final Map<String, Account> byToken = new ConcurrentHashMap<>();
	private final Map<String, String> codes = new ConcurrentHashMap<>();
	private final Random random = new Random();
	private int nextId = 10001;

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
			return LocalServer.ok(LocalServer.map("accountId", a.accountId));
		});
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
			if (!a.password.equals(c.param("password"))) {
				a.fails++;
				boolean needCode = a.fails >= FAILS_BEFORE_CODE;
				return LocalServer.map("errorCode", "badPassword.msg2", "remainTimes", MAX_FAILS - a.fails,
						"needVerifyCode", needCode);
			}
			a.fails = 0;
		}
		return LocalServer.ok(LocalServer.map("tokenId", newToken(a)));
	}

	/** Draws a new four-character code for the uuid as a PNG picture. */
	private Object imageCode(LocalServer.Call c) throws IOException {
		String alphabet = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
		StringBuilder code = new StringBuilder();
		for (int i = 0; i < 4; i++) {
			code.append(alphabet.charAt(random.nextInt(alphabet.length())));
		}
		codes.put(String.valueOf(c.param("uuid")), code.toString());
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

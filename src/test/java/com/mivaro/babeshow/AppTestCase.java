/*
 * Base of the app's Robolectric tests. Before each test it starts a LocalServer and rewrites the
 * application's Config so every address points at it. It then makes a fresh AppHost, clears the
 * static state an earlier test left in the same JVM, and trims the shared HTTP client's steps.
 * After each test it closes the host, waits for requests still in flight, stops the server and
 * destroys the image loader. Subclasses first set up data with storeFamily, which fills the
 * account and family fields. They then use signIn for a screen they launch themselves, or homeAs
 * or startHome to go through the launcher to the home screen.
 */
package com.mivaro.babeshow;

import android.content.Intent;
import android.view.View;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.mivaro.babeshow.config.Config;
import com.mivaro.babeshow.core.album.model.Picture;
import com.mivaro.babeshow.core.babyshow.model.GetPicDetail;
import com.mivaro.babeshow.core.Logon.model.Familylist;
import com.mivaro.babeshow.core.Logon.model.FamilylistBean;
import com.mivaro.babeshow.core.home.HomeActivity;
import com.mivaro.babeshow.core.mine.controler.CallCenterPicTaskList;
import com.mivaro.babeshow.core.photo.fileupload.TaskList;
import com.mivaro.babeshow.core.welcome.WelcomeActivity;
import com.mivaro.babeshow.model.User;
import com.mivaro.babeshow.network.NetClient;
import com.mivaro.babeshow.utils.FunctionUtil;
import com.mivaro.babeshow.utils.UITool;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.apache.http.client.protocol.RequestProxyAuthentication;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.NoopUserTokenHandler;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ThreadPoolExecutor;

import localserver.Accounts;
import localserver.Box;
import localserver.Families;
import localserver.LocalServer;

/** Every test: the local server started, Config pointed at it, and a host to run the app's screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	/**
	 * Both are created anew in startServer for every test, so no test sees another test's server
	 * data or screens.
	 */
	protected LocalServer server;
	protected AppHost host;
	/** The account and family that signIn or homeAs set up. */
	protected Accounts.Account account;
	/**
	 * Both stay null until storeFamily (or a subclass) sets them; signIn, startHome and picDetail
	 * read them and need them set.
	 */
	protected Families.Family family;

	@Before
	public void startServer() throws IOException, ReflectiveOperationException {
		// The server starts first because point reads its addresses and every later step may send
		// requests to it.
		server = LocalServer.start();
		// point rewrites the application's one Config object, so every later request the app
		// builds from it goes to this test's server.
		point(MainApplication.getInstance().getConfig(), server);
		host = new AppHost();
		freshStatics();
		// The proxy step and the user-token step of the HTTP library here (4.5, not Android's own) read the
		// connection from the context that the app's client shares across its requests, so they can take another
		// request's connection that has just been released. No proxy and no user tokens are used here: the proxy
		// step goes, and the user token is none.
		DefaultHttpClient client = (DefaultHttpClient) netClient().getHttpClient();
		client.removeRequestInterceptorByClass(RequestProxyAuthentication.class);
		client.setUserTokenHandler(NoopUserTokenHandler.INSTANCE);
	}

	/**
	 * The client is a private static field of NetClient, so it is read by reflection with a null
	 * receiver; startServer's changes and settle's thread-pool check both use this one shared
	 * instance.
	 */
	private static AsyncHttpClient netClient() throws ReflectiveOperationException {
		Field client = NetClient.class.getDeclaredField("client");
		client.setAccessible(true);
		return (AsyncHttpClient) client.get(null);
	}

	/** As in a new process, the statics a test before left are fresh: the upload queues, the fast-click guards. */
	private static void freshStatics() throws ReflectiveOperationException {
		// These task lists are static and outlive a test, so a task queued by one test would
		// otherwise still be pending in the next.
		TaskList.clear();
		TaskList.clearUploadList();
		CallCenterPicTaskList.clear();
		forgetLastTap();
	}

	private static void forgetLastTap() throws ReflectiveOperationException {
		for (Class<?> c : new Class<?>[] { UITool.class, FunctionUtil.class }) {
			// A last tap time of zero makes any following tap count as more than a second later;
			// if the field is renamed, NoSuchFieldException fails the test setup.
			Field last = c.getDeclaredField("lastClickTime");
			last.setAccessible(true);
			last.setLong(null, 0);
		}
	}

	/**
	 * Taps a view as a user does, a while after the last tap: the app's fast-click guards (UITool.isFastClick,
	 * FunctionUtil.isFastDoubleClick) drop a tap within a second of the one before as an accidental double tap.
	 * The test does not wait that second; the guards forget the last tap instead.
	 */
	protected void tapAgain(View v) {
		try {
			// A reflection failure is rethrown as AssertionError, so callers need not declare the
			// checked exception and the test fails at the tap.
			forgetLastTap();
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		host.click(v);
	}

	/** Points the app's configured servers at the local one. */
	public static void point(Config config, LocalServer server) {
		config.host = server.host();
		config.MPPLogin_url = server.passport();
		// The page addresses join server.base() with paths the local server's own classes expose
		// (Accounts, Box) where it has them, so the app and the server use the same paths.
		config.imgVerifyUrl = server.base() + "vcs/imageCode.htm?";
		config.getNewPwdUrl = server.base() + Accounts.forgetPasswordPath();
		config.printPhotoUrl = server.base() + Box.PRINT_PAGE;
	}

	@After
	public void stopServer() throws ReflectiveOperationException, InterruptedException {
		// Order matters: the host closes its screens first, settle then waits while the server can
		// still answer, and only then is the server stopped.
		host.close();
		settle();
		server.stop();
		// The image loader is static: the next test's new application sets it up afresh, as a new process would
		ImageLoader.getInstance().destroy();
	}

	/**
	 * Waits for the work the screens left running (requests in flight, stopped uploads) to end while the server is
	 * up: it answers into this test's main looper, whose messages end with the test, not into the next test's app.
	 */
	private static void settle() throws ReflectiveOperationException, InterruptedException {
		ThreadPoolExecutor requests = (ThreadPoolExecutor) netClient().getThreadPool();
		long most = System.currentTimeMillis() + 15000;
		// The first 300 ms let work handed over just before teardown reach the pool. It then polls
		// every 20 ms until no pool thread is active or the 15-second deadline passes, and returns
		// silently either way.
		Thread.sleep(300);
		while (requests.getActiveCount() > 0 && System.currentTimeMillis() < most) {
			Thread.sleep(20);
		}
	}

	/** What the server answers at the address. */
	protected static String get(String url) throws IOException {
		// A plain GET with no token or other header; the whole body is read and decoded as UTF-8.
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** A picture's details as the app reads them (picture/getPicDetail.do), for a screen a test opens with them. */
	protected Picture picDetail(String picId) throws IOException {
		URLConnection c = new URL(server.host() + "picture/getPicDetail.do?picId=" + picId).openConnection();
		// Each call mints a new token for the current account, so account must already be set by
		// storeFamily.
		c.setRequestProperty("token", server.accounts.newToken(account));
		try (InputStream in = c.getInputStream()) {
			// The body is parsed with the app's own GetPicDetail model, so the Picture has exactly
			// the fields the app would read from that answer.
			return new Gson().fromJson(new String(in.readAllBytes(), StandardCharsets.UTF_8), GetPicDetail.class)
					.getData();
		}
	}

	/** Stores an account with a family and a baby in the server, as signing up and creating a family leave them. */
	protected void storeFamily(String phone) {
		// The nickname is a fixed prefix plus the phone's last four characters; a phone shorter
		// than four characters makes substring throw.
		account = server.accounts.register(phone, "abc12345", "妈妈" + phone.substring(phone.length() - 4));
		family = server.families.create(account, "小宝的家", "妈妈");
		server.families.addBaby(family, "小宝", "1", "2015-03-08");
	}

	/**
	 * Signs the stored account in as the login screen leaves the app: the token saved, the user's id, name and
	 * phone, and the family list with the current family (for a screen a test starts directly).
	 */
	protected User signIn() {
		String token = server.accounts.newToken(account);
		MainApplication app = MainApplication.getInstance();
		app.getPrefs().edit().putString("lastlogintoken", token).putInt("pref_run_time", 2).putInt("pref_first_open", 2).commit();
		User user = app.getUser_2();
		user.setToken(token);
		user.setId(account.accountId);
		user.setName(account.nickName);
		user.setPhoneNum(account.phoneNo);
		// The server's family list is wrapped as its ok answer, written with the server's Gson and
		// read back with the app's Gson into Familylist. The user thus holds the app's model
		// objects as a family-list answer would give them.
		Familylist list = new Gson().fromJson(LocalServer.GSON.toJson(LocalServer.ok(server.families.of(account.accountId))),
				Familylist.class);
		user.setFamilyList(list.getData());
		for (FamilylistBean f : list.getData()) {
			// Only the family whose id matches the stored family becomes current; if none matches,
			// the user's current family is left as it was.
			if (f.getFamilyId().equals(family.familyId)) {
				user.setCurrentFamily(f);
			}
		}
		return user;
	}

	/** Stores an account with its family and starts the app as a signed-in user does, up to the home screen. */
	protected HomeActivity homeAs(String phone) {
		storeFamily(phone);
		return startHome();
	}

	/**
	 * Starts the app as the launcher does for the stored account signed in before (the saved login), whose last
	 * family was the stored family, up to the home screen.
	 */
	protected HomeActivity startHome() {
		// A fresh token and the stored family's id as the last family; commit writes
		// synchronously, so the values are in place before WelcomeActivity is launched.
		MainApplication.getInstance().getPrefs().edit().putString("lastlogintoken", server.accounts.newToken(account))
				.putString("lastfamilyId", family.familyId).putInt("pref_run_time", 2).putInt("pref_first_open", 2)
				.commit();
		host.launchAndFollow(WelcomeActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
		// Waits up to 20000 for the home screen, then gives it a further 1000 of run time so its
		// own start-up work runs before the caller inspects it.
		HomeActivity home = host.waitFor(HomeActivity.class, 20000);
		host.run(1000);
		return home;
	}
}

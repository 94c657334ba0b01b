/*
 * Gives the talk tests a shared setup and a way to act as a web page. Each test first mounts
 * external storage and installs PhoneMedia. It then usually calls adminOfCircle to sign in and own
 * a circle, adds members and posts through server or api, and opens screens with openTopic. page
 * and loadPage take the address a screen's WebView last loaded and fetch that HTML from the local
 * server with the app's cookies. Page.run, tap and tapPicture find SNNativeClient calls in that
 * HTML with regular expressions and invoke the matching bridge method by reflection.
 */
package com.mivaro.babeshow.core.talk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mivaro.babeshow.AppHost;
import com.mivaro.babeshow.AppTestCase;
import com.mivaro.babeshow.PhoneMedia;
import com.mivaro.babeshow.R;
import com.mivaro.babeshow.webview.ProgressWebView;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import localserver.Accounts;
import localserver.Circles;
import localserver.Topics;

/**
 * What the talk tests share: a signed-in member of a circle, small pictures, and the web pages the talk screens
 * show. Under Robolectric a WebView runs no script, so a test plays the page: it loads what the app asked the
 * WebView to load from the local server (with the cookies the app set) and calls the app's SNNativeClient bridge as
 * the page's script would, with the values the page carries.
 */
public abstract class TalkTestCase extends AppTestCase {

	/**
	 * The circle the test works in. adminOfCircle sets it and member and openTopic read it, so it
	 * must be set first, by adminOfCircle or by assigning it directly.
	 */
	protected Circles.Circle circle;
	/**
	 * Set by sdCardIn before each test; addPhoto uses it to turn a content Uri into a file.
	 */
	protected PhoneMedia media;

	/** The phone has its SD card in, where the camera and the app keep their pictures. */
	@Before
	public void sdCardIn() {
		// Set before PhoneMedia.install, so everything after it in the test runs with storage
		// mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		media = PhoneMedia.install();
	}



	/** The signed-in account (with its family) as the admin of a public circle. */
	protected void adminOfCircle(String phone) {
		storeFamily(phone);
		signIn();
		// The circle is created with account as its admin, so this must come after storeFamily and
		// signIn.
		circle = server.circles.create(account, "宝宝辅食圈", Circles.PUBLIC);
	}

	/** Another parent with an account, a member of the circle. */
	protected Accounts.Account member(String phone, String nickName) {
		Accounts.Account a = server.accounts.register(phone, "abc12345", nickName);
		// Joining needs circle, so member can only be called after circle is set.
		server.circles.join(circle, a);
		return a;
	}

	/** What another phone asks of the server as the account of the token: the answer's JSON fields. */
	protected Map<String, Object> api(String path, String token, Object... params) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(server.host() + path).openConnection();
			c.setRequestMethod("POST");
			c.setDoOutput(true);
			// The account is named by this header, not by a form field.
			c.setRequestProperty("token", token);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			StringBuilder form = new StringBuilder();
			// params alternate name and value. For example, ("topicId", 5, "replyContent", "hi")
			// gives topicId=5&replyContent=hi. Only values are URL-encoded; names go in as they
			// stand.
			for (int i = 0; i < params.length; i += 2) {
				form.append(i > 0 ? "&" : "").append(params[i]).append('=')
						.append(URLEncoder.encode(String.valueOf(params[i + 1]), "UTF-8"));
			}
			// The body is written before getInputStream, which completes the request and reads the
			// answer.
			c.getOutputStream().write(form.toString().getBytes(StandardCharsets.UTF_8));
			try (InputStream in = c.getInputStream()) {
				// With Map<String, Object>, Gson gives JSON numbers as Double and strings as
				// String, so callers compare each field in the type the server sends.
				return new Gson().fromJson(new String(in.readAllBytes(), StandardCharsets.UTF_8),
						new TypeToken<Map<String, Object>>() {
						}.getType());
			}
		} catch (IOException e) {
			// Any I/O failure fails the test, including an error status, for which getInputStream
			// throws.
			throw new AssertionError(e);
		}
	}

	/** Opens the circle's page as its list does, taps the topic there, and lets the topic's page load. */
	protected Activity openTopic(Topics.Topic t) {
		// Launches the list with the same Intent the circle list builds. Tapping the title link
		// calls the bridge, and the bridge starts a detail screen.
		TalklistActivity list = host.launch(TalklistActivity.class, TopicListTest.openCircle(circle));
		loadPage(list).tap(t.topicTitle);
		Activity detail = host.top();
		// The tap may open either of the two detail screens; both are accepted.
		assertTrue(detail instanceof TalkDetailActivity || detail instanceof ActivityTalkDetailActivity);
		loadPage(detail);
		return detail;
	}

	/** Shows a screen's more menu (its popup) and taps the item with the id. */
	protected void more(Activity a, int item) {
		host.click(a.findViewById(R.id.talk_detail_more));
		// Robolectric keeps the latest popup window. The more button must have opened it, or the
		// item looked up below belongs to an older popup.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		host.click(popup.getContentView().findViewById(item));
	}

	/** The more menu's item of a screen as it stands (after more() showed it once, or not). */
	protected static TextView moreItem(int item) {
		// Reads the latest popup whether it is showing or not, so checks made after a menu action
		// see that popup's items as they now stand.
		return (TextView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(item);
	}

	/** Clicks the button showing the text in the dialog the app shows last. */
	protected void clickInDialog(String text) {
		// Searches the latest dialog's whole window for a view with the text; null means the
		// dialog does not show it.
		View v = AppHost.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
		assertNotNull("the dialog shows " + text, v);
		host.click(v);
	}

	/** The first visible view of the class under v (e.g. a picker's first check box), or null. */
	protected static <T extends View> T find(View v, Class<T> cls) {
		// Depth-first, children in order, and the root itself wins if it matches. An invisible
		// match is skipped, but its own children are still searched.
		if (cls.isInstance(v) && v.getVisibility() == View.VISIBLE) {
			return cls.cast(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T f = find(((ViewGroup) v).getChildAt(i), cls);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	/** A small JPEG made in code. */
	protected static byte[] jpeg(int n) {
		// Width 40+n and green 40*n mod 256 make each picture differ: n=1 gives 41x30 with green
		// 40, and n=4 gives 44x30 with green 160.
		Bitmap b = Bitmap.createBitmap(40 + n, 30, Bitmap.Config.ARGB_8888);
		new Canvas(b).drawColor(Color.rgb(200, 40 * n % 256, 100));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.JPEG, 80, out);
		return out.toByteArray();
	}

	/** The add tile of a composer's grid of files (the last cell). */
	protected static View addTile(GridView grid) {
		// The add tile is the adapter's last item. For example, with one photo and the tile the
		// count is 2 and last is 1. If the grid has not laid out that many children, the adapter
		// builds the cell itself.
		int last = grid.getAdapter().getCount() - 1;
		View cell = grid.getChildCount() > last ? grid.getChildAt(last) : grid.getAdapter().getView(last, null, grid);
		return cell.findViewById(R.id.img_icon2);
	}

	/**
	 * Adds a photo as the user does: the composer's add button, 拍照 in the popup, and the system camera writing
	 * the photo into the file the app named.
	 */
	protected void addPhoto(Activity composer, View add, byte[] photo) {
		host.click(add);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		host.click(popup.getContentView().findViewById(R.id.txt_photo));
		// The Intent the app sent to the system camera; its EXTRA_OUTPUT names where the photo
		// must go.
		AppHost.Outside camera = host.outside(MediaStore.ACTION_IMAGE_CAPTURE);
		Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// A content Uri is mapped to its file through PhoneMedia; any other Uri's path is used as
		// the file.
		File file = "content".equals(out.getScheme()) ? media.file(out) : new File(out.getPath());
		try (FileOutputStream f = new FileOutputStream(file)) {
			f.write(photo);
		} catch (IOException e) {
			throw new AssertionError(e);
		}
		// RESULT_OK with no data Intent, as a camera that wrote to EXTRA_OUTPUT answers; the app
		// then reads the file.
		host.answer(camera, Activity.RESULT_OK, null);
	}

	/** The WebView of a talk screen. */
	protected static WebView webView(Activity a) {
		return ((ProgressWebView) a.findViewById(R.id.talk_webview)).getWebView();
	}

	/** The page the screen's WebView shows: what it loaded last, read from the server with the app's cookies. */
	protected Page page(Activity a) {
		// Only http addresses are remembered. A later javascript: load such as refreshReplyList
		// keeps the stored address, so page still fetches the real page. If no http address was
		// ever loaded, the stored url is null.
		String url = shadowOf(webView(a)).getLastLoadedUrl();
		if (url != null && url.startsWith("http")) {
			pages.put(a, url);
		}
		return new Page(a, pages.get(a));
	}

	/** The page each screen shows: the last address (not a script) its WebView loaded. */
	private final Map<Activity, String> pages = new WeakHashMap<>();

	/** Lets the WebView finish loading (onPageFinished asks the page for its params), and plays the page's answer. */
	protected Page loadPage(Activity a) {
		// The order matters. page records the address first, and onPageFinished lets the app ask
		// for its params. run then plays the getParams answer, and host.step lets the app act on
		// it.
		Page p = page(a);
		WebView wv = webView(a);
		// Both callbacks are called by hand, since Robolectric's WebView loads nothing.
		shadowOf(wv).getWebViewClient().onPageStarted(wv, p.url, null);
		shadowOf(wv).getWebViewClient().onPageFinished(wv, p.url);
		p.run("getParams");
		host.step();
		return p;
	}

	/** A page as the server serves it, and its script's calls into the app. */
	protected final class Page {
		final Activity activity;
		final String url;
		final String html;

		Page(Activity activity, String url) {
			this.activity = activity;
			this.url = url;
			// The HTML is fetched once. After the server's data changes, call page again to get
			// the page as it now stands.
			this.html = fetch(url);
		}

		private String fetch(String url) {
			try {
				HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
				// The cookies the app set for the address go with the request, so the server
				// serves the page as the signed-in member.
				String cookies = CookieManager.getInstance().getCookie(url);
				if (cookies != null) {
					c.setRequestProperty("Cookie", cookies);
				}
				// Any status but 200 fails the test with the address in the message.
				assertEquals("page " + url, 200, c.getResponseCode());
				try (InputStream in = c.getInputStream()) {
					return new String(in.readAllBytes(), StandardCharsets.UTF_8);
				}
			} catch (IOException e) {
				throw new AssertionError(e);
			}
		}

		/** Runs a function of the page's script that hands the app one of its values (params, counts). */
		void run(String function) {
			// Matches exactly function NAME(){SNNativeClient.METHOD(JSON.stringify(VAR));}. Group
			// 1 is the bridge method and group 2 the variable; other spacing is not found.
			Matcher m = Pattern.compile("function " + function
					+ "\\(\\)\\{SNNativeClient\\.(\\w+)\\(JSON\\.stringify\\((\\w+)\\)\\);\\}").matcher(html);
			assertTrue("the page has " + function, m.find());
			// Then finds var VAR = {...}; with the object on one line, ending at the first }; that
			// a newline follows.
			Matcher v = Pattern.compile("var " + m.group(2) + " = (\\{.*?\\});\n").matcher(html);
			assertTrue(v.find());
			// In the script, <\/ inside a string stands for </, so it is turned back before the
			// JSON goes to the bridge, as JSON.stringify would give it.
			bridge(m.group(1), v.group(1).replace("<\\/", "</"));
		}

		/** Taps the link of the page that shows the text: its onclick calls the app. */
		public void tap(String text) {
			// An a or img tag whose first attribute is an onclick calling SNNativeClient. Group 3
			// is the text right after the tag, up to the next <. The first link whose text
			// contains the given text is the one tapped.
			Matcher m = Pattern.compile("<(?:a|img) onclick=\"SNNativeClient\\.(\\w+)\\(([^\"]*)\\)\"[^>]*>([^<]*)")
					.matcher(html);
			while (m.find()) {
				if (m.group(3).contains(text)) {
					// The onclick attribute is HTML-escaped, so it is unescaped before its quoted
					// arguments are split.
					bridge(m.group(1), args(unescape(m.group(2))));
					host.step();
					return;
				}
			}
			throw new AssertionError("no link " + text + " on " + url);
		}

		/** Taps the n-th picture of the page. */
		void tapPicture(int n) {
			// Only img tags with width="100" followed directly by such an onclick count as
			// pictures. n is zero-based, so tapPicture(1) takes the second match.
			Matcher m = Pattern.compile("<img src=\"[^\"]*\" width=\"100\" onclick=\"SNNativeClient\\.(\\w+)\\(([^\"]*)\\)\"")
					.matcher(html);
			for (int i = 0; i <= n; i++) {
				assertTrue(m.find());
			}
			bridge(m.group(1), args(unescape(m.group(2))));
			host.step();
		}

		boolean shows(String text) {
			return html.contains(text);
		}

		private void bridge(String method, String... args) {
			Object js = shadowOf(webView(activity)).getJavascriptInterface("SNNativeClient");
			assertNotNull("the screen gives its pages SNNativeClient", js);
			// Picks the first public method with the name and the same number of arguments, and
			// passes every argument as a String.
			for (Method me : js.getClass().getMethods()) {
				if (me.getName().equals(method) && me.getParameterCount() == args.length) {
					try {
						me.invoke(js, (Object[]) args);
						return;
					} catch (ReflectiveOperationException e) {
						// The app's own exception is unwrapped from InvocationTargetException, so
						// it shows as the failure's cause.
						throw new AssertionError(e.getCause() == null ? e : e.getCause());
					}
				}
			}
			throw new AssertionError("SNNativeClient has no " + method + " of " + args.length);
		}
	}

	/** The arguments of a script call: 'a','b\'c',… */
	private static String[] args(String s) {
		// Only single-quoted arguments are collected; commas, spaces and anything else outside
		// quotes are skipped. A backslash takes the next character as it is, except that n becomes
		// a newline. For example, 'a','b\'c' gives [a, b'c].
		List<String> out = new ArrayList<>();
		StringBuilder cur = null;
		for (int i = 0; i < s.length(); i++) {
			char ch = s.charAt(i);
			if (cur == null) {
				if (ch == '\'') {
					cur = new StringBuilder();
				}
			} else if (ch == '\\') {
				char next = s.charAt(++i);
				cur.append(next == 'n' ? '\n' : next);
			} else if (ch == '\'') {
				out.add(cur.toString());
				cur = null;
			} else {
				cur.append(ch);
			}
		}
		return out.toArray(new String[0]);
	}

	private static String unescape(String s) {
		// &amp; is replaced last, so &amp;lt; becomes &lt; and not <.
		return s.replace("&quot;", "\"").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
	}
}

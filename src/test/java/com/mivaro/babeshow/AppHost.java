/*
 * Drives the app under Robolectric the way the system would. A test launches an activity, then
 * step, run, runUntil or waitFor advance the main looper and, after each advance, drain what
 * Robolectric recorded: started activities, started or stopped services, and finishing activities.
 * The back stack is a list of entries that start, remove and handleFinishes keep in step with
 * lifecycle calls. Implicit intents become Outside records that the test answers. Call close at
 * the end.
 */
package com.mivaro.babeshow;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Plays Android's part for the app under Robolectric: starts the activities and services the app asks for,
 * keeps the back stack (launch modes and CLEAR_TOP), hands results back, finishes what finishes, and runs the
 * main looper while the app's background work and the local server answer.
 */
public class AppHost {

	/** One activity on the back stack, with who started it for a result. */
	private static class Entry {
		ActivityController<? extends Activity> controller;
		/**
		 * Set only when requestCode is non-negative; remove hands the finished activity's result
		 * to it.
		 */
		Activity caller;
		Intent intent;
		int requestCode;
		/**
		 * Whether the host has already paused and stopped this activity, so that pause/stop and
		 * restart are never applied twice.
		 */
		boolean stopped;
	}

	private final List<Entry> stack = new ArrayList<>();
	/**
	 * Holds one controller per service class, keyed by class name, so repeated starts reuse the
	 * running instance.
	 */
	private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
	/**
	 * Gets an entry every time an activity is shown, including when one comes back to the top
	 * after the activity above it finishes.
	 */
	private final List<String> screens = new ArrayList<>();
	private boolean print;

	/** Prints each screen the app reaches, with its texts, when it comes to the top. */
	public AppHost printing() {
		print = true;
		return this;
	}

	/** Starts an activity as the launcher or another app would, then runs until the app is idle. */
	public <T extends Activity> T launch(Class<T> cls, Intent intent) {
		intent.setComponent(new ComponentName(RuntimeEnvironment.getApplication(), cls));
		start(intent, null, -1);
		// The cast throws if another activity ended up on top; launchAndFollow avoids that.
		run(200);
		return cls.cast(top());
	}

	/**
	 * Starts an activity as the launcher or another app would, runs until the app is idle and returns what is on
	 * top then: for a screen that moves on at once (finishes, or hands over to another).
	 */
	public Activity launchAndFollow(Class<? extends Activity> cls, Intent intent) {
		intent.setComponent(new ComponentName(RuntimeEnvironment.getApplication(), cls));
		start(intent, null, -1);
		run(200);
		return top();
	}

	/** The activity on top of the back stack. */
	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
	}

	/** Every activity still on the back stack, bottom first. */
	public List<Activity> activities() {
		List<Activity> list = new ArrayList<>();
		for (Entry e : stack) {
			list.add(e.controller.get());
		}
		return list;
	}

	/** The class names of the screens that came to the top, in order. */
	public List<String> screens() {
		return screens;
	}

	/** Runs the app for the given time (of the app's clock), following what it starts and finishes. */
	public void run(long millis) {
		loop(millis, () -> false);
	}

	/**
	 * Runs the app until the condition holds, at most the given milliseconds of real time (three times that, for a
	 * slower machine than the one the times were taken on); returns whether it held.
	 */
	public boolean runUntil(long millis, BooleanSupplier done) {
		return loop(3 * millis, done);
	}

	private boolean loop(long millis, BooleanSupplier done) {
		// The deadline is wall-clock time, while each step also advances the looper's own clock by
		// at least 50 ms.
		long end = System.currentTimeMillis() + millis;
		// The do-while guarantees at least one step even for a zero duration; the check after the
		// deadline catches a condition met by the last step.
		do {
			step();
			if (done.getAsBoolean()) {
				return true;
			}
			sleep(10);
		} while (System.currentTimeMillis() < end);
		return done.getAsBoolean();
	}

	/** Runs until an activity of the class is on top; fails with the screens seen when it doesn't come. */
	public <T extends Activity> T waitFor(Class<T> cls, long millis) {
		if (!runUntil(millis, () -> cls.isInstance(top()))) {
			throw new AssertionError("expected " + cls.getSimpleName() + " on top, screens: " + screens
					+ ", top: " + (top() == null ? null : top().getClass().getSimpleName()));
		}
		return cls.cast(top());
	}

	/** Clicks a view of the top activity as a user would, then lets the app answer. */
	public void click(View v) {
		// performClick returns false when the view has no click listener, which would otherwise
		// pass silently.
		if (!v.performClick()) {
			throw new AssertionError("view " + v + " does not take clicks");
		}
		step();
	}

	/** Presses back on the top activity. */
	public void back() {
		top().onBackPressed();
		step();
	}

	/**
	 * One turn: the main looper runs (its clock goes on), then started and finished components are handled; services
	 * first, as Android takes a service's intent when the app asks, before the screens it starts next run.
	 */
	public void step() {
		// At most 20 rounds of 50 ms each, so one step moves the looper clock between 50 and 1000
		// ms; it ends early when a round changes nothing.
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			// The non-short-circuit | makes all three handlers run in every round, even after one
			// of them reports a change.
			boolean changed = handleServices() | handleStarts() | handleFinishes();
			if (!changed) {
				break;
			}
		}
	}

	private boolean handleStarts() {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		List<ShadowActivity.IntentForResult> started = new ArrayList<>();
		ShadowActivity.IntentForResult next;
		// Drains every activity start that Robolectric recorded, turning each intent into the
		// parcelled copy the callee would receive.
		while ((next = app.getNextStartedActivityForResult()) != null) {
			started.add(new ShadowActivity.IntentForResult(delivered(next.intent), next.requestCode));
		}
		// Also clears the queue read by getNextStartedActivity, which holds the same starts.
		app.clearNextStartedActivities();
		// The drained order is reversed before starting; each start then takes whatever is on top
		// at that moment as its caller.
		Collections.reverse(started);
		for (ShadowActivity.IntentForResult s : started) {
			if (s.intent.getComponent() == null) {
				outside.add(new Outside(s.intent, s.requestCode, top()));
				continue; // an outside app's screen (camera, browser, SMS): the host has none
			}
			start(s.intent, top(), s.requestCode);
		}
		return !started.isEmpty();
	}

	@SuppressWarnings("unchecked")
	private void start(Intent intent, Activity caller, int requestCode) {
		Class<? extends Activity> cls;
		try {
			cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new AssertionError("no such activity: " + intent.getComponent(), e);
		}
		int flags = intent.getFlags();
		int launchMode = launchMode(cls);
		// CLEAR_TASK empties the whole stack, without resuming anything, before the new activity
		// is placed.
		if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
			while (!stack.isEmpty()) {
				remove(stack.size() - 1, false);
			}
		}
		int found = -1;
		for (int i = stack.size() - 1; i >= 0; i--) {
			if (stack.get(i).controller.get().getClass() == cls) {
				found = i;
				break;
			}
		}
		// An instance is reused when CLEAR_TOP is set or the mode is singleTask/singleInstance and
		// the instance exists anywhere, or for singleTop (by mode or flag) only when it is already
		// on top.
		boolean reuse = found >= 0 && ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0
				|| launchMode == ActivityInfo.LAUNCH_SINGLE_TASK || launchMode == ActivityInfo.LAUNCH_SINGLE_INSTANCE
				|| ((launchMode == ActivityInfo.LAUNCH_SINGLE_TOP || (flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0)
						&& found == stack.size() - 1));
		if (reuse) {
			// Activities above the reused one are destroyed without resuming in between; for
			// example, with [Main, Detail, Edit] and CLEAR_TOP to Main, Edit and then Detail go.
			while (stack.size() - 1 > found) {
				remove(stack.size() - 1, false);
			}
			Entry e = stack.get(found);
			// A standard-mode target without FLAG_ACTIVITY_SINGLE_TOP is not given the intent; it
			// is removed below and created anew.
			boolean newIntent = launchMode != ActivityInfo.LAUNCH_MULTIPLE
					|| (flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0;
			if (newIntent) {
				if (e.stopped) {
					// as Android 9+ does: a stopped activity is started again before it gets the new intent
					e.controller.restart().newIntent(intent).resume();
					e.stopped = false;
				} else {
					e.controller.pause().newIntent(intent).resume();
				}
				shown(e.controller.get());
				return;
			}
			remove(found, false);
		}
		// The current top is paused and stopped before the new activity is created and resumed by
		// setup.
		if (!stack.isEmpty() && !stack.get(stack.size() - 1).stopped) {
			stack.get(stack.size() - 1).controller.pause().stop();
			stack.get(stack.size() - 1).stopped = true;
		}
		Entry e = new Entry();
		e.intent = intent;
		// startActivity without a result arrives with -1, so no caller is recorded and nothing is
		// returned on finish.
		e.caller = requestCode >= 0 ? caller : null;
		e.requestCode = requestCode;
		e.controller = Robolectric.buildActivity(cls, intent);
		stack.add(e);
		e.controller.setup();
		shown(e.controller.get());
	}

	private int launchMode(Class<?> cls) {
		try {
			Application app = RuntimeEnvironment.getApplication();
			// Reads the launch mode declared in the manifest; any failure, such as an undeclared
			// activity, falls back to standard.
			return app.getPackageManager().getActivityInfo(new ComponentName(app, cls), 0).launchMode;
		} catch (Exception e) {
			return ActivityInfo.LAUNCH_MULTIPLE;
		}
	}

	private boolean handleFinishes() {
		boolean changed = false;
		for (int i = stack.size() - 1; i >= 0; i--) {
			if (stack.get(i).controller.get().isFinishing()) {
				remove(i, true);
				changed = true;
			}
		}
		return changed;
	}

	/** Takes an activity off the stack: destroys it, hands its result back, resumes the one below. */
	private void remove(int index, boolean resumeBelow) {
		Entry e = stack.remove(index);
		Activity a = e.controller.get();
		// Checked after the removal: the entry was the top exactly when its index now equals the
		// new size.
		boolean wasTop = index == stack.size();
		try {
			if (!e.stopped) {
				e.controller.pause().stop();
			}
			e.controller.destroy();
		} catch (RuntimeException ex) {
			// A lifecycle callback may throw during teardown; the error is swallowed only if the
			// activity still reached the destroyed state.
			if (!a.isDestroyed()) {
				throw ex;
			}
		}
		// A caller that is itself finishing gets no result; otherwise it receives the result code
		// and data that the activity set.
		if (e.caller != null && !e.caller.isFinishing()) {
			ShadowActivity sa = shadowOf(a);
			shadowOf(e.caller).receiveResult(e.intent, sa.getResultCode(), sa.getResultIntent());
		}
		// Only removing the top with resumeBelow uncovers the next activity; CLEAR_TOP and
		// CLEAR_TASK pass false, so intermediate entries never resume.
		if (wasTop && resumeBelow && !stack.isEmpty()) {
			Entry below = stack.get(stack.size() - 1);
			if (!below.controller.get().isFinishing() && below.stopped) {
				below.controller.restart().resume();
				below.stopped = false;
				shown(below.controller.get());
			}
		}
	}

	@SuppressWarnings("unchecked")
	private boolean handleServices() {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		boolean changed = false;
		// Copies and then clears the recorded starts, so each startService call is delivered once.
		List<Intent> started = new ArrayList<>(app.getAllStartedServices());
		app.clearStartedServices();
		for (Intent intent : started) {
			if (intent.getComponent() == null) {
				continue;
			}
			String name = intent.getComponent().getClassName();
			ServiceController<? extends Service> sc = services.get(name);
			try {
				if (sc == null) {
					// The first start builds and creates the service; later starts only swap in
					// the new intent before onStartCommand.
					sc = Robolectric.buildService((Class<? extends Service>) Class.forName(name), delivered(intent)).create();
					services.put(name, sc);
				} else {
					sc.withIntent(delivered(intent));
				}
			} catch (ClassNotFoundException e) {
				throw new AssertionError("no such service: " + name, e);
			}
			// The start id passed is the number of tracked services, not a per-service counter.
			sc.startCommand(0, services.size());
			changed = true;
		}
		Intent stopped;
		while ((stopped = app.getNextStoppedService()) != null) {
			ServiceController<? extends Service> sc = services.remove(stopped.getComponent().getClassName());
			if (sc != null) {
				sc.destroy();
				changed = true;
			}
		}
		// Iterates over a copy of the keys because entries are removed during the loop; services
		// that called stopSelf are destroyed.
		for (String name : new ArrayList<>(services.keySet())) {
			ServiceController<? extends Service> sc = services.get(name);
			if (shadowOf(sc.get()).isStoppedBySelf()) {
				services.remove(name).destroy();
				changed = true;
			}
		}
		return changed;
	}

	/** An outside app's screen the app asked for (camera, browser, SMS …), with the activity that asked. */
	public static class Outside {
		public final Intent intent;
		public final int requestCode;
		final Activity caller;

		Outside(Intent intent, int requestCode, Activity caller) {
			this.intent = intent;
			this.requestCode = requestCode;
			this.caller = caller;
		}
	}

	private final List<Outside> outside = new ArrayList<>();

	/** The last outside screen asked for with the action, or null. */
	public Outside outside(String action) {
		// Searches newest first, so the latest request with the action wins.
		for (int i = outside.size() - 1; i >= 0; i--) {
			if (action.equals(outside.get(i).intent.getAction())) {
				return outside.get(i);
			}
		}
		return null;
	}

	/** Plays the outside screen's part: hands its result back to the activity that asked, then lets the app answer. */
	public void answer(Outside o, int resultCode, Intent data) {
		outside.remove(o);
		shadowOf(o.caller).receiveResult(o.intent, resultCode, data);
		step();
	}

	/**
	 * The intent as a started activity or service receives it: Android parcels an intent on its way, so the callee
	 * gets copies of the extras, not the caller's objects (the intent itself when it cannot be parcelled).
	 */
	static Intent delivered(Intent intent) {
		Parcel p = Parcel.obtain();
		try {
			intent.writeToParcel(p, 0);
			p.setDataPosition(0);
			Intent copy = Intent.CREATOR.createFromParcel(p);
			// Parcelable extras from the app need a class loader that can see the app's classes to
			// be read back.
			copy.setExtrasClassLoader(AppHost.class.getClassLoader());
			// Touching the extras forces the bundle to unparcel now, inside the try, so a failure
			// falls back to the original intent.
			copy.hasExtra("");
			return copy;
		} catch (RuntimeException e) {
			return intent;
		} finally {
			p.recycle();
		}
	}

	/** A running service of the class, or null. */
	public <T extends Service> T service(Class<T> cls) {
		ServiceController<? extends Service> sc = services.get(cls.getName());
		return sc == null ? null : cls.cast(sc.get());
	}

	private void shown(Activity a) {
		screens.add(a.getClass().getName());
		if (print) {
			System.out.println("== " + a.getClass().getName());
			for (String t : texts(a)) {
				System.out.println("   " + t);
			}
		}
	}

	/** The texts the activity shows: every visible TextView (buttons and edit texts too) with text. */
	public static List<String> texts(Activity a) {
		List<String> out = new ArrayList<>();
		if (a.getWindow() != null) {
			collect(a.getWindow().getDecorView(), out);
		}
		return out;
	}

	/** The texts shown under a view. */
	public static List<String> texts(View v) {
		List<String> out = new ArrayList<>();
		collect(v, out);
		return out;
	}

	/** The visible view under root that shows exactly the text (a dialog's button, a row), or null. */
	public static View withText(View root, String text) {
		// A hidden or gone view hides its whole subtree from the search.
		if (root.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (root instanceof TextView && text.equals(String.valueOf(((TextView) root).getText()))) {
			return root;
		}
		if (root instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) root;
			// The search is depth-first in child order; the first match is returned, and later
			// duplicates are never seen.
			for (int i = 0; i < g.getChildCount(); i++) {
				View found = withText(g.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		// Preorder: a view's own text comes before its children's, and empty texts are skipped.
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t != null && t.length() > 0) {
				out.add(t.toString());
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), out);
			}
		}
	}

	/** Finishes everything still running, so that a test leaves no receivers behind. */
	public void close() {
		// services go first, so that no poller sends more; broadcasts already queued reach their receivers
		// before the activities go, as on a device
		for (ServiceController<? extends Service> sc : services.values()) {
			sc.destroy();
		}
		services.clear();
		// Runs every task already due on the main looper, without advancing its clock, before the
		// activities are torn down.
		shadowOf(Looper.getMainLooper()).idle();
		while (!stack.isEmpty()) {
			// Destroys activities top-down without resuming anything below; results still go to
			// callers that are not finishing.
			remove(stack.size() - 1, false);
		}
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			// Restores the interrupt flag; the loop keeps stepping until its deadline.
			Thread.currentThread().interrupt();
		}
	}
}

/*
 * Gives every screen test a shared backend and helpers that drive Robolectric activities and the
 * main looper. The static backend and store are set in each test class's @BeforeClass. A test
 * seeds users and sessions straight into the store, starts an activity, clicks or types, then
 * calls until or await to pump the looper until the backend's answer arrives. After each test the
 * cleartext log is drained and must be empty, so a request from one test is never blamed on the
 * next. An activity reached through next or await must have been asked for by the previous one
 * first.
 */
package com.hx100.fishing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pritaren.commonjar.utils.SpUtil;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.Backend;
import backend.Store;

import javax.imageio.ImageIO;

/** Runs the app's screens under Robolectric against the backend replacement in stubs/backend. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/**
	 * Static so every test of a class shares one backend; reassigned by startBackend before each
	 * class's first test.
	 */
	protected static Backend backend;
	protected static Store store;

	@BeforeClass
	public static void startBackend() {
		backend = Backend.start();
		// The backend's live data; tests read and change its JsonObjects directly and rely on
		// later requests seeing those changes.
		store = backend.store;
	}

	/** Sessions, passwords and codes go to the server over TLS only: no test sends a request in cleartext. */
	@After
	public void nothingInCleartext() {
		// Copied before clearing so the log is empty for the next test even when this assertion
		// fails; comparing with an empty list makes a failure print every cleartext request.
		List<String> sent = new ArrayList<>(backend.cleartext);
		backend.cleartext.clear();
		assertEquals(Collections.emptyList(), sent);
	}

	/** Runs the main looper, where Volley delivers its answers, until cond holds (15 s at most). */
	protected static void until(BooleanSupplier cond) {
		// A wall-clock deadline: idle() runs what is due now without moving the looper's clock, so
		// delayed posts are left to wait.
		long end = System.currentTimeMillis() + 15000;
		while (!cond.getAsBoolean()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
			// Runs whatever the network threads have posted so far; the short sleep gives them
			// time to post more.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		// One last idle runs anything posted together with the answer that made cond true.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Moves the main looper's clock on, for CountDownTimers and delayed posts. */
	protected static void wait(int ms) {
		// Unlike until, this moves the looper clock by ms and runs everything falling due within
		// it, without waiting on real time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	protected static <T extends Activity> T start(Class<T> cls) {
		return start(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
	}

	protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
		// setup() takes the activity through create, start, resume and visible, so its views are
		// laid out and its first requests are sent.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Starts the activity that from asked for last, as the system would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(Activity from, Class<T> expected) {
		// Consumes the intent, so a second call sees the next activity started after it, or null.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity started", intent);
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		// Reuses the recorded intent so the new activity sees the extras its caller set.
		return start(expected, intent);
	}

	/** Waits for from to start cls (after a backend answer), then starts it. */
	protected static <T extends Activity> T await(Activity from, Class<T> cls) {
		// Peek leaves the intent in place for next to consume.
		until(() -> shadowOf(from).peekNextStartedActivity() != null);
		return next(from, cls);
	}

	protected static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		// Runs what the click posted, such as a toast or a request's start, but nothing delayed.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static boolean shown(Activity a, int id) {
		View v = a.findViewById(id);
		// isShown also needs every parent visible, so a view inside a hidden block counts as not
		// shown.
		return v != null && v.isShown();
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The content of the popup window shown last, which must still be showing. */
	protected static View popup() {
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(p.isShowing());
		return p.getContentView();
	}

	protected static final String PASSWORD = "reel123";
	private static int seq;

	/** A mobile that no user has. */
	protected static String newMobile() {
		String m;
		// Builds 135 and eight digits from the microsecond clock plus a counter, modulo 10^8; for
		// example 123456789012 µs with seq 0 gives 13556789012. It retries until no stored user
		// has that mobile.
		do m = String.format("135%08d", (System.nanoTime() / 1000 + seq++) % 100000000); while (store.userByMobile(m) != null);
		return m;
	}

	/** A new user who has finished registering: password PASSWORD, sex 1, a seed avatar; not logged in. */
	protected static JsonObject newUser(String name) {
		// The registration fields below are set on the returned object itself, so the store holds
		// them.
		JsonObject u = store.addUser(newMobile(), PASSWORD, null);
		u.addProperty("username", name);
		u.addProperty("sex", "1");
		u.addProperty("avatar", "Uploads/seed/avatar1.png");
		u.addProperty("avatar128", "Uploads/seed/avatar1.png");
		u.addProperty("reg_step", "2");
		return u;
	}

	/** Saves a backend session for the user as LoginActivity does. */
	protected static JsonObject logIn(JsonObject user) {
		JsonObject s = store.login(user);
		// Copies the session's fields into the preferences that sp() opens, each key prefixed with
		// fishing_, where screens started afterwards find the logged-in user. Returns the user,
		// not the session, so calls chain as logIn(newUser(...)).
		for (String f : new String[]{"uid", "username", "token", "sid", "avatar", "sex", "mobile"}) sp().setValue("fishing_" + f, Store.str(s, f));
		return user;
	}

	/** Answers the camera, gallery or crop screen that a asked for last, as it would, with a small real picture. */
	protected static void answerPicture(Activity a) throws IOException {
		ShadowActivity s = shadowOf(a);
		// Takes and consumes the last startActivityForResult; it fails if the activity asked for
		// none.
		Intent asked = s.getNextStartedActivityForResult().intent;
		Uri out = asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// With EXTRA_OUTPUT the picture is written where the caller asked and the result has no
		// data; without it a cache file is made and returned as the result's data.
		File f = new File(out != null ? out.getPath() : a.getCacheDir() + "/pick.png");
		f.getParentFile().mkdirs();
		// A real 40 by 30 PNG, so code that decodes or scales the file gets a bitmap.
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", f);
		s.receiveResult(asked, Activity.RESULT_OK, out != null ? null : new Intent().setData(Uri.fromFile(f)));
	}

	protected static SpUtil sp() {
		// A new wrapper on each call, over the fishing_sp preferences of the test application.
		return new SpUtil(RuntimeEnvironment.getApplication(), "fishing_sp");
	}
}

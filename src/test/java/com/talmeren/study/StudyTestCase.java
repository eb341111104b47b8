/*
 * Base class for the app's Robolectric tests. It installs both shadows, runs one server per test
 * class on a port the OS picks, and offers the steps a user takes on screen. The server's answers
 * come back on other threads and reach the screen only when their posted messages run. For that
 * reason waitFor alternates between draining the main looper and sleeping. login combines launch,
 * type, tap and waitFor to reach the home group. post, showing and lastToast let a test act as a
 * second client and read what is on screen.
 */
package com.talmeren.study;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import studyserver.StudyServer;

/** Starts the stand-in server on a free loopback port and points the app at it, as the README's start does. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ShadowSdkSandboxActivityAuthority.class, ShadowAsyncHttpResponseHandler.class })
public abstract class StudyTestCase {
	protected static StudyServer server;

	@BeforeClass
	public static void startServer() {
		// Port 0 lets the OS choose a free port. The property is set here, once per class, before
		// any test launches an activity.
		server = StudyServer.start(0);
		System.setProperty("study.server", server.baseUrl());
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	protected static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper until the condition holds, as the app's answers arrive from the server. */
	protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		// The deadline is 30 seconds of wall-clock time. The looper is idled before every check,
		// so even a condition that is already true returns only after one idle.
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (Boolean.TRUE.equals(condition.call())) {
				return;
			}
			Thread.sleep(20);
		}
		// Reached only when the deadline passes; the message names what never happened.
		assertTrue("timed out waiting for " + what, false);
	}

	protected static <T extends Activity> ActivityController<T> launch(Class<T> cls, Intent intent) {
		// setup() moves the activity through create, start, resume and visible, so its views exist
		// and are laid out when the test reads them.
		return Robolectric.buildActivity(cls, intent).setup();
	}

	/** The activity that the given one started last, as a user sees it come up. */
	protected static Intent nextStarted(Activity from) {
		// The intent is removed from the shadow's queue. A second call returns the intent started
		// after it, or null when none is left.
		return shadowOf(from).getNextStartedActivity();
	}

	protected static void tap(Activity a, int id) {
		View v = a.findViewById(id);
		// A missing or hidden view fails here instead of being clicked anyway.
		assertTrue("view " + id + " shown", v != null && v.isShown());
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/** Logs in on the login screen as a user does; answers the home group's intent, with the prefs stored. */
	protected static Intent login(String loginName, String password) throws Exception {
		final com.talmeren.study.ui.landing.LandingAct landing = launch(com.talmeren.study.ui.landing.LandingAct.class,
				new Intent()).get();
		final android.widget.Spinner spinner = (android.widget.Spinner) landing.findViewById(R.id.landing_act_spinner);
		waitFor("the institutions", () -> spinner.getAdapter() != null);
		type(landing, R.id.landing_act_etDel_user, loginName);
		type(landing, R.id.landing_act_etDel_pass, password);
		tap(landing, R.id.landing_act_btn_landing);
		// A one-element array lets the lambda keep the intent it found, because a local variable
		// captured by a lambda must be effectively final.
		final Intent[] home = new Intent[1];
		// nextStarted consumes the intent, so the condition stores the one it got instead of
		// asking a second time.
		waitFor("the home group", () -> (home[0] = nextStarted(landing)) != null);
		return home[0];
	}

	protected static String pref(String key) {
		return app().getSharedPreferences("study", 0).getString(key, null);
	}

	/** A form POST to the server, as another client sends it, with the fields and values in pairs; its answer. */
	protected static String post(String path, String... kv) throws Exception {
		StringBuilder body = new StringBuilder();
		// kv holds name and value pairs, and an odd count makes kv[i + 1] throw. Only the values
		// are URL-encoded. For example, post("/x", "a", "1 2") sends a=1+2.
		for (int i = 0; i < kv.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(java.net.URLEncoder.encode(kv[i + 1], "UTF-8"));
		}
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(server.baseUrl() + path).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		try (java.io.OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes("UTF-8"));
		}
		// The status is checked before reading, so an error answer fails this assert rather than
		// throwing from getInputStream.
		assertTrue("HTTP 200 from " + path, c.getResponseCode() == 200);
		try (java.io.InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	/** The app's dialog on screen whose message says this (loading dialogs may have come up after it), or null. */
	protected static android.app.Dialog showing(String text) {
		for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
			TextView message = (TextView) d.findViewById(R.id.dialog_message);
			// isShowing skips dialogs that were shown and later dismissed. The null check skips
			// dialogs that lack the app's message view.
			if (d.isShowing() && message != null && message.getText().toString().contains(text)) {
				return d;
			}
		}
		return null;
	}

	protected static String lastToast() {
		return ShadowToast.getTextOfLatestToast();
	}
}

/*
 * Drives both launch paths the way a user sees them. Each test starts StartAct from the launcher
 * intent, reads which activity it started next and launches that one with the same intent. It
 * repeats this until the login screen appears. The boolean "first" in the "study" prefs decides
 * whether the guide or the welcome screen comes next.
 */
package com.talmeren.study;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Spinner;

import com.talmeren.study.ui.SplashAct;
import com.talmeren.study.ui.StartAct;
import com.talmeren.study.ui.WelcomeAct;
import com.talmeren.study.ui.landing.LandingAct;

import org.junit.Test;

import java.time.Duration;
import java.util.Map;

/** The app's start as a user starts it: the launcher, the first-run guide or the welcome screen, then login. */
public class StartAppTest extends StudyTestCase {

	/**
	 * Resolves the launcher entry from the manifest instead of naming StartAct, so the tests fail
	 * if a different activity becomes the launcher.
	 */
	private static Intent launcherIntent() {
		Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		assertEquals(StartAct.class.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void firstStartShowsTheGuideThenLogin() throws Exception {
		StartAct start = launch(StartAct.class, launcherIntent()).get();
		Intent guide = nextStarted(start);
		assertEquals(SplashAct.class.getName(), guide.getComponent().getClassName());

		SplashAct splash = launch(SplashAct.class, guide).get();
		ViewPager pager = (ViewPager) splash.findViewById(R.id.splash_act_viewpager);
		assertEquals(3, pager.getAdapter().getCount());
		// Moves to the last page with no animation. The idle lets the pager lay out its pages
		// before the start button is looked up.
		pager.setCurrentItem(2, false);
		shadowOf(Looper.getMainLooper()).idle();
		// The pager can hold several pages as children at once, so only a page whose start button
		// is visible gets clicked.
		for (int i = 0; i < pager.getChildCount(); i++) {
			View button = pager.getChildAt(i).findViewById(R.id.splash_viewpager_item_btn_start);
			if (button.getVisibility() == View.VISIBLE) {
				button.performClick();
			}
		}
		Intent login = nextStarted(splash);
		assertEquals(LandingAct.class.getName(), login.getComponent().getClassName());

		final LandingAct landing = launch(LandingAct.class, login).get();
		final Spinner spinner = (Spinner) landing.findViewById(R.id.landing_act_spinner);
		waitFor("the institutions of /services", () -> spinner.getAdapter() != null);
		// The first institution's "ip" must equal the server's base URL, which StudyTestCase put
		// in the "study.server" property.
		assertEquals(server.baseUrl(), ((Map<?, ?>) spinner.getSelectedItem()).get("ip"));
		// Going through the guide must have stored false for "first"; the default passed here is
		// true, so a missing value also fails.
		assertFalse(app().getSharedPreferences("study", 0).getBoolean("first", true));
	}

	@Test
	public void laterStartShowsWelcomeThenLogin() throws Exception {
		app().getSharedPreferences("study", 0).edit().putBoolean("first", false).commit();
		StartAct start = launch(StartAct.class, launcherIntent()).get();
		Intent welcome = nextStarted(start);
		assertEquals(WelcomeAct.class.getName(), welcome.getComponent().getClassName());

		WelcomeAct act = launch(WelcomeAct.class, welcome).get();
		// Nothing has started yet. idleFor then moves the main looper's clock forward one second,
		// which lets the delayed start to the login screen run.
		assertEquals(null, nextStarted(act));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals(LandingAct.class.getName(), nextStarted(act).getComponent().getClassName());
	}
}

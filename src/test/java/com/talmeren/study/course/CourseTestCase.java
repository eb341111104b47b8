/*
 * Shared steps for the course-screen tests, on top of the base case's login, launch and wait
 * helpers. A test gets a course intent by logging in and tapping the course on the home list, and
 * opens screens through open so that they are closed after it. It also plays the media device's
 * part: it sets a duration, fires the prepared and completion callbacks, and moves the video by
 * seeking and idling the main looper. The dialog helpers always act on the latest dialog shown, so
 * a test must go through dialogs in the order the screen raises them.
 */
package com.talmeren.study.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.talmeren.study.R;
import com.talmeren.study.StudyTestCase;
import com.talmeren.study.common.dialogs.QuesMonitorDialog;
import com.talmeren.study.entitys.home.CourseMain;
import com.talmeren.study.ui.HomeGroupAct;
import com.talmeren.study.ui.home.HomeAct;
import com.talmeren.study.ui.home.course.CourseDetailFragmentAct;

import org.junit.After;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** What the tests of the course screens share: reaching a course as a user does, and the device's part in playing. */
public abstract class CourseTestCase extends StudyTestCase {

	/**
	 * Every controller that open started during the current test, for closeScreens to go through.
	 */
	private final List<ActivityController<?>> opened = new ArrayList<>();

	/** Starts a screen of these tests as the app does, to be closed after the test. */
	protected <T extends Activity> ActivityController<T> open(Class<T> cls, Intent intent) {
		ActivityController<T> c = launch(cls, intent);
		opened.add(c);
		return c;
	}

	@After
	public void closeScreens() {
		for (ActivityController<?> c : opened) {
			if (!c.get().isDestroyed()) {
				c.close();
			}
		}
	}

	/** Logs in and taps the course on the home screen, as a user does; answers the intent it starts. */
	protected static Intent courseIntent(String user, String password, String courseId) throws Exception {
		// login answers the intent the home group is started with.
		Intent home = login(user, password);
		HomeGroupAct group = launch(HomeGroupAct.class, home).get();
		// The home list lives in the group's embedded activity, registered under the id "home".
		final HomeAct homeAct = (HomeAct) group.getLocalActivityManager().getActivity("home");
		final ListView list = (ListView) homeAct.findViewById(R.id.home_act_MyListView);
		waitFor("the course list", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		// Every row is scanned, so if the course id repeats, the last matching row is the one
		// tapped.
		int row = -1;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (courseId.equals(((CourseMain) list.getAdapter().getItem(i)).getId())) {
				row = i;
			}
		}
		list.performItemClick(list, row, row);
		// The click's intent is captured rather than followed; the caller launches it with open.
		Intent detail = nextStarted(homeAct);
		assertEquals(CourseDetailFragmentAct.class.getName(), detail.getComponent().getClassName());
		return detail;
	}

	/** The host's video view under the Vitamio stand-in that the screen plays in. */
	protected static android.widget.VideoView video(CourseDetailFragmentAct act) {
		ViewGroup surface = (ViewGroup) act.findViewById(R.id.course_detail_act_frameLayout_surface);
		// Relies on the surface's first child holding the VideoView as its own first child.
		return (android.widget.VideoView) ((ViewGroup) surface.getChildAt(0)).getChildAt(0);
	}

	/** Waits for the course screen to open the video of the given id. */
	protected static void waitForVideo(final CourseDetailFragmentAct act, String videoId) throws Exception {
		// The screen sets its video by URI, so the match is on the URL the test server serves for
		// that id.
		final String url = server.baseUrl() + "/files/video/" + videoId + ".mp4";
		waitFor("the video " + videoId, () -> url.equals(shadowOf(video(act)).getVideoURIString()));
	}

	/** Taps a lesson in the list (rows from 1), and agrees to play it off wifi. */
	protected static void chooseLesson(CourseDetailFragmentAct act, final int row) throws Exception {
		final ListView lessons = (ListView) act.findViewById(R.id.public_custom_listView);
		// Waits until the adapter holds more than row entries, so that position row exists.
		waitFor("the lessons", () -> lessons.getAdapter() != null && lessons.getAdapter().getCount() > row);
		lessons.performItemClick(lessons, row, row);
		// Idles so that the off-wifi prompt is showing before its positive button is tapped.
		shadowOf(Looper.getMainLooper()).idle();
		tapDialog(R.id.dialog_positivebutton);
	}

	/** The device's part: the media is opened and its length known. */
	protected static void prepared(android.widget.VideoView v, int durationMs) {
		ShadowVideoView s = shadowOf(v);
		// The duration is set before the prepared callback fires, so the screen sees the length
		// when it handles that callback.
		s.setDuration(durationMs);
		s.getOnPreparedListener().onPrepared(null);
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	protected static void tapDialog(int buttonId) {
		Dialog d = dialog();
		// Fails the test rather than tapping a dialog that is already dismissed.
		assertTrue("dialog shown", d != null && d.isShowing());
		d.findViewById(buttonId).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void waitForDialog(final String message) throws Exception {
		waitFor("a dialog: " + message,
				() -> dialog() != null && dialog().isShowing() && dialogText(R.id.dialog_message).contains(message));
	}

	/** The view of a tab, as the pager's adapter names its fragments. */
	protected static View tab(CourseDetailFragmentAct act, int position) {
		// A FragmentPagerAdapter tags each fragment as android:switcher:<pager id>:<position>, and
		// that tag is rebuilt here.
		return act.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.course_detail_act_ViewPager + ":" + position).getView();
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	protected static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	protected static void type(Dialog d, int id, String text) {
		((TextView) d.findViewById(id)).setText(text);
	}

	/** A text of the dialog shown last. */
	protected static String dialogText(int id) {
		// Reads from the latest dialog's window, so a later dialog hides the texts of an earlier
		// one.
		return text(dialog().getWindow().getDecorView(), id);
	}

	/** Taps a choice of the question shown. */
	protected static void choose(String letter) {
		ViewGroup buttons = (ViewGroup) dialog().findViewById(R.id.ques_monitor_dialog_linear_bottom);
		// Matches a button by its shown letter; if none matches, the test fails with that letter
		// in its message.
		for (int i = 0; i < buttons.getChildCount(); i++) {
			Button b = (Button) buttons.getChildAt(i);
			if (letter.equals(b.getText().toString())) {
				b.performClick();
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		assertTrue("choice " + letter, false);
	}

	protected static boolean questionShown() {
		return dialog() instanceof QuesMonitorDialog && dialog().isShowing();
	}

	/** Answers the question shown rightly, as the seed's check questions go, and goes on. */
	protected static void answerRightly() {
		// The right choice is picked by content: a question mentioning 方针 takes A and every other
		// takes B, which fits the seeded check questions.
		choose(dialogText(R.id.ques_monitor_dialog_tv_ques).contains("方针") ? "A" : "B");
		assertTrue(dialogText(R.id.dialog_message).contains("回答正确"));
		tapDialog(R.id.dialog_positivebutton);
	}

	/** Lets the video play on until a check shows. */
	protected static void playToCheck() throws Exception {
		waitFor("the check", () -> {
			// Each poll advances the clock one second, so the screen's check timer runs until the
			// question shows.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			return questionShown();
		});
	}

	/** Lets the video play on for the given seconds of the device's clock. */
	protected static void play(android.widget.VideoView v, int seconds) {
		// The position moves only by seekTo, so it is set first and the clock is then advanced by
		// the same span. For example, 10 s from 30000 gives 40000.
		v.seekTo(v.getCurrentPosition() + seconds * 1000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}
}

/*
 * Helpers shared by the practice tests, built on StudyTestCase's login, launch and wait helpers.
 * openMy logs in and stores the resulting HomeGroupAct in the static home, which homeTab reads, so
 * openMy must run before any tab lookup. The list helpers all work on the one ListView with id
 * public_custom_listView and count only rows between headers and footers. Each tap is followed by
 * idle(), so the work it posts runs before the next check. The question page helpers reach a
 * screen's pageView list by reflection and find views by child index.
 */
package com.talmeren.study.practice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talmeren.study.R;
import com.talmeren.study.StudyTestCase;
import com.talmeren.study.ui.HomeGroupAct;
import com.talmeren.study.ui.MyAct;
import com.talmeren.study.ui.personal.MyCourseAct;

import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.List;

/** What the practice tests share: reaching my page and its course lists, rows, dialogs and question pages. */
abstract class PracticeTestCase extends StudyTestCase {

	/**
	 * Runs the tasks already queued on the main looper, so work posted by a tap, tab switch or
	 * dialog button has happened before the caller checks anything.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The home group the last login opened. */
	static HomeGroupAct home;

	/** Logs in and opens the home group's "my" tab, as a user taps it. */
	static MyAct openMy(String loginName, String password) throws Exception {
		home = launch(HomeGroupAct.class, login(loginName, password)).get();
		return (MyAct) homeTab(R.id.home_radioBtn_my, "my");
	}

	/** Taps a tab of the home group and answers the screen it shows. */
	static Activity homeTab(int radioId, String id) {
		((RadioButton) home.findViewById(radioId)).setChecked(true);
		// Checking the radio button fires the group's listener, which switches the hosted
		// activity; idle lets that run. The id must match the key the home group uses, and an
		// unknown id gives null from LocalActivityManager.
		idle();
		return home.getLocalActivityManager().getActivity(id);
	}

	/** Taps a row of my page and opens the course list it starts, once its courses are shown. */
	static MyCourseAct myCourses(MyAct my, int rowId) throws Exception {
		tap(my, rowId);
		Intent intent = nextStarted(my);
		assertEquals(MyCourseAct.class.getName(), intent.getComponent().getClassName());
		MyCourseAct act = launch(MyCourseAct.class, intent).get();
		// Waiting for at least one row makes a list that never fills fail here.
		waitRows(act, 1);
		return act;
	}

	/**
	 * Every list screen in these tests uses this id; a screen without it gives null, and the
	 * callers then throw.
	 */
	static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.public_custom_listView);
	}

	/** Rows of a list below its header and above its footer. */
	static int rows(Activity a) {
		ListView list = list(a);
		// Before data arrives there is no adapter; answering 0 lets waitRows keep polling instead
		// of throwing.
		if (list.getAdapter() == null) {
			return 0;
		}
		// A wrapped adapter counts headers and footers too: a count of 5 with one header and one
		// footer gives 3 rows.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	static void waitRows(final Activity a, final int n) throws Exception {
		// n is a minimum, not an exact count.
		waitFor(n + " rows", () -> rows(a) >= n);
	}

	/** Taps the index-th row (0 the first below the header) and answers the screen it started, or null. */
	static Intent tapRow(Activity a, int index) {
		ListView list = list(a);
		// The position is shifted past the headers: index 0 with one header clicks position 1. The
		// click listener gets a null view and id 0.
		list.performItemClick(null, index + list.getHeaderViewsCount(), 0);
		idle();
		return nextStarted(a);
	}

	/** A text view of the index-th row as the list shows it now. */
	static String rowText(Activity a, int index, int viewId) {
		idle();
		ListView list = list(a);
		// getChildAt counts only laid-out children, so the index is made relative to the first
		// visible position: row 2 with one header, scrolled to position 1, is child 2. Rows off
		// screen cannot be read.
		return ((TextView) list.getChildAt(index + list.getHeaderViewsCount() - list.getFirstVisiblePosition())
				.findViewById(viewId)).getText().toString();
	}

	/** Taps the index-th row and answers the message of the dialog it brings up, at once or after a request. */
	static String tapRowForDialog(Activity a, int index) throws Exception {
		// The dialog from before the tap is kept so that an older one still showing cannot satisfy
		// the wait. When no dialog has appeared yet, both are null and the check stops before
		// isShowing.
		final Dialog before = ShadowDialog.getLatestDialog();
		tapRow(a, index);
		waitFor("a dialog", () -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d != before && d.isShowing() && d.findViewById(R.id.dialog_message) != null;
		});
		return dialogText();
	}

	static String dialogText() {
		// Reads the newest dialog and assumes it has a dialog_message view.
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString();
	}

	static void confirm() {
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positivebutton).performClick();
		// idle lets the work of the positive button run before the caller checks its effect.
		idle();
	}

	/** The question page at index: the LinearLayout the screen built (title, options, result, ...). */
	static LinearLayout page(Activity a, int index) throws Exception {
		// getDeclaredField looks only at the activity's own class, so pageView must be declared
		// there. Each entry is a ScrollView whose first child is the page.
		Field f = a.getClass().getDeclaredField("pageView");
		f.setAccessible(true);
		return (LinearLayout) ((ScrollView) ((List<?>) f.get(a)).get(index)).getChildAt(0);
	}

	/** Taps the option at index of a single choice or true/false page. */
	static void choose(Activity a, int question, int option) throws Exception {
		((RadioGroup) page(a, question).getChildAt(1)).getChildAt(option).performClick();
		// The page's child 1 is the RadioGroup, and option indexes its children.
		idle();
	}

	/** Checks options of a multiple choice page and taps its confirm button. */
	static void check(Activity a, int question, int... options) throws Exception {
		// Child 1 holds the check boxes and child 3 is the confirm button; this relies on the
		// layout order the screen builds.
		LinearLayout boxes = (LinearLayout) page(a, question).getChildAt(1);
		for (int option : options) {
			((CheckBox) boxes.getChildAt(option)).setChecked(true);
		}
		page(a, question).getChildAt(3).performClick();
		idle();
	}

	/** Writes the answer of a fill-in or short answer page and taps its confirm button. */
	static void write(Activity a, int question, String answer) throws Exception {
		((EditText) page(a, question).getChildAt(1)).setText(answer);
		// As in check, child 1 is the input and child 3 the confirm button.
		page(a, question).getChildAt(3).performClick();
		idle();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Reports a lesson's video watched to its end, as the player does. */
	static void watched(String userId, String courseId, String lessonId, String videoId, int seconds) throws Exception {
		// nowTime is the playback position in seconds, as a string form field.
		post("/video/submit", "userId", userId, "courseId", courseId, "lessonId", lessonId, "videoId", videoId,
				"nowTime", String.valueOf(seconds));
	}

}

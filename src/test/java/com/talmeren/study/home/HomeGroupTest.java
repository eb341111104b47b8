/*
 * Checks the tabbed home group, where each radio button swaps the content area to one child
 * activity's screen. It also checks that, when the server holds only the installed version,
 * nothing is prompted at start and the settings update row reports the version as latest. Children
 * are looked up in the group's LocalActivityManager under the keys home, course, table and my.
 */
package com.talmeren.study.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.RadioButton;

import com.talmeren.study.R;
import com.talmeren.study.StudyTestCase;
import com.talmeren.study.ui.HomeGroupAct;
import com.talmeren.study.ui.MyAct;
import com.talmeren.study.ui.home.HomeAct;
import com.talmeren.study.ui.personal.MyCourseAct;
import com.talmeren.study.ui.personal.set.SetAct;
import com.talmeren.study.ui.table.CourseTableAct;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The home group after login: its four tabs, each showing its screen inside the group. */
public class HomeGroupTest extends StudyTestCase {

	/**
	 * Returns the child for a tab and asserts that it is the one on screen. The content area must
	 * hold exactly one view, the child's own window decor view, so a stale screen left behind
	 * fails here.
	 */
	private static Activity shown(HomeGroupAct group, String tab) {
		Activity child = group.getLocalActivityManager().getActivity(tab);
		ViewGroup content = (ViewGroup) group.findViewById(R.id.home_linear_content);
		assertEquals(1, content.getChildCount());
		assertSame(child.getWindow().getDecorView(), content.getChildAt(0));
		return child;
	}

	@Test
	public void fourTabsShowTheirScreens() throws Exception {
		Intent home = login("student", "123456");
		HomeGroupAct group = launch(HomeGroupAct.class, home).get();
		// The home tab is already checked at launch, before any tap.
		assertTrue(((RadioButton) group.findViewById(R.id.home_radioBtn_home)).isChecked());
		assertTrue(shown(group, "home") instanceof HomeAct);

		tap(group, R.id.home_radioBtn_course);
		assertTrue(shown(group, "course") instanceof MyCourseAct);
		tap(group, R.id.home_radioBtn_course_table);
		assertTrue(shown(group, "table") instanceof CourseTableAct);
		tap(group, R.id.home_radioBtn_my);
		assertTrue(shown(group, "my") instanceof MyAct);
		tap(group, R.id.home_radioBtn_home);
		assertTrue(shown(group, "home") instanceof HomeAct);
	}


	/** The server holds only the installed version: no prompt at start; settings' first row says so. */
	@Test
	public void sameVersionAsksNothingAtStartAndSettingsSaysLatest() throws Exception {
		HomeGroupAct group = launch(HomeGroupAct.class, login("student", "123456")).get();
		// Settings are reached through the my tab's right title button. That button only starts
		// SetAct, so the test launches SetAct itself from the captured intent.
		tap(group, R.id.home_radioBtn_my);
		MyAct my = (MyAct) group.getLocalActivityManager().getActivity("my");
		tap(my, R.id.base_title_btn_right);
		Intent settings = nextStarted(my);
		assertEquals(SetAct.class.getName(), settings.getComponent().getClassName());
		SetAct set = launch(SetAct.class, settings).get();
		ListView rows = (ListView) set.findViewById(R.id.public_custom_listView);
		// Position 1 of the settings list is the row that asks the server for updates.
		rows.performItemClick(null, 1, 1);
		waitFor("the answer of /update", () -> showing("已是最新版本") != null);
		assertEquals("当前版本是1.0.0，已是最新版本，不需要更新！",
				((TextView) showing("已是最新版本").findViewById(R.id.dialog_message)).getText().toString());
		// The group asked /update before the settings row did; its answer opened no prompt.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// Dialogs without a message view are skipped; every other dialog must not carry the
			// new-version text.
			TextView message = (TextView) d.findViewById(R.id.dialog_message);
			assertTrue(message == null || !message.getText().toString().contains("发现新版本"));
		}
	}
}

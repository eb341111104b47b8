/*
 * Covers the home group's course-table tab: the current week's classes laid out by section and
 * weekday, switching to another week, opening a class's detail, and a class reminder from setting
 * to firing. Tests log in, switch to the table tab, wait for the list adapter, and then read cells
 * by building rows from the adapter. Reminder tests turn the popup picker's wheels, then check the
 * same reminder in three places: the AlarmDBHelper row, the shadow AlarmManager's queue and the
 * detail's labels. Firing an alarm starts AlarmService with the fired intent, and its dialog's OK
 * clears the reminder. Expected dates are computed from today with Calendar, so the tests hold on
 * any day.
 */
package com.talmeren.study.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.talmeren.study.R;
import com.talmeren.study.StudyTestCase;
import com.talmeren.study.db.AlarmDBHelper;
import com.talmeren.study.entitys.CourseTableMain;
import com.talmeren.study.ui.AlarmService;
import com.talmeren.study.ui.HomeGroupAct;
import com.talmeren.study.ui.personal.set.NewMessageAct;
import com.talmeren.study.ui.table.CourseTableAct;
import com.talmeren.study.ui.table.CourseTableDetailAct;
import com.talmeren.study.utils.DateWeekUtils;
import com.talmeren.study.view.wheel.WheelView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/** The group's third tab: the weeks, a week's classes by weekday and section, a class's reminder. */
public class CourseTableTest extends StudyTestCase {

	private static CourseTableAct table() throws Exception {
		HomeGroupAct group = launch(HomeGroupAct.class, login("student", "123456")).get();
		((RadioButton) group.findViewById(R.id.home_radioBtn_course_table)).performClick();
		// The table tab is a child activity of the home group, looked up by the id "table" after
		// its radio button is clicked.
		return (CourseTableAct) group.getLocalActivityManager().getActivity("table");
	}

	/** The grid row of a section, as the list draws it (row 0 is the list's header). */
	private static View section(ListView list, int section) {
		// Section n is drawn at adapter position n, because position 0 is the header.
		return list.getAdapter().getView(section, null, list);
	}

	private static String cell(View row, int id) {
		// Each weekday cell is a Button whose text holds the class name and the room, or is empty
		// when there is no class.
		return ((Button) row.findViewById(id)).getText().toString();
	}

	private static String monday(int weekOffset) {
		Calendar c = Calendar.getInstance();
		// The week is shifted first, by 7 days per offset, and only then is the date moved to its
		// Monday.
		c.add(Calendar.DATE, 7 * weekOffset);
		c.setFirstDayOfWeek(Calendar.MONDAY);
		// MONDAY is 2 and DAY_OF_WEEK runs from Sunday = 1: a Wednesday (4) moves back 2 days,
		// while a Sunday (1) moves forward 1 day to the following Monday.
		c.add(Calendar.DATE, Calendar.MONDAY - c.get(Calendar.DAY_OF_WEEK));
		// The label is the day of the month, then "\n\r", then the weekday label, the same text
		// the screen puts in its Monday header.
		return c.get(Calendar.DATE) + "\n\r周一";
	}

	@Test
	public void weeksAndTheWeeksClassesInTheGrid() throws Exception {
		final CourseTableAct act = table();
		final Spinner weeks = (Spinner) act.findViewById(R.id.course_table_act_spinner_week);
		final ListView list = (ListView) act.findViewById(R.id.public_custom_listView);
		final TextView mon = (TextView) act.findViewById(R.id.course_table_act_tv_monday);
		waitFor("the week's classes", () -> list.getAdapter() != null);
		int week = Calendar.getInstance().get(Calendar.WEEK_OF_YEAR);
		// The week spinner has 54 entries, and the selected position is expected to equal today's
		// WEEK_OF_YEAR.
		assertEquals(54, weeks.getAdapter().getCount());
		assertEquals(week, weeks.getSelectedItemPosition());
		// Spinner items are maps, and the displayed text sits under "name".
		assertEquals("第" + week + "周", ((Map<?, ?>) weeks.getSelectedItem()).get("name"));
		assertEquals(monday(0), mon.getText().toString());

		View first = section(list, 1);
		assertEquals("1", ((TextView) first.findViewById(R.id.course_tab_list_item_tv_index)).getText().toString());
		assertTrue(cell(first, R.id.course_tab_list_item_btn_mon).startsWith("安全生产基础"));
		assertTrue(cell(first, R.id.course_tab_list_item_btn_mon).contains("教学楼A201"));
		assertTrue(cell(first, R.id.course_tab_list_item_btn_thurs).startsWith("计算机应用基础"));
		assertEquals("", cell(first, R.id.course_tab_list_item_btn_tues));
		assertTrue(cell(section(list, 5), R.id.course_tab_list_item_btn_tues).startsWith("计算机应用基础"));
		assertTrue(cell(section(list, 7), R.id.course_tab_list_item_btn_satur).startsWith("安全生产基础"));
		assertEquals("", cell(section(list, 2), R.id.course_tab_list_item_btn_fri)); // 企业管理概论: not the student's
		// 13 adapter rows: the header plus 12 sections.
		assertEquals(13, list.getAdapter().getCount());

		// Picks the next week, or the previous one when week is 53, so position week + other stays
		// within 0..53; for example week 10 gives 11.
		final int other = week < 53 ? 1 : -1;
		weeks.setSelection(week + other);
		// The Monday header changes only after the other week has loaded, so it serves as the sign
		// that loading is done.
		waitFor("the other week", () -> monday(other).equals(mon.getText().toString()));

		// Cells must be rebuilt from the adapter after the switch, so that the other week's
		// Wednesday class is the one clicked.
		section(list, 3).findViewById(R.id.course_tab_list_item_btn_wednes).performClick();
		Intent toDetail = nextStarted(act);
		assertEquals(CourseTableDetailAct.class.getName(), toDetail.getComponent().getClassName());
		CourseTableDetailAct detail = launch(CourseTableDetailAct.class, toDetail).get();
		assertEquals("安全生产基础", text(detail, R.id.course_table_detail_act_tv_courseName));
		assertEquals("陈老师", text(detail, R.id.course_table_detail_act_tv_teacher));
		assertEquals("周三\t\t3节", text(detail, R.id.course_table_detail_act_tv_pitch_number));
		// The detail shows the week that was selected, not the current one.
		assertEquals((week + other) + "周", text(detail, R.id.course_table_detail_act_tv_weeeks));
	}

	@Test
	public void aWeekWithoutClassesShowsItsDatesAndTheEmptyText() throws Exception {
		// This account has no classes in the current week.
		HomeGroupAct group = launch(HomeGroupAct.class, login("wangwu", "666666")).get();
		((RadioButton) group.findViewById(R.id.home_radioBtn_course_table)).performClick();
		CourseTableAct act = (CourseTableAct) group.getLocalActivityManager().getActivity("table");
		final TextView empty = (TextView) act.findViewById(R.id.course_table_act_tv_empty);
		waitFor("the empty week", () -> empty.isShown());
		assertEquals(app().getString(R.string.course_table_detail_tv_is_empty), empty.getText().toString());
		// Even an empty week still dates its header from this week's Monday.
		assertEquals(monday(0), ((TextView) act.findViewById(R.id.course_table_act_tv_monday)).getText().toString());

		// The header of an empty week is dated from the week's number as the screen numbers weeks,
		// also in a year that begins on a Sunday (2023).
		Calendar jan9 = Calendar.getInstance();
		// clear() resets every field, including the time of day, so only the date set next counts.
		jan9.clear();
		jan9.set(2023, Calendar.JANUARY, 9);
		// With Sunday-first weeks, 1 January 2023 (a Sunday) starts week 1 and Monday 9 January
		// falls in week 2, whose Monday the helper must return.
		assertEquals("2023-01-09", DateWeekUtils.getFirstDayOfWeek(2023, jan9.get(Calendar.WEEK_OF_YEAR)));
	}

	@Test
	public void reminderRefusesPastTimeSetsFiresAndClears() throws Exception {
		final CourseTableAct act = table();
		final ListView list = (ListView) act.findViewById(R.id.public_custom_listView);
		waitFor("the week's classes", () -> list.getAdapter() != null);
		section(list, 1).findViewById(R.id.course_tab_list_item_btn_mon).performClick();
		CourseTableDetailAct detail = launch(CourseTableDetailAct.class, nextStarted(act)).get();
		// The class id is the id of the CourseTableMain that the detail received; reminders are
		// keyed by the user id and this id.
		String courseId = ((CourseTableMain) course(detail)).getId();
		AlarmDBHelper alarms = new AlarmDBHelper(app());
		ShadowAlarmManager am = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
		assertEquals("(未设置上课提醒)", text(detail, R.id.course_table_detail_act_tv_remind));

		// The picker opens at now: taking it as it is asks for a time that is not later than now.
		tap(detail, R.id.course_table_detail_act_btn_remind);
		// The picker is a PopupWindow, so it is found through the application shadow, not through
		// the activity's views.
		PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(picker.isShowing());
		// Submitting the wheels unchanged means a time not later than now: it raises a toast,
		// writes no row and schedules no alarm.
		picker.getContentView().findViewById(R.id.btnSubmit).performClick();
		assertEquals("不能小于当前时间", lastToast());
		assertFalse(alarms.exist("u1001", courseId));
		assertNull(am.peekNextScheduledAlarm());

		// Two minutes on.
		Calendar later = Calendar.getInstance();
		// Two minutes ahead keeps the time in the future even when the test runs slowly or crosses
		// a minute boundary.
		later.add(Calendar.MINUTE, 2);
		pick(picker, later);
		// The wheels have no seconds, so the time is compared at minute precision, in the same
		// pattern as the stored row and the label.
		String at = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(later.getTime());
		assertFalse(picker.isShowing());
		assertEquals("(" + at + ")", text(detail, R.id.course_table_detail_act_tv_remind));
		assertEquals("取消提醒", text(detail, R.id.course_table_detail_act_btn_remind));
		assertEquals(at, alarms.queryAlarmDate("u1001", courseId));
		ShadowAlarmManager.ScheduledAlarm alarm = am.peekNextScheduledAlarm();
		// The scheduled trigger time, formatted the same way, must be the picked minute.
		assertEquals(at, new SimpleDateFormat("yyyy-MM-dd HH:mm").format(alarm.getTriggerAtMs()));

		// Cancelling removes the row and the alarm.
		tap(detail, R.id.course_table_detail_act_btn_remind);
		// A second tap on the button, now labelled as a cancel, removes both the row and the
		// scheduled alarm.
		assertFalse(alarms.exist("u1001", courseId));
		assertNull(am.peekNextScheduledAlarm());
		assertEquals("设置提醒", text(detail, R.id.course_table_detail_act_btn_remind));

		// Set again, with vibration switched off in the new-message settings; when it fires, the
		// service's dialog names the class without vibrating, and OK clears the reminder.
		tap(detail, R.id.course_table_detail_act_btn_remind);
		// The latest popup is looked up again, because this tap may have shown a new window.
		picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		pick(picker, later);
		assertTrue(alarms.exist("u1001", courseId));
		tap(launch(NewMessageAct.class, new Intent(app(), NewMessageAct.class)).get(), R.id.new_message_act_ToggleBtn_shake);
		// Firing the alarm starts a service, and the next started service is taken as the fired
		// intent for AlarmService.
		am.fireAlarm(am.peekNextScheduledAlarm());
		Intent fired = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(AlarmService.class.getName(), fired.getComponent().getClassName());
		// The service is built with the fired intent, then created and started with flags 0 and
		// start id 1.
		Robolectric.buildService(AlarmService.class, fired).create().startCommand(0, 1);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("【安全生产基础】上课时间到了,\n\r请做好上课准备!",
				((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
		// A null pattern means no vibration pattern was requested while the dialog was shown.
		assertNull(shadowOf((Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE)).getPattern());
		dialog.findViewById(R.id.dialog_positivebutton).performClick();
		assertFalse(dialog.isShowing());
		// OK on the dialog removes the reminder's row and leaves no alarm scheduled.
		assertFalse(alarms.exist("u1001", courseId));
		assertNull(am.peekNextScheduledAlarm());
	}

	@Test
	public void twoRemindersDueTogetherEachClearTheClassTheyName() throws Exception {
		final CourseTableAct act = table();
		final ListView list = (ListView) act.findViewById(R.id.public_custom_listView);
		waitFor("the week's classes", () -> list.getAdapter() != null);
		Calendar later = Calendar.getInstance();
		later.add(Calendar.MINUTE, 2);
		// Two reminders one minute apart, on Monday's and Thursday's section-1 classes; each call
		// answers the class id it set.
		String first = remind(act, section(list, 1).findViewById(R.id.course_tab_list_item_btn_mon), later);
		later.add(Calendar.MINUTE, 1);
		String second = remind(act, section(list, 1).findViewById(R.id.course_tab_list_item_btn_thurs), later);

		ShadowAlarmManager am = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
		ServiceController<AlarmService> service = null;
		// Each pass fires the earliest pending alarm and takes its service start.
		for (int i = 1; i <= 2; i++) {
			am.fireAlarm(am.peekNextScheduledAlarm());
			Intent fired = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
			// The first start creates the service; the second reuses the same instance through
			// withIntent, so one running service receives both starts with start ids 1 and 2.
			service = service == null ? Robolectric.buildService(AlarmService.class, fired).create()
					: service.withIntent(fired);
			service.startCommand(0, i);
		}
		// Both dialogs stay shown; the one before last belongs to the first alarm.
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		Dialog firstDialog = shown.get(shown.size() - 2);
		assertTrue(((TextView) firstDialog.findViewById(R.id.dialog_message)).getText().toString()
				.startsWith("【安全生产基础】"));
		// OK on the first dialog clears only the Monday class's row, which shows that each dialog
		// clears the class it names.
		firstDialog.findViewById(R.id.dialog_positivebutton).performClick();
		AlarmDBHelper alarms = new AlarmDBHelper(app());
		assertFalse(alarms.exist("u1001", first));
		assertTrue(alarms.exist("u1001", second));
	}

	/** Opens the class of a grid cell and sets its reminder at the time; answers the class's id. */
	private static String remind(CourseTableAct act, View cell, Calendar time) throws Exception {
		cell.performClick();
		// The click on the cell starts the detail, and nextStarted hands back its intent.
		CourseTableDetailAct detail = launch(CourseTableDetailAct.class, nextStarted(act)).get();
		tap(detail, R.id.course_table_detail_act_btn_remind);
		pick(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow(), time);
		// The id is read after setting the reminder, from the detail's intent extra.
		return ((CourseTableMain) course(detail)).getId();
	}

	/** Turns the picker's wheels to the time and takes it (the hidden date wheels matter only past midnight). */
	private static void pick(PopupWindow picker, Calendar time) {
		// Wheel items are offsets: year − 1990, a 0-based month, day − 1, hour and minute, e.g.
		// 2024-03-05 14:07 sets items 34, 2, 4, 14 and 7.
		View wheels = picker.getContentView();
		((WheelView) wheels.findViewById(R.id.wheel_year)).setCurrentItem(time.get(Calendar.YEAR) - 1990);
		((WheelView) wheels.findViewById(R.id.wheel_month)).setCurrentItem(time.get(Calendar.MONTH));
		((WheelView) wheels.findViewById(R.id.wheel_day)).setCurrentItem(time.get(Calendar.DAY_OF_MONTH) - 1);
		((WheelView) wheels.findViewById(R.id.wheel_hour)).setCurrentItem(time.get(Calendar.HOUR_OF_DAY));
		((WheelView) wheels.findViewById(R.id.wheel_min)).setCurrentItem(time.get(Calendar.MINUTE));
		// Submit reads whatever the wheels show, so all five must be set before it is clicked.
		wheels.findViewById(R.id.btnSubmit).performClick();
	}

	private static Object course(CourseTableDetailAct detail) {
		// The detail's "intentTag" extra holds the class passed from the grid cell, which callers
		// cast to CourseTableMain.
		return detail.getIntent().getSerializableExtra("intentTag");
	}

	private static String text(android.app.Activity a, int id) {
		// Reads a TextView's text, or a Button's, since Button extends TextView.
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}

/*
 * Runs the course list screens that a logged-in student reaches from the my page, under
 * Robolectric. Each my-page row opens the same MyCourseAct in a different mode. The tests check
 * which screen a tapped course or lesson starts, the toast shown when a tap starts nothing, and
 * how the wrong and collect lists clear local records. Every test first calls openMy, which stores
 * the home group in PracticeTestCase's static field, so homeTab only works after that login. Data
 * is seeded on the test server (addNote, watched) and in the local wrong and collect databases.
 */
package com.talmeren.study.practice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;

import com.talmeren.study.R;
import com.talmeren.study.config.Constants;
import com.talmeren.study.db.DBExerciseCollectHelper;
import com.talmeren.study.db.DBExerciseWrongHelper;
import com.talmeren.study.entitys.home.CourseMain;
import com.talmeren.study.entitys.home.NotesMain;
import com.talmeren.study.ui.MyAct;
import com.talmeren.study.ui.home.EditAnsQuesAct;
import com.talmeren.study.ui.home.LibraryGroupAct;
import com.talmeren.study.ui.home.course.CourseDetailFragmentAct;
import com.talmeren.study.ui.personal.LessonPeriodAct;
import com.talmeren.study.ui.personal.MyCourseAct;
import com.talmeren.study.ui.personal.achieve.tab.AchieveGroupAct;
import com.talmeren.study.ui.personal.exercise.DoExerciseAct;
import com.talmeren.study.ui.personal.notes.NotesAct;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** My courses in each mode, the lessons they lead to, and the question bank. */
public class MyCoursesTest extends PracticeTestCase {

	/**
	 * My page lists three courses for this user, and the third starts nothing in every lesson
	 * mode, so the list also shows courses the student has not joined.
	 */
	@Test
	public void myPageRowsListTheCoursesAndATapGoesWhereTheModeSends() throws Exception {
		MyAct my = openMy("student", "123456");
		MyCourseAct notes = myCourses(my, R.id.my_act_relative_notes);
		assertEquals("笔记", text(notes, R.id.base_title_tv_name));
		assertEquals(3, rows(notes));
		assertEquals("安全生产基础", rowText(notes, 0, R.id.course_list_item_tv_name));
		// In notes mode a course row goes straight to NotesAct and skips the lesson list; the
		// achievement row below likewise goes straight to AchieveGroupAct.
		assertEquals(NotesAct.class.getName(), tapRow(notes, 0).getComponent().getClassName());
		assertEquals(AchieveGroupAct.class.getName(),
				tapRow(myCourses(my, R.id.my_act_relative_achievement), 0).getComponent().getClassName());

		// lessonRows and modes are parallel arrays: index i pairs a my-page row with the view type
		// the lesson list must get in its CourseMain extra, so i = 2 pairs the wrong row with
		// COURSE_WRONG_EXERCISE_ACTIVITY.
		int[] lessonRows = { R.id.my_act_relative_exercise, R.id.my_act_relative_job, R.id.my_act_relative_wrong,
				R.id.my_act_relative_collect };
		String[] modes = { Constants.COURSE_EXERCISE_ACTIVITY, Constants.COURSE_JOB_ACTIVITY,
				Constants.COURSE_WRONG_EXERCISE_ACTIVITY, Constants.COURSE_COLLECT_EXERCISE_ACTIVITY };
		for (int i = 0; i < modes.length; i++) {
			MyCourseAct courses = myCourses(my, lessonRows[i]);
			// tapRow only gives the started intent and does not launch it, so here only the target
			// class and its extras are checked.
			Intent lessons = tapRow(courses, 0);
			assertEquals(LessonPeriodAct.class.getName(), lessons.getComponent().getClassName());
			assertEquals("课程课时", lessons.getStringExtra("title"));
			assertEquals(modes[i], ((CourseMain) lessons.getSerializableExtra("intentTag")).getViewType());
			// the third course is not the student's
			assertNull(tapRow(courses, 2));
			// The toast is compared with the string resource, not a literal, so the check follows
			// the app's own text.
			assertEquals(app().getString(R.string.home_btn_not_study), lastToast());
		}

		// the wrong list's exam tab is not made yet
		MyCourseAct wrong = myCourses(my, R.id.my_act_relative_wrong);
		((RadioButton) wrong.findViewById(R.id.my_course_act_radio_exam)).performClick();
		// After switching to the exam tab the same first row, which opened lessons before, starts
		// nothing and gives a fixed literal toast.
		assertNull(tapRow(wrong, 0));
		assertEquals("开发中", lastToast());

		// the home group's course tab lists only the student's own courses
		MyCourseAct tab = (MyCourseAct) homeTab(R.id.home_radioBtn_course, "course");
		// homeTab returns the activity hosted inside the home group itself, so it is not launched;
		// waitRows only waits for at least two rows, and the next line pins the exact count, which
		// is fewer than the three on my page.
		waitRows(tab, 2);
		assertEquals(2, rows(tab));
		// The second own course still opens the lesson list.
		assertEquals(LessonPeriodAct.class.getName(), tapRow(tab, 1).getComponent().getClassName());
	}

	@Test
	public void aSecondCourseTappedQuicklyForNotesShowsItsOwnNotes() throws Exception {
		// Both notes belong to the same user and have the same time; only the course and lesson
		// tell them apart.
		server.addNote("u1001", "c1", "l101", "安全笔记", "a", 1700000000000L);
		server.addNote("u1001", "c2", "l201", "计算机笔记", "b", 1700000000000L);
		MyCourseAct notes = myCourses(openMy("student", "123456"), R.id.my_act_relative_notes);
		// Only the first course's notes are launched; the second tap's intent is kept for later.
		ActivityController<NotesAct> shown = launch(NotesAct.class, tapRow(notes, 0));
		// tapped before the first course's notes cover the list, the second reaches the notes screen on top
		Intent second = tapRow(notes, 1);
		final NotesAct act = shown.get();
		// Position 1 is the first row below the list's one header, which rows() does not count.
		waitFor("the first course's note", () -> rows(act) == 1
				&& "安全笔记".equals(((NotesMain) list(act).getItemAtPosition(1)).getName()));
		// newIntent hands the second course to the NotesAct already shown, as happens to a screen
		// on top; rows == 1 then demands that the list is replaced by the second course's note and
		// not added to.
		shown.newIntent(second);
		waitFor("the second course's note", () -> rows(act) == 1
				&& "计算机笔记".equals(((NotesMain) list(act).getItemAtPosition(1)).getName()));
	}

	@Test
	public void wrongAndCollectButtonsClearTheUsersLocalListsAfterAConfirm() throws Exception {
		MyAct my = openMy("student", "123456");
		DBExerciseWrongHelper wrong = new DBExerciseWrongHelper(app());
		DBExerciseCollectHelper collect = new DBExerciseCollectHelper(app());
		// Keys are user_course_lesson: two wrong answers for this user (u1001 after the "student"
		// login), one wrong record for another user, and one collected question.
		wrong.insert("u1001_c1_l101", 2, "u1001", "{}");
		wrong.insert("u1002_c1_l101", 1, "u1002", "{}");
		collect.insert("u1001_c1_l101", 1, "u1001", "{}");

		MyCourseAct wrongList = myCourses(my, R.id.my_act_relative_wrong);
		assertEquals(app().getString(R.string.course_bottom_btn_clear_wrong), text(wrongList, R.id.my_course_act_btn_delete));
		tap(wrongList, R.id.my_course_act_btn_delete);
		assertEquals("你确定要清除所有的错题吗？", dialogText());
		// Cancelling must leave the count at 2; only the positive button clears.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_negativebutton).performClick();
		assertEquals(2, wrong.queryWrongCount("u1001_c1_l101"));
		tap(wrongList, R.id.my_course_act_btn_delete);
		confirm();
		// The confirm removes only the logged-in user's record; the u1002 row survives.
		assertTrue(!wrong.exist("u1001_c1_l101") && wrong.exist("u1002_c1_l101"));

		MyCourseAct collectList = myCourses(my, R.id.my_act_relative_collect);
		tap(collectList, R.id.my_course_act_btn_delete);
		assertEquals("你确定要清除所有的收藏题吗？", dialogText());
		confirm();
		assertTrue(!collect.exist("u1001_c1_l101"));

		// other lists have no clear button
		assertEquals(View.GONE, myCourses(my, R.id.my_act_relative_exercise).findViewById(R.id.my_course_act_btn_delete).getVisibility());
	}

	@Test
	public void lessonsOpenWhatTheirModeAsksOnlyWhenTheLessonIsOpenAndWatched() throws Exception {
		MyAct my = openMy("student", "123456");
		// Only lesson l101's video is reported as watched, at 120 seconds, and this happens before
		// the lesson list loads, so the list sees it.
		watched("u1001", "c1", "l101", "v101", 120);
		LessonPeriodAct lessons = launch(LessonPeriodAct.class, tapRow(myCourses(my, R.id.my_act_relative_exercise), 0)).get();
		waitRows(lessons, 3);
		assertEquals("课程课时", text(lessons, R.id.base_title_tv_name));
		assertEquals("未练习", rowText(lessons, 0, R.id.lesson_period_list_item_tv_state));
		// The second and third lessons both start nothing but give different toasts, so the screen
		// tells those two cases apart.
		assertNull(tapRow(lessons, 1));
		assertEquals(app().getString(R.string.do_exercise_you_video_not_finish), lastToast());
		assertNull(tapRow(lessons, 2));
		assertEquals(app().getString(R.string.course_lesson_toast_not_look_video), lastToast());
		Intent exercise = tapRow(lessons, 0);
		assertEquals(DoExerciseAct.class.getName(), exercise.getComponent().getClassName());
		// The exercise intent carries the tapped lesson's id in CourseMain.getLessonIds.
		assertEquals("l101", ((CourseMain) exercise.getSerializableExtra("intentTag")).getLessonIds());

		LessonPeriodAct wrong = launch(LessonPeriodAct.class, tapRow(myCourses(my, R.id.my_act_relative_wrong), 0)).get();
		waitRows(wrong, 3);
		// No wrong questions are stored in this test, so the state reads zero and the tap is
		// refused.
		assertEquals("错题0道", rowText(wrong, 0, R.id.lesson_period_list_item_tv_state));
		assertNull(tapRow(wrong, 0));
		assertEquals(app().getString(R.string.course_lesson_toast_not_wrong_ques), lastToast());

		LessonPeriodAct collect = launch(LessonPeriodAct.class, tapRow(myCourses(my, R.id.my_act_relative_collect), 0)).get();
		waitRows(collect, 3);
		assertNull(tapRow(collect, 0));
		assertEquals(app().getString(R.string.course_lesson_toast_not_collect_ques), lastToast());

		// from the course tab a lesson opens the course itself
		MyCourseAct tab = (MyCourseAct) homeTab(R.id.home_radioBtn_course, "course");
		waitRows(tab, 2);
		LessonPeriodAct tabLessons = launch(LessonPeriodAct.class, tapRow(tab, 0)).get();
		waitRows(tabLessons, 3);
		// From the course tab the second lesson opens the course detail, although the same lesson
		// was refused in exercise mode.
		assertEquals(CourseDetailFragmentAct.class.getName(), tapRow(tabLessons, 1).getComponent().getClassName());

		// the question editor picks its source lesson through a course and its lessons
		Intent edit = new Intent(app(), EditAnsQuesAct.class).putExtra("intentTag", Constants.EDIT_ANS_ARR[1]);
		// Index 1 of EDIT_ANS_ARR is passed as the editor's intentTag.
		EditAnsQuesAct editor = launch(EditAnsQuesAct.class, edit).get();
		tap(editor, R.id.edit_ans_ques_act_linear_resouse);
		Intent select = nextStarted(editor);
		assertEquals(MyCourseAct.class.getName(), select.getComponent().getClassName());
		MyCourseAct courses = launch(MyCourseAct.class, select).get();
		waitRows(courses, 3);
		Intent pick = tapRow(courses, 0);
		// In this selection path the course list passes a different title to the lesson list than
		// the my-page path does.
		assertEquals("选择课时", pick.getStringExtra("title"));
		LessonPeriodAct selectLessons = launch(LessonPeriodAct.class, pick).get();
		waitRows(selectLessons, 3);
		assertEquals("选择课时", text(selectLessons, R.id.base_title_tv_name));
		// Picking a lesson ends the selection chain: both selection screens finish and the editor
		// shows the lesson as its source.
		tapRow(selectLessons, 0);
		assertTrue(selectLessons.isFinishing());
		assertTrue(courses.isFinishing());
		// The course tab opened earlier from the home group is not closed by that chain.
		assertFalse(tab.isFinishing());
		assertEquals("第1课时 安全生产概述", text(editor, R.id.edit_ans_ques_act_tv_source));
	}

	@Test
	public void questionBankOpensWithItsThreeTabsAndClosesAtBack() throws Exception {
		MyAct my = openMy("student", "123456");
		// The question bank row starts LibraryGroupAct directly, not a course list.
		tap(my, R.id.my_act_relative_courseBank);
		Intent intent = nextStarted(my);
		assertEquals(LibraryGroupAct.class.getName(), intent.getComponent().getClassName());
		LibraryGroupAct bank = launch(LibraryGroupAct.class, intent).get();
		assertEquals(app().getString(R.string.course_group_title_name), text(bank, R.id.base_title_tv_name));
		assertEquals(app().getString(R.string.course_list_tab_new), text(bank, R.id.multiple_group_act_radio_one));
		assertEquals(app().getString(R.string.course_list_tab_heat), text(bank, R.id.multiple_group_act_radio_two));
		assertEquals(app().getString(R.string.course_list_tab_other), text(bank, R.id.multiple_group_act_radio_three));
		// The group shows three tabs and hides the fourth radio button.
		assertTrue(bank.findViewById(R.id.multiple_group_act_radio_three).isShown());
		assertEquals(View.GONE, bank.findViewById(R.id.multiple_group_act_radio_four).getVisibility());
		// The left title button finishes the bank.
		tap(bank, R.id.base_title_btn_left);
		assertTrue(bank.isFinishing());
	}
}

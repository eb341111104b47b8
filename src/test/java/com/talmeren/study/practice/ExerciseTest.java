/*
 * Exercises a lesson's practice paper, the grid that jumps between its questions, the result
 * screen and a review of the finished paper under Robolectric. It also covers practising wrong and
 * collected questions again, and how removing them empties records and shows the question before.
 * Everything local is stored under SEARCH_ID, and the DB helpers are queried to confirm what was
 * kept. Some tests write records straight into the wrong or collect tables, or empty them after an
 * opening intent is taken, to reach edge cases. openExercise keeps the lesson list in a static
 * field so a later step can reopen the same exercise.
 */
package com.talmeren.study.practice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.talmeren.study.R;
import com.talmeren.study.common.json.CommonJson4List;
import com.talmeren.study.db.BaseDBOpenHelper;
import com.talmeren.study.db.DBExerciseCollectHelper;
import com.talmeren.study.db.DBExerciseHelper;
import com.talmeren.study.db.DBExerciseWrongHelper;
import com.talmeren.study.entitys.personal.QuesMain;
import com.talmeren.study.ui.MyAct;
import com.talmeren.study.ui.personal.LessonPeriodAct;
import com.talmeren.study.ui.personal.collect.CollectExerciseAct;
import com.talmeren.study.ui.personal.exercise.DoExerciseAct;
import com.talmeren.study.ui.personal.homework.NotDoHomeWorkAct;
import com.talmeren.study.ui.personal.homework.QuesResultAct;
import com.talmeren.study.ui.personal.wrong.WrongExerciseAct;

import org.junit.Test;

import java.util.List;

/** A lesson's exercise, and practising its wrong and collected questions again. */
public class ExerciseTest extends PracticeTestCase {

	/**
	 * The key joins user u1001, course c1 and lesson l101, the same ids openExercise records as
	 * watched, and every DB helper here reads and writes under it.
	 */
	private static final String SEARCH_ID = "u1001_c1_l101";

	@Test
	public void exerciseTakesEveryQuestionTypeAndFinishingKeepsTheWrongAndCollectedOnes() throws Exception {
		DoExerciseAct act = openExercise(openMy("student", "123456"));
		// The paper has six questions, and the counter shows position over total counted from 1.
		assertEquals("1/6", text(act, R.id.do_exercise_act_tv_count));
		choose(act, 0, 0);
		assertEquals("结果：正确", result(act, 0));
		// A right answer shows its result and moves the pager on by itself.
		assertEquals(1, pager(act).getCurrentItem());
		tap(act, R.id.do_exercise_act_tv_front);
		assertEquals("1/6", text(act, R.id.do_exercise_act_tv_count));
		tap(act, R.id.do_exercise_act_tv_next);
		assertEquals(1, pager(act).getCurrentItem());
		// the answer can be looked at before answering; a choice still locks the question
		tap(act, R.id.do_exercise_act_tv_answer);
		// The answer button flips to its hide text, and the page's answer view, child 3, becomes
		// visible before any choice.
		assertEquals(app().getString(R.string.do_job_btn_gone_answe), text(act, R.id.do_exercise_act_tv_answer));
		assertEquals(View.VISIBLE, page(act, 1).getChildAt(3).getVisibility());
		choose(act, 1, 0);
		assertEquals("结果：错误,应选\t[B]\t", result(act, 1));
		// Child 1 is the options group, and after a choice its other options stop taking clicks.
		assertFalse(((RadioGroup) page(act, 1).getChildAt(1)).getChildAt(1).isClickable());
		check(act, 2, 0, 2);
		// A multiple choice result lists every right letter, each framed by tabs.
		assertEquals("结果：错误,应选\t[A]\t\t[C]\t\t[D]\t", result(act, 2));
		// 4/6 is counted from 1, so the pager now shows question index 3, the one collected next.
		assertEquals("4/6", text(act, R.id.do_exercise_act_tv_count));

		// collect the true/false question and leave it unanswered: the grid jumps past it
		tap(act, R.id.do_exercise_act_tv_collet);
		confirm();
		assertEquals(app().getString(R.string.do_job_btn_cancle_collet_ques), text(act, R.id.do_exercise_act_tv_collet));
		tap(act, R.id.do_exercise_act_tv_count);
		Intent gridIntent = nextStarted(act);
		NotDoHomeWorkAct grid = launch(NotDoHomeWorkAct.class, gridIntent).get();
		GridView cells = (GridView) grid.findViewById(R.id.public_gridView);
		// The grid has one cell per question, so it holds six.
		assertEquals(6, cells.getAdapter().getCount());
		cells.performItemClick(null, 4, 4);
		// The grid's result intent is handed back to the exercise explicitly, and idle() lets the
		// exercise act on it before the pager is read.
		shadowOf(act).receiveResult(gridIntent, Activity.RESULT_OK, shadowOf(grid).getResultIntent());
		idle();
		assertEquals(4, pager(act).getCurrentItem());

		write(act, 4, "119");
		write(act, 5, "注意高处坠落和机械伤害");
		// Answering the last question asks to finish by itself, and the 1 left is the collected
		// question never answered.
		assertEquals("您还有1题未做,确认完成练习？", dialogText());
		confirm();
		Intent result = nextStarted(act);
		assertEquals(QuesResultAct.class.getName(), result.getComponent().getClassName());
		assertTrue(act.isFinishing());
		// Questions 1 and 2 were answered wrong and one was collected, and the learn state reads 2
		// once the exercise is finished.
		assertEquals(2, new DBExerciseWrongHelper(app()).queryWrongCount(SEARCH_ID));
		assertEquals(1, new DBExerciseCollectHelper(app()).queryCollectCount(SEARCH_ID));
		assertEquals(2, new DBExerciseHelper(app()).queryLearnState(SEARCH_ID));
		QuesResultAct shown = launch(QuesResultAct.class, result).get();
		assertEquals("练习结果", text(shown, R.id.base_title_tv_name));
		assertEquals("你已完成1次练习", text(shown, R.id.home_work_result_act_tv_submitNotice));

		// the result's question list reopens the answered paper to look it over
		tap(shown, R.id.home_work_result_act_tv_ques_list);
		NotDoHomeWorkAct list = launch(NotDoHomeWorkAct.class, nextStarted(shown)).get();
		((GridView) list.findViewById(R.id.public_gridView)).performItemClick(null, 1, 1);
		Intent review = nextStarted(list);
		// The finish extra opens the done paper for review. The tapped cell picks the page, and
		// the earlier result is still shown.
		assertTrue(review.getBooleanExtra("finish", false));
		DoExerciseAct looked = launch(DoExerciseAct.class, review).get();
		assertEquals(1, pager(looked).getCurrentItem());
		assertEquals("结果：错误,应选\t[B]\t", result(looked, 1));
	}

	@Test
	public void aStartedExerciseReopensFromItsLocalCopyWhereItWasLeft() throws Exception {
		MyAct my = openMy("student", "123456");
		DoExerciseAct act = openExercise(my);
		choose(act, 0, 0);
		tap(act, R.id.base_title_btn_left);
		assertTrue(act.isFinishing());
		// the server no longer answers this user: the paper comes from the local copy
		server.endSession("u1001");
		// lessons still holds the list opened by openExercise, so its first row reopens the same
		// exercise.
		DoExerciseAct again = launch(DoExerciseAct.class, tapRow(lessons, 0)).get();
		// Position 2 of 6 picks up after the one answered question, which stays checked and
		// locked.
		assertEquals("2/6", text(again, R.id.do_exercise_act_tv_count));
		assertEquals(1, pager(again).getCurrentItem());
		RadioButton first = (RadioButton) ((RadioGroup) page(again, 0).getChildAt(1)).getChildAt(0);
		assertTrue(first.isChecked() && !first.isClickable());
		assertEquals("结果：正确", result(again, 0));
	}

	@Test
	public void wrongAndCollectedQuestionsArePractisedAgainAndRemovingOneUpdatesTheLessons() throws Exception {
		MyAct my = openMy("student", "123456");
		DoExerciseAct exercise = openExercise(my);
		choose(exercise, 0, 1);
		choose(exercise, 1, 0);
		tap(exercise, R.id.do_exercise_act_tv_collet);
		confirm();
		check(exercise, 2, 0, 2);
		choose(exercise, 3, 1);
		write(exercise, 4, "119");
		write(exercise, 5, "无");
		// This confirm answers the finish dialog the last answer brings up.
		confirm();

		final LessonPeriodAct wrongLessons = launch(LessonPeriodAct.class, tapRow(myCourses(my, R.id.my_act_relative_wrong), 0)).get();
		waitRows(wrongLessons, 3);
		// Three questions were answered wrong above, so the lesson row counts three.
		assertEquals("错题3道", rowText(wrongLessons, 0, R.id.lesson_period_list_item_tv_state));
		WrongExerciseAct wrong = launch(WrongExerciseAct.class, tapRow(wrongLessons, 0)).get();
		assertEquals("1/3", text(wrong, R.id.do_exercise_act_tv_count));
		// Practice shows none of the earlier choices, so the option picked wrong before is
		// unchecked.
		assertFalse(((RadioButton) ((RadioGroup) page(wrong, 0).getChildAt(1)).getChildAt(1)).isChecked());
		choose(wrong, 0, 0);
		assertEquals("结果：正确", result(wrong, 0));
		// a right answer moves on: the question shown is the one removed
		assertEquals("移除此题", text(wrong, R.id.do_exercise_act_tv_collet));
		tap(wrong, R.id.do_exercise_act_tv_collet);
		assertEquals("你是否要移除该错题？", dialogText());
		confirm();
		// Removing the second of three leaves two and shows the last as 2/2, and the stored count
		// drops to match.
		assertEquals("2/2", text(wrong, R.id.do_exercise_act_tv_count));
		assertEquals(2, new DBExerciseWrongHelper(app()).queryWrongCount(SEARCH_ID));
		// The open lessons screen updates its count without being reopened, so the test waits for
		// it.
		waitFor("the lessons to follow", () -> "错题2道".equals(rowText(wrongLessons, 0, R.id.lesson_period_list_item_tv_state)));

		final LessonPeriodAct collectLessons = launch(LessonPeriodAct.class, tapRow(myCourses(my, R.id.my_act_relative_collect), 0)).get();
		waitRows(collectLessons, 3);
		assertEquals("收藏1道", rowText(collectLessons, 0, R.id.lesson_period_list_item_tv_state));
		CollectExerciseAct collect = launch(CollectExerciseAct.class, tapRow(collectLessons, 0)).get();
		assertEquals("1/1", text(collect, R.id.do_exercise_act_tv_count));
		tap(collect, R.id.do_exercise_act_tv_collet);
		assertEquals("你是否要把该题移除收藏？", dialogText());
		confirm();
		// Removing the only collected question closes the practice.
		assertTrue(collect.isFinishing());
		assertEquals(0, new DBExerciseCollectHelper(app()).queryCollectCount(SEARCH_ID));
		waitFor("the lessons to follow", () -> "收藏0道".equals(rowText(collectLessons, 0, R.id.lesson_period_list_item_tv_state)));
		// the exercise itself no longer marks the question collected
		String json = new DBExerciseHelper(app()).queryExercise(SEARCH_ID).get(BaseDBOpenHelper.KEY_JOSN);
		// The stored exercise JSON is parsed back into QuesMain objects to read the collect flag
		// on question index 1.
		List<?> questions = CommonJson4List.fromJson(json, QuesMain.class).getList();
		assertFalse(((QuesMain) questions.get(1)).isCollect());
	}

	@Test
	public void removingTheLastWrongQuestionLeavesTheEmptyView() throws Exception {
		MyAct my = openMy("student", "123456");
		// One wrong question is stored by hand in the exercise's JSON form, so removing it leaves
		// the record empty.
		new DBExerciseWrongHelper(app()).insert(SEARCH_ID, 1, "u1001", "{\"resultCode\":\"0\",\"isCache\":1,\"isLearn\":1,"
				+ "\"list\":[{\"id\":\"q10102\",\"type\":\"1\",\"name\":\"新员工上岗前必须接受哪项培训？\","
				+ "\"options\":\"A. 营销培训#B. 三级安全教育\",\"answer\":\"B\",\"score\":20,\"level\":1}]}");
		LessonPeriodAct wrongLessons = launch(LessonPeriodAct.class, tapRow(myCourses(my, R.id.my_act_relative_wrong), 0)).get();
		waitRows(wrongLessons, 3);
		WrongExerciseAct wrong = launch(WrongExerciseAct.class, tapRow(wrongLessons, 0)).get();
		tap(wrong, R.id.do_exercise_act_tv_collet);
		confirm();
		assertEquals(0, new DBExerciseWrongHelper(app()).queryWrongCount(SEARCH_ID));
		assertEquals(View.VISIBLE, wrong.findViewById(R.id.base_linear_empty).getVisibility());
		// the remove button answers an empty list with the empty text
		wrong.findViewById(R.id.do_exercise_act_tv_collet).performClick();
		idle();
		// The empty text is checked after idle() so the click's work has run.
		assertEquals("暂无数据", text(wrong, R.id.view_empty_tv_empty));
	}

	@Test
	public void removingTheLastOfSeveralWrongQuestionsShowsTheOneBeforeIt() throws Exception {
		MyAct my = openMy("student", "123456");
		new DBExerciseWrongHelper(app()).insert(SEARCH_ID, 2, "u1001", TWO_QUESTIONS);
		WrongExerciseAct wrong = launch(WrongExerciseAct.class, tapRow(lessonsOf(my, R.id.my_act_relative_wrong), 0)).get();
		tap(wrong, R.id.do_exercise_act_tv_next);
		// The next button moves to the second of the two stored questions.
		assertEquals("2/2", text(wrong, R.id.do_exercise_act_tv_count));
		tap(wrong, R.id.do_exercise_act_tv_collet);
		confirm();
		// Removing the last of two steps back to the first, and its answer button still works.
		assertEquals("1/1", text(wrong, R.id.do_exercise_act_tv_count));
		tap(wrong, R.id.do_exercise_act_tv_answer);
		assertEquals(app().getString(R.string.do_job_btn_gone_answe), text(wrong, R.id.do_exercise_act_tv_answer));
	}

	@Test
	public void removingTheLastOfSeveralCollectedQuestionsShowsTheOneBeforeIt() throws Exception {
		MyAct my = openMy("student", "123456");
		new DBExerciseCollectHelper(app()).insert(SEARCH_ID, 2, "u1001", TWO_QUESTIONS);
		CollectExerciseAct collect = launch(CollectExerciseAct.class, tapRow(lessonsOf(my, R.id.my_act_relative_collect), 0)).get();
		tap(collect, R.id.do_exercise_act_tv_next);
		tap(collect, R.id.do_exercise_act_tv_collet);
		confirm();
		// The collect practice behaves the same way, showing the first question as 1/1.
		assertEquals("1/1", text(collect, R.id.do_exercise_act_tv_count));
		tap(collect, R.id.do_exercise_act_tv_answer);
		assertEquals(app().getString(R.string.do_job_btn_gone_answe), text(collect, R.id.do_exercise_act_tv_answer));
	}

	@Test
	public void practiceWhoseRecordIsStoredEmptyAnswersNextAndRemove() throws Exception {
		MyAct my = openMy("student", "123456");
		new DBExerciseCollectHelper(app()).insert(SEARCH_ID, 2, "u1001", TWO_QUESTIONS);
		new DBExerciseWrongHelper(app()).insert(SEARCH_ID, 2, "u1001", TWO_QUESTIONS);
		Intent collectOpen = tapRow(lessonsOf(my, R.id.my_act_relative_collect), 0);
		// Both opening intents are taken while each record still holds two questions.
		Intent wrongOpen = tapRow(lessonsOf(my, R.id.my_act_relative_wrong), 0);
		// the records are emptied before the practices open
		new DBExerciseCollectHelper(app()).insert(SEARCH_ID, 0, "u1001", "{}");
		new DBExerciseWrongHelper(app()).insert(SEARCH_ID, 0, "u1001", "{}");

		CollectExerciseAct collect = launch(CollectExerciseAct.class, collectOpen).get();
		tap(collect, R.id.do_exercise_act_tv_next);
		// next on an emptied paper answers with the empty-question toast instead of moving.
		assertEquals(app().getString(R.string.do_job_quet_is_empty), lastToast());
		tap(collect, R.id.do_exercise_act_tv_collet);
		// Remove on an empty collect practice closes it, while the wrong practice below stays open
		// on its empty text.
		assertTrue(collect.isFinishing());

		WrongExerciseAct wrong = launch(WrongExerciseAct.class, wrongOpen).get();
		tap(wrong, R.id.do_exercise_act_tv_next);
		assertEquals(app().getString(R.string.do_job_quet_is_empty), lastToast());
		tap(wrong, R.id.do_exercise_act_tv_collet);
		assertEquals("暂无数据", text(wrong, R.id.view_empty_tv_empty));
	}

	// ---- helpers ----

	/** Opens the first course of a row of my page and shows its lessons. */
	private static LessonPeriodAct lessonsOf(MyAct my, int rowId) throws Exception {
		// Waits for the three lesson rows before returning, so callers can tap a row at once.
		LessonPeriodAct act = launch(LessonPeriodAct.class, tapRow(myCourses(my, rowId), 0)).get();
		waitRows(act, 3);
		return act;
	}

	/** Two single choice questions of the first lesson, as the exercise stores them. */
	private static final String TWO_QUESTIONS = "{\"resultCode\":\"0\",\"isCache\":1,\"isLearn\":1,\"list\":["
			+ "{\"id\":\"q10101\",\"type\":\"1\",\"name\":\"我国安全生产的方针是什么？\","
			+ "\"options\":\"A. 安全第一、预防为主、综合治理#B. 效益优先、兼顾安全\",\"answer\":\"A\",\"score\":20,\"level\":2},"
			+ "{\"id\":\"q10102\",\"type\":\"1\",\"name\":\"新员工上岗前必须接受哪项培训？\","
			+ "\"options\":\"A. 营销培训#B. 三级安全教育\",\"answer\":\"B\",\"score\":20,\"level\":1}]}";

	/**
	 * Set by openExercise and read by the reopen test to tap the same list again, and being static
	 * it outlives the activity that set it.
	 */
	private static LessonPeriodAct lessons;

	/** Watches the first lesson's video, then opens its exercise from my page as a user does. */
	private static DoExerciseAct openExercise(MyAct my) throws Exception {
		watched("u1001", "c1", "l101", "v101", 120);
		lessons = launch(LessonPeriodAct.class, tapRow(myCourses(my, R.id.my_act_relative_exercise), 0)).get();
		waitRows(lessons, 3);
		final DoExerciseAct act = launch(DoExerciseAct.class, tapRow(lessons, 0)).get();
		// A null adapter means the paper is still loading, so the wait ends once the pager has
		// pages.
		waitFor("the exercise", () -> pager(act).getAdapter() != null);
		return act;
	}

	private static ViewPager pager(Activity a) {
		return (ViewPager) a.findViewById(R.id.do_exercise_act_ViewPager);
	}

	private static String result(Activity a, int question) throws Exception {
		// Child 2 of a question page is its result line, child 1 is the options and child 3 is the
		// answer.
		return ((android.widget.TextView) page(a, question).getChildAt(2)).getText().toString();
	}
}

/*
 * Exercises a lesson's homework opened from my page's homework row. It covers answering, the
 * submit dialog, grading by the server's /course/correct, and the result screen. It also covers
 * the failures that keep answers in the local answer table: an ended session and a reply that is
 * not JSON. It checks the dialogs that refuse the paper once submits are used up or the course is
 * dropped. openHomework records both lessons' videos, loads the lesson list into a field, and
 * hands over to openLesson, which later calls reuse without reloading.
 */
package com.talmeren.study.practice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;

import com.talmeren.study.R;
import com.talmeren.study.db.DBAnswerHelper;
import com.talmeren.study.db.DBHomeWorkHelper;
import com.talmeren.study.ui.MyAct;
import com.talmeren.study.ui.personal.LessonPeriodAct;
import com.talmeren.study.ui.personal.homework.DoHomeWorkAct;
import com.talmeren.study.ui.personal.homework.QuesResultAct;

import org.junit.Test;

import java.util.Map;

/** A lesson's homework: answering, submitting to /course/correct, and what refuses it. */
public class HomeworkTest extends PracticeTestCase {

	/**
	 * Set by openHomework and reused by openLesson, so later opens tap the same list.
	 */
	private LessonPeriodAct lessons;

	@Test
	public void homeworkIsSubmittedGradedByTheServerAndShowsItsResult() throws Exception {
		final DoHomeWorkAct work = openHomework(openMy("student", "123456"), 0);
		assertEquals("课时作业", text(work, R.id.base_title_tv_name));
		choose(work, 0, 0);
		check(work, 1, 0, 1, 2);
		choose(work, 2, 1);
		write(work, 3, "120");
		work.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("您正在作业，不能退出", lastToast());
		tap(work, R.id.do_home_work_act_tv_submit);
		// Four of nine questions are answered, leaving 5, and no submit has been used yet, so
		// three remain.
		assertEquals("您还有5题未做,且您还有3次提交机会，你确定要提交吗？", dialogText());
		confirm();
		waitFor("the submit", () -> work.isFinishing());
		assertEquals("提交成功", lastToast());
		Map<String, String> score = server.scores("u1001").get(0);
		assertEquals("p_hw_l101", score.get("paperId"));
		// The server grades the answers to 100, and type 2 is the homework submit that the posts
		// below also send.
		assertEquals("100", score.get("score"));
		assertEquals("2", score.get("type"));
		// The finished state is kept locally under the user, course and lesson key.
		assertEquals(2, new DBHomeWorkHelper(app()).queryLearnState("u1001_c1_l101"));
		Intent result = nextStarted(work);
		assertEquals(QuesResultAct.class.getName(), result.getComponent().getClassName());
		QuesResultAct shown = launch(QuesResultAct.class, result).get();
		assertEquals("作业结果", text(shown, R.id.base_title_tv_name));
		assertEquals("你的作业已经提交成功", text(shown, R.id.home_work_result_act_tv_submitNotice));
	}

	@Test
	public void aSubmitTheServerRefusesIsKeptInTheLocalTable() throws Exception {
		final DoHomeWorkAct work = openHomework(openMy("student", "123456"), 1);
		// For homework the time view shows position over total, so lesson 2's two-question paper
		// moves to 2/2 after one answer.
		assertEquals("1/2", text(work, R.id.do_home_work_act_tv_time));
		choose(work, 0, 0);
		assertEquals("2/2", text(work, R.id.do_home_work_act_tv_time));
		// Ending the session makes the submit fail, so the answers go to the local table under the
		// lesson's key and no score reaches the server.
		server.endSession("u1001");
		tap(work, R.id.do_home_work_act_tv_submit);
		confirm();
		waitFor("the answer", () -> work.isFinishing());
		assertEquals("提交失败", lastToast());
		assertTrue(new DBAnswerHelper(app()).exist("u1001_c1_l102"));
		for (Map<String, String> score : server.scores("u1001")) {
			assertTrue(!"p_hw_l102".equals(score.get("paperId")));
		}
	}

	@Test
	public void aSubmitAnsweredWithAPageThatIsNotJsonIsKeptInTheLocalTable() throws Exception {
		final DoHomeWorkAct work = openHomework(openMy("student", "123456"), 1);
		choose(work, 0, 0);
		// One reply that is not JSON counts as a failure too, and the answers are again kept.
		server.answerOnce("/course/correct", "<html><body>502 Bad Gateway</body></html>");
		tap(work, R.id.do_home_work_act_tv_submit);
		confirm();
		waitFor("the answer", () -> work.isFinishing());
		assertEquals("提交失败", lastToast());
		assertTrue(new DBAnswerHelper(app()).exist("u1001_c1_l102"));
	}

	@Test
	public void homeworkWithNoSubmitsLeftOrNoRightToLearnShowsItsDialogAndCloses() throws Exception {
		MyAct my = openMy("lisi", "888888");
		// Three posts use up the three submits the paper allows, so opening it shows the limit
		// dialog and the confirm closes it.
		for (int i = 0; i < 3; i++) {
			post("/course/correct", "userId", "u1002", "courseId", "c1", "lessonId", "l101", "testId", "p_hw_l101",
					"objScore", "0", "list", "[]", "type", "2");
		}
		DoHomeWorkAct used = openHomework(my, 0);
		assertEquals(app().getString(R.string.do_job_you_submit_count_limit), dialogText());
		confirm();
		assertTrue(used.isFinishing());

		// the institution takes the course while the lessons are open
		server.dropCourse("u1002", "c1");
		// openLesson taps the list loaded before the drop, so the refusal comes when the homework
		// opens.
		DoHomeWorkAct refused = openLesson(1);
		assertEquals(app().getString(R.string.do_job_you_not_have_power_learn), dialogText());
		confirm();
		assertTrue(refused.isFinishing());
	}

	/** Watches the first two lessons' videos, then opens a lesson's homework from my page as a user does. */
	private DoHomeWorkAct openHomework(MyAct my, int lesson) throws Exception {
		// The user id comes from the preferences, so the videos are recorded for whichever login
		// is active.
		watched(pref("userId"), "c1", "l101", "v101", 120);
		watched(pref("userId"), "c1", "l102", "v102", 90);
		lessons = launch(LessonPeriodAct.class, tapRow(myCourses(my, R.id.my_act_relative_job), 0)).get();
		waitRows(lessons, 3);
		return openLesson(lesson);
	}

	private DoHomeWorkAct openLesson(int lesson) throws Exception {
		// Every homework row asks first, and confirming starts DoHomeWorkAct with the homework URL
		// in the uri extra.
		assertEquals("本课时有作业，点击确定开始做作业", tapRowForDialog(lessons, lesson));
		confirm();
		Intent intent = nextStarted(lessons);
		assertTrue(intent.getStringExtra("uri").endsWith("/course/homework"));
		return launch(DoHomeWorkAct.class, intent).get();
	}
}

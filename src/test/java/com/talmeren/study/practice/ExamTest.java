/*
 * Exercises a course's exam from my page's exam row under Robolectric, driving the clock through
 * the main looper so a 30-minute paper runs in test time. The tests cover the countdown, the
 * refused back key and the self-submit at zero. They also cover a blank duration and the dialogs
 * that keep an exam closed: course unfinished, tries used up, appointed time and course dropped.
 * Scores and paper settings are read and changed on the test server, and the blank duration is put
 * back before the test ends.
 */
package com.talmeren.study.practice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.os.Looper;

import com.talmeren.study.R;
import com.talmeren.study.ui.MyAct;
import com.talmeren.study.ui.personal.MyCourseAct;
import com.talmeren.study.ui.personal.homework.DoHomeWorkAct;
import com.talmeren.study.ui.personal.homework.QuesResultAct;

import org.junit.Test;

import java.time.Duration;
import java.util.List;
import java.util.Map;

/** A course's exam from my page's exam row: the timed paper, and the states that keep it closed. */
public class ExamTest extends PracticeTestCase {

	@Test
	public void aTimedExamCountsDownAndSubmitsItselfAtZero() throws Exception {
		MyAct my = openMy("student", "123456");
		MyCourseAct exams = myCourses(my, R.id.my_act_relative_exam);
		// Row 0 is open for the exam. Row 1's course is unfinished, so confirming its dialog
		// starts nothing.
		assertEquals("考试状态：可考试", rowText(exams, 0, R.id.course_list_item_tv_count));
		assertEquals(app().getString(R.string.do_job_you_course_not_finish), tapRowForDialog(exams, 1));
		confirm();
		assertNull(nextStarted(exams));

		assertEquals(app().getString(R.string.do_job_you_exam_start), tapRowForDialog(exams, 0));
		confirm();
		Intent intent = nextStarted(exams);
		assertTrue(intent.getStringExtra("uri").endsWith("/course/exam"));
		final DoHomeWorkAct exam = launch(DoHomeWorkAct.class, intent).get();
		assertEquals("课程考试", text(exam, R.id.base_title_tv_name));
		choose(exam, 0, 0);
		// idleFor advances the main looper's clock, running the countdown's posted ticks without
		// real waiting. One minute off a 30-minute paper must read 00:28 or 00:29 with any
		// seconds.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertTrue(text(exam, R.id.do_home_work_act_tv_time).matches("00:2[89]:[0-5][0-9]"));
		exam.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Back is answered with a toast and the exam stays open.
		assertEquals("您正在考试，不能退出", lastToast());

		// 1740 more seconds bring the total to 1800, the paper's time, so the exam submits itself
		// with no tap.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1740));
		waitFor("the exam to submit itself", () -> exam.isFinishing());
		List<Map<String, String>> scores = server.scores("u1001");
		assertEquals(1, scores.size());
		assertEquals("p_exam_c1", scores.get(0).get("paperId"));
		assertEquals("1", scores.get(0).get("type"));
		// Type 1 matches what the exam posts in the last test send, and the 15 points come from
		// the single answer chosen above.
		assertEquals("15", scores.get(0).get("score"));
		QuesResultAct shown = launch(QuesResultAct.class, nextStarted(exam)).get();
		assertEquals("你刚刚的试卷已提交", text(shown, R.id.home_work_result_act_tv_submitNotice));
		// The time used reads as the full duration because the clock ran out.
		assertEquals("用时：00:30:00", text(shown, R.id.home_work_result_act_tv_time));
	}

	@Test
	public void anExamWithoutADurationTakesNoTimeFromTheExamOpenedBefore() throws Exception {
		MyAct my = openMy("student", "123456");
		MyCourseAct exams = myCourses(my, R.id.my_act_relative_exam);
		assertEquals(app().getString(R.string.do_job_you_exam_start), tapRowForDialog(exams, 0));
		confirm();
		// the institution leaves the timed exam's duration blank
		server.setPaperTime("p_exam_c1", 1, "");
		try {
			assertEquals(app().getString(R.string.do_job_you_time_zero), tapRowForDialog(exams, 0));
		} finally {
			// Restored in finally so the server keeps the 1800-second paper that the countdown
			// test counts on, even when the assertion fails.
			server.setPaperTime("p_exam_c1", 1, "1800");
		}
	}

	@Test
	public void usedUpFinishedAppointedOrTakenExamsShowTheirDialogs() throws Exception {
		MyAct my = openMy("lisi", "888888");
		// before is loaded while lisi still has tries, and after is loaded once the two posts
		// below have used them up.
		MyCourseAct before = myCourses(my, R.id.my_act_relative_exam);
		// lisi takes the exam twice elsewhere, and has no tries left
		for (int i = 0; i < 2; i++) {
			post("/course/correct", "userId", "u1002", "courseId", "c1", "testId", "p_exam_c1", "objScore", "0",
					"list", "[]", "type", "1");
		}
		MyCourseAct after = myCourses(my, R.id.my_act_relative_exam);
		assertEquals(app().getString(R.string.do_job_you_course_exam_finish), tapRowForDialog(after, 0));
		confirm();
		// Row 2 is held to an appointed time, so it answers with that dialog instead of opening.
		assertEquals(app().getString(R.string.do_job_you_course_appoint_time), tapRowForDialog(after, 2));
		confirm();
		// the list loaded before still offers the exam: the paper's answer refuses it
		assertEquals(app().getString(R.string.do_exam_you_submit_count_limit), tapRowForDialog(before, 0));
		confirm();
		server.dropCourse("u1002", "c1");
		// With the course dropped, the same stale row's refusal changes to no right to learn.
		assertEquals(app().getString(R.string.do_job_you_not_have_power_learn), tapRowForDialog(before, 0));
		confirm();
		// None of the dialogs confirmed above started an activity from either list.
		assertNull(nextStarted(before));
		assertNull(nextStarted(after));
	}
}

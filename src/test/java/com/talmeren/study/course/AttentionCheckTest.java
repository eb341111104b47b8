/*
 * Drives a monitored lesson through its attention checks on the course screen. Each test opens a
 * course by logging in and tapping it on the home list, then plays the video by seeking and
 * advancing the main looper's clock until a check dialog shows. The test then answers the check,
 * ignores it or types the phrase it shows. Afterwards it reads back what the test server kept
 * (monitor answers and watched seconds) or what the local exercise store holds. A check pauses the
 * video, so the playing state is asserted on both sides of every dialog.
 */
package com.talmeren.study.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.talmeren.study.R;
import com.talmeren.study.common.dialogs.MonitorDialog;
import com.talmeren.study.db.BaseDBOpenHelper;
import com.talmeren.study.db.DBExerciseHelper;
import com.talmeren.study.ui.home.course.CourseDetailFragmentAct;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Map;

/** The checks that a monitored lesson makes while it plays, and what a missed one does. */
public class AttentionCheckTest extends CourseTestCase {

	@Test
	public void checkPausesTheLessonAndItsAnswerIsSent() throws Exception {
		final CourseDetailFragmentAct act = open(CourseDetailFragmentAct.class,
				courseIntent("student", "123456", "c1")).get();
		waitForVideo(act, "v101");
		prepared(video(act), 120000);
		// 30 s of play puts the position at 30000 ms. Once the check that follows is answered, 30
		// is the watch time the server must hold.
		play(video(act), 30);
		playToCheck();
		assertFalse(video(act).isPlaying());
		answerRightly();
		assertTrue(video(act).isPlaying());
		waitFor("the right answer kept", () -> server.monitorAnswers("u1001").size() == 1);
		Map<String, String> answer = server.monitorAnswers("u1001").get(0);
		assertEquals("l101", answer.get("lessonId"));
		// An answerState of "1" is what the right answer sends for lesson l101.
		assertEquals("1", answer.get("answerState"));
		waitFor("the watch time kept", () -> server.videoSaw("u1001", "v101") == 30);

		// A later check left unanswered goes back to the last one passed.
		play(video(act), 30);
		playToCheck();
		// Idles 15 s with the question unanswered, long enough for the check to lapse. The asserts
		// then expect the dialog gone, playback back at 30000 ms where the first check was passed,
		// and the screen still open.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
		assertFalse(dialog().isShowing());
		assertEquals(30000, video(act).getCurrentPosition());
		assertTrue(video(act).isPlaying());
		assertFalse(act.isFinishing());
	}

	@Test
	public void lessonWithoutChecksHasNoneAfterOneWithChecks() throws Exception {
		final CourseDetailFragmentAct act = open(CourseDetailFragmentAct.class,
				courseIntent("lisi", "888888", "c1")).get();
		waitForVideo(act, "v101");
		prepared(video(act), 120000);
		// Playing 10 s of the first lesson is the case in which a check timer could carry over
		// into the next lesson.
		play(video(act), 10);
		chooseLesson(act, 2);
		waitForVideo(act, "v102");
		prepared(video(act), 90000);
		play(video(act), 60);
		assertFalse(dialog().isShowing());
		assertTrue(video(act).isPlaying());
	}

	@Test
	public void keptQuestionsOfOneLessonAreNotAskedInAnother() throws Exception {
		final CourseDetailFragmentAct act = open(CourseDetailFragmentAct.class,
				courseIntent("student", "123456", "c2")).get();
		// The search id is built from user, course and lesson, so each lesson's kept questions sit
		// under their own key.
		final DBExerciseHelper kept = new DBExerciseHelper(act);
		waitForVideo(act, "v201");
		waitFor("its questions kept", () -> kept.exist(BaseDBOpenHelper.getSearchId("u1001", "c2", "l201")));
		chooseLesson(act, 2);
		waitForVideo(act, "v202");
		waitFor("its questions kept", () -> kept.exist(BaseDBOpenHelper.getSearchId("u1001", "c2", "l202")));
		// Switching away and back opens lesson 2 again after the questions of both lessons are
		// already kept.
		chooseLesson(act, 1);
		waitForVideo(act, "v201");
		chooseLesson(act, 2);
		waitForVideo(act, "v202");
		// The questions kept for that lesson have no single choice: the user is to type the phrase shown.
		prepared(video(act), 80000);
		play(video(act), 40);
		// Polls one second of clock at a time until either kind of check shows. A question dialog
		// is the failure; the phrase dialog is what must come.
		waitFor("the check", () -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			return questionShown() || dialog() instanceof MonitorDialog && dialog().isShowing();
		});
		assertFalse(questionShown());
	}

	/**
	 * Prepares a 70 s lesson, plays it 20 s and idles until the phrase dialog shows, with the
	 * video paused under it. The 20 s played is the watch time the second run expects.
	 */
	private static void playToPhrase(CourseDetailFragmentAct act) throws Exception {
		prepared(video(act), 70000);
		play(video(act), 20);
		waitFor("the check", () -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			return dialog() instanceof MonitorDialog && dialog().isShowing();
		});
		assertFalse(video(act).isPlaying());
	}

	@Test
	public void missedFirstCheckEndsTheStudyAndTypedPhraseGoesOn() throws Exception {
		Intent course = courseIntent("lisi", "888888", "c3");
		ActivityController<CourseDetailFragmentAct> first = open(CourseDetailFragmentAct.class, course);
		final CourseDetailFragmentAct act = first.get();
		chooseLesson(act, 2);
		waitForVideo(act, "v302");
		// That lesson has no single-choice questions: the user is to type the phrase shown.
		playToPhrase(act);
		// Leaves the first check unanswered for 15 s. Unlike a later check, a missed first one
		// finishes the screen and shows the toast asserted below.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
		assertTrue(act.isFinishing());
		assertEquals("本次学习无效", lastToast());
		// Destroys the first screen, so the second open starts afresh from the same course intent.
		first.pause().stop().destroy();

		// The screen reopens straight on v302, the lesson chosen last time, with no lesson tap.
		final CourseDetailFragmentAct again = open(CourseDetailFragmentAct.class, course).get();
		waitForVideo(again, "v302");
		playToPhrase(again);
		// Types back the phrase the dialog shows. The first positive tap submits it; the second
		// closes the right-answer message and resumes play.
		type(dialog(), R.id.dialog_monitor_et_content, dialogText(R.id.dialog_monitor_tv_content));
		tapDialog(R.id.dialog_positivebutton);
		assertTrue(dialogText(R.id.dialog_message).contains("回答正确"));
		tapDialog(R.id.dialog_positivebutton);
		assertTrue(video(again).isPlaying());
		waitFor("the watch time kept", () -> server.videoSaw("u1002", "v302") == 20);
	}
}

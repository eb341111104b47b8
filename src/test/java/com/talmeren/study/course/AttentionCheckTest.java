package com.talmeren.study.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.talmeren.study.R;
import com.talmeren.study.common.dialogs.MonitorDialog;
import com.talmeren.study.common.dialogs.QuesMonitorDialog;
import com.talmeren.study.ui.home.course.CourseDetailFragmentAct;

import org.junit.Test;

import java.time.Duration;
import java.util.Map;

/** The checks that a monitored lesson makes while it plays, and what a missed one does. */
public class AttentionCheckTest extends CourseTestCase {

	@Test
	public void checkPausesTheLessonAndItsAnswerIsSent() throws Exception {
		final CourseDetailFragmentAct act = open(CourseDetailFragmentAct.class,
				courseIntent("student", "123456", "c1")).get();
		waitFor("the first lesson's video",
				() -> (server.baseUrl() + "/files/video/v101.mp4").equals(shadowOf(video(act)).getVideoURIString()));
		prepared(video(act), 120000);
		play(video(act), 30);
		playToCheck();
		assertFalse(video(act).isPlaying());
		answerRightly();
		assertTrue(video(act).isPlaying());
		waitFor("the right answer kept", () -> server.monitorAnswers("u1001").size() == 1);
		Map<String, String> answer = server.monitorAnswers("u1001").get(0);
		assertEquals("l101", answer.get("lessonId"));
		assertEquals("1", answer.get("answerState"));
		waitFor("the watch time kept", () -> server.videoSaw("u1001", "v101") == 30);

		// A later check left unanswered goes back to the last one passed.
		play(video(act), 30);
		playToCheck();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
		assertFalse(dialog().isShowing());
		assertEquals(30000, video(act).getCurrentPosition());
		assertTrue(video(act).isPlaying());
		assertFalse(act.isFinishing());
	}

	@Test
	public void missedFirstCheckEndsTheStudy() throws Exception {
		final CourseDetailFragmentAct act = open(CourseDetailFragmentAct.class,
				courseIntent("lisi", "888888", "c3")).get();
		final ListView lessons = (ListView) act.findViewById(R.id.public_custom_listView);
		waitFor("the lessons", () -> lessons.getAdapter() != null && lessons.getAdapter().getCount() >= 2);
		lessons.performItemClick(lessons, 2, 2);
		shadowOf(Looper.getMainLooper()).idle();
		tapDialog(R.id.dialog_positivebutton);
		waitFor("the lesson's video",
				() -> (server.baseUrl() + "/files/video/v302.mp4").equals(shadowOf(video(act)).getVideoURIString()));
		prepared(video(act), 70000);
		play(video(act), 20);
		// That lesson has no single-choice questions: the user is to type the phrase shown.
		waitFor("the check", () -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			return dialog() instanceof MonitorDialog && dialog().isShowing();
		});
		assertFalse(video(act).isPlaying());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
		assertTrue(act.isFinishing());
		assertEquals("本次学习无效", lastToast());
	}
}

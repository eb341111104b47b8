/*
 * Tests the full-screen player started by the course screen's screen button. The started intent is
 * captured, the course screen is paused and stopped, and the player is launched with that intent.
 * The player's VideoView is prepared by hand and must take up the position reached so far. On the
 * way back, the position is returned in a result intent that is handed to the course screen
 * through receiveResult before that screen restarts.
 */
package com.talmeren.study.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.talmeren.study.R;
import com.talmeren.study.common.dialogs.QuesMonitorDialog;
import com.talmeren.study.ui.home.course.CourseDetailFragmentAct;
import com.talmeren.study.ui.personal.MyCourseAct;
import com.talmeren.study.ui.personal.cahce.FullScreenPlayerAct;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;


/** The lesson in full screen, from the course screen's screen button, and back. */
public class FullScreenTest extends CourseTestCase {

	@Test
	public void fullScreenGoesOnWithTheChecksAndHandsBackThePosition() throws Exception {
		ActivityController<CourseDetailFragmentAct> detail = open(CourseDetailFragmentAct.class,
				courseIntent("student", "123456", "c1"));
		final CourseDetailFragmentAct act = detail.get();
		waitForVideo(act, "v101");
		prepared(video(act), 120000);
		// 10 s are played before going full screen, so the player must start at 10000.
		play(video(act), 10);

		tap(act, R.id.course_detail_act_btn_screen);
		Intent intent = nextStarted(act);
		assertEquals(FullScreenPlayerAct.class.getName(), intent.getComponent().getClassName());
		detail.pause().stop();
		ActivityController<FullScreenPlayerAct> full = open(FullScreenPlayerAct.class, intent);
		FullScreenPlayerAct player = full.get();
		final android.widget.VideoView v = fullScreenVideo(player);
		assertEquals(server.baseUrl() + "/files/video/v101.mp4", shadowOf(v).getVideoURIString());
		prepared(v, 120000);
		assertEquals(10000, v.getCurrentPosition());
		assertTrue(v.isPlaying());

		// The check comes when the 30 s since the start are up, as on the course screen.
		play(v, 15);
		// After 10 + 15 = 25 s no question has shown yet; playToCheck then idles on until one
		// does.
		assertFalse(dialog() instanceof QuesMonitorDialog);
		playToCheck();
		assertFalse(v.isPlaying());
		answerRightly();
		assertTrue(v.isPlaying());
		waitFor("the right answer kept", () -> server.monitorAnswers("u1001").size() == 1);

		// Seeks to 35000 so that the returned position is a known value.
		v.seekTo(35000);
		// The screen's controls show at a touch.
		player.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
		tap(player, R.id.full_screen_player_act_tv_nofull);
		assertTrue(player.isFinishing());
		ShadowActivity shadow = shadowOf(player);
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		// The position comes back as a long extra named position.
		assertEquals(35000L, shadow.getResultIntent().getLongExtra("position", 0));
		full.pause().stop().destroy();

		// The result is delivered before restart and resume, and the course screen then plays on
		// from 35000.
		shadowOf(act).receiveResult(intent, shadow.getResultCode(), shadow.getResultIntent());
		detail.restart().resume();
		assertEquals(35000, video(act).getCurrentPosition());
		assertTrue(video(act).isPlaying());
	}

	@Test
	public void lessonEndedInFullScreenKeepsItsWholeTime() throws Exception {
		final CourseDetailFragmentAct act = open(CourseDetailFragmentAct.class,
				courseIntent("lisi", "888888", "c1")).get();
		waitForVideo(act, "v101");
		prepared(video(act), 120000);
		tap(act, R.id.course_detail_act_btn_screen);
		FullScreenPlayerAct player = open(FullScreenPlayerAct.class, nextStarted(act)).get();
		android.widget.VideoView v = fullScreenVideo(player);
		prepared(v, 120000);
		v.seekTo(120000);
		// Completing in full screen keeps the whole 120 s and asks the homework prompt there. Its
		// positive button starts the course activity from the player.
		shadowOf(v).getOnCompletionListener().onCompletion(null);
		shadowOf(Looper.getMainLooper()).idle();
		waitFor("the whole watch time kept", () -> server.videoSaw("u1002", "v101") == 120);
		waitForDialog("是否去做作业");
		tapDialog(R.id.dialog_positivebutton);
		assertEquals(MyCourseAct.class.getName(), nextStarted(player).getComponent().getClassName());
	}

	@Test
	public void fullScreenPlaysALessonWithoutChecks() throws Exception {
		ActivityController<CourseDetailFragmentAct> detail = open(CourseDetailFragmentAct.class,
				courseIntent("lisi", "888888", "c3"));
		final CourseDetailFragmentAct act = detail.get();
		waitForVideo(act, "v301");
		prepared(video(act), 100000);
		play(video(act), 5);
		tap(act, R.id.course_detail_act_btn_screen);
		Intent intent = nextStarted(act);
		detail.pause().stop();
		android.widget.VideoView v = fullScreenVideo(open(FullScreenPlayerAct.class, intent).get());
		prepared(v, 100000);
		// A lesson with no checks still hands over its 5000 ms position.
		assertEquals(5000, v.getCurrentPosition());
		assertTrue(v.isPlaying());
	}

	private static android.widget.VideoView fullScreenVideo(FullScreenPlayerAct player) {
		// The player's VideoView is the direct first child of its surface container.
		return (android.widget.VideoView) ((ViewGroup) player.findViewById(R.id.full_screen_player_act_surface_view))
				.getChildAt(0);
	}
}

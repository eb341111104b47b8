/*
 * Checks the course screen reached by a login and a tap on the home list: its three tabs in a
 * ViewPager, two course screens open at once, play and pause, seeking, leaving, resuming and
 * playing to the end. Watch time is read from the test server in whole seconds and the position
 * from the host VideoView in milliseconds, so a 45000 ms position matches 45 s kept. Reopening a
 * lesson already watched raises a resume prompt: its negative button resumes from the kept point
 * and its positive button restarts from zero. Each test drives both the activity lifecycle and the
 * media callbacks by hand.
 */
package com.talmeren.study.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;

import com.talmeren.study.R;
import com.talmeren.study.config.Constants;
import com.talmeren.study.entitys.personal.CourseParams;
import com.talmeren.study.ui.home.course.CourseDetailFragmentAct;
import com.talmeren.study.ui.personal.MyCourseAct;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/** The course screen from a course on the home screen: its tabs, the lesson that plays, and what is kept of it. */
public class CourseDetailTest extends CourseTestCase {

	@Test
	public void courseShowsLessonsHandoutAndDetail() throws Exception {
		final CourseDetailFragmentAct act = open(CourseDetailFragmentAct.class,
				courseIntent("student", "123456", "c1")).get();
		final ListView lessons = (ListView) act.findViewById(R.id.public_custom_listView);
		waitFor("the lessons", () -> lessons.getAdapter() != null && lessons.getAdapter().getCount() >= 3);
		// The screen records the chosen lesson id in preferences; l101 is the first lesson of c1.
		waitFor("the first lesson chosen", () -> "l101".equals(pref("lessonId")));

		ViewPager pager = (ViewPager) act.findViewById(R.id.course_detail_act_ViewPager);
		// The radio buttons move the pager: chapter selects item 1 and detail selects item 2. The
		// tab views are then found by the pager adapter's fragment tags.
		tap(act, R.id.course_detail_act_radio_chapter);
		assertEquals(1, pager.getCurrentItem());
		final View handout = tab(act, 1);
		waitFor("the handout", () -> text(handout, R.id.detail_fragment_tv_title).length() > 0);
		assertEquals("安全生产概述讲义", text(handout, R.id.detail_fragment_tv_title));
		assertTrue(text(handout, R.id.detail_fragment_tv_content).contains("安全第一、预防为主"));

		tap(act, R.id.course_detail_act_radio_detail);
		assertEquals(2, pager.getCurrentItem());
		assertTrue(text(tab(act, 2), R.id.detail_fragment_tv_content).contains("本课程介绍安全生产"));
	}

	@Test
	public void secondCourseOpensWhileTheFirstStaysBehindIt() throws Exception {
		ActivityController<CourseDetailFragmentAct> first = open(CourseDetailFragmentAct.class,
				courseIntent("student", "123456", "c1"));
		waitForVideo(first.get(), "v101");
		// The first screen is only paused and stopped, not destroyed, so its detail tab can still
		// be read after the second course opens.
		first.pause().stop();
		final CourseDetailFragmentAct second = open(CourseDetailFragmentAct.class,
				courseIntent("student", "123456", "c2")).get();
		waitForVideo(second, "v201");
		assertTrue(text(tab(second, 2), R.id.detail_fragment_tv_content).contains("办公软件"));
		// Each screen keeps the detail of its own course, so opening c2 does not overwrite what c1
		// shows.
		assertTrue(text(tab(first.get(), 2), R.id.detail_fragment_tv_content).contains("本课程介绍安全生产"));
	}

	@Test
	public void lessonPlaysAndItsWatchTimeIsKept() throws Exception {
		Intent course = courseIntent("student", "123456", "c1");
		ActivityController<CourseDetailFragmentAct> first = open(CourseDetailFragmentAct.class, course);
		final CourseDetailFragmentAct act = first.get();
		// Off wifi the lesson plays once the user agrees.
		chooseLesson(act, 2);
		assertFalse(act.isFinishing());
		waitForVideo(act, "v102");
		prepared(video(act), 90000);
		assertTrue(video(act).isPlaying());

		// The play button toggles: the first tap pauses and the second resumes.
		tap(act, R.id.course_detail_act_btn_play);
		assertFalse(video(act).isPlaying());
		tap(act, R.id.course_detail_act_btn_play);
		assertTrue(video(act).isPlaying());
		SeekBar seek = (SeekBar) act.findViewById(R.id.course_detail_act_seekBar);
		assertTrue(seek.isEnabled());
		// Calls the listener's start and stop hooks around setProgress, as a finger drag would.
		// Half of the bar on a 90000 ms video lands at 45000.
		shadowOf(seek).getOnSeekBarChangeListener().onStartTrackingTouch(seek);
		seek.setProgress(seek.getMax() / 2);
		shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
		assertEquals(45000, video(act).getCurrentPosition());

		// Leaving by the back button sends the position reached, so 45000 ms is kept as 45 s.
		tap(act, R.id.course_detail_act_btn_back);
		waitFor("the watch time kept", () -> server.videoSaw("u1001", "v102") == 45);
		first.pause().stop().destroy();

		ActivityController<CourseDetailFragmentAct> second = open(CourseDetailFragmentAct.class, course);
		final CourseDetailFragmentAct again = second.get();
		waitForDialog("是否继续上次播放节点观看");
		// The negative button resumes: the same URL is set again, and after preparation playback
		// seeks to the 45000 kept.
		tapDialog(R.id.dialog_negativebutton);
		assertEquals(server.baseUrl() + "/files/video/v102.mp4", shadowOf(video(again)).getVideoURIString());
		prepared(video(again), 90000);
		assertEquals(45000, video(again).getCurrentPosition());

		video(again).seekTo(90000);
		// Completion is fired by hand after seeking to the end. The full 90 s is then kept and the
		// end dialog shows; its positive button starts the course activity with the homework view
		// type.
		shadowOf(video(again)).getOnCompletionListener().onCompletion(null);
		shadowOf(Looper.getMainLooper()).idle();
		waitFor("the whole watch time kept", () -> server.videoSaw("u1001", "v102") == 90);
		assertTrue(dialogText(R.id.dialog_title).contains("结束提示"));
		tapDialog(R.id.dialog_positivebutton);
		Intent homework = nextStarted(again);
		assertEquals(MyCourseAct.class.getName(), homework.getComponent().getClassName());
		assertEquals(Constants.COURSE_JOB_ACTIVITY, ((CourseParams) homework.getSerializableExtra("intentTag")).getTypeView());

		// Back from there the user leaves the lesson, which stays watched to its end.
		tap(again, R.id.course_detail_act_btn_back);
		second.pause().stop().destroy();
		open(CourseDetailFragmentAct.class, course);
		// The prompt shows again and the server still holds 90, so leaving after completion does
		// not lower the kept time.
		waitForDialog("是否继续上次播放节点观看");
		assertEquals(90, server.videoSaw("u1001", "v102"));
	}

	@Test
	public void lessonPlayedToItsEndAfterAnotherFailedIsKept() throws Exception {
		final CourseDetailFragmentAct act = open(CourseDetailFragmentAct.class,
				courseIntent("lisi", "888888", "c3")).get();
		waitForVideo(act, "v301");
		// An error on the first lesson's video must not stop the second lesson from playing to its
		// end and keeping its 70 s.
		shadowOf(video(act)).getOnErrorListener().onError(null, 1, 0);
		chooseLesson(act, 2);
		waitForVideo(act, "v302");
		prepared(video(act), 70000);
		video(act).seekTo(70000);
		shadowOf(video(act)).getOnCompletionListener().onCompletion(null);
		shadowOf(Looper.getMainLooper()).idle();
		waitFor("the whole watch time kept", () -> server.videoSaw("u1002", "v302") == 70);
		assertTrue(dialogText(R.id.dialog_title).contains("结束提示"));
	}

	@Test
	public void restartFromTheQuestionClearsTheWatchTime() throws Exception {
		Intent course = courseIntent("lisi", "888888", "c1");
		ActivityController<CourseDetailFragmentAct> first = open(CourseDetailFragmentAct.class, course);
		final CourseDetailFragmentAct act = first.get();
		waitForVideo(act, "v101");
		prepared(video(act), 120000);
		play(video(act), 10);
		tap(act, R.id.course_detail_act_btn_back);
		waitFor("the watch time kept", () -> server.videoSaw("u1002", "v101") == 10);
		first.pause().stop().destroy();

		final CourseDetailFragmentAct again = open(CourseDetailFragmentAct.class, course).get();
		waitForDialog("是否继续上次播放节点观看");
		// The positive button restarts the lesson: the server's watch time drops from 10 to 0 and
		// playback starts at position 0.
		tapDialog(R.id.dialog_positivebutton);
		waitFor("the watch time cleared", () -> server.videoSaw("u1002", "v101") == 0);
		prepared(video(again), 120000);
		assertEquals(0, video(again).getCurrentPosition());
		assertTrue(video(again).isPlaying());
	}
}

package com.talmeren.study.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talmeren.study.R;
import com.talmeren.study.StudyTestCase;
import com.talmeren.study.config.Constants;
import com.talmeren.study.entitys.home.CourseMain;
import com.talmeren.study.entitys.personal.CourseParams;
import com.talmeren.study.ui.HomeGroupAct;
import com.talmeren.study.ui.home.HomeAct;
import com.talmeren.study.ui.home.course.CourseDetailFragmentAct;
import com.talmeren.study.ui.personal.MyCourseAct;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

/** The course screen from a course on the home screen: its tabs, the lesson that plays, and what is kept of it. */
public class CourseDetailTest extends StudyTestCase {

	/** Logs in and taps the course on the home screen, as a user does; answers the intent it starts. */
	static Intent courseIntent(String user, String password, String courseId) throws Exception {
		Intent home = login(user, password);
		HomeGroupAct group = launch(HomeGroupAct.class, home).get();
		final HomeAct homeAct = (HomeAct) group.getLocalActivityManager().getActivity("home");
		final ListView list = (ListView) homeAct.findViewById(R.id.home_act_MyListView);
		waitFor("the course list", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		int row = -1;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (courseId.equals(((CourseMain) list.getAdapter().getItem(i)).getId())) {
				row = i;
			}
		}
		list.performItemClick(list, row, row);
		Intent detail = nextStarted(homeAct);
		assertEquals(CourseDetailFragmentAct.class.getName(), detail.getComponent().getClassName());
		return detail;
	}

	/** The host's video view under the Vitamio stand-in that the screen plays in. */
	static android.widget.VideoView video(CourseDetailFragmentAct act) {
		ViewGroup surface = (ViewGroup) act.findViewById(R.id.course_detail_act_frameLayout_surface);
		return (android.widget.VideoView) ((ViewGroup) surface.getChildAt(0)).getChildAt(0);
	}

	/** The device's part: the media is opened and its length known. */
	static void prepared(android.widget.VideoView v, int durationMs) {
		ShadowVideoView s = shadowOf(v);
		s.setDuration(durationMs);
		s.getOnPreparedListener().onPrepared(null);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	static void tapDialog(int buttonId) {
		Dialog d = dialog();
		assertTrue("dialog shown", d != null && d.isShowing());
		d.findViewById(buttonId).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The view of a tab, as the pager's adapter names its fragments. */
	static View tab(CourseDetailFragmentAct act, int position) {
		return act.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.course_detail_act_ViewPager + ":" + position).getView();
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void courseShowsLessonsHandoutAndDetail() throws Exception {
		final CourseDetailFragmentAct act = launch(CourseDetailFragmentAct.class,
				courseIntent("student", "123456", "c1")).get();
		final ListView lessons = (ListView) act.findViewById(R.id.public_custom_listView);
		waitFor("the lessons", () -> lessons.getAdapter() != null && lessons.getAdapter().getCount() >= 3);
		waitFor("the first lesson chosen", () -> "l101".equals(pref("lessonId")));

		ViewPager pager = (ViewPager) act.findViewById(R.id.course_detail_act_ViewPager);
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
	public void lessonPlaysAndItsWatchTimeIsKept() throws Exception {
		Intent course = courseIntent("student", "123456", "c1");
		ActivityController<CourseDetailFragmentAct> first = launch(CourseDetailFragmentAct.class, course);
		final CourseDetailFragmentAct act = first.get();
		final ListView lessons = (ListView) act.findViewById(R.id.public_custom_listView);
		waitFor("the lessons", () -> lessons.getAdapter() != null && lessons.getAdapter().getCount() >= 3);
		lessons.performItemClick(lessons, 2, 2);
		shadowOf(Looper.getMainLooper()).idle();
		// Off wifi the lesson plays once the user agrees.
		tapDialog(R.id.dialog_positivebutton);
		assertFalse(act.isFinishing());
		waitFor("the second lesson's video",
				() -> (server.baseUrl() + "/files/video/v102.mp4").equals(shadowOf(video(act)).getVideoURIString()));
		prepared(video(act), 90000);
		assertTrue(video(act).isPlaying());

		tap(act, R.id.course_detail_act_btn_play);
		assertFalse(video(act).isPlaying());
		tap(act, R.id.course_detail_act_btn_play);
		assertTrue(video(act).isPlaying());
		SeekBar seek = (SeekBar) act.findViewById(R.id.course_detail_act_seekBar);
		assertTrue(seek.isEnabled());
		shadowOf(seek).getOnSeekBarChangeListener().onStartTrackingTouch(seek);
		seek.setProgress(seek.getMax() / 2);
		shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
		assertEquals(45000, video(act).getCurrentPosition());

		tap(act, R.id.course_detail_act_btn_back);
		waitFor("the watch time kept", () -> server.videoSaw("u1001", "v102") == 45);
		first.pause().stop().destroy();

		final CourseDetailFragmentAct again = launch(CourseDetailFragmentAct.class, course).get();
		waitFor("the question whether to go on", () -> dialog() != null && dialog().isShowing()
				&& text(dialog().getWindow().getDecorView(), R.id.dialog_message).contains("是否继续上次播放节点观看"));
		tapDialog(R.id.dialog_negativebutton);
		assertEquals(server.baseUrl() + "/files/video/v102.mp4", shadowOf(video(again)).getVideoURIString());
		prepared(video(again), 90000);
		assertEquals(45000, video(again).getCurrentPosition());

		video(again).seekTo(90000);
		shadowOf(video(again)).getOnCompletionListener().onCompletion(null);
		shadowOf(Looper.getMainLooper()).idle();
		waitFor("the whole watch time kept", () -> server.videoSaw("u1001", "v102") == 90);
		assertTrue(text(dialog().getWindow().getDecorView(), R.id.dialog_title).contains("结束提示"));
		tapDialog(R.id.dialog_positivebutton);
		Intent homework = nextStarted(again);
		assertEquals(MyCourseAct.class.getName(), homework.getComponent().getClassName());
		assertEquals(Constants.COURSE_JOB_ACTIVITY, ((CourseParams) homework.getSerializableExtra("intentTag")).getTypeView());
	}
}

/*
 * Tests the cached-courses and cached-lessons screens against records written straight into
 * cache.db. When a lesson is meant to be finished, its video file is fetched from the server.
 * Every test logs in first, because each record is keyed by the user id that login leaves in the
 * prefs. The screens are then built with launch and driven through their list rows and the app's
 * dialogs. Downloads run by building DownService by hand from the intent the app started, and
 * waitFor drains the main looper while the rows change.
 */
package com.talmeren.study.cache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.talmeren.study.R;
import com.talmeren.study.StudyTestCase;
import com.talmeren.study.config.Constants;
import com.talmeren.study.db.CacheCourseHelper;
import com.talmeren.study.db.CacheLessonHelper;
import com.talmeren.study.entitys.home.CourseMain;
import com.talmeren.study.entitys.personal.CacheCourseMain;
import com.talmeren.study.entitys.personal.CacheParams;
import com.talmeren.study.entitys.personal.CourseParams;
import com.talmeren.study.ui.DownService;
import com.talmeren.study.ui.HomeGroupAct;
import com.talmeren.study.ui.MyAct;
import com.talmeren.study.ui.personal.MyCourseAct;
import com.talmeren.study.ui.personal.cahce.CacheCourseListAct;
import com.talmeren.study.ui.personal.cahce.CacheLessonListAct;
import com.talmeren.study.ui.personal.cahce.FullScreenPlayerAct;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;

/** My page's cached courses, the lessons of one, and what a user does with them. */
public class CacheListTest extends StudyTestCase {

	@Before
	public void wifiAndSdCard() {
		DownloadTest.onWifiWithSdCard();
	}

	/** Stores a lesson and its course in cache.db as the course screen's cache button does, with the file if given. */
	private static CacheParams cached(String courseId, String lessonId, String videoId, String name, String state,
			boolean withFile) throws Exception {
		return store(lesson(courseId, lessonId, videoId, name, state, withFile));
	}

	/**
	 * Builds the record without storing it, so a test can change it before calling store. The
	 * unite id joins the course, lesson and video ids, for example c1_l101_v101. The path is the
	 * video folder, then the video id and the name, then .mp4.
	 */
	private static CacheParams lesson(String courseId, String lessonId, String videoId, String name, String state,
			boolean withFile) throws Exception {
		CacheParams c = new CacheParams();
		c.setCourseId(courseId);
		c.setLessonId(lessonId);
		c.setUniteId(courseId + "_" + lessonId + "_" + videoId);
		c.setName(name);
		c.setVideoType("mp4");
		// The folder may not exist yet, and writing the file below needs it.
		new File(Constants.videoPath).mkdirs();
		c.setPath(Constants.videoPath + "/" + videoId + name + ".mp4");
		c.setDowmArr(server.baseUrl() + "/files/video/" + videoId + ".mp4");
		c.setDownState(state);
		// A lesson given its file gets exactly the server's bytes and progress 100, so later byte
		// comparisons against serverBytes hold.
		if (withFile) {
			Files.write(new File(c.getPath()).toPath(), DownloadTest.serverBytes(videoId));
			c.setProgress(100);
		}
		return c;
	}

	private static CacheParams store(CacheParams c) {
		CourseMain course = new CourseMain();
		course.setId(c.getCourseId());
		// c1 becomes the course of type "1", whose row shows 职. Any other id becomes the course of
		// type "2".
		course.setName("c1".equals(c.getCourseId()) ? "安全生产基础" : "计算机应用基础");
		course.setType("c1".equals(c.getCourseId()) ? "1" : "2");
		course.setHeat(4);
		course.setPoster(server.baseUrl() + "/files/img/poster_" + c.getCourseId() + ".png");
		// Both inserts are keyed by the logged-in user's id, so store only works after login has
		// put that id in the prefs.
		String userId = pref(Constants.KEY_USER_ID);
		new CacheCourseHelper(app()).insert(userId, course);
		new CacheLessonHelper(app()).insert(userId, c);
		return c;
	}

	private static ListView list(android.app.Activity act) {
		return (ListView) act.findViewById(R.id.public_custom_listView);
	}

	private static int rows(android.app.Activity act) {
		ListView l = list(act);
		// Header and footer rows are not entries. A list that has no adapter yet counts as zero
		// rows.
		return l.getAdapter() == null ? 0 : l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
	}

	/** Row i as the list binds it now. */
	private static View row(android.app.Activity act, int i) {
		ListView l = list(act);
		// Asks the adapter for a newly bound view each time instead of reading the one on screen.
		// The test therefore sees the current data even when no layout pass has run.
		return l.getAdapter().getView(i + l.getHeaderViewsCount(), null, l);
	}

	private static void tapRow(android.app.Activity act, int i) {
		ListView l = list(act);
		int position = i + l.getHeaderViewsCount();
		// The position includes the header rows, matching what the list's item listener gets from
		// a real tap; the same value is passed as the id.
		l.performItemClick(row(act, i), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static void tapDialog(String message, int buttonId) {
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue("dialog shown", d != null && d.isShowing());
		// Only the latest dialog is checked. A dialog with a different message fails before any
		// button is clicked.
		assertEquals(message, text(d.getWindow().getDecorView(), R.id.dialog_message));
		d.findViewById(buttonId).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The lessons of a cached course, opened from its row on the cached courses screen. */
	private static CacheLessonListAct openLessons(CacheCourseListAct courses, String courseId) {
		return launch(CacheLessonListAct.class, lessonsIntent(courses, courseId)).get();
	}

	/** Taps a cached course's row; answers the lessons screen it starts. */
	private static Intent lessonsIntent(CacheCourseListAct courses, String courseId) {
		for (int i = 0; i < rows(courses); i++) {
			// Adapter positions here count one header before the first course. If no row matches,
			// the intent check below fails.
			if (courseId.equals(((CacheCourseMain) list(courses).getAdapter().getItem(i + 1)).getCourseId())) {
				tapRow(courses, i);
			}
		}
		Intent intent = nextStarted(courses);
		assertEquals(courseId, ((CacheCourseMain) intent.getSerializableExtra("intentTag")).getCourseId());
		return intent;
	}

	@Test
	public void myPageListsCachedCoursesWithTheirCounts() throws Exception {
		// My page runs as a tab inside the home group. Checking its radio button and idling makes
		// the group start it under the id "my".
		HomeGroupAct group = launch(HomeGroupAct.class, login("student", "123456")).get();
		((RadioButton) group.findViewById(R.id.home_radioBtn_my)).setChecked(true);
		shadowOf(Looper.getMainLooper()).idle();
		MyAct my = (MyAct) group.getLocalActivityManager().getActivity("my");
		tap(my, R.id.my_act_relative_cache);
		CacheCourseListAct courses = launch(CacheCourseListAct.class, nextStarted(my)).get();
		// With no cache, the empty view's button leads to the my-courses screen and opens its
		// course tab.
		assertEquals("观看学习视频", text(courses.getWindow().getDecorView(), R.id.view_empty_btn_refresh));
		tap(courses, R.id.view_empty_btn_refresh);
		Intent myCourses = nextStarted(courses);
		assertEquals(MyCourseAct.class.getName(), myCourses.getComponent().getClassName());
		assertEquals(Constants.COURSE_TAB_COUSE_ACTIVITY,
				((CourseParams) myCourses.getSerializableExtra("intentTag")).getTypeView());

		// The course screen caches three lessons of two courses and tells the list.
		cached("c1", "l101", "v101", "第1课时 安全生产概述", "3", true);
		cached("c1", "l102", "v102", "第2课时 危险源辨识", "2", false);
		cached("c2", "l201", "v201", "第1课时 认识计算机", "1", false);
		// The rows stored above appear only after this broadcast and the idle that follows it.
		app().sendBroadcast(new Intent(Constants.CACHE_COURSE_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		// The count text ends with downloaded/total. c1 expects 1/2, with one of its two lessons
		// in state "3". c2 expects 1/1 for its single lesson, which is in state "1".
		assertEquals(2, rows(courses));
		View c1 = row(courses, 0);
		assertEquals("安全生产基础", text(c1, R.id.cache_course_list_item_tv_name));
		assertEquals("职", text(c1, R.id.cache_course_list_item_tv_type));
		assertTrue(text(c1, R.id.cache_course_list_item_tv_count).endsWith("下载1/总数2"));
		assertTrue(text(row(courses, 1), R.id.cache_course_list_item_tv_count).endsWith("下载1/总数1"));

		ActivityController<CacheLessonListAct> shown = launch(CacheLessonListAct.class, lessonsIntent(courses, "c1"));
		CacheLessonListAct lessons = shown.get();
		assertEquals(2, rows(lessons));
		assertEquals("第1课时 安全生产概述", text(row(lessons, 0), R.id.cache_list_item_tv_name));

		// tapped before the first course's lessons cover the list, the second reaches the lessons screen on top
		shown.newIntent(lessonsIntent(courses, "c2"));
		assertEquals(1, rows(lessons));
		assertEquals("第1课时 认识计算机", text(row(lessons, 0), R.id.cache_list_item_tv_name));
	}

	@Test
	public void rowsFollowTheDownloadAndAFinishedLessonPlaysOffline() throws Exception {
		login("student", "123456");
		// A lesson in state "1" shows as waiting. Tapping a lesson that is not done only shows a
		// toast saying it cannot play yet.
		CacheParams lesson = cached("c1", "l101", "v101", "第1课时 安全生产概述", "1", false);
		final CacheLessonListAct act = openLessons(launch(CacheCourseListAct.class, new Intent()).get(), "c1");
		assertTrue(text(row(act, 0), R.id.cache_list_item_tv_percent).contains("等待中"));
		tapRow(act, 0);
		assertEquals("该视频还未缓存完成，不能播放", lastToast());

		// The download that the cache button started.
		Robolectric.buildService(DownService.class, new Intent(app(), DownService.class).putExtra("cache", lesson))
				.create().startCommand(0, 1);
		// The row's progress bar disappearing is how the list marks a finished download.
		waitFor("the row done", () -> row(act, 0).findViewById(R.id.cache_list_item_linear_progress)
				.getVisibility() == View.GONE);

		tapRow(act, 0);
		Intent play = nextStarted(act);
		assertEquals(FullScreenPlayerAct.class.getName(), play.getComponent().getClassName());
		assertEquals(lesson.getPath(), ((CacheParams) play.getSerializableExtra("cache")).getPath());
		// The player is only created here, so the shadow video can be given a duration before
		// start and resume run.
		ActivityController<FullScreenPlayerAct> player = Robolectric.buildActivity(FullScreenPlayerAct.class, play)
				.create();
		ViewGroup surface = (ViewGroup) player.get().findViewById(R.id.full_screen_player_act_surface_view);
		android.widget.VideoView video = (android.widget.VideoView) surface.getChildAt(0);
		assertEquals(lesson.getPath(), shadowOf(video).getVideoPath());
		shadowOf(video).setDuration(120000);
		player.start().resume().visible();
		// Robolectric never prepares media, so the test calls the prepared listener itself; the
		// video plays after that and an idle.
		shadowOf(video).getOnPreparedListener().onPrepared(null);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(video.isPlaying());
		assertEquals("第1课时 安全生产概述", text(player.get().getWindow().getDecorView(),
				R.id.full_screen_player_act_movie_name));
	}

	@Test
	public void aFailedOrMissingLessonIsCachedAgainOrItsRecordDropped() throws Exception {
		login("student", "123456");
		// State "4" shows as a download error. The two rows in state "3" have no file on disk, so
		// they count as missing.
		final CacheParams failed = cached("c1", "l101", "v101", "第1课时 安全生产概述", "4", false);
		final CacheParams gone = cached("c1", "l102", "v102", "第2课时 危险源辨识", "3", false);
		cached("c1", "l103", "v103", "第3课时 应急处置", "3", false);
		final CacheLessonListAct act = openLessons(launch(CacheCourseListAct.class, new Intent()).get(), "c1");
		assertTrue(text(row(act, 0), R.id.cache_list_item_tv_percent).contains("下载错误"));

		tapRow(act, 0);
		// Confirming the retry dialog starts DownService. Its intent is taken from the
		// application's queue of started services and run by hand.
		tapDialog("该视频缓存失败，是否重新缓存？", R.id.dialog_positivebutton);
		Intent again = DownloadTest.startedService();
		ServiceController<DownService> service = Robolectric.buildService(DownService.class, again).create();
		service.startCommand(0, 1);
		// Both checks are needed. The file length shows that bytes arrived, and the hidden
		// progress bar shows that the row caught up.
		waitFor("the failed lesson done", () -> new File(failed.getPath()).length() > 0
				&& row(act, 0).findViewById(R.id.cache_list_item_linear_progress).getVisibility() == View.GONE);
		assertArrayEquals(DownloadTest.serverBytes("v101"), Files.readAllBytes(new File(failed.getPath()).toPath()));

		tapRow(act, 1);
		tapDialog("该文件不存在", R.id.dialog_positivebutton);
		// The same service instance takes the next start as a new command with start id 2.
		service.withIntent(DownloadTest.startedService()).startCommand(0, 2);
		// Its row was "3" all along; the progress tells when the file is whole again.
		waitFor("the missing file back", () -> new CacheLessonHelper(app())
				.queryDownState(pref(Constants.KEY_USER_ID), gone.getUniteId()).getProgress() == 100);
		assertArrayEquals(DownloadTest.serverBytes("v102"), Files.readAllBytes(new File(gone.getPath()).toPath()));

		tapRow(act, 2);
		// The negative button drops the record instead of downloading again, so both the list and
		// the database fall to two lessons.
		tapDialog("该文件不存在", R.id.dialog_negativebutton);
		assertEquals(2, rows(act));
		assertEquals(2, new CacheLessonHelper(app()).queryLesson(pref(Constants.KEY_USER_ID), "c1").size());
	}

	@Test
	public void deleteRemovesCheckedLessonsAndTheCourseWithItsLast() throws Exception {
		login("student", "123456");
		CacheParams first = cached("c1", "l101", "v101", "第1课时 安全生产概述", "3", true);
		CacheParams second = cached("c1", "l102", "v102", "第2课时 危险源辨识", "3", true);
		final CacheCourseListAct courses = launch(CacheCourseListAct.class, new Intent()).get();
		final CacheLessonListAct act = openLessons(courses, "c1");
		tap(act, R.id.base_title_tv_right_submit);
		// Delete with nothing checked only shows a toast and opens no confirmation.
		assertEquals("请选择要删除缓存数据", lastToast());

		((CheckBox) row(act, 1).findViewById(R.id.cache_list_item_checkBox)).setChecked(true);
		tap(act, R.id.base_title_tv_right_submit);
		tapDialog("你确定要删除这些缓存吗？", R.id.dialog_positivebutton);
		// The files go off the main thread; the screen is ready again when its deleting dialog goes.
		waitFor("one lesson left", () -> !ShadowDialog.getLatestDialog().isShowing() && rows(act) == 1);
		assertFalse(new File(second.getPath()).exists());
		assertTrue(new File(first.getPath()).exists());
		// The courses screen underneath still lists c1, because one of its lessons is left.
		assertEquals(1, rows(courses));

		((CheckBox) row(act, 0).findViewById(R.id.cache_list_item_checkBox)).setChecked(true);
		tap(act, R.id.base_title_tv_right_submit);
		tapDialog("你确定要删除这些缓存吗？", R.id.dialog_positivebutton);
		// Deleting a course's last lesson closes the lessons screen and removes the course record.
		// The courses list is then empty and shows its empty-view button.
		waitFor("the lessons screen closed", () -> act.isFinishing());
		assertFalse(new File(first.getPath()).exists());
		assertTrue(new CacheCourseHelper(app()).queryCourseData(pref(Constants.KEY_USER_ID)).isEmpty());
		assertEquals(View.VISIBLE, courses.findViewById(R.id.view_empty_btn_refresh).getVisibility());
	}

	@Test
	public void aDownloadThatFailsIsShownAndTheNextStillComes() throws Exception {
		login("student", "123456");
		// A video the server does not have.
		CacheParams lost = cached("c1", "l101", "v100", "第1课时 安全生产概述", "1", false);
		CacheParams next = cached("c1", "l102", "v102", "第2课时 危险源辨识", "1", false);
		final CacheLessonListAct act = openLessons(launch(CacheCourseListAct.class, new Intent()).get(), "c1");

		// Both lessons go to one service instance, the failing one first. Waiting on the second
		// row proves the queue moved on past the failure.
		ServiceController<DownService> service = Robolectric.buildService(DownService.class,
				new Intent(app(), DownService.class).putExtra("cache", lost)).create();
		service.startCommand(0, 1);
		service.withIntent(new Intent(app(), DownService.class).putExtra("cache", next)).startCommand(0, 2);
		waitFor("the next lesson done", () -> row(act, 1).findViewById(R.id.cache_list_item_linear_progress)
				.getVisibility() == View.GONE);
		assertTrue(text(row(act, 0), R.id.cache_list_item_tv_percent).contains("下载错误"));
		// The error is stored as state "4", not only shown on the row.
		assertEquals("4", new CacheLessonHelper(app()).queryDownState(pref(Constants.KEY_USER_ID), lost.getUniteId())
				.getDownState());
		assertArrayEquals(DownloadTest.serverBytes("v102"), Files.readAllBytes(new File(next.getPath()).toPath()));
	}

	@Test
	public void offWifiCachingAgainAsksFirstAndClosesTheList() throws Exception {
		login("student", "123456");
		// A mobile connection is active instead of wifi. After the retry is confirmed, the app
		// asks a second question whose text names CMNET.
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		cached("c1", "l101", "v101", "第1课时 安全生产概述", "4", false);
		CacheLessonListAct act = openLessons(launch(CacheCourseListAct.class, new Intent()).get(), "c1");
		tapRow(act, 0);
		tapDialog("该视频缓存失败，是否重新缓存？", R.id.dialog_positivebutton);
		// The list stays open until the network question is answered. Confirming it closes the
		// list and starts DownService with the lesson reset to state "1".
		assertFalse(act.isFinishing());
		tapDialog("当前网络为CMNET,是否要缓存！", R.id.dialog_positivebutton);
		assertTrue(act.isFinishing());
		assertEquals("1", ((CacheParams) DownloadTest.startedService().getSerializableExtra("cache")).getDownState());
	}

	@Test
	public void deletingTheRunningDownloadLetsTheNextOneStart() throws Exception {
		login("student", "123456");
		// A slow server that takes the request and has sent nothing yet.
		try (ServerSocket slow = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			CacheParams running = lesson("c1", "l101", "v101", "第1课时 安全生产概述", "2", false);
			// Points this lesson's download at the silent socket instead of the server.
			running.setDowmArr("http://127.0.0.1:" + slow.getLocalPort() + "/v101.mp4");
			store(running);
			ServiceController<DownService> service = Robolectric.buildService(DownService.class,
					new Intent(app(), DownService.class).putExtra("cache", running)).create();
			service.startCommand(0, 1);
			// Blocks until DownService connects, so the download is known to be running before the
			// user deletes it.
			slow.accept();

			CacheLessonListAct act = openLessons(launch(CacheCourseListAct.class, new Intent()).get(), "c1");
			((CheckBox) row(act, 0).findViewById(R.id.cache_list_item_checkBox)).setChecked(true);
			tap(act, R.id.base_title_tv_right_submit);
			tapDialog("你确定要删除这些缓存吗？", R.id.dialog_positivebutton);
			waitFor("the lessons screen closed", () -> act.isFinishing());

			// The user caches another lesson later.
			final CacheParams next = cached("c1", "l102", "v102", "第2课时 危险源辨识", "1", false);
			// The next lesson goes to the same service. Its reaching state "3" shows that the
			// deleted download no longer holds up the queue.
			service.withIntent(new Intent(app(), DownService.class).putExtra("cache", next)).startCommand(0, 2);
			waitFor("the next lesson downloaded", () -> "3".equals(new CacheLessonHelper(app())
					.queryDownState(pref(Constants.KEY_USER_ID), next.getUniteId()).getDownState()));
		}
	}
}

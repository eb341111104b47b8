/*
 * Exercises the home screen inside the logged-in home group: the banner pager with its indicator
 * dots, the paged course list, the rotating message notice with its unread badge, and the taps
 * that start other screens. Each test logs in through the shared test case and fetches the HomeAct
 * from the group's LocalActivityManager under the key home. It then waits for the asynchronous
 * loads before asserting. Constants.pageSize is a static the app reads, so tests that shrink it
 * rely on the @After hook to put it back.
 */
package com.talmeren.study.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talmeren.study.R;
import com.talmeren.study.StudyTestCase;
import com.talmeren.study.config.Constants;
import com.talmeren.study.entitys.home.CourseMain;
import com.talmeren.study.entitys.personal.CourseParams;
import com.talmeren.study.ui.HomeGroupAct;
import com.talmeren.study.ui.home.HomeAct;
import com.talmeren.study.ui.home.course.CourseDetailFragmentAct;
import com.talmeren.study.ui.personal.MessageAct;
import com.talmeren.study.ui.personal.MyCourseAct;
import com.talmeren.study.ui.personal.exercise.tab.DiscussGroupAct;

import org.junit.After;
import org.junit.Test;

import java.time.Duration;

/** The home screen, the first tab of the home group after login. */
public class HomeActTest extends StudyTestCase {

	/**
	 * Runs after every test so that a shrunk page size does not leak into later tests.
	 */
	@After
	public void pageSizeBack() {
		Constants.pageSize = 20;
	}

	/**
	 * Launches the group with the login intent and returns the child registered under home, which
	 * is the first tab's screen.
	 */
	private static HomeAct home(String user, String password) throws Exception {
		HomeGroupAct group = launch(HomeGroupAct.class, login(user, password)).get();
		return (HomeAct) group.getLocalActivityManager().getActivity("home");
	}

	/**
	 * Builds the row straight from the adapter rather than reading on-screen children, so it works
	 * for rows outside the visible area.
	 */
	private static String rowName(ListView list, int i) {
		View row = list.getAdapter().getView(i, null, list);
		return ((TextView) row.findViewById(R.id.course_list_item_tv_name)).getText().toString();
	}

	@Test
	public void showsBannerCoursesAndMessages() throws Exception {
		HomeAct act = home("student", "123456");
		final ViewPager pager = (ViewPager) act.findViewById(R.id.home_act_viewPager);
		final ListView courses = (ListView) act.findViewById(R.id.home_act_MyListView);
		final TextView notice = (TextView) act.findViewById(R.id.home_act_tv_msgNotice);
		waitFor("the banner", () -> pager.getAdapter() != null);
		waitFor("the courses", () -> courses.getAdapter() != null);
		// The notice starts with the no-message text and changes only once the messages arrive,
		// which marks the third load as done.
		waitFor("the messages", () -> !"暂无消息".equals(notice.getText().toString()));

		// Three banners give three pages and one indicator dot per page.
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(3, ((LinearLayout) act.findViewById(R.id.home_act_linear_indicator)).getChildCount());
		final ImageView first = (ImageView) pager.getChildAt(0);
		// The server's banners are 480 px wide; the placeholder shown while one loads is 96.
		waitFor("the banner image", () -> first.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) first.getDrawable()).getBitmap().getWidth() == 480);

		assertEquals(3, courses.getAdapter().getCount());
		assertEquals("安全生产基础", rowName(courses, 0));
		assertEquals("欢迎使用在线学习平台", notice.getText().toString());
		TextView badge = (TextView) act.findViewById(R.id.home_act_tv_msg_num);
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("4", badge.getText().toString());
		// Advancing the main looper five seconds runs the notice rotation once, moving the notice
		// from the first message to the second.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals("安全生产基础期末考试通知", notice.getText().toString());
	}

	@Test
	public void comingBackToTheHomeTabShowsEachCourseAndBannerOnceWithOneRotation() throws Exception {
		HomeGroupAct group = launch(HomeGroupAct.class, login("student", "123456")).get();
		HomeAct act = (HomeAct) group.getLocalActivityManager().getActivity("home");
		final ListView courses = (ListView) act.findViewById(R.id.home_act_MyListView);
		final TextView notice = (TextView) act.findViewById(R.id.home_act_tv_msgNotice);
		final ViewPager pager = (ViewPager) act.findViewById(R.id.home_act_viewPager);
		waitFor("the first load", () -> courses.getAdapter() != null && pager.getAdapter() != null
				&& "欢迎使用在线学习平台".equals(notice.getText().toString()));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals("安全生产基础期末考试通知", notice.getText().toString());

		// The adapters are kept by identity, so a reload is recognized by new adapter objects
		// rather than by changed counts.
		final Object shownCourses = courses.getAdapter();
		final Object shownBanner = pager.getAdapter();
		// Switching to the my tab and back to the home tab is what triggers the fresh load awaited
		// below.
		tap(group, R.id.home_radioBtn_my);
		tap(group, R.id.home_radioBtn_home);
		waitFor("the reload", () -> courses.getAdapter() != shownCourses && pager.getAdapter() != shownBanner
				&& "欢迎使用在线学习平台".equals(notice.getText().toString()));
		// The counts stay at three after the reload, so the new rows and dots replaced the old
		// ones rather than being appended to them.
		assertEquals(3, courses.getAdapter().getCount());
		assertEquals(3, ((LinearLayout) act.findViewById(R.id.home_act_linear_indicator)).getChildCount());
		// one rotation, from the first message again: five seconds on, the notice moves to the second
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals("安全生产基础期末考试通知", notice.getText().toString());
	}

	/**
	 * Moves to the bottom and then sends a move event and an up event there. This is what makes
	 * the home screen ask for the next course page in these tests.
	 */
	private static void scrollToEnd(HomeAct act) {
		ScrollView sv = (ScrollView) act.findViewById(R.id.home_act_AbScrollView);
		// Using the child's full height as the target reaches the furthest scroll position,
		// because ScrollView clamps any larger offset.
		sv.scrollTo(0, sv.getChildAt(0).getHeight());
		long t = SystemClock.uptimeMillis();
		sv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 100, 0));
		sv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 100, 0));
	}

	@Test
	public void scrollingToTheEndLoadsTheNextPage() throws Exception {
		// With two courses per page, the three courses on the server split into a full first page
		// and a second page of one.
		Constants.pageSize = 2;
		HomeAct act = home("student", "123456");
		final ListView courses = (ListView) act.findViewById(R.id.home_act_MyListView);
		waitFor("page 1", () -> courses.getAdapter() != null);
		assertEquals(2, courses.getAdapter().getCount());
		scrollToEnd(act);
		// Page one holds 2 rows and page two adds 1, for a count of 3.
		waitFor("page 2", () -> courses.getAdapter().getCount() == 3);
		assertEquals("企业管理概论", rowName(courses, 2));
		// A second scroll past the last, partial page finds nothing more, and the load-more view
		// stays gone.
		scrollToEnd(act);
		assertEquals(View.GONE, act.findViewById(R.id.home_act_linear_loading_more).getVisibility());
	}

	@Test
	public void coursesAndTilesOpenTheirScreens() throws Exception {
		HomeAct act = home("student", "123456");
		final ListView courses = (ListView) act.findViewById(R.id.home_act_MyListView);
		waitFor("the courses", () -> courses.getAdapter() != null);
		// Position 0 is the first course. Its detail screen receives the CourseMain through the
		// intentTag extra.
		courses.performItemClick(null, 0, 0);
		Intent detail = nextStarted(act);
		assertEquals(CourseDetailFragmentAct.class.getName(), detail.getComponent().getClassName());
		assertEquals("c1", ((CourseMain) detail.getSerializableExtra("intentTag")).getId());
		// For the third course, no screen starts and only the home_btn_not_study toast appears.
		courses.performItemClick(null, 2, 2);
		assertEquals(null, nextStarted(act));
		assertEquals(act.getString(R.string.home_btn_not_study), lastToast());

		tap(act, R.id.home_act_frame_msg);
		assertEquals(MessageAct.class.getName(), nextStarted(act).getComponent().getClassName());
		// The exercise tile opens MyCourseAct. It and the wrong-answer tile are told apart by the
		// typeView carried in the CourseParams extra.
		tap(act, R.id.home_act_relative_exercise);
		Intent job = nextStarted(act);
		assertEquals(MyCourseAct.class.getName(), job.getComponent().getClassName());
		assertEquals(Constants.COURSE_JOB_ACTIVITY, ((CourseParams) job.getSerializableExtra("intentTag")).getTypeView());
		tap(act, R.id.home_act_relative_wrong);
		Intent wrong = nextStarted(act);
		assertEquals(Constants.COURSE_WRONG_EXERCISE_ACTIVITY, ((CourseParams) wrong.getSerializableExtra("intentTag")).getTypeView());
		tap(act, R.id.home_act_relative_question);
		assertEquals(DiscussGroupAct.class.getName(), nextStarted(act).getComponent().getClassName());
	}
}

/*
 * Drives the score screens end to end against the test server. Each test first posts answer
 * submissions straight to /course/correct, then logs in and reaches the home group's my tab, opens
 * the 成绩 course list and picks a course, which opens a group with a score tab and a course-state
 * tab. The shared helpers build on one another: myPage gives the MyAct, openScores walks from it
 * to the AchieveGroupAct, and each later screen is reached by launching the intent the previous
 * one started. The user ids passed to submit are expected to be the users behind the logins whose
 * scores the tests then read.
 */
package com.talmeren.study.personal;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.talmeren.study.R;
import com.talmeren.study.StudyTestCase;
import com.talmeren.study.config.Constants;
import com.talmeren.study.entitys.personal.CourseParams;
import com.talmeren.study.ui.HomeGroupAct;
import com.talmeren.study.ui.MyAct;
import com.talmeren.study.ui.personal.MyCourseAct;
import com.talmeren.study.ui.personal.achieve.AchieveDetailAct;
import com.talmeren.study.ui.personal.achieve.tab.AchieveGroupAct;
import com.talmeren.study.ui.personal.achieve.tab.AchieveTabAct;
import com.talmeren.study.ui.personal.achieve.tab.CourseStateTabAct;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** Scores: my page → 成绩 → a course → the score list, a score's attempts, the course state. */
public class AchieveTest extends StudyTestCase {

	/** The home group's "my" tab after a login, as a user reaches it. */
	static MyAct myPage(String name, String password) throws Exception {
		// The intent returned by login is used to launch the home group; clicking the my radio
		// button switches the tab, and the MyAct is then looked up by the id "my".
		HomeGroupAct group = launch(HomeGroupAct.class, login(name, password)).get();
		((RadioButton) group.findViewById(R.id.home_radioBtn_my)).performClick();
		return (MyAct) group.getLocalActivityManager().getActivity("my");
	}

	/** A homework or exam submit as the answer screens post it to /course/correct. */
	static String submit(String userId, String courseId, String lessonId, String testId, String list) throws Exception {
		// The arguments go in as alternating field name and value pairs; list is a JSON array of
		// {id, answer} objects.
		return post("/course/correct", "userId", userId, "courseId", courseId, "lessonId", lessonId, "testId", testId,
				"list", list);
	}

	/** The course list of my page's 成绩 row, then the course at the given row opened. */
	static AchieveGroupAct openScores(MyAct my, int row) throws Exception {
		tap(my, R.id.my_act_relative_achievement);
		Intent toCourses = nextStarted(my);
		assertEquals(MyCourseAct.class.getName(), toCourses.getComponent().getClassName());
		final MyCourseAct courses = launch(MyCourseAct.class, toCourses).get();
		final ListView list = (ListView) courses.findViewById(R.id.public_custom_listView);
		// Waits for more than three course rows, so the rows 1 and 2 that the tests open are
		// loaded.
		waitFor("the courses", () -> list.getAdapter() != null && list.getAdapter().getCount() > 3);
		// A null view is enough here, because only the position picks the course.
		list.performItemClick(null, row, 0);
		Intent toGroup = nextStarted(courses);
		assertEquals(AchieveGroupAct.class.getName(), toGroup.getComponent().getClassName());
		return launch(AchieveGroupAct.class, toGroup).get();
	}

	private static TextView text(View page, int id) {
		return (TextView) page.findViewById(id);
	}

	@Test
	public void scoresListAttemptsAndCourseState() throws Exception {
		String all = "[{\"id\":\"h10101\",\"answer\":\"A\"},{\"id\":\"h10102\",\"answer\":\"A,B,C\"},"
				+ "{\"id\":\"h10103\",\"answer\":\"false\"},{\"id\":\"h10104\",\"answer\":\"120\"}]";
		// one answers only the first homework question, while all answers all four, so the same
		// homework gets a low attempt and a full one.
		String one = "[{\"id\":\"h10101\",\"answer\":\"A\"}]";
		MyAct my = myPage("student", "123456");
		submit("u1001", "c1", "l101", "p_hw_l101", one);
		// The 5 ms pauses keep the submissions apart in time, so the attempts have a fixed order.
		Thread.sleep(5);
		submit("u1001", "c1", "l101", "p_hw_l101", all);
		Thread.sleep(5);
		// The exam is posted with an empty lessonId, under its own testId.
		submit("u1001", "c1", "", "p_exam_c1", "[{\"id\":\"x101\",\"answer\":\"A\"},{\"id\":\"x102\",\"answer\":\"A\"}]");

		AchieveGroupAct group = openScores(my, 1);
		final AchieveTabAct query = (AchieveTabAct) group.getLocalActivityManager().getActivity("query");
		final ListView list = (ListView) query.findViewById(R.id.public_custom_listView);
		// At least three rows are needed: rows 1 and 2 are the two homework attempts and row 3 is
		// the exam.
		waitFor("the scores", () -> list.getAdapter() != null && list.getAdapter().getCount() >= 3);
		View first = list.getAdapter().getView(1, null, list);
		View second = list.getAdapter().getView(2, null, list);
		assertEquals("第1课时 安全生产概述", text(first, R.id.achieve_list_item_tv_name).getText().toString());
		assertEquals("作业", text(first, R.id.achieve_list_item_tv_type).getText().toString());
		assertEquals("20分", text(first, R.id.achieve_list_item_tv_score).getText().toString());
		// The 20 score is drawn in rgb(240,45,7) and the 100 score in rgb(6,213,20).
		assertEquals(Color.rgb(240, 45, 7), text(first, R.id.achieve_list_item_tv_score).getCurrentTextColor());
		assertEquals("100分", text(second, R.id.achieve_list_item_tv_score).getText().toString());
		assertEquals(Color.rgb(6, 213, 20), text(second, R.id.achieve_list_item_tv_score).getCurrentTextColor());
		assertEquals("考试", text(list.getAdapter().getView(3, null, list), R.id.achieve_list_item_tv_type).getText().toString());

		// the exam row, then the second homework row: the detail on top takes the second as a new intent
		list.performItemClick(null, 3, 0);
		// The controller is kept so the same detail activity can be handed a second intent later.
		ActivityController<AchieveDetailAct> shown = launch(AchieveDetailAct.class, nextStarted(query));
		AchieveDetailAct detail = shown.get();
		final ViewPager pager = (ViewPager) detail.findViewById(R.id.achieve_act_viewpager);
		waitFor("the exam's attempts", () -> pager.getAdapter() != null);
		// One exam attempt gives exactly one page.
		assertEquals(1, pager.getAdapter().getCount());
		list.performItemClick(second, 2, 0);
		Intent toDetail = nextStarted(query);
		assertEquals(AchieveDetailAct.class.getName(), toDetail.getComponent().getClassName());
		// newIntent delivers the second row to the detail that is already showing, so the pager
		// must reload with the homework's two attempts instead of a new activity being created.
		shown.newIntent(toDetail);
		waitFor("the homework's attempts", () -> pager.getAdapter().getCount() == 2);
		// Index 1 matches the second homework row that was clicked; the make-up test below opens
		// its first row and lands on index 0.
		assertEquals(1, pager.getCurrentItem());
		// The point row holds one child per attempt: two.
		assertEquals(2, ((ViewGroup) detail.findViewById(R.id.achieve_act_point_linear)).getChildCount());
		// Titles are compared as a set because the pager's children need not be in page order;
		// with two pages and the default offscreen limit, both are attached.
		assertEquals(new HashSet<>(Arrays.asList("第1次作业", "第2次作业")), titles(pager));

		((RadioButton) group.findViewById(R.id.multiple_group_act_radio_two)).performClick();
		final CourseStateTabAct state = (CourseStateTabAct) group.getLocalActivityManager().getActivity("state");
		final View page = state.getWindow().getDecorView();
		// The state tab loads on its own, so the test waits until the ps field has text before
		// reading any field.
		waitFor("the course state", () -> text(page, R.id.course_state_act_tv_ps).getText().length() > 0);
		assertEquals("100", text(page, R.id.course_state_act_tv_ps).getText().toString());
		assertEquals("30", text(page, R.id.course_state_act_tv_exam).getText().toString());
		assertEquals("51", text(page, R.id.course_state_act_tv_total).getText().toString());
		assertEquals("未获得", text(page, R.id.course_state_act_tv_state).getText().toString());
		assertEquals("所属课程：安全生产基础", text(page, R.id.course_state_act_tv_cuorseName).getText().toString());
	}

	/** A failed exam and a passed make-up: two exam attempts, the make-up score, the certificate and credit. */
	@Test
	public void passedMakeUpExamEarnsTheCredit() throws Exception {
		MyAct my = myPage("lisi", "888888");
		// A one-answer exam attempt comes first, then a full six-answer one, which the state tab
		// shows as exam 15 and make-up 100.
		submit("u1002", "c1", "", "p_exam_c1", "[{\"id\":\"x101\",\"answer\":\"A\"}]");
		Thread.sleep(5);
		submit("u1002", "c1", "", "p_exam_c1", "[{\"id\":\"x101\",\"answer\":\"A\"},{\"id\":\"x102\",\"answer\":\"A\"},"
				+ "{\"id\":\"x103\",\"answer\":\"A,B,D\"},{\"id\":\"x104\",\"answer\":\"true\"},"
				+ "{\"id\":\"x105\",\"answer\":\"false\"},{\"id\":\"x106\",\"answer\":\"110\"}]");
		AchieveGroupAct group = openScores(my, 1);
		final AchieveTabAct query = (AchieveTabAct) group.getLocalActivityManager().getActivity("query");
		final ListView list = (ListView) query.findViewById(R.id.public_custom_listView);
		waitFor("the scores", () -> list.getAdapter() != null && list.getAdapter().getCount() >= 2);
		list.performItemClick(null, 1, 0);
		AchieveDetailAct detail = launch(AchieveDetailAct.class, nextStarted(query)).get();
		final ViewPager pager = (ViewPager) detail.findViewById(R.id.achieve_act_viewpager);
		waitFor("the attempts", () -> pager.getAdapter() != null);
		// The first score row opens its detail on page 0, with both exam attempts as pages.
		assertEquals(0, pager.getCurrentItem());
		assertEquals(new HashSet<>(Arrays.asList("第1次考试", "第2次考试")), titles(pager));

		((RadioButton) group.findViewById(R.id.multiple_group_act_radio_two)).performClick();
		final View page = group.getLocalActivityManager().getActivity("state").getWindow().getDecorView();
		waitFor("the course state", () -> text(page, R.id.course_state_act_tv_exam).getText().length() > 0);
		assertEquals("15", text(page, R.id.course_state_act_tv_exam).getText().toString());
		assertEquals("100", text(page, R.id.course_state_act_tv_bk).getText().toString());
		assertEquals("100", text(page, R.id.course_state_act_tv_total).getText().toString());
		assertEquals("已获得", text(page, R.id.course_state_act_tv_state).getText().toString());
		assertEquals("所属证书：安全生产培训合格证", text(page, R.id.course_state_act_tv_diploma).getText().toString());
		assertEquals("共3分", text(page, R.id.course_state_act_tv_xf).getText().toString());
	}

	private static Set<String> titles(ViewPager pager) {
		// Collects the title of every page currently attached to the pager; a page that is not
		// attached is left out.
		Set<String> titles = new HashSet<>();
		for (int i = 0; i < pager.getChildCount(); i++) {
			titles.add(text(pager.getChildAt(i), R.id.achieve_detail_list_item_tv_title).getText().toString());
		}
		return titles;
	}

	@Test
	public void noScoresOpensHomework() throws Exception {
		// Course row 2 has no scores for this user, so the score tab shows its empty view.
		AchieveGroupAct group = openScores(myPage("student", "123456"), 2);
		final AchieveTabAct query = (AchieveTabAct) group.getLocalActivityManager().getActivity("query");
		final TextView empty = (TextView) query.findViewById(R.id.view_empty_tv_empty);
		waitFor("the empty view", () -> empty.isShown());
		// On this empty view the refresh button starts MyCourseAct, whose CourseParams ask for the
		// homework view (COURSE_JOB_ACTIVITY) rather than reloading the scores.
		tap(query, R.id.view_empty_btn_refresh);
		Intent toHomework = nextStarted(query);
		assertEquals(MyCourseAct.class.getName(), toHomework.getComponent().getClassName());
		assertEquals(Constants.COURSE_JOB_ACTIVITY,
				((CourseParams) toHomework.getSerializableExtra("intentTag")).getTypeView());
	}
}

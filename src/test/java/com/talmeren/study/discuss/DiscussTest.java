/*
 * Drives the Q&A group with its all, collected and mine tabs, the question detail, and the
 * question editor. Tests seed extra data by posting straight to the test server, then open the
 * group as a user does from the home tab. List rows are read by asking the adapter for fresh
 * views. An activity a tab starts is never followed on its own: the captured intent is launched by
 * hand, and a finished detail's result is parcelled and handed back to the tab, as the system
 * does. Pages hold 20 rows, so seeding 21 questions or replies forces a second page.
 */
package com.talmeren.study.discuss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talmeren.study.R;
import com.talmeren.study.StudyTestCase;
import com.talmeren.study.entitys.home.CourseMain;
import com.talmeren.study.ui.HomeGroupAct;
import com.talmeren.study.ui.home.EditAnsQuesAct;
import com.talmeren.study.ui.home.HomeAct;
import com.talmeren.study.ui.personal.LessonPeriodAct;
import com.talmeren.study.ui.personal.MyCourseAct;
import com.talmeren.study.ui.personal.exercise.AnswerQuesDetailAct;
import com.talmeren.study.ui.personal.exercise.tab.DiscussGroupAct;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The Q&A group, a question's detail, and asking from the Q&A screen. */
public class DiscussTest extends StudyTestCase {

	/** The oldest and the newest of the seeded questions. */
	private static final String OLDEST = "三级安全教育分别由谁负责？";
	private static final String NEWEST = "第一类危险源怎么理解？";

	/** Job 1: the all and mine tabs with their next pages, the all tab pulled to refresh, the collected tab. */
	@Test
	public void groupListsAllCollectedAndMineWithPagesAndRefresh() throws Exception {
		Intent home = login("wangwu", "666666");
		String me = server.userId("wangwu");
		// 21 new questions fill a page of 20 and spill one over. The list is newest first, so
		// question 21 heads page one.
		for (int i = 1; i <= 21; i++) {
			ask(me, "王五的问题" + i);
		}
		// Collecting d3 for this user gives the collected tab exactly one row.
		post("/discuss/collect", "userId", me, "discussId", "d3", "title", "", "content", "");
		DiscussGroupAct group = openGroup(home);

		final Activity all = group.getLocalActivityManager().getActivity("quesAll");
		waitFor("the first page of all questions", () -> titles(all).size() == 20);
		assertEquals("王五的问题21", titles(all).get(0));
		// After the second page loads, the oldest seeded question ends the list, and the footer is
		// gone because no page remains.
		loadMore(all);
		waitFor("the next page", () -> titles(all).size() > 20);
		List<String> rows = titles(all);
		assertEquals(OLDEST, rows.get(rows.size() - 1));
		assertEquals(0, list(all).getFooterViewsCount());

		// A question asked after the first load shows only after a pull. The refresh replaces the
		// list with a fresh first page of 20 rather than adding to it.
		ask(me, "刷新后的问题");
		pull(all);
		waitFor("the refreshed first page", () -> "刷新后的问题".equals(titles(all).get(0)));
		assertEquals(20, titles(all).size());

		// radio_three shows the mine tab and radio_two the collected tab.
		tap(group, R.id.multiple_group_act_radio_three);
		final Activity mine = group.getLocalActivityManager().getActivity("quesMy");
		waitFor("my first page", () -> titles(mine).size() == 20);
		loadMore(mine);
		// 22 is the 21 numbered questions plus the one asked before the refresh. Index 21, the
		// last row of page two, is the first numbered question.
		waitFor("my next page", () -> titles(mine).size() == 22);
		assertEquals("王五的问题1", titles(mine).get(21));

		tap(group, R.id.multiple_group_act_radio_two);
		final Activity collected = group.getLocalActivityManager().getActivity("collect");
		waitFor("the collected question", () -> titles(collected).size() == 1);
		assertEquals(NEWEST, titles(collected).get(0));
	}

	/** Job 2: a question's detail from my tab, a reply, the count back on the list, collect and uncollect. */
	@Test
	public void detailShowsRepliesTakesAReplyCollectsAndReturnsTheCount() throws Exception {
		DiscussGroupAct group = openGroup(login("lisi", "888888"));
		tap(group, R.id.multiple_group_act_radio_two);
		final Activity collected = group.getLocalActivityManager().getActivity("collect");
		// This user has collected nothing, so the empty view shows. Its button starts an activity
		// whose intentTag is "detail".
		waitFor("the empty collection", () -> empty(collected));
		tap(collected, R.id.view_empty_btn_refresh);
		assertEquals("detail", nextStarted(collected).getSerializableExtra("intentTag"));
		tap(group, R.id.multiple_group_act_radio_three);
		final Activity mine = group.getLocalActivityManager().getActivity("quesMy");
		waitFor("my questions", () -> titles(mine).contains(OLDEST));
		Intent open = openRow(mine, OLDEST);

		final AnswerQuesDetailAct detail = launch(AnswerQuesDetailAct.class, open).get();
		assertEquals(OLDEST, text(detail, R.id.answer_ques_detail_act_tv_title));
		// The count label shows the replies loaded; the seed gives the oldest question 2.
		waitFor("the replies", () -> "(共有2条评论)".equals(text(detail, R.id.trends_detail_act_tv_disCount)));
		tap(detail, R.id.answer_ques_detail_act_btn_send);
		// Sending empty content only toasts, and no reply is made.
		assertEquals("内容不能为空", lastToast());
		type(detail, R.id.answer_ques_detail_act_et, "我也想知道");
		tap(detail, R.id.answer_ques_detail_act_btn_send);
		waitFor("the new reply", () -> "(共有3条评论)".equals(text(detail, R.id.trends_detail_act_tv_disCount)));
		assertEquals("评论成功", lastToast());
		ListView replies = (ListView) detail.findViewById(R.id.answer_ques_detail_act_MyListView);
		// The new reply is the third row, at position 2.
		assertEquals("我也想知道", ((TextView) replies.getAdapter().getView(2, null, replies)
				.findViewById(R.id.answer_ques_detail_list_item_tv_content)).getText().toString());
		tap(detail, R.id.base_title_btn_left);
		// The title's left button finishes the detail. Handing its result back makes the tab's row
		// show 3.
		back(mine, open, detail);
		assertEquals("3", shownReplies(mine, OLDEST));

		final AnswerQuesDetailAct again = launch(AnswerQuesDetailAct.class, openRow(mine, OLDEST)).get();
		tap(again, R.id.answer_ques_detail_act_tv_collect);
		final long tapped = System.currentTimeMillis();
		waitFor("the collected label", () -> "已收藏".equals(text(again, R.id.answer_ques_detail_act_tv_collect)));
		// The collected tab picks up the question without being tapped again.
		waitFor("the collected tab to follow", () -> titles(collected).contains(OLDEST) && !empty(collected));
		tap(again, R.id.answer_ques_detail_act_tv_collect);
		// Collect taps are throttled: a second tap within 3 s only toasts, so the test waits past
		// 3 s of wall clock before tapping to uncollect.
		assertEquals("亲，请不要连续点击！", lastToast());
		waitFor("3 s since the collect tap", () -> System.currentTimeMillis() - tapped > 3000);
		tap(again, R.id.answer_ques_detail_act_tv_collect);
		waitFor("the collect label", () -> "收藏".equals(text(again, R.id.answer_ques_detail_act_tv_collect)));
		waitFor("the collected tab to empty", () -> empty(collected));
	}

	/** The detail's replies come in pages of 20: dragging the page at its bottom asks for the next one. */
	@Test
	public void detailLoadsTheNextPageOfRepliesWhenDraggedToTheBottom() throws Exception {
		Intent home = login("student", "123456");
		String me = server.userId("student");
		ask(me, "回复很多的问题");
		// The new question's id is read from the server, so replies can be posted to it.
		String id = server.questions(me).stream().filter(q -> q.get("name").equals("回复很多的问题")).findFirst().get().get("id");
		// With 21 replies the first page shows 20, and the count label follows the rows loaded, so
		// 21 shows only after the next page.
		for (int i = 1; i <= 21; i++) {
			post("/discuss/reply", "userId", me, "discussId", id, "courseId", "", "lessonId", "", "title", "", "content", "第" + i + "条回复");
		}
		DiscussGroupAct group = openGroup(home);
		final Activity all = group.getLocalActivityManager().getActivity("quesAll");
		waitFor("the question", () -> titles(all).contains("回复很多的问题"));
		final AnswerQuesDetailAct detail = launch(AnswerQuesDetailAct.class, openRow(all, "回复很多的问题")).get();
		waitFor("the first page of replies", () -> "(共有20条评论)".equals(text(detail, R.id.trends_detail_act_tv_disCount)));
		ScrollView page = (ScrollView) detail.findViewById(R.id.answer_ques_detail_act_AbScrollView);
		// Scrolls to the bottom, then drags upward from y 300 in ten steps of -20, ending at 100,
		// to pull past the end.
		page.scrollTo(0, page.getChildAt(0).getHeight());
		drag(page, 300, -20, 10);
		waitFor("the next page of replies", () -> "(共有21条评论)".equals(text(detail, R.id.trends_detail_act_tv_disCount)));
	}

	/** The collected tab redraws its row with the reply count the detail hands back. */
	@Test
	public void collectedTabShowsTheReplyCountTheDetailReturns() throws Exception {
		Intent home = login("student", "123456");
		post("/discuss/collect", "userId", server.userId("student"), "discussId", "d3", "title", "", "content", "");
		DiscussGroupAct group = openGroup(home);
		tap(group, R.id.multiple_group_act_radio_two);
		final Activity collected = group.getLocalActivityManager().getActivity("collect");
		waitFor("the collected question", () -> titles(collected).contains(NEWEST));
		// No replies yet, so the row shows 0 before the detail opens.
		assertEquals("0", shownReplies(collected, NEWEST));
		Intent open = openRow(collected, NEWEST);
		final AnswerQuesDetailAct detail = launch(AnswerQuesDetailAct.class, open).get();
		waitFor("no replies yet", () -> detail.findViewById(R.id.answer_ques_detail_act_tv_empty).isShown());
		type(detail, R.id.answer_ques_detail_act_et, "举个例子：锅炉里的蒸汽");
		tap(detail, R.id.answer_ques_detail_act_btn_send);
		waitFor("the reply", () -> "(共有1条评论)".equals(text(detail, R.id.trends_detail_act_tv_disCount)));
		// Leaving by the back key, not the title button, must also hand back the count.
		pressBack(detail);
		back(collected, open, detail);
		assertEquals("1", shownReplies(collected, NEWEST));
	}

	/** A pull that the server answers with an error code still closes the refresh header. */
	@Test
	public void aRefreshTheServerRefusesClosesItsHeader() throws Exception {
		DiscussGroupAct group = openGroup(login("student", "123456"));
		final Activity all = group.getLocalActivityManager().getActivity("quesAll");
		waitFor("all questions", () -> titles(all).size() > 0);
		// Ending the session makes the server refuse the refresh with an error code. The re-login
		// dialog must show and the header must be back at its idle text.
		server.endSession(server.userId("student"));
		pull(all);
		waitFor("the re-login dialog", () -> showing(app().getString(R.string.dialog_login_timeOut_again_1)) != null);
		assertEquals("下拉可以刷新", text(all, R.id.head_tipsTextView));
	}

	/** A row the list reuses for a question whose asker has no photo shows the default head, not the earlier photo. */
	@Test
	public void aReusedRowForAnAskerWithoutPhotoShowsTheDefaultHead() throws Exception {
		Intent home = login("student", "123456");
		// %2$s repeats the title inside the content. The second row has an empty asker name and an
		// empty photo.
		String row = "{\"id\":\"%s\",\"name\":\"%s\",\"content\":\"<p>%2$s</p>\",\"askName\":\"%s\",\"photo\":\"%s\","
				+ "\"time\":\"0\",\"zanNum\":0,\"replyNum\":0,\"isCollect\":\"2\",\"courseName\":\"\",\"lessonName\":\"\"}";
		// The group's first list request is answered with exactly these two rows.
		server.answerOnce("/discuss/list", "{\"resultCode\":\"0\",\"list\":["
				+ String.format(row, "x1", "李四的问题", "李四", server.baseUrl() + "/files/img/head_u1002.png") + ","
				+ String.format(row, "x2", "已注销用户的问题", "", "") + "]}");
		DiscussGroupAct group = openGroup(home);
		final Activity all = group.getLocalActivityManager().getActivity("quesAll");
		waitFor("the questions", () -> titles(all).size() == 2);
		ListView list = list(all);
		// Builds the first row fresh and waits until its photo loads; a drawable not made from a
		// resource has a res id of -1. That same view is then passed as convertView for the second
		// row, whose head must go back to the default drawable.
		View reused = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		final ImageView head = (ImageView) reused.findViewById(R.id.ques_discuss_list_item_iv_round);
		waitFor("the asker's photo", () -> shadowOf(head.getDrawable()).getCreatedFromResId() == -1);
		list.getAdapter().getView(list.getHeaderViewsCount() + 1, reused, list);
		assertEquals(R.drawable.personal_head_img, shadowOf(head.getDrawable()).getCreatedFromResId());
	}

	/** Job 3: asking from the group's title button, with the source lesson chosen through my courses. */
	@Test
	public void askFromTheGroupWithALessonChosenInMyCourses() throws Exception {
		DiscussGroupAct group = openGroup(login("student", "123456"));
		final Activity all = group.getLocalActivityManager().getActivity("quesAll");
		tap(group, R.id.multiple_group_act_radio_three);
		final Activity mine = group.getLocalActivityManager().getActivity("quesMy");
		waitFor("my questions", () -> titles(mine).size() > 0);
		tap(group, R.id.base_title_btn_right);
		Intent ask = nextStarted(group);
		assertEquals(EditAnsQuesAct.class.getName(), ask.getComponent().getClassName());
		assertEquals("detail", ask.getSerializableExtra("intentTag"));
		final EditAnsQuesAct edit = launch(EditAnsQuesAct.class, ask).get();
		tap(edit, R.id.base_title_tv_right_submit);
		// Submitting with no source chosen only toasts, and nothing is sent.
		assertEquals("课程来源不能为空", lastToast());

		// The source is chosen through two screens, my courses and then its lessons. Tapping a
		// lesson finishes the lessons screen and fills the editor's source line.
		tap(edit, R.id.edit_ans_ques_act_linear_resouse);
		final MyCourseAct courses = launch(MyCourseAct.class, nextStarted(edit)).get();
		waitFor("my courses", () -> rowOf(courses, "安全生产基础") > 0);
		tapRow(courses, rowOf(courses, "安全生产基础"));
		final LessonPeriodAct lessons = launch(LessonPeriodAct.class, nextStarted(courses)).get();
		waitFor("the lessons", () -> rowOf(lessons, "第1课时 安全生产概述") > 0);
		tapRow(lessons, rowOf(lessons, "第1课时 安全生产概述"));
		assertTrue(lessons.isFinishing());
		assertEquals("第1课时 安全生产概述", text(edit, R.id.edit_ans_ques_act_tv_source));

		type(edit, R.id.edit_ans_ques_act_editDel_title, "应急预案多久演练一次？");
		type(edit, R.id.edit_ans_ques_act_et_content, "公司要求每年至少一次，够吗？");
		tap(edit, R.id.base_title_tv_right_submit);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positivebutton).performClick();
		waitFor("the question to be stored", () -> edit.isFinishing());
		assertEquals("提交成功", lastToast());
		Map<String, String> stored = server.questions(server.userId("student")).stream()
				.filter(q -> q.get("name").equals("应急预案多久演练一次？")).findFirst().get();
		assertEquals("c1", stored.get("courseId"));
		assertEquals("l101", stored.get("lessonId"));
		// Both tabs show the new question at the top without being pulled.
		waitFor("all questions to show it", () -> "应急预案多久演练一次？".equals(titles(all).get(0)));
		waitFor("my questions to show it", () -> "应急预案多久演练一次？".equals(titles(mine).get(0)));
	}

	// ---- helpers ----

	/** Opens the home tab's Q&A entry as a user taps it, and starts the group it asks for. */
	private static DiscussGroupAct openGroup(Intent homeIntent) throws Exception {
		// The Q&A entry sits in the home group's embedded home tab. The intent it starts is
		// checked and then launched by hand.
		HomeGroupAct home = launch(HomeGroupAct.class, homeIntent).get();
		HomeAct tab = (HomeAct) home.getLocalActivityManager().getActivity("home");
		tap(tab, R.id.home_act_relative_question);
		Intent intent = nextStarted(tab);
		assertEquals(DiscussGroupAct.class.getName(), intent.getComponent().getClassName());
		return launch(DiscussGroupAct.class, intent).get();
	}

	private static ListView list(Activity tab) {
		return (ListView) tab.findViewById(R.id.public_custom_listView);
	}

	/** The titles the list's rows show, top to bottom. */
	private static List<String> titles(Activity tab) {
		ListView list = list(tab);
		ListAdapter adapter = list.getAdapter();
		List<String> out = new ArrayList<>();
		// An adapter not yet set gives an empty list, so callers can poll before the first load.
		if (adapter == null) {
			return out;
		}
		// Header and footer rows are skipped. Each row is built fresh by the adapter, so rows off
		// screen are counted too.
		for (int i = list.getHeaderViewsCount(); i < adapter.getCount() - list.getFooterViewsCount(); i++) {
			View row = adapter.getView(i, null, list);
			out.add(((TextView) row.findViewById(R.id.ques_discuss_list_item_tv_title)).getText().toString());
		}
		return out;
	}

	/** Taps the row that shows the title; answers the intent the tab starts for it. */
	private static Intent openRow(Activity tab, String title) {
		// The position is the header count plus the title's index among the rows.
		tapRow(tab, list(tab).getHeaderViewsCount() + titles(tab).indexOf(title));
		// Parcelled so that the detail gets the extras the way a separately started activity does.
		return parcelled(nextStarted(tab));
	}

	/** The list position of the row whose item is named so, or -1. */
	private static int rowOf(Activity a, String name) {
		ListView list = list(a);
		ListAdapter adapter = list.getAdapter();
		// Only CourseMain items can match, so header and footer entries are passed over. The
		// position returned counts the headers.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			if (item instanceof CourseMain && name.equals(((CourseMain) item).getName())) {
				return i;
			}
		}
		return -1;
	}

	/** Taps the list's row at that position (the pull header is row 0). */
	private static void tapRow(Activity a, int position) {
		ListView list = list(a);
		// Clicks with a freshly built view for the row, not the one on screen.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the list's "load more" footer. */
	private static void loadMore(Activity tab) {
		ListView list = list(tab);
		// Fails unless exactly one footer is present; the footer is the adapter's last position.
		assertEquals(1, list.getFooterViewsCount());
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Pulls the list down from its top and lets go. */
	private static void pull(Activity tab) {
		ListView list = list(tab);
		// Selecting row 0 puts the list at its top, where a downward drag pulls out the header.
		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		// Starts at y 10 and makes 40 moves of 20 px, 800 px down in all.
		drag(list, 10, 20, 40);
	}

	/** A finger put down at y, moved by step a number of times, and lifted. */
	private static void drag(View v, int y, int step, int moves) {
		// All events share the down time t. Each move comes 10 ms after the one before, and the up
		// comes 10 ms after the last move.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
		for (int i = 1; i <= moves; i++) {
			y += step;
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 50, y, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + moves * 10 + 10, MotionEvent.ACTION_UP, 50, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Hands the finished detail's result to the tab that asked for it, as the group passes it on. */
	private static void back(Activity tab, Intent open, Activity detail) {
		assertTrue(detail.isFinishing());
		// The result intent is parcelled too, so the tab reads its own copy of the extras. The 100
		// ms of idle lets the tab redraw.
		shadowOf(tab).receiveResult(open, shadowOf(detail).getResultCode(), parcelled(shadowOf(detail).getResultIntent()));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** The intent as another activity receives it: the system hands extras over in a parcel, not as the same objects. */
	private static Intent parcelled(Intent intent) {
		Parcel p = Parcel.obtain();
		try {
			intent.writeToParcel(p, 0);
			// Rewinds the parcel so that createFromParcel reads from the start. recycle in finally
			// returns the parcel even if reading throws.
			p.setDataPosition(0);
			return Intent.CREATOR.createFromParcel(p);
		} finally {
			p.recycle();
		}
	}

	/** The back key, pressed and let go. */
	private static void pressBack(Activity a) {
		// A down and an up are both sent, as a real key press delivers them.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/** The reply count that the row showing the title has on screen. */
	private static String shownReplies(Activity tab, String title) {
		ListView list = list(tab);
		// getChildAt takes an index among the visible children, so the first visible position is
		// subtracted; the row must be on screen.
		View row = list.getChildAt(list.getHeaderViewsCount() + titles(tab).indexOf(title) - list.getFirstVisiblePosition());
		return ((TextView) row.findViewById(R.id.ques_discuss_list_item_tv_discuss)).getText().toString();
	}

	/** Whether the screen shows its empty view, in place of the list, once its tab is shown. */
	private static boolean empty(Activity a) {
		// Looks at the empty view's visibility only, not at the list's adapter.
		return a.findViewById(R.id.base_linear_empty).getVisibility() == View.VISIBLE;
	}

	/** The text a TextView of the screen shows. */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Posts a question straight to the server, as another client would. */
	private static void ask(String userId, String title) throws Exception {
		// Blank course and lesson ids post the question with no source. The content is the title
		// inside a paragraph tag.
		post("/discuss/edit", "userId", userId, "courseId", "", "lessonId", "", "discussId", "", "title", title,
				"content", "<p>" + title + "</p>");
	}

}

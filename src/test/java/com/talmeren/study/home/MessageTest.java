/*
 * Covers the message list opened from the home screen: marking all or single messages read,
 * loading pages as the list reaches its end, and the home badge following these changes. The home
 * field is set by messages() and read by badge(), so badge() only works after messages() has run.
 * The row helpers shift positions past the list's headers, so index 0 is always the first message.
 */
package com.talmeren.study.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talmeren.study.R;
import com.talmeren.study.StudyTestCase;
import com.talmeren.study.config.Constants;
import com.talmeren.study.entitys.personal.MssageMain;
import com.talmeren.study.ui.HomeGroupAct;
import com.talmeren.study.ui.home.HomeAct;
import com.talmeren.study.ui.personal.MessageAct;
import com.talmeren.study.ui.personal.MessageDetailAct;

import org.junit.After;
import org.junit.Test;

/** The messages, opened from the home screen's message tile. */
public class MessageTest extends StudyTestCase {

	/**
	 * Set by messages() so that badge() can read the home screen that opened the list.
	 */
	private HomeAct home;

	@After
	public void pageSizeBack() {
		Constants.pageSize = 20;
	}

	/** Logs in, waits for the home badge and opens the messages as its tile does. */
	private MessageAct messages() throws Exception {
		HomeGroupAct group = launch(HomeGroupAct.class, login("student", "123456")).get();
		home = (HomeAct) group.getLocalActivityManager().getActivity("home");
		// Waits for the badge first, so the unread count is loaded before the list changes it.
		waitFor("the unread badge", () -> home.findViewById(R.id.home_act_tv_msg_num).getVisibility() == View.VISIBLE);
		tap(home, R.id.home_act_frame_msg);
		return launch(MessageAct.class, nextStarted(home)).get();
	}

	private static ListView list(MessageAct act) {
		return (ListView) act.findViewById(R.id.public_custom_listView);
	}

	/** The message rows, without the list's pull header and load-more footer. */
	private static int rows(ListView lv) {
		ListAdapter a = lv.getAdapter();
		// A missing adapter counts as no rows. Otherwise headers and footers are subtracted: four
		// messages with one header and one footer give an adapter count of 6 and 4 rows.
		return a == null ? 0 : a.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	private static View row(ListView lv, int i) {
		// Shifts the index past the header views so that i counts messages only.
		return lv.getAdapter().getView(i + lv.getHeaderViewsCount(), null, lv);
	}

	private static boolean unread(ListView lv, int i) {
		return row(lv, i).findViewById(R.id.message_list_item_iv_new).getVisibility() == View.VISIBLE;
	}

	private String badge() {
		TextView tv = (TextView) home.findViewById(R.id.home_act_tv_msg_num);
		// A hidden badge reads as the empty string, which is how zero unread is compared.
		return tv.getVisibility() == View.VISIBLE ? tv.getText().toString() : "";
	}

	@Test
	public void listMarksAllReadAndTheHomeBadgeFollows() throws Exception {
		MessageAct act = messages();
		final ListView lv = list(act);
		waitFor("the messages", () -> rows(lv) == 4);
		assertEquals("4", badge());
		assertEquals("欢迎使用在线学习平台",
				((TextView) row(lv, 0).findViewById(R.id.message_list_item_tv_name)).getText().toString());
		for (int i = 0; i < 4; i++) {
			assertEquals(true, unread(lv, i));
		}
		// One tap on the read-state control clears every unread mark in the shown rows and hides
		// the home badge.
		tap(act, R.id.message_act_tv_readState);
		for (int i = 0; i < 4; i++) {
			assertEquals(false, unread(lv, i));
		}
		assertEquals("", badge());
	}

	@Test
	public void pagesLoadAsTheListEnds() throws Exception {
		// At two per page, four messages take two pages. The second page is requested on its own
		// because the short first page already shows the list's end.
		Constants.pageSize = 2;
		MessageAct act = messages();
		final ListView lv = list(act);
		waitFor("page 2, asked for when page 1 showed its end", () -> rows(lv) == 4);
		// Once the list's end is shown past the last page, the load-more footer is removed, and
		// the row count stays at four.
		lv.setSelection(lv.getHeaderViewsCount() + 3); // the last row at the top: the list's end shows
		waitFor("the end of the pages", () -> lv.getFooterViewsCount() == 0);
		assertEquals(4, rows(lv));
		assertEquals("张晓明同学：作业提醒",
				((TextView) row(lv, 3).findViewById(R.id.message_list_item_tv_name)).getText().toString());
	}

	@Test
	public void openingAMessageMarksItRead() throws Exception {
		MessageAct act = messages();
		final ListView lv = list(act);
		waitFor("the messages", () -> rows(lv) == 4);
		lv.performItemClick(null, 3, 3); // m3: isLearn 0
		assertEquals(null, nextStarted(act));
		assertEquals(act.getString(R.string.home_btn_not_look), lastToast());

		// Item positions include the header, so position 2 is message row 1.
		lv.performItemClick(null, 2, 2); // m2
		Intent open = nextStarted(act);
		assertEquals(MessageDetailAct.class.getName(), open.getComponent().getClassName());
		assertEquals("m2", ((MssageMain) open.getSerializableExtra("intentTag")).getId());
		assertEquals(false, unread(lv, 1));
		MessageDetailAct detail = launch(MessageDetailAct.class, open).get();
		assertEquals("安全生产基础期末考试通知",
				((TextView) detail.findViewById(R.id.message_detail_act_tv_title)).getText().toString());
		assertEquals("<p>《安全生产基础》期末考试已开放，考试时长30分钟，共有2次机会。</p>",
				shadowOf((android.webkit.WebView) detail.findViewById(R.id.message_detail_act_webView))
						.getLastLoadDataWithBaseURL().data);
		// Opening one of four unread messages drops the badge from 4 to 3.
		assertEquals("3", badge());

		// Stored read: the list shown again keeps m2 read and the others unread.
		MessageAct again = launch(MessageAct.class, new Intent(app(), MessageAct.class)).get();
		// A fresh MessageAct builds a new list, so if m2 is still read, its read state outlived
		// the first screen.
		final ListView lv2 = list(again);
		waitFor("the messages again", () -> rows(lv2) == 4);
		assertEquals(false, unread(lv2, 1));
		assertEquals(true, unread(lv2, 0));
	}
}

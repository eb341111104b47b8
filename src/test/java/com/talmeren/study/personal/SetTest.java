/*
 * Drives the settings screen reached from my page under Robolectric and checks three things.
 * Clearing the cache forces the image loader back to its placeholder. The new-message toggles
 * write to the "study" preferences, and the master switch stays on while voice or shake is on. The
 * about screen opens server pages, the market rating and the feedback form. Each test logs in
 * through AchieveTest.myPage, opens settings with settings(), and taps list rows through row(),
 * which hands back the intent the tap started. Assertions read the test server's base URL and its
 * stored feedback.
 */
package com.talmeren.study.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import com.talmeren.study.R;
import com.talmeren.study.StudyTestCase;
import com.talmeren.study.ui.MyAct;
import com.talmeren.study.ui.WebViewAct;
import com.talmeren.study.ui.personal.set.AboutOurAct;
import com.talmeren.study.ui.personal.set.HelpAct;
import com.talmeren.study.ui.personal.set.NewMessageAct;
import com.talmeren.study.ui.personal.set.SetAct;
import com.talmeren.study.utils.AsynImageLoaderUtils;
import com.talmeren.study.view.toggleBtn.ToggleButton;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.net.URL;
import java.util.Map;
import java.util.Scanner;

/** Settings: my page's right button → 设置: cache, new-message switches, about, rating, feedback. */
public class SetTest extends StudyTestCase {

	/**
	 * Taps the title's right button on my page and checks that the recorded intent really targets
	 * SetAct. It then launches SetAct from that same intent, so any extras reach it.
	 */
	private static SetAct settings(MyAct my) {
		tap(my, R.id.base_title_btn_right);
		Intent toSet = nextStarted(my);
		assertEquals(SetAct.class.getName(), toSet.getComponent().getClassName());
		return launch(SetAct.class, toSet).get();
	}

	/** Taps a row of the settings list, counted from 0 as the list shows them. */
	private static Intent row(SetAct set, int index) {
		// Adapter positions run one ahead of the shown rows, so row(set, 1) clicks position 2. The
		// result is the intent the tap started, or null when the row acts in place, as the cache
		// row does.
		ListView list = (ListView) set.findViewById(R.id.public_custom_listView);
		list.performItemClick(null, index + 1, 0);
		return nextStarted(set);
	}

	@Test
	public void clearCacheDropsTheLoadedImages() throws Exception {
		final MyAct my = AchieveTest.myPage("student", "123456");
		final String head = pref("userHead");
		final AsynImageLoaderUtils loader = new AsynImageLoaderUtils(app(), R.drawable.personal_head_img);
		final ImageView view = new ImageView(app());
		loader.showLoadImage(head, view, R.drawable.course_load_image);
		// A drawable whose resource id reads -1 was not made from a resource, so the wait ends
		// once the head URL's loaded bitmap is showing and cached.
		waitFor("the head image", () -> shadowOf(view.getDrawable()).getCreatedFromResId() == -1);

		row(settings(my), 1);
		assertEquals("缓存已清除", lastToast());
		// With the cache emptied the same URL misses, so the view first gets the drawable given to
		// the loader's constructor instead of a cached bitmap.
		loader.showLoadImage(head, view, R.drawable.course_load_image);
		assertEquals(R.drawable.personal_head_img, shadowOf(view.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void newMessageSwitchesKeepTheMasterAsVoiceOrShake() throws Exception {
		SetAct set = settings(AchieveTest.myPage("student", "123456"));
		NewMessageAct act = launch(NewMessageAct.class, row(set, 2)).get();
		// Mode 0 is MODE_PRIVATE, and the name must be the file the switches write to.
		SharedPreferences prefs = app().getSharedPreferences("study", 0);
		ToggleButton all = (ToggleButton) act.findViewById(R.id.new_message_act_ToggleBtn_all);
		assertTrue(all.getToggleState());

		tap(act, R.id.new_message_act_ToggleBtn_voice);
		// Each default is the opposite of the expected value, so a key that was never written
		// fails the assertion.
		assertFalse(prefs.getBoolean("voice", true));
		assertTrue(prefs.getBoolean("all", false));
		tap(act, R.id.new_message_act_ToggleBtn_shake);
		assertFalse(prefs.getBoolean("shake", true));
		assertFalse(prefs.getBoolean("all", true));
		assertFalse(all.getToggleState());

		tap(act, R.id.new_message_act_ToggleBtn_all);
		assertTrue(prefs.getBoolean("all", false) && prefs.getBoolean("voice", false) && prefs.getBoolean("shake", false));
		assertTrue(((ToggleButton) act.findViewById(R.id.new_message_act_ToggleBtn_shake)).getToggleState());

		// A fresh activity reads the saved switches, so its voice toggle must come back on.
		NewMessageAct again = launch(NewMessageAct.class, new Intent(app(), NewMessageAct.class)).get();
		assertTrue(((ToggleButton) again.findViewById(R.id.new_message_act_ToggleBtn_voice)).getToggleState());
	}

	@Test
	public void aboutOpensTheServerPagesTheRatingAndFeedback() throws Exception {
		SetAct set = settings(AchieveTest.myPage("student", "123456"));
		AboutOurAct about = launch(AboutOurAct.class, row(set, 3)).get();

		tap(about, R.id.about_our_act_tv_function);
		Intent toFeatures = nextStarted(about);
		assertEquals(WebViewAct.class.getName(), toFeatures.getComponent().getClassName());
		WebViewAct features = launch(WebViewAct.class, toFeatures).get();
		String url = shadowOf((android.webkit.WebView) features.findViewById(R.id.public_WebView)).getLastLoadedUrl();
		assertEquals(server.baseUrl() + "/features", url);
		assertTrue(get(url).contains("成绩查询与课程表"));
		// A link is followed before the page is done: the WebView asks its client, then finishes the link's page.
		WebView web = (WebView) features.findViewById(R.id.public_WebView);
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, server.baseUrl() + "/about");
		shadowOf(web).getWebViewClient().onPageFinished(web, server.baseUrl() + "/about");
		// The shown-dialogs list also keeps dismissed dialogs, so only one still showing the
		// loading text counts as left open.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			assertFalse("a loading dialog left on the page", d.isShowing() && d.findViewById(R.id.public_loading_tv) != null);
		}
		tap(about, R.id.about_our_act_tv_about_my);
		// The about link's URL travels in the started intent's uri extra.
		assertEquals(server.baseUrl() + "/about", nextStarted(about).getStringExtra("uri"));
		assertTrue(get(server.baseUrl() + "/about").contains("关于我们"));

		tap(about, R.id.about_our_act_tv_grade);
		Intent rate = nextStarted(about);
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals("market://details?id=com.talmeren.study", rate.getDataString());

		tap(about, R.id.about_our_act_tv_help);
		HelpAct help = launch(HelpAct.class, nextStarted(about)).get();
		// The title is checked before the content, and neither refusal posts anything, as the
		// empty feedback list shows.
		tap(help, R.id.base_title_tv_right_submit);
		assertEquals("标题不能为空", lastToast());
		type(help, R.id.help_act_editDel_title, "视频打不开");
		tap(help, R.id.base_title_tv_right_submit);
		assertEquals("内容不能为空", lastToast());
		assertTrue(server.feedback().isEmpty());
		type(help, R.id.heip_act_et_content, "第2课时的视频一直在加载");
		tap(help, R.id.base_title_tv_right_submit);
		// The post is asynchronous, and the form finishing marks that the server has answered.
		waitFor("the feedback stored", () -> help.isFinishing());
		Map<String, String> stored = server.feedback().get(0);
		// u1001 is the id behind the student login used above.
		assertEquals("u1001", stored.get("userId"));
		assertEquals("视频打不开", stored.get("title"));
		assertEquals("第2课时的视频一直在加载", stored.get("content"));
		assertEquals("提交成功", lastToast());
	}

	/**
	 * The \\A delimiter matches only at the start of input, so next() returns the whole body as
	 * one token. An empty body throws NoSuchElementException, and the stream closes either way.
	 */
	private static String get(String url) throws Exception {
		try (Scanner in = new Scanner(new URL(url).openStream(), "UTF-8")) {
			return in.useDelimiter("\\A").next();
		}
	}
}

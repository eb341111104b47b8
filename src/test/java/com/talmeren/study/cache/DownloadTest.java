/*
 * Tests the course screen's cache button and what DownService does with the intents it starts. Two
 * lessons are queued and downloaded one after the other. Each ends with progress 100 and exactly
 * the server's bytes. onWifiWithSdCard, serverBytes and startedService are shared with
 * CacheListTest. The service is built by hand from the started intents, and a registered receiver
 * records every lesson broadcast in the order it arrives.
 */
package com.talmeren.study.cache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.widget.ListView;

import com.talmeren.study.R;
import com.talmeren.study.config.Constants;
import com.talmeren.study.course.CourseTestCase;
import com.talmeren.study.db.CacheCourseHelper;
import com.talmeren.study.db.CacheLessonHelper;
import com.talmeren.study.entitys.personal.CacheParams;
import com.talmeren.study.ui.DownService;
import com.talmeren.study.ui.home.course.CourseDetailFragmentAct;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Caching the lesson that plays on the course screen: the download service fetches its video into the video folder. */
public class DownloadTest extends CourseTestCase {

	/** The device's part: a wifi connection and a mounted SD card with no videos yet, so nothing asks first. */
	@Before
	public void wifiAndSdCard() {
		onWifiWithSdCard();
	}

	static void onWifiWithSdCard() {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The app fixes its video folder once per class loader, so earlier tests' files are still there.
		File[] old = new File(Constants.videoPath).listFiles();
		// listFiles returns null when the folder does not exist yet.
		if (old != null) {
			for (File f : old) {
				f.delete();
			}
		}
	}

	static byte[] serverBytes(String videoId) throws Exception {
		// Reads the video straight from the server with no app code in between, which gives the
		// bytes a finished download must match.
		try (InputStream in = new URL(server.baseUrl() + "/files/video/" + videoId + ".mp4").openStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			return out.toByteArray();
		}
	}

	static Intent startedService() {
		// The intent is removed from the queue, so each call returns the next service the app
		// started. A null there makes getComponent throw.
		Intent i = shadowOf((android.app.Application) app()).getNextStartedService();
		assertEquals(DownService.class.getName(), i.getComponent().getClassName());
		return i;
	}

	@Test
	public void cacheButtonDownloadsLessonsOneAtATime() throws Exception {
		final CourseDetailFragmentAct act = open(CourseDetailFragmentAct.class, courseIntent("student", "123456", "c1")).get();
		// The cache button caches the lesson that is playing, so the test waits until v101 is the
		// video shown before tapping.
		waitForVideo(act, "v101");
		tap(act, R.id.course_detail_act_btn_cache);
		assertEquals("开始缓存视频", lastToast());
		Intent first = startedService();
		ListView lessons = (ListView) act.findViewById(R.id.public_custom_listView);
		// Position 2 is the row whose lesson plays v102, as the wait below confirms.
		lessons.performItemClick(lessons, 2, 2);
		waitForVideo(act, "v102");
		tap(act, R.id.course_detail_act_btn_cache);
		Intent second = startedService();

		final List<String> sent = new ArrayList<>();
		// The receiver is registered before the service starts, so no broadcast is missed. It
		// keeps each lesson id and state in arrival order.
		app().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				CacheParams c = (CacheParams) intent.getSerializableExtra("cache");
				sent.add(c.getLessonId() + ":" + c.getDownState());
			}
		}, new IntentFilter(Constants.CACHE_LESSON_ACTION));
		ServiceController<DownService> service = Robolectric.buildService(DownService.class, first).create();
		service.startCommand(0, 1);
		// The second intent goes to the same instance. Right after, it must be waiting in state
		// "1" with no file while the first lesson downloads. Tapping the cache button at that
		// point only shows a toast that it is waiting.
		service.withIntent(second).startCommand(0, 2);
		final CacheLessonHelper db = new CacheLessonHelper(app());
		final String u = server.userId("student");
		CacheParams waiting = db.queryDownState(u, "c1_l102_v102");
		assertEquals("1", waiting.getDownState());
		assertFalse(new File(waiting.getPath()).exists());
		tap(act, R.id.course_detail_act_btn_cache);
		assertEquals("该视频正在等待缓存", lastToast());

		waitFor("both downloaded", () -> "3".equals(db.queryDownState(u, "c1_l101_v101").getDownState())
				&& "3".equals(db.queryDownState(u, "c1_l102_v102").getDownState()));
		// The first lesson's progress goes out before the second lesson's, each ending done.
		List<String> order = new ArrayList<>();
		// Collapses runs of the same lesson into one entry. For example, l101:2, l101:2, l102:2
		// becomes l101, l102, and any l101 after l102 would break the expected order.
		for (String s : sent) {
			String lesson = s.substring(0, s.indexOf(':'));
			if (order.isEmpty() || !order.get(order.size() - 1).equals(lesson)) {
				order.add(lesson);
			}
		}
		assertEquals(Arrays.asList("l101", "l102"), order);
		assertEquals("l102:3", sent.get(sent.size() - 1));
		assertEquals("安全生产基础", new CacheCourseHelper(app()).queryCourseData(u).get(0).getCourseName());
		for (String video : new String[] { "v101", "v102" }) {
			CacheParams done = db.queryDownState(u, "c1_l" + video.substring(1) + "_" + video);
			assertEquals(100, done.getProgress());
			// The file must sit directly in the app's video folder, not in a subfolder.
			assertEquals(Constants.videoPath, new File(done.getPath()).getParent());
			assertArrayEquals(serverBytes(video), Files.readAllBytes(new File(done.getPath()).toPath()));
		}
		// Tapping the cache button on a finished lesson only shows a toast that it is done.
		tap(act, R.id.course_detail_act_btn_cache);
		assertEquals("该视频已缓存完成", lastToast());
	}
}

package com.talmeren.study.home;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talmeren.study.R;
import com.talmeren.study.StudyTestCase;
import com.talmeren.study.config.Constants;
import com.talmeren.study.entitys.personal.CourseParams;
import com.talmeren.study.ui.HomeGroupAct;
import com.talmeren.study.ui.MyAct;
import com.talmeren.study.ui.home.LibraryGroupAct;
import com.talmeren.study.ui.personal.MessageAct;
import com.talmeren.study.ui.personal.MyCourseAct;
import com.talmeren.study.ui.personal.cahce.CacheCourseListAct;
import com.talmeren.study.ui.personal.exercise.tab.DiscussGroupAct;

import org.junit.Test;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/** The my page, the fourth tab of the home group. */
public class MyActTest extends StudyTestCase {

	private static MyAct my(String user, String password) throws Exception {
		HomeGroupAct group = launch(HomeGroupAct.class, login(user, password)).get();
		tap(group, R.id.home_radioBtn_my);
		return (MyAct) group.getLocalActivityManager().getActivity("my");
	}

	private static Bitmap shownHead(MyAct act) {
		ImageView head = (ImageView) act.findViewById(R.id.my_act_roundImage_head);
		return head.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) head.getDrawable()).getBitmap() : null;
	}

	@Test
	public void showsNameAndHeadAndRowsOpenTheirScreens() throws Exception {
		final MyAct act = my("student", "123456");
		assertEquals("张晓明", ((TextView) act.findViewById(R.id.my_act_tv_userName)).getText().toString());
		waitFor("the head image", () -> shownHead(act) != null);
		assertEquals(120, shownHead(act).getWidth());
		assertEquals(server.baseUrl() + "/files/img/head_u1001.png", pref(Constants.KEY_USER_HEAD));

		Object[][] rows = { { R.id.my_act_relative_msg, MessageAct.class, null },
				{ R.id.my_act_relative_cache, CacheCourseListAct.class, null },
				{ R.id.my_act_relative_notes, MyCourseAct.class, Constants.COURSE_NOTE_ACTIVITY },
				{ R.id.my_act_relative_achievement, MyCourseAct.class, Constants.COURSE_ACHIEVEMENT_ACTIVITY },
				{ R.id.my_act_relative_exercise, MyCourseAct.class, Constants.COURSE_EXERCISE_ACTIVITY },
				{ R.id.my_act_relative_job, MyCourseAct.class, Constants.COURSE_JOB_ACTIVITY },
				{ R.id.my_act_relative_exam, MyCourseAct.class, Constants.COURSE_EXAM_ACTIVITY },
				{ R.id.my_act_relative_question, DiscussGroupAct.class, null },
				{ R.id.my_act_relative_courseBank, LibraryGroupAct.class, null },
				{ R.id.my_act_relative_wrong, MyCourseAct.class, Constants.COURSE_WRONG_EXERCISE_ACTIVITY },
				{ R.id.my_act_relative_collect, MyCourseAct.class, Constants.COURSE_COLLECT_EXERCISE_ACTIVITY } };
		for (Object[] row : rows) {
			tap(act, (Integer) row[0]);
			Intent next = nextStarted(act);
			assertEquals(((Class<?>) row[1]).getName(), next.getComponent().getClassName());
			if (row[2] != null) {
				assertEquals(row[2], ((CourseParams) next.getSerializableExtra("intentTag")).getTypeView());
			}
		}
	}

	private static List<Button> sheetButtons(View v, List<Button> into) {
		if (v instanceof Button) {
			into.add((Button) v);
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				sheetButtons(((ViewGroup) v).getChildAt(i), into);
			}
		}
		return into;
	}

	@Test
	public void headChangesThroughAlbumCropAndUpload() throws Exception {
		// Another user than the test above: the server keeps the uploaded head for the class's run.
		final MyAct act = my("lisi", "888888");
		tap(act, R.id.my_act_iv_camera);
		List<Button> buttons = sheetButtons(act.getWindow().getDecorView(), new ArrayList<Button>());
		Button album = null;
		for (Button b : buttons) {
			if (Constants.PHOTO_ARR[1].equals(b.getText().toString())) {
				album = b;
			}
		}
		album.performClick();
		Intent pick = nextStarted(act);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		Uri picked = Uri.parse("content://media/external/images/media/7");
		shadowOf(act).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));

		Intent crop = nextStarted(act);
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(picked, crop.getData());
		Bitmap cropped = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		cropped.eraseColor(0xff3366cc);
		shadowOf(act).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));

		waitFor("the upload", () -> "头像修改成功!".equals(lastToast()));
		assertSame(cropped, shownHead(act));
		String url = pref(Constants.KEY_USER_HEAD);
		assertTrue(url, url.startsWith(server.baseUrl() + "/files/photo/u1002_"));
		byte[] served;
		try (InputStream in = new URL(url).openStream()) {
			served = in.readAllBytes();
		}
		assertNotEquals(0, served.length);
	}
}

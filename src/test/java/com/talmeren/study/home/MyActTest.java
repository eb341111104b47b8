/*
 * Tests the my tab: the user's name and head image, the rows that start other screens, and
 * changing the head image through the camera or album, then crop and upload. A small
 * ContentProvider registered under the media store authority answers the call the camera start
 * needs. Results for the camera, album and crop are fed back with receiveResult on the captured
 * intents, in the order the screen asks for them. A second user does the upload so that it cannot
 * change the first user's expected head URL.
 */
package com.talmeren.study.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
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
import org.robolectric.Robolectric;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The my page, the fourth tab of the home group. */
public class MyActTest extends StudyTestCase {

	/**
	 * Logs in, taps the my tab, and returns the child registered under my.
	 */
	private static MyAct my(String user, String password) throws Exception {
		HomeGroupAct group = launch(HomeGroupAct.class, login(user, password)).get();
		tap(group, R.id.home_radioBtn_my);
		return (MyAct) group.getLocalActivityManager().getActivity("my");
	}

	/**
	 * Returns null while the head shows anything but a bitmap drawable, so waiting on it passes
	 * through the loading state.
	 */
	private static Bitmap shownHead(MyAct act) {
		ImageView head = (ImageView) act.findViewById(R.id.my_act_roundImage_head);
		return head.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) head.getDrawable()).getBitmap() : null;
	}

	@Test
	public void showsNameAndHeadAndRowsOpenTheirScreens() throws Exception {
		final MyAct act = my("student", "123456");
		assertEquals("张晓明", ((TextView) act.findViewById(R.id.my_act_tv_userName)).getText().toString());
		// The server's head image is 120 px square; the placeholder shown while it loads is 96.
		waitFor("the head image", () -> shownHead(act) != null && shownHead(act).getWidth() == 120);
		// The head URL is also kept in preferences under KEY_USER_HEAD, built from the server's
		// base URL.
		assertEquals(server.baseUrl() + "/files/img/head_u1001.png", pref(Constants.KEY_USER_HEAD));

		// Each entry holds the tap target, the expected activity class, and the typeView expected
		// in the CourseParams extra, or null when none is checked.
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
			// Only the MyCourseAct rows carry a typeView to compare; the other rows are checked by
			// class alone.
			if (row[2] != null) {
				assertEquals(row[2], ((CourseParams) next.getSerializableExtra("intentTag")).getTypeView());
			}
		}
	}

	/** Taps the view that opens the ActionSheet and answers the sheet's button with that title. */
	private static Button sheetButton(MyAct act, int opener, String title) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // an earlier sheet is gone
		tap(act, opener);
		List<View> found = new ArrayList<View>();
		// Searches every view in the window for the title. Exactly one match means the sheet is
		// open once and the button is unique.
		act.getWindow().getDecorView().findViewsWithText((ArrayList<View>) found, title, View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, found.size());
		return (Button) found.get(0);
	}

	/**
	 * The system's media provider, which the host lacks: starting the camera with a file as
	 * EXTRA_OUTPUT has the platform ask it to scan that file ("scan_file") and hand the camera the
	 * content Uri it answers, which stands for that file.
	 */
	private static class MediaProvider extends ContentProvider {
		/**
		 * Answers every call with one fixed content Uri in EXTRA_STREAM, whichever method is
		 * named.
		 */
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/8"));
			return out;
		}

		@Override
		public boolean onCreate() {
			// Returning true lets Robolectric register the provider; the remaining operations
			// return null or zero.
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void headChangesThroughCameraOrAlbumCropAndUpload() throws Exception {
		// Registered before the camera is started, because starting it with a file as EXTRA_OUTPUT
		// queries the media authority.
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
		// Another user than the test above: the server keeps the uploaded head for the class's run.
		final MyAct act = my("lisi", "888888");
		// The camera's photo goes to the crop; a cancelled crop ends there.
		sheetButton(act, R.id.my_act_roundImage_head, Constants.PHOTO_ARR[0]).performClick();
		Intent camera = nextStarted(act);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera answers with no data. The crop that follows gets a file Uri under
		// Constants.photoPath, the file the screen gave the camera.
		shadowOf(act).receiveResult(camera, Activity.RESULT_OK, null);
		Intent cropShot = nextStarted(act);
		assertEquals("file", cropShot.getData().getScheme());
		assertTrue(cropShot.getData().getPath().startsWith(Constants.photoPath + "/"));
		shadowOf(act).receiveResult(cropShot, Activity.RESULT_CANCELED, null);
		// A cancelled crop starts no further activity.
		assertEquals(null, nextStarted(act));

		sheetButton(act, R.id.my_act_iv_camera, Constants.PHOTO_ARR[1]).performClick();
		Intent pick = nextStarted(act);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		Uri picked = Uri.parse("content://media/external/images/media/7");
		// The album answers with a content Uri, which is passed unchanged as the crop's data.
		shadowOf(act).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));

		Intent crop = nextStarted(act);
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(picked, crop.getData());
		// The crop returns its picture as a bitmap in the data extra, and a solid color makes that
		// picture distinct.
		Bitmap cropped = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		cropped.eraseColor(0xff3366cc);
		shadowOf(act).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));

		waitFor("the upload", () -> "头像修改成功!".equals(lastToast()));
		// The very bitmap from the crop result is shown, not an image reloaded from the server.
		assertSame(cropped, shownHead(act));
		String url = pref(Constants.KEY_USER_HEAD);
		// The uploaded file is named with the uploader's id prefix. Reading the URL back over HTTP
		// proves the server serves a nonempty file.
		assertTrue(url, url.startsWith(server.baseUrl() + "/files/photo/u1002_"));
		byte[] served;
		try (InputStream in = new URL(url).openStream()) {
			served = in.readAllBytes();
		}
		assertNotEquals(0, served.length);
	}

	@Test
	public void aCropWithoutItsPictureFailsAndAnEndedSessionAsksToLogInAgain() throws Exception {
		final MyAct act = my("student", "123456");
		sheetButton(act, R.id.my_act_iv_camera, Constants.PHOTO_ARR[1]).performClick();
		Intent pick = nextStarted(act);
		shadowOf(act).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Intent crop = nextStarted(act);
		// A crop result without the data extra yields the failure toast and no upload wait.
		shadowOf(act).receiveResult(crop, Activity.RESULT_OK, new Intent());
		assertEquals("头像保存失败", lastToast());

		// Ending this user's session makes the next upload be answered as expired, which opens the
		// log-in-again dialog.
		server.endSession("u1001");
		// The same crop intent is answered again, this time with a picture, so that an upload
		// reaches the server.
		shadowOf(act).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
		waitFor("the re-login dialog", () -> showing(act.getString(R.string.dialog_login_timeOut_again_1)) != null);
	}
}

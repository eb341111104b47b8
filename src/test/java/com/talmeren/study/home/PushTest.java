/*
 * Broadcasts push-message intents to the app and checks what its receiver does with them. A shown
 * push is stored for the logged-in user, and it vibrates and plays the notification sound when
 * new-message alerts are on. It stays silent when they are off. A click opens the home group, or
 * the login screen when no user id is stored. push delivers one broadcast and drains the main
 * looper, so its effects are visible on return. players must be called before the push it watches,
 * because it only collects players created after it installs its listener.
 */
package com.talmeren.study.home;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;

import com.talmeren.study.StudyTestCase;
import com.talmeren.study.config.Constants;
import com.talmeren.study.db.DBMsgHelper;
import com.talmeren.study.ui.HomeGroupAct;
import com.talmeren.study.ui.landing.LandingAct;
import com.tencent.android.tpush.XGPushBaseReceiver;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

/** A push from the XG stand-in, broadcast to the app as the SDK delivers it to MessageReceiver. */
public class PushTest extends StudyTestCase {

	/**
	 * Only the type and message id vary, and the title and HTML content are the same for every
	 * push. setPackage keeps the broadcast inside the app.
	 */
	private static void push(String type, long msgId) {
		Intent intent = new Intent(XGPushBaseReceiver.ACTION_PUSH_MESSAGE).setPackage(app().getPackageName());
		intent.putExtra(XGPushBaseReceiver.EXTRA_TYPE, type);
		intent.putExtra(XGPushBaseReceiver.EXTRA_MSG_ID, msgId);
		intent.putExtra(XGPushBaseReceiver.EXTRA_TITLE, "新的通知");
		intent.putExtra(XGPushBaseReceiver.EXTRA_CONTENT, "<p>请查看</p>");
		app().sendBroadcast(intent);
		// Idling the main looper runs the queued broadcast delivery now, so callers can assert
		// straight after push returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Vibrator vibrator() {
		return (Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE);
	}

	/** The players the app makes, after the default notification sound is made known to the host. */
	private static List<ShadowMediaPlayer> players() {
		// The create listener fills this list later, so the returned list grows as the app creates
		// players after this call.
		final List<ShadowMediaPlayer> made = new ArrayList<ShadowMediaPlayer>();
		Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		// Robolectric's shadow player only loads sources it has media info for, so the default
		// notification sound is given an 800 ms duration and no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app(), sound), new ShadowMediaPlayer.MediaInfo(800, 0));
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
			@Override
			public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
				made.add(shadow);
			}
		});
		return made;
	}

	@Test
	public void shownPushIsStoredUnreadAndClickOpensTheHomeGroup() throws Exception {
		login("student", "123456");
		((AudioManager) app().getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_NOTIFICATION, 5, 0);
		List<ShadowMediaPlayer> players = players();
		push(XGPushBaseReceiver.TYPE_SHOWED, 901);
		assertEquals("0", new DBMsgHelper(app()).queryState("u1001", "901"));
		// Android reads the pattern as a 100 ms wait, 400 ms on, 100 ms off, then 400 ms on.
		assertArrayEquals(new long[] { 100, 400, 100, 400 }, shadowOf(vibrator()).getPattern());
		assertEquals(1, players.size());
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());

		push(XGPushBaseReceiver.TYPE_CLICKED, 901);
		Intent next = shadowOf((Application) app()).getNextStartedActivity();
		assertEquals(HomeGroupAct.class.getName(), next.getComponent().getClassName());
		assertEquals(Constants.HOME_SELECT_HOME, next.getSerializableExtra("intentTag"));
	}

	@Test
	public void alertsOffStillStoresAndLoggedOutClickOpensLogin() throws Exception {
		// Logged in as u1001 (the prefs a login leaves), with the new-message alerts switched off.
		app().getSharedPreferences(Constants.SHARED_PREFERENCE_NAME, 0).edit()
				.putString(Constants.KEY_USER_ID, "u1001").putBoolean(Constants.NEW_MSG_ALL, false).commit();
		List<ShadowMediaPlayer> players = players();
		push(XGPushBaseReceiver.TYPE_SHOWED, 902);
		assertEquals("0", new DBMsgHelper(app()).queryState("u1001", "902"));
		assertFalse(shadowOf(vibrator()).isVibrating());
		assertEquals(0, players.size());

		app().getSharedPreferences(Constants.SHARED_PREFERENCE_NAME, 0).edit()
				.putString(Constants.KEY_USER_ID, "").commit();
		push(XGPushBaseReceiver.TYPE_SHOWED, 903);
		assertEquals("", new DBMsgHelper(app()).queryState("", "903"));
		push(XGPushBaseReceiver.TYPE_CLICKED, 903);
		assertEquals(LandingAct.class.getName(), shadowOf((Application) app()).getNextStartedActivity().getComponent().getClassName());
	}
}

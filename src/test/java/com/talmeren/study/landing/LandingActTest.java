/*
 * Exercises the login screen through the shared login helper and direct taps. A good login stores
 * the user's profile, token and server address in preferences. Empty fields are refused locally,
 * the user name first and then the password, and a wrong password is refused by the server. The
 * remember box refills the fields the next time the screen opens. The last test ends the session
 * on the server and opens the messages screen with the stale token. It then checks that the dialog
 * logs in again, reloads the list and stores a fresh token.
 */
package com.talmeren.study.landing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.talmeren.study.R;
import com.talmeren.study.StudyTestCase;
import com.talmeren.study.ui.HomeGroupAct;
import com.talmeren.study.ui.landing.LandingAct;
import com.talmeren.study.ui.personal.MessageAct;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The login screen, its error branches and "remember", and the re-login dialog of a screen whose session ended. */
public class LandingActTest extends StudyTestCase {

	@Test
	public void loginStoresTheUserAndOpensTheHomeGroup() throws Exception {
		// login answers the intent it started, which must target the home group with the home tab
		// in its intentTag extra.
		Intent home = login("student", "123456");
		assertEquals(HomeGroupAct.class.getName(), home.getComponent().getClassName());
		assertEquals("home", home.getSerializableExtra("intentTag"));
		assertEquals("u1001", pref("userId"));
		assertTrue(server.hasSession("u1001"));
		assertEquals("张晓明", pref("userTrue"));
		assertEquals("student", pref("userName"));
		assertEquals("123456", pref("password"));
		assertFalse(pref("token").isEmpty());
		assertTrue(pref("userHead").startsWith(server.baseUrl() + "/files/"));
		assertEquals(server.baseUrl(), pref("ip"));
		// Launching the home group from that intent checks that it starts with what login stored.
		launch(HomeGroupAct.class, home);
	}

	@Test
	public void loginRefusesEmptyFieldsAndAWrongPassword() throws Exception {
		final LandingAct landing = openLanding();
		tap(landing, R.id.landing_act_btn_landing);
		assertEquals(landing.getString(R.string.landing_et_user_is_empty), lastToast());
		type(landing, R.id.landing_act_etDel_user, "student");
		tap(landing, R.id.landing_act_btn_landing);
		assertEquals(landing.getString(R.string.landing_et_password_is_empty), lastToast());
		type(landing, R.id.landing_act_etDel_pass, "654321");
		tap(landing, R.id.landing_act_btn_landing);
		// Only the server can reject this password, so the toast is awaited. No screen opens and
		// no user id is stored.
		waitFor("the refusal", () -> landing.getString(R.string.text_account_pass_erroe).equals(lastToast()));
		assertNull(nextStarted(landing));
		assertEquals("", pref("userId"));
	}

	@Test
	public void rememberFillsInTheLastLogin() throws Exception {
		LandingAct landing = openLanding();
		// Ticking remember before login is what makes the next landing screen refill both fields.
		tap(landing, R.id.landing_act_checkBox);
		login("lisi", "888888");
		LandingAct next = openLanding();
		assertEquals("lisi", text(next, R.id.landing_act_etDel_user));
		assertEquals("888888", text(next, R.id.landing_act_etDel_pass));
	}

	@Test
	public void aScreenWhoseSessionEndedLogsInAgainAndReloads() throws Exception {
		login("student", "123456");
		String oldToken = pref("token");
		// Ending the session on the server leaves the stored token stale, which the messages
		// screen must notice.
		server.endSession("u1001");
		final MessageAct messages = launch(MessageAct.class, new Intent(app(), MessageAct.class)).get();
		waitFor("the re-login dialog", () -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().isShowing());
		Dialog again = ShadowDialog.getLatestDialog();
		assertEquals(messages.getString(R.string.dialog_login_timeOut_again_1),
				((TextView) again.findViewById(R.id.dialog_message)).getText().toString());
		again.findViewById(R.id.dialog_positivebutton).performClick();
		final ListView list = (ListView) messages.findViewById(R.id.public_custom_listView);
		waitFor("the reloaded messages", () -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
		assertEquals("重新登录成功", lastToast());
		assertTrue(server.hasSession("u1001"));
		assertFalse(oldToken.equals(pref("token")));
	}

	private static LandingAct openLanding() throws Exception {
		final LandingAct landing = launch(LandingAct.class, new Intent()).get();
		final Spinner spinner = (Spinner) landing.findViewById(R.id.landing_act_spinner);
		// Callers use the screen only after its institution list has loaded.
		waitFor("the institutions", () -> spinner.getAdapter() != null);
		return landing;
	}

	private static String text(LandingAct a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}

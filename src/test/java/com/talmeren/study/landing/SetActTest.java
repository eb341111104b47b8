/*
 * Opens the settings screen directly and drives its account rows by their text. Changing the
 * password checks the old one locally before anything is sent. It then clears the stored user id
 * and reopens login with the remembered password updated. Logout asks for confirmation, ends the
 * server session, and finishes both the settings screen and the home group. row idles the main
 * looper after a click, so the dialog or started activity the click causes is there on return.
 */
package com.talmeren.study.landing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.talmeren.study.R;
import com.talmeren.study.StudyTestCase;
import com.talmeren.study.ui.HomeGroupAct;
import com.talmeren.study.ui.landing.LandingAct;
import com.talmeren.study.ui.landing.ModifyPasswordAct;
import com.talmeren.study.ui.personal.set.SetAct;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The account rows of the settings list: change password and logout. */
public class SetActTest extends StudyTestCase {

	@Test
	public void aChangedPasswordIsRememberedAndLogsInAtTheLoginScreen() throws Exception {
		// The remember box is ticked on a throwaway login screen first, so the landing screen
		// opened after the change can show the new password.
		tap(launch(LandingAct.class, new Intent()).get(), R.id.landing_act_checkBox); // 记住密码
		login("lisi", "888888");
		final ModifyPasswordAct modify = openModifyPassword();
		type(modify, R.id.modify_password_et_oid_password, "888888");
		type(modify, R.id.modify_password_et_new_pass, "lisi2024");
		type(modify, R.id.modify_password_et_confirm, "lisi2024");
		tap(modify, R.id.modify_password_btn_modify);
		waitFor("the change", () -> "密码修改成功".equals(lastToast()));
		assertEquals("lisi2024", server.password("lisi"));
		// A changed password logs the user out, which leaves the stored user id blank.
		assertEquals("", pref("userId"));
		Intent again = nextStarted(modify);
		assertEquals(LandingAct.class.getName(), again.getComponent().getClassName());
		LandingAct landing = launch(LandingAct.class, again).get();
		assertEquals("lisi2024", ((TextView) landing.findViewById(R.id.landing_act_etDel_pass)).getText().toString());
		assertEquals(HomeGroupAct.class.getName(), login("lisi", "lisi2024").getComponent().getClassName());
	}

	@Test
	public void aWrongOldPasswordIsRefusedBeforeSending() throws Exception {
		login("wangwu", "666666");
		ModifyPasswordAct modify = openModifyPassword();
		type(modify, R.id.modify_password_et_oid_password, "666667");
		type(modify, R.id.modify_password_et_new_pass, "wangwu99");
		type(modify, R.id.modify_password_et_confirm, "wangwu99");
		tap(modify, R.id.modify_password_btn_modify);
		// The refusal is asserted right after the tap without waiting, and the server password is
		// unchanged, so the check happens before any request.
		assertEquals("原始密码不正确", lastToast());
		assertEquals("666666", server.password("wangwu"));
		assertNull(nextStarted(modify));
	}

	@Test
	public void logoutEndsTheSessionAndClosesTheHomeGroup() throws Exception {
		// The home group is kept so the test can check that logout finishes it too.
		HomeGroupAct home = launch(HomeGroupAct.class, login("student", "123456")).get();
		assertTrue(server.hasSession("u1001"));
		SetAct set = openSet();
		row(set, "退出登录");
		Dialog confirm = ShadowDialog.getLatestDialog();
		confirm.findViewById(R.id.dialog_positivebutton).performClick();
		waitFor("the session's end", () -> !server.hasSession("u1001"));
		// Idling after the wait runs whatever the server's answer queued on the main thread before
		// the screens are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(set.isFinishing());
		assertTrue(home.isFinishing());
		assertEquals("", pref("userId"));
	}

	/** Settings, as MyAct's title button opens it. */
	private static SetAct openSet() {
		return launch(SetAct.class, new Intent(app(), SetAct.class)).get();
	}

	private static ModifyPasswordAct openModifyPassword() {
		SetAct set = openSet();
		row(set, "修改密码");
		Intent intent = nextStarted(set);
		assertEquals(ModifyPasswordAct.class.getName(), intent.getComponent().getClassName());
		return launch(ModifyPasswordAct.class, intent).get();
	}

	private static void row(SetAct set, String name) {
		ListView list = (ListView) set.findViewById(R.id.public_custom_listView);
		// The first row containing the text is clicked, so the text must not also match an earlier
		// row.
		shadowOf(list).clickFirstItemContainingText(name);
		shadowOf(Looper.getMainLooper()).idle();
	}
}

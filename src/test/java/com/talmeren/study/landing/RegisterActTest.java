/*
 * Registers new users from the login screen and then logs them in. Each registration opens its own
 * register screen and asks the server for an SMS code. It types back the code the server recorded,
 * and it ends when the screen finishes with a success toast and a started login screen. The new
 * users then get distinct ids, and after login each sees exactly one course in the course tab. A
 * name that already exists is refused by toast and a wrong code by a dialog, and neither creates
 * the user.
 */
package com.talmeren.study.landing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.talmeren.study.R;
import com.talmeren.study.StudyTestCase;
import com.talmeren.study.entitys.home.CourseMain;
import com.talmeren.study.ui.HomeGroupAct;
import com.talmeren.study.ui.landing.LandingAct;
import com.talmeren.study.ui.landing.RegisterAct;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * Registering from the login screen, under the institution picked there: the SMS code, the new user's first
 * login, a taken name, a wrong code.
 */
public class RegisterActTest extends StudyTestCase {

	@Test
	public void twoRegisteredUsersEachLogInAsThemselvesWithTheOpenCourse() throws Exception {
		String[][] users = { { "zhaoliu", "13900139001" }, { "sunba", "13900139003" } };
		for (String[] user : users) {
			final RegisterAct register = openRegister();
			fill(register, user[0], user[1], askCode(register, user[1]));
			tap(register, R.id.rigister_act_btn_rigister);
			// Registration is over when the screen finishes, hence the method reference as the
			// wait condition.
			waitFor("the registration", register::isFinishing);
			assertEquals("注册成功！", lastToast());
			assertEquals(LandingAct.class.getName(), nextStarted(register).getComponent().getClassName());
		}
		assertNotEquals(server.userId("zhaoliu"), server.userId("sunba"));
		for (String[] user : users) {
			// abc123 is the password fill types for every user.
			Intent home = login(user[0], "abc123");
			assertEquals(HomeGroupAct.class.getName(), home.getComponent().getClassName());
			assertEquals(server.userId(user[0]), pref("userId"));
			HomeGroupAct group = launch(HomeGroupAct.class, home).get();
			((RadioButton) group.findViewById(R.id.home_radioBtn_course)).setChecked(true);
			// The course tab runs as an embedded activity of the home group, found under the id
			// "course".
			final ListView list = (ListView) group.getLocalActivityManager().getActivity("course")
					.findViewById(R.id.public_custom_listView);
			waitFor("the courses", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
			List<String> names = new ArrayList<>();
			// Only CourseMain items are named, and items of other types in the adapter are
			// skipped.
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				if (list.getAdapter().getItem(i) instanceof CourseMain) {
					names.add(((CourseMain) list.getAdapter().getItem(i)).getName());
				}
			}
			assertEquals(Arrays.asList("计算机应用基础"), names);
		}
	}

	@Test
	public void aTakenNameOrAWrongCodeIsRefused() throws Exception {
		final RegisterAct register = openRegister();
		// One code is asked for and used for both attempts, so the second attempt fails on the
		// code alone.
		final String code = askCode(register, "13900139002");
		fill(register, "lisi", "13900139002", code);
		tap(register, R.id.rigister_act_btn_rigister);
		waitFor("the taken name", () -> "用户名已存在!".equals(lastToast()));

		// Whichever of the two values differs from the real code is sent: a real 000000 gets
		// 111111, and anything else gets 000000.
		fill(register, "zhouqi", "13900139002", code.equals("000000") ? "111111" : "000000");
		tap(register, R.id.rigister_act_btn_rigister);
		waitFor("the wrong-code dialog", () -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().isShowing());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("验证码错误！", ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
		assertNull(server.userId("zhouqi"));
		assertNull(nextStarted(register));
	}

	/** The login screen's register link, as a user reaches it. */
	private static RegisterAct openRegister() throws Exception {
		final LandingAct landing = launch(LandingAct.class, new Intent()).get();
		final Spinner spinner = (Spinner) landing.findViewById(R.id.landing_act_spinner);
		waitFor("the institutions", () -> spinner.getAdapter() != null);
		tap(landing, R.id.landing_act_tv_rigister);
		Intent intent = nextStarted(landing);
		assertEquals(RegisterAct.class.getName(), intent.getComponent().getClassName());
		RegisterAct register = launch(RegisterAct.class, intent).get();
		// The register screen must show the name of the institution selected in the login screen's
		// spinner.
		assertEquals(((Map<?, ?>) spinner.getSelectedItem()).get("name"),
				((TextView) register.findViewById(R.id.rigister_act_tv_jg)).getText().toString());
		return register;
	}

	private static String askCode(RegisterAct register, final String phone) throws Exception {
		type(register, R.id.rigister_act_etDel_moblie, phone);
		tap(register, R.id.rigister_act_btn_getCode);
		waitFor("the SMS code", () -> server.lastCode(phone) != null);
		return server.lastCode(phone);
	}

	/**
	 * Password and confirmation are always abc123. The phone is typed again even though askCode
	 * already entered it.
	 */
	private static void fill(RegisterAct register, String account, String phone, String code) {
		type(register, R.id.rigister_act_etDel_account, account);
		type(register, R.id.rigister_act_etDel_moblie, phone);
		type(register, R.id.rigister_act_etDel_provingCode, code);
		type(register, R.id.rigister_act_etDel_password, "abc123");
		type(register, R.id.forget_password_modify_act_etDel_confirm, "abc123");
	}
}

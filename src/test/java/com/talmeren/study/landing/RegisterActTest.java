package com.talmeren.study.landing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.Spinner;
import android.widget.TextView;

import com.talmeren.study.R;
import com.talmeren.study.StudyTestCase;
import com.talmeren.study.ui.HomeGroupAct;
import com.talmeren.study.ui.landing.LandingAct;
import com.talmeren.study.ui.landing.RegisterAct;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * Registering from the login screen, under the institution picked there: the SMS code, the new user's first
 * login, a taken name, a wrong code.
 */
public class RegisterActTest extends StudyTestCase {

	@Test
	public void aRegisteredUserCanLogIn() throws Exception {
		final RegisterAct register = openRegister();
		final String code = askCode(register, "13900139001");
		fill(register, "zhaoliu", "13900139001", code);
		tap(register, R.id.rigister_act_btn_rigister);
		waitFor("the registration", () -> "注册成功！".equals(lastToast()));
		assertTrue(register.isFinishing());
		assertEquals(LandingAct.class.getName(), nextStarted(register).getComponent().getClassName());
		assertEquals(HomeGroupAct.class.getName(), login("zhaoliu", "abc123").getComponent().getClassName());
		assertEquals(server.userId("zhaoliu"), pref("userId"));
	}

	@Test
	public void aTakenNameOrAWrongCodeIsRefused() throws Exception {
		final RegisterAct register = openRegister();
		final String code = askCode(register, "13900139002");
		fill(register, "lisi", "13900139002", code);
		tap(register, R.id.rigister_act_btn_rigister);
		waitFor("the taken name", () -> "用户名已存在!".equals(lastToast()));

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

	private static void fill(RegisterAct register, String account, String phone, String code) {
		type(register, R.id.rigister_act_etDel_account, account);
		type(register, R.id.rigister_act_etDel_moblie, phone);
		type(register, R.id.rigister_act_etDel_provingCode, code);
		type(register, R.id.rigister_act_etDel_password, "abc123");
		type(register, R.id.forget_password_modify_act_etDel_confirm, "abc123");
	}
}

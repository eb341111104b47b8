/*
 * Walks the lost-password flow against the test server. The verify screen takes a phone, an ID
 * card and the SMS code the server recorded. The next screen shows the matching account and saves
 * a new password. The share screen's login button closes the chain and returns to login, where the
 * new password works. Every screen is launched from the intent its predecessor started, so the
 * test follows real navigation. A code that was never requested is refused with a toast, and no
 * next screen opens.
 */
package com.talmeren.study.landing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Spinner;
import android.widget.TextView;

import com.talmeren.study.R;
import com.talmeren.study.StudyTestCase;
import com.talmeren.study.ui.HomeGroupAct;
import com.talmeren.study.ui.landing.ForgetPassAct;
import com.talmeren.study.ui.landing.ForgetPass_ModifyAct;
import com.talmeren.study.ui.landing.ForgetPass_shareAct;
import com.talmeren.study.ui.landing.LandingAct;

import org.junit.Test;

/** Finding a lost password: phone, ID card and SMS code, the new password, back to login. */
public class ForgetPassActTest extends StudyTestCase {

	/**
	 * These are the phone and card of the server's wangwu account, as the new-password screen
	 * shows.
	 */
	private static final String PHONE = "13800138003";
	private static final String CARD = "11010119950909345X";

	@Test
	public void aNewPasswordSetByPhoneAndCardLogsIn() throws Exception {
		final ForgetPassAct verify = openForgetPass();
		type(verify, R.id.forget_password_etDel_moblie, PHONE);
		type(verify, R.id.forget_password_etDel_idCard, CARD);
		tap(verify, R.id.forget_password_btn_getCode);
		// The code is sent asynchronously, so the test waits until the server holds one for this
		// phone and then types that value.
		waitFor("the SMS code", () -> server.lastCode(PHONE) != null);
		type(verify, R.id.foget_password_etDel_provingCode, server.lastCode(PHONE));
		tap(verify, R.id.forget_password_btn_sure);
		// A one-slot array lets the lambdas hand back the intent they found, since a lambda can
		// only capture effectively final locals.
		final Intent[] next = new Intent[1];
		waitFor("the new-password screen", () -> (next[0] = nextStarted(verify)) != null);
		assertEquals(ForgetPass_ModifyAct.class.getName(), next[0].getComponent().getClassName());

		final ForgetPass_ModifyAct modify = launch(ForgetPass_ModifyAct.class, next[0]).get();
		assertEquals("wangwu", ((TextView) modify.findViewById(R.id.forget_password_modify_act_tv_user)).getText().toString());
		type(modify, R.id.foget_password_modify_act_etDel_newPass, "wang1234");
		type(modify, R.id.forget_password_modify_act_etDel_confirm, "wang1234");
		tap(modify, R.id.forget_password_modify_act_btn_modify);
		waitFor("the share screen", () -> (next[0] = nextStarted(modify)) != null);
		assertEquals(ForgetPass_shareAct.class.getName(), next[0].getComponent().getClassName());
		assertEquals("wang1234", server.password("wangwu"));

		ForgetPass_shareAct share = launch(ForgetPass_shareAct.class, next[0]).get();
		tap(share, R.id.forget_password_share_act_btn_login);
		// One tap on the share screen also finishes the two earlier screens.
		assertTrue(verify.isFinishing());
		assertTrue(modify.isFinishing());
		assertEquals(LandingAct.class.getName(), nextStarted(share).getComponent().getClassName());
		assertEquals(HomeGroupAct.class.getName(), login("wangwu", "wang1234").getComponent().getClassName());
	}

	@Test
	public void aWrongCodeIsRefused() throws Exception {
		final ForgetPassAct verify = openForgetPass();
		type(verify, R.id.forget_password_etDel_moblie, "13800138001");
		type(verify, R.id.forget_password_etDel_idCard, "110101199003071234");
		// No code was requested for this phone, so any value is wrong.
		type(verify, R.id.foget_password_etDel_provingCode, "12345");
		tap(verify, R.id.forget_password_btn_sure);
		waitFor("the refusal", () -> "输入有误，请重新验证!".equals(lastToast()));
		assertNull(nextStarted(verify));
	}

	/** The login screen's lost-password link, as a user reaches it. */
	private static ForgetPassAct openForgetPass() throws Exception {
		final LandingAct landing = launch(LandingAct.class, new Intent()).get();
		final Spinner spinner = (Spinner) landing.findViewById(R.id.landing_act_spinner);
		waitFor("the institutions", () -> spinner.getAdapter() != null);
		tap(landing, R.id.landing_act_tv_losePassword);
		Intent intent = nextStarted(landing);
		assertEquals(ForgetPassAct.class.getName(), intent.getComponent().getClassName());
		return launch(ForgetPassAct.class, intent).get();
	}
}

package com.talmeren.study.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Environment;
import android.widget.TextView;

import com.talmeren.study.R;
import com.talmeren.study.StudyTestCase;
import com.talmeren.study.common.dialogs.DialogDownLoad;
import com.talmeren.study.ui.HomeGroupAct;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/** A newer version on the server: opening the home group asks to update and downloads it. */
public class AppUpdateTest extends StudyTestCase {

	private static String message(Dialog d) {
		return ((TextView) d.findViewById(R.id.dialog_message)).getText().toString();
	}

	@Test
	public void newerVersionAsksThenDownloadsAndChecksThePackage() throws Exception {
		server.addVersion("1.1.0");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File apk = new File(Environment.getExternalStorageDirectory(), "study_1.1.0.apk");
		HomeGroupAct group = launch(HomeGroupAct.class, login("student", "123456")).get();
		waitFor("the update prompt", () -> ShadowDialog.getLatestDialog() != null
				&& message(ShadowDialog.getLatestDialog()).contains("发现新版本:1.1.0"));
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertEquals("当前版本:1.0.0\n发现新版本:1.1.0, 是否更新?", message(prompt));

		prompt.findViewById(R.id.dialog_positivebutton).performClick();
		waitFor("the download dialog", () -> ShadowDialog.getLatestDialog() instanceof DialogDownLoad);
		waitFor("the package check", () -> "安装包签名校验失败".equals(lastToast()));
		System.out.println("SHOWN " + ShadowDialog.getShownDialogs());
		assertTrue(!apk.exists());
	}
}

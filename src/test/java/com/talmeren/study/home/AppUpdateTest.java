/*
 * Drives the update path end to end against the test server. A newer version registered on the
 * server makes the home group show a prompt, and accepting the prompt opens the download dialog.
 * The downloaded package is then checked, and it is removed when its signature does not match the
 * app.
 */
package com.talmeren.study.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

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


	@Test
	public void newerVersionAsksThenDownloadsAndChecksThePackage() throws Exception {
		server.addVersion("1.1.0");
		// The package file sits in the root of external storage, so storage is marked mounted
		// before the group launches.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File apk = new File(Environment.getExternalStorageDirectory(), "study_1.1.0.apk");
		launch(HomeGroupAct.class, login("student", "123456"));
		waitFor("the update prompt", () -> showing("发现新版本") != null);
		Dialog prompt = showing("发现新版本");
		assertEquals("当前版本:1.0.0\n发现新版本:1.1.0, 是否更新?",
				((TextView) prompt.findViewById(R.id.dialog_message)).getText().toString());

		prompt.findViewById(R.id.dialog_positivebutton).performClick();
		// A one-element array lets the lambda record the dialog it finds, because a lambda can
		// capture only effectively final locals.
		final Dialog[] download = new Dialog[1];
		waitFor("the download dialog", () -> {
			for (Dialog d : ShadowDialog.getShownDialogs()) {
				// Scans every dialog shown so far and keeps the one that is a DialogDownLoad,
				// skipping others such as the prompt. An earlier find is never replaced by null.
				download[0] = d instanceof DialogDownLoad ? d : download[0];
			}
			return download[0] != null;
		});
		// The stand-in's package is not the app signed: the check after the download deletes it.
		waitFor("the package check", () -> "安装包签名校验失败".equals(lastToast()));
		// The progress text reads 100%, so the whole package arrived before the check failed. The
		// dialog is closed afterwards.
		assertEquals("100%", ((TextView) download[0].findViewById(R.id.update_progress_text)).getText().toString());
		assertFalse(download[0].isShowing());
		assertFalse(apk.exists());
	}
}

/*
 * Returns false for every intent, so the sandbox check that SDK 35 makes while starting a group's
 * tab never reaches the system services that the test runtime lacks.
 */
package com.talmeren.study;

import android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority;
import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric's ActivityThread has no system context nor a package manager that knows the SDK sandbox, which
 * SDK 35 asks about when LocalActivityManager starts a group's tab (HomeGroupAct, MultipleGroupAct). No
 * activity of this app runs in the SDK sandbox.
 */
@Implements(value = SdkSandboxActivityAuthority.class, isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority {
	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		return false;
	}
}

/*
 * Callbacks run before and after a rebound spring system integrates.
 */
package com.talmeren.study.view.toggleBtn;

import com.facebook.rebound.BaseSpringSystem;

public interface SpringSystemListener {
	void onBeforeIntegrate(BaseSpringSystem springSystem);

	void onAfterIntegrate(BaseSpringSystem springSystem);
}

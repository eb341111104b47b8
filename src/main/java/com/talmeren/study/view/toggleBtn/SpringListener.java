/*
 * Callbacks for a rebound Spring's updates, rest, activation and end-state changes.
 */
package com.talmeren.study.view.toggleBtn;

import com.facebook.rebound.Spring;

public interface SpringListener {
	void onSpringUpdate(Spring spring);

	void onSpringAtRest(Spring spring);

	void onSpringActivate(Spring spring);

	void onSpringEndStateChange(Spring spring);
}

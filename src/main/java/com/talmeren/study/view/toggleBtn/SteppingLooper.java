/*
 * Spring looper advanced by hand: each step adds the given milliseconds to a running clock, loops
 * the spring system once and reports whether it is idle.
 */
package com.talmeren.study.view.toggleBtn;

import com.facebook.rebound.SpringLooper;

public class SteppingLooper extends SpringLooper {
	private long mLastTime;
	private boolean mStarted;

	@Override
	public void start() {
		mStarted = true;
		mLastTime = 0;
	}

	public boolean step(long timeByMillis) {
		if (mSpringSystem == null || !mStarted) {
			return false;
    }
    long time = mLastTime + timeByMillis;
    mSpringSystem.loop(time);
    mLastTime = time;
    return mSpringSystem.getIsIdle();
  }

	@Override
	public void stop() {
		mStarted = false;
	}
}

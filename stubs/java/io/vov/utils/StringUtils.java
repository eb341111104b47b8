/*
 * Stand-in for StringUtils of the Vitamio video player library (io.vov.utils), which can't be had
 * here (see io.vov.vitamio.LibsChecker). Only what the app uses.
 */
package io.vov.utils;

import java.util.Locale;

public class StringUtils {

	/** A play time in milliseconds as "mm:ss", or "hh:mm:ss" from one hour on. */
	public static String generateTime(long time) {
		long totalSeconds = time / 1000;
		long seconds = totalSeconds % 60;
		long minutes = totalSeconds / 60 % 60;
		long hours = totalSeconds / 3600;
		if (hours > 0) {
			return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
		}
		return String.format(Locale.US, "%02d:%02d", minutes, seconds);
	}
}

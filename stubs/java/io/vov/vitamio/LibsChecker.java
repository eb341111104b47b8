/*
 * Stand-in for Vitamio's LibsChecker (the Vitamio video player library, which can't be had here:
 * it plays through its own native ARM decoders). Vitamio unpacks those decoders on first start
 * and this check says whether they are ready. Here the host's own media player plays the video
 * (see widget.VideoView), so nothing needs unpacking and the check always passes.
 */
package io.vov.vitamio;

import android.app.Activity;

public class LibsChecker {

	public static boolean checkVitamioLibs(Activity context) {
		return true;
	}
}

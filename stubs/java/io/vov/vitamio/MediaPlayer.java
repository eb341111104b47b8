/*
 * Stand-in for Vitamio's MediaPlayer (the Vitamio video player library, which can't be had here:
 * it plays through its own native decoders). Only what the app uses: the listener interfaces it
 * implements and the info codes it reads. widget.VideoView passes one of these to the listeners;
 * the app never calls it.
 */
package io.vov.vitamio;

public class MediaPlayer {

	/** Playback paused to fill the buffer (the same code as the platform's). */
	public static final int MEDIA_INFO_BUFFERING_START = 701;
	/** Playback resumes after buffering (the same code as the platform's). */
	public static final int MEDIA_INFO_BUFFERING_END = 702;
	/** The download rate of a stream changed; extra is the rate in kb/s. */
	public static final int MEDIA_INFO_DOWNLOAD_RATE_CHANGED = 901;

	public interface OnPreparedListener {
		void onPrepared(MediaPlayer mp);
	}

	public interface OnCompletionListener {
		void onCompletion(MediaPlayer mp);
	}

	public interface OnBufferingUpdateListener {
		void onBufferingUpdate(MediaPlayer mp, int percent);
	}

	public interface OnErrorListener {
		boolean onError(MediaPlayer mp, int what, int extra);
	}

	public interface OnInfoListener {
		boolean onInfo(MediaPlayer mp, int what, int extra);
	}

	public interface OnVideoSizeChangedListener {
		void onVideoSizeChanged(MediaPlayer mp, int width, int height);
	}

	public interface OnSeekCompleteListener {
		void onSeekComplete(MediaPlayer mp);
	}
}

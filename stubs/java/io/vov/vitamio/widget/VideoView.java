/*
 * Stand-in for Vitamio's VideoView (the Vitamio video player library, which can't be had here: it
 * plays through its own native decoders). This one holds the platform's android.widget.VideoView,
 * so the host's media player plays the video (under Robolectric, its media shadows), and passes
 * the platform player's events on to the Vitamio listeners the app sets. It wraps rather than
 * extends the platform view because Vitamio's position and duration are long.
 * Only what the app uses.
 */
package io.vov.vitamio.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.widget.FrameLayout;

import io.vov.vitamio.MediaPlayer;

public class VideoView extends FrameLayout {

	/** The picture at its own size. */
	public static final int VIDEO_LAYOUT_ORIGIN = 0;
	/** The whole picture, as large as fits. */
	public static final int VIDEO_LAYOUT_SCALE = 1;
	/** The picture over the whole view (the platform view keeps its proportions, so as far as they allow). */
	public static final int VIDEO_LAYOUT_STRETCH = 2;
	/** The picture over the whole view in its proportions; what overflows is cut off. */
	public static final int VIDEO_LAYOUT_ZOOM = 3;

	private final android.widget.VideoView video;
	/** Handed to the app's listeners in place of the platform player. */
	private final MediaPlayer player = new MediaPlayer();

	private MediaPlayer.OnPreparedListener onPreparedListener;
	private MediaPlayer.OnCompletionListener onCompletionListener;
	private MediaPlayer.OnBufferingUpdateListener onBufferingUpdateListener;
	private MediaPlayer.OnErrorListener onErrorListener;
	private MediaPlayer.OnInfoListener onInfoListener;

	private int bufferPercentage;
	/** Vitamio plays what it opened as soon as it is prepared, unless paused or stopped before. */
	private boolean startWhenPrepared;
	/** Vitamio tells a video as playing only once it is prepared. */
	private boolean prepared;
	private int videoWidth;
	private int videoHeight;

	public VideoView(Context context) {
		this(context, null);
	}

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		video = new android.widget.VideoView(context);
		addView(video, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));

		video.setOnPreparedListener(new android.media.MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(android.media.MediaPlayer mp) {
				// Robolectric's VideoView shadow reports this without a player.
				if (mp != null) {
					videoWidth = mp.getVideoWidth();
					videoHeight = mp.getVideoHeight();
					// The platform view keeps its buffer percentage to itself, so this view
					// listens to the player for it.
					mp.setOnBufferingUpdateListener(new android.media.MediaPlayer.OnBufferingUpdateListener() {
						@Override
						public void onBufferingUpdate(android.media.MediaPlayer mp, int percent) {
							bufferPercentage = percent;
							if (onBufferingUpdateListener != null) {
								onBufferingUpdateListener.onBufferingUpdate(player, percent);
							}
						}
					});
				}
				prepared = true;
				if (onPreparedListener != null) {
					onPreparedListener.onPrepared(player);
				}
				if (startWhenPrepared) {
					video.start();
				}
			}
		});
		video.setOnCompletionListener(new android.media.MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(android.media.MediaPlayer mp) {
				if (onCompletionListener != null) {
					onCompletionListener.onCompletion(player);
				}
			}
		});
		video.setOnErrorListener(new android.media.MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(android.media.MediaPlayer mp, int what, int extra) {
				return onErrorListener != null && onErrorListener.onError(player, what, extra);
			}
		});
		video.setOnInfoListener(new android.media.MediaPlayer.OnInfoListener() {
			@Override
			public boolean onInfo(android.media.MediaPlayer mp, int what, int extra) {
				return onInfoListener != null && onInfoListener.onInfo(player, what, extra);
			}
		});
	}

	public void setVideoURI(Uri uri) {
		bufferPercentage = 0;
		startWhenPrepared = true;
		prepared = false;
		video.setVideoURI(uri);
	}

	public void setVideoPath(String path) {
		bufferPercentage = 0;
		startWhenPrepared = true;
		prepared = false;
		video.setVideoPath(path);
	}

	public void start() {
		video.start();
	}

	public void pause() {
		startWhenPrepared = false;
		video.pause();
	}

	public boolean isPlaying() {
		return prepared && video.isPlaying();
	}

	public void stopPlayback() {
		startWhenPrepared = false;
		prepared = false;
		video.stopPlayback();
	}

	public void seekTo(long msec) {
		video.seekTo((int) msec);
	}

	/** 0 until the video is prepared and again once it is stopped, as with Vitamio. */
	public long getCurrentPosition() {
		return prepared ? video.getCurrentPosition() : 0;
	}

	public long getDuration() {
		return video.getDuration();
	}

	public int getBufferPercentage() {
		return bufferPercentage;
	}

	/**
	 * Vitamio sizes its read-ahead for streams with this. The platform player buffers by its own
	 * measure and takes no size, so the value has no use here.
	 */
	public void setBufferSize(int bufSize) {
	}

	/**
	 * Sizes the picture in the screen, which the player fills, by one of the VIDEO_LAYOUT_ modes.
	 * aspectRatio is width / height; 0 takes the video's own.
	 */
	public void setVideoLayout(int layout, float aspectRatio) {
		DisplayMetrics screen = getResources().getDisplayMetrics();
		int width = screen.widthPixels;
		int height = screen.heightPixels;
		float ratio = aspectRatio;
		if (ratio <= 0 && videoHeight > 0) {
			ratio = (float) videoWidth / videoHeight;
		}
		LayoutParams params = (LayoutParams) video.getLayoutParams();
		if (layout == VIDEO_LAYOUT_ORIGIN && videoWidth > 0) {
			params.width = videoWidth;
			params.height = videoHeight;
		} else if ((layout == VIDEO_LAYOUT_SCALE || layout == VIDEO_LAYOUT_ZOOM) && ratio > 0) {
			boolean screenWider = (float) width / height > ratio;
			// SCALE keeps the whole picture on the screen; ZOOM covers the screen and lets the
			// picture run over on the other side.
			if (screenWider == (layout == VIDEO_LAYOUT_ZOOM)) {
				params.width = width;
				params.height = (int) (width / ratio);
			} else {
				params.width = (int) (height * ratio);
				params.height = height;
			}
		} else {
			params.width = LayoutParams.MATCH_PARENT;
			params.height = LayoutParams.MATCH_PARENT;
		}
		video.setLayoutParams(params);
	}

	public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
		onPreparedListener = l;
	}

	public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
		onCompletionListener = l;
	}

	public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener l) {
		onBufferingUpdateListener = l;
	}

	public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
		onErrorListener = l;
	}

	public void setOnInfoListener(MediaPlayer.OnInfoListener l) {
		onInfoListener = l;
	}
}

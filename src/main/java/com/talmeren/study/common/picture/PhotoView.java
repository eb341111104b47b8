/*
 * The picture's transform comes from three matrices. The base matrix fits the drawable to the view
 * according to the chosen scale type, the supplementary matrix holds the user's zoom and pan, and
 * the draw matrix applies base then supplementary and is set on the ImageView in MATRIX mode. A
 * new drawable, a new size or a new scale type recomputes the base and resets the zoom. Touch
 * events go to a scale detector, a gesture detector and the drag code, and after each change
 * checkAndDisplayMatrix clamps the translation and records which horizontal edge is showing, which
 * decides when the parent gets the drag back.
 */
package com.talmeren.study.common.picture;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewParent;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;

/**
 * PhotoView：可双指缩放、双击放大、放大后拖动的ImageView。
 * setScaleType设置的是图片未缩放时的摆放方式(默认FIT_CENTER)，缩放与拖动叠加在它之上。
 * 放大后拖到图片左右边缘时，把后续的横向拖动交还给父控件(如ViewPager翻页)。
 */
public class PhotoView extends ImageView {

	/**
	 * Scales are measured on the supplementary matrix, so 1.0 is the fitted size from the scale
	 * type, not the drawable's pixel size.
	 */
	private static final float MIN_SCALE = 1.0f;
	private static final float MID_SCALE = 1.75f;
	private static final float MAX_SCALE = 3.0f;
	/**
	 * Length of a double-tap or snap-back zoom animation, in milliseconds.
	 */
	private static final int ZOOM_DURATION = 200;

	/**
	 * Edge states for mScrollEdge: NONE means the image overhangs on both sides, LEFT or RIGHT
	 * means that edge is at the view border, and BOTH means the image is no wider than the view.
	 */
	private static final int EDGE_NONE = -1;
	private static final int EDGE_LEFT = 0;
	private static final int EDGE_RIGHT = 1;
	private static final int EDGE_BOTH = 2;

	/**
	 * Base fit from the scale type; recomputed in updateBaseMatrix only.
	 */
	private Matrix mBaseMatrix;
	/**
	 * User zoom and pan, made only of uniform scales and translations; cleared whenever the base
	 * is recomputed.
	 */
	private Matrix mSuppMatrix;
	/**
	 * Base followed by supplementary; this is what is set on the view.
	 */
	private Matrix mDrawMatrix;
	/**
	 * Reused by getDisplayRect, so each call overwrites the rect returned by the one before.
	 */
	private RectF mDisplayRect;
	/**
	 * Scratch buffer for getScale, used on the UI thread only.
	 */
	private float[] mValues;
	/**
	 * The requested layout type; the superclass itself always stays in MATRIX mode.
	 */
	private ScaleType mScaleType;

	private ScaleGestureDetector mScaleDetector;
	private GestureDetector mGestureDetector;
	/**
	 * Average pointer position of the last handled event; drag deltas are measured from it.
	 */
	private float mLastX, mLastY;
	/**
	 * Pointer count of the last event; a change restarts the drag origin so that adding or lifting
	 * a finger does not make the image jump.
	 */
	private int mLastPointerCount;
	private int mScrollEdge = EDGE_BOTH;

	public PhotoView(Context context) {
		this(context, null);
	}

	public PhotoView(Context context, AttributeSet attr) {
		this(context, attr, 0);
	}

	public PhotoView(Context context, AttributeSet attr, int defStyle) {
		super(context, attr, defStyle);
		mBaseMatrix = new Matrix();
		mSuppMatrix = new Matrix();
		mDrawMatrix = new Matrix();
		mDisplayRect = new RectF();
		mValues = new float[9];
		// A scale type set while the ImageView constructor ran, through the overridden
		// setScaleType, is kept; otherwise FIT_CENTER is used.
		if (mScaleType == null) {
			mScaleType = ScaleType.FIT_CENTER;
		}
		// Calls the superclass directly because this class's setScaleType ignores MATRIX.
		super.setScaleType(ScaleType.MATRIX);

		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float scale = getScale();
				float factor = detector.getScaleFactor();
				// A NaN or infinite factor would corrupt the matrix, so the event is ignored.
				if (Float.isNaN(factor) || Float.isInfinite(factor)) {
					return false;
				}
				// 限制在最小与最大缩放之间
				float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * factor));
				// Example: scale 2.5 and factor 1.5 give 3.75, which is clamped to 3.0, so the
				// matrix is scaled by 3.0 / 2.5 = 1.2 around the finger focus.
				mSuppMatrix.postScale(target / scale, target / scale, detector.getFocusX(), detector.getFocusY());
				// Scaling around the focus can open a gap at an edge, so the translation is
				// corrected at once.
				checkAndDisplayMatrix();
				return true;
			}
		});

		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// 双击依次放大到中等、最大，再还原
				float scale = getScale();
				float target;
				// For example 1.0 goes to 1.75, 2.0 goes to 3.0, and 3.0 goes back to 1.0.
				if (scale < MID_SCALE) {
					target = MID_SCALE;
				} else if (scale < MAX_SCALE) {
					target = MAX_SCALE;
				} else {
					target = MIN_SCALE;
				}
				post(new AnimatedZoomRunnable(scale, target, e.getX(), e.getY()));
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				// Confirmed single taps arrive only after the double-tap window has passed, so a
				// double tap does not also fire a click.
				return performClick();
			}
		});
	}

	@Override
	public void setScaleType(ScaleType scaleType) {
		// MATRIX由本控件自己使用，其它的作为图片的基本摆放方式
		if (scaleType == ScaleType.MATRIX) {
			return;
		}
		mScaleType = scaleType;
		// Changing the scale type recomputes the fit and drops the current zoom.
		updateBaseMatrix();
	}

	@Override
	public ScaleType getScaleType() {
		return mScaleType;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// Every new image is fitted again and starts unzoomed.
		updateBaseMatrix();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		updateBaseMatrix();
	}

	@Override
	public void setImageURI(Uri uri) {
		super.setImageURI(uri);
		updateBaseMatrix();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The fit depends on the view size, so a resize recomputes it and also resets the zoom.
		updateBaseMatrix();
	}

	/**
	 * @return 当前放大倍数，1为未缩放
	 */
	public float getScale() {
		mSuppMatrix.getValues(mValues);
		// The supplementary matrix holds only uniform scales and translations, so its X scale is
		// the zoom and does not include the base fit.
		return mValues[Matrix.MSCALE_X];
	}

	private int getImageViewWidth() {
		// Content width inside the padding, which is the area the image is fitted to.
		return getWidth() - getPaddingLeft() - getPaddingRight();
	}

	private int getImageViewHeight() {
		return getHeight() - getPaddingTop() - getPaddingBottom();
	}

	/**
	 * 按scaleType算出图片的基本摆放，并清除缩放与拖动
	 */
	private void updateBaseMatrix() {
		if (mBaseMatrix == null) {
			// 父类构造过程中调用
			return;
		}
		Drawable d = getDrawable();
		float viewWidth = getImageViewWidth();
		float viewHeight = getImageViewHeight();
		// The zoom is cleared together with the base, so a new fit never carries an old pan over.
		mSuppMatrix.reset();
		mBaseMatrix.reset();
		// With no drawable, an unsized view or no intrinsic size, such as a color drawable
		// reporting -1, the identity is kept so the scale ratios below never divide by zero or go
		// negative.
		if (d == null || viewWidth <= 0 || viewHeight <= 0 || d.getIntrinsicWidth() <= 0
				|| d.getIntrinsicHeight() <= 0) {
			applyMatrix();
			return;
		}
		final float drawableWidth = d.getIntrinsicWidth();
		final float drawableHeight = d.getIntrinsicHeight();
		final float widthScale = viewWidth / drawableWidth;
		final float heightScale = viewHeight / drawableHeight;

		if (mScaleType == ScaleType.CENTER) {
			// CENTER only centers without scaling; a 200x100 drawable in a 400x300 view is moved
			// by (100, 100).
			mBaseMatrix.postTranslate((viewWidth - drawableWidth) / 2F, (viewHeight - drawableHeight) / 2F);
		} else if (mScaleType == ScaleType.CENTER_CROP) {
			// CENTER_CROP covers the view: for a 200x100 drawable in a 400x300 view the scales are
			// 2 and 3, so 3 is used, giving 600x300 moved by (-100, 0).
			float scale = Math.max(widthScale, heightScale);
			mBaseMatrix.postScale(scale, scale);
			mBaseMatrix.postTranslate((viewWidth - drawableWidth * scale) / 2F,
					(viewHeight - drawableHeight * scale) / 2F);
		} else if (mScaleType == ScaleType.CENTER_INSIDE) {
			// CENTER_INSIDE never enlarges, because of the cap at 1; a small image stays at its
			// own size and is centered.
			float scale = Math.min(1.0f, Math.min(widthScale, heightScale));
			mBaseMatrix.postScale(scale, scale);
			mBaseMatrix.postTranslate((viewWidth - drawableWidth * scale) / 2F,
					(viewHeight - drawableHeight * scale) / 2F);
		} else {
			RectF src = new RectF(0, 0, drawableWidth, drawableHeight);
			RectF dst = new RectF(0, 0, viewWidth, viewHeight);
			Matrix.ScaleToFit fit;
			if (mScaleType == ScaleType.FIT_START) {
				fit = Matrix.ScaleToFit.START;
			} else if (mScaleType == ScaleType.FIT_END) {
				fit = Matrix.ScaleToFit.END;
			} else if (mScaleType == ScaleType.FIT_XY) {
				fit = Matrix.ScaleToFit.FILL;
			} else {
				// FIT_CENTER and any other type not handled above map to centered fitting.
				fit = Matrix.ScaleToFit.CENTER;
			}
			mBaseMatrix.setRectToRect(src, dst, fit);
		}
		applyMatrix();
	}

	private void applyMatrix() {
		mDrawMatrix.set(mBaseMatrix);
		// postConcat applies the supplementary matrix after the base, so zoom and pan act in view
		// coordinates on the already fitted image.
		mDrawMatrix.postConcat(mSuppMatrix);
		setImageMatrix(mDrawMatrix);
	}

	private RectF getDisplayRect(Matrix matrix) {
		Drawable d = getDrawable();
		if (d == null) {
			return null;
		}
		// The drawable's intrinsic bounds mapped through the matrix give the image's rectangle in
		// view coordinates.
		mDisplayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		matrix.mapRect(mDisplayRect);
		return mDisplayRect;
	}

	/**
	 * 图片比视图小时居中，比视图大时不留出空白；并记下横向是否到了边缘
	 */
	private void checkAndDisplayMatrix() {
		mDrawMatrix.set(mBaseMatrix);
		mDrawMatrix.postConcat(mSuppMatrix);
		RectF rect = getDisplayRect(mDrawMatrix);
		if (rect != null) {
			final float height = rect.height(), width = rect.width();
			final int viewHeight = getImageViewHeight();
			final int viewWidth = getImageViewWidth();
			float deltaX = 0, deltaY = 0;

			// A shorter image is centered vertically; a taller one is moved only to close a gap.
			// For example, in an 800 px view, an image 600 px high with top 50 gets deltaY = 100 -
			// 50 = 50, which puts its top at 100.
			if (height <= viewHeight) {
				deltaY = (viewHeight - height) / 2 - rect.top;
			} else if (rect.top > 0) {
				deltaY = -rect.top;
			} else if (rect.bottom < viewHeight) {
				deltaY = viewHeight - rect.bottom;
			}

			if (width <= viewWidth) {
				deltaX = (viewWidth - width) / 2 - rect.left;
				mScrollEdge = EDGE_BOTH;
			} else if (rect.left >= 0) {
				deltaX = -rect.left;
				mScrollEdge = EDGE_LEFT;
			} else if (rect.right <= viewWidth) {
				deltaX = viewWidth - rect.right;
				mScrollEdge = EDGE_RIGHT;
			} else {
				mScrollEdge = EDGE_NONE;
			}
			// The correction is written into the supplementary matrix, so the next gesture starts
			// from the clamped position.
			mSuppMatrix.postTranslate(deltaX, deltaY);
		}
		applyMatrix();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Without a drawable there is nothing to zoom, so ImageView's normal handling is used.
		if (getDrawable() == null) {
			return super.onTouchEvent(ev);
		}
		ViewParent parent = getParent();
		// Both detectors see every event before the drag code below reads it.
		mScaleDetector.onTouchEvent(ev);
		mGestureDetector.onTouchEvent(ev);

		// 用所有手指的中点计算拖动，手指数变化时重新开始
		float x = 0, y = 0;
		final int pointerCount = ev.getPointerCount();
		for (int i = 0; i < pointerCount; i++) {
			x += ev.getX(i);
			y += ev.getY(i);
		}
		// For example, fingers at (100, 200) and (300, 400) give a center of (200, 300).
		x /= pointerCount;
		y /= pointerCount;
		if (pointerCount != mLastPointerCount) {
			mLastX = x;
			mLastY = y;
			mLastPointerCount = pointerCount;
		}

		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			if (parent != null) {
				// Claims the gesture at once so a parent such as a ViewPager does not intercept it
				// while the image is being dragged.
				parent.requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = x - mLastX;
			float dy = y - mLastY;
			// During a pinch the image moves only through the scale focus, so moving the finger
			// center does not also pan it.
			if (!mScaleDetector.isInProgress()) {
				mSuppMatrix.postTranslate(dx, dy);
				checkAndDisplayMatrix();
				// 已到边缘时让父控件处理横向拖动
				if (parent != null && pointerCount == 1 && (mScrollEdge == EDGE_BOTH
						|| (mScrollEdge == EDGE_LEFT && dx >= 1f) || (mScrollEdge == EDGE_RIGHT && dx <= -1f))) {
					// Only a single finger hands back, and only when moving away from the reached
					// edge by at least 1 px: rightward at the left edge, leftward at the right
					// edge, or any move when the whole width fits.
					parent.requestDisallowInterceptTouchEvent(false);
				}
			}
			mLastX = x;
			mLastY = y;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Resetting the count makes the next event start a new drag origin.
			mLastPointerCount = 0;
			// 缩得比原图小时弹回
			if (getScale() < MIN_SCALE) {
				// The snap-back zooms around the view center, not the last finger position.
				post(new AnimatedZoomRunnable(getScale(), MIN_SCALE, getWidth() / 2f, getHeight() / 2f));
			}
			break;
		default:
			break;
		}
		// All events are consumed while a drawable is shown, so the detectors receive the whole
		// gesture.
		return true;
	}

	/**
	 * 以(focalX, focalY)为中心，把缩放从currentZoom逐帧变到targetZoom
	 */
	private class AnimatedZoomRunnable implements Runnable {
		private final Interpolator mInterpolator = new AccelerateDecelerateInterpolator();
		private final float mFocalX, mFocalY;
		private final long mStartTime;
		private final float mZoomStart, mZoomEnd;

		AnimatedZoomRunnable(float currentZoom, float targetZoom, float focalX, float focalY) {
			mFocalX = focalX;
			mFocalY = focalY;
			mStartTime = SystemClock.uptimeMillis();
			mZoomStart = currentZoom;
			mZoomEnd = targetZoom;
		}

		@Override
		public void run() {
			// Fraction of the duration that has passed, capped at 1; 100 ms into a 200 ms
			// animation gives 0.5, and the accelerate-decelerate curve also maps 0.5 to 0.5.
			float t = Math.min(1f, (SystemClock.uptimeMillis() - mStartTime) / (float) ZOOM_DURATION);
			t = mInterpolator.getInterpolation(t);
			float scale = mZoomStart + t * (mZoomEnd - mZoomStart);
			// postScale multiplies, so the ratio to the current zoom is applied; going from 1.5 to
			// 1.75 scales by about 1.167.
			float deltaScale = scale / getScale();
			mSuppMatrix.postScale(deltaScale, deltaScale, mFocalX, mFocalY);
			checkAndDisplayMatrix();
			if (t < 1f) {
				// The runnable reschedules itself until the interpolated value reaches the end,
				// and the last frame lands exactly on the target zoom.
				Compat.postOnAnimation(PhotoView.this, this);
			}
		}
	}
}

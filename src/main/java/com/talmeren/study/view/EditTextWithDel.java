/*
 * An EditText that draws a clear icon in the right compound-drawable slot while it has focus and
 * holds text. Releasing a touch over that icon empties the text. A TextWatcher and onFocusChanged
 * both call setDrawable to keep the icon in step. The optional listener hears of every text change
 * and, separately, of each clear done by the icon.
 */
package com.talmeren.study.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * EditTextWithDel：有内容且获得焦点时右侧显示删除图标，点击图标清空内容
 */
public class EditTextWithDel extends EditText {

	/**
	 * 内容改变与清空的回调
	 */
	public interface AfterTextChangedLisener {
		/**
		 * @param s
		 *            改变后的内容
		 * @param temp
		 *            本次改变时的文字
		 */
		void afterTextChanged(Editable s, CharSequence temp);

		/** 点击删除图标清空了内容 */
		void clearContent();
	}

	private Drawable mDelDrawable;
	private AfterTextChangedLisener mLisener;
	private CharSequence temp;

	public EditTextWithDel(Context context) {
		super(context);
		init(context);
	}

	public EditTextWithDel(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public EditTextWithDel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		// Converts 20dp to pixels, rounded to nearest: at density 1.5 this gives (int) 30.5 = 30,
		// and the icon uses that size on both sides.
		int size = (int) (20 * context.getResources().getDisplayMetrics().density + 0.5f);
		mDelDrawable = new DelDrawable(size);
		mDelDrawable.setBounds(0, 0, size, size);
		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Keeps the sequence seen here so afterTextChanged can hand it on as the
				// listener's second argument.
				temp = s;
			}

			@Override
			public void afterTextChanged(Editable s) {
				setDrawable();
				if (mLisener != null) {
					// Until the first onTextChanged call temp is null, so the Editable itself is
					// passed for both arguments.
					mLisener.afterTextChanged(s, temp != null ? temp : s);
				}
			}
		});
		// Sets the starting icon state, which leaves the right slot empty until the view has focus
		// and text.
		setDrawable();
	}

	public void setAfterTextChangedLisener(AfterTextChangedLisener lisener) {
		mLisener = lisener;
	}

	// 有内容且有焦点时显示删除图标
	private void setDrawable() {
		Drawable[] drawables = getCompoundDrawables();
		// Only the right slot is replaced; the left, top and bottom drawables already on the view
		// are passed back unchanged.
		boolean show = isFocused() && length() > 0;
		setCompoundDrawables(drawables[0], drawables[1], show ? mDelDrawable : null, drawables[3]);
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		// The null check skips icon updates for any focus change that comes before init has
		// created mDelDrawable.
		if (mDelDrawable != null) {
			setDrawable();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only a release counts, and only while the icon is shown, which is judged by identity
		// against the right compound drawable.
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] == mDelDrawable
				&& mDelDrawable != null) {
			// The hit area is the icon's width measured in from the right padding edge, over the
			// full height: width 300, right padding 10 and a 30px icon accept x from 260 to 290.
			int right = getWidth() - getPaddingRight();
			int left = right - mDelDrawable.getBounds().width();
			if (event.getX() >= left && event.getX() <= right) {
				// setText runs the TextWatcher at once, so the listener gets afterTextChanged with
				// empty text before clearContent, and the icon goes away because length is now 0.
				setText("");
				if (mLisener != null) {
					mLisener.clearContent();
				}
				// Returning true keeps this release from reaching EditText's own touch handling.
				return true;
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * 灰色圆形中一个白色叉号
	 */
	private static class DelDrawable extends Drawable {
		private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final int mSize;

		DelDrawable(int size) {
			mSize = size;
		}

		@Override
		public void draw(Canvas canvas) {
			Rect b = getBounds();
			float cx = b.exactCenterX();
			float cy = b.exactCenterY();
			// The circle fills the shorter side of the bounds, and the cross arms reach 0.4 of the
			// radius from the centre with a stroke a quarter of the radius wide: a 30px icon gives
			// r 15, d 6 and stroke 3.75.
			float r = Math.min(b.width(), b.height()) / 2f;
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setColor(0xffbbbbbb);
			canvas.drawCircle(cx, cy, r, mPaint);
			mPaint.setColor(0xffffffff);
			mPaint.setStrokeWidth(r / 4);
			float d = r * 0.4f;
			canvas.drawLine(cx - d, cy - d, cx + d, cy + d, mPaint);
			canvas.drawLine(cx - d, cy + d, cx + d, cy - d, mPaint);
		}

		@Override
		public int getIntrinsicWidth() {
			return mSize;
		}

		@Override
		public int getIntrinsicHeight() {
			return mSize;
		}

		@Override
		public void setAlpha(int alpha) {
			mPaint.setAlpha(alpha);
		}

		@Override
		public void setColorFilter(ColorFilter cf) {
			mPaint.setColorFilter(cf);
		}

		@Override
		public int getOpacity() {
			// TRANSLUCENT because the corners outside the circle are left undrawn.
			return PixelFormat.TRANSLUCENT;
		}
	}
}

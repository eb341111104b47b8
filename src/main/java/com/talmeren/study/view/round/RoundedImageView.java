/*
 * An ImageView that paints its image through a BitmapShader clipped to a rounded rectangle or an
 * oval, with an optional stroke border. onDraw first draws any captured background clipped to the
 * padded content shape. It then gets a bitmap for the current drawable from getShaderBitmap, which
 * caches it per drawable. A shader matrix built from the drawable bounds, the image matrix and the
 * padding places the bitmap where ImageView would. When no bitmap can be had, it falls back to
 * normal ImageView drawing plus a border.
 */
package com.talmeren.study.view.round;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.talmeren.study.R;

/**
 * RoundedImageView：把图片画成圆角矩形或椭圆(oval)，可带边框。
 * 属性：corner_radius、border_width、border_color、mutate_background(背景也裁成同样形状)、oval。
 */
public class RoundedImageView extends ImageView {

	private float mCornerRadius = 0;
	private float mBorderWidth = 0;
	private int mBorderColor = 0xff000000;
	private boolean mOval = false;
	private boolean mMutateBackground = false;
	private Drawable mRoundBackground;

	private final Paint mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix mShaderMatrix = new Matrix();
	private final RectF mDrawRect = new RectF();
	private final RectF mContentRect = new RectF();
	private final Path mPath = new Path();

	private Drawable mShaderDrawable;
	private Bitmap mShaderBitmap;
	private BitmapShader mShader;

	public RoundedImageView(Context context) {
		super(context);
		init();
	}

	public RoundedImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundedImageView, defStyle, 0);
		mCornerRadius = a.getDimension(R.styleable.RoundedImageView_corner_radius, 0);
		mBorderWidth = a.getDimension(R.styleable.RoundedImageView_border_width, 0);
		mBorderColor = a.getColor(R.styleable.RoundedImageView_border_color, 0xff000000);
		mMutateBackground = a.getBoolean(R.styleable.RoundedImageView_mutate_background, false);
		mOval = a.getBoolean(R.styleable.RoundedImageView_oval, false);
		a.recycle();
		if (mMutateBackground) {
			// 背景改由onDraw按同样形状画出
			mRoundBackground = getBackground();
			setBackgroundDrawable(null);
		}
		init();
	}

	private void init() {
		mBorderPaint.setStyle(Paint.Style.STROKE);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		mContentRect.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
				getHeight() - getPaddingBottom());
		// A content area of zero or negative size, as when padding is wider than the view, draws
		// nothing at all, not even the background.
		if (mContentRect.width() <= 0 || mContentRect.height() <= 0) {
			return;
		}
		if (mRoundBackground != null) {
			mPath.reset();
			addShape(mPath, mContentRect);
			canvas.save();
			canvas.clipPath(mPath);
			// The background covers the whole view but shows only inside the shape of the padded
			// content rect.
			mRoundBackground.setBounds(0, 0, getWidth(), getHeight());
			mRoundBackground.draw(canvas);
			canvas.restore();
		}

		Drawable d = getDrawable();
		Bitmap bitmap = getShaderBitmap(d);
		if (bitmap == null) {
			super.onDraw(canvas);
			drawBorder(canvas, mContentRect);
			return;
		}

		// 图片在视图中的位置：padding + ImageView按scaleType算出的矩阵 + drawable的bounds
		Rect bounds = d.getBounds();
		// Bounds of zero size fall back to the bitmap's own size, which gives a scale of 1.
		int bw = bounds.width() > 0 ? bounds.width() : bitmap.getWidth();
		int bh = bounds.height() > 0 ? bounds.height() : bitmap.getHeight();
		mShaderMatrix.reset();
		// Scale is applied first, then the bounds offset, the image matrix and the padding in that
		// order: a 100x50 bitmap in 200x100 bounds at (0,0) is scaled by 2 on both axes before
		// ImageView's own matrix moves it.
		mShaderMatrix.setScale((float) bw / bitmap.getWidth(), (float) bh / bitmap.getHeight());
		mShaderMatrix.postTranslate(bounds.left, bounds.top);
		mShaderMatrix.postConcat(getImageMatrix());
		mShaderMatrix.postTranslate(getPaddingLeft(), getPaddingTop());
		// mShader is non-null here because getShaderBitmap set it together with the bitmap it
		// returned.
		mShader.setLocalMatrix(mShaderMatrix);

		mDrawRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
		// Mapping the bitmap rect through the same matrix gives the image's area in the view.
		// Intersecting it with the content rect cuts an oversized image at the padding edges, and
		// the shape and border follow this trimmed rect.
		mShaderMatrix.mapRect(mDrawRect);
		// If the image lies wholly outside the content area, nothing is drawn, not even the
		// border.
		if (!mDrawRect.intersect(mContentRect)) {
			return;
		}
		mBitmapPaint.setShader(mShader);
		if (mOval) {
			canvas.drawOval(mDrawRect, mBitmapPaint);
		} else {
			canvas.drawRoundRect(mDrawRect, mCornerRadius, mCornerRadius, mBitmapPaint);
		}
		drawBorder(canvas, mDrawRect);
	}

	private void addShape(Path path, RectF rect) {
		if (mOval) {
			path.addOval(rect, Path.Direction.CW);
		} else {
			path.addRoundRect(rect, mCornerRadius, mCornerRadius, Path.Direction.CW);
		}
	}

	private void drawBorder(Canvas canvas, RectF rect) {
		if (mBorderWidth <= 0) {
			return;
		}
		mBorderPaint.setColor(mBorderColor);
		mBorderPaint.setStrokeWidth(mBorderWidth);
		// The rect is inset by half the stroke because a stroke is centred on its path, and this
		// keeps the border inside rect. The corner radius shrinks by the same half: radius 10 and
		// width 4 give inset 2 and radius 8.
		float half = mBorderWidth / 2;
		RectF r = new RectF(rect.left + half, rect.top + half, rect.right - half, rect.bottom - half);
		if (mOval) {
			canvas.drawOval(r, mBorderPaint);
		} else {
			float radius = Math.max(0, mCornerRadius - half);
			canvas.drawRoundRect(r, radius, radius, mBorderPaint);
		}
	}

	/**
	 * 取得当前图片的Bitmap；不是BitmapDrawable时画到一张Bitmap上，同一个drawable只画一次
	 */
	private Bitmap getShaderBitmap(Drawable d) {
		// A null drawable clears the cache, so a later drawable is never matched against a stale
		// one.
		if (d == null) {
			mShaderDrawable = null;
			mShaderBitmap = null;
			mShader = null;
			return null;
		}
		// The cache is keyed on the drawable instance, and the same instance gets back the stored
		// bitmap without being drawn again.
		if (d == mShaderDrawable && mShaderBitmap != null) {
			return mShaderBitmap;
		}
		Bitmap bitmap = null;
		if (d instanceof BitmapDrawable) {
			bitmap = ((BitmapDrawable) d).getBitmap();
		} else {
			// A non-bitmap drawable is drawn once at its intrinsic size, or at its current bounds
			// when the intrinsic size is not positive. If both are zero no bitmap is made, and
			// onDraw falls back to ImageView drawing.
			int w = d.getIntrinsicWidth() > 0 ? d.getIntrinsicWidth() : d.getBounds().width();
			int h = d.getIntrinsicHeight() > 0 ? d.getIntrinsicHeight() : d.getBounds().height();
			if (w > 0 && h > 0) {
				bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
				Canvas c = new Canvas(bitmap);
				// Bounds are saved and restored so that drawing into the bitmap does not move the
				// drawable for ImageView.
				Rect old = new Rect(d.getBounds());
				d.setBounds(0, 0, w, h);
				d.draw(c);
				d.setBounds(old);
			}
		}
		if (bitmap == null) {
			return null;
		}
		mShaderDrawable = d;
		mShaderBitmap = bitmap;
		// CLAMP repeats the edge pixels beyond the bitmap, but drawing is limited to mDrawRect,
		// which lies within the mapped bitmap.
		mShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		return bitmap;
	}
}

/*
 * A switch view drawn wholly in onDraw from one value between 0 (off) and 1 (on). A rebound spring
 * drives that value: toggle sets the spring's end value and calls the listener at once. The spring
 * listener, registered only while the view is attached, feeds each update into calculateEffect.
 * calculateEffect clamps the value, blends the border colour and invalidates. setToggleOn and
 * setToggleOff jump straight to the end state with no animation, and colours and border width come
 * from XML attributes with the field values as defaults.
 */
package com.talmeren.study.view.toggleBtn;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringSystem;
import com.facebook.rebound.SpringUtil;
import com.talmeren.study.R;

/**
 * ToggleButton：开关控件，点击切换并回调OnToggleChanged，圆点用rebound弹簧动画移动。
 * setToggleOn/setToggleOff只改变显示状态，不回调。
 */
public class ToggleButton extends View {

	public interface OnToggleChanged {
		void onToggle(boolean on);
	}

	private SpringSystem springSystem;
	private Spring spring;

	/** 开启时的底色 */
	private int onColor = 0xff4ebb7f;
	/** 关闭时的边框色 */
	private int offBorderColor = 0xffdadbda;
	/** 关闭时的底色 */
	private int offColor = 0xffffffff;
	/** 圆点颜色 */
	private int spotColor = 0xffffffff;
	/** 当前边框色(在offBorderColor与onColor之间过渡) */
	private int borderColor = offBorderColor;
	/**
	 * The default is 2 raw pixels unless the borderWidth attribute supplies a dimension.
	 */
	private int borderWidth = 2;

	private Paint paint;
	private boolean toggleOn = false;
	private OnToggleChanged listener;

	private float radius;
	/** 弹簧当前值，0关闭，1开启 */
	private float value;
	private final RectF rect = new RectF();

	public ToggleButton(Context context) {
		super(context);
		setup(null);
	}

	public ToggleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setup(attrs);
	}

	public ToggleButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setup(attrs);
	}

	private void setup(AttributeSet attrs) {
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeCap(Paint.Cap.ROUND);

		springSystem = SpringSystem.create();
		spring = springSystem.createSpring();
		// The spring may pass beyond its end value, so calculateEffect clamps it to 0..1 before
		// anything is drawn.
		spring.setSpringConfig(SpringConfig.fromOrigamiTensionAndFriction(50, 7));

		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				toggle();
			}
		});

		// Attributes absent from the XML keep the defaults already in the fields.
		TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.ToggleButton);
		offBorderColor = typedArray.getColor(R.styleable.ToggleButton_offBorderColor, offBorderColor);
		onColor = typedArray.getColor(R.styleable.ToggleButton_onColor, onColor);
		spotColor = typedArray.getColor(R.styleable.ToggleButton_spotColor, spotColor);
		offColor = typedArray.getColor(R.styleable.ToggleButton_offColor, offColor);
		borderWidth = typedArray.getDimensionPixelSize(R.styleable.ToggleButton_borderWidth, borderWidth);
		typedArray.recycle();
		// borderColor was set from the field default of offBorderColor, so it is reset here after
		// the attribute may have changed that colour.
		borderColor = offBorderColor;
	}

	private final SimpleSpringListener springListener = new SimpleSpringListener() {
		@Override
		public void onSpringUpdate(Spring spring) {
			calculateEffect(spring.getCurrentValue());
		}
	};

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The listener is added on attach and removed on detach, so spring updates reach the
		// drawing only while the view is attached.
		spring.addListener(springListener);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		spring.removeListener(springListener);
	}

	/**
	 * 切换开关(有动画)并回调监听
	 */
	public void toggle() {
		toggleOn = !toggleOn;
		// The listener is called at once with the new state, before the animation has finished.
		spring.setEndValue(toggleOn ? 1 : 0);
		if (listener != null) {
			listener.onToggle(toggleOn);
		}
	}

	/**
	 * 设为开启，不回调监听
	 */
	public void setToggleOn() {
		toggleOn = true;
		// calculateEffect is also called directly, so the drawing updates even while the spring
		// listener is not attached.
		spring.setCurrentValue(1);
		calculateEffect(1);
	}

	/**
	 * 设为关闭，不回调监听
	 */
	public void setToggleOff() {
		toggleOn = false;
		spring.setCurrentValue(0);
		calculateEffect(0);
	}

	/**
	 * @return true开启，false关闭
	 */
	public boolean getToggleState() {
		return toggleOn;
	}

	public void setOnToggleChanged(OnToggleChanged onToggleChanged) {
		listener = onToggleChanged;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// wrap_content时给一个默认大小 50dp x 30dp
		float density = getResources().getDisplayMetrics().density;
		// resolveSize keeps an EXACTLY size, caps the default at the parent's size under AT_MOST,
		// and uses the default when unspecified; at density 2 the default is 100x60 px.
		int w = resolveSize((int) (50 * density), widthMeasureSpec);
		int h = resolveSize((int) (30 * density), heightMeasureSpec);
		setMeasuredDimension(w, h);
	}

	private void calculateEffect(double v) {
		value = (float) SpringUtil.clamp(v, 0, 1);
		borderColor = blendColor(offBorderColor, onColor, value);
		// postInvalidate can be called from off the UI thread, unlike invalidate.
		postInvalidate();
	}

	private static int blendColor(int from, int to, float ratio) {
		// Each ARGB channel is interpolated in a straight line and truncated: a channel going from
		// 200 to 100 at ratio 0.25 gives 200 + (-100) * 0.25 = 175.
		int a = (int) (((from >>> 24) & 0xff) + (((to >>> 24) & 0xff) - ((from >>> 24) & 0xff)) * ratio);
		int r = (int) (((from >> 16) & 0xff) + (((to >> 16) & 0xff) - ((from >> 16) & 0xff)) * ratio);
		int g = (int) (((from >> 8) & 0xff) + (((to >> 8) & 0xff) - ((from >> 8) & 0xff)) * ratio);
		int b = (int) ((from & 0xff) + ((to & 0xff) - (from & 0xff)) * ratio);
		return (a << 24) | (r << 16) | (g << 8) | b;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		final float width = getWidth();
		final float height = getHeight();
		// radius is half the shorter side, so a 100x60 view gets a full-width track with round
		// ends of radius 30, centred vertically.
		radius = Math.min(width, height) * 0.5f;
		final float centerY = height * 0.5f;

		// 外框：颜色从关闭的边框色过渡到开启色
		rect.set(0, centerY - radius, width, centerY + radius);
		paint.setColor(borderColor);
		canvas.drawRoundRect(rect, radius, radius, paint);

		// 关闭时的内芯，开启过程中向中间收缩
		final float shrink = 1 - value;
		// shrink goes from 1 when off to 0 when on, so the off-coloured inner pill shrinks toward
		// the centre and leaves the track filled with borderColor; at value 1 it is skipped.
		if (shrink > 0) {
			// At full size the inner pill is inset by borderWidth: 100x60 with border 2 gives
			// half-width 48 and half-height 28 at value 0, and 24 and 14 at value 0.5.
			float halfW = (width * 0.5f - borderWidth) * shrink;
			float halfH = (radius - borderWidth) * shrink;
			rect.set(width * 0.5f - halfW, centerY - halfH, width * 0.5f + halfW, centerY + halfH);
			paint.setColor(offColor);
			canvas.drawRoundRect(rect, halfH, halfH, paint);
		}

		// 圆点：从左端移到右端
		final float spotR = radius - borderWidth;
		// The spot's centre moves from radius to width minus radius, and its radius is radius
		// minus borderWidth: width 100 and radius 30 take it from x 30 to x 70.
		final float spotX = radius + (width - 2 * radius) * value;
		paint.setColor(spotColor);
		canvas.drawCircle(spotX, centerY, spotR, paint);
	}
}

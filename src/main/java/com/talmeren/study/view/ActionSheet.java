/*
 * Shows a bottom menu with an optional title, option buttons and a cancel button over a dimmed
 * backdrop, managed as a Fragment that has no view of its own. Builder packs the texts and flags
 * into the argument Bundle and calls show, which adds the fragment with a back-stack entry.
 * onCreateView reads the theme attributes, builds the overlay, attaches it to the activity's
 * DecorView and animates it in. Every way out (a button, the backdrop, the back key or dismiss)
 * pops the back stack. onDestroyView then animates the overlay out, removes it after the fade, and
 * tells the listener whether an option was chosen.
 */
package com.talmeren.study.view;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talmeren.study.R;

/**
 * ActionSheet：从屏幕底部弹出的选择菜单（标题、若干按钮、取消按钮）。
 * 它是一个没有自身界面的Fragment，显示时把菜单加到Activity的DecorView上。
 * 外观取自主题的actionSheetStyle或主题本身的ActionSheet属性（如ActionSheetStyleIOS7）。
 */
public class ActionSheet extends Fragment implements View.OnClickListener {

	/**
	 * For an option click, onOtherButtonClick runs first; onDismiss follows later from
	 * onDestroyView for every kind of close.
	 */
	public interface ActionSheetListener {
		/**
		 * @param isCancel
		 *            true表示没有选择任何按钮(点取消、点外面或返回键)
		 */
		void onDismiss(ActionSheet actionSheet, boolean isCancel);

		/**
		 * @param index
		 *            setOtherButtonTitles中按钮的下标
		 */
		void onOtherButtonClick(ActionSheet actionSheet, int index);
	}

	/**
	 * Bundle keys shared by Builder.show and the getArguments reads; a change on one side must be
	 * matched on the other.
	 */
	private static final String ARG_TITLE = "title";
	private static final String ARG_CANCEL_BUTTON_TITLE = "cancel_button_title";
	private static final String ARG_OTHER_BUTTON_TITLES = "other_button_titles";
	private static final String ARG_CANCELABLE_ONTOUCHOUTSIDE = "cancelable_ontouchoutside";
	private static final String TAG = "actionSheet";
	/**
	 * The panel slide takes 200 ms and the backdrop fade 300 ms; onDestroyView waits
	 * ALPHA_DURATION, the longer of the two, before detaching the overlay.
	 */
	private static final int TRANSLATE_DURATION = 200;
	private static final int ALPHA_DURATION = 300;
	/**
	 * Tag of the cancel button; option buttons carry their index 0..n-1, so -1 never collides with
	 * one.
	 */
	private static final int CANCEL_TAG = -1;

	/**
	 * True whenever the sheet is not showing; it starts true so the first show is allowed, and it
	 * stops show and dismiss from running twice.
	 */
	private boolean mDismissed = true;
	/**
	 * Stays true unless an option button is clicked, and is passed to onDismiss.
	 */
	private boolean isCancel = true;
	private ActionSheetListener mListener;
	private View mView;
	private LinearLayout mPanel;
	/**
	 * The DecorView the overlay is added to, kept so the same overlay can be removed later.
	 */
	private ViewGroup mGroup;
	private View mBg;

	// 样式
	private Drawable mBackground;
	private Drawable mCancelButtonBackground;
	private Drawable mOtherButtonTopBackground;
	private Drawable mOtherButtonMiddleBackground;
	private Drawable mOtherButtonBottomBackground;
	private Drawable mOtherButtonSingleBackground;
	private int mCancelButtonTextColor;
	private int mOtherButtonTextColor;
	private int mPadding;
	private int mOtherButtonSpacing;
	private int mCancelButtonMarginTop;
	private float mTextSize;
	private int mPaddingBottom;

	public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
		return new Builder(context, fragmentManager);
	}

	/**
	 * Ignored while the sheet is already showing.
	 */
	public void show(FragmentManager manager, String tag) {
		if (!mDismissed) {
			return;
		}
		mDismissed = false;
		FragmentTransaction ft = manager.beginTransaction();
		// Added without a container id, so nothing the fragment itself returns is placed anywhere;
		// the visible overlay is built by hand in onCreateView.
		ft.add(this, tag);
		// 放入回退栈，按返回键即关闭
		ft.addToBackStack(null);
		ft.commit();
	}

	public void dismiss() {
		if (mDismissed) {
			return;
		}
		mDismissed = true;
		// popBackStack is asynchronous; the teardown and the listener call happen later, in
		// onDestroyView.
		getFragmentManager().popBackStack();
	}

	public void setActionSheetListener(ActionSheetListener listener) {
		mListener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Hides the soft keyboard first so it does not cover the sheet.
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		if (imm != null && getActivity().getCurrentFocus() != null) {
			imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
		}
		// The order matters: readAttributes fills the style fields that createView and createItems
		// read, and createView creates mPanel before createItems adds children to it.
		readAttributes();
		mView = createView();
		mGroup = (ViewGroup) getActivity().getWindow().getDecorView();
		createItems();
		mGroup.addView(mView);
		// The backdrop fades from 0 to 1 while the panel slides up from one full panel height
		// below its place.
		mBg.startAnimation(createAlphaAnimation(0, 1));
		mPanel.startAnimation(createTranslateAnimation(1, 0));
		// Fragment's default returns null here, so the fragment has no view of its own and
		// everything visible lives on the DecorView.
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		// Also covers a back-key pop, which never goes through dismiss(), so show can be called
		// again afterwards.
		mDismissed = true;
		mPanel.startAnimation(createTranslateAnimation(0, 1));
		mBg.startAnimation(createAlphaAnimation(1, 0));
		// Copied into locals so the delayed removal acts on this overlay; the delay lets the exit
		// animations play before removal.
		final View view = mView;
		final ViewGroup group = mGroup;
		view.postDelayed(new Runnable() {
			@Override
			public void run() {
				group.removeView(view);
			}
		}, ALPHA_DURATION);
		// isCancel is still true after the back key, a backdrop tap or the cancel button.
		if (mListener != null) {
			mListener.onDismiss(this, isCancel);
		}
		super.onDestroyView();
	}

	private View createView() {
		FrameLayout parent = new FrameLayout(getActivity());
		parent.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		mBg = new View(getActivity());
		mBg.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		// Translucent black backdrop with alpha 136 out of 255.
		mBg.setBackgroundColor(Color.argb(136, 0, 0, 0));
		// Backdrop clicks reach onClick, which closes the sheet only when touch-outside cancel is
		// enabled.
		mBg.setOnClickListener(this);

		mPanel = new LinearLayout(getActivity());
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.BOTTOM;
		mPanel.setLayoutParams(params);
		mPanel.setOrientation(LinearLayout.VERTICAL);
		// 面板上的点击不落到背后的遮罩上
		mPanel.setClickable(true);
		mPanel.setBackgroundDrawable(mBackground);
		// Extra bottom padding comes from the paddingBottom attribute, 0 by default.
		mPanel.setPadding(mPadding, mPadding, mPadding, mPadding + mPaddingBottom);

		parent.addView(mBg);
		parent.addView(mPanel);
		return parent;
	}

	/**
	 * The title and the options form one group whose backgrounds depend on position. A title plus
	 * two options gives groupCount 3: the title is top, the first option middle and the second
	 * bottom. A lone option with no title gets the single background.
	 */
	private void createItems() {
		String title = getArguments().getString(ARG_TITLE);
		String[] titles = getArguments().getStringArray(ARG_OTHER_BUTTON_TITLES);
		int otherCount = titles == null ? 0 : titles.length;
		boolean hasTitle = title != null && title.length() > 0;
		// 标题与其它按钮组成一组，按位置取上、中、下或单个的背景
		int groupCount = otherCount + (hasTitle ? 1 : 0);
		int pos = 0;
		if (hasTitle) {
			TextView tv = new TextView(getActivity());
			tv.setText(title);
			tv.setGravity(Gravity.CENTER);
			tv.setTextColor(Color.GRAY);
			// The title text is 80% of the button text size and padded by 60% of it: 16 dp at
			// density 2 is 32 px, so the title is 25.6 px with 19 px padding.
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize * 0.8f);
			int p = (int) (mTextSize * 0.6f);
			tv.setBackgroundDrawable(getGroupBackground(pos, groupCount));
			tv.setPadding(p, p, p, p);
			mPanel.addView(tv, createItemParams(0));
			pos++;
		}
		for (int i = 0; i < otherCount; i++) {
			Button bt = new Button(getActivity());
			// This index tag is what onClick reports to onOtherButtonClick.
			bt.setTag(i);
			bt.setOnClickListener(this);
			bt.setBackgroundDrawable(getGroupBackground(pos, groupCount));
			bt.setText(titles[i]);
			bt.setTextColor(mOtherButtonTextColor);
			bt.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
			// Spacing goes above every group item except the first.
			mPanel.addView(bt, createItemParams(pos > 0 ? mOtherButtonSpacing : 0));
			pos++;
		}
		Button cancel = new Button(getActivity());
		cancel.getPaint().setFakeBoldText(true);
		cancel.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
		cancel.setTag(CANCEL_TAG);
		cancel.setBackgroundDrawable(mCancelButtonBackground);
		cancel.setText(getArguments().getString(ARG_CANCEL_BUTTON_TITLE));
		cancel.setTextColor(mCancelButtonTextColor);
		cancel.setOnClickListener(this);
		// Cancel is separated from the group by mCancelButtonMarginTop, but sits flush at the top
		// when there is neither a title nor any option.
		mPanel.addView(cancel, createItemParams(groupCount > 0 ? mCancelButtonMarginTop : 0));
	}

	private LinearLayout.LayoutParams createItemParams(int marginTop) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.topMargin = marginTop;
		return params;
	}

	/**
	 * A single-item group always takes the single background, before any position check.
	 */
	private Drawable getGroupBackground(int pos, int count) {
		if (count == 1) {
			return mOtherButtonSingleBackground;
		}
		if (pos == 0) {
			return mOtherButtonTopBackground;
		}
		if (pos == count - 1) {
			return mOtherButtonBottomBackground;
		}
		return mOtherButtonMiddleBackground;
	}

	/**
	 * Style comes from the theme's actionSheetStyle attribute. A missing drawable falls back to a
	 * plain color, and a missing size falls back to a dp default scaled by density: padding 10 dp
	 * at density 3 is 30 px.
	 */
	private void readAttributes() {
		float density = getActivity().getResources().getDisplayMetrics().density;
		TypedArray a = getActivity().getTheme().obtainStyledAttributes(null, R.styleable.ActionSheet,
				R.attr.actionSheetStyle, 0);
		mBackground = getDrawable(a, R.styleable.ActionSheet_actionSheetBackground, Color.TRANSPARENT);
		mCancelButtonBackground = getDrawable(a, R.styleable.ActionSheet_cancelButtonBackground,
				Color.WHITE);
		mOtherButtonTopBackground = getDrawable(a, R.styleable.ActionSheet_otherButtonTopBackground,
				0xfff8f8f8);
		mOtherButtonMiddleBackground = getDrawable(a,
				R.styleable.ActionSheet_otherButtonMiddleBackground, 0xfff8f8f8);
		mOtherButtonBottomBackground = getDrawable(a,
				R.styleable.ActionSheet_otherButtonBottomBackground, 0xfff8f8f8);
		mOtherButtonSingleBackground = getDrawable(a,
				R.styleable.ActionSheet_otherButtonSingleBackground, 0xfff8f8f8);
		mCancelButtonTextColor = a.getColor(R.styleable.ActionSheet_cancelButtonTextColor, 0xff007aff);
		mOtherButtonTextColor = a.getColor(R.styleable.ActionSheet_otherButtonTextColor, 0xff007aff);
		mPadding = (int) a.getDimension(R.styleable.ActionSheet_actionSheetPadding, 10 * density);
		mOtherButtonSpacing = (int) a.getDimension(R.styleable.ActionSheet_otherButtonSpacing,
				1 * density);
		mCancelButtonMarginTop = (int) a.getDimension(R.styleable.ActionSheet_cancelButtonMarginTop,
				10 * density);
		mTextSize = a.getDimension(R.styleable.ActionSheet_actionSheetTextSize, 16 * density);
		mPaddingBottom = (int) a.getDimension(R.styleable.ActionSheet_paddingBottom, 0);
		// The TypedArray must be recycled only after the last read from it.
		a.recycle();
	}

	private Drawable getDrawable(TypedArray a, int index, int defaultColor) {
		Drawable d = a.getDrawable(index);
		return d != null ? d : new ColorDrawable(defaultColor);
	}

	/**
	 * Y values are fractions of the panel's own height, with 1 fully below its resting place and 0
	 * at rest. fillAfter keeps the end state, so after the exit slide the panel stays off-screen
	 * until it is removed.
	 */
	private Animation createTranslateAnimation(float fromY, float toY) {
		TranslateAnimation an = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, fromY,
				Animation.RELATIVE_TO_SELF, toY);
		an.setDuration(TRANSLATE_DURATION);
		an.setFillAfter(true);
		return an;
	}

	private Animation createAlphaAnimation(float from, float to) {
		AlphaAnimation an = new AlphaAnimation(from, to);
		an.setDuration(ALPHA_DURATION);
		an.setFillAfter(true);
		return an;
	}

	@Override
	public void onClick(View v) {
		// Taps on the panel itself never count as backdrop taps, because the clickable panel
		// consumes them.
		if (v == mBg) {
			if (getArguments().getBoolean(ARG_CANCELABLE_ONTOUCHOUTSIDE)) {
				dismiss();
			}
			return;
		}
		// Every other view wired to this listener carries an Integer tag: the index for options,
		// CANCEL_TAG for cancel.
		int index = (Integer) v.getTag();
		if (index != CANCEL_TAG) {
			isCancel = false;
			if (mListener != null) {
				mListener.onOtherButtonClick(this, index);
			}
		}
		// Both option and cancel clicks close the sheet.
		dismiss();
	}

	/**
	 * 组装参数并显示ActionSheet
	 */
	public static class Builder {
		private Context mContext;
		private FragmentManager mFragmentManager;
		private String mTitle;
		private String mCancelButtonTitle;
		private String[] mOtherButtonTitles;
		private boolean mCancelableOnTouchOutside;
		private ActionSheetListener mListener;

		public Builder(Context context, FragmentManager fragmentManager) {
			mContext = context;
			mFragmentManager = fragmentManager;
		}

		public Builder setTitleText(String title) {
			mTitle = title;
			return this;
		}

		public Builder setCancelButtonTitle(String title) {
			mCancelButtonTitle = title;
			return this;
		}

		public Builder setOtherButtonTitles(String... titles) {
			mOtherButtonTitles = titles;
			return this;
		}

		/**
		 * Defaults to false, so backdrop taps do nothing unless this is set.
		 */
		public Builder setCancelableOnTouchOutside(boolean cancelable) {
			mCancelableOnTouchOutside = cancelable;
			return this;
		}

		public Builder setListener(ActionSheetListener listener) {
			mListener = listener;
			return this;
		}

		/**
		 * The texts and flags go into the argument Bundle, read back through getArguments when the
		 * view is built; the listener is not in the Bundle and is set directly on the instance.
		 */
		public ActionSheet show() {
			Bundle bundle = new Bundle();
			bundle.putString(ARG_TITLE, mTitle);
			bundle.putString(ARG_CANCEL_BUTTON_TITLE, mCancelButtonTitle);
			bundle.putStringArray(ARG_OTHER_BUTTON_TITLES, mOtherButtonTitles);
			bundle.putBoolean(ARG_CANCELABLE_ONTOUCHOUTSIDE, mCancelableOnTouchOutside);
			ActionSheet actionSheet = (ActionSheet) Fragment.instantiate(mContext,
					ActionSheet.class.getName(), bundle);
			actionSheet.setActionSheetListener(mListener);
			actionSheet.show(mFragmentManager, TAG);
			return actionSheet;
		}
	}
}

/*
 * Confirmation dialog built on DialogBase: a constructor stores the message and labels, and
 * onBuilding later applies the title, a 250 dip width and the button names. Each button click is
 * passed to the matching listener with code 1.
 */
package com.talmeren.study.common.dialogs;

import android.content.Context;

import com.talmeren.study.utils.DensityUtils;

public class DialogConfirm extends DialogBase {

	private String title = "提示";
	private String yes = "确定";
	private String cancle = "取消";
	private boolean hasNegative;

	/**
	 * The only constructor that always shows the negative button. It replaces all three default
	 * labels, and it does so even when null is passed.
	 */
	public DialogConfirm(Context context, String message, String title,
			String yes, String cancle) {
		super(context);
		super.setMessage(message);
		hasNegative = true;
		this.title = title;
		this.yes = yes;
		this.cancle = cancle;
	}

	public DialogConfirm(Context context, String message, boolean hasNegative) {
		super(context);
		super.setMessage(message);
		this.hasNegative = hasNegative;
	}
	
	public DialogConfirm(Context context, String message, boolean hasNegative,String title) {
		super(context);
		super.setMessage(message);
		this.hasNegative = hasNegative;
		this.title = title;
	}

	@Override
	protected void onBuilding() {
		super.setTitle(title);
		int width = DensityUtils.dip2px(mainContext, 250);
		super.setWidth(width);
		super.setNamePositiveButton(yes);
		// Without hasNegative the negative button is never named, so only the positive button is
		// set up.
		if (hasNegative)
			super.setNameNegativeButton(cancle);
	}

	@Override
	protected void onDismiss() {

	}

	@Override
	protected void OnClickNegativeButton() {
		if (onFinishListener != null) {
			onFinishListener.onClick(this, 1);
		}
	}

	@Override
	protected boolean OnClickPositiveButton() {
		if (onSuccessListener != null) {
			onSuccessListener.onClick(this, 1);
		}
		return true;
	}

}

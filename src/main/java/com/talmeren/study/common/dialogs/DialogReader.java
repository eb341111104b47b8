/*
 * Two-button prompt dialog whose title and labels keep their fixed defaults unless the
 * five-argument constructor replaces them. The positive button notifies onSuccessListener and the
 * negative one notifies onFinishListener, each with code 1.
 */
package com.talmeren.study.common.dialogs;

import android.content.Context;

import com.talmeren.study.utils.DensityUtils;

public class DialogReader extends DialogBase {

	private String btnYes = "下载";
	private String btnNo = "打开";
	private String title = "覆盖提示";

	public DialogReader(Context context, String message) {
		super(context);
		super.setMessage(message);
	}

	public DialogReader(Context context, String title, String message,
			String btnYes, String btnNo) {
		super(context);
		super.setMessage(message);
		this.title = title;
		this.btnYes = btnYes;
		this.btnNo = btnNo;
	}

	@Override
	protected void onBuilding() {
		super.setTitle(title);
		int width = DensityUtils.dip2px(mainContext, 250);
		super.setWidth(width);

		super.setNamePositiveButton(btnYes);
		// Unlike DialogConfirm, both buttons are always named here, whichever constructor was
		// used.
		super.setNameNegativeButton(btnNo);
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

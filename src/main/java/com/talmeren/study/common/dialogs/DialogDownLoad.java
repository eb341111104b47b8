/*
 * Download progress dialog. onBuilding inflates the update_progress layout into DialogBase and
 * keeps its progress bar and text view, which callers read through the getters to show progress.
 * onDismiss drops the view and both references.
 */
package com.talmeren.study.common.dialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talmeren.study.R;
import com.talmeren.study.utils.DensityUtils;

public class DialogDownLoad extends DialogBase {
	private ProgressBar mProgress;
	private TextView mProgressText;

	/**
	 * Returns null before onBuilding runs and again after onDismiss, so callers must fetch it
	 * while the dialog is shown.
	 */
	public ProgressBar getmProgress() {
		return mProgress;
	}

	public void setmProgress(ProgressBar mProgress) {
		this.mProgress = mProgress;
	}

	public TextView getmProgressText() {
		return mProgressText;
	}

	public void setmProgressText(TextView mProgressText) {
		this.mProgressText = mProgressText;
	}

	public DialogDownLoad(Context context) {
		super(context);
	}

	@Override
	protected void onBuilding() {
		super.setTitle("下载提示");
		int width = DensityUtils.dip2px(mainContext, 250);
		super.setWidth(width);

		super.setView(LayoutInflater.from(mainContext).inflate(
				R.layout.update_progress, null));
		mProgress = (ProgressBar) getView().findViewById(R.id.update_progress);
		mProgressText = (TextView) getView().findViewById(
				R.id.update_progress_text);
		// These setter calls reassign the fields that were just found and change nothing.
		setmProgress(mProgress);
		setmProgressText(mProgressText);
	}

	@Override
	protected void onDismiss() {
		super.setView(null);
		mProgressText = null;
		mProgress = null;
	}

	@Override
	protected boolean OnClickPositiveButton() {
		if (onSuccessListener != null) {
			onSuccessListener.onClick(this, 1);
		}
		return true;
	}

	@Override
	protected void OnClickNegativeButton() {
	}

}

/*
 * onCreate inflates the layout once, looks up every panel, and wires the two buttons. Each show
 * then runs onStart, which calls the subclass's onBuilding and copies the stored title, message,
 * custom view, button names and width into the layout. The setters only store values, so a change
 * takes effect on the next show and not while the dialog is on screen. onStop turns every close
 * into a call to the subclass's onDismiss.
 */
package com.talmeren.study.common.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.talmeren.study.R;

/**
 * 对话框基类，布局为 R.layout.dialog：标题、消息、自定义内容和一到两个按钮。
 * 子类在 onBuilding 中设置标题、宽度、按钮文字等，它在每次 show() 时执行；
 * 点击确定按钮时 OnClickPositiveButton 返回 true 才关闭对话框，点击取消按钮总是关闭。
 */
public abstract class DialogBase extends Dialog {

	/**
	 * These listeners are only stored here, and this class never calls them; subclasses read them
	 * through the protected fields.
	 */
	protected Context mainContext;
	protected DialogInterface.OnClickListener onSuccessListener;
	protected DialogInterface.OnClickListener onFinishListener;

	/**
	 * Each null field hides its own section in onStart; this lets one layout serve dialogs with or
	 * without a title, a message, custom content or buttons.
	 */
	private String title;
	private String message;
	private String namePositiveButton;
	private String nameNegativeButton;
	private View view;
	/**
	 * Width in pixels for the window; 0 or less keeps the width that comes from the dialog style.
	 */
	private int width = 0;

	/**
	 * These views stay null until onCreate has run, so onStart and getTitleTextView depend on the
	 * dialog having been created.
	 */
	private View topPanel, contentPanel, customPanel, bottomPanel;
	private View leftSpacer, rightSpacer;
	private TextView titleTextView;
	private TextView messageTextView;
	private FrameLayout customLayout;
	private Button positiveButton, negativeButton;

	public DialogBase(Context context) {
		super(context, R.style.MyDialogStyle);
		this.mainContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog);
		topPanel = findViewById(R.id.dialog_top);
		titleTextView = (TextView) findViewById(R.id.dialog_title);
		contentPanel = findViewById(R.id.dialog_contentPanel);
		messageTextView = (TextView) findViewById(R.id.dialog_message);
		customPanel = findViewById(R.id.dialog_customPanel);
		customLayout = (FrameLayout) findViewById(R.id.dialog_custom);
		bottomPanel = findViewById(R.id.dialog_bottom);
		leftSpacer = findViewById(R.id.dialog_leftspacer);
		rightSpacer = findViewById(R.id.dialog_rightspacer);
		positiveButton = (Button) findViewById(R.id.dialog_positivebutton);
		negativeButton = (Button) findViewById(R.id.dialog_negativebutton);

		positiveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Returning false keeps the dialog open, for example when the subclass rejects the
				// current input.
				if (OnClickPositiveButton()) {
					dismiss();
				}
			}
		});
		negativeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The subclass callback runs first, and the dismiss that follows is unconditional.
				OnClickNegativeButton();
				dismiss();
			}
		});
	}

	/**
	 * show() 时调用：先让子类构建，再把标题、消息、内容和按钮填进布局
	 */
	@Override
	protected void onStart() {
		super.onStart();
		// onBuilding must come before the visibility checks below, because the values it sets are
		// applied in this same pass.
		onBuilding();

		topPanel.setVisibility(title != null ? View.VISIBLE : View.GONE);
		titleTextView.setText(title);

		contentPanel.setVisibility(message != null ? View.VISIBLE : View.GONE);
		messageTextView.setText(message);

		// Clearing first lets a dialog be shown again without adding the same view twice; addView
		// would throw if the view still had this layout as its parent.
		customLayout.removeAllViews();
		if (view != null) {
			customLayout.addView(view);
		}
		customPanel.setVisibility(view != null ? View.VISIBLE : View.GONE);

		boolean hasPositive = namePositiveButton != null;
		boolean hasNegative = nameNegativeButton != null;
		positiveButton.setText(namePositiveButton);
		positiveButton.setVisibility(hasPositive ? View.VISIBLE : View.GONE);
		negativeButton.setText(nameNegativeButton);
		negativeButton.setVisibility(hasNegative ? View.VISIBLE : View.GONE);
		// 只有一个按钮时两侧留白，让它居中
		int spacer = hasPositive != hasNegative ? View.VISIBLE : View.GONE;
		leftSpacer.setVisibility(spacer);
		rightSpacer.setVisibility(spacer);
		// The whole button bar is hidden when neither button has a name.
		bottomPanel.setVisibility(hasPositive || hasNegative ? View.VISIBLE : View.GONE);

		// Only a positive width replaces the window width; for example setWidth(600) makes the
		// window 600 px wide.
		if (width > 0) {
			WindowManager.LayoutParams params = getWindow().getAttributes();
			params.width = width;
			getWindow().setAttributes(params);
		}
	}

	/**
	 * 对话框关闭（dismiss 或 cancel）时调用子类的 onDismiss
	 */
	@Override
	protected void onStop() {
		super.onStop();
		onDismiss();
	}

	public void SetOnSuccessListener(DialogInterface.OnClickListener listener) {
		this.onSuccessListener = listener;
	}

	public void SetOnFinishListener(DialogInterface.OnClickListener listener) {
		this.onFinishListener = listener;
	}

	/**
	 * This String overload only stores the text for the custom title view in the layout and does
	 * not set the window's own title.
	 */
	protected void setTitle(String title) {
		this.title = title;
	}

	protected void setMessage(String message) {
		this.message = message;
	}

	protected void setWidth(int width) {
		this.width = width;
	}

	protected void setNamePositiveButton(String namePositiveButton) {
		this.namePositiveButton = namePositiveButton;
	}

	protected void setNameNegativeButton(String nameNegativeButton) {
		this.nameNegativeButton = nameNegativeButton;
	}

	/**
	 * 放进对话框中部的自定义内容，null 表示没有
	 */
	protected void setView(View view) {
		this.view = view;
	}

	protected View getView() {
		return view;
	}

	/**
	 * Returns null if called before onCreate has found the view.
	 */
	protected TextView getTitleTextView() {
		return titleTextView;
	}

	/** 每次显示前构建对话框：标题、宽度、按钮、自定义内容 */
	protected abstract void onBuilding();

	/** 对话框关闭后调用 */
	protected abstract void onDismiss();

	/** 点击取消按钮，之后对话框关闭 */
	protected abstract void OnClickNegativeButton();

	/** 点击确定按钮，返回 true 时对话框关闭 */
	protected abstract boolean OnClickPositiveButton();
}

/*
 * A NumberPicker whose value range is always 0..count-1, with display strings from a WheelAdapter
 * and an optional label appended, so the item index is the picker value. refreshItems rebuilds the
 * display whenever the adapter or label changes. Every value change is passed to each registered
 * OnWheelChangedListener.
 */
package com.talmeren.study.view.wheel;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

/**
 * WheelView：滚动选择控件，基于系统的NumberPicker，内容由WheelAdapter提供，
 * 每项后面可加上单位(label)。
 */
public class WheelView extends NumberPicker {

	private WheelAdapter adapter;
	private String label;
	private boolean isCyclic = false;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	public WheelView(Context context) {
		super(context);
		init();
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// 只能滚动选择，不弹出输入法
		setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
		setOnValueChangedListener(new OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				for (OnWheelChangedListener listener : changingListeners) {
					// Listeners get the old and new indexes, not adapter values.
					listener.onChanged(WheelView.this, oldVal, newVal);
				}
			}
		});
	}

	/**
	 * 设置内容，当前项超出新的范围时取最后一项
	 */
	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		refreshItems();
	}

	/**
	 * 设置每项后面的单位，如"时"
	 */
	public void setLabel(String label) {
		this.label = label;
		refreshItems();
	}

	/**
	 * 设置是否循环滚动
	 */
	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		// isCyclic is kept so refreshItems can apply it again after the range changes.
		setWrapSelectorWheel(isCyclic);
	}

	public int getCurrentItem() {
		return getValue();
	}

	public void setCurrentItem(int index) {
		setValue(index);
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private void refreshItems() {
		if (adapter == null) {
			return;
		}
		int count = adapter.getItemsCount();
		String[] values = new String[count];
		for (int i = 0; i < count; i++) {
			String item = adapter.getItem(i);
			values[i] = label == null ? item : item + label;
		}
		// The current index is kept but capped at the new last index: index 30 with a 28-item day
		// adapter becomes 27.
		int current = Math.min(getValue(), count - 1);
		// 先清掉旧的显示值，否则范围变大时会与旧数组长度不符
		setDisplayedValues(null);
		setMinValue(0);
		setMaxValue(count - 1);
		setDisplayedValues(values);
		setValue(current);
		// Wrapping is set again once the new range is in place.
		setWrapSelectorWheel(isCyclic);
	}
}

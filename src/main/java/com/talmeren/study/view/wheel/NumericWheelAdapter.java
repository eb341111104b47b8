/*
 * Maps index i to the integer minValue + i over an inclusive range, formatted with String.format
 * when a format is given; indexes outside 0..count-1 return null.
 */
package com.talmeren.study.view.wheel;

/**
 * NumericWheelAdapter：从minValue到maxValue的整数，按format格式化
 */
public class NumericWheelAdapter implements WheelAdapter {

	private int minValue;
	private int maxValue;
	private String format;

	/**
	 * @param format
	 *            String.format的格式，如"%02d"，为null时直接显示数字
	 */
	public NumericWheelAdapter(int minValue, int maxValue, String format) {
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	@Override
	public int getItemsCount() {
		return maxValue - minValue + 1;
	}

	@Override
	public String getItem(int index) {
		if (index >= 0 && index < getItemsCount()) {
			int value = minValue + index;
			return format != null ? String.format(format, value) : Integer.toString(value);
		}
		return null;
	}

	@Override
	public int getMaximumLength() {
		// Digits of the larger absolute value, plus one for a minus sign when the range goes below
		// zero: -5..12 gives 2 + 1 = 3.
		int max = Math.max(Math.abs(maxValue), Math.abs(minValue));
		int maxLen = Integer.toString(max).length();
		if (minValue < 0) {
			maxLen++;
		}
		return maxLen;
	}
}

package com.talletia.rbt.wheeltime;

/**
 * The numbers from minValue to maxValue for a WheelView, in two digits. The wheel tells its
 * adapter which item it shows, so getValues() is the value on screen.
 */
public class NumericWheelAdapter {

	private int minValue;
	private int maxValue;
	private int current = 0;

	public NumericWheelAdapter(int minValue, int maxValue) {
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	public int getItemsCount() {
		return maxValue - minValue + 1;
	}

	public String getItem(int index) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		int value = minValue + index;
		return value < 10 && value >= 0 ? "0" + value : String.valueOf(value);
	}

	void setCurrentItem(int index) {
		current = index;
	}

	/** The value that the wheel now shows, e.g. "07". */
	public String getValues() {
		return getItem(current);
	}
}

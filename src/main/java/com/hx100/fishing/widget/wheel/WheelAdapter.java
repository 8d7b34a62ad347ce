package com.hx100.fishing.widget.wheel;

/**
 * Numeric Wheel adapter.
 */
public interface WheelAdapter {

	/**
	 * 根据给定下标位置获得wheel的当前值
	 */
	String getItem(int index);

	/**
	 * Gets items count
	 * 
	 * @return the count of wheel items
	 */
	int getItemsCount();

	/**
	 * 获得wheel中每个值的最大长度
	 */
	int getMaximumLength();

}

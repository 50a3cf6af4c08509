package com.valnenix.utils.wheel;

/*
 * 滚轮的数据
 */
public interface WheelAdapter {

	int getItemsCount();

	/*
	 * 第 index 项的文字
	 */
	String getItem(int index);
}

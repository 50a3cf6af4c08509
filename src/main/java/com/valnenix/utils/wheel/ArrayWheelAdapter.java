/*
 * Serves an array to a WheelView as text, giving null for indexes outside the array and for null
 * elements, which WheelView then skips.
 */
package com.valnenix.utils.wheel;

/*
 * 数组数据的滚轮适配器
 */
public class ArrayWheelAdapter<T> implements WheelAdapter {

	private T[] items;

	public ArrayWheelAdapter(T[] items) {
		this.items = items;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	@Override
	public String getItem(int index) {
		if (index < 0 || index >= items.length || items[index] == null) {
			return null;
		}
		return items[index].toString();
	}
}

/*
 * Callback that WheelView.setCurrentItem fires with the old and new index.
 */
package com.valnenix.utils.wheel;

/*
 * 滚轮当前项改变时的通知
 */
public interface OnWheelChangedListener {

	void onChanged(WheelView wheel, int oldValue, int newValue);
}

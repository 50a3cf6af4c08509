/*
 * Base for the app's windows: a vertical LinearLayout whose hooks onInit, onResume, onPause and
 * onActivityResult do nothing unless a subclass overrides them.
 */
package com.valnenix.utils.ui;

import android.content.Context;
import android.content.Intent;
import android.widget.LinearLayout;

/*
 * 窗口基类：一个全屏的纵向布局，由宿主 Activity 驱动生命周期
 */
public class WindowsBase extends LinearLayout {

	/*
	 * 此窗口在最上层时是否显示底部菜单
	 */
	public boolean isShowMainMenu = true;

	/*
	 * 为 true 时此窗口是 FrameParent，当前窗口由 getCurrentDialog() 给出
	 */
	public boolean isRootWindow = false;

	public WindowsBase(Context context) {
		super(context);
		setOrientation(LinearLayout.VERTICAL);
	}

	public void onInit() {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}

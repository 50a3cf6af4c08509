/*
 * Root window for child windows: construction sets isRootWindow, and getCurrentDialog() returns
 * currentDialog, which is null until assigned.
 */
package com.valnenix.utils.ui;

import android.content.Context;

/*
 * 承载子窗口的窗口：getCurrentDialog() 返回当前显示的子窗口
 */
public class FrameParent extends WindowsBase {

	protected WindowsBase currentDialog = null;

	public FrameParent(Context context) {
		super(context);
		isRootWindow = true;
	}

	public WindowsBase getCurrentDialog() {
		return currentDialog;
	}
}

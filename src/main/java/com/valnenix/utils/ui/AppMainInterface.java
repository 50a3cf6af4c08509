package com.valnenix.utils.ui;

/*
 * 主界面（MainFrameActivity）向窗口框架提供的接口
 */
public interface AppMainInterface {

	/*
	 * 显示或隐藏底部菜单
	 */
	void showMainMenu(boolean visible);
}

/*
 * Static holder through which screens reach the main frame; null until set.
 */
package com.valnenix.utils.ui;

/*
 * 全局的主界面引用（MainFrameActivity 创建时设置）
 */
public class Application {

	public static AppMainInterface appMain = null;
}

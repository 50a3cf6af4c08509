/*
 * User-facing error messages for toasts, used by the Alipay screen.
 */
package com.valnenix.config;

/*
 * 提示信息
 */
public class Text {
	public static String NetConnectFault = "网络连接失败，请检查网络";
	public static String ParseFault = "数据解析失败，请稍后再试";
}

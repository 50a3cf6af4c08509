/*
 * Checked exception that HttpClientUtils throws for I/O failures and non-200 responses.
 */
package com.valnenix.exception;

/*
 * 网络请求失败（无法连接、超时、服务器异常）
 */
public class NetConnectionException extends Exception {

	public NetConnectionException(String msg, Throwable cause) {
		super(msg, cause);
	}
}

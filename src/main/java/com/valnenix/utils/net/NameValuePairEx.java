/*
 * Immutable request parameter: its type tells HttpClientUtils whether to send text or a file part,
 * and for files the value is a local path.
 */
package com.valnenix.utils.net;

/*
 * 请求参数：普通文本或上传文件（value 为本地文件路径）
 */
public class NameValuePairEx {
	public static int TYPE_STRING = 0;
	public static int TYPE_FILE = 1;

	private int type;
	private String name;
	private String value;

	public NameValuePairEx(int type, String name, String value) {
		this.type = type;
		this.name = name;
		this.value = value;
	}

	public int getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}

/*
 * Hex-encodes the MD5 of UTF-8 text; b & 0xff keeps negative bytes as two digits, e.g. -1 gives
 * "ff"; checked exceptions are wrapped.
 */
package com.valnenix.utils;

import java.security.MessageDigest;

public class SystemUtil {

	/*
	 * MD5 摘要（32 位小写十六进制）
	 */
	public static String Md5(String text) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}

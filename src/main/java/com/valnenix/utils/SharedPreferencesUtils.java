/*
 * Stores every value as a string in one private preferences file and reads it back with getString.
 * String.valueOf turns null into "null" and numbers into text, so callers parse after reading.
 * commit writes synchronously.
 */
package com.valnenix.utils;

import android.content.Context;

/*
 * 本地保存的设置（登录信息、搜索记录）
 */
public class SharedPreferencesUtils {
	private static final String FILE_NAME = "lingjie";

	public static void put(Context context, String key, Object value) {
		context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit()
				.putString(key, String.valueOf(value)).commit();
	}

	public static String getString(Context context, String key, String defValue) {
		return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getString(key, defValue);
	}
}

/*
 * Converts dp to pixels by density with rounding, e.g. 10 dp at density 1.5 gives 15 px.
 */
package com.valnenix.utils;

import android.content.Context;

public class DensityUtil {

	/*
	 * dp 转为像素
	 */
	public static int dip2px(Context context, float dpValue) {
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}

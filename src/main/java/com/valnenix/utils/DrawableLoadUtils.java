/*
 * Downloads an image URL into a Drawable with blocking network I/O, so callers need a worker
 * thread; any exception yields null.
 */
package com.valnenix.utils;

import java.io.InputStream;
import java.net.URL;

import android.graphics.drawable.Drawable;

public class DrawableLoadUtils {

	/*
	 * 下载图片，失败时返回 null
	 */
	public static Drawable loadDrawable(String url) {
		try {
			InputStream in = new URL(url).openStream();
			Drawable drawable = Drawable.createFromStream(in, "src");
			in.close();
			return drawable;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}

/*
 * Renders a Drawable into a Bitmap, scales bitmaps, and writes them as JPEG files, scaling only
 * when the requested size differs.
 */
package com.valnenix.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

/*
 * 图片处理
 */
public class ImageUtils {

	/*
	 * Drawable 转为 Bitmap
	 */
	public static Bitmap convertBitmapToDrawable(Drawable drawable) {
		// Drawables without an intrinsic size report -1; max(1, ...) keeps createBitmap from a
		// non-positive size and gives a 1x1 bitmap.
		int w = Math.max(1, drawable.getIntrinsicWidth());
		int h = Math.max(1, drawable.getIntrinsicHeight());
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}

	public static Bitmap scaleBitmap(Bitmap bm, int width, int height) {
		return Bitmap.createScaledBitmap(bm, width, height, true);
	}

	/*
	 * 保存为 JPEG（目录不存在时创建）
	 */
	public static void saveJPEGImage(String path, Bitmap bm, int width, int height, int quality) {
		File file = new File(path);
		file.getParentFile().mkdirs();
		// The original bitmap is reused when its size already matches, avoiding a scaled copy.
		Bitmap out = (bm.getWidth() == width && bm.getHeight() == height) ? bm : scaleBitmap(bm, width, height);
		try {
			FileOutputStream fos = new FileOutputStream(file);
			// quality is the JPEG 0–100 setting; an IOException is only printed, so the caller
			// cannot tell the file was not written.
			out.compress(Bitmap.CompressFormat.JPEG, quality, fos);
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}

/*
 * Holds app-wide settings read by other classes: the server address from the system property
 * lingjie.server, the list page size, shared image-loader options built on first use, and the
 * local image directory.
 */
package com.valnenix.config;

import java.io.File;

import android.os.Environment;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.valnenix.lingjie.R;

/*
 * 配置信息：服务器地址由系统属性 lingjie.server 指定（默认本机的后台）
 */
public class Define {

	/**
	 * BASEURL and BASEADDR1 are computed from this once at class load, so changing BASEADDR later
	 * does not change them.
	 */
	public static String BASEADDR = System.getProperty("lingjie.server", "http://localhost:8086");
	public static String BASEURL = BASEADDR + "/";
	public static String BASEADDR1 = BASEADDR + "/";

	public static String key = "lingjie";
	public static String skey = "lingjie";

	/**
	 * BaseXListView turns on load-more only when a page returns at least this many rows.
	 */
	public static int CountEveryPage = 10;

	private static DisplayImageOptions options = null;

	public static DisplayImageOptions getDisplayImageOptions() {
		if (options == null) {
			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.empty_photo)
					.showImageForEmptyUri(R.drawable.empty_photo)
					.showImageOnFail(R.drawable.empty_photo)
					.cacheInMemory(true).cacheOnDisc(true).build();
		}
		return options;
	}

	/*
	 * 本地图片目录（以 / 结尾）
	 */
	public static String getPathBase() {
		File dir = new File(Environment.getExternalStorageDirectory(), "lingjie");
		// mkdirs creates missing parents and does nothing when the directory exists; its result is
		// not checked.
		dir.mkdirs();
		return dir.getAbsolutePath() + "/";
	}
}

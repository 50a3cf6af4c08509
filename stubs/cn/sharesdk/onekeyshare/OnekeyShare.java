// Stand-in for ShareSDK's share screen (sharing is not rebuilt): show() only records what would be shared.
package cn.sharesdk.onekeyshare;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class OnekeyShare {

	private static Map<String, String> lastShown;

	private final HashMap<String, String> params = new HashMap<String, String>();

	/** Test hook: the fields of the last share shown (keys title, titleUrl, text, imagePath, imageUrl, url, site, siteUrl), or null. */
	public static Map<String, String> getTestLastShown() {
		return lastShown;
	}

	public void disableSSOWhenAuthorize() {
	}

	public void setTitle(String title) {
		params.put("title", title);
	}

	public void setTitleUrl(String titleUrl) {
		params.put("titleUrl", titleUrl);
	}

	public void setText(String text) {
		params.put("text", text);
	}

	public void setImagePath(String imagePath) {
		params.put("imagePath", imagePath);
	}

	public void setImageUrl(String imageUrl) {
		params.put("imageUrl", imageUrl);
	}

	public void setUrl(String url) {
		params.put("url", url);
	}

	public void setSite(String site) {
		params.put("site", site);
	}

	public void setSiteUrl(String siteUrl) {
		params.put("siteUrl", siteUrl);
	}

	public void show(Context context) {
		lastShown = new HashMap<String, String>(params);
	}
}

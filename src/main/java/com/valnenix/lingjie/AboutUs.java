/*
 * Builds a small HTML page from the app name and a fixed description and shows it in a WebView;
 * the back image closes the screen.
 */
package com.valnenix.lingjie;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

/**
 * 关于领街: a short page about the app, shown from local text in a WebView.
 */
public class AboutUs extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xian_about_us);

		ImageView ivAboutUs_back = (ImageView) findViewById(R.id.ivAboutUs_back);
		ivAboutUs_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The app name appears both as the heading and inside the description.
		String name = getString(R.string.app_name);
		String html = "<html><body style=\"padding:12px;color:#333333\">"
				+ "<h3>" + name + "</h3>"
				+ "<p>" + name + "是一个本地生活购物应用：浏览和搜索商品，加入购物车下单，管理收货地址、订单和优惠券，并在社区里发帖交流。</p>"
				+ "</body></html>";
		WebView wv_aboutUs = (WebView) findViewById(R.id.wv_aboutUs);
		// No base URL is needed because the page loads no outside resources; "utf-8" lets the
		// Chinese text render.
		wv_aboutUs.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
	}
}

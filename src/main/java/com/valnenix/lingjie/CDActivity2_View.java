package com.valnenix.lingjie;

import android.content.Context;
import android.view.LayoutInflater;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.valnenix.utils.ui.WindowsBase;

/**
 * Shows a single web page for the item.
 */
public class CDActivity2_View extends WindowsBase {

	public CDActivity2_View(Context context,String contentURL) {
		super(context);
		LinearLayout layout  = (LinearLayout) factory.inflate(R.layout.xian_cd_activity2, null);
		this.addView(layout,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		this.contentURL = contentURL;
		WebView webView = (WebView) findViewById(R.id.wv_oauth_cd);
		// Every navigation, a redirect included, is loaded in this WebView rather than handed to
		// another app. Returning true tells the WebView the load was handled here.
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		webView.loadUrl(contentURL);
	}
	private String contentURL = "";
	private LayoutInflater factory = LayoutInflater.from(getContext());
}

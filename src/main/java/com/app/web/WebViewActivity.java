/*
 * Shows a full-screen WebView that loads the url passed in the EXTRA_URL extra.
 */
package com.app.web;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 在应用内打开服务器上的网页。
 */
public class WebViewActivity extends Activity {
	public static final String EXTRA_URL = "url";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		// A WebViewClient keeps link navigation inside this WebView instead of handing it to
		// another app.
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);
		webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
	}
}

/*
 * Shows the URL passed as the KEY_RPATH extra in a full-screen WebView with JavaScript enabled.
 */
package com.sohu.newsclientChangshaNews.comm;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sohu.newsclientChangshaNews.R;

/**
 * 在应用内打开外部链接(rurl)
 */
public class SohuWebView extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sohu_webview);
		WebView webView = (WebView) findViewById(R.id.webview2);
		webView.getSettings().setJavaScriptEnabled(true);
		// Setting a WebViewClient keeps link navigation inside this view instead of handing it to
		// an external browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra(Constants2_1.KEY_RPATH));
	}
}

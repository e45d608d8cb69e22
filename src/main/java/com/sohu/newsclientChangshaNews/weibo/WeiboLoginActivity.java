package com.sohu.newsclientChangshaNews.weibo;

import android.app.Activity;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.sohu.newsclientChangshaNews.R;
import com.sohu.newsclientChangshaNews.comm.ExpressLog;

/**
 * 登录微博账号
 */
public class WeiboLoginActivity extends Activity {

	/**
	 * Keeps the request token state between requestAccount in onStart and saveAccount in the
	 * callback, so it must stay the same instance.
	 */
	private ShareWeibo share = null;
	private LinearLayout loading = null;
	private WebView webView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.weibologin);

		loading = (LinearLayout) findViewById(R.id.fullscreen_loading);
		webView = (WebView) findViewById(R.id.weibo_webview);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webView.setWebViewClient(new weiboClient());
		
		// A missing extra gives null, which ShareWeibo matches to no service, ending in the
		// authorize-failed toast.
		String type = getIntent().getStringExtra("weibotype");

		share = new ShareWeibo(type);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// 授权码从网络取得，不能在主线程请求
		new Thread(new Runnable() {
			public void run() {
				final String url = share.requestAccount();
				runOnUiThread(new Runnable() {
					public void run() {
						try {
							ExpressLog.out("WeiboLoginActivity", "url:" + url);
							// An empty result means requestAccount failed, so the overlay is
							// hidden and no page loads.
							if (url != null && !"".equals(url.trim())) {
								webView.loadUrl(url);
							} else {
								Toast.makeText(getBaseContext(),
										getString(R.string.serverAuthorizeFailed),
										Toast.LENGTH_SHORT).show();
								loading.setVisibility(View.GONE);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		}).start();

	}

	class weiboClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// This prefix matches the callback that ShareWeibo passes when requesting the token.
			if (url.startsWith("sohunews://")) {
				// 访问令牌从网络取得，不能在主线程请求
				new Thread(new Runnable() {
					public void run() {
						share.saveAccount(getBaseContext(), url);
						runOnUiThread(new Runnable() {
							public void run() {
								finish();
							}
						});
					}
				}).start();
			} else {
				// Other addresses load in the same WebView; returning true stops the default
				// handling.
				webView.loadUrl(url);
			}
			ExpressLog.out("WeiboLoginActivity", "shouldOverrideUrlLoading_url:" + url);
			return true;
		}

		/**
		 * 证书信息不能被识别时，取消加载页面
		 */
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			if (handler != null) {
				handler.cancel();
			}
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Hides the overlay once any page, including the authorization page, has finished
			// loading.
			loading.setVisibility(View.GONE);
		}

	}
}

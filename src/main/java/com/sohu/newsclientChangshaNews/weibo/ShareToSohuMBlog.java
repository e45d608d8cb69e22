/*
 * Lets the user edit a microblog text and publish it over HTTP. With a "weibotype" extra, the post
 * goes through ShareWeibo for that bound account; otherwise it goes to the Sohu update address
 * with Basic credentials. verifyAccount checks a name and password and leaves the encoded
 * credentials in the static mAccountInfo, which send falls back on when no account info is saved.
 * Publishing runs on a worker thread and reports back on the main looper.
 */
package com.sohu.newsclientChangshaNews.weibo;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.sohu.newsclientChangshaNews.R;
import com.sohu.newsclientChangshaNews.comm.ExpressLog;
import com.sohu.newsclientChangshaNews.util.Base64;
import com.sohu.newsclientChangshaNews.util.PersonalPreference;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 发布微博：编辑内容后发布到搜狐微博(用户名密码登录的账号)，
 * 或发布到已绑定的微博账号(extra "weibotype"，经ShareWeibo的OAuth签名)
 */
public class ShareToSohuMBlog extends Activity {
	static final String TAG = "ShareToSohuMBlog";
	private static final String URL_VERIFY = "http://api.t.sohu.com/account/verify_credentials.json";
	private static final String URL_UPDATE = "http://api.t.sohu.com/statuses/update.json";

	/** 最近一次验证通过的账号凭据 */
	public static String mAccountInfo = "";

	private EditText content = null;
	private Button publish = null;
	private String weiboType = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sharetomblog);
		weiboType = getIntent().getStringExtra("weibotype");
		content = (EditText) findViewById(R.id.mblogcontent);
		content.setText(getIntent().getStringExtra("content"));
		publish = (Button) findViewById(R.id.publishbtn);
		publish.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				publish();
			}
		});
	}

	/**
	 * 验证搜狐微博账号，通过时把凭据留在mAccountInfo中
	 */
	public static boolean verifyAccount(Context context, String name, String password) {
		try {
			// Basic credentials are the Base64 of "name:password" in UTF-8.
			String info = new String(Base64.encode((name + ":" + password).getBytes("UTF-8")));
			// Only status 200 counts. Any other code, or an exception, leaves mAccountInfo
			// unchanged and returns false.
			if (request(URL_VERIFY, info, null) == 200) {
				mAccountInfo = info;
				return true;
			}
		} catch (Exception e) {
			ExpressLog.error(TAG, "verifyAccount:" + e.getMessage());
		}
		return false;
	}

	/** 带账号凭据请求，status不为null时以POST发布；返回HTTP状态码 */
	private static int request(String url, String accountInfo, String status) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			// Connecting and reading are each limited to 20 s. A timeout reaches the caller as an
			// exception.
			conn.setConnectTimeout(20000);
			conn.setReadTimeout(20000);
			conn.setRequestProperty("Authorization", "Basic " + accountInfo);
			// Without a status no body is written and the request stays a GET.
			if (status != null) {
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream os = conn.getOutputStream();
				os.write(("status=" + URLEncoder.encode(status, "UTF-8")).getBytes("UTF-8"));
				os.close();
			}
			return conn.getResponseCode();
		} finally {
			conn.disconnect();
		}
	}

	private void publish() {
		final String text = content.getText().toString().trim();
		// The text is trimmed first, so whitespace alone counts as empty and nothing is sent.
		if ("".equals(text)) {
			Toast.makeText(this, getString(R.string.weiboContentIsEmpty), Toast.LENGTH_SHORT).show();
			return;
		}
		// The button stays disabled until the result is posted back, so a second tap cannot start
		// a parallel send.
		publish.setEnabled(false);
		Toast.makeText(this, getString(R.string.onPublishing), Toast.LENGTH_SHORT).show();
		// The network call runs off the main thread. This handler brings the result back to the
		// main thread for the button and the toast.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			public void run() {
				final boolean ok = send(text);
				handler.post(new Runnable() {
					public void run() {
						publish.setEnabled(true);
						Toast.makeText(ShareToSohuMBlog.this,
								getString(ok ? R.string.pubSohuBlogSuccess : R.string.publishFailed),
								Toast.LENGTH_SHORT).show();
						if (ok) {
							// Only success closes the screen; on failure the text stays for
							// another try.
							finish();
						}
					}
				});
			}
		}).start();
	}

	private boolean send(String text) {
		if (weiboType != null) {
			String[] account = PersonalPreference.getInstance(this).getWeiboAccount(this, weiboType);
			// Success means updateContent returned 200.
			return new ShareWeibo(weiboType).updateContent(account[1], account[2], text) == 200;
		}
		String info = PersonalPreference.getInstance(this).getSohuMBlogAccountInfo();
		try {
			// Saved account info takes priority; if it is "", the credentials from the last
			// verification are used.
			return request(URL_UPDATE, "".equals(info) ? mAccountInfo : info, text) == 200;
		} catch (Exception e) {
			ExpressLog.error(TAG, "publish:" + e.getMessage());
			return false;
		}
	}
}

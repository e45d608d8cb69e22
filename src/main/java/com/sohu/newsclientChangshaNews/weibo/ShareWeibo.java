/*
 * Logs a user in to one of three microblog services over OAuth 1.0a and posts status updates to
 * it, with the service chosen by the type string given to the constructor. requestAccount creates
 * the consumer and provider and fetches a request token, then returns the authorization page
 * address. saveAccount must run later on the same instance, because it reuses those two fields to
 * trade the verifier for an access token. It then stores the user id, token and token secret in
 * preferences. updateContent signs a form POST with a stored token through a new consumer and maps
 * the reply to a result code.
 */
package com.sohu.newsclientChangshaNews.weibo;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.sohu.newsclientChangshaNews.R;
import com.sohu.newsclientChangshaNews.comm.ExpressLog;
import com.sohu.newsclientChangshaNews.util.PersonalPreference;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.SortedSet;

import oauth.signpost.OAuthProvider;
import oauth.signpost.basic.DefaultOAuthProvider;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;
import oauth.signpost.exception.OAuthCommunicationException;
import oauth.signpost.exception.OAuthExpectationFailedException;
import oauth.signpost.exception.OAuthMessageSignerException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;

/**
 * 分享业务 用户登录信息、更新微博函数
 * 
 */
public class ShareWeibo {
	// sina微博 key,secret
	private final String key_secret_sina[] = { "YOUR_SINA_APP_KEY",
			"YOUR_SINA_APP_SECRET" };
	/**
	 * Order is request token, access token, authorize, matching the argument order of the
	 * DefaultOAuthProvider constructor in requestAccount.
	 */
	private final String url_sina[] = {
			"http://api.t.sina.com.cn/oauth/request_token",
			"http://api.t.sina.com.cn/oauth/access_token",
			"http://api.t.sina.com.cn/oauth/authorize" };

	/**
	 * Endpoint that updateContent posts the status form to when the type selects this service.
	 */
	private final String url_update_sina = "http://api.t.sina.com.cn/statuses/update.json";

	// sohu微博 key,secret
	private final String key_secret_sohu[] = { "YOUR_SOHU_APP_KEY",
			"YOUR_SOHU_APP_SECRET" };
	private final String url_sohu[] = {
			"http://api.t.sohu.com/oauth/request_token",
			"http://api.t.sohu.com/oauth/access_token",
			"http://api.t.sohu.com/oauth/authorize?hd=default&clientType=phone" };

	private final String url_update_sohu = "http://api.t.sohu.com/statuses/update.json";

	// 163微博 key,secret
	private final String key_secret_163[] = { "YOUR_163_APP_KEY",
			"YOUR_163_APP_SECRET" };
	private final String url_163[] = {
			"http://api.t.163.com/oauth/request_token",
			"http://api.t.163.com/oauth/access_token",
			"http://api.t.163.com/oauth/authorize" };

	private final String url_update_163 = "http://api.t.sina.com.cn/statuses/update.json";

	// 回调函数
	private final String callBack = "sohunews://OAuth_weibologin";
	/**
	 * Shared state: requestAccount sets it, saveAccount reads its token, and each SignRequest call
	 * replaces it with a fresh consumer.
	 */
	CommonsHttpOAuthConsumer httpOauthConsumer = null;
	/**
	 * Only requestAccount assigns this, so if saveAccount runs first it throws
	 * NullPointerException, which its catch turns into the login-failed toast.
	 */
	OAuthProvider httpOauthprovider = null;

	/**
	 * These stay empty, and url stays null, when the constructor gets an unrecognized type.
	 */
	private String key = "", secret = "";
	private String url[] = null;
	private String url_update = "";

	/**
	 * Used as the prefix of the preference keys, e.g. "sinaweibo_userId".
	 */
	private String type = "";

	/**
	 * An unmatched or null type matches no branch, so requestAccount later fails on url[0] and
	 * returns "".
	 */
	public ShareWeibo(String type) {
		this.type = type;
		if ("sohuweibo".equals(type)) {
			key = key_secret_sohu[0];
			secret = key_secret_sohu[1];
			url = url_sohu;
			url_update = url_update_sohu;
		} else if ("sinaweibo".equals(type)) {
			key = key_secret_sina[0];
			secret = key_secret_sina[1];
			url = url_sina;
			url_update = url_update_sina;
		}else if ("weibo163".equals(type)) {
			key = key_secret_163[0];
			secret = key_secret_163[1];
			url = url_163;
			url_update = url_update_sina;
		}
	}

	/**
	 * 请求授权码
	 * 
	 * @return 授权页地址，失败时返回空串
	 */
	public String requestAccount() {
		try {
			String tempuser = "";
			System.setProperty("debug", "debug");
			httpOauthConsumer = new CommonsHttpOAuthConsumer(key, secret);
			ExpressLog.out("ShareWeibo", "key:" + key);
			httpOauthprovider = new DefaultOAuthProvider(url[0], url[1], url[2]);
			tempuser = httpOauthprovider.retrieveRequestToken(httpOauthConsumer,
					callBack);

			return tempuser;

		} catch (Exception e) {
			// Communication failures carry the server's response body, which is logged before the
			// generic message.
			if (e instanceof OAuthCommunicationException) {
				ExpressLog.out("ShareWeibo", "requestAccount url exception:"
						+ ((OAuthCommunicationException) e).getResponseBody());
			}
			ExpressLog.out("ShareWeibo",
					"requestAccount url exception:" + e.getMessage());
			e.printStackTrace();
		}
		// An empty string signals failure; WeiboLoginActivity checks for it and shows a toast.
		return "";
	}
	
	/**
	 * 存储用户信息
	 * @param context
	 * @param url
	 */
	public void saveAccount(Context context, String url) {
		try {
			Uri uri = Uri.parse(url);
			// The callback address carries the verifier as a query parameter; a missing one or the
			// literal text "null" counts as a failed login.
			String verificationCode = uri.getQueryParameter("oauth_verifier");
			ExpressLog.out("ShareWeibo", "saveAccount_verificationCode:" + verificationCode);
			if (verificationCode != null && !"null".equals(verificationCode)) {
				// OAuth 1.0a mode makes the provider send the verifier with the access token
				// request.
				httpOauthprovider.setOAuth10a(true);
				httpOauthprovider.retrieveAccessToken(
						httpOauthConsumer, verificationCode.trim());

				// 获取用户id
				SortedSet<String> user_id = httpOauthprovider
						.getResponseParameters().get("user_id");
				
				// 返回值
				HashMap<String, String> map = new HashMap<String, String>();
				// The id comes from the access token response; if it is absent, an empty string is
				// stored, otherwise the first value of the sorted set.
				map.put(type + "_userId",
						user_id == null ? "" : user_id.first());
				map.put(type + "_userKey",
						httpOauthConsumer.getToken());
				map.put(type + "_userSecret",
						httpOauthConsumer.getTokenSecret());

				// After retrieveAccessToken, the consumer holds the access token and secret, not
				// the request token.
				PersonalPreference.getInstance(context).setWeiboAccount(context, map);
			} else {
				showLoginFailed(context);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Catches every failure, including network errors and a provider left null because
			// requestAccount was not called.
			showLoginFailed(context);
		}
		
	}

	/** 登录失败提示；saveAccount在后台线程执行，提示交给主线程显示 */
	private void showLoginFailed(final Context context) {
		// Posting to the main looper lets the toast be shown even though saveAccount runs on a
		// worker thread.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				Toast.makeText(context, context.getString(R.string.loginFailed),
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 更新用户微博
	 * 
	 * @param user      用户token
	 * @param tokenSecret    
	 * @param status    微博内容
	 * @return 200 更新成功, 400 更新失败, 489 返回内容含错误, -1 无响应, 其它为HTTP状态码
	 */
	public int updateContent(String user, String tokenSecret, String status) {
		// The form carries the app key as "source" plus the status text.
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("source", key));
		params.add(new BasicNameValuePair("status", status));
		HttpResponse resp = null;
		try {
			// SignRequest catches its own exceptions, so a null response here means the request
			// could not be executed.
			resp = SignRequest(user, tokenSecret, url_update, params);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (resp == null)
			return -1;

		StringBuffer sb = new StringBuffer();
		try {
			HttpEntity entity = resp.getEntity();
			InputStream ins = entity.getContent();
			byte[] buff = new byte[1024];
			int nLen = -1;
			while ((nLen = ins.read(buff)) != -1)
				sb.append(new String(buff, 0, nLen));
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Example: 200 with no "error" in the body gives 200; 200 with "error" falls to the last
		// branch and gives 489; 400 gives 400 whatever the body; 500 without "error" gives 500.
		if( 200 == resp.getStatusLine().getStatusCode() && sb.toString().indexOf("\"error\"")== -1){
			return 200;
		}else if(400 ==resp.getStatusLine().getStatusCode() ){
			return 400;
		}else{
			return sb.toString().indexOf("\"error\"")== -1 ? resp.getStatusLine().getStatusCode():489;
		}
	}

	/**
	 * Builds a POST with a UTF-8 form body, then turns off expect-continue so the body goes out
	 * with the headers in one request.
	 */
	private HttpResponse SignRequest(String tuser,
			String tusersecret, String url,  List<BasicNameValuePair> params) {
		HttpPost request = new HttpPost(url);
		try {
			UrlEncodedFormEntity requestContent = new UrlEncodedFormEntity(
					params, HTTP.UTF_8);
			request.setEntity(requestContent);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		HttpParams p = request.getParams();
		p.setBooleanParameter("http.protocol.expect-continue", false);
		return SignRequest(tuser, tusersecret, request);
	}

	/**
	 * A new consumer built from the app key and secret is loaded with the caller's token and
	 * secret, then written over the shared field.
	 */
	private HttpResponse SignRequest(String tuser,
			String tusersecret, HttpPost request) {

		httpOauthConsumer = new CommonsHttpOAuthConsumer(key, secret);
		httpOauthConsumer.setTokenWithSecret(tuser, tusersecret);
		HttpResponse resp = null;
		try {
			// Signing failures are only printed, and execution continues to send the request.
			httpOauthConsumer.sign(request);
		} catch (OAuthMessageSignerException e) {
			e.printStackTrace();
		} catch (OAuthExpectationFailedException e) {
			e.printStackTrace();
		} catch (OAuthCommunicationException e) {
			e.printStackTrace();
		}
		try {
			HttpClient client = new DefaultHttpClient();
			resp = client.execute(request);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Null when execute throws a protocol or I/O exception.
		return resp;
	}

}

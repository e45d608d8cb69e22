/*
 * Static HTTP helpers that fetch a URL as a UTF-8 string by GET, post form data, read a web page
 * and check whether a network is up. On a CMWAP network, which Utility.isCmwapNet decides, each
 * request goes through a fixed proxy on port 80. GET requests rewrite the URL with getCmwapConnUrl
 * and add the host headers with setCmwapRequestHost before connecting. POST requests set the proxy
 * on the client with setCmwapProxy. The two GET paths differ in their timeouts and in how they
 * treat a response code of -1: getMethod retries through getNetData, while getMethod2 throws.
 */
package com.sohu.newsclientChangshaNews.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.util.Log;

import com.sohu.newsclientChangshaNews.comm.ExpressLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public class ConnectionUtil {

	private static final String TAG = "SOHU_Net";
	private static final int OK = 200;

	/**
	 * 请求前先等待800毫秒的GET方法
	 */
	public static String getMethod2(String strPostUrl, String scook,
			Context context) throws Exception {
		// Waits 800 ms before every request; if the sleep is interrupted, the interrupt is only
		// printed and the request still goes ahead.
		try {
			Thread.sleep(800);
		} catch (Exception e) {
			e.printStackTrace();
		}

		HttpURLConnection urlConnection = null;
		String strReturn = null;
		// On CMWAP the URL now names the proxy and keeps only the original path;
		// setCmwapRequestHost below carries the original domain in a header.
		URL url = new URL(getCmwapConnUrl(strPostUrl, context));

		urlConnection = (HttpURLConnection) url.openConnection();
		urlConnection.setConnectTimeout(30000);
		urlConnection.setReadTimeout(30000);
		urlConnection.setRequestMethod("GET");
		urlConnection.setDoOutput(false);
		urlConnection.setDoInput(true);
		urlConnection.setRequestProperty("Content-type", "text/plain");
		if (scook != null) {
			urlConnection.setRequestProperty("SCOOKIE", scook);
		}
		// Request headers must be set before connect(), because HttpURLConnection rejects header
		// changes once connected.
		setCmwapRequestHost(strPostUrl, urlConnection, context);

		try {
			urlConnection.connect();
		} catch (Exception e) {
			e.printStackTrace();
			if (urlConnection != null)
				urlConnection.disconnect();
			throw new Exception("Socket connect exception_getMethod:"
					+ e.getMessage());
		}
		int responseCode = urlConnection.getResponseCode();

		Log.i(TAG, "getMethod_HTTP response:" + responseCode + "  URL:"
				+ getCmwapConnUrl(strPostUrl, context));
		if (responseCode == OK) {
			InputStream is = urlConnection.getInputStream();
			if (is != null) {
				int numRead = 0;
				byte[] data = new byte[256];
				byte[] rtn = new byte[0];
				int size = 0;

				// Each chunk makes a new array of the running size and copies the old bytes into
				// it; for 600 bytes read as 256, 256 and 88, the arrays are 256, 512 and 600 bytes
				// long.
				while ((numRead = is.read(data)) > 0) {
					size += numRead;
					byte[] lstrs = new byte[size];
					System.arraycopy(rtn, 0, lstrs, 0, rtn.length);
					System.arraycopy(data, 0, lstrs, rtn.length, numRead);
					rtn = lstrs;
				}
				strReturn = (new String(rtn, "UTF-8"));
			}
			is.close();
			return strReturn;
		}
		// Any code other than 200 disconnects and throws with the code and the caller's original
		// URL.
		if (urlConnection != null)
			urlConnection.disconnect();
		throw new Exception("Url is:"+strPostUrl+" Server response code is:" + responseCode);
	}

	/**
	 * 服务器返回-1时重试一次
	 */
	public static String getMethod(String strPostUrl, String scook,
			Context context) throws Exception {
		// Makes a first attempt after 500 ms. If getNetData returns the "respose -1" marker, it
		// waits 500 ms and tries once more. A second marker becomes null, so callers get a body,
		// null or an exception.
		try {
			Thread.sleep(500);
		} catch (Exception e) {
			e.printStackTrace();
		}

		String strReturn = getNetData(strPostUrl, context, scook);

		if ("respose -1".equals(strReturn)) {
			ExpressLog.error(TAG, "getMethod retry!");
			try {
				Thread.sleep(500);
			} catch (Exception e) {
				e.printStackTrace();
			}

			strReturn = getNetData(strPostUrl, context, scook);
		}
		if ("respose -1".equals(strReturn))
			strReturn = null;

		return strReturn;

	}

	/**
	 * Returns the UTF-8 body on 200 and the "respose -1" marker when HttpURLConnection reports -1
	 * (a response that is not valid HTTP). Any other code throws. Every exception, including its
	 * own throw, is rewrapped with the getMethodTry prefix, and the finally block disconnects in
	 * every case.
	 */
	private static String getNetData(String strPostUrl, Context context,
			String scook) throws Exception {
		HttpURLConnection urlConnection = null;
		String strReturn = null;
		URL url = null;
		try {
			url = new URL(getCmwapConnUrl(strPostUrl, context));
		} catch (Exception e) {
			e.printStackTrace();
			throw new Exception("getMethodTry_Socket connect exception_getMethod:"+ e.getMessage());
		}

		try {
			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setConnectTimeout(20000);
			urlConnection.setReadTimeout(20000);
			urlConnection.setRequestMethod("GET");
			urlConnection.setDoOutput(false);
			urlConnection.setDoInput(true);
			urlConnection.setRequestProperty("Content-type", "text/plain");
			if (scook != null) {
				urlConnection.setRequestProperty("SCOOKIE", scook);
			}
			setCmwapRequestHost(strPostUrl, urlConnection, context);
			urlConnection.connect();
			int responseCode = urlConnection.getResponseCode();
			if (responseCode == OK) {
				InputStream is = urlConnection.getInputStream();
				if (is != null) {
					int numRead = 0;
					byte[] data = new byte[256];
					byte[] rtn = new byte[0];
					int size = 0;

					while ((numRead = is.read(data)) > 0) {
						size += numRead;
						byte[] lstrs = new byte[size];
						System.arraycopy(rtn, 0, lstrs, 0, rtn.length);
						System.arraycopy(data, 0, lstrs, rtn.length, numRead);
						rtn = lstrs;
					}
					strReturn = (new String(rtn, "UTF-8"));
					rtn = null;
				}
				is.close();
			} else if (responseCode == -1) {
				strReturn = "respose -1";
			} else
				throw new Exception("getMethodTry_Url is "+strPostUrl+" Server response code is:" + responseCode);

		} catch (Exception e) {
			e.printStackTrace();
			throw new Exception("getMethodTry_Socket connect exception_getMethod:"+ e.getMessage());
		} finally {
			if (urlConnection != null)
				urlConnection.disconnect();
		}

		return strReturn;
	}

	/**
	 * Builds a new DefaultHttpClient on each call and sends data as a UTF-8 form body, with scook
	 * in the SCOOKIE header. A status other than 200 throws, and every exception is wrapped once
	 * more in a plain Exception, so the caller never receives the partial "-1".
	 */
	public static String postMethod(String url, String scook,
			List<? extends NameValuePair> data, Context context)
			throws Exception {
		StringBuilder rtn = new StringBuilder();

		try {
			DefaultHttpClient httpClient = new DefaultHttpClient();
			setCmwapProxy(httpClient, context);
			HttpPost httpPost = new HttpPost(url);
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(data, "UTF-8");

			httpPost.setHeader("SCOOKIE", scook);
			httpPost.setEntity(entity);

			HttpResponse response = httpClient.execute(httpPost);
			Log.i(TAG, "HTTP response:"+ response.getStatusLine().getStatusCode());

			if (response.getStatusLine().getStatusCode() != OK) {
				rtn.append("-1");
				throw new Exception(
						"Server response code is:"
								+ response.getStatusLine().getStatusCode()
								+ " getReasonPhrase = "
								+ response.getStatusLine().getReasonPhrase());
			}
			HttpEntity httpEntity = response.getEntity();
			InputStream is = httpEntity.getContent();
			rtn.append(convertStreamToString(is));

		} catch (Exception e) {
			e.printStackTrace();
			throw new Exception(e);
		}
		return rtn.toString();
	}

	/* 流转换成字符串 */
	public static String convertStreamToString(InputStream is) {

		// Decodes with the platform default charset. readLine drops line breaks, so "a\nb" becomes
		// "ab". After an IOException it returns what was read so far, and it closes the stream in
		// every case.
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;

		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

	/**
	 * Sets a fixed X-Online-Host and Accept header and returns the same connection, so the call
	 * can be chained.
	 */
	public static HttpURLConnection cmwapModify(HttpURLConnection urlConnection) {
		urlConnection.setRequestProperty("X-Online-Host", "wap.sohu.com");
		urlConnection.setRequestProperty("Accept", "*/*");

		return urlConnection;
	}

	/**
	 * Uses a 60 s connect timeout and sets no read timeout. It returns the UTF-8 page only on 200,
	 * and null for any other code or any exception.
	 */
	public static String pageUrlToSring(String webpageUrl) {
		try {
			URL url = new URL(webpageUrl);
			HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setConnectTimeout(60*1000);
			urlConnection.setDoInput(true);
			urlConnection.connect();
			if(urlConnection.getResponseCode() == 200){
				String page = FileUtil.toString(urlConnection.getInputStream(),"utf-8");
				return page;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	
	/**
	 * 网络是否可用
	 */
	public static boolean isConnected(Context context){
		ConnectivityManager cm;
		boolean isConnected= false;
		// 飞行模式
		int yes= Settings.System.getInt(context.getContentResolver(),
				Settings.System.AIRPLANE_MODE_ON, 0);
		// When airplane mode is on it returns false at once, before asking ConnectivityManager.
		if(yes==1){
			isConnected= false;
			return isConnected;
		}
		cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobNetInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		ExpressLog.out(TAG,"(mobNetInfo == null):"+(mobNetInfo == null)+"  "+(mobNetInfo == null ? null : mobNetInfo.getState()));
		
		NetworkInfo wifiNetInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		ExpressLog.out(TAG,"(wifiNetInfo == null):"+(wifiNetInfo == null)+"  "+(wifiNetInfo == null ? null : wifiNetInfo.getState()));
		// Wifi is checked first. A missing NetworkInfo counts as available, and so does a
		// connecting one; mobile is consulted only when wifi exists and is down.
		if (wifiNetInfo == null || wifiNetInfo.isConnectedOrConnecting()) {
			isConnected = true;
        }else if(mobNetInfo == null || mobNetInfo.isConnectedOrConnecting()){
        	isConnected = true;
        }
		return isConnected;
	}

	public static void setCmwapProxy(DefaultHttpClient httpClient,
			Context context) {
		// The proxy is set only on CMWAP; on other networks the client connects directly.
		if (Utility.isCmwapNet(context)) {
			HttpHost proxy = new HttpHost("10.0.0.172", 80);
			httpClient.getParams().setParameter("http.route.default-proxy",
					proxy);
		}
	}

	public static String getCmwapConnUrl(String url, Context context) {
		// On CMWAP it returns the proxy base plus the path from Utility.parseURLPath; otherwise
		// the URL comes back unchanged.
		if (Utility.isCmwapNet(context)) {
			return "http://10.0.0.172:80/"
					+ Utility.parseURLPath(url);
		} else {
			return url;
		}
	}

	public static void setCmwapRequestHost(String url,
			HttpURLConnection urlConnection, Context context) {
		// Only on CMWAP does it add a User-Agent, Accept and X-online-Host header holding the
		// domain of the original URL. It must run before connect().
		if (Utility.isCmwapNet(context)) {
			urlConnection.setRequestProperty("User-Agent",
					"Android Sohu News");
			urlConnection.setRequestProperty("X-online-Host",
					Utility.parseURLDomain(url));
			urlConnection.setRequestProperty("Accept", "*/*");
		}
	}

}

/*
 * Static helpers read facts about the app from the package manager, the connectivity service,
 * storage and the default shared preferences, and they build or split request addresses. Apart
 * from its constants the class holds no state. checkVersion builds on getVersion. resetPauseRec
 * reads the pause start kept under KEY_STOP_RECV_TIME.
 */
package com.sohu.newsclientChangshaNews.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.sohu.newsclientChangshaNews.R;

import java.io.File;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 渠道号、版本检查、存储空间与网络类型检查、地址解析等
 */
public class Utility {
	/** 低于此可用空间(B)时提示空间不足 */
	private static final long MIN_SPACE = 4 * 1024 * 1024;
	/** 暂停接收开始的时间，与设置中的暂停天数一起判断暂停是否结束 */
	public static final String KEY_STOP_RECV_TIME = "stopRecvTime";

	/**
	 * 渠道号：清单中application的meta-data "channel"
	 */
	public static String getChannelNum(Context context) {
		if (context == null) {
			return "";
		}
		try {
			Bundle metaData = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA).metaData;
			// If there is no meta-data or no "channel" key, the result is "". String.valueOf also
			// turns a numeric value such as 5 into "5".
			Object channel = metaData == null ? null : metaData.get("channel");
			return channel == null ? "" : String.valueOf(channel);
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/** 当前版本号，如"2.1"为21 */
	public static int getVersion(Context context) {
		try {
			String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			// Dots are removed before parsing, so "2.1" becomes "21" and then 21. A null or
			// non-numeric name lands in the catch and gives 0.
			return Integer.parseInt(name.replaceAll("\\.", ""));
		} catch (Exception e) {
			return 0;
		}
	}

	/** 服务器告知的版本比当前版本新时返回true */
	public static boolean checkVersion(Context context) {
		// This is true only when the stored server version is strictly greater; equal versions
		// mean there is no update.
		return getVersion(context) < PersonalPreference.getNewVersion(context);
	}

	public static void installApk(Context context, String path) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/** 是否通过CMWAP接入点上网 */
	public static boolean isCmwapNet(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// With no active network the result is false. The extra info is matched
		// case-insensitively, so "CMWAP" also counts.
		return info != null && "cmwap".equalsIgnoreCase(info.getExtraInfo());
	}

	/** 刊报存放位置的可用空间是否低于下限 */
	public static boolean isUnderMinSpace(Context context) {
		// getUsableSpace returns 0 for a path that does not exist, so a missing cache location
		// counts as being under the limit of 4194304 bytes.
		return new File(PersonalPreference.getInstance(context).getCacheLocation()).getUsableSpace() < MIN_SPACE;
	}

	/** 地址的主机部分，如"wap.sohu.com:80" */
	public static String parseURLDomain(String url) {
		try {
			return new URL(url).getAuthority();
		} catch (Exception e) {
			return "";
		}
	}

	/** 地址中主机之后的部分，不含开头的"/" */
	public static String parseURLPath(String url) {
		try {
			URL u = new URL(url);
			String path = u.getFile();
			return path.startsWith("/") ? path.substring(1) : path;
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * 暂停接收的天数已过时，恢复为不暂停
	 */
	public static void resetPauseRec(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		String key = context.getString(R.string.keyStopRecv);
		// The pause length is stored as a string of days. A non-numeric value throws
		// NumberFormatException out of this method.
		int days = Integer.parseInt(sp.getString(key, "0"));
		long start = sp.getLong(KEY_STOP_RECV_TIME, 0);
		// The 24L makes the sum long; in int arithmetic a pause of 25 days or more would overflow.
		// For example, a 1-day pause started at t ends at t + 86400000 ms. With no stored start
		// (0), any positive pause counts as over.
		if (days > 0 && System.currentTimeMillis() >= start + days * 24L * 3600 * 1000) {
			sp.edit().putString(key, "0").commit();
		}
	}

	/**
	 * 附加客户端参数：p1为Base64的客户端ID(为空或"0"时不加)，p2为Base64的IMEI
	 */
	public static String appendPar(String url, String clientID, String imei) throws Exception {
		if (clientID != null && !"".equals(clientID) && !"0".equals(clientID)) {
			url += (url.contains("?") ? "&" : "?") + "p1="
					+ URLEncoder.encode(new String(Base64.encode(clientID.getBytes("utf-8"))), "utf-8");
		}
		return url + (url.contains("?") ? "&" : "?") + "p2="
				+ URLEncoder.encode(new String(Base64.encode(imei.getBytes("utf-8"))), "utf-8");
	}
}

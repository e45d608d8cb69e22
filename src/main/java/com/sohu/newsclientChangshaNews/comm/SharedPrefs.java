/*
 * Static helpers that read and write two boolean flags in the private "express_prefs" preferences
 * file. Writes use apply, so they are saved asynchronously.
 */
package com.sohu.newsclientChangshaNews.comm;

import android.content.Context;

public class SharedPrefs {

	public static final String EXPRESS_PREFS = "express_prefs";

	public static void setNewsChannelVer(String ver) {

	}

	public static int getNewsChannelVer() {
		return 0;
	}

	/*
	 * 第一次启动程序返回true
	 */
	public static boolean getFirstStart(Context context) {
		// Returns true until setFirstStart has stored a value.
		return context.getSharedPreferences(EXPRESS_PREFS, Context.MODE_PRIVATE)
				.getBoolean("isFirstStart", true);
	}

	public static void setFirstStart(Context context, boolean isStarted) {
		context.getSharedPreferences(EXPRESS_PREFS, Context.MODE_PRIVATE)
				.edit().putBoolean("isFirstStart", isStarted).apply();
	}

	public static void setSubscribeOk(Context context, boolean success) {
		context.getSharedPreferences(EXPRESS_PREFS, Context.MODE_PRIVATE)
				.edit().putBoolean("isSubscribeOk", success).apply();
	}

	/*
	 * 启动订阅成功返回true
	 */
	public static boolean getSubscribeOk(Context context) {
		// Returns false until setSubscribeOk has stored a value.
		return context.getSharedPreferences(EXPRESS_PREFS, Context.MODE_PRIVATE)
				.getBoolean("isSubscribeOk", false);
	}
}

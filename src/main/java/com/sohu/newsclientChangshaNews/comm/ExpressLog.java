/*
 * Thin wrappers over android.util.Log at info, debug and error levels; String.valueOf makes a null
 * message print "null".
 */
package com.sohu.newsclientChangshaNews.comm;

import android.util.Log;

/**
 * 调试日志输出
 */
public class ExpressLog {
	public static void out(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void log_d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void error(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}

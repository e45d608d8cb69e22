/*
 * Shared alarm request codes, the intent extra key with its two check-type values, and the
 * broadcast action name for notification clicks.
 */
package com.sohu.newsclientChangshaNews.util;

public class Constants {
	
	public static final int ID_STOP_ALARM_CODE = 26;
	public static final int ID_UNACTIVED_ALARM_CODE = 36;
	/** 定时器回传信息的KEY**/
	public static final String KEY_NOTIFY_TYPE = "type";
	/** 定时器检查类型，检查暂停的情况**/
	public static final String KEY_TYPE_PAUSE_CHECK= "pausecheck";
	/** 定时器检查类型，检查未激活的情况**/
	public static final String KEY_TYPE_UNACTIVED_CHECK = "unActivedCheck";
	/** 接收intent的action名**/
	public static final String ACTION_NOTIFY_CLICK = "com.sohu.newsclientChangshaNews.ACTION_NOTIFY_CLICK";
}

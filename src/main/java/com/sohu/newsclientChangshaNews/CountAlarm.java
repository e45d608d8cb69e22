/*
 * Receives the periodic alarm broadcast and adds one more counted interval to the activity timer
 * kept by CountManager.
 */
package com.sohu.newsclientChangshaNews;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sohu.newsclientChangshaNews.util.CountManager;

/**
 * 促活计时的定时广播：每次累计一次计时
 */
public class CountAlarm extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		CountManager.getInstance(context.getApplicationContext()).updateCountTime2();
	}
}

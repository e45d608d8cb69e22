/*
 * Broadcast receiver that calls the observer's onDataChange for every intent it receives, whatever
 * the action; the observer given at construction must not be null.
 */
package com.sohu.newsclientChangshaNews.comm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sohu.newsclientChangshaNews.inter.ITableObserver;

public class PaperArrivedReceiver extends BroadcastReceiver {
	private ITableObserver observer;

	// 构造函数 用于传递回调
	public PaperArrivedReceiver(ITableObserver observer) {
		// 回调
		this.observer = observer;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		observer.onDataChange();
		ExpressLog.out("PaperArrivedReceiver", "!!!!onReceive!!!!");
	}
}

/*
 * Builds a new HandsetInfo on each call from the stored client ID, the device ID, the app version
 * and channel, the OS release, the screen size, the model and a build id resource.
 */
package com.sohu.newsclientChangshaNews.util;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import com.sohu.newsclientChangshaNews.R;
import com.sohu.newsclientChangshaNews.bean.HandsetInfo;

/**
 * 收集手机相关信息
 */
public class SystemInfoUtil {
	private Context context;

	private SystemInfoUtil(Context context) {
		this.context = context;
	}

	public static SystemInfoUtil getInstance(Context context) {
		return new SystemInfoUtil(context);
	}

	/**
	 * Nothing is cached; width and height come from the current display metrics, so they follow
	 * the screen's orientation at call time.
	 */
	public HandsetInfo getSystemInfo() {
		PersonalPreference pref = PersonalPreference.getInstance(context);
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		HandsetInfo info = new HandsetInfo();
		info.setProtocolVersion("1");
		info.setClientID(pref.getClientID());
		info.setImei(pref.getImei());
		info.setVersion(String.valueOf(Utility.getVersion(context)));
		info.setPlatformName("Android");
		info.setPlatformVersion(Build.VERSION.RELEASE);
		info.setChannel(Utility.getChannelNum(context));
		info.setWidth(dm.widthPixels);
		info.setHeight(dm.heightPixels);
		info.setModel(Build.MODEL);
		info.setBuildID(context.getString(R.string.buildId));
		return info;
	}
}

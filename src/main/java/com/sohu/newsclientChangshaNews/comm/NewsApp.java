/*
 * Application subclass that keeps a static handle to itself and caches the channel number. It also
 * tracks open activities so they can all be finished at once, and records whether the home screen
 * has been opened.
 */
package com.sohu.newsclientChangshaNews.comm;

import android.app.Activity;
import android.app.Application;

import com.sohu.newsclientChangshaNews.R;
import com.sohu.newsclientChangshaNews.nui.AllSubscribeParse;
import com.sohu.newsclientChangshaNews.util.NewsDbAdapter;
import com.sohu.newsclientChangshaNews.util.PersonalPreference;
import com.sohu.newsclientChangshaNews.util.Utility;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.LinkedList;

public class NewsApp extends Application {
	private static NewsApp instance;

	public static NewsApp getInstance() {
		return instance;
	}

	// 是否打开过首页
	private static boolean homeIsOpened = false;
	private static String mChannel = "";

	@Override
	public void onCreate() {
		super.onCreate();
		// instance must be set before loadChannel runs, because loadChannel reads it through
		// getInstance to look up the channel number.
		instance = this;
		loadChannel();
		ExpressLog.out("NewsApp", "!!!NewsApp_onCreate!!!");
	}

	// 处理默认订阅
	private void initSub() {
		NewsDbAdapter mDbAdapter = new NewsDbAdapter(NewsApp.this);
		// A worker thread starts only when no subscription exists. If this is the first open, the
		// thread loads the default subscription asset, and it clears the first-open flag only
		// after parsing succeeds. An IOException therefore leaves the flag set for a later
		// attempt.
		if (!mDbAdapter.hasSubScribe(true)) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					if (PersonalPreference.getInstance(
							getApplicationContext()).getIsFirstOpen()) {
						InputStream istream;
						try {
							istream = getResources().getAssets()
									.open(getResources().getString(
											R.string.defaultAllSubscribe));
							AllSubscribeParse allSubscirbeParse = new AllSubscribeParse(
									getBaseContext(), istream);
							allSubscirbeParse.parse();
							// 标记已经订阅默认配置
							PersonalPreference.getInstance(
									getApplicationContext())
									.setIsFirstOpen(false);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}).start();
		}
	}

	// 已启动的Activity
	private LinkedList<Activity> activityList = new LinkedList<Activity>();

	public void addActivity(Activity activity) {
		try {
			this.activityList.add(activity);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 已销毁的Activity不再保留
	public void removeActivity(Activity activity) {
		// Removes every occurrence, so an activity that was added twice is dropped completely.
		activityList.removeAll(Collections.singleton(activity));
	}

	// 退出应用程序
	public void exitAllActivity() {
		// Finishes each tracked activity but does not clear the list itself.
		for (Activity a : activityList) {
			try {
				a.finish();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// 退出时 修改首页标志为false表示未打开
		this.setHomeIsOpened(false);
	}

	// 设置首页是否打开
	public void setHomeIsOpened(boolean value) {
		homeIsOpened = value;
	}

	// 获取首页是否打开
	public boolean getHomeIsOpened() {
		return homeIsOpened;
	}

	public static String loadChannel() {
		// The channel number is looked up once and cached; a null or empty cached value triggers a
		// fresh lookup on the next call.
		if (mChannel == null || "".equals(mChannel)) {
			mChannel = Utility.getChannelNum(getInstance());
		}
		return mChannel;
	}
}

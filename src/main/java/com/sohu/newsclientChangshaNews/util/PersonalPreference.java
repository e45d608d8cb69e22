/*
 * Reads and writes client settings in the private "personal_preference" SharedPreferences file,
 * through instance methods on a stored handle and static helpers that open the same file from a
 * given Context. Each getInstance builds a new object, but all are backed by one file, so values
 * written through one are seen by the others. Every setter uses commit(), which writes
 * synchronously. It also exposes the device's ANDROID_ID, the paper cache directory and a header
 * string built by SystemInfoUtil.
 */
package com.sohu.newsclientChangshaNews.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.sohu.newsclientChangshaNews.comm.CacheManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 客户端个人信息设置，保存在"personal_preference"中
 */
public class PersonalPreference {
	private static final String PREF_NAME = "personal_preference";

	private Context context;
	private SharedPreferences pref;

	private PersonalPreference(Context context) {
		// Keeps the application context when there is one, so the stored context outlives any
		// activity passed in.
		this.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
		pref = this.context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	public static PersonalPreference getInstance(Context context) {
		return new PersonalPreference(context);
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	/** 客户端是否处于打开状态 */
	public static void setClientOpenFlag(Context context, boolean isOpen) {
		prefs(context).edit().putBoolean("clientOpen", isOpen).commit();
	}

	/** 服务器告知的最新版本号，如"2.2"记为22 */
	public static int getNewVersion(Context context) {
		return prefs(context).getInt("newVersion", 0);
	}

	public void setNewVersion(int version) {
		pref.edit().putInt("newVersion", version).commit();
	}

	/** 按类型记录下载的刊报包大小 */
	public static void setZipSize(Context context, long size, int type) {
		// One key per type; type 2 is stored under "zipSize_2".
		prefs(context).edit().putLong("zipSize_" + type, size).commit();
	}

	public long getApkSize() {
		return pref.getLong("apkSize", 0);
	}

	public void setApkSize(long size) {
		pref.edit().putLong("apkSize", size).commit();
	}

	/** 刊报解压存放的目录 */
	public String getCacheLocation() {
		// The directory path comes from CacheManager with "/paper" as the subpath.
		return CacheManager.getFileDir(context, "/paper");
	}

	public String getClientID() {
		return pref.getString("clientId", "");
	}

	public void setClientID(String clientId) {
		pref.edit().putString("clientId", clientId).commit();
	}

	public String getImei() {
		// Returns the ANDROID_ID setting, with null turned into "".
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}

	/** 请求头SCOOKIE：手机相关信息参数串 */
	public String getSCookieVal() {
		// Builds a new HandsetInfo on every call and returns its toString(context) form.
		return SystemInfoUtil.getInstance(context).getSystemInfo().toString(context);
	}

	public boolean getHasMoreSubscribe() {
		return pref.getBoolean("hasMoreSubscribe", true);
	}

	public void setHasMoreSubscribe(boolean hasMore) {
		pref.edit().putBoolean("hasMoreSubscribe", hasMore).commit();
	}

	public boolean getIsFirstOpen() {
		return pref.getBoolean("isFirstOpen", true);
	}

	public void setIsFirstOpen(boolean isFirstOpen) {
		pref.edit().putBoolean("isFirstOpen", isFirstOpen).commit();
	}

	public boolean getIsPreloadOk() {
		return pref.getBoolean("isPreloadOk", false);
	}

	public void setIsPreloadOk(boolean isPreloadOk) {
		pref.edit().putBoolean("isPreloadOk", isPreloadOk).commit();
	}

	public void setIsInitClient(boolean isInitClient) {
		pref.edit().putBoolean("isInitClient", isInitClient).commit();
	}

	public int getNewsFontIndex() {
		return pref.getInt("newsFontIndex", 1);
	}

	public void setNewsFontIndex(int index) {
		pref.edit().putInt("newsFontIndex", index).commit();
	}

	/** 推送开关：0 允许，1 等待，2 拒绝 */
	public int getPushAllowed() {
		// Falls back to CountManager.pushAllowd until a value has been stored.
		return pref.getInt("pushAllowed", CountManager.pushAllowd);
	}

	public void setPushAllowed(int pushAllowed) {
		pref.edit().putInt("pushAllowed", pushAllowed).commit();
	}

	/** 已订阅的RSS频道ID串 */
	public String getRssNewsIds() {
		return pref.getString("rssNewsIds", "");
	}

	public String getAllSubscribeXmlKey() {
		return pref.getString("allSubscribeXmlKey", "");
	}

	public void setAllSubscribeXmlKey(String key) {
		pref.edit().putString("allSubscribeXmlKey", key).commit();
	}

	public void setTotalCacheSize(long size) {
		pref.edit().putLong("totalCacheSize", size).commit();
	}

	public String getSohuMBlogAccountInfo() {
		return pref.getString("sohuMBlogAccountInfo", "");
	}

	public void setSohuMBlogAccountInfo(String info) {
		pref.edit().putString("sohuMBlogAccountInfo", info).commit();
	}

	public String getSohuMBlogAccountName() {
		return pref.getString("sohuMBlogAccountName", "");
	}

	public void setSohuMBlogAccountName(String name) {
		pref.edit().putString("sohuMBlogAccountName", name).commit();
	}

	/**
	 * 绑定的微博账号：{userId, userKey, userSecret}，未绑定时为空串
	 */
	public String[] getWeiboAccount(Context context, String type) {
		// Keys carry the type as prefix, so type "t" reads "t_userId", "t_userKey" and
		// "t_userSecret"; each missing key gives "".
		SharedPreferences p = prefs(context);
		return new String[] { p.getString(type + "_userId", ""),
				p.getString(type + "_userKey", ""),
				p.getString(type + "_userSecret", "") };
	}

	public void setWeiboAccount(Context context, HashMap<String, String> map) {
		// Map keys are written as given, so they must already carry the type prefix for
		// getWeiboAccount to find them; one commit stores them all.
		SharedPreferences.Editor editor = prefs(context).edit();
		for (Map.Entry<String, String> entry : map.entrySet()) {
			editor.putString(entry.getKey(), entry.getValue());
		}
		editor.commit();
	}
}

/*
 * Settings screen built from the preferences XML, with two hooks. Changing the stop-receiving
 * setting records the current time. Clicking the clear-cache item asks for confirmation and then
 * removes cached files and the database cache. Every other preference is left to the default
 * handling.
 */
package com.sohu.newsclientChangshaNews.nui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.widget.Toast;

import com.sohu.newsclientChangshaNews.R;
import com.sohu.newsclientChangshaNews.comm.CacheManager;
import com.sohu.newsclientChangshaNews.util.FileUtil;
import com.sohu.newsclientChangshaNews.util.NewsDbAdapter;
import com.sohu.newsclientChangshaNews.util.Utility;

import java.io.File;

/**
 * 系统设置：接收模式、暂停接收、微博账号绑定、清除缓存
 */
public class SystemSettingActivity extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
		// Runs on every change, on or off, and stores the current time under KEY_STOP_RECV_TIME in
		// the default shared preferences.
		findPreference(getString(R.string.keyStopRecv)).setOnPreferenceChangeListener(
				new Preference.OnPreferenceChangeListener() {
					public boolean onPreferenceChange(Preference preference, Object newValue) {
						// 暂停从此刻算起
						PreferenceManager.getDefaultSharedPreferences(SystemSettingActivity.this).edit()
								.putLong(Utility.KEY_STOP_RECV_TIME, System.currentTimeMillis()).commit();
						// Returning true lets the new value be saved.
						return true;
					}
				});
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen screen, Preference preference) {
		// Items are matched by key string; a preference without a key falls through to the default
		// handling.
		if (getString(R.string.keyClearCache).equals(preference.getKey())) {
			new AlertDialog.Builder(this).setTitle(R.string.clearCacheTitle)
					.setMessage(R.string.confirmClearCache)
					.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							clearCache();
						}
					}).setNegativeButton(R.string.cancel, null).show();
			// Returning true marks the click as handled, so the default handling does not run for
			// it.
			return true;
		}
		return super.onPreferenceTreeClick(screen, preference);
	}

	/** 删除缓存文件和收到的报纸 */
	private void clearCache() {
		// The toast is shown first because the deletion below runs synchronously on the UI thread.
		Toast.makeText(this, R.string.onClearingCache, Toast.LENGTH_SHORT).show();
		try {
			// Deletes the directory returned by CacheManager.getFileDir and everything beneath it.
			// A failure is only printed, so the database is still cleared.
			FileUtil.forceDelete(new File(CacheManager.getFileDir(this, "")));
		} catch (Exception e) {
			e.printStackTrace();
		}
		new NewsDbAdapter(this).clearCache();
		// Uses the same "delAll" result extra as the history screen, so the caller can drop what
		// it shows.
		setResult(RESULT_OK, new Intent().putExtra("delAll", "delAll"));
	}
}

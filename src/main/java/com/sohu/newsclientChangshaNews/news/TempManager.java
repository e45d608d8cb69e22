/*
 * Loads HTML templates from assets by name and keeps them in memory in one shared instance.
 */
package com.sohu.newsclientChangshaNews.news;

import android.content.Context;

import com.sohu.newsclientChangshaNews.util.FileUtil;

import java.util.HashMap;

/**
 * 新闻HTML模板，从assets读取后缓存
 */
public class TempManager {
	private static TempManager manager = new TempManager();
	private HashMap<String, String> templates = new HashMap<String, String>();

	public static TempManager getManager() {
		return manager;
	}

	/** 模板内容，读取失败时返回null */
	public synchronized String getTemplate(Context context, String name) {
		// synchronized so concurrent first requests read an asset only once; a failed read is not
		// cached and is retried on the next call.
		if (!templates.containsKey(name)) {
			try {
				templates.put(name, FileUtil.toString(context.getAssets().open(name), "UTF-8"));
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
		return templates.get(name);
	}
}

/*
 * Callback invoked when the data of a watched table changes.
 */
package com.sohu.newsclientChangshaNews.inter;

/**
 * 数据表内容变化的观察者，如收到新报纸
 */
public interface ITableObserver {
	void onDataChange();
}

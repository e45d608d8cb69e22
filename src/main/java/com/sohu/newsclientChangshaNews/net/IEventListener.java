/*
 * Callbacks for a network request's success, failure and progress.
 */
package com.sohu.newsclientChangshaNews.net;

/**
 * 网络请求结果的回调，在发起请求的线程上调用
 */
public interface IEventListener {
	void onDataReady(BaseEntity entity);

	void onDataError(BaseEntity entity);

	void onProgress(BaseEntity entity);
}

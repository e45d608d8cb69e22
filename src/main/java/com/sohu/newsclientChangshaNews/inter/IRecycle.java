/*
 * Implemented by objects that can release held resources through recycle.
 */
package com.sohu.newsclientChangshaNews.inter;

/**
 * 可回收资源的对象
 */
public interface IRecycle {
	void recycle();
}

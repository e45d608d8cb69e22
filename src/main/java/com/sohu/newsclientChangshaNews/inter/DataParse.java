/*
 * Base parser holding the raw input object for subclasses to read.
 */
package com.sohu.newsclientChangshaNews.inter;

/**
 * 数据解析基类，保存待解析的原始数据
 */
public class DataParse {
	protected Object data;

	public DataParse(Object data) {
		this.data = data;
	}
}

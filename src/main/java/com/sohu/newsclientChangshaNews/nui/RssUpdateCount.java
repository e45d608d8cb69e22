/*
 * Immutable pair of a subscription id and its count of new RSS items, built by MainParse from
 * channel elements.
 */
package com.sohu.newsclientChangshaNews.nui;

/**
 * RSS订阅的更新条数
 */
public class RssUpdateCount {
	private String subId;
	private int upCount;

	public RssUpdateCount(String subId, int upCount) {
		this.subId = subId;
		this.upCount = upCount;
	}

	public String getSubId() {
		return subId;
	}

	public int getUpCount() {
		return upCount;
	}
}

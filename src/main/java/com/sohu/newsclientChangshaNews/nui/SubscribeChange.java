/*
 * Holder for one follow or unfollow action, carrying only the id in pubId.
 */
package com.sohu.newsclientChangshaNews.nui;

/**
 * 一次关注/退订操作，pubId为订阅ID
 */
public class SubscribeChange {
	private String pubId;

	public String getPubId() {
		return pubId;
	}

	public void setPubId(String pubId) {
		this.pubId = pubId;
	}
}

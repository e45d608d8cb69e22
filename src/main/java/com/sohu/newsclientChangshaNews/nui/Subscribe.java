/*
 * One entry of the subscription center, adding a group name, an intro and several 0/1 flags to
 * MySubscribe. MainParse sets pubSubs to 1 and isPush from the XML, and sets isDefault for default
 * subscriptions. MyPushActivity shows isPush equal to 1 as a checked push box.
 */
package com.sohu.newsclientChangshaNews.nui;

/**
 * 订阅中心的一个订阅项
 */
public class Subscribe extends MySubscribe {
	private String pubType;// 分组名
	private String pubInfo;// 简介
	private int pubSubs = 0;// 1 已关注，0 未关注
	private int isPush = 0;
	private int isDefPush = 0;
	private int isDefault = 0;

	public String getPubType() {
		return pubType;
	}

	public void setPubType(String pubType) {
		this.pubType = pubType;
	}

	public String getPubInfo() {
		return pubInfo;
	}

	public void setPubInfo(String pubInfo) {
		this.pubInfo = pubInfo;
	}

	public int getPubSubs() {
		return pubSubs;
	}

	public void setPubSubs(int pubSubs) {
		this.pubSubs = pubSubs;
	}

	public int getIsPush() {
		return isPush;
	}

	public void setIsPush(int isPush) {
		this.isPush = isPush;
	}

	public int getIsDefPush() {
		return isDefPush;
	}

	public void setIsDefPush(int isDefPush) {
		this.isDefPush = isDefPush;
	}

	public int getIsDefault() {
		return isDefault;
	}

	public void setIsDefault(int isDefault) {
		this.isDefault = isDefault;
	}
}

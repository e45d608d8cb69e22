/*
 * Data holder for one subscription on the home grid: its ids, type, link to the latest issue,
 * publication name, icon bytes and icon link, and unread count. It has plain getters and setters
 * with no validation.
 */
package com.sohu.newsclientChangshaNews.nui;

/**
 * 管理首页gird gallery数据：我的订阅
 * 
 * 
 */
public class MySubscribe {

	private String subId;
	private String subType;// 订阅类型：1 纸报，2 RSS
	private String termLink;// 最新一期的地址
	private String pubId;
	private String pubName;// 公众号名称
	/**
	 * Stays null until set; setPubIcon stores the array it is given, not a copy.
	 */
	private byte[] pubIcon = null;// 公众号图标
	private int unreadNum = 0;// 未阅读内容数量
	private String iconLink;

	public MySubscribe() {
	}

	/**
	 * Every other field keeps its default: null for the strings and icon, 0 for unreadNum.
	 */
	public MySubscribe(String pubName, String subId) {
		this.pubName = pubName;
		this.subId = subId;
	}

	public String getSubId() {
		return subId;
	}

	public void setSubId(String subId) {
		this.subId = subId;
	}

	public String getSubType() {
		return subType;
	}

	public void setSubType(String subType) {
		this.subType = subType;
	}

	public String getTermLink() {
		return termLink;
	}

	public void setTermLink(String termLink) {
		this.termLink = termLink;
	}

	public String getPubId() {
		return pubId;
	}

	public void setPubId(String pubId) {
		this.pubId = pubId;
	}

	/**
	 * Sets pubName; the parameter is named title.
	 */
	public void setPubName(String title) {
		pubName = title;
	}

	public byte[] getPubIcon() {
		return pubIcon;
	}

	public void setPubIcon(byte[] favourIcon) {
		pubIcon = favourIcon;
	}

	public String getPubName() {
		return pubName;
	}

	public int getUnreadNum() {
		return unreadNum;
	}

	public void setUnreadNum(int unreadNum) {
		this.unreadNum = unreadNum;
	}

	public String getIconLink() {
		return iconLink;
	}

	public void setIconLink(String iconLink) {
		this.iconLink = iconLink;
	}

}

package com.sohu.newsclientChangshaNews.nui;

/**
 * 管理首页gird gallery数据
 * 
 * 
 */
public class HomeGridItem {

	private String pubId;
	private String pubName;// 公众号名称
	private byte[] pubIcon = null;// 公众号图标
	private int unreadNum = 0;// 未阅读内容数量
	private String iconLink;

	public HomeGridItem(String pubName, String pubId) {
		this.pubName = pubName;
		this.pubId = pubId;
	}

	public String getPubId() {
		return pubId;
	}

	public void setPubId(String pubId) {
		this.pubId = pubId;
	}

	public void setPubName(String title) {
		pubName = title;
	}

	public byte[] getPubIcon() {
		return pubIcon;
	}

	/**
	 * The array is stored as given, not copied, so later changes by the caller show through.
	 */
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

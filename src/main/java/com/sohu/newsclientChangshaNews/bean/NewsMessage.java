/*
 * Serializable record for one pushed news message. It carries display text, links for the online
 * page, a ZIP package and its local path, subscription ids, a serial number and a read flag. Its
 * natural order is newest first, so sorting a list of messages puts the latest date at the front.
 */
package com.sohu.newsclientChangshaNews.bean;

import java.io.Serializable;
import java.util.Date;

public class NewsMessage implements Serializable, Comparable<NewsMessage> {
	private static final long serialVersionUID = -1808322425840844071L;
	private String header;// 标题头
	private String title;// 新闻标题
	private String remind;// 消息内容
	private Date date;// 消息日期类型
	private String rurl;// rurl
	private String zipUrl;// ZIP地址
	private String localHtmlPath;// 本地存储路径
	private String weather;// 天气
	private String headNews;// 头条
	/**
	 * Holds one of the type constants declared below; an unset message defaults to 0, which is
	 * MORNINGMSG.
	 */
	private int type;
	private String subId;
	private String pubId;
	private String termId;
	private String serialNum;// 流水号
	/**
	 * Defaults to false, and only setRead changes it.
	 */
	private boolean read;

	private String cacheUrl;
	private int cacheVer;
	private String zipSize;

	public NewsMessage() {

	}

	/**
	 * Stamps the message with the current time; the no-argument constructor leaves date null
	 * instead.
	 */
	public NewsMessage(String header, String rurl) {
		this.header = header;
		this.rurl = rurl;
		date = new Date();
	}

	public NewsMessage(String header, String rurl, Date date) {
		this.header = header;
		this.rurl = rurl;
		this.date = date;
	}

	public String getHeader() {
		return header;
	}

	public void setHeader(String header) {
		this.header = header;
	}

	public String getRemind() {
		return remind;
	}

	public void setRemind(String remind) {
		this.remind = remind;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getRurl() {
		return rurl;
	}

	public void setRurl(String rurl) {
		this.rurl = rurl;
	}

	public String getZipUrl() {
		return zipUrl;
	}

	public void setZipUrl(String zipUrl) {
		this.zipUrl = zipUrl;
	}

	public String getLocalHtmlPath() {
		return localHtmlPath;
	}

	public void setLocalHtmlPath(String localHtmlPath) {
		this.localHtmlPath = localHtmlPath;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getWeather() {
		return weather;
	}

	public void setWeather(String weather) {
		this.weather = weather;
	}

	// 消息类型
	public static final int MORNINGMSG = 0;
	public static final int EVENINGMSG = 1;
	public static final int SUBMSG = 2;
	public static final int INFO = 3;

	/**
	 * These static accessors return the same values as the MORNINGMSG and EVENINGMSG constants.
	 */
	public static int getMorningmsg() {
		return MORNINGMSG;
	}

	public static int getEveningmsg() {
		return EVENINGMSG;
	}

	/**
	 * 按照时间降序排列
	 */
	@Override
	public int compareTo(NewsMessage another) {
		// The operands are reversed so that later dates compare as smaller. If this message is
		// dated 10:00 and another 09:00, comparing 09:00 to 10:00 is negative, so this message
		// sorts first. A null argument gives 1. Both messages need a non-null date, because
		// Date.compareTo dereferences its argument.
		return another == null ? 1 : another.getDate().compareTo(this.date);
	}

	public boolean isRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}

	public String getSerialNum() {
		return serialNum;
	}

	public void setSerialNum(String serialNum) {
		this.serialNum = serialNum;
	}

	public int getCacheVer() {
		return cacheVer;
	}

	public void setCacheVer(int cacheVer) {
		this.cacheVer = cacheVer;
	}

	public String getCacheUrl() {
		return cacheUrl;
	}

	public void setCacheUrl(String cacheUrl) {
		this.cacheUrl = cacheUrl;
	}

	public String getZipSize() {
		return zipSize;
	}

	public void setZipSize(String zipSize) {
		this.zipSize = zipSize;
	}

	public String getHeadNews() {
		return headNews;
	}

	public void setHeadNews(String headNews) {
		this.headNews = headNews;
	}

	public String getSubId() {
		return subId;
	}

	public void setSubId(String subId) {
		this.subId = subId;
	}

	public String getPubId() {
		return pubId;
	}

	public void setPubId(String pubId) {
		this.pubId = pubId;
	}

	public String getTermId() {
		return termId;
	}

	public void setTermId(String termId) {
		this.termId = termId;
	}
}

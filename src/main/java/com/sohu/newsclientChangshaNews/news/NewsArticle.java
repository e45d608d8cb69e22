/*
 * Holds one news item parsed from XML: ids, url, title, time, source, body, neighbour ids, share
 * text, comment count and read flag. RSS list items reuse it, with the abstract stored in content.
 */
package com.sohu.newsclientChangshaNews.news;

/**
 * 一篇新闻
 */
public class NewsArticle {
	private String newsId;
	private String newsSortId;
	private String newsUrl;
	/**
	 * Text fields start as "" so articles, parsed or not, can be shown without null checks;
	 * newsId, newsSortId, newsUrl and shareContent start as null.
	 */
	private String title = "";
	private String time = "";
	private String from = "";
	private String content = "";
	private String preId = "";
	private String nextId = "";
	private String shareContent;
	/**
	 * Stays 0 when the XML has no comment count.
	 */
	private int plNum = 0;// 评论数
	private int isRead = 0;

	public String getNewsId() {
		return newsId;
	}

	public void setNewsId(String newsId) {
		this.newsId = newsId;
	}

	public String getNewsSortId() {
		return newsSortId;
	}

	public void setNewsSortId(String newsSortId) {
		this.newsSortId = newsSortId;
	}

	public String getNewsUrl() {
		return newsUrl;
	}

	public void setNewsUrl(String newsUrl) {
		this.newsUrl = newsUrl;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPreId() {
		return preId;
	}

	public void setPreId(String preId) {
		this.preId = preId;
	}

	public String getNextId() {
		return nextId;
	}

	public void setNextId(String nextId) {
		this.nextId = nextId;
	}

	public String getShareContent() {
		return shareContent;
	}

	public void setShareContent(String shareContent) {
		this.shareContent = shareContent;
	}

	public int getPlNum() {
		return plNum;
	}

	public void setPlNum(int plNum) {
		this.plNum = plNum;
	}

	public int getIsRead() {
		return isRead;
	}

	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}
}

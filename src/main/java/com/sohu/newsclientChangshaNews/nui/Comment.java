/*
 * Plain holder for one comment: the news id it belongs to, its author, its text and its creation
 * time, all kept as strings and set through setters with no checks.
 */
package com.sohu.newsclientChangshaNews.nui;

/**
 * 一条评论
 */
public class Comment {
	private String newsid;
	private String author;
	private String content;
	private String ctime;

	public String getNewsid() {
		return newsid;
	}

	public void setNewsid(String newsid) {
		this.newsid = newsid;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCtime() {
		return ctime;
	}

	public void setCtime(String ctime) {
		this.ctime = ctime;
	}
}

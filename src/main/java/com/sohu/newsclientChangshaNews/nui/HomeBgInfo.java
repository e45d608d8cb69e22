/*
 * Holds one issue of a paper shown in the home carousel. MainParse.getHomeBgInfo fills the text
 * fields and titles from one paper element; the image bytes are set separately.
 */
package com.sohu.newsclientChangshaNews.nui;

import java.util.ArrayList;

/**
 * 首页轮播中的一期报纸
 */
public class HomeBgInfo {
	private String subId;
	private String termType;
	private String termName;
	private String date;
	private String link;
	private String src;// 背景图地址
	/**
	 * Decoded background image, or null until something stores the downloaded bytes here.
	 */
	private byte[] imgBytes;
	/**
	 * Created up front and handed out live by getTitles, which has no setter, so callers such as
	 * MainParse append to this list directly and it is never null.
	 */
	private ArrayList<String> titles = new ArrayList<String>();

	public String getSubId() {
		return subId;
	}

	public void setSubId(String subId) {
		this.subId = subId;
	}

	public String getTermType() {
		return termType;
	}

	public void setTermType(String termType) {
		this.termType = termType;
	}

	public String getTermName() {
		return termName;
	}

	public void setTermName(String termName) {
		this.termName = termName;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getSrc() {
		return src;
	}

	public void setSrc(String src) {
		this.src = src;
	}

	public byte[] getImgBytes() {
		return imgBytes;
	}

	public void setImgBytes(byte[] imgBytes) {
		this.imgBytes = imgBytes;
	}

	public ArrayList<String> getTitles() {
		return titles;
	}
}

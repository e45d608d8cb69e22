/*
 * Holds one received issue of a paper as stored in the history table. In PaperHistoryActivity,
 * isRead equal to 1 shows the read icon, time is formatted as epoch milliseconds, and the parent
 * directory of localPath is what gets deleted with the issue.
 */
package com.sohu.newsclientChangshaNews.nui;

/**
 * 收到的一期报纸
 */
public class PaperHistory {
	private String subId;
	private String termId;
	private String termName;
	private String localPath;
	private String remoteUrl;
	private int isRead;
	private long time;

	public String getSubId() {
		return subId;
	}

	public void setSubId(String subId) {
		this.subId = subId;
	}

	public String getTermId() {
		return termId;
	}

	public void setTermId(String termId) {
		this.termId = termId;
	}

	public String getTermName() {
		return termName;
	}

	public void setTermName(String termName) {
		this.termName = termName;
	}

	public String getLocalPath() {
		return localPath;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	public String getRemoteUrl() {
		return remoteUrl;
	}

	public void setRemoteUrl(String remoteUrl) {
		this.remoteUrl = remoteUrl;
	}

	public int getIsRead() {
		return isRead;
	}

	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}
}

/*
 * Plain holder for one cached item: its content, optional file path, related id, type label and a
 * long timestamp. The three constructors differ only in which of path and related id they set, and
 * whichever is not passed stays null.
 */
package com.sohu.newsclientChangshaNews.comm;

public class CacheEntity {
	private String relatedId = null;//相关ID
	private String cacheSource;//缓存内容
	private String cachePath;//缓存路径
	private String cacheType;//缓存类型
	private long cacheTime;//缓存时间
	
	/**
	 * Argument order differs between constructors; here relatedId follows cacheTime, while
	 * cacheType is last in all three. Check positions carefully when choosing an overload with
	 * several String parameters.
	 */
	public CacheEntity( String cacheSource, long cacheTime ,String relatedId  ,String cacheType) {
		this.cacheSource = cacheSource;
		this.cacheTime = cacheTime;
		this.relatedId = relatedId;
		this.cacheType = cacheType;
	}
	
	public CacheEntity( String cacheSource, String cachePath,
			long cacheTime, String cacheType ) {
		this.cacheSource = cacheSource;
		this.cachePath = cachePath;
		this.cacheTime = cacheTime;
		this.cacheType = cacheType;
	}
	
	public CacheEntity( String cacheSource, String cachePath ,
				 long cacheTime ,String relatedId  ,String cacheType) {
		this.cacheSource = cacheSource;
		this.cachePath = cachePath;
		this.cacheTime = cacheTime;
		this.relatedId = relatedId;
		this.cacheType = cacheType;
	}

	public String getRelatedId() {
		return relatedId;
	}

	public void setRelatedId(String relatedId) {
		this.relatedId = relatedId;
	}

	public String getCacheSource() {
		return cacheSource;
	}

	public void setCacheSource(String cacheSource) {
		this.cacheSource = cacheSource;
	}

	public String getCachePath() {
		return cachePath;
	}

	public void setCachePath(String cachePath) {
		this.cachePath = cachePath;
	}

	public long getCacheTime() {
		return cacheTime;
	}

	public void setCacheTime(long cacheTime) {
		this.cacheTime = cacheTime;
	}
	
	public String getCacheType() {
		return cacheType;
	}

	public void setCacheType(String cacheType) {
		this.cacheType = cacheType;
	}
}

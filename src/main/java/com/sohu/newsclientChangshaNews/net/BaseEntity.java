/*
 * Carries one network request's url, type code, operation type, index and status, along with the
 * returned data and cache locations; listeners receive it back in their callbacks. The shown
 * callers use type 1 for XML and type 3 for images.
 */
package com.sohu.newsclientChangshaNews.net;

/**
 * 一次网络请求：地址、类型(1-XML，3-图片，4-文件)、操作类型、索引及返回的数据
 */
public class BaseEntity {
	/**
	 * Set only in the constructor, so the type cannot change after creation.
	 */
	private int entityType;
	private String baseUrl;
	/**
	 * Caller-chosen index passed through the request, such as a subscription id or "-1".
	 */
	private String entityIndex;
	private int entityOperationType;
	private int entityStatus;
	private Object object;
	private String cachePath;
	private String cacheBasePath;
	private String cacheFileName;

	public BaseEntity(int entityType) {
		this.entityType = entityType;
	}

	/**
	 * 请求参数
	 */
	public static class EntityParams {
		public String url;
		public int type;
		public String index;
		public int optType;
		public String cachePath;
		public String cacheBasePath;
		public String cacheFileName;
	}

	public int getEntityType() {
		return entityType;
	}

	public String getBaseUrl() {
		return baseUrl;
	}

	public void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
	}

	public String getEntityIndex() {
		return entityIndex;
	}

	public void setEntityIndex(String entityIndex) {
		this.entityIndex = entityIndex;
	}

	public int getEntityOperationType() {
		return entityOperationType;
	}

	public void setEntityOperationType(int entityOperationType) {
		this.entityOperationType = entityOperationType;
	}

	public int getEntityStatus() {
		return entityStatus;
	}

	public void setEntityStatus(int entityStatus) {
		this.entityStatus = entityStatus;
	}

	public Object getObject() {
		return object;
	}

	/**
	 * The two overloads restrict the data object to a String or a byte array, so getObject returns
	 * one of those or null.
	 */
	public void setObject(String object) {
		this.object = object;
	}

	public void setObject(byte[] object) {
		this.object = object;
	}

	public String getCachePath() {
		return cachePath;
	}

	public void setCachePath(String cachePath) {
		this.cachePath = cachePath;
	}

	public String getCacheBasePath() {
		return cacheBasePath;
	}

	public void setCacheBasePath(String cacheBasePath) {
		this.cacheBasePath = cacheBasePath;
	}

	public String getCacheFileName() {
		return cacheFileName;
	}

	public void setCacheFileName(String cacheFileName) {
		this.cacheFileName = cacheFileName;
	}
}

/*
 * Holds one picture of a photo gallery. PhotoGroupParse sets the news id, title, abstract, image
 * link and cache directory before the list goes to NewsDbAdapter.savePhotos; the local path and
 * icon bytes are set separately.
 */
package com.sohu.newsclientChangshaNews.pics;

/**
 * 图集中的一张图片
 */
public class Photo {
	private String newsId;
	private String photoTitle;
	private String photoAbstract;
	private String photoLink;
	/**
	 * Directory of the local copy of the pictures, or null when they come from the network.
	 */
	private String photoCachePath;
	private String photoLocalPath;
	private byte[] photoIcon;

	public String getNewsId() {
		return newsId;
	}

	public void setNewsId(String newsId) {
		this.newsId = newsId;
	}

	public String getPhotoTitle() {
		return photoTitle;
	}

	public void setPhotoTitle(String photoTitle) {
		this.photoTitle = photoTitle;
	}

	public String getPhotoAbstract() {
		return photoAbstract;
	}

	public void setPhotoAbstract(String photoAbstract) {
		this.photoAbstract = photoAbstract;
	}

	public String getPhotoLink() {
		return photoLink;
	}

	public void setPhotoLink(String photoLink) {
		this.photoLink = photoLink;
	}

	public String getPhotoCachePath() {
		return photoCachePath;
	}

	public void setPhotoCachePath(String photoCachePath) {
		this.photoCachePath = photoCachePath;
	}

	public String getPhotoLocalPath() {
		return photoLocalPath;
	}

	public void setPhotoLocalPath(String photoLocalPath) {
		this.photoLocalPath = photoLocalPath;
	}

	public byte[] getPhotoIcon() {
		return photoIcon;
	}

	public void setPhotoIcon(byte[] photoIcon) {
		this.photoIcon = photoIcon;
	}
}

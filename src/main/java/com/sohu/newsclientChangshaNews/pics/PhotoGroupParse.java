/*
 * Parses one photo gallery reply. parse builds a Photo for each photo element and saves them all
 * under the gallery's news id. It then writes a NewsArticle with the title, share text and comment
 * count. parseCommentsNum updates only the comment count for a given id. Both return without
 * touching the database when there is no document.
 */
package com.sohu.newsclientChangshaNews.pics;

import android.content.Context;

import com.sohu.newsclientChangshaNews.R;
import com.sohu.newsclientChangshaNews.inter.ExtensionDataParse;
import com.sohu.newsclientChangshaNews.net.XmlTags;
import com.sohu.newsclientChangshaNews.news.NewsArticle;
import com.sohu.newsclientChangshaNews.util.NewsDbAdapter;

import java.io.File;
import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 图集解析：图片存入数据库，标题、分享内容和评论数存入新闻表
 */
public class PhotoGroupParse extends ExtensionDataParse {
	private Context context;
	/**
	 * The default "" means the pictures are taken from the network.
	 */
	private String cachePath = "";

	public PhotoGroupParse(Context context, Object obj) {
		super(obj);
		this.context = context;
	}

	/**
	 * @param cachePath 图集所在的本地报纸目录，图片在其picPushPath子目录中；为空时图片取自网络
	 */
	public PhotoGroupParse(Context context, Object obj, String cachePath) {
		this(context, obj);
		this.cachePath = cachePath;
	}

	public void parse() {
		if (document == null) {
			return;
		}
		Element root = document.getDocumentElement();
		String newsId = getElementValue(root, XmlTags.TAG_NEWSID);
		// For a local gallery, e.g. cachePath "/x/123", the pictures are looked for in "/x/123/"
		// followed by the picPushPath string; otherwise the path is null.
		String picPath = (cachePath == null || "".equals(cachePath)) ? null
				: cachePath + File.separator + context.getString(R.string.picPushPath);
		ArrayList<Photo> photos = new ArrayList<Photo>();
		NodeList list = root.getElementsByTagName(XmlTags.TAG_PHOTO);
		for (int i = 0; i < list.getLength(); i++) {
			Element e = (Element) list.item(i);
			Photo photo = new Photo();
			// Every photo carries the news id read once from the root.
			photo.setNewsId(newsId);
			photo.setPhotoTitle(getElementValue(e, XmlTags.TAG_PHOTOTITLE));
			photo.setPhotoAbstract(getElementValue(e, XmlTags.TAG_ABSTRACT));
			photo.setPhotoLink(getElementValue(e, XmlTags.TAG_PIC));
			photo.setPhotoCachePath(picPath);
			photos.add(photo);
		}
		NewsDbAdapter db = new NewsDbAdapter(context);
		// The photos are saved even when the list is empty, before the article row is written.
		db.savePhotos(newsId, photos);
		NewsArticle article = new NewsArticle();
		article.setNewsId(newsId);
		article.setTitle(getElementValue(root, XmlTags.TAG_TITLE));
		article.setShareContent(getElementValue(root, XmlTags.TAG_SHARE_CONT));
		article.setPlNum(commentNum());
		db.insertOrUpdateNews(article);
	}

	private int commentNum() {
		// Assumes document is non-null; both callers check this first.
		return getElementInt(document.getDocumentElement(), XmlTags.TAG_COMMENTNUM);
	}

	/** 保存评论数 */
	public void parseCommentsNum(String newsId) {
		if (document == null) {
			return;
		}
		NewsArticle article = new NewsArticle();
		article.setNewsId(newsId);
		article.setPlNum(commentNum());
		new NewsDbAdapter(context).updateAriticle(article);
	}
}

/*
 * Reads the article XML from the base class DOM into a NewsArticle, and the RSS list XML into a
 * list of them. The comment-count XML is read by reusing the article parser.
 */
package com.sohu.newsclientChangshaNews.news;

import com.sohu.newsclientChangshaNews.inter.ExtensionDataParse;
import com.sohu.newsclientChangshaNews.net.XmlTags;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 新闻解析：正文XML及评论数XML(只含newsId与commentNum)
 */
public class NewsParse extends ExtensionDataParse {

	public NewsParse(Object obj) {
		super(obj);
	}

	/** 解析新闻；XML无法解析时返回空内容的新闻 */
	public NewsArticle getNewsContent() {
		NewsArticle article = new NewsArticle();
		// Input that cannot be parsed returns a blank article, with text fields "" and a comment
		// count of 0.
		if (document == null) {
			return article;
		}
		// Each value is the first matching element anywhere under the root.
		Element root = document.getDocumentElement();
		article.setNewsId(getElementValue(root, XmlTags.TAG_NEWSID));
		article.setTitle(getElementValue(root, XmlTags.TAG_TITLE));
		article.setTime(getElementValue(root, XmlTags.TAG_TIME));
		article.setFrom(getElementValue(root, XmlTags.TAG_FROM));
		article.setContent(getElementValue(root, XmlTags.TAG_CONTENT));
		article.setPreId(getElementValue(root, XmlTags.TAG_PREID));
		article.setNextId(getElementValue(root, XmlTags.TAG_NEXTID));
		article.setShareContent(getElementValue(root, XmlTags.TAG_SHARE_CONT));
		// A missing comment count gives 0; non-numeric text throws.
		article.setPlNum(getElementInt(root, XmlTags.TAG_COMMENTNUM));
		return article;
	}

	/** 新闻列表(RSS)：每个article含newsId、标题、摘要(放在content中)和时间 */
	public ArrayList<NewsArticle> getNewsList() {
		ArrayList<NewsArticle> articles = new ArrayList<NewsArticle>();
		// No document gives an empty list.
		NodeList list = document == null ? null : document.getElementsByTagName(XmlTags.TAG_ARTICLE);
		for (int i = 0; list != null && i < list.getLength(); i++) {
			Element e = (Element) list.item(i);
			NewsArticle article = new NewsArticle();
			article.setNewsId(getElementValue(e, XmlTags.TAG_NEWSID));
			article.setTitle(getElementValue(e, XmlTags.TAG_TITLE));
			// The abstract goes into content, which RssNewsActivity shows as the item description.
			article.setContent(getElementValue(e, XmlTags.TAG_ABSTRACT));
			article.setTime(getElementValue(e, XmlTags.TAG_TIME));
			articles.add(article);
		}
		return articles;
	}

	/** 评论数：newsId与评论数(plNum) */
	public NewsArticle getNewsComment() {
		// Comment XML holds only newsId and commentNum, so the article parser fills those two and
		// leaves the other text fields "".
		return getNewsContent();
	}
}

/*
 * Reads the home-page XML reply held in the inherited document. Each public method walks the tree
 * on its own, so they can be called in any order. The getters turn paper elements into HomeBgInfo
 * or Subscribe objects, while the two setters write flags and ids into PersonalPreference. With no
 * document, the getters return empty lists (getMySubsribe returns null) and the setters change
 * nothing.
 */
package com.sohu.newsclientChangshaNews.nui;

import android.content.Context;

import com.sohu.newsclientChangshaNews.inter.ExtensionDataParse;
import com.sohu.newsclientChangshaNews.net.XmlTags;
import com.sohu.newsclientChangshaNews.util.PersonalPreference;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 首页信息解析：最新报纸(papers)、我的订阅(mySub)、默认订阅(defaultSub)、RSS更新数(channel)、
 * 是否还有更多订阅(addSubscribe)、客户端ID(uid)和最新版本(v)
 */
public class MainParse extends ExtensionDataParse {

	public MainParse(Object obj) {
		super(obj);
	}

	/**
	 * Null when the reply could not be parsed into a document.
	 */
	private Element root() {
		return document == null ? null : document.getDocumentElement();
	}

	/**
	 * Gives "" when there is no document, so callers treat an empty string as "tag absent".
	 */
	private String rootValue(String tag) {
		return root() == null ? "" : getElementValue(root(), tag);
	}

	/** 某一节下的所有paper元素；没有该节时返回null */
	private NodeList papersOf(String section) {
		// A missing document counts as a missing section.
		if (root() == null) {
			return null;
		}
		// getElementsByTagName searches all descendants, and only the first element with the
		// section name is used.
		NodeList list = root().getElementsByTagName(section);
		// A section that is present but holds no paper gives an empty NodeList, not null. This
		// keeps "section missing" apart from "section empty".
		return list.getLength() == 0 ? null
				: ((Element) list.item(0)).getElementsByTagName(XmlTags.TAG_PAPER);
	}

	private Subscribe toSubscribe(Element e) {
		Subscribe s = new Subscribe();
		s.setSubId(getElementValue(e, XmlTags.TAG_SUB_ID));
		s.setPubId(getElementValue(e, XmlTags.TAG_PUB_ID));
		s.setPubName(getElementValue(e, XmlTags.TAG_PUB_NAME));
		s.setIconLink(getElementValue(e, XmlTags.TAG_PUB_ICON));
		s.setSubType(getElementValue(e, XmlTags.TAG_SUB_TYPE));
		s.setTermLink(getElementValue(e, XmlTags.TAG_LAST_TERM_LINK));
		s.setPubType(getElementValue(e, XmlTags.TAG_PUB_TYPE));
		s.setPubInfo(getElementValue(e, XmlTags.TAG_PUB_INFO));
		// Push is on only when the tag text is exactly "1"; anything else, including a blank
		// value, is 0.
		s.setIsPush("1".equals(getElementValue(e, XmlTags.TAG_MY_PUSH)) ? 1 : 0);
		// Every entry parsed here is marked as followed.
		s.setPubSubs(1);
		return s;
	}

	private ArrayList<Subscribe> subscribesOf(String section) {
		NodeList list = papersOf(section);
		if (list == null) {
			return null;
		}
		ArrayList<Subscribe> subs = new ArrayList<Subscribe>();
		for (int i = 0; i < list.getLength(); i++) {
			subs.add(toSubscribe((Element) list.item(i)));
		}
		return subs;
	}

	/** 最新报纸列表 */
	public ArrayList<HomeBgInfo> getHomeBgInfo() {
		ArrayList<HomeBgInfo> infos = new ArrayList<HomeBgInfo>();
		NodeList list = papersOf(XmlTags.TAG_PAPERS);
		for (int i = 0; list != null && i < list.getLength(); i++) {
			Element e = (Element) list.item(i);
			HomeBgInfo info = new HomeBgInfo();
			info.setSubId(getElementValue(e, XmlTags.TAG_SUB_ID));
			info.setTermType(getElementValue(e, XmlTags.TAG_TERM_TYPE));
			info.setTermName(getElementValue(e, XmlTags.TAG_TERM_NAME));
			info.setDate(getElementValue(e, XmlTags.TAG_DATE));
			info.setLink(getElementValue(e, XmlTags.TAG_LINK));
			info.setSrc(getElementValue(e, XmlTags.TAG_SRC));
			NodeList titles = e.getElementsByTagName(XmlTags.TAG_TERM_TITLE);
			for (int j = 0; j < titles.getLength(); j++) {
				// Titles are looked up anywhere below this paper element, and surrounding
				// whitespace is trimmed.
				info.getTitles().add(titles.item(j).getTextContent().trim());
			}
			infos.add(info);
		}
		return infos;
	}

	/** 服务器记录的我的订阅；回复中没有时返回null */
	public ArrayList<MySubscribe> getMySubsribe() {
		ArrayList<Subscribe> subs = subscribesOf(XmlTags.TAG_MY_SUB);
		// Copies into a MySubscribe list, which works because Subscribe extends MySubscribe. null
		// is kept apart from an empty list so callers can tell "not sent" from "none".
		return subs == null ? null : new ArrayList<MySubscribe>(subs);
	}

	/** 默认订阅(已关注) */
	public ArrayList<Subscribe> getDefaultSubscribe(Context context) {
		ArrayList<Subscribe> subs = subscribesOf(XmlTags.TAG_SUB_DEF);
		if (subs == null) {
			// Unlike getMySubsribe, a missing default section gives an empty list.
			return new ArrayList<Subscribe>();
		}
		for (Subscribe s : subs) {
			s.setIsDefault(1);
		}
		return subs;
	}

	/** RSS订阅的更新条数 */
	public ArrayList<RssUpdateCount> getRssUpCount() {
		ArrayList<RssUpdateCount> counts = new ArrayList<RssUpdateCount>();
		// Channel elements are collected from anywhere under the root, not from one section.
		NodeList list = root() == null ? null : root().getElementsByTagName(XmlTags.TAG_CHANNEL);
		for (int i = 0; list != null && i < list.getLength(); i++) {
			Element e = (Element) list.item(i);
			counts.add(new RssUpdateCount(getElementValue(e, XmlTags.TAG_SUB_ID),
					getElementInt(e, XmlTags.TAG_NO_READ_COUNT)));
		}
		return counts;
	}

	/** 记录是否还有可添加的订阅 */
	public void setHasMorSubscribe(Context context) {
		String more = rootValue(XmlTags.TAG_ADD_SUBS);
		// An absent tag leaves the stored flag untouched; any value other than "0" means more
		// subscriptions are available.
		if (!"".equals(more)) {
			PersonalPreference.getInstance(context).setHasMoreSubscribe(!"0".equals(more));
		}
	}

	/** 记录服务器分配的客户端ID，及随之告知的最新版本 */
	public void setUserId(Context context) {
		PersonalPreference pref = PersonalPreference.getInstance(context);
		String uid = rootValue(XmlTags.TAG_UID);
		if (!"".equals(uid)) {
			// The uid is stored before the version is parsed, so a version that fails to parse
			// does not lose it.
			pref.setClientID(uid);
		}
		String version = rootValue(XmlTags.TAG_VERSION);
		if (!"".equals(version)) {
			// Dots are stripped and the rest is read as an int, e.g. "2.1.3" becomes 213. Text
			// that is not numeric after stripping throws NumberFormatException.
			pref.setNewVersion(Integer.parseInt(version.replaceAll("\\.", "")));
		}
	}
}

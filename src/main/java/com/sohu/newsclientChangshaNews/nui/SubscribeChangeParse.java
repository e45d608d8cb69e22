/*
 * Checks the reply to a subscription-change sync.
 */
package com.sohu.newsclientChangshaNews.nui;

import android.content.Context;

import com.sohu.newsclientChangshaNews.inter.ExtensionDataParse;
import com.sohu.newsclientChangshaNews.net.XmlTags;

/**
 * 订阅变化同步结果解析
 */
public class SubscribeChangeParse extends ExtensionDataParse {
	private Context context;

	public SubscribeChangeParse(Context context, Object obj) {
		super(obj);
		this.context = context;
	}

	/** 服务器返回状态200时为true */
	public boolean parseResult() {
		// True only when a document exists and the root's status text is exactly "200"; a missing
		// tag or any other status gives false.
		return document != null
				&& "200".equals(getElementValue(document.getDocumentElement(), XmlTags.TAG_RE_STAT));
	}
}

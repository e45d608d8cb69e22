/*
 * Reads returnStatus and returnMsg from the root element of a feedback reply. parse has to run
 * before the getters; until then they return empty strings.
 */
package com.sohu.newsclientChangshaNews.nui;

import android.content.Context;

import com.sohu.newsclientChangshaNews.inter.ExtensionDataParse;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class FeedBackParse extends ExtensionDataParse {
	private Context context;
	private String reStatus = "";
	private String returnMsg = "";

	public FeedBackParse(Context context, Object _obj) {
		super(_obj);
		this.context = context;
	}

	public void parse() {
		NodeList list = document.getElementsByTagName("root");
		int l = list.getLength();
		// If there are several root elements, the values from the last one win.
		for (int i = 0; i < l; i++) {
			Element element = (Element) list.item(i);
			reStatus = getElementValue(element, "returnStatus");
			returnMsg = getElementValue(element, "returnMsg");
		}
	}
	
	public String getReStatus() {
		return reStatus;
	}
	
	public String getReturnMsg() {
		return returnMsg;
	}
}

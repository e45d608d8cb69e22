/*
 * Parses a String (as UTF-8) or an InputStream into a DOM document at construction, and offers
 * helpers that read child element text. Any other input type, or a parse error, leaves document
 * null.
 */
package com.sohu.newsclientChangshaNews.inter;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * XML解析基类：由XML字符串或输入流构造DOM，解析失败时document为null
 */
public class ExtensionDataParse implements IRecycle {
	protected Document document = null;

	public ExtensionDataParse(Object obj) {
		try {
			InputStream is = null;
			if (obj instanceof InputStream) {
				is = (InputStream) obj;
			} else if (obj instanceof String) {
				is = new ByteArrayInputStream(((String) obj).getBytes("UTF-8"));
			}
			if (is != null) {
				document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(is);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 取元素下第一个同名子元素的文本，没有时返回""
	 */
	public String getElementValue(Element element, String tag) {
		// getElementsByTagName matches descendants at any depth in document order, so a deeper
		// element with the same tag can be returned.
		NodeList list = element.getElementsByTagName(tag);
		if (list.getLength() == 0) {
			return "";
		}
		return list.item(0).getTextContent().trim();
	}

	/** 取元素下第一个同名子元素的整数值，没有或为空时返回0 */
	public int getElementInt(Element element, String tag) {
		String value = getElementValue(element, tag);
		// Non-numeric text throws NumberFormatException.
		return "".equals(value) ? 0 : Integer.parseInt(value);
	}

	@Override
	public void recycle() {
		// Drops the DOM; afterwards subclasses see a null document, as after a failed parse.
		document = null;
	}
}

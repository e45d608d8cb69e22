/*
 * Reads comment XML from the document held by the ExtensionDataParse base class. parse turns every
 * comment element into a Comment and counts them. deliverParse reads the status of a comment-post
 * reply and shows the server's message as a toast. Callers run one of the two and then read
 * getArrayList and getNum, or getReStatus.
 */
package com.sohu.newsclientChangshaNews.nui;

import android.content.Context;
import android.widget.Toast;

import com.sohu.newsclientChangshaNews.inter.ExtensionDataParse;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 
 * 评论XML解析
 * 
 *
 */
public class CommentParse extends ExtensionDataParse{
	private Context context = null;
	private ArrayList<Comment> arrayList = null;
	private String reStatus = "";
	private int num = 0;

	public CommentParse(Context context, Object obj) {
		super(obj);
		this.context = context;
		arrayList = new ArrayList<Comment>();
	}

	public void parse() {
		// A null document leaves the list empty and num at 0.
		if (document != null) {
			NodeList list = document.getElementsByTagName("comment");
			// num counts the comment elements in this response only.
			num = list.getLength();
			for (int i = 0; i < num; i++) {
				Element element = (Element) list.item(i);
				Comment comment = new Comment();
				comment.setAuthor(getElementValue(element, "author"));
				comment.setContent(getElementValue(element, "content"));
				comment.setCtime(getElementValue(element, "ctime"));
				arrayList.add(comment);
			}
		}
	}

	/**
	 * 发表评论XML解析
	 */
	public void deliverParse() {
		// With several root elements, the last one's status is kept and each one shows its own
		// message toast.
		NodeList list = document.getElementsByTagName("root");
		int l = list.getLength();
		for (int i = 0; i < l; i++) {
			Element element = (Element) list.item(i);
			reStatus = getElementValue(element, "returnStatus");
			Toast.makeText(context,
					getElementValue(element, "returnMsg"), Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * 获取评论列表内容
	 * 
	 * @return
	 */
	public ArrayList<Comment> getArrayList() {
		return arrayList;
	}

	/**
	 * 获取发表评论返回码
	 * 
	 * @return
	 */
	public String getReStatus() {
		return reStatus;
	}

	/**
	 * 获取其评论总数
	 * 
	 * @return
	 */
	public int getNum() {
		return num;
	}
}

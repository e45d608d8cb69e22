/*
 * Parses an XML list of subscriptions grouped by pubType and rebuilds the stored subscription
 * table. If the update flag is "0", nothing is written. Otherwise the stored subscriptions are
 * deleted, each paper becomes a Subscribe tagged with its group's name, each group's list is
 * saved, and the key is stored in PersonalPreference. The two parse variants build identical
 * records; one uses NewsDbAdapter's own connection and the other a supplied SQLiteDatabase. Any
 * exception is printed and swallowed, and recycle is then skipped.
 */
package com.sohu.newsclientChangshaNews.nui;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.sohu.newsclientChangshaNews.comm.ExpressLog;
import com.sohu.newsclientChangshaNews.inter.ExtensionDataParse;
import com.sohu.newsclientChangshaNews.util.NewsDbAdapter;
import com.sohu.newsclientChangshaNews.util.PersonalPreference;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 功能：解析全部关注数据
 *
 **/

public class AllSubscribeParse extends ExtensionDataParse {
	
	/**
	 * Used to build NewsDbAdapter instances and to reach PersonalPreference.
	 */
	Context context = null;

	public AllSubscribeParse(Context context,Object xml) {
		super(xml);
		this.context = context;
	}

	public void parseChangeResult() {
		return;
	}

	public void parse() {
		try{
			// A missing update tag throws here and ends the parse in the catch below.
			String update = document.getElementsByTagName("update").item(0).getFirstChild().getNodeValue();
			// Any value other than "0", including a missing text node caught as an exception,
			// decides whether the list is rebuilt.
			if(!"0".equals(update)) {
				String key = document.getElementsByTagName("key").item(0).getFirstChild().getNodeValue();
				// The deletion runs before any group is parsed, so an exception partway through
				// leaves only the groups already saved.
				deleteDb();
				NodeList pubTypeNodeList = document.getElementsByTagName("pubType");
				int n = pubTypeNodeList.getLength();
				for(int i = 0;i<n;i++) {
					Element typeElement = (Element)pubTypeNodeList.item(i);
					String type = typeElement.getElementsByTagName("name").item(0).getFirstChild().getNodeValue();
					NodeList paperNodeList = typeElement.getElementsByTagName("paper");
					int k = paperNodeList.getLength();
					ArrayList<Subscribe> allSubscribe = new ArrayList<Subscribe>();
					for(int m = 0; m< k; m++) {
						Element element = (Element) paperNodeList.item(m);
						Subscribe subscribe = new Subscribe();
						subscribe.setSubId(getElementValue(element, "subId"));
						subscribe.setPubId(getElementValue(element, "pubId"));
						subscribe.setPubType(type);
						// An empty pubSubscribe becomes 0, and "1" becomes 1. Non-numeric text
						// throws NumberFormatException and aborts the whole parse.
						subscribe.setPubSubs(Integer.valueOf("".equals(getElementValue(element, "pubSubscribe"))?"0":getElementValue(element, "pubSubscribe")));
						subscribe.setPubInfo(getElementValue(element, "pubInfo"));
						
						subscribe.setPubName(getElementValue(element, "pubName"));
						
						subscribe.setIconLink(getElementValue(element, "pubIcon"));
						
						subscribe.setSubType(getElementValue(element, "subType"));
						
						String isPush = getElementValue(element, "myPush");
						// myPush, defaultPush and defaultSub follow the same rule: empty text
						// gives 0, otherwise the text must parse as an integer.
						subscribe.setIsPush("".equals(isPush) ? 0 : Integer.valueOf(isPush));
						
						ExpressLog.out("AllSubscribeParse", "AllSubscribeParse_SubId:"+subscribe.getSubId() + "  IsPush:"+subscribe.getIsPush());
						
						String isDefPush = getElementValue(element, "defaultPush");
						subscribe.setIsDefPush("".equals(isDefPush) ? 0 : Integer.valueOf(isDefPush));
						
						subscribe.setTermLink(getElementValue(element, "lastTermLink"));
						
						String isDefault = getElementValue(element, "defaultSub");
						subscribe.setIsDefault("".equals(isDefault) ? 0 : Integer.valueOf(isDefault));

						allSubscribe.add(subscribe);
					}
					// Saved once per pubType, so a document with three types makes three
					// saveSubscribe calls.
					saveToDb(allSubscribe);
					
				}
				// The key is stored only once every type is saved, so a failure in parsing keeps
				// the old key and the next request fetches the whole list again.
				PersonalPreference.getInstance(context).setAllSubscribeXmlKey(key);//记录key值,待下一次进行比对,看是否需要更新
			}
			// Reached only when no exception occurred, whether or not an update was written.
			recycle();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	protected void saveToDb(ArrayList<Subscribe> allSubscribeList){
		NewsDbAdapter daoManager = new NewsDbAdapter(context);
		daoManager.saveSubscribe(allSubscribeList);
	}
	
	protected void deleteDb() {
		NewsDbAdapter daoManager = new NewsDbAdapter(context);
		daoManager.deleteSubscribe();
	}
	
	/**
	 * 在给定的数据库连接上解析并保存数据
	 */
	public void parse(SQLiteDatabase db){
		try{
			String update = document.getElementsByTagName("update").item(0).getFirstChild().getNodeValue();
			if(!"0".equals(update)) {
				String key = document.getElementsByTagName("key").item(0).getFirstChild().getNodeValue();
				
				NewsDbAdapter daoManager = new NewsDbAdapter(context);
				daoManager.deleteSubscribe(db);
				
				NodeList pubTypeNodeList = document.getElementsByTagName("pubType");
				int n = pubTypeNodeList.getLength();
				for(int i = 0;i<n;i++) {
					Element typeElement = (Element)pubTypeNodeList.item(i);
					String type = typeElement.getElementsByTagName("name").item(0).getFirstChild().getNodeValue();
					NodeList paperNodeList = typeElement.getElementsByTagName("paper");
					int k = paperNodeList.getLength();
					ArrayList<Subscribe> allSubscribe = new ArrayList<Subscribe>();
					for(int m = 0; m< k; m++) {
						Element element = (Element) paperNodeList.item(m);
						Subscribe subscribe = new Subscribe();
						subscribe.setSubId(getElementValue(element, "subId"));
						subscribe.setPubId(getElementValue(element, "pubId"));
						subscribe.setPubType(type);
						subscribe.setPubSubs(Integer.valueOf("".equals(getElementValue(element, "pubSubscribe"))?"0":getElementValue(element, "pubSubscribe")));
						subscribe.setPubInfo(getElementValue(element, "pubInfo"));
						
						subscribe.setPubName(getElementValue(element, "pubName"));
						
						subscribe.setIconLink(getElementValue(element, "pubIcon"));
						
						subscribe.setSubType(getElementValue(element, "subType"));
						
						String isPush = getElementValue(element, "myPush");
						subscribe.setIsPush("".equals(isPush) ? 0 : Integer.valueOf(isPush));
						
						ExpressLog.out("AllSubscribeParse", "AllSubscribeParse_SubId:"+subscribe.getSubId() + "  IsPush:"+subscribe.getIsPush());
						
						String isDefPush = getElementValue(element, "defaultPush");
						subscribe.setIsDefPush("".equals(isDefPush) ? 0 : Integer.valueOf(isDefPush));
						
						subscribe.setTermLink(getElementValue(element, "lastTermLink"));
						
						String isDefault = getElementValue(element, "defaultSub");
						subscribe.setIsDefault("".equals(isDefault) ? 0 : Integer.valueOf(isDefault));

						allSubscribe.add(subscribe);
					}
					// A new adapter is created for each group; only the db argument carries the
					// connection.
					NewsDbAdapter daoManagerAdapter = new NewsDbAdapter(context);
					daoManagerAdapter.saveSubscribe(allSubscribe, db);
				}
				PersonalPreference.getInstance(context).setAllSubscribeXmlKey(key);//记录key值,待下一次进行比对,看是否需要更新
			}
			recycle();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
 
}

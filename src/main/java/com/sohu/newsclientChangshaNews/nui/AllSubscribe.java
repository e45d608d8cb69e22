/*
 * One named group of subscriptions for the subscription center, kept in insertion order.
 */
package com.sohu.newsclientChangshaNews.nui;

import java.util.ArrayList;

/**
 * 订阅中心的一个分组
 */
public class AllSubscribe {
	private String type;
	private ArrayList<Subscribe> subscribes = new ArrayList<Subscribe>();

	public AllSubscribe(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}

	public void addSubscribe(Subscribe subscribe) {
		subscribes.add(subscribe);
	}

	/**
	 * get and set throw IndexOutOfBoundsException for an index outside 0 to size-1.
	 */
	public Subscribe getSubscribe(int index) {
		return subscribes.get(index);
	}

	public void setSubscribe(int index, Subscribe subscribe) {
		subscribes.set(index, subscribe);
	}

	public int getSubscribesSize() {
		return subscribes.size();
	}
}

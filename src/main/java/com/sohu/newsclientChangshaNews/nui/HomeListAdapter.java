/*
 * Shows the user's subscriptions as rows with an icon, a name and an unread count. Icons can
 * arrive later as raw bytes through setItemIconBySubId. Neither that method nor setList notifies
 * the list view, so the caller must refresh it after either change.
 */
package com.sohu.newsclientChangshaNews.nui;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sohu.newsclientChangshaNews.R;

import java.util.ArrayList;

/**
 * 首页我的订阅列表：图标、名称、未读数
 */
public class HomeListAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<MySubscribe> list;

	public HomeListAdapter(Context context, ArrayList<MySubscribe> list) {
		this.context = context;
		this.list = list;
	}

	public ArrayList<MySubscribe> getList() {
		return list;
	}

	public void setList(ArrayList<MySubscribe> list) {
		// Swaps the reference only; the list view keeps showing old data until notified.
		this.list = list;
	}

	/** 给订阅ID为subId的项设置图标 */
	public void setItemIconBySubId(String subId, byte[] icon) {
		// Every item whose subId matches gets the icon, so duplicates are all updated; a null
		// subId matches nothing, and a null list throws.
		for (MySubscribe item : list) {
			if (subId != null && subId.equals(item.getSubId())) {
				item.setPubIcon(icon);
			}
		}
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.home_item2, parent, false);
		}
		MySubscribe item = list.get(position);
		ImageView icon = (ImageView) convertView.findViewById(R.id.imgViewSubIcon);
		byte[] bytes = item.getPubIcon();
		// Items with no icon bytes show the default drawable. If the bytes cannot be decoded,
		// decodeByteArray returns null and the icon is left blank.
		if (bytes == null) {
			icon.setImageResource(R.drawable.ic_default);
		} else {
			icon.setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
		}
		((TextView) convertView.findViewById(R.id.txtSubTitle)).setText(item.getPubName());
		TextView unread = (TextView) convertView.findViewById(R.id.txtUnreadSubNum);
		unread.setText(String.valueOf(item.getUnreadNum()));
		// The count is hidden for zero or negative values, so only a positive number of unread
		// items shows.
		unread.setVisibility(item.getUnreadNum() > 0 ? View.VISIBLE : View.GONE);
		return convertView;
	}
}

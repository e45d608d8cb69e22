/*
 * Feeds Comment objects to a list view, one row per comment showing author, time and content.
 * Callers fill it through setList, which either inserts a batch at the top in its original order
 * or appends it, and empty it with clear. Neither method notifies the attached view, so the caller
 * has to trigger the refresh after changing the data. Row views are recycled, with their text
 * views cached in a Holder stored as the row's tag.
 */
package com.sohu.newsclientChangshaNews.nui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sohu.newsclientChangshaNews.R;

import java.util.ArrayList;

/**
 * 
 * 评论列表适配器
 * 
 *
 */
public class CommentAdapter extends BaseAdapter {
	
	private Context context;
	private ArrayList<Comment> arrayList;
	
	private LayoutInflater child = null;
	
	public CommentAdapter(Context context){
		arrayList = new ArrayList<Comment>();
		this.context = context;
		child = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * 设定列表中要显示的评论数据
	 * @param arrayList
	 * @param isPageUp true 为按顺序插入列表顶部，false 为追加到列表末尾
	 */
	public void setList(ArrayList<Comment> arrayList, boolean isPageUp){

		// im is the next insert slot at the top, so with isPageUp a batch [a, b] ends up as a, b,
		// then the old rows, rather than reversed as b, a.
		int im = 0;
		for(Comment comment : arrayList){
			if(isPageUp){
				this.arrayList.add(im++, comment);
			}
			else{
				this.arrayList.add(comment);
			}
		}
	}
	
	/**
	 * 清除数据
	 */
	public void clear(){
		arrayList.clear();
	}

	@Override
	public int getCount() {
		return arrayList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null only when the list is empty; an out-of-range position on a non-empty list
		// still throws from ArrayList.get.
		if(getCount() > 0){
			return arrayList.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so every id shifts when a batch is inserted at the top.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		
		// A new row is inflated and its three text views looked up once; a recycled row brings the
		// Holder back from its tag.
		if(convertView == null){
			convertView = child.inflate(R.layout.comment_child, null);
			holder = new Holder();
			holder.author = (TextView)convertView.findViewById(R.id.comment_child_author);
			holder.ctime = (TextView)convertView.findViewById(R.id.comment_child_ctime);
			holder.content = (TextView) convertView.findViewById(R.id.comment_child_content);
			convertView.setTag(holder);
		}else{
			holder = (Holder)convertView.getTag();
		}
		
		Comment comment = (Comment)getItem(position);
		
		holder.author.setText(comment.getAuthor());
		holder.ctime.setText(comment.getCtime());
		holder.content.setText(comment.getContent());
		
		return convertView;
	}
	
	/**
	 * Caches a row's text views so findViewById runs only once per inflated row.
	 */
	private class Holder{
		TextView author;
		TextView ctime;
		TextView content;
	}

}

/*
 * Shows a news item's comments in a list with a pull-to-refresh header and a "more" footer button.
 * onCreate starts a pull update and puts the locally stored own comments at the top. onUpdate
 * calls refresh, which requests page 1 with operation 32; the footer button requests the current
 * page with operation 30. onDataReady parses the response: operation 30 appends the results and
 * advances the page, and operation 32 replaces the list, sets the page to 2, and puts the local
 * comments back on top.
 */
package com.sohu.newsclientChangshaNews.nui;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.sohu.newsclientChangshaNews.R;
import com.sohu.newsclientChangshaNews.comm.Utility2_1;
import com.sohu.newsclientChangshaNews.net.BaseEntity;
import com.sohu.newsclientChangshaNews.net.IEventListener;
import com.sohu.newsclientChangshaNews.util.NewsDbAdapter;

import java.util.ArrayList;

/**
 * 功能： 文章评论界面 构造文章评论界面，在ListView的基础上增加，下拉头部的更新事件，底部点击扩展列表事件 参考：Pulldown效果
 *
 **/

public class CommentActivity extends ListActivity implements IEventListener,
		PullView.UpdateHandle {

	/** 参数 ：新闻ID=newsId 每页条数=num 当前页=page */
	public static final String NUM = "num";// 每页的数据
	public static final String PAGE = "page";// 当前在第几页

	private CommentAdapter adapter = null;

	private String newsId = "";
	/**
	 * Sent as the page size and also used to decide when the "more" button shows the end state.
	 */
	private final String num = "20";
	private int page = 1;
	/**
	 * Used only as a lock object for updates to page.
	 */
	private int[] locker = {1};
	private LinearLayout moreLayout = null;
	private Button moreBtn = null;

	// 支持下拉升级的view
	private PullView pullView = null;
	private CommentDeliver deliver = null;

	/**
	 * 初始化函数
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.comment);
		
		adapter = new CommentAdapter(this.getBaseContext());
		pullView = (PullView) findViewById(R.id.comment_updateview);
		pullView.setUpdateHandle(this);
		moreLayout = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.more_layout, null);
		getListView().addFooterView(moreLayout);
		moreBtn = (Button) findViewById(R.id.show_more_btn);
		moreBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Operation 30 marks the response as "load more"; the button stays disabled until
				// a response or an error resets it.
				downloadComment(30, page);
				moreBtn.setText(getString(R.string.commentbtn_more_loading));
				moreBtn.setEnabled(false);
			}
		});
		this.setListAdapter(adapter);

		// Stays null when the intent has no newsId; that value then goes into the bundle and the
		// request URL.
		newsId = getIntent().getStringExtra("newsId");
		Bundle budle = new Bundle();
		budle.putString("newsId", newsId);
		budle.putBoolean("isHide", false);
		deliver = new CommentDeliver(this);
		deliver.init(budle);
		// 通知网络数据更新
		pullView.startUpdate();
		// 从本地获取我的评论
		initList(getMyComments(newsId), true, true);
	}
	/**
	 * A null list is ignored. isClear empties the adapter first, and isTop is passed to the
	 * adapter. Only lists that are not top lists change the footer.
	 */
	public void initList(ArrayList<Comment> list,boolean isClear,boolean isTop){
		if (list != null) {
			if(isClear){
				adapter.clear();
			}
			// 显示评论界面
			adapter.setList(list,isTop);
			adapter.notifyDataSetChanged();
			
			int listSize = list.size(); 
			if(!isTop){
				moreLayout.setVisibility(View.VISIBLE);
				moreBtn.setVisibility(View.VISIBLE);
			// The threshold is 20 - 5 = 15. A page of 12 comments shows the end text and disables
			// the button; 15 or more keeps it enabled.
			if(listSize < (Integer.valueOf(num) - 5)){
				moreBtn.setText(getString(R.string.commentbtn_more_end));
				moreBtn.setEnabled(false);
			}else{
				moreBtn.setText(getString(R.string.commentbtn_more));
				moreBtn.setEnabled(true);
			 }
			}
		}
	}

	private void downloadComment(int opt, int page) {
		// For example, newsId "abc" and page 2 give the getComment base followed by
		// "newsId=abc&num=20&page=2".
		String url = getString(R.string.getComment) + "newsId" + "=" + newsId + "&" +
				NUM + "=" + num + "&" +
				PAGE + "=" + page;
		// Entity type 1 identifies comment requests, and opt comes back as the operation type in
		// onDataReady.
		Utility2_1.getNetData(this, url, 1, "-1", opt);
	}

	private void refresh() {
		moreBtn.setEnabled(false);
		downloadComment(32, 1);
	}

	/**
	 * listener接口函数
	 */
	public void onDataError(BaseEntity entity) {
		// Only entity type 1 is handled; an error re-enables the button, shows the end text, and
		// ends any pull update.
		if (entity.getEntityType() == 1) {
			Toast.makeText(this, getString(R.string.getCommentFailed), Toast.LENGTH_SHORT).show();
			moreBtn.setEnabled(true);
			moreBtn.setText(getString(R.string.commentbtn_more_end));
			pullView.endUpdate();
		}
	}

	public void onDataReady(BaseEntity entity) {
		if (entity.getEntityType() == 1) {
			CommentParse temp = new CommentParse(this.getBaseContext(), entity.getObject());
			temp.parse();
			if (entity.getEntityOperationType() == 30) {//加载更多
				synchronized (locker) {
					// page starts at 1, so the first "load more" after onCreate asks for page 1,
					// then the next one asks for page 2.
					++this.page;
				}
				initList(temp.getArrayList(),false,false);
			} else if (entity.getEntityOperationType() == 32) {//下拉刷新
				synchronized (locker) {
					// Page 1 has just been loaded, so the next "load more" asks for page 2.
					this.page = 2;
				}
				Toast.makeText(getBaseContext(), getString(R.string.update_end), Toast.LENGTH_SHORT).show();
				pullView.endUpdate();
				// Server comments replace the list first, then the local own comments are added on
				// top without clearing.
				initList(temp.getArrayList(), true,false);
				initList(getMyComments(newsId), false,true);
			}
		}
	}

	public void onProgress(BaseEntity entity) {
	}

	public void finish() {
		super.finish();
		// Stops any running pull animation and clears the comment deliverer when the screen
		// closes.
		pullView.endUpdate();
		deliver.clear();
	}

	public void onUpdate() {
		// 下拉刷新 UpdateHandle的实现.
		this.refresh();
	}
	
	private ArrayList<Comment> getMyComments(String newsId) {
		NewsDbAdapter newsDb = new NewsDbAdapter(getBaseContext());
		return  newsDb.getComment(newsId);
	}

}

/*
 * Lists the news of one RSS subscription. onCreate requests the list XML for the newsSortId extra,
 * onDataReady parses it into articles and builds the adapter, and a tap opens NewViewActivity for
 * that article. The articles field is both the adapter's data and the lookup for clicks, so both
 * share one order.
 */
package com.sohu.newsclientChangshaNews.news;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sohu.newsclientChangshaNews.R;
import com.sohu.newsclientChangshaNews.comm.Utility2_1;
import com.sohu.newsclientChangshaNews.net.BaseEntity;
import com.sohu.newsclientChangshaNews.net.IEventListener;

import java.util.ArrayList;

/**
 * RSS订阅的新闻列表，点击打开新闻
 */
public class RssNewsActivity extends ListActivity implements IEventListener {
	private String subId = "";
	private String extraName = "";
	private ArrayList<NewsArticle> articles = new ArrayList<NewsArticle>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.rss_news);
		// The subscription id comes from the newsSortId extra and is appended to the RSS url.
		subId = getIntent().getStringExtra("newsSortId");
		extraName = getIntent().getStringExtra("extraName");
		((TextView) findViewById(R.id.txtTitle)).setText(extraName);
		Utility2_1.getNetData(this, getString(R.string.getRssNewsUrl) + subId, 1, "-1");
	}

	public void onDataReady(BaseEntity entity) {
		// Replaced on each result; until then the list is empty.
		articles = new NewsParse(entity.getObject()).getNewsList();
		setListAdapter(new ArrayAdapter<NewsArticle>(this, R.layout.rss_news_item, articles) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A row is inflated only when no recycled view is offered.
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(R.layout.rss_news_item, parent, false);
				}
				NewsArticle article = getItem(position);
				((TextView) convertView.findViewById(R.id.txtRssNewsTitle)).setText(article.getTitle());
				((TextView) convertView.findViewById(R.id.txtRssNewsDesc)).setText(article.getContent());
				((TextView) convertView.findViewById(R.id.txtRssNewsPubTime)).setText(article.getTime());
				return convertView;
			}
		});
	}

	public void onDataError(BaseEntity entity) {
		Toast.makeText(this, getString(R.string.getNewsContentFailed), Toast.LENGTH_SHORT).show();
	}

	public void onProgress(BaseEntity entity) {
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// position indexes the same list the adapter was built from.
		String newsId = articles.get(position).getNewsId();
		Intent intent = new Intent(this, NewViewActivity.class);
		intent.putExtra("newsId", newsId);
		intent.putExtra("newsSortId", subId);
		intent.putExtra("changeParam", "&subId=");
		// The name is built from the subscription and news ids, e.g. subId "5" and newsId "100"
		// give "5_100.xml".
		intent.putExtra("newsUniqueName", subId + "_" + newsId + ".xml");
		intent.putExtra("extraName", extraName);
		startActivity(intent);
	}
}

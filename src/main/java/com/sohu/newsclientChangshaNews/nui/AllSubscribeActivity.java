/*
 * Shows every subscription group in an expandable list. It first fills the list from the database,
 * with icons from the file cache, then requests the full list XML and any missing icons. Every
 * reply is saved or parsed, and the list is rebuilt from the database again.
 */
package com.sohu.newsclientChangshaNews.nui;

import android.app.ExpandableListActivity;
import android.os.Bundle;
import android.view.Window;
import android.widget.Toast;

import com.sohu.newsclientChangshaNews.R;
import com.sohu.newsclientChangshaNews.comm.CacheManager;
import com.sohu.newsclientChangshaNews.comm.MD5;
import com.sohu.newsclientChangshaNews.comm.Utility2_1;
import com.sohu.newsclientChangshaNews.net.BaseEntity;
import com.sohu.newsclientChangshaNews.net.IEventListener;
import com.sohu.newsclientChangshaNews.util.NewsDbAdapter;
import com.sohu.newsclientChangshaNews.util.PersonalPreference;

import java.util.ArrayList;

/**
 * 订阅中心：按分组列出全部订阅，可关注或退订；离开时返回RESULT_OK让首页刷新
 */
public class AllSubscribeActivity extends ExpandableListActivity implements IEventListener {
	private AllSubscribeAdapter adapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.allsubscribe);
		adapter = new AllSubscribeAdapter(this);
		setListAdapter(adapter);
		loadFromDb();
		// The result is set before any user action, so every way of leaving returns RESULT_OK.
		setResult(RESULT_OK);
		// 带上本地的key，服务器数据未变时返回update为0
		String url = getString(R.string.getAllSubUrl) + "key="
				+ PersonalPreference.getInstance(this).getAllSubscribeXmlKey();
		Utility2_1.getNetData(this, url, 1, "-1");
	}

	/** 订阅列表取自数据库，图标取自缓存，缓存中没有的图标向服务器请求 */
	private void loadFromDb() {
		ArrayList<AllSubscribe> groups = new NewsDbAdapter(this).getAllSubscribe();
		for (AllSubscribe group : groups) {
			for (int i = 0; i < group.getSubscribesSize(); i++) {
				Subscribe sub = group.getSubscribe(i);
				// Icons are cached under the MD5 of their link, so each link maps to one file.
				byte[] icon = CacheManager.getCacheFile(this, MD5.hexdigest(sub.getIconLink()),
						getString(R.string.CachePathXmlPics));
				if (icon == null) {
					// The subscription id is passed as the request index. The saved file is found
					// on the next load because onDataReady stores it under the MD5 of the same
					// url.
					Utility2_1.getNetData(this, sub.getIconLink(), 3, sub.getSubId());
				}
				sub.setPubIcon(icon);
			}
		}
		adapter.setGroup(groups);
		adapter.notifyDataSetChanged();
		// All groups are expanded after each reload.
		for (int i = 0; i < adapter.getGroupCount(); i++) {
			getExpandableListView().expandGroup(i);
		}
	}

	public void onDataReady(BaseEntity entity) {
		if (entity.getEntityType() == 3) {
			CacheManager.saveBytesToCache(this, entity.getBaseUrl(), getString(R.string.CachePathXmlPics),
					MD5.hexdigest(entity.getBaseUrl()), (byte[]) entity.getObject(), 1, false);
		} else {
			new AllSubscribeParse(this, entity.getObject()).parse();
		}
		// Every reply rebuilds the list, which also re-requests icons that are still missing.
		loadFromDb();
	}

	public void onDataError(BaseEntity entity) {
		// Only failures of the list request (type 1) are reported; failed icon requests are
		// silent.
		if (entity.getEntityType() == 1) {
			Toast.makeText(this, getString(R.string.mySubscribeGetError), Toast.LENGTH_SHORT).show();
		}
	}

	public void onProgress(BaseEntity entity) {
	}
}

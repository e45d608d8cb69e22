package com.sohu.newsclientChangshaNews.nui;

import android.app.ExpandableListActivity;
import android.os.Bundle;
import android.view.Window;
import android.widget.Toast;

import com.sohu.newsclientChangshaNews.R;
import com.sohu.newsclientChangshaNews.comm.Utility2_1;
import com.sohu.newsclientChangshaNews.net.BaseEntity;
import com.sohu.newsclientChangshaNews.net.IEventListener;
import com.sohu.newsclientChangshaNews.util.NewsDbAdapter;
import com.sohu.newsclientChangshaNews.util.PersonalPreference;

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
		setResult(RESULT_OK);
		// 带上本地的key，服务器数据未变时返回update为0
		String url = getString(R.string.getAllSubUrl) + "key="
				+ PersonalPreference.getInstance(this).getAllSubscribeXmlKey();
		Utility2_1.getNetData(this, url, 1, "-1");
	}

	private void loadFromDb() {
		adapter.setGroup(new NewsDbAdapter(this).getAllSubscribe());
		adapter.notifyDataSetChanged();
		for (int i = 0; i < adapter.getGroupCount(); i++) {
			getExpandableListView().expandGroup(i);
		}
	}

	public void onDataReady(BaseEntity entity) {
		new AllSubscribeParse(this, entity.getObject()).parse();
		loadFromDb();
	}

	public void onDataError(BaseEntity entity) {
		Toast.makeText(this, getString(R.string.mySubscribeGetError), Toast.LENGTH_SHORT).show();
	}

	public void onProgress(BaseEntity entity) {
	}
}

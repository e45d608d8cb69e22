/*
 * Push settings screen. A close-all checkbox is backed by CountManager's push switch, and below it
 * is a list of the user's subscriptions from NewsDbAdapter, each with its own push checkbox. Every
 * change rebuilds the adapter from the database, so rows always show the stored state. While
 * close-all is checked, the row checkboxes are disabled.
 */
package com.sohu.newsclientChangshaNews.nui;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.sohu.newsclientChangshaNews.R;
import com.sohu.newsclientChangshaNews.util.CountManager;
import com.sohu.newsclientChangshaNews.util.NewsDbAdapter;

/**
 * 推送设置：全部关闭开关，以及我的每个订阅的推送开关
 */
public class MyPushActivity extends ListActivity {
	private CheckBox closeAll = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pushsetting);
		closeAll = (CheckBox) findViewById(R.id.ckbCloseAll);
		// Close-all starts checked exactly when push is not opened.
		closeAll.setChecked(!CountManager.getInstance(this).isPushOpened());
		closeAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {
				CountManager.getInstance(MyPushActivity.this).setPushSwitcher(
						isChecked ? CountManager.pushRefused : CountManager.pushAllowd);
				// Rebuilds the rows so their enabled state follows the new close-all value.
				loadList();
			}
		});
		loadList();
	}

	private void loadList() {
		setListAdapter(new ArrayAdapter<MySubscribe>(this, R.layout.pushsetting_child,
				new NewsDbAdapter(this).getMySubscribe()) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(R.layout.pushsetting_child, parent, false);
				}
				// The cast needs the items returned by getMySubscribe to be Subscribe instances at
				// runtime; otherwise it throws ClassCastException.
				final Subscribe sub = (Subscribe) getItem(position);
				((TextView) convertView.findViewById(R.id.pushsetting_child_txt_1)).setText(sub.getPubName());
				CheckBox check = (CheckBox) convertView.findViewById(R.id.pushsetting_child_checkbox);
				// The old listener of a recycled row is removed before setChecked. Otherwise
				// setting the state in code would fire it and write to the database for the wrong
				// subscription.
				check.setOnCheckedChangeListener(null);
				check.setChecked(sub.getIsPush() == 1);
				check.setEnabled(!closeAll.isChecked());
				check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton button, boolean isChecked) {
						// Only the sub id is passed, not isChecked; the list is reloaded, so the
						// checkbox shows whatever value the database now holds.
						new NewsDbAdapter(MyPushActivity.this).updateIsPush(sub.getSubId());
						loadList();
					}
				});
				return convertView;
			}
		});
	}
}

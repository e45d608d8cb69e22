/*
 * Lists account buttons for two services, labelled add or cancel according to the stored account.
 * Tapping a linked button clears its stored id, token and secret. Tapping an unlinked one opens
 * WeiboLoginActivity for that service.
 */
package com.sohu.newsclientChangshaNews.weibo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.sohu.newsclientChangshaNews.R;
import com.sohu.newsclientChangshaNews.util.PersonalPreference;

import java.util.HashMap;

public class WeiboAccountActivity extends Activity{
	private Button sohu_btn = null;
	private Button sina_btn = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.weiboaccount);
		
		sohu_btn = (Button) findViewById(R.id.weiboaccount_sohu_btn);
		sina_btn = (Button) findViewById(R.id.weiboaccount_sina_btn);
	}
	
	/**
	 * Runs every time the screen becomes visible, so the labels reflect an account saved by
	 * WeiboLoginActivity after it finishes.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		initBtn(sohu_btn, "sohuweibo");
		initBtn(sina_btn, "sinaweibo");
	}
	
	private void initBtn(final Button btn, final String type){
		// A non-null array with a non-empty second element is treated as a linked account.
		final String account[] = PersonalPreference.getInstance(getBaseContext()).getWeiboAccount(getBaseContext(), type);
		if(account != null && !"".equals(account[1])){
			btn.setText(getString(R.string.shareweibo_account_cancel));
		}else{
			btn.setText(getString(R.string.shareweibo_account_add));
		}
		
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tests the account read when the listener was set. initBtn below re-reads
				// preferences and replaces this listener after clearing.
				if(account != null && !"".equals(account[1])){
					HashMap<String, String> map = new HashMap<String, String>();
					map.put(type + "_userId", "");
					map.put(type + "_userKey", "");
					map.put(type + "_userSecret", "");
					
					PersonalPreference.getInstance(getBaseContext()).setWeiboAccount(getBaseContext(), map);
					
					initBtn(btn,type);
				}else{
					Intent intent = new Intent(getBaseContext(), WeiboLoginActivity.class);
					// WeiboLoginActivity reads this extra to pick which service to log in to.
					intent.putExtra("weibotype", type);
					startActivity(intent);
				}
			}
		});
		
	}
}

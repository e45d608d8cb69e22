/*
 * Shows the app name and its version on two lines on the about screen.
 */
package com.sohu.newsclientChangshaNews.nui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.sohu.newsclientChangshaNews.R;

/**
 * 关于：应用名称与版本
 */
public class AboutActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.about);
		String version = "";
		try {
			// If the package lookup fails, the version stays "" and the label is still shown.
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		((TextView) findViewById(R.id.txtAboutLabel)).setText(getString(R.string.app_name) + "\n"
				+ getString(R.string.versionLabel, version));
	}
}

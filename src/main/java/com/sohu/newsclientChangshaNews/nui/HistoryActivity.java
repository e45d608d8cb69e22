package com.sohu.newsclientChangshaNews.nui;

import android.app.Activity;
import android.os.Bundle;

/**
 * Has no content view of its own.
 */
public class HistoryActivity extends Activity {
	@Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    }
}

/*
 * Shows the help pages in a HelpGallery, locked to portrait. A touch listener tracks the current
 * page from the direction of each swipe and returns false, so the gallery still handles the
 * gesture itself. When the screen is opened from app start (the isfromstart extra), the close
 * button is hidden, swiping past the last page closes the screen, and finish opens HomeActivity2
 * with a transition animation.
 */
package com.sohu.newsclientChangshaNews.nui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;

import com.sohu.newsclientChangshaNews.R;

/**
 * 管理首次进入的帮助界面
 * 
 * 
 */
public class HelpActivity extends Activity {
	private HelpGallery gallery;
	private ImageButton imageButton;
	private HelpAdapter adapter;
	private int index = 0;
	/**
	 * X position recorded at ACTION_DOWN and compared at ACTION_UP to find the swipe direction.
	 */
	private float preX = 0;
	private boolean isFromStart = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		// 禁止Activity旋转
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.help);

		adapter = new HelpAdapter(this);
		isFromStart = getIntent().getBooleanExtra("isfromstart", false);
		gallery = (HelpGallery) findViewById(R.id.help_gallery);
		gallery.setAdapter(adapter);
		gallery.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					preX = event.getX();
					break;
				}
				case MotionEvent.ACTION_UP: {
					// Swiping left moves forward, swiping right moves back and a tap stays. index
					// is held within 0..getCount(); that top value is one past the last page, so
					// reaching it means the user swiped past the end.
					if (event.getX() < preX) {
						index++;
					} else if (event.getX() > preX) {
						index--;
					}

					// Example with 3 pages: at index 2, a left swipe gives 3 (= getCount), and
					// further left swipes stay at 3; a right swipe from there gives 2.
					if (index >= gallery.getCount()) {
						index = gallery.getCount();
					} else if (index < 0) {
						index = 0;
					}

					// Closes only on a left swipe that lands at the past-the-end index. With 3
					// pages, a left swipe on the last page (index 2) reaches 3 and finishes.
					if (isFromStart && event.getX() < preX
							&& index >= gallery.getCount()) {
						finish();
					}
					break;
				}
				}
				// Returning false leaves the event to the gallery, so it still scrolls.
				return false;
			}
		});

		imageButton = (ImageButton) findViewById(R.id.help_btn);
		imageButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				finish();
			}
		});

		if (isFromStart) {
			imageButton.setVisibility(View.GONE);
		}
	}

	/**
	 * After the normal finish, a start-up launch goes on to HomeActivity2. The flags reuse an
	 * existing instance and clear the activities above it, and the process id is passed along as
	 * the pid extra.
	 */
	public void finish() {
		super.finish();
		if (isFromStart) {
			Intent intent = new Intent(HelpActivity.this, HomeActivity2.class);
			intent.putExtra("pid", android.os.Process.myPid());
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			// overridePendingTransition exists only from API level 5, so the call is made only
			// above SDK 4.
			if (Build.VERSION.SDK_INT>4){
				new PendingTransition()
				.pendingTransition(HelpActivity.this,R.anim.anim_enter,  R.anim.anim_finish);	
			}
		}
	}

	private class PendingTransition{
		public void pendingTransition( Activity activity, int enterAnim, int exitAnim) {
         activity.overridePendingTransition(enterAnim, exitAnim);
	}
	}
	
}

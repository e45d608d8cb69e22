/*
 * Gallery for the help pages that turns every fling into a single left or right key press, so one
 * swipe moves one page whatever its speed.
 */
package com.sohu.newsclientChangshaNews.nui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * 帮助页面的横向翻页控件，每次滑动只翻一页
 */
public class HelpGallery extends Gallery {
	public HelpGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// A positive velocityX (finger moving right) goes back a page, a negative one goes
		// forward.
		onKeyDown(velocityX > 0 ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT, null);
		return true;
	}
}

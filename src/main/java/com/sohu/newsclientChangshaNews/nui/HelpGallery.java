package com.sohu.newsclientChangshaNews.nui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * 帮助页面的横向翻页控件
 */
public class HelpGallery extends Gallery {
	public HelpGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

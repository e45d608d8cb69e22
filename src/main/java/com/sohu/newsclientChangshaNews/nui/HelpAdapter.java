/*
 * Feeds the help Gallery with one full-screen image per entry of the fixed PAGES table, so the
 * number of help pages is that table's length. Each view is an ImageView stretched to fill its
 * parent.
 */
package com.sohu.newsclientChangshaNews.nui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.sohu.newsclientChangshaNews.R;

/**
 * 帮助页面：每页一张图片
 */
public class HelpAdapter extends BaseAdapter {
	private static final int[] PAGES = { R.drawable.help_1, R.drawable.help_2, R.drawable.help_3 };
	private Context context;

	public HelpAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return PAGES.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the drawable resource id, boxed, rather than a view; a position outside 0..2
		// throws.
		return PAGES[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is cast back to ImageView, which holds because this adapter only ever
		// creates ImageViews.
		ImageView image = convertView == null ? new ImageView(context) : (ImageView) convertView;
		image.setImageResource(PAGES[position]);
		image.setScaleType(ImageView.ScaleType.FIT_XY);
		// Gallery.LayoutParams is used because the parent is expected to be a Gallery such as
		// HelpGallery.
		image.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		return image;
	}
}

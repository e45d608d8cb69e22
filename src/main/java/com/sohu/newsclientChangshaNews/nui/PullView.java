/*
 * Pull-to-refresh container. Child 0 is the refresh bar and child 1 is usually a list.
 * onInterceptTouchEvent records where a touch started and takes over the gesture once it moves
 * down while the list is at its top. onTouchEvent then updates the bar text. On release past the
 * threshold, startUpdate calls UpdateHandle.onUpdate. The caller must call endUpdate when done:
 * until then isUpdating blocks new pulls and the bar stays visible.
 */
package com.sohu.newsclientChangshaNews.nui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sohu.newsclientChangshaNews.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 下拉刷新：第一个子视图为刷新栏(pull_refresh_bar)，其后为列表。
 * 列表在顶部时下拉超过一定距离后松开，开始刷新并回调UpdateHandle.onUpdate()
 */
public class PullView extends LinearLayout {

	public interface UpdateHandle {
		void onUpdate();
	}

	private UpdateHandle updateHandle = null;
	/**
	 * True from startUpdate until endUpdate; while true, pull gestures are ignored.
	 */
	private boolean isUpdating = false;
	/**
	 * -1 means no gesture is tracked. It is set on ACTION_DOWN and reset on ACTION_UP.
	 */
	private float downY = -1;
	/**
	 * Null until the first endUpdate, so the bar shows an empty time before then.
	 */
	private String lastUpdate = null;

	public PullView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setUpdateHandle(UpdateHandle handle) {
		updateHandle = handle;
	}

	private int pullDistance() {
		// 60dp in pixels; e.g. at density 1.5 the threshold is 90 px.
		return (int) (60 * getResources().getDisplayMetrics().density);
	}

	/** 显示刷新栏：text为提示文字，refreshing时显示进度 */
	private void showBar(int text, boolean refreshing) {
		getChildAt(0).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.pull_refresh_bar_text)).setText(text);
		findViewById(R.id.pull_refresh_bar_progress).setVisibility(refreshing ? View.VISIBLE : View.GONE);
		TextView time = (TextView) findViewById(R.id.pull_refresh_bar_updated_time);
		time.setText(lastUpdate == null ? "" : getContext().getString(R.string.pull_to_refresh_at, lastUpdate));
	}

	public void startUpdate() {
		isUpdating = true;
		showBar(R.string.pull_to_refresh_refreshing, true);
		if (updateHandle != null) {
			updateHandle.onUpdate();
		}
	}

	public void endUpdate() {
		isUpdating = false;
		// The finish time, e.g. "03/15 14:05", appears on the bar the next time it is shown.
		lastUpdate = new SimpleDateFormat("MM/dd HH:mm").format(new Date());
		getChildAt(0).setVisibility(View.GONE);
	}

	private boolean isListAtTop() {
		View list = getChildAt(1);
		if (list instanceof AbsListView) {
			AbsListView lv = (AbsListView) list;
			// At top means item 0 is first and its top is not scrolled above the list's edge. An
			// empty list counts as at top, and a child that is not an AbsListView is always
			// treated as at top.
			return lv.getFirstVisiblePosition() == 0 && (lv.getChildCount() == 0 || lv.getChildAt(0).getTop() >= 0);
		}
		return true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downY = event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_MOVE && !isUpdating && downY >= 0) {
			// Any downward movement, even one pixel, takes the touch stream from the list once it
			// is at the top.
			return event.getY() - downY > 0 && isListAtTop();
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Events are ignored during a refresh or when no ACTION_DOWN was recorded.
		if (isUpdating || downY < 0) {
			return false;
		}
		float distance = event.getY() - downY;
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// The hint switches at the threshold: at density 2 (120 px), a 130 px pull shows
			// "release" and 100 px shows "pull".
			showBar(distance > pullDistance() ? R.string.pull_to_refresh_release
					: R.string.pull_to_refresh_pull, false);
			return true;
		case MotionEvent.ACTION_UP:
			// Cleared so that later events are ignored until the next touch starts.
			downY = -1;
			if (distance > pullDistance()) {
				startUpdate();
			} else {
				// A short pull hides the bar without refreshing.
				getChildAt(0).setVisibility(View.GONE);
			}
			return true;
		}
		return true;
	}
}

/*
 * A ListView that answers the pull layout's canPullDown and canPullUp. For each direction, its
 * switchable flag must allow it, and the static atTop or atBottom test, also used by
 * PullableGridView, must find the list at that edge.
 */
package com.elretor.jkty.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * 可下拉刷新、上拉加载的ListView
 */
public class PullableListView extends ListView implements Pullable {
	private boolean isCanPullDown = true;
	private boolean isCanPullUp = true;

	public PullableListView(Context context) {
		super(context);
	}

	public PullableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setCanPullDown(boolean canPullDown) {
		isCanPullDown = canPullDown;
	}

	public void setCanPullUp(boolean canPullUp) {
		isCanPullUp = canPullUp;
	}

	@Override
	public boolean canPullDown() {
		return isCanPullDown && atTop(this);
	}

	@Override
	public boolean canPullUp() {
		return isCanPullUp && atBottom(this);
	}

	/** 滑到顶部（没有item时也可以下拉），PullableGridView 也用它 */
	static boolean atTop(AbsListView list) {
		if (list.getCount() == 0) {
			return true;
		}
		View first = list.getChildAt(0);
		// Top means the first adapter item is showing and its row has not scrolled above the
		// list's top edge, so a first row cut off by a few pixels still blocks pull-down.
		return list.getFirstVisiblePosition() == 0 && first != null && first.getTop() >= 0;
	}

	/** 最后一个item完全显示（没有item时也可以上拉），PullableGridView 也用它 */
	static boolean atBottom(AbsListView list) {
		if (list.getCount() == 0) {
			return true;
		}
		if (list.getLastVisiblePosition() == list.getCount() - 1) {
			// getChildAt counts visible rows only, hence the offset: with positions 10 to 14
			// showing, the last row is child 4, and it must end inside the list's height.
			View last = list.getChildAt(list.getLastVisiblePosition() - list.getFirstVisiblePosition());
			return last != null && last.getBottom() <= list.getMeasuredHeight();
		}
		return false;
	}
}

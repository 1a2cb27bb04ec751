package com.elretor.jkty.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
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
		if (!isCanPullDown) {
			return false;
		}
		// 没有item时也可以下拉
		if (getCount() == 0) {
			return true;
		}
		// 滑到顶部
		View first = getChildAt(0);
		return getFirstVisiblePosition() == 0 && first != null && first.getTop() >= 0;
	}

	@Override
	public boolean canPullUp() {
		if (!isCanPullUp) {
			return false;
		}
		// 没有item时也可以上拉
		if (getCount() == 0) {
			return true;
		}
		// 最后一个item完全显示
		if (getLastVisiblePosition() == getCount() - 1) {
			View last = getChildAt(getLastVisiblePosition() - getFirstVisiblePosition());
			return last != null && last.getBottom() <= getMeasuredHeight();
		}
		return false;
	}
}

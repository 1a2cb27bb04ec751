/*
 * A GridView the pull layout may drag. Each direction needs its flag, true by default, and needs
 * the grid to be at that edge by the shared tests in PullableListView; setting a flag false blocks
 * that direction at any scroll position.
 */
package com.elretor.jkty.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 可下拉刷新、上拉加载的GridView
 */
public class PullableGridView extends GridView implements Pullable {
	private boolean isCanPullDown = true;
	private boolean isCanPullUp = true;

	public PullableGridView(Context context) {
		super(context);
	}

	public PullableGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullableGridView(Context context, AttributeSet attrs, int defStyle) {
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
		return isCanPullDown && PullableListView.atTop(this);
	}

	@Override
	public boolean canPullUp() {
		return isCanPullUp && PullableListView.atBottom(this);
	}
}

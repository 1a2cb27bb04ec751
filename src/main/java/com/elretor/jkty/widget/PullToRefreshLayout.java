/*
 * Moves three stacked children together by moveDistance. dispatchTouchEvent turns finger motion
 * into that offset and a state, changeState shows the matching header or footer text, and onLayout
 * puts the header above the content and the footer below it. Releasing a pull past the header's or
 * footer's height calls onRefresh or onLoadMore. The caller ends it with refreshFinish or
 * loadmoreFinish, which show the result and return to INIT 800 ms later.
 */
package com.elretor.jkty.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载更多的布局。
 * 子View顺序: 0 头部TextView, 1 实现了Pullable的内容View, 2 底部TextView。
 */
public class PullToRefreshLayout extends RelativeLayout {
	// 状态
	public static final int INIT = 0;
	public static final int RELEASE_TO_REFRESH = 1;
	public static final int REFRESHING = 2;
	public static final int RELEASE_TO_LOAD = 3;
	public static final int LOADING = 4;
	public static final int DONE = 5;
	// 结果
	public static final int SUCCEED = 0;
	public static final int FAIL = 1;

	/** 当前状态 */
	public int state = INIT;
	private OnRefreshListener mListener;
	private TextView headView;
	private View pullableView;
	private TextView loadmoreView;
	/** 下拉为正, 上拉为负 */
	private float moveDistance = 0;
	private float lastY;
	/** 是否正在拖动 */
	private boolean isPulling = false;
	/** 手指滑动距离与界面移动距离的比例 */
	private static final float RADIO = 2;

	public PullToRefreshLayout(Context context) {
		super(context);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		headView = (TextView) getChildAt(0);
		pullableView = getChildAt(1);
		loadmoreView = (TextView) getChildAt(2);
		changeState(INIT);
	}

	/**
	 * 完成刷新操作，显示刷新结果。
	 * @param refreshResult 0 成功, 1 失败
	 */
	public void refreshFinish(int refreshResult) {
		// A call outside REFRESHING, such as a second result for the same refresh, changes
		// nothing.
		if (state != REFRESHING) {
			return;
		}
		headView.setText(refreshResult == SUCCEED ? "刷新成功" : "刷新失败");
		changeState(DONE);
		backToInit();
	}

	/**
	 * 加载完毕，显示加载结果。
	 * @param refreshResult 0 成功, 1 失败
	 */
	public void loadmoreFinish(int refreshResult) {
		if (state != LOADING) {
			return;
		}
		loadmoreView.setText(refreshResult == SUCCEED ? "加载成功" : "加载失败");
		changeState(DONE);
		backToInit();
	}

	private void backToInit() {
		postDelayed(new Runnable() {
			@Override
			public void run() {
				// Runs only if the state is still DONE after the delay, then clears the offset so
				// the content slides back into place.
				if (state == DONE) {
					moveDistance = 0;
					changeState(INIT);
					requestLayout();
				}
			}
		}, 800);
	}

	private void changeState(int to) {
		state = to;
		switch (state) {
		case INIT:
			headView.setText("下拉刷新");
			loadmoreView.setText("上拉加载更多");
			break;
		case RELEASE_TO_REFRESH:
			headView.setText("释放立即刷新");
			break;
		case REFRESHING:
			headView.setText("正在刷新...");
			break;
		case RELEASE_TO_LOAD:
			loadmoreView.setText("释放立即加载");
			break;
		case LOADING:
			loadmoreView.setText("正在加载...");
			break;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getY();
			isPulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - lastY;
			lastY = ev.getY();
			// 刷新或加载过程中不再拖动
			if (state != INIT && state != RELEASE_TO_REFRESH && state != RELEASE_TO_LOAD) {
				break;
			}
			Pullable pullable = (Pullable) pullableView;
			// An existing offset keeps its direction until it returns to 0. A drag from 0 starts
			// only in the direction the content allows, so a list scrolled to the middle never
			// pulls.
			if (moveDistance > 0 || (moveDistance == 0 && dy > 0 && pullable.canPullDown())) {
				// 下拉
				moveDistance = Math.max(0, Math.min(moveDistance + dy / RADIO, getMeasuredHeight()));
				// Half the finger travel moves the layout, clamped between 0 and the layout's
				// height. With a 100 px header, a 240 px drag from 0 gives 120 and arms refresh,
				// while 150 px gives 75 and stays INIT.
				changeState(moveDistance >= headView.getMeasuredHeight() ? RELEASE_TO_REFRESH : INIT);
			} else if (moveDistance < 0 || (moveDistance == 0 && dy < 0 && pullable.canPullUp())) {
				// 上拉
				moveDistance = Math.min(0, Math.max(moveDistance + dy / RADIO, -getMeasuredHeight()));
				changeState(-moveDistance >= loadmoreView.getMeasuredHeight() ? RELEASE_TO_LOAD : INIT);
			}
			if (moveDistance != 0) {
				// At the start of a drag the content gets a copy of the event as ACTION_CANCEL,
				// ending its own press or scroll. The moves that follow are consumed here instead
				// of reaching it.
				if (!isPulling) {
					// 开始拖动，取消内容View的触摸事件
					isPulling = true;
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.dispatchTouchEvent(cancel);
					cancel.recycle();
				}
				requestLayout();
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// On release, an armed pull snaps to the header or footer height and stays there while
			// the listener works. An unarmed pull snaps back to 0, and in any other state the
			// offset is kept.
			if (state == RELEASE_TO_REFRESH) {
				moveDistance = headView.getMeasuredHeight();
				changeState(REFRESHING);
				if (mListener != null) {
					mListener.onRefresh(this);
				}
			} else if (state == RELEASE_TO_LOAD) {
				moveDistance = -loadmoreView.getMeasuredHeight();
				changeState(LOADING);
				if (mListener != null) {
					mListener.onLoadMore(this);
				}
			} else if (state == INIT) {
				moveDistance = 0;
			}
			requestLayout();
			if (isPulling) {
				isPulling = false;
				return true;
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (headView == null) {
			super.onLayout(changed, l, t, r, b);
			return;
		}
		// 头部在内容上方，底部在内容下方，整体随拖动距离移动
		int offset = (int) moveDistance;
		headView.layout(0, offset - headView.getMeasuredHeight(),
				headView.getMeasuredWidth(), offset);
		pullableView.layout(0, offset, pullableView.getMeasuredWidth(),
				offset + pullableView.getMeasuredHeight());
		int bottom = offset + pullableView.getMeasuredHeight();
		loadmoreView.layout(0, bottom, loadmoreView.getMeasuredWidth(),
				bottom + loadmoreView.getMeasuredHeight());
	}

	/**
	 * 刷新加载回调接口
	 */
	public interface OnRefreshListener {
		/** 刷新操作 */
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);

		/** 加载操作 */
		void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
	}
}

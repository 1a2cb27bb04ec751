/*
 * Lets a frame layout take over mostly horizontal drags from a PullableWebView child. Interception
 * compares the horizontal and vertical travel since ACTION_DOWN. Once it intercepts, the parent
 * forwards the rest of the gesture to mDispatchWebView and tells it to ignore the ACTION_CANCEL
 * that interception produces.
 */
package com.elretor.jkty.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class ParentViewOnViewPager extends FrameLayout{

	private PullableWebView mDispatchWebView;
	private float beginX;
	private float beginY;
	private float endX;
	private float endY;
	private Context context;

	public ParentViewOnViewPager(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
	}

	public ParentViewOnViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public ParentViewOnViewPager(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			beginX = ev.getX();
			beginY = ev.getY();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_MOVE:
			endX = ev.getX();
			endY = ev.getY();
			// 横向滑动为主时拦截事件
			float k = Math.abs(endX - beginX) / Math.abs(endY - beginY);
			if (k > 1) {
				if (mDispatchWebView != null) {
					mDispatchWebView.ignoreTouchCancel(true);
					return true;
				}
			}
			return false;
		default:
			return false;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = false;
		if(mDispatchWebView != null){
			switch (event.getAction()) {
			
			case MotionEvent.ACTION_MOVE:
				mDispatchWebView.onTouchEvent(event);
				break;
			default:
				// Any non-MOVE event ends the hand-off: cancel-ignoring is switched off, the event
				// is delivered, and the reference is dropped so later gestures fall back to the
				// FrameLayout.
				mDispatchWebView.ignoreTouchCancel(false);
				mDispatchWebView.onTouchEvent(event);
				mDispatchWebView = null;
				break;
			}
			result = true;
		}else{
			result =  super.onTouchEvent(event);
		}
		return result;
	}
}

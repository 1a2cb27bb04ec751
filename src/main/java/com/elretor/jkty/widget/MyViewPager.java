/*
 * Turns a list of drawable names into a guide pager. initViewPager builds one FIT_XY ImageView per
 * name into views, and GuidePagerAdapter hands those same views to the ViewPager. Page selections
 * go to the optional listener, and a touch listener sends message 0 to the handler when a leftward
 * drag on the last page passes flaggingWidth. The views list and the touch fields are shared by
 * all of these, and a second initViewPager call appends its images to the existing ones.
 */
package com.elretor.jkty.widget;

import android.app.Activity;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导页ViewPager的帮助类(不是View): 每个drawable名一页，最后一页继续左滑超过flaggingWidth时发送消息0
 */
public class MyViewPager {
	private List<ImageView> views = new ArrayList<ImageView>();
	private float startX;
	/**
	 * Once set, nothing here clears it, so message 0 goes to the handler at most once per
	 * instance.
	 */
	private boolean isSend = false;

	public void initViewPager(Activity activity, List<String> imageNames, final ViewPager viewPager,
			final Handler handler, final int flaggingWidth, final OnSelectedPageListener listener) {
		for (String name : imageNames) {
			ImageView imageView = new ImageView(activity);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			int resId = activity.getResources().getIdentifier(name, "drawable", activity.getPackageName());
			imageView.setImageResource(resId);
			views.add(imageView);
		}
		viewPager.setAdapter(new GuidePagerAdapter());
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				if (listener != null) {
					listener.onSelectedPage(position);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		// 最后一页继续左滑，进入主界面
		viewPager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// The drag distance is measured from this down point on every move and on up.
					// With flaggingWidth 100, a down at x 500 and a move to x 380 on the last page
					// gives 120 > 100, which sends the message.
					startX = event.getX();
					break;
				case MotionEvent.ACTION_MOVE:
				case MotionEvent.ACTION_UP:
					if (!isSend && views.size() > 0 && viewPager.getCurrentItem() == views.size() - 1
							&& startX - event.getX() > flaggingWidth) {
						isSend = true;
						handler.sendEmptyMessage(0);
					}
					break;
				}
				// Returning false leaves the event to the ViewPager, so it still pages normally.
				return false;
			}
		});
	}

	private class GuidePagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(views.get(position));
			return views.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}

	/**
	 * 页面选中监听
	 */
	public interface OnSelectedPageListener {
		void onSelectedPage(int position);
	}
}

/*
 * Shows one centered text tab per page of a ViewPager inside a horizontal scroll view.
 * setViewPager makes this the pager's page-change listener and builds the tabs, and
 * notifyDataSetChanged rebuilds them from the adapter's count and titles. A tap sets the pager's
 * page, and each page selection colors that tab red and scrolls it to the middle.
 * notifyDataSetChanged reads mViewPager, so setViewPager has to come first.
 */
package com.elretor.jkty.widget.viewpagerindicator;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elretor.jkty.R;

/**
 * 可横向滚动的标签页指示器，每页一个TextView标签
 */
public class TabPageIndicator extends HorizontalScrollView implements PageIndicator {
	private LinearLayout mTabLayout;
	private ViewPager mViewPager;

	public TabPageIndicator(Context context) {
		this(context, null);
	}

	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		mTabLayout = new LinearLayout(context);
		addView(mTabLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public TabPageIndicator(Context context, AttributeSet attrs, int defStyle) {
		// defStyle is not passed on; this goes through the two-argument constructor, so the tab
		// container always exists.
		this(context, attrs);
	}

	public void setViewPager(ViewPager view) {
		mViewPager = view;
		// setOnPageChangeListener keeps a single listener, so one set earlier on this pager is
		// replaced.
		view.setOnPageChangeListener(this);
		notifyDataSetChanged();
	}

	/**
	 * 根据adapter重新生成标签
	 */
	public void notifyDataSetChanged() {
		mTabLayout.removeAllViews();
		PagerAdapter adapter = mViewPager.getAdapter();
		int count = adapter == null ? 0 : adapter.getCount();
		// 12 dp converted to pixels for the screen density, used as side padding and halved for
		// top and bottom.
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
				getResources().getDisplayMetrics());
		for (int i = 0; i < count; i++) {
			// Copied to a final local so each click listener keeps its own page number.
			final int index = i;
			TextView tab = new TextView(getContext());
			tab.setText(adapter.getPageTitle(i));
			tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(padding, padding / 2, padding, padding / 2);
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mViewPager.setCurrentItem(index);
				}
			});
			mTabLayout.addView(tab, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
		}
		setCurrentItem(mViewPager.getCurrentItem());
		requestLayout();
	}

	/**
	 * 选中的标签变红并滚动到中间
	 */
	private void setCurrentItem(int item) {
		int count = mTabLayout.getChildCount();
		for (int i = 0; i < count; i++) {
			TextView tab = (TextView) mTabLayout.getChildAt(i);
			boolean selected = i == item;
			tab.setSelected(selected);
			tab.setTextColor(getResources().getColor(selected ? R.color.red : R.color.text_black3));
			if (selected) {
				animateToTab(tab);
			}
		}
	}

	private void animateToTab(final View tab) {
		post(new Runnable() {
			@Override
			public void run() {
				// Centers the tab: with its left at 500, width 100 and a 400 px wide view, it
				// scrolls to 350, so the tab sits at 150 to 250 on screen. Posting waits until
				// layout has given the tab its position.
				smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
			}
		});
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		setCurrentItem(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}

/*
 * A page indicator is simply a ViewPager page-change listener.
 */
package com.elretor.jkty.widget.viewpagerindicator;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {

}

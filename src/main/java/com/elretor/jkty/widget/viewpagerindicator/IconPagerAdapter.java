/*
 * Lets a pager adapter report an icon resource id for each page index.
 */
package com.elretor.jkty.widget.viewpagerindicator;

public interface IconPagerAdapter {

    int getIconResId(int index);
}

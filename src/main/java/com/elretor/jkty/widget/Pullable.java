package com.elretor.jkty.widget;

/**
 * 使这个View的子类可以下拉刷新和上拉加载更多的接口;
 * 
 * 实现这个接口就意味着你的控件能下拉并且或者是能上拉;
 * 
 * 如果想要监听下拉刷新的事件可以查看canPullDown()返回true或者false的时机,
 * 
 * 如果想要监听上拉刷新可以查看canPullUp()返回true或者false的时机;
 * 
 */

public interface Pullable {
	/**
	 * 判断是否可以下拉View,如果子类正好在最上面就返回true,否则false;
	 */
	boolean canPullDown();

	/**
	 * 判断是否可以上拉View,如果子类正好在最下面就返回true,否则false;
	 */
	boolean canPullUp();
}

/*
 * Application subclass that publishes itself through a static instance and holds process-wide
 * static state: the screen size and three column lists that screens such as the home tab adapter
 * read directly. getUniqueKey reads the saved login credential from the shared preferences file
 * through that instance.
 */
package com.elretor.jkty;

import android.app.Application;

import com.elretor.jkty.bean.MouldNavInfo;
import com.elretor.jkty.utils.SharedPeferencesUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 全局Application
 */
public class AppContext extends Application {

	/**
	 * Set in onCreate. getUniqueKey passes it as the Context, so call that only after onCreate has
	 * run.
	 */
	private static AppContext instance;

	// 屏幕宽高，由SplashActivity设置
	public static int SCREEN_WIDTH;
	public static int SCREEN_HEIGHT;

	// 全部栏目（已排序）
	public static List<MouldNavInfo.NavInfo> navInfos = new ArrayList<MouldNavInfo.NavInfo>();
	// 首页显示的栏目
	public static List<MouldNavInfo.NavInfo> showNavInfos = new ArrayList<MouldNavInfo.NavInfo>();
	// 隐藏的栏目
	public static List<MouldNavInfo.NavInfo> hideNavInfos = new ArrayList<MouldNavInfo.NavInfo>();

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static AppContext getInstance() {
		return instance;
	}

	/**
	 * 登录凭证，未登录返回""
	 */
	public static String getUniqueKey() {
		return SharedPeferencesUtils.getString(instance, "uniqueKey", "");
	}
}

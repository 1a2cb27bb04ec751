/*
 * Keeps a process-wide stack of live activities so any screen can finish one of them, or close
 * them all and end the process. Only activities registered through addActivity are reached.
 * AppExit finishes every registered activity and then kills the process.
 */
package com.elretor.jkty;

import android.app.Activity;

import java.util.Stack;

/**
 * Activity栈管理
 */
public class AppManager {

	/**
	 * Static and shared by all callers, it holds each activity until finishActivity or AppExit
	 * drops it.
	 */
	private static Stack<Activity> activityStack = new Stack<Activity>();
	private static AppManager instance;

	private AppManager() {
	}

	public static AppManager getAppManager() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	/**
	 * 添加Activity到栈
	 */
	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	/**
	 * 移出并结束指定的Activity
	 */
	public void finishActivity(Activity activity) {
		if (activity != null) {
			activityStack.remove(activity);
			// Activities that are already closing are only removed, so finish is not called on
			// them twice.
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}

	/**
	 * 结束所有Activity并退出应用程序
	 */
	public void AppExit() {
		// 复制一份再清空，finish()可能回调finishActivity修改栈
		Activity[] activities = activityStack.toArray(new Activity[0]);
		activityStack.clear();
		for (Activity activity : activities) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		// Kills the process right after the finish requests, so no code after AppExit runs.
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}

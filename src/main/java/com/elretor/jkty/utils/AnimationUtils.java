package com.elretor.jkty.utils;

import android.app.Activity;

import com.elretor.jkty.R;

/**
 * 动画工具类
 */
public class AnimationUtils {

	/**
	 * 切换 activity 过渡动画
	 * 
	 * @param activity
	 */
	public static void switchActivity(Activity activity) {
		// Call right after startActivity or finish so that this enter/exit pair applies to that
		// transition.
		activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	/**
	 * 切换 activity 过渡动画 Fade 渐变
	 * 
	 * @param activity
	 */
	public static void switchActivityFade(Activity activity) {
		activity.overridePendingTransition(R.anim.fade, R.anim.hold);
	}

}

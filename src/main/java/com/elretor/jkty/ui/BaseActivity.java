/*
 * Template base for portrait-only activities: onCreate reports app start to the push agent,
 * registers the activity with AppManager, sets the subclass layout and then calls the subclass
 * hooks in a fixed order; onDestroy hands the activity to AppManager.finishActivity.
 */
package com.elretor.jkty.ui;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.elretor.jkty.AppContext;
import com.elretor.jkty.AppManager;
import com.umeng.message.PushAgent;

/**
 * <p>acitivy基类</p>
 */
public abstract class BaseActivity extends Activity {
	protected AppContext appContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // 竖屏
		/**
		 * 友盟推送统计应用启动
		 */
		PushAgent.getInstance(this).onAppStart();
		appContext = (AppContext) this.getApplication();
		AppManager.getAppManager().addActivity(this);
		/**
		 * 构造view-->findView--->setOnClickListener-->填充数据 -->业务逻辑
		 */
		setContentView(this.getContentViewId());
		/**对自己的对象进行初始化*/
		init();
		// Runs after setContentView and init, so view lookups see the inflated layout; listeners
		// are set before initData fills the views.
		initView();
		setListener();
		/**对view上面的数据进行初始化*/
		initData();
		processLogic();
	}

	@Override
	protected void onDestroy() {
		AppManager.getAppManager().finishActivity(this);
		super.onDestroy();
	}

	protected abstract int getContentViewId();

	protected abstract void initData();

	protected abstract void init();

	protected abstract void initView();

	protected abstract void setListener();

	protected abstract void processLogic();
}

/*
 * Applies the same template as BaseActivity to fragment screens: onCreate registers with
 * AppManager, sets the layout and runs init, initView, setListener, initData and processLogic in
 * order, without the orientation lock or push start. onSaveInstanceState is overridden empty and
 * does not call super, so no state, fragment state included, is saved for recreation.
 */
package com.elretor.jkty.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.elretor.jkty.AppContext;
import com.elretor.jkty.AppManager;

/**
 * @Description BaseFragmentActivity类
 * 
 */
public abstract class BaseFragmentActivity extends FragmentActivity {
	/** application的全局状态 */
	private AppContext appContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appContext = (AppContext) getApplication();
		AppManager.getAppManager().addActivity(this);
		setContentView(getContentViewId());
		init();
		initView();
		setListener();
		initData();
		processLogic();
	}

	protected abstract int getContentViewId();

	protected abstract void init();

	protected abstract void initView();

	protected abstract void setListener();

	protected abstract void initData();

	protected abstract void processLogic();

	@Override
	protected void onDestroy() {
		AppManager.getAppManager().finishActivity(this);
		super.onDestroy();
	}

	/** 不保存实例状态 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}
}

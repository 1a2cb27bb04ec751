/*
 * Base for the app's portrait screens. onCreate locks the orientation, reports app start to the
 * push agent, registers the activity with AppManager and sets the layout from getContentViewId. It
 * then calls init, initView, setListener, initData and processLogic in that order. Subclasses
 * depend on that order, for example views found in initView are used by the listener and data code
 * that runs after it. onDestroy removes the activity from AppManager.
 */
package com.elretor.jkty.ui.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.widget.Toast;

import com.elretor.jkty.AppContext;
import com.elretor.jkty.AppManager;
import com.elretor.jkty.ui.dialog.CommonDialog;
import com.elretor.jkty.utils.AnimationUtils;
import com.elretor.jkty.utils.NetWorkUtils;
import com.umeng.message.PushAgent;

/**
 * @Description BaseActivity类
 */
public abstract class BaseActivity extends Activity {
	/** application的全局状态 */
	protected AppContext appContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		PushAgent.getInstance(this).onAppStart();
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

	protected void showToastShort(String content) {
		Toast.makeText(AppContext.getInstance(), content, Toast.LENGTH_SHORT)
				.show();
	}

	/**
	 * Returns false and shows a toast when there is no connection, so a caller can stop before
	 * making requests.
	 */
	protected boolean NetCheck() {
		boolean f = true;
		if (!NetWorkUtils.isNetworkConnected(this)) {
			showToast_Short("网络未连接");
			f = false;
		}
		return f;
	}

	public void showToast_Short(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	public void showToast_Lang(String text) {
		Toast.makeText(this, text, Toast.LENGTH_LONG).show();
	}

	@Override
	protected void onDestroy() {
		AppManager.getAppManager().finishActivity(this);
		super.onDestroy();
	}

	/**
	 * 显示公用dialog
	 */
	protected void showCommonDialog(String title, String message) {
		CommonDialog dialog = new CommonDialog(this);
		dialog.setText(title, message);
		dialog.show();
	}

	/** activity间跳转动画 */
	protected void pageSwitch() {
		AnimationUtils.switchActivity(this);
	}
	
	
}

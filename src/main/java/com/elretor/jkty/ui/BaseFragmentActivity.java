/*
 * Base for fragment-hosting activities with the same lifecycle template as the plain activity base
 * but without portrait locking or push reporting: it registers with AppManager, sets the subclass
 * layout, runs the hooks in order, and skips saving instance state.
 */
package com.elretor.jkty.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.elretor.jkty.AppContext;
import com.elretor.jkty.AppManager;

/**
 * <p>acitivy基类</p>
 * 
 */
public abstract class BaseFragmentActivity extends FragmentActivity {

	private AppContext appContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appContext = (AppContext) this.getApplication();
		AppManager.getAppManager().addActivity(this);
		/**构造view-->findView--->setOnClickListener-->填充数据 -->业务逻辑*/
		setContentView(this.getContentViewId());
		init();
		initView();
		setListener();
		initData();
		processLogic();
	}
	
	public void showToast_Short(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}
	
	 /**
	  * Skipping super keeps view and fragment state out of the bundle, so a recreated activity
	  * starts its fragments anew.
	  */
	 @Override
	 protected void onSaveInstanceState(Bundle outState) {
	        // 不调用super，不保存状态
	 }

	@Override
	protected void onDestroy() {
		AppManager.getAppManager().finishActivity(this);
		super.onDestroy();

	}
	
	protected abstract int getContentViewId();
	protected abstract void init();
	protected abstract void initData();
	protected abstract void initView();
	protected abstract void setListener();
	protected abstract void processLogic();
}

/*
 * Hosts four tab fragments under a RadioGroup, and setTabSelection is the single place where tabs
 * are switched. It hides every fragment created so far, then creates the target fragment on first
 * use or shows it again, checks the matching radio button and commits. The tab index comes from
 * the whichPage extra at launch or in onNewIntent, or from a radio button change. Push extras are
 * stored in static fields, activity results for some request codes are forwarded to fragments, and
 * pressing back twice within one second exits the app.
 */
package com.elretor.jkty.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;

import com.elretor.jkty.AppManager;
import com.elretor.jkty.R;
import com.elretor.jkty.ui.BaseFragmentActivity;
import com.elretor.jkty.ui.fragment.ForunFragment;
import com.elretor.jkty.ui.fragment.HomeFragment;
import com.elretor.jkty.ui.fragment.LineFragment;
import com.elretor.jkty.ui.fragment.MineFragment;
import com.elretor.jkty.utils.LogUtils;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;

public class MainActivity extends BaseFragmentActivity implements
		OnCheckedChangeListener {
	private RadioGroup main_radio;
	private RadioButton rb_home, rb_forun, rb_line, rb_mine;
	private HomeFragment homeFragment; // 首页
	private ForunFragment forunFragment; // 论坛
	private MineFragment mineFragment; // 我
	private Intent intent; // 意图
	private FragmentManager fragmentManager; // Fragment管理器
	private int curretnIndex; // 当前下标
	private int whichPage = 0; // 跳转到哪个页面
	/**
	 * True only during the one-second window after the first back press; a background thread sets
	 * it and then clears it.
	 */
	private boolean isClicked = false; // 双击退出程序 默认是没有点击
	private LineFragment lineFragment;// 旅程
	/**
	 * Static, so the values can be read without a reference to this activity; initData overwrites
	 * them from each launching intent, but onNewIntent does not update them.
	 */
	public static String pushContent; // 推送内容
	public static String pushTitle; // 推送标题
	/**
	 * Holds -1 when the extra is absent; both initData and onNewIntent refresh it.
	 */
	public int jump;// 推送传过来的数据

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		PushAgent mPushAgent = PushAgent.getInstance(this);
		mPushAgent.enable();
		mPushAgent.onAppStart();
		super.onCreate(savedInstanceState);
	}

	@Override
	protected int getContentViewId() {
		return R.layout.activity_main;
	}

	@Override
	protected void init() {
		intent = getIntent();
		fragmentManager = getSupportFragmentManager();
	}

	@Override
	protected void initView() {
		main_radio = (RadioGroup) findViewById(R.id.main_radio);
		rb_home = (RadioButton) findViewById(R.id.rb_home);
		rb_forun = (RadioButton) findViewById(R.id.rb_forun);
		rb_line = (RadioButton) findViewById(R.id.rb_line);
		rb_mine = (RadioButton) findViewById(R.id.rb_mine);
	}

	@Override
	protected void initData() {
		whichPage = intent.getIntExtra("whichPage", 0);
		pushContent = intent.getStringExtra("pushContent");
		pushTitle = intent.getStringExtra("pushTitle");
		jump = intent.getIntExtra("jump", -1);
		// 默认选中首页
		setTabSelection(whichPage);// 默认是0,如若传过来(intent)不是0，说明点击的不是首页
	}

	@Override
	protected void setListener() {
		main_radio.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.rb_home:// 首页
			setTabSelection(0);
			break;
		case R.id.rb_forun:// 论坛
			setTabSelection(1);
			break;
		case R.id.rb_line:// 旅程
			setTabSelection(2);
			break;
		case R.id.rb_mine:// 我
			setTabSelection(3);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request codes 1000 to 1002 go to mineFragment and 115 goes to homeFragment; these calls
		// rely on that fragment having been created by an earlier setTabSelection.
		switch (requestCode) {
		case 1000:
		case 1001:
		case 1002:
			mineFragment.onActivityResult(requestCode, resultCode, data);
			break;
		case 115:
			homeFragment.onActivityResult(requestCode, resultCode, data);
			break;

		default:
			break;
		}

		// A result code of 115 is forwarded to homeFragment whatever the request code, in addition
		// to the switch above.
		if (resultCode == 115) {
			homeFragment.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * 设置默认选中的fragment
	 * 
	 * @param index
	 */
	protected void setTabSelection(int index) {
		// 当前下标
		curretnIndex = index;

		if (fragmentManager == null) {
			LogUtils.i("MainActivity", "error:fragmentManager is null");
		}
		// 开启一个Fragment事务
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// 每次点击切换时，先隐藏所有的Fragment
		hideFragments(transaction);
		// Once the group listener is registered, setChecked on a button that is not yet checked
		// fires onCheckedChanged, which re-enters this method with the same index. The nested call
		// creates the fragment first, so the outer call then takes its show branch.
		switch (index) {
		case 0:
			// 首页
			rb_home.setChecked(true);
			if (homeFragment == null) {
				// 如果homeFragment为null,创建Fragment
				homeFragment = new HomeFragment();
				transaction.add(R.id.content, homeFragment);
			} else {
				// 如果已经创建了，就显示它
				transaction.show(homeFragment);
			}
			break;
		case 1:
			// 论坛
			rb_forun.setChecked(true);
			if (forunFragment == null) {
				forunFragment = new ForunFragment();
				transaction.add(R.id.content, forunFragment);
			} else {
				// 如果已经创建了，就显示它
				transaction.show(forunFragment);
			}
			break;
		case 2:
			// 旅程
			rb_line.setChecked(true);
			if (lineFragment == null) {
				lineFragment = new LineFragment();
				transaction.add(R.id.content, lineFragment);
			} else {
				// 如果已经创建了，就显示它
				transaction.show(lineFragment);
			}
			break;
		// Index 3 and any value outside 0 to 2, such as -1 or 7, select the Mine tab.
		case 3:
		default:
			// 我
			rb_mine.setChecked(true);
			if (mineFragment == null) {
				mineFragment = new MineFragment();
				transaction.add(R.id.content, mineFragment);
			} else {
				// 如果已经创建了，就显示它
				transaction.show(mineFragment);
			}
			break;
		}
		// Unlike commit, this does not throw when the activity has already saved its state, as can
		// happen when switching from onNewIntent or onActivityResult; the change may be lost if
		// that state is later restored.
		transaction.commitAllowingStateLoss();
	}

	// 隐藏所有的fragment
	private void hideFragments(FragmentTransaction transaction) {
		// Only fragments that already exist are hidden; the caller then shows or adds the target,
		// leaving a single visible tab.
		if (homeFragment != null) {
			transaction.hide(homeFragment);
		}
		if (forunFragment != null) {
			transaction.hide(forunFragment);
		}
		if (lineFragment != null) {
			transaction.hide(lineFragment);
		}
		if (mineFragment != null) {
			transaction.hide(mineFragment);
		}
	}

	// 重新启动已存在的页面时，按传入的whichPage切换标签
	@Override
	protected void onNewIntent(Intent intent) {
		// Reads the extras from the new intent; getIntent() still returns the original one,
		// because setIntent is not called.
		whichPage = intent.getIntExtra("whichPage", 0);
		jump = intent.getIntExtra("jump", -1);
		setTabSelection(whichPage);
		super.onNewIntent(intent);
	}

	@Override
	protected void processLogic() {
		// The push registration id is only logged here.
		String device_token = UmengRegistrar.getRegistrationId(this);
		LogUtils.i("MainActivity", "device_token:" + device_token);
	}

	/**
	 * 双击退出程序
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;// 是否消费事件
		// A repeat count of 0 ignores the auto-repeat events sent while the back key is held down.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {// 点击的是返回按钮并且只点击了一次就执行
			if (isClicked) {// 如果双击执行
				AppManager.getAppManager().AppExit();// 退出整个程序
			} else {
				showToast_Short("再按一次退出程序");
				// Example: the first press shows the toast and opens a 1000 ms window; a second
				// press at 600 ms finds isClicked true and calls AppExit, while a press at 1200 ms
				// shows the toast again.
				new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							isClicked = true;
							Thread.sleep(1000 * 1);
							isClicked = false;
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}).start();

			}
		} else {
			// Non-back keys and repeated back events are left to the superclass.
			flag = super.onKeyDown(keyCode, event);
		}

		return flag;
	}
}

/*
 * Runs the first-launch guide: the guide page count comes from a string resource, and page names
 * and a row of dot indicators are built to match it. MyViewPager runs the paging, gets the handler
 * and reports page changes to GuideOnSelectedPageListener, which moves the dark dot. A handler
 * message with what 0, or the back key, opens MainActivity and finishes this screen.
 */
package com.elretor.jkty.ui.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elretor.jkty.R;
import com.elretor.jkty.utils.AnimationUtils;
import com.elretor.jkty.widget.MyViewPager;

import java.util.ArrayList;

public class UserGuideActivity extends com.elretor.jkty.ui.BaseActivity{

	private ViewPager pager;
	private LinearLayout llGroup;
	private ImageView imageView;
	private ImageView[] images;
	private MyViewPager myViewPager;
	private ArrayList<String> list;
	/**
	 * Static, so the last parsed page count stays in the class between instances.
	 */
	private static int arraySize= 0;
	private int flaggingWidth;

    private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Message 0 is the only case handled; the handler is given to MyViewPager in
				// initData.
				startActivity(new Intent(UserGuideActivity.this,MainActivity.class));
				finish();
				AnimationUtils.switchActivityFade(UserGuideActivity.this);
				break;
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			startActivity(new Intent(this,MainActivity.class));
			finish();
			AnimationUtils.switchActivityFade(this);
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		// Back returns false even though it has already left for MainActivity; any other key goes
		// to the default handling.
		return ret;
	}

	@Override
	protected int getContentViewId() {
		return R.layout.activity_user_guide;
	}

	@Override
	protected void init() {
		// parseInt throws NumberFormatException if the resource is not a whole number.
		arraySize = Integer.parseInt(getResources().getString(R.string.splash_image_num));//引导页图片数量
		// With zero or fewer pages, the guide is skipped and MainActivity opens at once.
		if(arraySize<=0){
			startActivity(new Intent(UserGuideActivity.this,MainActivity.class));
			finish();
			AnimationUtils.switchActivityFade(this);
		}
	}

	@Override
	protected void initView() {
		pager = (ViewPager) findViewById(R.id.app_view_pager);
		llGroup = (LinearLayout) findViewById(R.id.app_user_guide_ll_group);
	}

	@Override
	protected void setListener() {

	}

	@Override
	protected void initData() {
		list = new ArrayList<String>();
		for (int i = 1; i <= arraySize; i++) {
			// Names run from 1 to arraySize, so 3 pages give app_user_guide1, app_user_guide2 and
			// app_user_guide3.
			list.add("app_user_guide"+i);
		}
		images = new ImageView[arraySize];
		for(int i=0;i<images.length;i++){
			imageView = new ImageView(this);
			android.widget.LinearLayout.LayoutParams params = 
					new android.widget.LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.leftMargin = 10;
			imageView.setLayoutParams(params );
			// The first dot starts dark to match page 0; the others start light.
			if(i == 0){
				imageView.setBackgroundResource(R.drawable.app_guide_dot_black);
			}else{
				imageView.setBackgroundResource(R.drawable.app_guide_dot_white);
			}
			images[i] = imageView;
			llGroup.addView(images[i]);
		}
		myViewPager = new MyViewPager();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// One third of the screen width, for example 1080 pixels gives 360, is passed to
		// MyViewPager.
		flaggingWidth = dm.widthPixels /3;
		myViewPager.initViewPager(UserGuideActivity.this, list, pager, handler, flaggingWidth,new GuideOnSelectedPageListener());
		
	}

	@Override
	protected void processLogic() {

	}
	/**
	 * 引导页滑动监听
	 */
	private class GuideOnSelectedPageListener implements MyViewPager.OnSelectedPageListener{
		@Override
		public void onSelectedPage(int position) {
			// Only the dot at the selected position is dark and all the others are reset to light,
			// so one dot is highlighted at a time.
			for (int i = 0; i < images.length; i++) {
				if(i == position){
					images[i].setBackgroundResource(R.drawable.app_guide_dot_black);
				}else{
					images[i].setBackgroundResource(R.drawable.app_guide_dot_white);
				}
			}
		}
	}
}

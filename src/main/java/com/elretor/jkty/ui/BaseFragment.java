/*
 * Template base for support-library fragments: on attach it keeps the host activity and the
 * application object, it inflates the subclass layout id without attaching it to the container,
 * and once the host activity is created it runs the subclass hooks in the same order as the
 * activity bases. It also offers short and long toast helpers and a default page-transition
 * animation.
 */
package com.elretor.jkty.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.elretor.jkty.AppContext;
import com.elretor.jkty.utils.AnimationUtils;

public abstract class BaseFragment extends Fragment {
	protected AppContext appContext;
	protected Activity parentActivity;
    private final String TAG = "BaseFragment";

    @Override
	public void onAttach(Activity activity) {
		parentActivity =  getActivity();
    	// The cast throws unless the Application object is an AppContext.
    	appContext =  (AppContext) parentActivity.getApplication();
		super.onAttach(activity);
	}


  
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // false because the fragment manager adds the returned view to the container itself.
        return inflater.inflate(getContentViewId(), container,
                false);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
    	init();
		initView();
		setListener();
		initData();
		processLogic();
    }
   
    
    
    public void showToast_Short(String text) {
		Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
	}
	public void showToast_Lang(String text) {
		Toast.makeText(getActivity(), text, Toast.LENGTH_LONG).show();
	}
	/**默认页面转换动画*/
	protected void pageSwitch(){
		AnimationUtils.switchActivity(getActivity());
	}
    /**布局id**/
    protected abstract int getContentViewId();
    /**初始化数据**/
	protected abstract void initData();
    /**把初始化每个类放进来**/
	protected abstract void init();
	/**把R.里面的id拿进来**/
    protected abstract void initView();
    /**设置监听**/
    protected abstract void setListener();
	protected abstract void processLogic();

}

/*
 * Builds the home screen's tab pager from navigation items and lets the user change which tabs are
 * shown. The shown tab ids are stored as a comma-separated string under the preference key
 * navInfoIDs. On first run, when that key is empty, the ids of all items in AppContext.navInfos
 * are saved there. getNavInfos turns the stored ids into the shown list, puts every other item in
 * the hidden list, and copies both into AppContext, where the activity opened by the change button
 * can edit them. When that activity returns, isChanged compares AppContext's shown ids with the
 * stored string. If they differ, it saves the new string and the lists, adapter and indicator are
 * rebuilt.
 */
package com.elretor.jkty.ui.fragment;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.elretor.jkty.AppContext;
import com.elretor.jkty.R;
import com.elretor.jkty.bean.MouldNavInfo;
import com.elretor.jkty.ui.BaseFragment;
import com.elretor.jkty.ui.activity.ChangeHomeItemActivity;
import com.elretor.jkty.ui.adapter.TabPageIndicatorAdapter;
import com.elretor.jkty.ui.dialog.LoadingDialog;
import com.elretor.jkty.utils.PromptManager;
import com.elretor.jkty.utils.SharedPeferencesUtils;
import com.elretor.jkty.widget.MyWebViewClient;
import com.elretor.jkty.widget.ParentViewOnViewPager;
import com.elretor.jkty.widget.PullableWebView;
import com.elretor.jkty.widget.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends BaseFragment implements MyWebViewClient.PushCallBack
{
    private ViewPager pager;
    private TabPageIndicatorAdapter tabPageIndicatorAdapter;
    private TabPageIndicator indicator;

    /**
     * Local copies of the shown and hidden tab items. getNavInfos fills them and then copies them
     * into AppContext.
     */
    private List<MouldNavInfo.NavInfo> showNavInfos;
    private List<MouldNavInfo.NavInfo> hideNavInfos;
    /**
     * The numeric form of each shown id, in stored order, filled alongside showNavInfos.
     */
    private List<Integer> navInfoCounts;
    private String[] titleIDs;
    private ImageButton ib_change;

    /**
     * Tab layouts that clear() walks to reset each embedded web view.
     */
    private List<RelativeLayout> views = new ArrayList<>();
    private LoadingDialog loadingDialog;
    private ParentViewOnViewPager pvovp;

    @Override
    protected int getContentViewId()
    {
        return R.layout.fragment_home;
    }

    @Override
    protected void init()
    {
        loadingDialog = new LoadingDialog(getActivity());
    }

    @Override
    protected void initView()
    {
        pvovp = (ParentViewOnViewPager) getActivity().findViewById(R.id.pvovp);
        pager = (ViewPager) getActivity().findViewById(R.id.pager);
        indicator = (TabPageIndicator) getActivity().findViewById(R.id.tpi_indicator);
        ib_change = (ImageButton) getActivity().findViewById(R.id.ib_changes);
    }

    @Override
    protected void initData()
    {
        getNavInfos();
        tabPageIndicatorAdapter = new TabPageIndicatorAdapter(getActivity().getSupportFragmentManager());
        pager.setAdapter(tabPageIndicatorAdapter);
        indicator.setViewPager(pager);
    }

    private void getNavInfos()
    {
        String titlesIDStr = SharedPeferencesUtils.getString(getActivity(), "navInfoIDs", "");
        // The defaults are seeded only when nothing is stored and the global item list is not
        // empty. Otherwise an empty string means no tabs.
        if(TextUtils.isEmpty(titlesIDStr) && AppContext.navInfos.size() > 0)
        {
            StringBuffer sb = new StringBuffer();
            for(int i = 0; i < AppContext.navInfos.size(); i++)
            {
                String id = AppContext.navInfos.get(i).id;
                sb.append(id + ",");
            }
            // Drops the trailing comma. For ids 3 and 5 the buffer holds "3,5," and "3,5" is
            // saved.
            titlesIDStr = sb.toString().substring(0, sb.toString().length() - 1);
            SharedPeferencesUtils.saveString(getActivity(), "navInfoIDs", titlesIDStr);
        }

        // For an empty string this gives no ids, instead of split's single empty element, which
        // parseInt would reject.
        titleIDs = TextUtils.isEmpty(titlesIDStr) ? new String[0] : titlesIDStr.split(",");
        initLists();
        for(int i = 0; i < titleIDs.length; i++)
        {
            // Integer.parseInt throws if a stored id is not a number.
            navInfoCounts.add(Integer.parseInt(titleIDs[i]));
            showNavInfos.add(PromptManager.getNavInfo(titleIDs[i]));
        }
        // Items not among the shown ones go to the hidden list, in AppContext.navInfos order.
        for(int i = 0; i < AppContext.navInfos.size(); i++)
        {
            if(!showNavInfos.contains(AppContext.navInfos.get(i)))
            {
                hideNavInfos.add(AppContext.navInfos.get(i));
            }
        }
        // AppContext's lists are cleared and refilled in place rather than replaced, so any code
        // holding those list references sees the new contents.
        AppContext.showNavInfos.clear();
        AppContext.hideNavInfos.clear();
        AppContext.showNavInfos.addAll(showNavInfos);
        AppContext.hideNavInfos.addAll(hideNavInfos);
    }

    /**
     * Reuses the existing lists on later calls, so getNavInfos can run again after the tabs are
     * edited.
     */
    private void initLists()
    {
        if(navInfoCounts == null)
            navInfoCounts = new ArrayList<Integer>();
        else
            navInfoCounts.clear();
        if(showNavInfos == null)
            showNavInfos = new ArrayList<MouldNavInfo.NavInfo>();
        else
            showNavInfos.clear();
        if(hideNavInfos == null)
            hideNavInfos = new ArrayList<MouldNavInfo.NavInfo>();
        else
            hideNavInfos.clear();
    }

    @Override
    protected void setListener()
    {
        ib_change.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                if(AppContext.showNavInfos != null && AppContext.hideNavInfos != null)
                {
                    Intent intent = new Intent(getActivity(), ChangeHomeItemActivity.class);
                    // Request code 115 is what onActivityResult checks to know the change screen
                    // has returned.
                    startActivityForResult(intent, 115);
                    pageSwitch();
                }
            }
        });
    }

    @Override
    protected void processLogic()
    {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked, so returning from the change screen in any way runs the
        // comparison.
        if(requestCode == 115)
        {
            if(isChanged())
            {
                loadingDialog.show();
                getNavInfos();
                // Both the pager adapter and the tab indicator are refreshed once the lists have
                // been rebuilt.
                tabPageIndicatorAdapter.notifyDataSetChanged();
                indicator.notifyDataSetChanged();
                loadingDialog.dismiss();
            }
        }
    }

    private boolean isChanged()
    {
        boolean flag = false;
        String titlesIDs = SharedPeferencesUtils.getString(getActivity(), "navInfoIDs", "");
        StringBuffer infoIDs = new StringBuffer();
        for(MouldNavInfo.NavInfo navInfo : AppContext.showNavInfos)
        {
            infoIDs.append(navInfo.getId() + ",");
        }

        // Example: stored "3,5" and shown ids 5, 3 give "5,3". That differs, so it is saved and
        // true is returned. The same order returns false without writing.
        if(!infoIDs.toString().substring(0, infoIDs.toString().length() - 1).equals(titlesIDs))
        {
            SharedPeferencesUtils.saveString(getActivity(), "navInfoIDs", infoIDs.toString().substring(0, infoIDs.toString().length() - 1));
            flag = true;
        }

        return flag;
    }

    /**
     * Clears history and cache of the web view with id webview in each layout in views. An
     * exception is printed and ends the loop early.
     */
    public void clear()
    {
        try
        {
            for(RelativeLayout view : views)
            {
                PullableWebView pullableWebView = (PullableWebView) view.findViewById(R.id.webview);
                pullableWebView.clearHistory();
                pullableWebView.clearCache(true);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        clear();
    }
}

/*
 * Hosts one pull-to-refresh web view that opens the WebUrls.HOME_LINE page and opens each URL
 * reported through onLoadUrl in WebActivity. BaseFragment calls init, initView, initData and
 * setListener in turn to create the callback, find the views, load the page and connect listener,
 * callback and activity. The spinner is visible from page start to page finish, and finishing also
 * ends any pull-down. A pull-down loads the current history entry again, falling back to reload()
 * when there is none. Cache and history are wiped whenever the fragment pauses.
 */
package com.elretor.jkty.ui.fragment;

import android.content.Intent;
import android.view.View;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;
import android.widget.ProgressBar;

import com.elretor.jkty.R;
import com.elretor.jkty.common.WebUrls;
import com.elretor.jkty.ui.BaseFragment;
import com.elretor.jkty.ui.activity.WebActivity;
import com.elretor.jkty.widget.PullToRefreshLayout;
import com.elretor.jkty.widget.PullableWebView;

public class LineFragment extends BaseFragment
{
    private PullToRefreshLayout refresh_view;
    private ProgressBar pb_loading;
    private PullableWebView webview;
    /**
     * Built in init and later registered with the web view in setListener.
     */
    private PullableWebView.WVCallBack callBack;

    @Override
    protected int getContentViewId()
    {
        return R.layout.fragment_line;
    }

    @Override
    protected void init()
    {
        callBack = new LineCallBack();
    }

    @Override
    protected void initView()
    {
        // Looked up in the activity's view tree, so these ids resolve to the first match anywhere
        // in the activity.
        refresh_view = (PullToRefreshLayout) getActivity().findViewById(R.id.refresh_view_line);
        webview = (PullableWebView) getActivity().findViewById(R.id.pull_webview);
        pb_loading = (ProgressBar) getActivity().findViewById(R.id.p_loading);
    }

    @Override
    protected void initData()
    {
        webview.loadUrl(WebUrls.HOME_LINE);
    }

    @Override
    protected void setListener()
    {
        refresh_view.setOnRefreshListener(new LineRefreshListener());
        webview.setCallBack(callBack);
        webview.myWebViewClient.setActivity(getActivity());
        // Besides the callback, the web view client gets the hosting activity, and pull-down
        // refresh is switched on.
        webview.isNeedPullDownToRefresh = true;
    }

    @Override
    protected void processLogic()
    {

    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Each pause leaves the web view with no back history or cache for its next use.
        webview.clearHistory();
        webview.clearCache(true);
    }

    class LineCallBack implements PullableWebView.WVCallBack
    {

        @Override
        public boolean onLoadUrl(String url)
        {
            Intent intent = new Intent(getActivity(), WebActivity.class);
            intent.putExtra("loadUrl", url);
            startActivity(intent);
            // pageSwitch is called once startActivity has been asked to open WebActivity.
            pageSwitch();
            return false;
        }

        @Override
        public void onGetTitle(String title)
        {

        }

        @Override
        public void onPageStarted(String url)
        {
            pb_loading.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(String url)
        {
            pb_loading.setVisibility(View.GONE);
            // Marks a pending pull-down as succeeded once the page finishes loading.
            refresh_view.refreshFinish(PullToRefreshLayout.SUCCEED);
        }
    }

    private class LineRefreshListener implements PullToRefreshLayout.OnRefreshListener
    {
        @Override
        public void onRefresh(PullToRefreshLayout pullToRefreshLayout)
        {
            WebBackForwardList webBackForwardList = webview.copyBackForwardList();
            WebHistoryItem item = webBackForwardList.getCurrentItem();
            // A null current entry means nothing has loaded yet, so reload() is used instead of
            // reading a URL.
            if(item != null)
            {
                String current = webBackForwardList.getCurrentItem().getUrl();
                if(current != null)
                {
                    LineFragment.this.webview.loadUrl(current);
                }
            }
            else
                LineFragment.this.webview.reload();
        }

        @Override
        public void onLoadMore(PullToRefreshLayout pullToRefreshLayout)
        {

        }
    }
}

/*
 * Hosts one pull-to-refresh web view that opens the forum home page and sends each URL passed to
 * onLoadUrl to a separate WebActivity. BaseFragment's hooks fill it in: init creates the callback,
 * initView finds the views, initData loads the page, and setListener wires the refresh listener,
 * callback and activity into the web view. The callback shows the spinner while a page loads and
 * ends any pull-down when it finishes. Pulling down loads the current history entry again. Each
 * pause clears the web view's cache and history.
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

public class ForunFragment extends BaseFragment
{

    private PullToRefreshLayout refresh_view;
    private ProgressBar pb_loading;
    private PullableWebView webview;
    /**
     * Created in init so that it already exists when setListener hands it to the web view.
     */
    private PullableWebView.WVCallBack callBack;

    @Override
    protected int getContentViewId()
    {
        return R.layout.fragment_forun;
    }

    @Override
    protected void init()
    {
        callBack = new ForunCallBack();
    }

    @Override
    protected void initView()
    {
        // Views are found through the hosting activity's layout, not a fragment root, so the first
        // view with each id anywhere in the activity is used.
        refresh_view = (PullToRefreshLayout) getActivity().findViewById(R.id.refresh_view_forun);
        webview = (PullableWebView) getActivity().findViewById(R.id.pwebview);
        pb_loading = (ProgressBar) getActivity().findViewById(R.id.pb_rloading);
    }

    @Override
    protected void initData()
    {
        webview.loadUrl(WebUrls.HOME_FORUN);
    }

    @Override
    protected void setListener()
    {
        refresh_view.setOnRefreshListener(new ForunRefreshListener());
        webview.setCallBack(callBack);
        // The web view client also gets the hosting activity, and the flag below turns on the
        // pull-down gesture for this page.
        webview.myWebViewClient.setActivity(getActivity());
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
        // Because cache and history are dropped on every pause, the page comes back without a back
        // stack.
        webview.clearCache(true);
        webview.clearHistory();
    }

    class ForunCallBack implements PullableWebView.WVCallBack
    {

        @Override
        public boolean onLoadUrl(String url)
        {
            Intent intent = new Intent(getActivity(), WebActivity.class);
            intent.putExtra("loadUrl", url);
            startActivity(intent);
            // pageSwitch runs after startActivity, once the WebActivity launch has been requested.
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
            // Ends a pull-down in progress with the success state once the page has loaded.
            refresh_view.refreshFinish(PullToRefreshLayout.SUCCEED);
        }
    }

    private class ForunRefreshListener implements PullToRefreshLayout.OnRefreshListener
    {
        @Override
        public void onRefresh(PullToRefreshLayout pullToRefreshLayout)
        {
            WebBackForwardList webBackForwardList = webview.copyBackForwardList();
            WebHistoryItem item = webBackForwardList.getCurrentItem();
            // Loads the URL of the current history entry again. If there is no history yet, it
            // falls back to reload().
            if(item != null)
            {
                String current = webBackForwardList.getCurrentItem().getUrl();
                if(current != null)
                {
                    ForunFragment.this.webview.loadUrl(current);
                }
            }
            else
                ForunFragment.this.webview.reload();
        }

        @Override
        public void onLoadMore(PullToRefreshLayout pullToRefreshLayout)
        {

        }
    }
}

/*
 * Shows one tab's page in a pull-to-refresh web view, loading the URL from the itemUrl argument,
 * and acts as that web view's callback. Video URLs on WebUrls.WebHost open in VideoActivity. Other
 * URLs open in WebActivity unless they are the local error page or a shown tab's own link. The
 * spinner and refresh state follow page start and finish. Pulling down loads the current entry
 * again, or goes back from the error page when the network is connected.
 */
package com.elretor.jkty.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;
import android.widget.ProgressBar;

import com.elretor.jkty.AppContext;
import com.elretor.jkty.R;
import com.elretor.jkty.common.WebUrls;
import com.elretor.jkty.ui.activity.VideoActivity;
import com.elretor.jkty.ui.activity.WebActivity;
import com.elretor.jkty.utils.NetWorkUtils;
import com.elretor.jkty.widget.PullToRefreshLayout;
import com.elretor.jkty.widget.PullableWebView;

public class ItemFragment extends Fragment implements PullableWebView.WVCallBack
{
    private PullableWebView webview;
    private PullToRefreshLayout refresh_view;
    private ProgressBar pb_loading;
    private String itemUrl;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_item, container, false);
        refresh_view = (PullToRefreshLayout) view.findViewById(R.id.refresh_view);
        webview = (PullableWebView) view.findViewById(R.id.ppwebview);
        pb_loading = (ProgressBar) view.findViewById(R.id.pb_loading);
        // getArguments() must carry itemUrl. A fragment created without arguments fails here.
        itemUrl = getArguments().getString("itemUrl");
        webview.isNeedPullDownToRefresh = true;
        webview.loadUrl(itemUrl);
        refresh_view.setOnRefreshListener(new RefreshListener());
        // The fragment itself is the callback, so onLoadUrl and the page events below come
        // straight from this web view.
        webview.setCallBack(this);
        webview.myWebViewClient.setActivity(getActivity());
        return view;
    }

    @Override
    public boolean onLoadUrl(String url)
    {
        // Both parts must appear, for example WebHost +
        // "/app.php?mod=showmod&type=video&aid=7&mobile=yes&t=app".
        if (url.contains(WebUrls.WebHost + "/app.php?mod=showmod&type=video&aid=")
                && url.contains("&mobile=yes&t=app"))
        {
            Intent intent = new Intent(getActivity(), VideoActivity.class);
            intent.putExtra("loadUrl", url);
            startActivity(intent);
        }
        else if(isJump(url))
        {
            Intent intent = new Intent(getActivity(), WebActivity.class);
            intent.putExtra("whichPage", 0);
            intent.putExtra("loadUrl", url);
            startActivity(intent);
        }
        // Returns false whichever branch ran, including when no activity was started.
        return false;
    }

    @Override
    public void onPageStarted(String url)
    {
        // The loading spinner is shown only while the refresh layout's state is INIT. In any other
        // state the spinner is skipped.
        if(refresh_view != null && refresh_view.state == PullToRefreshLayout.INIT)
        {
            pb_loading.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPageFinished(String url)
    {

        // Ends the refresh gesture with the success state, even when the page that loaded is the
        // local error page.
        refresh_view.refreshFinish(PullToRefreshLayout.SUCCEED);

        pb_loading.setVisibility(View.GONE);
    }

    @Override
    public void onGetTitle(String title)
    {

    }

    private class RefreshListener implements PullToRefreshLayout.OnRefreshListener
    {
        @Override
        public void onRefresh(PullToRefreshLayout pullToRefreshLayout)
        {
            // Takes the web view as the layout's second child instead of using the field, so the
            // child order in the fragment_item layout matters.
            PullableWebView webview = (PullableWebView) pullToRefreshLayout.getChildAt(1);
            WebBackForwardList webBackForwardList = webview.copyBackForwardList();
            WebHistoryItem item = webBackForwardList.getCurrentItem();
            if(item != null)
            {
                String current = webBackForwardList.getCurrentItem().getUrl();
                if(current != null)
                {
                    // On the local error page, going back one entry happens only when the network
                    // is connected. Without a connection nothing is loaded.
                    if(current.equals("file:///android_asset/error.html"))
                    {
                        if (NetWorkUtils.isNetworkConnected(getActivity()))
                        {
                            webview.goBack();
                        }
                    }
                    else
                        webview.loadUrl(current);
                }
            }
            else
                webview.reload();
        }

        @Override
        public void onLoadMore(PullToRefreshLayout pullToRefreshLayout)
        {

        }
    }

    /**
     * Returns false for the error page or a URL exactly equal to a shown tab's link, and true for
     * anything else. With no shown tabs, every URL except the error page returns true.
     */
    private boolean isJump(String url)
    {
        if(!"file:///android_asset/error.html".equals(url))
        {
            for(int i = 0; i < AppContext.showNavInfos.size(); i++)
            {
                if(AppContext.showNavInfos.get(i).getLink().equals(url))
                    return false;
            }
        }
        else
            return false;
        return true;
    }
}

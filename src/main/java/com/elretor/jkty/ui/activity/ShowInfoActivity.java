/*
 * Shows a pullable list of other users, either the user's fans (whichPage extra 12) or the users
 * they follow (13), and opens a user's detail screen on tap. The page value read in init picks
 * which list, adapter, title and API call are used everywhere else; any other value matches none
 * of these branches. Data arrives in onAPISuccess in pages of 15: a first-page reply replaces the
 * list, a load-more reply appends to it, and for followed users the local database cache is
 * rewritten to match. processLogic relies on initData having already filled uniqueKey and
 * cacheList, and the adapter keeps a reference to the chosen list, so the screen updates by
 * changing that list and calling notifyDataSetChanged.
 */
package com.elretor.jkty.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elretor.jkty.AppContext;
import com.elretor.jkty.R;
import com.elretor.jkty.bean.OtherUserInfo;
import com.elretor.jkty.common.API;
import com.elretor.jkty.db.dao.impl.AttentionDaoImpl;
import com.elretor.jkty.utils.AsyncImageLoader;
import com.elretor.jkty.utils.PhotoUtils;
import com.elretor.jkty.widget.PullToRefreshLayout;
import com.elretor.jkty.widget.PullableListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 粉丝/关注列表
 */
public class ShowInfoActivity extends BaseActivity implements View.OnClickListener, API.Listener {

    private Button btn_back;
    private TextView tv_title;
    private Intent intent;
    private API api;
    private String uniqueKey;
    private AttentionDaoImpl infoDaoImpl;

    private PullToRefreshLayout refresh_view;
    private PullableListView refresh_lv;
    private ShowInfoGVAdapter adapter;
    /**
     * The adapter is given this list object itself, not a copy, so it must be cleared and refilled
     * in place rather than reassigned.
     */
    private List<OtherUserInfo> fansList = new ArrayList<OtherUserInfo>();// 粉丝
    private List<OtherUserInfo> attentionList = new ArrayList<OtherUserInfo>();// 关注
    /**
     * Filled from the database only on the followed page; it stays empty on the fans page.
     */
    private List<OtherUserInfo> cacheList = new ArrayList<OtherUserInfo>();// 数据库缓存的关注
    /**
     * 12 selects fans and 13 selects followed users; it is 0 when the intent has no whichPage
     * extra.
     */
    private int page;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_show_info;
    }

    @Override
    protected void init() {
        intent = getIntent();
        api = API.getInstance(this);
        infoDaoImpl = new AttentionDaoImpl(ShowInfoActivity.this);
        page = intent.getIntExtra("whichPage", 0);
    }

    @Override
    protected void initView() {
        btn_back = (Button) findViewById(R.id.btn_back);// 返回按钮
        tv_title = (TextView) findViewById(R.id.tv_title);//标题

        // 下拉列表
        refresh_view = (PullToRefreshLayout) findViewById(R.id.refresh_view);
        refresh_lv = (PullableListView) findViewById(R.id.refresh_lv);
    }

    @Override
    protected void setListener() {
        btn_back.setOnClickListener(this);
        api.setListener(ShowInfoActivity.this);

        // Only pulling up to load more is enabled; the first page is requested once from
        // processLogic.
        refresh_lv.setCanPullDown(false);//不能下拉，只能上拉
        refresh_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int arg2, long arg3) {
                // The clicked position indexes the same list the adapter shows, so the row and the
                // passed OtherUserInfo match; on any page other than 12 or 13 the detail screen
                // starts without an otherInfo extra.
                Intent intent = new Intent(ShowInfoActivity.this, OtherDetailInfoActivity.class);
                if (12 == page) {
                    intent.putExtra("otherInfo", fansList.get(arg2));
                } else if (13 == page) {
                    intent.putExtra("otherInfo", attentionList.get(arg2));
                }
                startActivity(intent);
                pageSwitch();
            }
        });

        refresh_view.setOnRefreshListener(new RefreshListener());// 刷新监听
    }

    @Override
    protected void initData() {
        uniqueKey = AppContext.getUniqueKey();

        // 数据库缓存的关注
        if (13 == page) {
            // Cached followed users give the list content before the network reply arrives; the
            // first-page reply then replaces them.
            cacheList = infoDaoImpl.getCacheList();
        }
    }

    @Override
    protected void processLogic() {
        refresh_lv.setSelector(R.color.gray_light);

        // Copies the cached rows into attentionList in place, because the adapter created below
        // holds that list object.
        if (cacheList.size() > 0) {
            attentionList.clear();
            attentionList.addAll(cacheList);
        }
        if (12 == page) {
            adapter = new ShowInfoGVAdapter(ShowInfoActivity.this, fansList);
        } else if (13 == page) {
            adapter = new ShowInfoGVAdapter(ShowInfoActivity.this, attentionList);
        }
        refresh_lv.setAdapter(adapter);

        // Always asks for page 1 with 15 rows; the reply is handled in onAPISuccess.
        loadInfo(0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (12 == page) {
            tv_title.setText("粉丝");
        } else if (13 == page) {
            tv_title.setText("关注");
        }
    }

    /**
     * 下拉刷新或加载更多
     *
     * @param type 0 首次加载，1 加载更多
     */
    private void loadInfo(int type) {
        if (12 == page) {// 12粉丝
            if (1 == type) {
                // A full page has 15 rows, so a size that isn't a multiple of 15 means the last
                // reply was short and nothing more exists. For example, 32 rows stops here, while
                // 30 rows requests page 30 / 15 + 1 = 3. An empty list also counts as a multiple
                // and requests page 1.
                if (fansList.size() % 15 != 0) {
                    refresh_view.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                    Toast.makeText(ShowInfoActivity.this, "没有了亲", Toast.LENGTH_SHORT)
                            .show();
                } else {
                    api.fansInfo(this, uniqueKey, fansList.size() / 15 + 1, 15);
                }
            } else if (0 == type) {
                // 第一次加载（刚进来时）
                api.fansInfo(this, uniqueKey, 1, 15);
            }
        } else if (13 == page) {
            if (1 == type) {
                // Same paging rule as the fans branch, applied to the followed list.
                if (attentionList.size() % 15 != 0) {
                    refresh_view.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                    Toast.makeText(ShowInfoActivity.this, "没有了亲", Toast.LENGTH_SHORT)
                            .show();
                } else {
                    api.followerInfo(this, uniqueKey, attentionList.size() / 15 + 1, 15);
                }
            } else if (0 == type) {
                // 第一次加载（刚进来时）
                api.followerInfo(this, uniqueKey, 1, 15);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                goBack();
                break;
            default:
                break;
        }
    }

    /**
     * 返回主页
     */
    private void goBack() {
        // Goes back by starting MainActivity with whichPage 3 rather than by finishing this
        // activity.
        Intent intent = new Intent(ShowInfoActivity.this, MainActivity.class);
        intent.putExtra("whichPage", 3);
        startActivity(intent);
        pageSwitch();
    }

    @Override
    public void onAPISuccess(int requestCode, Object code, Object obj) {
        // Codes arrive as strings: "1" means data, "2" means an empty result, and anything else is
        // a failure. A null code skips all list handling, but the adapter refresh and
        // refresh-state reset below still run.
        if (null != code) {
            String num = (String) code;
            switch (requestCode) {
                case API.FOLLOWER_INFO:
                case API.FOLLOWER_INFO_MORE:// 关注：10 刷新，100 加载更多
                    if ("1".equals(num)) {
                        if (obj != null) {
                            if (obj instanceof List<?>) {
                                List<OtherUserInfo> lists = (List<OtherUserInfo>) obj;
                                // Only the first-page request code clears the list and wipes the
                                // database cache; load-more results are appended to both.
                                if (API.FOLLOWER_INFO == requestCode) {
                                    attentionList.clear();
                                    infoDaoImpl.deleteAll();
                                }
                                attentionList.addAll(lists);
                                // Only the received page is written; the first page emptied the
                                // cache above.
                                infoDaoImpl.insertList((ArrayList<OtherUserInfo>) lists);
                            }
                        }
                    } else if ("2".equals(num)) {
                        showToast_Short("没有关注者");
                    } else {
                        showToast_Short("获取信息失败");
                    }
                    break;
                case API.FANS_INFO:
                case API.FANS_INFO_MORE:// 粉丝：11 刷新，110 加载更多
                    if ("1".equals(num)) {
                        if (obj != null) {
                            if (obj instanceof List<?>) {
                                List<OtherUserInfo> lists = (List<OtherUserInfo>) obj;
                                // Fans are kept only in memory; nothing is written to the database
                                // for them.
                                if (API.FANS_INFO == requestCode) {
                                    fansList.clear();
                                }
                                fansList.addAll(lists);
                            }
                        }
                    } else if ("2".equals(num)) {
                        showToast_Short("没有粉丝");
                    } else {
                        showToast_Short("获取信息失败");
                    }
                    break;
                default:
                    break;
            }
        }
        // Runs for every reply, failures included, so the pull indicator is released for the four
        // paging request codes whatever the result.
        adapter.notifyDataSetChanged();
        changeRefreshState(requestCode);
    }

    /**
     * 刷新状态
     */
    private void changeRefreshState(int requestCode) {
        // First-page codes end the refresh animation and load-more codes end the load-more
        // animation; other codes leave the layout as it is.
        switch (requestCode) {
            case API.FOLLOWER_INFO:
            case API.FANS_INFO:
                refresh_view.refreshFinish(PullToRefreshLayout.SUCCEED);
                break;
            case API.FOLLOWER_INFO_MORE:
            case API.FANS_INFO_MORE:
                refresh_view.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                break;
            default:
                break;
        }
    }

    /**
     * 刷新监听
     */
    private class RefreshListener implements PullToRefreshLayout.OnRefreshListener {

        @Override
        public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
            loadInfo(0);
        }

        @Override
        public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
            // Pulling up lands here, and loadInfo decides whether another request is needed or the
            // end has been reached.
            loadInfo(1);
        }

    }

    /**
     * 粉丝/关注列表的适配器
     */
    private class ShowInfoGVAdapter extends BaseAdapter implements AsyncImageLoader.ImageCallback {

        /**
         * Shared with the activity, so the rows show the activity's list after
         * notifyDataSetChanged.
         */
        private List<OtherUserInfo> list;
        private LayoutInflater inflater;
        private AsyncImageLoader loader;
        private Context context;

        public ShowInfoGVAdapter(Context context, List<OtherUserInfo> list) {
            this.list = list;
            this.context = context;
            inflater = LayoutInflater.from(context);
            this.loader = AsyncImageLoader.getInstance();
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder = null;
            // Rows are inflated once and reused; the ViewHolder stored in the tag avoids repeated
            // findViewById calls on recycled views.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_album, null);
                holder.mIcon = (ImageView) convertView.findViewById(R.id.iv_pic);
                holder.mName = (TextView) convertView.findViewById(R.id.tv_name);
                holder.view = convertView.findViewById(R.id.view);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The child with id view is shown only on the first row. It must be set for every row,
            // because a recycled row may have come from position 0.
            if (position == 0) {
                holder.view.setVisibility(View.VISIBLE);
            } else {
                holder.view.setVisibility(View.GONE);
            }
            // Each row starts its own avatar load from the user's head value, and the callback
            // puts a round-cropped bitmap into that row's ImageView.
            loader.loadBitmep(holder.mIcon, list.get(position).getHead(), new AsyncImageLoader.ImageCallback() {

                @Override
                public void imageLoaded(View iv, Bitmap result) {
                    ((ImageView) iv).setImageBitmap(PhotoUtils.toRoundBitmap(result));
                }
            });
            holder.mName.setText(list.get(position).getFusername());
            return convertView;
        }

        @Override
        public void imageLoaded(View iv, Bitmap result) {

            // The null checks skip the update when the loader reports no view or no bitmap.
            if (iv != null && result != null) {
                ((ImageView) iv).setImageBitmap(PhotoUtils.toRoundBitmap(result));
            }
        }
    }

    /**
     * Holds the three child views of one inflated row, so a recycled row can be refilled without
     * looking them up again.
     */
    private class ViewHolder {
        protected ImageView mIcon;
        protected TextView mName;
        protected View view;
    }
}

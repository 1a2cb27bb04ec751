/*
 * Shows the user's albums in a grid that loads more on pull-up. initData asks for page 1 with 15
 * albums per page, and API replies through onAPISuccess. That callback replaces or extends the
 * infos list, and because the adapter reads the same list, one notifyDataSetChanged redraws the
 * grid. Load-more works out the next page from the list size. Tapping an album opens
 * AlbumDetailActivity with that album's id and name.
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
import com.elretor.jkty.bean.AlbumInfo;
import com.elretor.jkty.common.API;
import com.elretor.jkty.utils.PhotoUtils;
import com.elretor.jkty.widget.PullToRefreshLayout;
import com.elretor.jkty.widget.PullableGridView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class AlbumActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener ,API.Listener{
	private PullToRefreshLayout refresh_view;
	private PullableGridView gv_album;
	private TextView tv_title;
	private Button btn_back;
	private Button btn_right;
	private AlbumGridViewAdapter adapter;
	/**
	 * The adapter's constructor stores this same list instance, so filling or clearing it here
	 * changes what the grid shows.
	 */
	private List<AlbumInfo.AlbumDetail> infos;
	private API api;
	/**
	 * Decoded once in initData and passed as both bitmaps to FinalBitmap.display, so it shows
	 * while a cover loads and again if the cover fails.
	 */
	private Bitmap faultBitmap;
	@Override
	protected int getContentViewId() {
		return R.layout.activity_album;
	}

	@Override
	protected void init() {
		infos = new ArrayList<AlbumInfo.AlbumDetail>();
		api = API.getInstance(this);
	}

	@Override
	protected void initView() {
		btn_back = (Button) findViewById(R.id.btn_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		btn_right = (Button) findViewById(R.id.btn_right);
		gv_album = (PullableGridView) findViewById(R.id.gv_album);
		refresh_view = (PullToRefreshLayout) findViewById(R.id.refresh_view);
	}

	@Override
	protected void setListener() {
		btn_back.setOnClickListener(this);
		btn_right.setOnClickListener(this);
        gv_album.setOnItemClickListener(this);
		refresh_view.setOnRefreshListener(new AlbumRefreshListener());
		// Pull-down is turned off on the grid, so pulling up to load more is the gesture left for
		// paged requests.
		gv_album.setCanPullDown(false);
		api.setListener(this);
	}

	@Override
	protected void initData() {
		tv_title.setText("相册");
		faultBitmap = PhotoUtils.drawable2Bitmap(this, R.drawable.fault_image);
		// Asks for page 1 with a page size of 15; onLoadMore assumes the same size when it decides
		// whether another page exists.
		api.getAlbum(15, 1, AppContext.getUniqueKey(), this);
	}

	@Override
	protected void processLogic() {
		adapter = new AlbumGridViewAdapter(this, infos);
		gv_album.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			goBack();
			break;
		}
	}

	/**
	 * Opens MainActivity with the extra whichPage set to 3 instead of calling finish() on this
	 * screen.
	 */
	private void goBack() {
		Intent intent = new Intent(this,MainActivity.class);
		intent.putExtra("whichPage", 3);
		startActivity(intent);
		pageSwitch();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this,AlbumDetailActivity.class);
		// position can index infos directly because the adapter's getCount returns infos.size().
		intent.putExtra("albumId", infos.get(position).id);
		intent.putExtra("albumName", infos.get(position).name);
		startActivity(intent);
		pageSwitch();
	}
	/**
	 * 相册adapter
	 */
	private class AlbumGridViewAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		private List<AlbumInfo.AlbumDetail> infos;

		private FinalBitmap fb;
		

		@Override
		public int getCount() {
			return infos.size();
		}

		public AlbumGridViewAdapter(Context context,
				List<AlbumInfo.AlbumDetail> infos) {
			this.infos = infos;
			mInflater = LayoutInflater.from(context);
			fb = FinalBitmap.create(context);
		}

		@Override
		public Object getItem(int position) {
			return infos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A row is inflated only when no recycled view is given, and its ViewHolder is stored
			// as the tag so reused rows skip findViewById.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_gv_album, null);
				holder.iv_album = (ImageView) convertView
						.findViewById(R.id.iv_album);
				holder.tv_name = (TextView) convertView
						.findViewById(R.id.tv_name);
				convertView.setTag(holder);
			}
			holder = (ViewHolder) convertView.getTag();
			
			fb.display(holder.iv_album, infos.get(position).pic, faultBitmap, faultBitmap);
			holder.tv_name.setText(" " + infos.get(position).name);
			return convertView;
		}
	}

	private class ViewHolder {
		private ImageView iv_album;
		private TextView tv_name;
	}
	
	@Override
	public void onAPISuccess(int requestCode, Object code, Object data) {
		// Both the load-more and refresh indicators are closed as soon as any album response
		// arrives, whatever its status code.
		refresh_view.loadmoreFinish(PullToRefreshLayout.SUCCEED);
		refresh_view.refreshFinish(PullToRefreshLayout.SUCCEED);
		if(data != null && data instanceof AlbumInfo){
			try {
				AlbumInfo info = (AlbumInfo) data;
				// Status "1" carries albums, "2" shows a login-error toast and "3" shows an
				// empty-album toast; any other code changes nothing.
				if("1".equals(info.code)){
					switch (requestCode) {
					// A response with request code API.ALBUM replaces the list. Every other code appends
					// to it.
					case API.ALBUM:
						infos.clear();
						break;
					}
					
					infos.addAll(info.result);
					adapter.notifyDataSetChanged();
				}else if("2".equals(info.code)){
					Toast.makeText(this, "登陆错误", Toast.LENGTH_SHORT).show();
				}else if("3".equals(info.code)){
					Toast.makeText(this, "相册空空的", Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
			}
			
		}
	}
	/**
	 * 相册下拉刷新上拉加载更多监听器
	 */
	private class AlbumRefreshListener implements PullToRefreshLayout.OnRefreshListener{

		@Override
		public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
			api.getAlbum(15, 1, AppContext.getUniqueKey(), AlbumActivity.this);
		}

		@Override
		public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
			// A short last page (size not a multiple of 15) means there is nothing more to ask for.
			if(infos.size() % 15 != 0){
				refresh_view.loadmoreFinish(PullToRefreshLayout.SUCCEED);
				Toast.makeText(AlbumActivity.this, "没有了亲", Toast.LENGTH_SHORT).show();
			}else{
				// Example: with 30 albums loaded this asks for page 30/15+1 = 3, and an empty list
				// (0 % 15 == 0) asks for page 1.
				api.getAlbum(15, (infos.size()/15) + 1, AppContext.getUniqueKey(), AlbumActivity.this);
			}
		}
		
	}
}

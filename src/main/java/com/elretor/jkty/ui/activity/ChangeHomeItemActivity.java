/*
 * Lets the user choose which navigation entries are shown by moving NavInfo items between two
 * shared lists in AppContext: showNavInfos is drawn as a grid of buttons and hideNavInfos as a
 * list. Both adapters wrap those same list objects, so each move edits the AppContext lists
 * directly and then calls notifyDataSetChanged on both adapters to redraw. Tapping a grid button
 * past the first five moves that item to the hidden list, and tapping a list row moves it back.
 * addItem re-sorts the list that receives the item. The back button finishes with result code 115.
 */
package com.elretor.jkty.ui.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.elretor.jkty.AppContext;
import com.elretor.jkty.R;
import com.elretor.jkty.bean.MouldNavInfo;
import com.elretor.jkty.utils.PromptManager;

import java.util.Collections;
import java.util.List;

/**
 * 内容定制页面
 */
public class ChangeHomeItemActivity extends BaseActivity {
	
	private Button btn_back;
	private TextView tv_title ;
	private GridView gv ;
	private GridViewAdapter gvAdapter ;
	private ListView lv ;
	private ListViewAdapter lvAdapter ;
	
	@Override
	protected int getContentViewId() {
		return R.layout.activity_change_home_item ;
	}

	@Override
	protected void init() {
	}

	@Override
	protected void initView() {
		btn_back = (Button) findViewById(R.id.btn_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		gv = (GridView) findViewById(R.id.gv);
		lv = (ListView) findViewById(R.id.lv);
	}

	@Override
	protected void setListener() {
		btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The result code is set before finish so that it is delivered to the calling
				// activity.
				ChangeHomeItemActivity.this.setResult(115);
				finish();
				pageSwitch();
			}
		});
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The item is read before it is removed. Adding it to showNavInfos does not shift
				// hideNavInfos, so position still points at the tapped row when remove runs.
				addItem(AppContext.showNavInfos,AppContext.hideNavInfos.get(position)) ;
	
				AppContext.hideNavInfos.remove(position);
				
				// Both lists changed, so both adapters are notified; otherwise one view would keep
				// drawing stale rows.
				gvAdapter.notifyDataSetChanged();
				lvAdapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	protected void initData() {
		tv_title.setText("内容定制");
		// The adapters are created only when both shared lists exist, and the click listeners in
		// setListener rely on them.
		if (AppContext.showNavInfos != null 
			&& AppContext.hideNavInfos != null) {
			gvAdapter = new GridViewAdapter(AppContext.showNavInfos);
			lvAdapter = new ListViewAdapter(
					this, AppContext.hideNavInfos);
			
			gv.setAdapter(gvAdapter);
			lv.setAdapter(lvAdapter);
		}
	}

	@Override
	protected void processLogic() {
		
	}
	
	/**
	 * 向lists添加NavInfo，并排序
	 * 
	 * @param lists
	 * @param navInfo
	 */
	private void addItem(List<MouldNavInfo.NavInfo> lists, MouldNavInfo.NavInfo navInfo) {
		// Collections.sort uses NavInfo's natural ordering, so the added item lands in its sorted
		// place instead of at the end. This can shift the positions of later items, which is why
		// callers notify the adapters afterwards.
		lists.add(navInfo);
		Collections.sort(lists);
	}
	
	/**
	 * 顶部的GridView适配器
	 * 
	 */
	private class GridViewAdapter extends BaseAdapter{
		private List<MouldNavInfo.NavInfo> infos ;
		
		public GridViewAdapter(List<MouldNavInfo.NavInfo> infos){
			this.infos = infos ;
		}
		@Override
		public int getCount() {
			// One extra cell is reported beyond the items, and getView draws it as a
			// background-only button after the last entry. For example, 7 items give 8 cells.
			return infos.size() + 1;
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
			// A new Button is built on every call and convertView is ignored, so each tag and
			// listener matches the list as it is now. Height is a sixteenth of the screen height,
			// e.g. 1920 / 16 = 120 px.
			Button btn = new Button(ChangeHomeItemActivity.this);
			// 设置button的尺寸样式等
			btn.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.WRAP_CONTENT,
					AppContext.SCREEN_HEIGHT / 16));// 设定其属于AbsListView.LayoutParams
			//最后一个控件只显示背景
			if( position == infos.size()){
				btn.setBackgroundResource(R.drawable.buttennews02);	
			} 
			else {
				btn.setText(infos.get(position).name);
				// The tag carries the index so that the click listener below can tell which item
				// was tapped.
				btn.setTag(position);
				btn.setBackgroundResource(R.drawable.buttennews01);
				btn.setTextSize(16);
				//前面五个是不可编辑
				if (position>4) {
					// Only indexes 5 and up can be moved. Indexes 0 to 4 take the else branch and
					// stay fixed and greyed.
					btn.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							int position = (Integer) v.getTag();
							//点击后移到隐藏列表
							PromptManager.getNavInfo((infos.get(position)).getId()) ;
							addItem(AppContext.hideNavInfos, infos.get(position)) ;
							
							// Removal is by object rather than index and takes out the first equal
							// entry of showNavInfos, which is the same list as infos.
							AppContext.showNavInfos.remove(infos.get(position));
							gvAdapter.notifyDataSetChanged();
							lvAdapter.notifyDataSetChanged();
						}
					});
				}else {
					btn.setClickable(false);
					btn.setTextColor(ChangeHomeItemActivity.this
							.getResources().getColor(R.color.text_black3));
				}
			
			}
			
			return btn;
		}
		
	}
	
	/**
	 * 底部的ListView的适配器
	 */
	private class ListViewAdapter extends BaseAdapter{
		private List<MouldNavInfo.NavInfo> hideInfos ;
		LayoutInflater mInflater;
		public ListViewAdapter(Context context,List<MouldNavInfo.NavInfo> hideInfos){
			this.hideInfos = hideInfos ;
			mInflater = LayoutInflater.from(context) ;
		}
		@Override
		public int getCount() {
			return hideInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return hideInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = mInflater.inflate(R.layout.item_hide, null);
			TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
			tv_title.setText(hideInfos.get(position).getName());
			return view ;
		}
		
	}

}

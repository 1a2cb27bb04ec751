/*
 * Grid picker over the device's images. loadImages fills paths from MediaStore, newest first,
 * limited to one folder when one is given, and AlbumGridAdapter draws one cell per path with a
 * checkbox. A tap toggles that path in the shared Bimp.tempSelectBitmap list, which persists
 * across this screen and the folder list, and the finish button shows the count. Cancel empties
 * the list before leaving; finish and back keep it. The adapter is created in initData and
 * loadImages refreshes it, so initData must run before processLogic.
 */
package com.elretor.jkty.ui.activity;

import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.elretor.jkty.R;
import com.elretor.jkty.utils.ImageItem;
import com.elretor.jkty.widget.album.Bimp;

import java.util.ArrayList;
import java.util.List;

/**
 * 手机图片多选，选中的图片放在Bimp.tempSelectBitmap，完成后回到AlbumDetailActivity上传。
 * extra "folderName" 不为空时只显示该文件夹的图片。
 */
public class SystemAlbumActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private Button btn_album_cancel;
	private Button btn_album_folders;
	private Button btn_album_finish;
	private TextView tv_album_title;
	private GridView gv_system_album;
	private String folderName;
	/**
	 * Image file paths in display order. Adapter positions index straight into this list.
	 */
	private List<String> paths = new ArrayList<String>();
	private AlbumGridAdapter adapter;
	/**
	 * One third of the screen width in pixels; for example, 1080 px gives 360. It is used as the
	 * row height and as the thumbnail decode size.
	 */
	private int cellSize;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 返回保留已选图片，和ImageFileActivity一样
			backToAlbumDetail();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected int getContentViewId() {
		return R.layout.plugin_camera_album;
	}

	@Override
	protected void init() {
		folderName = getIntent().getStringExtra("folderName");
		cellSize = getResources().getDisplayMetrics().widthPixels / 3;
	}

	@Override
	protected void initView() {
		btn_album_cancel = (Button) findViewById(R.id.btn_album_cancel);
		btn_album_folders = (Button) findViewById(R.id.btn_album_folders);
		btn_album_finish = (Button) findViewById(R.id.btn_album_finish);
		tv_album_title = (TextView) findViewById(R.id.tv_album_title);
		gv_system_album = (GridView) findViewById(R.id.gv_system_album);
	}

	@Override
	protected void setListener() {
		btn_album_cancel.setOnClickListener(this);
		btn_album_folders.setOnClickListener(this);
		btn_album_finish.setOnClickListener(this);
		gv_system_album.setOnItemClickListener(this);
	}

	@Override
	protected void initData() {
		if (!TextUtils.isEmpty(folderName)) {
			tv_album_title.setText(folderName);
		}
		adapter = new AlbumGridAdapter();
		gv_system_album.setAdapter(adapter);
		updateFinishText();
	}

	@Override
	protected void processLogic() {
		loadImages();
	}

	/**
	 * 从MediaStore读取图片路径，按时间倒序
	 */
	private void loadImages() {
		// With a null selection and null args, every external image is queried. A folder name
		// restricts the rows by bucket display name through a bound parameter.
		String selection = null;
		String[] args = null;
		if (!TextUtils.isEmpty(folderName)) {
			selection = MediaStore.Images.Media.BUCKET_DISPLAY_NAME + "=?";
			args = new String[] { folderName };
		}
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, selection, args,
				MediaStore.Images.Media.DATE_ADDED + " DESC");
		// Cleared before filling so that a repeated load does not duplicate rows. A null cursor
		// leaves the grid empty.
		paths.clear();
		if (cursor != null) {
			while (cursor.moveToNext()) {
				paths.add(cursor.getString(0));
			}
			cursor.close();
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_album_cancel:
			// 取消清空已选图片
			Bimp.tempSelectBitmap.clear();
			backToAlbumDetail();
			break;
		case R.id.btn_album_finish:
			backToAlbumDetail();
			break;
		case R.id.btn_album_folders:
			// Opens the folder list without finishing this screen, so the selection stays in the
			// shared list.
			startActivity(new Intent(this, ImageFileActivity.class));
			pageSwitch();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String path = paths.get(position);
		// An index of 0 or more means the path is already selected: the entry is removed and the
		// cell's checkbox is unchecked. -1 means it is new: an ImageItem is appended and the box
		// is checked. Only the tapped cell is updated, through its holder. For example, with 2
		// selected, tapping a new image makes 3 and the button shows 3.
		int index = indexOfSelected(path);
		if (index >= 0) {
			Bimp.tempSelectBitmap.remove(index);
		} else {
			ImageItem item = new ImageItem();
			item.imagePath = path;
			Bimp.tempSelectBitmap.add(item);
		}
		((ViewHolder) view.getTag()).cb_select.setChecked(index < 0);
		updateFinishText();
	}

	/**
	 * 回到AlbumDetailActivity，它的onNewIntent开始上传
	 */
	private void backToAlbumDetail() {
		Intent intent = new Intent(this, AlbumDetailActivity.class);
		// CLEAR_TOP finishes the activities stacked above an AlbumDetailActivity already in the
		// task, this screen among them.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		pageSwitch();
	}

	private void updateFinishText() {
		btn_album_finish.setText("完成(" + Bimp.tempSelectBitmap.size() + ")");
	}

	private int indexOfSelected(String path) {
		// Linear scan by path equality that returns the first match or -1. Its cost grows with the
		// size of the selection.
		for (int i = 0; i < Bimp.tempSelectBitmap.size(); i++) {
			if (path.equals(Bimp.tempSelectBitmap.get(i).imagePath)) {
				return i;
			}
		}
		return -1;
	}

	private class AlbumGridAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return paths.size();
		}

		@Override
		public Object getItem(int position) {
			return paths.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(SystemAlbumActivity.this).inflate(
						R.layout.plugin_camera_select_imageview, null);
				holder.iv_select_image = (ImageView) convertView.findViewById(R.id.iv_select_image);
				holder.cb_select = (CheckBox) convertView.findViewById(R.id.cb_select);
				// Every row gets the height cellSize, so all cells are the same height.
				convertView.setLayoutParams(new AbsListView.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, cellSize));
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String path = paths.get(position);
			// Recycled cells are fully rebound from the current path, so a reused cell never keeps
			// the previous image's thumbnail or check mark.
			Bimp.showThumbnail(holder.iv_select_image, path, cellSize);
			holder.cb_select.setChecked(indexOfSelected(path) >= 0);
			return convertView;
		}
	}

	private class ViewHolder {
		private ImageView iv_select_image;
		private CheckBox cb_select;
	}
}

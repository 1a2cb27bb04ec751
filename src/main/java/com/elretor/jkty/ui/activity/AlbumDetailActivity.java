/*
 * Shows the photos of one album, chosen by the albumId and albumName intent extras, in a paged
 * grid, and uploads new photos to it. Page requests go through API with 15 photos per page and
 * return in onAPISuccess, which resets or extends the results list that the adapter reads. A
 * camera shot (request 1002) or a returned item (request 1000) is uploaded through updatePhoto and
 * UploadUtil. Bitmaps left in Bimp.tempSelectBitmap when a new intent arrives are uploaded through
 * UploadFilesDialog. Each uploaded photo goes to the front of results and is counted in uploaded,
 * which keeps load-more paging aligned.
 */
package com.elretor.jkty.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.elretor.jkty.AppContext;
import com.elretor.jkty.R;
import com.elretor.jkty.bean.AlbumDetailInfo;
import com.elretor.jkty.common.API;
import com.elretor.jkty.common.WebUrls;
import com.elretor.jkty.ui.dialog.AlbumDialog;
import com.elretor.jkty.ui.dialog.BottomDialog;
import com.elretor.jkty.ui.dialog.UploadFilesDialog;
import com.elretor.jkty.utils.PhotoUtils;
import com.elretor.jkty.utils.PicUtils;
import com.elretor.jkty.utils.PromptManager;
import com.elretor.jkty.utils.UploadUtil;
import com.elretor.jkty.widget.PullToRefreshLayout;
import com.elretor.jkty.widget.PullableGridView;
import com.elretor.jkty.widget.album.Bimp;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class AlbumDetailActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, API.Listener {
	private Button btn_back;
	private TextView tv_title;
	private PullToRefreshLayout refresh_view;
	private PullableGridView gv_album_detail;
	private DetailAlbumGridViewAdapter adapter;
	private LinearLayout ll_upload;
	private Intent intent;
	private String albumId;
	private String albumName;
	/**
	 * Reset to 0 whenever an ALBUM_DETAIL response replaces the list.
	 */
	private int uploaded;// 上传后插在最前面的照片数，翻页时不算在内
	private API api;
	/**
	 * The adapter holds this same list, so each change here is followed by notifyDataSetChanged to
	 * redraw the grid.
	 */
	private List<AlbumDetailInfo.AlbumDetail2> results = new ArrayList<AlbumDetailInfo.AlbumDetail2>();
	private PicUtils picUtils;
	private Bitmap faultBitmap;

	@Override
	protected int getContentViewId() {
		return R.layout.activity_album_detail;
	}

	@Override
	protected void init() {
		// Kept from creation time; initData reads the album extras from it, and onNewIntent later
		// calls setIntent without reading albumId again.
		intent = getIntent();
		picUtils = PicUtils.getInstance(this);
		api = API.getInstance(this);
	}

	@Override
	protected void initView() {
		btn_back = (Button) findViewById(R.id.btn_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		refresh_view = (PullToRefreshLayout) findViewById(R.id.refresh_view);
		gv_album_detail = (PullableGridView) findViewById(R.id.gv_album_detail);
		ll_upload = (LinearLayout) findViewById(R.id.ll_upload);
	}

	@Override
	protected void setListener() {
		gv_album_detail.setCanPullDown(false);
		btn_back.setOnClickListener(this);
		gv_album_detail.setOnItemClickListener(this);
		ll_upload.setOnClickListener(this);
		refresh_view.setOnRefreshListener(new AlbumDeatilRefreshListener());
		api.setListener(this);
	}

	@Override
	protected void initData() {
		faultBitmap = PhotoUtils.drawable2Bitmap(this, R.drawable.fault_image);
		// albumId is used both in page requests and in the upload URL.
		albumId = intent.getStringExtra("albumId");
		albumName = intent.getStringExtra("albumName");
		tv_title.setText(albumName);
		adapter = new DetailAlbumGridViewAdapter(this, results);
		gv_album_detail.setAdapter(adapter);
		// The upload entry is hidden for the album named 默认相册 (the default album); INVISIBLE keeps
		// its space in the layout.
		if("默认相册".equals(albumName)){
			ll_upload.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void processLogic() {
		// The first page is requested after initData has attached the adapter, so the reply has a
		// grid to update.
		api.getAlbumDetail(15, 1, albumId, AppContext.getUniqueKey(), this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			goBack();
			break;
		case R.id.ll_upload:
			upload();
			break;
		}
	}

	/**
	 * 上传触发
	 */
	private void upload() {
		// Marker 10 tags this dialog; BottomListener acts only on that marker, with the first
		// button taking a photo and the second opening the gallery picker.
		PromptManager.showBottomDialog(this, 10, new BottomListener(),
				getString(R.string.Photograph), getString(R.string.fromalbum));
	}

	/**
	 * 返回触发
	 */
	private void goBack() {
		// Back opens AlbumActivity as a new screen instead of finishing this one.
		Intent intent = new Intent(this, AlbumActivity.class);
		startActivity(intent);
		pageSwitch();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		AlbumDialog albumDialog = new AlbumDialog(this);
		// The full pic URL is shown in the dialog, not the thumb used in the grid, and the dialog
		// is widened to the full screen width.
		albumDialog.setImageUrl(results.get(position).pic);
		WindowManager.LayoutParams params = albumDialog.getWindow()
				.getAttributes();
		params.width = AppContext.SCREEN_WIDTH;
		albumDialog.getWindow().setAttributes(params);
		albumDialog.show();
	}

	/**
	 * 上传图片
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// Request 1000: a returned item's Uri is resolved to a file path and uploaded, and a null
		// result is skipped.
		case 1000:
			if (data != null) {
				Uri uri = data.getData();
				try {
					File file = new File(PromptManager.getRealPathFromURI(this,
							uri));
					updatePhoto(file);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		// 1002 is the camera request started by BottomListener; any failure while resolving the
		// path or uploading is caught and logged.
		case 1002:
			try {
				Uri uri = data.getData();
				updatePhoto(new File(PromptManager.getRealPathFromURI(this,
						uri)));
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}

	/**
	 * 上传相册照片
	 */
	private void updatePhoto(File uploadPhoto) {
		Toast.makeText(this, "正在上传...", Toast.LENGTH_SHORT).show();
		String key = AppContext.getUniqueKey();
		// Without a login key nothing is sent, even though the uploading toast has already been
		// shown.
		if (!TextUtils.isEmpty(key)) {
			// The album id and login key are appended to ALBUM_UPLOAD_1 as query parameters.
			String request_url = WebUrls.ALBUM_UPLOAD_1 + albumId
					+ "&unique_key=" + key
					+ "&safe_uniq_key_c=YOUR_SAFE_UNIQ_KEY";
			UploadUtil uploadutil = UploadUtil.getInstance(this);

			// The callback is set again before each upload, so the result reaches this activity's
			// UploadCallBack.
			uploadutil.setCallback(new UploadCallBack());
	 		uploadutil.uploadFile(uploadPhoto, request_url, 111);
		}
	}

	/**
	 * @Description 选择上传方式的底部对话框监听器
	 * 
	 */
	private class BottomListener implements BottomDialog.BottomDialogListener {

		@Override
		public void dismiss() {

		}

		@Override
		public void onConfirm_one(int marker) {
			switch (marker) {
			case 10:
				// 拍一张
				picUtils.toPhotograph2(AlbumDetailActivity.this, 1002);
				break;
			}
		}

		@Override
		public void onConfirm_two(int marker) {
			switch (marker) {
			case 10:
				// The shared selection is emptied before the picker opens, so onNewIntent uploads
				// only what is chosen this time.
				Bimp.tempSelectBitmap.clear();
				// 从相册选择照片
				Intent intent = new Intent(AlbumDetailActivity.this,
						SystemAlbumActivity.class);
				startActivity(intent);
				pageSwitch();
				break;
			}
		}

		@Override
		public void onCancle(int marker) {

		}
	}

	@Override
	public void onAPISuccess(int requestCode, Object code, Object data) {
		refresh_view.loadmoreFinish(PullToRefreshLayout.SUCCEED);
		refresh_view.refreshFinish(PullToRefreshLayout.SUCCEED);
		if (data != null && data instanceof AlbumDetailInfo) {
			AlbumDetailInfo info = (AlbumDetailInfo) data;
			// "1" adds photos and turns pull-up back on, "3" means an empty album and turns
			// pull-up off, "2" is a login error, and any other code only closes the indicators.
			if ("1".equals(info.code)) {
				switch (requestCode) {
				// A response with request code API.ALBUM_DETAIL replaces the list. Every other code appends to
				// it.
				case API.ALBUM_DETAIL:
					results.clear();
					uploaded = 0;
					break;
				}
				
				// Example: after a page-1 reply of 15 photos and then 2 uploads, results holds 17
				// and uploaded is 2, so the next load-more asks for page 2.
				results.addAll(info.result);
				adapter.notifyDataSetChanged();
				gv_album_detail.setCanPullUp(true);
			} else if ("2".equals(info.code)) {
				Toast.makeText(this, "登陆错误", Toast.LENGTH_SHORT).show();
			} else if ("3".equals(info.code)) {
				Toast.makeText(this, "相册为空", Toast.LENGTH_SHORT).show();
				gv_album_detail.setCanPullUp(false);
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes getIntent return this newest intent; albumId is still the value read in
		// initData.
		setIntent(intent);
		// A non-empty selection means bitmaps were picked, and they are handed to an upload dialog
		// for this album.
		if (Bimp.tempSelectBitmap.size() > 0) {
			uploadFile();
		}
	}

	/**
	 * 显示上传的文件
	 */
	private void uploadFile() {
		UploadFilesDialog uploadFileDialog = new UploadFilesDialog(this,
				Bimp.tempSelectBitmap, albumId,
				new UploadFilesDialog.UploadFileResultListener() {
					@Override
					public void onSuccess(String result, int whichPosition) {
						// Each result is the JSON of one uploaded photo, parsed into the same type
						// the grid lists.
						Gson gson = new Gson();
						AlbumDetailInfo.AlbumDetail2 fromJson = gson.fromJson(
								result, AlbumDetailInfo.AlbumDetail2.class);
						// New photos go to the front and are counted, so onLoadMore pages by the
						// loaded photos alone.
						results.add(0, fromJson);
						uploaded++;
						adapter.notifyDataSetChanged();
					}
				});
		uploadFileDialog.show();
	}

	/**
	 * 详细相册下拉刷新上拉加载更多监听器
	 */
	private class AlbumDeatilRefreshListener implements PullToRefreshLayout.OnRefreshListener {

		@Override
		public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
			api.getAlbumDetail(15, 1, albumId, AppContext.getUniqueKey(),
					AlbumDetailActivity.this);
		}

		@Override
		public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
			// A loaded count (uploads aside) that is not a multiple of 15 means the last page was
			// short, so nothing more is requested. For example, 37 stops here, while 30 asks for
			// page 3. An empty list (0) asks for page 1.
			if((results.size() - uploaded) % 15 != 0){
				refresh_view.loadmoreFinish(PullToRefreshLayout.SUCCEED);
				Toast.makeText(AlbumDetailActivity.this, "没有了亲", Toast.LENGTH_SHORT).show();
			}else{
				api.getAlbumDetail(15, ((results.size() - uploaded) / 15) + 1, albumId,
						AppContext.getUniqueKey(), AlbumDetailActivity.this);
			}
		}
	}

	private class UploadCallBack implements UploadUtil.UploadPhotoCallBack {
		@Override
		public void onUploadSuccess(int requestCode, Object obj, int whichObj) {
			Toast.makeText(AlbumDetailActivity.this, "上传成功",
					Toast.LENGTH_SHORT).show();
			// obj is cast to String and parsed as the JSON of the uploaded photo.
			String json = (String) obj;
			Gson gson = new Gson();
			AlbumDetailInfo.AlbumDetail2 fromJson = gson.fromJson(json,
					AlbumDetailInfo.AlbumDetail2.class);
			// The uploaded photo is inserted at the front and counted, as in the upload dialog's listener.
			results.add(0, fromJson);
			uploaded++;
			adapter.notifyDataSetChanged();
		}

		@Override
		public void onUploadFail(int requestCode, Object obj, int whichObj) {
			Toast.makeText(AlbumDetailActivity.this, "上传失败",
					Toast.LENGTH_SHORT).show();
		}
	}

	private class DetailAlbumGridViewAdapter extends BaseAdapter {
		private Context context;

		private LayoutInflater mInflater;

		private List<AlbumDetailInfo.AlbumDetail2> lists;
		
		private FinalBitmap fb;

		public DetailAlbumGridViewAdapter(Context context,
				List<AlbumDetailInfo.AlbumDetail2> lists) {
			this.context = context;
			this.lists = lists;
			mInflater = LayoutInflater.from(context);
			fb = FinalBitmap.create(context);
		}

		@Override
		public int getCount() {
			return lists.size();
		}

		@Override
		public Object getItem(int position) {
			return lists.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_detail_ablum,
						null);
				holder.iv_photo = (ImageView) convertView
						.findViewById(R.id.iv_photo);
				convertView.setTag(holder);
			}
			holder = (ViewHolder) convertView.getTag();
			// The grid loads the thumb URL, with faultBitmap shown while it loads and if it fails.
			fb.display(holder.iv_photo, lists.get(position).thumb, faultBitmap, faultBitmap);
			// Each cell's image fills the width and is one third of the screen width minus 10
			// pixels tall, so a 1080-pixel-wide screen gives 350.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					AppContext.SCREEN_WIDTH / 3 - 10);
			holder.iv_photo.setLayoutParams(params);
			return convertView;
		}
	}

	private class ViewHolder {
		private ImageView iv_photo;
	}
}

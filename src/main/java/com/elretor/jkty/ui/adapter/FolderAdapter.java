/*
 * Lists the image folders on the device. The constructor loads all external images from MediaStore
 * once and groups them by folder name. Each row shows the folder name, its image count and its
 * first image. Tapping a row opens SystemAlbumActivity limited to that folder. The list is built
 * only in the constructor, so images added later appear only in a new adapter.
 */
package com.elretor.jkty.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elretor.jkty.R;
import com.elretor.jkty.ui.activity.SystemAlbumActivity;
import com.elretor.jkty.utils.AnimationUtils;
import com.elretor.jkty.utils.ImageBucket;
import com.elretor.jkty.utils.ImageItem;
import com.elretor.jkty.widget.album.Bimp;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 手机相册文件夹适配器，点击文件夹显示该文件夹的图片
 */
public class FolderAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater mInflater;
	private List<ImageBucket> buckets = new ArrayList<ImageBucket>();
	private int thumbSize;

	public FolderAdapter(Context context) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		// Thumbnail decode size: one third of the screen width in pixels.
		thumbSize = context.getResources().getDisplayMetrics().widthPixels / 3;
		loadBuckets();
	}

	/**
	 * 从MediaStore读取图片，按文件夹分组
	 */
	private void loadBuckets() {
		// LinkedHashMap keeps folders in first-seen order. Because rows arrive newest first,
		// folders are ordered by their newest image.
		LinkedHashMap<String, ImageBucket> map = new LinkedHashMap<String, ImageBucket>();
		String[] columns = { MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA };
		Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				columns, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
		// No cursor means no folders, and the list stays empty.
		if (cursor == null) {
			return;
		}
		while (cursor.moveToNext()) {
			String name = cursor.getString(0);
			// For example, rows in folders A, B, A give two buckets in the order A, B, with A
			// holding 2 images and B holding 1.
			ImageBucket bucket = map.get(name);
			if (bucket == null) {
				bucket = new ImageBucket();
				bucket.bucketName = name;
				bucket.imageList = new ArrayList<ImageItem>();
				map.put(name, bucket);
			}
			ImageItem item = new ImageItem();
			item.imagePath = cursor.getString(1);
			bucket.imageList.add(item);
			// The count rises with each item added, so it always equals imageList's size.
			bucket.count++;
		}
		cursor.close();
		// Buckets are appended once the scan ends. Calling this again would add every folder a
		// second time.
		buckets.addAll(map.values());
	}

	@Override
	public int getCount() {
		return buckets.size();
	}

	@Override
	public Object getItem(int position) {
		return buckets.get(position);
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
			convertView = mInflater.inflate(R.layout.plugin_camera_select_folder, null);
			holder.iv_folder = (ImageView) convertView.findViewById(R.id.iv_folder);
			holder.tv_folder_name = (TextView) convertView.findViewById(R.id.tv_folder_name);
			holder.tv_folder_count = (TextView) convertView.findViewById(R.id.tv_folder_count);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A bucket is only created when a row is added to it, so every bucket has at least one
		// image and imageList.get(0) below is valid. With newest-first rows, that image is the
		// folder's newest.
		final ImageBucket bucket = buckets.get(position);
		holder.tv_folder_name.setText(bucket.bucketName);
		holder.tv_folder_count.setText(bucket.count + "张");
		// 第一张图片作为封面
		Bimp.showThumbnail(holder.iv_folder, bucket.imageList.get(0).imagePath, thumbSize);
		// ImageFileActivity没有设置item点击监听，这里自己处理
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The folder's display name goes in the "folderName" extra, which
				// SystemAlbumActivity uses to filter its query.
				Intent intent = new Intent(context, SystemAlbumActivity.class);
				intent.putExtra("folderName", bucket.bucketName);
				context.startActivity(intent);
				// The constructor accepts any Context, but this cast needs the context to be an
				// Activity.
				AnimationUtils.switchActivity((Activity) context);
			}
		});
		return convertView;
	}

	private class ViewHolder {
		private ImageView iv_folder;
		private TextView tv_folder_name;
		private TextView tv_folder_count;
	}
}

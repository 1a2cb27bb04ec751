/*
 * Shows the photo folders in a grid through FolderAdapter. Both the cancel button and the hardware
 * back key return to AlbumDetailActivity with FLAG_ACTIVITY_CLEAR_TOP. Only cancel clears the
 * shared Bimp.tempSelectBitmap selection, so going back keeps the photos already picked.
 */
package com.elretor.jkty.ui.activity;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.elretor.jkty.R;
import com.elretor.jkty.ui.adapter.FolderAdapter;
import com.elretor.jkty.widget.album.Bimp;

public class ImageFileActivity extends BaseActivity  {
	
	private Button bt_cancel;
	private GridView gridView;
	private TextView textView;
	private FolderAdapter folderAdapter;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back press so the default handling does not also run; all
		// other keys go to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(this,AlbumDetailActivity.class);
			// If an AlbumDetailActivity already sits in the task, the activities above it are
			// closed instead of a new copy being stacked on top.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			pageSwitch();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected int getContentViewId() {
		return R.layout.plugin_camera_image_file;
	}

	@Override
	protected void init() {

	}

	@Override
	protected void initView() {
		bt_cancel=(Button) findViewById(R.id.cancel);
		gridView=(GridView) findViewById(R.id.fileGridView);
		textView=(TextView) findViewById(R.id.headerTitle);
	}

	@Override
	protected void setListener() {
		bt_cancel.setOnClickListener(new CancelListener());
	}

	@Override
	protected void initData() {
		textView.setText(R.string.photo);
		folderAdapter=new FolderAdapter(this);
		gridView.setAdapter(folderAdapter);
	}

	@Override
	protected void processLogic() {
	}
	
	private class CancelListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Clearing the static selection list throws away every pick made so far before
			// returning to the album screen.
			Bimp.tempSelectBitmap.clear();
			Intent intent = new Intent(ImageFileActivity.this,AlbumDetailActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			pageSwitch();
		}
	}
	
}

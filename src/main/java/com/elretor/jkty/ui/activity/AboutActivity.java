/*
 * Builds the about screen. BaseActivity's onCreate calls these hooks in order, so the views are
 * bound before initData reads the app version and draws a QR code image. processLogic then shows
 * the version with a "V" prefix, and the back button closes the screen and plays the page-switch
 * animation.
 */
package com.elretor.jkty.ui.activity;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.elretor.jkty.R;
import com.elretor.jkty.utils.PicUtils;
import com.elretor.jkty.utils.PromptManager;

/**
 * @Description 关于页面
 * 
 */
public class AboutActivity extends BaseActivity {
	private ImageButton ib_back;

	private TextView tv_version;
	private String currentVersion;
	/**二维码*/
	private ImageView iv_qr;
	
	@Override
	protected int getContentViewId() {
		return R.layout.activity_about;
	}

	@Override
	protected void init() {
	}

	@Override
	protected void initView() {
		ib_back = (ImageButton) findViewById(R.id.ib_back);
		tv_version = (TextView) findViewById(R.id.tv_version);
		iv_qr = (ImageView) findViewById(R.id.iv_qr);
	}

	@Override
	protected void setListener() {
		ib_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				pageSwitch();
			}
		});
	}

	@Override
	protected void initData() {
		currentVersion = PromptManager.getCurrentVersion(this);
		
		// A QR encoding failure is only logged, which leaves the image view empty while the rest
		// of the screen still loads.
		try {
			Bitmap qrBitmap = PicUtils.getInstance(this).getQR(this, "http://www.baidu.com");
			iv_qr.setImageBitmap(qrBitmap);
		} catch (WriterException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void processLogic() {
		tv_version.setText("V" + currentVersion);
	}
}

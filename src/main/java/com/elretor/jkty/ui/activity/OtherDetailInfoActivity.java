/*
 * Shows another user's avatar and name from an OtherUserInfo passed in the "otherInfo" extra. The
 * avatar URL is fetched through the shared API instance, and this activity registers itself as
 * that instance's listener. onAPISuccess then rounds and shows the bitmap. The bundled head
 * drawable is used when the URL is empty or the load reports failure.
 */
package com.elretor.jkty.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elretor.jkty.R;
import com.elretor.jkty.bean.OtherUserInfo;
import com.elretor.jkty.common.API;
import com.elretor.jkty.utils.PhotoUtils;

/*
 * 他人信息页面
 */
public class OtherDetailInfoActivity extends BaseActivity implements
		View.OnClickListener, API.Listener {

	private Intent intent;

	private API api;

	private TextView tv_title;

	private Button btn_back;

	private ImageButton ib_photo;

	private TextView tv_nickname;

	private RelativeLayout rl_attent;

	private OtherUserInfo info;

	@Override
	protected int getContentViewId() {
		return R.layout.activity_other_detail_info;
	}

	@Override
	protected void init() {
		intent = getIntent();
		api = API.getInstance(this);
	}

	@Override
	protected void initView() {
		btn_back = (Button) findViewById(R.id.btn_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		ib_photo = (ImageButton) findViewById(R.id.ib_photo);
		tv_nickname = (TextView) findViewById(R.id.tv_nickname);
		rl_attent = (RelativeLayout) findViewById(R.id.rl_attent);
	}

	@Override
	protected void setListener() {
		btn_back.setOnClickListener(this);
		api.setListener(this);
	}

	@Override
	protected void initData() {
		// The extra is required: this method and processLogic both dereference info.
		info = (OtherUserInfo) intent.getSerializableExtra("otherInfo");
		String photoUrl = info.getHead();
		if (!TextUtils.isEmpty(photoUrl))
			api.getHttpBitmap(photoUrl);
		else 
			loadPhoto(null);
	}
	
	/**
	 * A null bitmap selects the bundled default head image; both paths go through toRoundBitmap,
	 * so the avatar is always drawn round.
	 */
	private void loadPhoto(Bitmap bitmap) {
		Bitmap photoBitmap;
		if(bitmap == null) {
			photoBitmap = PhotoUtils.toRoundBitmap(PhotoUtils.drawable2Bitmap(
					this, R.drawable.head));
		} else {
			photoBitmap = PhotoUtils.toRoundBitmap(bitmap);
		}
		ib_photo.setImageBitmap(photoBitmap);
	}

	@Override
	protected void processLogic() {
		tv_nickname.setText(info.getFusername());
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
	 * 返回
	 */
	private void goBack() {
		finish();
		pageSwitch();
	}

	@Override
	public void onAPISuccess(int requestCode, Object codeObj, Object data) {
		// The status arrives as a String code; "1" means the bitmap in data loaded.
		if (codeObj == null)
			return;
		String num = (String) codeObj;
		switch (requestCode) {
		case API.LOAD_BITMAP_FORM_HTTP:// 获取头像
			if ("1".equals(num)) {
				Bitmap bitmap = (Bitmap) data;
				loadPhoto(bitmap);
			} else {
				// On failure the user sees a toast and the default avatar still replaces the empty
				// button.
				showToast_Lang("头像加载失败！");
				loadPhoto(null);
			}
			break;
		}
	}
}

/*
 * Shows the signed-in user's profile and lets the user edit name, gender, certificate type and
 * certificate number, pick a new avatar, or go on to mobile binding, then saves the edits through
 * API. initData requests the profile. onAPISuccess stores the returned User, and updateUserInfo
 * copies it into the String fields and the views. Edits live only in the button texts and in
 * newCertificate until saveInfo compares them with the loaded originals and calls
 * api.saveUserInfo. An avatar change goes from the camera or album, through onActivityResult, to
 * updatePhoto, which uploads it apart from the profile save and reports back through
 * UploadCallBack.
 */
package com.elretor.jkty.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elretor.jkty.AppContext;
import com.elretor.jkty.R;
import com.elretor.jkty.bean.User;
import com.elretor.jkty.common.API;
import com.elretor.jkty.common.WebUrls;
import com.elretor.jkty.ui.dialog.BottomDialog;
import com.elretor.jkty.utils.AsyncImageLoader;
import com.elretor.jkty.utils.LogUtils;
import com.elretor.jkty.utils.PhotoUtils;
import com.elretor.jkty.utils.PicUtils;
import com.elretor.jkty.utils.PromptManager;
import com.elretor.jkty.utils.SharedPeferencesUtils;
import com.elretor.jkty.utils.UploadUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * 修改信息
 *
 */
public class ModifyInfoActivity extends BaseActivity implements
		View.OnClickListener, API.Listener {

	private Button btn_back;// 返回按钮
	private TextView tv_title;// 标题
	private Button btn_right;// 保存按钮

	private RelativeLayout ll_user_photo;// 头像
	private ImageView iv_photo;// 用户头像
	private RelativeLayout rl_gender;// 性别

	private TextView tv_nickname;
	private Button btn_user_name;// 用户姓名
	private RelativeLayout rl_name;
	private Button btn_user_gender;// 用户性别
	private TextView tv_user_mobile;// 用户电话
	private RelativeLayout rl_mobile;// 手机号

	private Button btn_user_cert_type;// 用户证件类型
	private RelativeLayout rl_cert_type;// 证件类型
	private Button btn_user_cert;// 用户证件号
	private RelativeLayout rl_cert;// 证件号

	/**
	 * Profile returned by the GET_USER_INFO call; it stays null until that answer arrives, and
	 * saveInfo uses this as its guard.
	 */
	private User user;
	private API api;

	/**
	 * Request codes for the camera, album and crop steps; the camera result arrives under
	 * PHOTO_SOURCE and starts a crop whose result comes back under PHOTO.
	 */
	private static final int PHOTO_SOURCE = 1002;// 头像来源
	private static final int ALBUM = 1000;// 从相册中选择照片
	private static final int PHOTO = 1001;// 拍照获取的照片
	/**
	 * Output size passed both to the crop request and to the album picker.
	 */
	private int outputX = 98;
	private int outputY = 98;
	private PicUtils picUtils;

	/**
	 * Copies of the server values, set in updateUserInfo with null replaced by an empty string;
	 * saveInfo compares the edited texts against these.
	 */
	String photoUrl;// 头像
	String nickName;// 昵称
	String userName;// 姓名
	String gender;// 性别
	String mobile;// 手机
	String certType;// 证件类型
	String certificate;// 证件号码
	/**
	 * Starts equal to certificate in updateUserInfo and changes only on a 114 result, so an
	 * untouched number compares equal in saveInfo and is sent unchanged.
	 */
	String newCertificate;// 修改后的证件号码（按钮上显示的是加密后的）

	/** 唯一key */
	private String unique_key;

	@Override
	protected int getContentViewId() {
		return R.layout.activity_modify_info;
	}

	@Override
	protected void init() {
		api = API.getInstance(this);
		picUtils = PicUtils.getInstance(this);
	}

	@Override
	protected void initView() {
		btn_back = (Button) findViewById(R.id.btn_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		btn_right = (Button) findViewById(R.id.btn_right);

		ll_user_photo = (RelativeLayout) findViewById(R.id.ll_user_photo);
		iv_photo = (ImageView) findViewById(R.id.iv_photo);
		rl_gender = (RelativeLayout) findViewById(R.id.rl_gender);

		tv_nickname = (TextView) findViewById(R.id.tv_nickname);
		btn_user_name = (Button) findViewById(R.id.btn_user_name);
		rl_name = (RelativeLayout) findViewById(R.id.rl_name);
		btn_user_gender = (Button) findViewById(R.id.btn_user_gender);
		tv_user_mobile = (TextView) findViewById(R.id.tv_user_mobile);
		rl_mobile = (RelativeLayout) findViewById(R.id.rl_mobile);

		btn_user_cert_type = (Button) findViewById(R.id.btn_user_cert_type);
		rl_cert_type = (RelativeLayout) findViewById(R.id.rl_cert_type);
		btn_user_cert = (Button) findViewById(R.id.btn_user_cert);
		rl_cert = (RelativeLayout) findViewById(R.id.rl_cert);
	}

	@Override
	protected void setListener() {
		btn_back.setOnClickListener(this);
		btn_right.setOnClickListener(this);
		ll_user_photo.setOnClickListener(this);
		rl_name.setOnClickListener(this);
		rl_gender.setOnClickListener(this);
		rl_cert_type.setOnClickListener(this);
		rl_cert.setOnClickListener(this);
		rl_mobile.setOnClickListener(this);

		// Makes onAPISuccess receive the results of both getUserInfo and saveUserInfo.
		api.setListener(this);
	}

	@Override
	protected void initData() {
		tv_title.setText("个人资料");
		// Kept in unique_key for the later save request; updatePhoto reads its own key from
		// preferences instead.
		unique_key = AppContext.getUniqueKey();
		api.getUserInfo(this, unique_key);
	}

	@Override
	protected void processLogic() {
		btn_right.setVisibility(View.VISIBLE);
		btn_right.setText("保存");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_user_photo:
			changePhoto();
			break;
		case R.id.rl_name:
			changeName();
			break;
		case R.id.rl_gender:
			changeGender();
			break;
		case R.id.rl_cert_type:
			changeCertType();
			break;
		case R.id.rl_cert:
			changeCert();
			break;
		case R.id.rl_mobile:
			changeMobile();
			break;
		// 返回
		case R.id.btn_back:
			goBack();
			break;
		case R.id.btn_right:
			saveInfo();
			break;
		default:
			break;
		}
	}

	/** 返回主页面 **/
	private void goBack() {
		// Goes back by starting MainActivity with whichPage 3 rather than by finishing this
		// screen.
		Intent intent = new Intent(ModifyInfoActivity.this, MainActivity.class);
		intent.putExtra("whichPage", 3);
		startActivity(intent);
		pageSwitch();
	}

	/** 保存修改信息 **/
	private void saveInfo() {
		// The edited values are read from the button texts, where the dialogs and detail pages put
		// them.
		String newUserName = btn_user_name.getText().toString().trim();
		String newGender = btn_user_gender.getText().toString().trim();
		String newCertType = btn_user_cert_type.getText().toString().trim();
		// 资料还没取到时没有原值可比，也不能用空值覆盖
		if (user == null) {
			showToast_Lang("保存失败");
			return;
		}

		// Nothing is sent when every field matches the loaded values; gender is compared after the
		// button text goes through PromptManager.getGender, the same conversion used when the
		// saved gender is written to preferences.
		if (userName.equals(newUserName)
				&& gender.equals(PromptManager.getGender(newGender))
				&& certType.equals(newCertType)
				&& certificate.equals(newCertificate)) {
			Toast.makeText(this, "未做修改", Toast.LENGTH_SHORT).show();
			return;
		}
		// newGender is sent as the displayed text without the getGender conversion, while the
		// certificate sent is the raw newCertificate, not the masked button text.
		api.saveUserInfo(this, unique_key, newUserName, newGender, newCertType,
				newCertificate);
	}

	/** 修改照片 **/
	private void changePhoto() {
		// Marker 10 tells BottomListener that the first option starts the camera and the second
		// opens the album.
		PromptManager.showBottomDialog(this, 10, new BottomListener(),
				getString(R.string.Photograph), getString(R.string.fromalbum));
	}

	/** 修改用户姓名 **/
	private void changeName() {
		Intent intent = new Intent(this, MyDetailInfoActivity.class);
		// The request code 111 is also sent as whichPage, and onActivityResult reads the edited
		// text back from the detailInfo extra.
		intent.putExtra("whichPage", 111);
		intent.putExtra("detailInfo", btn_user_name.getText().toString().trim());
		startActivityForResult(intent, 111);
		pageSwitch();
	}

	/** 修改用户性别 **/
	private void changeGender() {
		PromptManager.showBottomDialog(this, 11, new BottomListener(),
				getString(R.string.man), getString(R.string.woman));
	}

	/** 修改用户证件类型 **/
	private void changeCertType() {
		PromptManager.showBottomDialog(this, 12, new BottomListener(),
				getString(R.string.id), getString(R.string.passport));
	}

	/** 修改用户证件号码 **/
	private void changeCert() {
		Intent intent = new Intent(this, MyDetailInfoActivity.class);
		intent.putExtra("whichPage", 114);
		// Passes the raw certificate loaded from the server, not the masked button text or
		// newCertificate, so a second edit also starts from the loaded value.
		intent.putExtra("detailInfo", certificate);
		startActivityForResult(intent, 114);
		pageSwitch();
	}

	/** 绑定手机号，已绑定则先验证原手机号 **/
	private void changeMobile() {
		// TextUtils.isEmpty also treats mobile as empty while it is still null before the profile
		// loads, so in that case BindMobileActivity opens.
		Intent intent = new Intent(this, TextUtils.isEmpty(mobile) ? BindMobileActivity.class
				: UbindPhoneCodeActivity.class);
		intent.putExtra("whichPage", 11);
		intent.putExtra("mobile", mobile);
		startActivity(intent);
		pageSwitch();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// On RESULT_OK the camera photo is sent on to cropping, whose result arrives under PHOTO.
		case PHOTO_SOURCE:
			Log.d("ModifyInfoActivity", "PHOTO_SOURCE =" + data);
			if (resultCode == RESULT_OK) {
				picUtils.cropImageUri(ModifyInfoActivity.this, outputX, outputY,
						PHOTO);
			}
			break;
		case ALBUM:
			Log.d("ModifyInfoActivity", "ALBUM =" + data);
			Bitmap bm = null;
			// 外界的程序访问ContentProvider所提供数据 可以通过ContentResolver接口
			if (data != null) {
				try {
					bm = MediaStore.Images.Media.getBitmap(
							getContentResolver(), picUtils.getUri());
					if (bm != null) {
						// The rounded copy is only for display; the unrounded bitmap is the one
						// uploaded.
						Bitmap roundBitmap = PhotoUtils.toRoundBitmap(bm);
						iv_photo.setImageBitmap(roundBitmap);
						updatePhoto(bm);
					} else {
						Toast.makeText(this, "获取头像失败", Toast.LENGTH_SHORT).show();
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
			break;
		case PHOTO:// 拍照获取的照片地址
			LogUtils.i("ModifyInfoActivity", "拍照获取的头像：" + data);
			// A cancelled or failed crop leaves the current avatar as it is.
			if (resultCode != RESULT_OK) {
				break;
			}
			Bitmap bitmap = null;
			// 外界的程序访问ContentProvider所提供数据 可以通过ContentResolver接口
			try {
				bitmap = MediaStore.Images.Media.getBitmap(
						getContentResolver(), picUtils.getUri());
				if (bitmap != null) {
					Bitmap roundBitmap = PhotoUtils.toRoundBitmap(bitmap);
					iv_photo.setImageBitmap(roundBitmap);
					updatePhoto(bitmap);
				} else {
					Toast.makeText(this, "获取头像失败", Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		// The detail-page results check only that data is present; the name goes straight onto the
		// button and reaches the server only through saveInfo.
		case 111:
			if (data != null) {
				String name = data.getStringExtra("detailInfo");
				btn_user_name.setText(name);
			}
			break;
		case 114:
			if (data != null) {
				String cert = data.getStringExtra("detailInfo");
				// The raw number is kept for saving, and the button shows only the masked form.
				newCertificate = cert;
				btn_user_cert.setText(PromptManager.encryptionStr(cert));
			}
			break;
		}
	}

	/** 上传头像 **/
	private void updatePhoto(Bitmap bitmap) {
		// Uses the key stored in preferences under uniqueKey, not AppContext.getUniqueKey(); when
		// it is empty no upload starts and nothing is shown.
		String unique_key = SharedPeferencesUtils.getString(this, "uniqueKey",
				"");
		if (!TextUtils.isEmpty(unique_key)) {
			String request_url = WebUrls.UPLOAD_HEAD_IMG + unique_key
					+ "&safe_uniq_key_c=YOUR_SAFE_UNIQ_KEY";
			UploadUtil uploadutil = UploadUtil.getInstance(this);
			uploadutil.setCallback(new UploadCallBack());
			File file = PromptManager.bitmap2File(bitmap);
			// Request code 1011 is the only one that UploadCallBack acts on.
			uploadutil.uploadFile(file, request_url, 1011);
		}
	}

	/**
	 * Handles the three bottom dialogs, told apart by marker: 10 for the avatar source, 11 for
	 * gender, 12 for the certificate type. Option one and option two match the first and second
	 * strings passed to showBottomDialog.
	 */
	private class BottomListener implements BottomDialog.BottomDialogListener {
		@Override
		public void onCancle(int marker) {

		}

		@Override
		public void onConfirm_one(int marker) {
			switch (marker) {
			case 10:
				// 改变用户头像-拍照
				picUtils.toPhotograph(ModifyInfoActivity.this, PHOTO_SOURCE);
				break;
			case 11:
				// A choice only changes the button text; nothing is sent until saveInfo runs.
				btn_user_gender.setText(getResources().getString(R.string.man));
				break;
			case 12:
				btn_user_cert_type.setText(getResources().getString(
						R.string.id));
				break;
			}
		}

		@Override
		public void onConfirm_two(int marker) {
			switch (marker) {
			case 10:
				// 改变用户头像从相册选择
				picUtils.toAlbum(ModifyInfoActivity.this, outputX, outputY,
						ALBUM);
				break;
			case 11:
				btn_user_gender.setText(getResources().getString(
						R.string.woman));
				break;
			case 12:
				btn_user_cert_type.setText(getResources().getString(
						R.string.passport));
				break;
			}
		}

		@Override
		public void dismiss() {

		}

	}

	private class UploadCallBack implements
			UploadUtil.UploadPhotoCallBack {

		@Override
		public void onUploadSuccess(int requestCode, Object obj, int number) {
			switch (requestCode) {
			case 1011:
				showToast_Lang("头像上传成功");
				String photoUrl = (String) obj;
				AsyncImageLoader.getInstance().clearCacheBitmap(photoUrl);
				SharedPeferencesUtils.saveString(ModifyInfoActivity.this,
						"photoUrl", photoUrl);
				break;
			}
		}

		@Override
		public void onUploadFail(int requestCode, Object obj, int number) {
			switch (requestCode) {
			case 1011:
				showToast_Lang("头像上传失败");
				break;
			}
		}
	};

	@Override
	public void onAPISuccess(int marker, Object code, Object data) {
		// Code "1" means success. GET_USER_INFO carries the User to display, and SAVE_USER_INFO is the
		// result of saving.
		if (code != null) {
			// code must be a String here, because it is cast before the marker is checked.
			String num = (String) code;
			switch (marker) {
			case API.GET_USER_INFO:
				if ("1".equals(num)) {
					if (data != null && data instanceof User) {
						user = (User) data;
						// 更新界面数据
						updateUserInfo(user);
					}
				}
				break;
			case API.SAVE_USER_INFO:
				if ("1".equals(num)) {
					// 保存本地用户信息
					SharedPeferencesUtils.saveString(this, "userName", btn_user_name.getText().toString().trim());
					SharedPeferencesUtils.saveString(this, "gender", PromptManager.getGender(btn_user_gender.getText().toString().trim()));
					SharedPeferencesUtils.saveString(this, "certType", btn_user_cert_type.getText().toString().trim());
					SharedPeferencesUtils.saveString(this, "certificate",
							newCertificate);
					showToast_Lang("保存成功");
					finish();
					pageSwitch();
				} else {
					showToast_Lang("保存失败");
				}
				break;
			}
		}
	}

	/** 更新界面数据 **/
	private void updateUserInfo(User user) {
		// Each null field becomes an empty string, so the equals comparisons in saveInfo and the
		// setText calls never get null.
		photoUrl = user.getPhotoUrl() == null ? "" : user.getPhotoUrl();
		nickName = user.getNickName() == null ? "" : user.getNickName();
		userName = user.getUserName() == null ? "" : user.getUserName();
		gender = user.getGender() == null ? "" : user.getGender();
		mobile = user.getMobile() == null ? "" : user.getMobile();
		certType = user.getCertType() == null ? "" : user.getCertType();
		certificate = user.getCertificate() == null ? "" : user.getCertificate();
		newCertificate = certificate;
		// 加载头像
		AsyncImageLoader.getInstance().loadBitmep(iv_photo, photoUrl,
				new AsyncImageLoader.ImageCallback() {
					// The loaded avatar is rounded before display, the same as with picked photos.
					@Override
					public void imageLoaded(View iv, Bitmap result) {
						((ImageView) iv)
								.setImageBitmap(PhotoUtils.toRoundBitmap(result));
					}
				});
		tv_nickname.setText(nickName);
		btn_user_name.setText(userName);
		btn_user_gender.setText(PromptManager.getGender(gender));
		tv_user_mobile.setText(mobile);
		btn_user_cert_type.setText(certType);
		// Only the masked certificate is shown; the raw value stays in certificate and
		// newCertificate.
		btn_user_cert.setText(PromptManager.encryptionStr(certificate));

	}
}

/*
 * Builds the user's "mine" page, which has two headers chosen by the "is_logined"
 * shared-preference flag. When logged in, the header shows the nickname, avatar and background
 * stored in preferences, and the API is asked for the user's counts, which come back in
 * onAPISuccess as badge numbers. When logged out, only a login button is shown. Taps open
 * WebActivity with a page URL, or open native screens. Changing the background takes one of two
 * paths: camera (1002) then crop (1001), or the album (1000). Both end in onActivityResult, then
 * updatePhoto uploads the image and UploadCallBack applies and stores the returned URL.
 */
package com.elretor.jkty.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elretor.jkty.AppContext;
import com.elretor.jkty.R;
import com.elretor.jkty.bean.User;
import com.elretor.jkty.common.API;
import com.elretor.jkty.common.WebUrls;
import com.elretor.jkty.ui.BaseFragment;
import com.elretor.jkty.ui.activity.AlbumActivity;
import com.elretor.jkty.ui.activity.MainActivity;
import com.elretor.jkty.ui.activity.ModifyInfoActivity;
import com.elretor.jkty.ui.activity.SettingActivity;
import com.elretor.jkty.ui.activity.ShowInfoActivity;
import com.elretor.jkty.ui.activity.WebActivity;
import com.elretor.jkty.ui.dialog.BottomDialog;
import com.elretor.jkty.utils.AsyncImageLoader;
import com.elretor.jkty.utils.PhotoUtils;
import com.elretor.jkty.utils.PicUtils;
import com.elretor.jkty.utils.PromptManager;
import com.elretor.jkty.utils.SharedPeferencesUtils;
import com.elretor.jkty.utils.UploadUtil;
import com.elretor.jkty.widget.PullableWebView;
import com.elretor.jkty.wxapi.WXEntryActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * 用户界面
 */
public class MineFragment extends BaseFragment implements View.OnClickListener, API.Listener, PullableWebView.WVCallBack {

	/**
	 * rl_bg both holds the background image and is the tap target for changing it; rl_bg_unlogin
	 * takes its place while logged out.
	 */
	private RelativeLayout rl_bg, rl_attention, rl_fans, rl_all_order, rl_wait_pay, rl_my_post, rl_my_album, rl_my_favorites, rl_setting, rl_my_activity,
			rl_my_integral, rl_my_message, rl_regist, rl_end,rl_bg_unlogin;
	private Button btn_unlogin;
	private LinearLayout ll_wait_pay, ll_regist, ll_end;
	private ImageButton ib_photo;
	private TextView tv_nickname, tv_wait_pay, tv_regist, tv_end, tv_message;

	private API api;
	/**
	 * Copied from shared preferences by changeUserInfo each time the logged-in header is shown.
	 */
	private String nickName, photoUrl,bgUrl;
	/**
	 * Counts from the last GET_USER_NUM reply, read back from preferences; each one shows its
	 * badge only when greater than zero.
	 */
	private int nopay, enroll, endAct, message;

	/**
	 * Login credential from AppContext; changeLoginShow refreshes it, and updatePhoto uploads
	 * nothing while it is empty.
	 */
	private String unique_key;
	private PicUtils picUtils;
	
	/**
	 * Crop output height in pixels; outputX is derived from it in init.
	 */
	private int outputY = 400;
	private int outputX;

	@Override
	protected int getContentViewId() {
		return R.layout.fragment_mine;
	}

	@Override
	protected void init() {
		// Both helpers come from getInstance, so the API listener set here is on a shared object
		// and is set again before each count request.
		api = API.getInstance(getActivity());
		picUtils = PicUtils.getInstance(getActivity());
		// Integer math, with the multiply done before the divide: if 180dp is 540px and the screen
		// is 1080px wide, then 400*540 = 216000 and 216000/1080 = 200, so outputX is 200.
		outputX = outputY * PromptManager.dip2px(getActivity(), 180) / AppContext.SCREEN_WIDTH;
	}

	@Override
	protected void initView() {
		// Every lookup goes through the host activity's view tree, not the fragment's own root, so
		// each id must be found there or the field stays null.
		rl_bg_unlogin = (RelativeLayout) getActivity().findViewById(R.id.rl_bg_unlogin);
		btn_unlogin = (Button) getActivity().findViewById(R.id.btn_unlogin);
		rl_bg = (RelativeLayout) getActivity().findViewById(R.id.rl_bg);
		ib_photo = (ImageButton) getActivity().findViewById(R.id.ib_photo);
		tv_nickname = (TextView) getActivity().findViewById(R.id.tv_nickname);
		rl_attention = (RelativeLayout) getActivity().findViewById(R.id.rl_attention);
		rl_fans = (RelativeLayout) getActivity().findViewById(R.id.rl_fans);
		rl_all_order = (RelativeLayout) getActivity().findViewById(R.id.rl_all_order);
		rl_wait_pay = (RelativeLayout) getActivity().findViewById(R.id.rl_wait_pay);
		rl_regist = (RelativeLayout) getActivity().findViewById(R.id.rl_regist);
		rl_end = (RelativeLayout) getActivity().findViewById(R.id.rl_end);
		tv_wait_pay = (TextView) getActivity().findViewById(R.id.tv_wait_pay);
		ll_wait_pay = (LinearLayout) getActivity().findViewById(R.id.ll_wait_pay);
		tv_regist = (TextView) getActivity().findViewById(R.id.tv_regist);
		ll_regist = (LinearLayout) getActivity().findViewById(R.id.ll_regist);
		tv_end = (TextView) getActivity().findViewById(R.id.tv_end);
		ll_end = (LinearLayout) getActivity().findViewById(R.id.ll_end);
		rl_my_post = (RelativeLayout) getActivity().findViewById(R.id.rl_my_post);
		rl_my_album = (RelativeLayout) getActivity().findViewById(R.id.rl_my_album);
		rl_my_favorites = (RelativeLayout) getActivity().findViewById(R.id.rl_my_favorites);
		rl_setting = (RelativeLayout) getActivity().findViewById(R.id.rl_setting);
		rl_my_activity = (RelativeLayout) getActivity().findViewById(R.id.rl_my_activity);
		rl_my_integral = (RelativeLayout) getActivity().findViewById(R.id.rl_my_integral);
		rl_my_message = (RelativeLayout) getActivity().findViewById(R.id.rl_my_message);
		tv_message = (TextView) getActivity().findViewById(R.id.tv_message);
	}

	@Override
	protected void initData() {
		// Only the starting value; login may happen later in WXEntryActivity, so changeLoginShow
		// reads the key again.
		unique_key = AppContext.getUniqueKey();
	}

	@Override
	protected void processLogic() {

	}

	private void changeLoginShow() {
		if (SharedPeferencesUtils.getBoolean(getActivity(), "is_logined", false)) {
			rl_bg_unlogin.setVisibility(View.GONE);
			rl_bg.setVisibility(View.VISIBLE);
			// 登录后回到本页时重新取登录凭证并接收回调
			unique_key = AppContext.getUniqueKey();
			api.setListener(this);
			// The reply comes back in onAPISuccess under marker GET_USER_NUM; the nickname and
			// images below are filled from preferences without waiting for it.
			api.getUserNum(getActivity(), unique_key);
			changeUserInfo();
		} else {
			rl_bg_unlogin.setVisibility(View.VISIBLE);
			rl_bg.setVisibility(View.GONE);
		}
	}

	/**
	 * 改变用户信息
	 */
	private void changeUserInfo() {
		// Preference defaults are empty strings, so an empty stored nickname leaves the earlier
		// text in place.
		if (SharedPeferencesUtils.getBoolean(getActivity(), "is_logined", false)) {
			nickName = SharedPeferencesUtils.getString(parentActivity, "nickName", "");
			photoUrl = SharedPeferencesUtils.getString(parentActivity, "photoUrl", "");
			bgUrl = SharedPeferencesUtils.getString(parentActivity, "bgUrl", "");
			if (!TextUtils.isEmpty(nickName)) {
				tv_nickname.setText(nickName);
			}
			// Both image loads are asynchronous; the callbacks receive the target view back and
			// set the bitmap later.
			uploadHeadPhoto(photoUrl);
			uploadBG(bgUrl);
		}
	}

	private void uploadBG(String url) {
		// An empty URL leaves the current background as it is.
		if (!TextUtils.isEmpty(url)) {
			AsyncImageLoader.getInstance().loadBitmep(rl_bg, url, new AsyncImageLoader.ImageCallback() {
				@Override
				public void imageLoaded(View iv, Bitmap result) {
					// The bitmap is set as the layout's background drawable, so the header's child
					// views stay drawn above it.
					iv.setBackgroundDrawable(PromptManager.bitmap2Drawable(getActivity(), result));
				}
			});
		}
	}

	/**
	 * The avatar is shown cut to a circle through PhotoUtils.toRoundBitmap.
	 */
	private void uploadHeadPhoto(String url) {
		AsyncImageLoader.getInstance().loadBitmep(ib_photo, photoUrl, new AsyncImageLoader.ImageCallback() {
			@Override
			public void imageLoaded(View iv, Bitmap result) {
				((ImageView) iv).setImageBitmap(PhotoUtils.toRoundBitmap(result));
			}
		});
	}

	@Override
	protected void setListener() {
		// Every clickable header item and row sends its taps to onClick below.
		api.setListener(this);
		rl_bg.setOnClickListener(this);
		ib_photo.setOnClickListener(this);
		rl_attention.setOnClickListener(this);
		rl_fans.setOnClickListener(this);
		rl_all_order.setOnClickListener(this);
		ll_wait_pay.setOnClickListener(this);
		ll_regist.setOnClickListener(this);
		ll_end.setOnClickListener(this);
		rl_my_post.setOnClickListener(this);
		rl_my_activity.setOnClickListener(this);
		rl_my_album.setOnClickListener(this);
		rl_my_favorites.setOnClickListener(this);
		rl_my_integral.setOnClickListener(this);
		rl_my_message.setOnClickListener(this);
		rl_setting.setOnClickListener(this);
		btn_unlogin.setOnClickListener(this);
	}

	/**
	 * The web-view callbacks do nothing here; onLoadUrl returns false for every URL.
	 */
	@Override
	public boolean onLoadUrl(String url) {
		return false;
	}

	@Override
	public void onPageStarted(String url) {
		
	}

	@Override
	public void onPageFinished(String url) {
		
	}

	@Override
	public void onGetTitle(String title) {

	}

	@Override
	public void onClick(View v) {
		// Routes each tap by view id; an id with no case falls to default and does nothing.
		switch (v.getId()) {
		case R.id.rl_bg:
			changeBG();
			break;
		case R.id.ib_photo:
			modifyInfo();
			break;
		case R.id.rl_attention:
			toAttention();
			break;
		case R.id.rl_fans:
			toFans();
			break;
		case R.id.btn_unlogin:
			login();
			break;
		case R.id.rl_all_order:
			allActivity();
			break;
		case R.id.ll_wait_pay:
			toWaitPay();
			break;
		case R.id.ll_regist:
			toRegisted();
			break;
		case R.id.ll_end:
			toEnd();
			break;
		case R.id.rl_my_post:
			toMyPost();
			break;
		case R.id.rl_my_activity:
			toMyActivity();
			break;
		case R.id.rl_my_album:
			toMyAlbum();
			break;
		case R.id.rl_my_favorites:
			toMyFavorites();
			break;
		case R.id.rl_my_integral:
			toMyIntegral();
			break;
		case R.id.rl_my_message:
			toMyMessage();
			break;
		case R.id.rl_setting:
			setting();
			break;
		default:
			break;
		}
	}

	private void login(){
		// Opens the login screen with whichPage 3; on return, onResume checks the login flag again
		// and redraws the header.
		Intent intent = new Intent(getActivity(), WXEntryActivity.class);
		intent.putExtra("whichPage", 3);
		startActivity(intent);
		pageSwitch();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The header and counts are refreshed on every return to this page.
		changeLoginShow();
		if (SharedPeferencesUtils.getBoolean(getActivity(), "is_logined", false)) {
			// MainActivity.jump requests a redirect: 1010 opens the waiting-payment page and 1011
			// the registered page. jump is reset to -1 only inside the logged-in branch, so a
			// pending value stays until the user is logged in.
			if (((MainActivity) getActivity()).jump == 1010) {
				toWaitPay();
			} else if (((MainActivity) getActivity()).jump == 1011) {
				toRegisted();
			}
			((MainActivity) getActivity()).jump = -1;
		}
	}

	/**
	 * 去待付款界面
	 */
	private void toWaitPay() {
		// WebActivity pages here share one pattern: whichPage 3 plus a loadUrl taken from WebUrls.
		Intent intent = new Intent(getActivity(), WebActivity.class);
		intent.putExtra("whichPage", 3);
		intent.putExtra("loadUrl", WebUrls.WAIT_PAY);
		startActivity(intent);
		pageSwitch();
	}

	/**
	 * 去已报名界面
	 */
	private void toRegisted() {
		Intent intent = new Intent(getActivity(), WebActivity.class);
		intent.putExtra("whichPage", 3);
		intent.putExtra("loadUrl", WebUrls.REGISTED);
		startActivity(intent);
		pageSwitch();
	}

	/**
	 * 去已结束
	 */
	private void toEnd() {
		Intent intent = new Intent(getActivity(), WebActivity.class);
		intent.putExtra("whichPage", 3);
		intent.putExtra("loadUrl", WebUrls.END);
		startActivity(intent);
	}

	@SuppressLint("DefaultLocale")
	private void toMyPost() {
		Intent intent = new Intent(getActivity(), WebActivity.class);
		intent.putExtra("whichPage", 3);
		intent.putExtra("loadUrl", WebUrls.MYPOST);
		startActivity(intent);
		pageSwitch();
	}

	private void toMyActivity() {
		Intent intent = new Intent(getActivity(), WebActivity.class);
		intent.putExtra("whichPage", 3);
		intent.putExtra("loadUrl", WebUrls.MY_ACTIVITY);
		startActivity(intent);
		pageSwitch();
	}

	private void toMyFavorites() {
		Intent intent = new Intent(getActivity(), WebActivity.class);
		intent.putExtra("whichPage", 3);
		intent.putExtra("loadUrl", WebUrls.MY_FAVORITES);
		startActivity(intent);
		pageSwitch();
	}

	private void toMyIntegral() {
		Intent intent = new Intent(getActivity(), WebActivity.class);
		intent.putExtra("whichPage", 3);
		intent.putExtra("loadUrl", WebUrls.MY_INTEGRAL);
		startActivity(intent);
	}

	private void toMyMessage() {
		Intent intent = new Intent(getActivity(), WebActivity.class);
		intent.putExtra("whichPage", 3);
		intent.putExtra("loadUrl", WebUrls.MY_MESSAGE);
		startActivity(intent);
		pageSwitch();
	}

	/**
	 * 去我的相册
	 */
	private void toMyAlbum() {
		// The album and settings entries are the only ones gated by checkLogin.
		if (checkLogin()) {
			Intent intent = new Intent(getActivity(), AlbumActivity.class);
			startActivity(intent);
			pageSwitch();
		}
	}
	
	/**
	 * 检查是否是以登陆状态
	 */
	private boolean checkLogin(){
		// When logged out, checkLogin starts the login screen as a side effect and returns false,
		// so the caller goes no further.
		boolean isLogined = false;
		if (SharedPeferencesUtils.getBoolean(getActivity(), "is_logined", false)) {
			isLogined = true;
		} else {
			Intent intent = new Intent(getActivity(), WXEntryActivity.class);
			intent.putExtra("whichPage", 3);
			startActivity(intent);
			pageSwitch();
		}
		return isLogined;
	}

	/**
	 * 全部订单
	 */
	private void allActivity() {
		Intent intent = new Intent(getActivity(), WebActivity.class);
		intent.putExtra("whichPage", 3);
		intent.putExtra("loadUrl", WebUrls.ALL_ACTIVITY);
		startActivity(intent);
		pageSwitch();
	}

	private void toFans() {
		// Fans and attention both open ShowInfoActivity; only whichPage differs, 12 for fans and
		// 13 for attention.
		Intent intent = new Intent(getActivity(), ShowInfoActivity.class);
		intent.putExtra("whichPage", 12);
		startActivity(intent);
		pageSwitch();
	}

	private void toAttention() {
		Intent intent = new Intent(getActivity(), ShowInfoActivity.class);
		intent.putExtra("whichPage", 13);
		startActivity(intent);
		pageSwitch();
	}

	private void changeBG() {
		// Marker 10 names this dialog; BottomListener acts only on 10. The first option takes a
		// photo and the second picks from the album.
		PromptManager.showBottomDialog(getActivity(), 10, new BottomListener(), getString(R.string.Photograph), getString(R.string.fromalbum));
	}
	
	private class BottomListener implements BottomDialog.BottomDialogListener{

		@Override
		public void onCancle(int marker) {

		}

		@Override
		public void onConfirm_one(int marker) {
			switch (marker) {
			case 10:
				// Starts the camera with request 1002; onActivityResult then sends the shot to
				// cropping with 1001.
				picUtils.toPhotograph(getActivity(),1002);
				break;

			default:
				break;
			}
		}

		@Override
		public void onConfirm_two(int marker) {
			switch (marker) {
			case 10:
				// The album path passes the crop size straight away and returns with 1000, with no
				// separate crop step.
				picUtils.toAlbum(getActivity(),outputX, outputY, 1000);
				break;

			default:
				break;
			}
		}

		@Override
		public void dismiss() {
			
		}
		
	}

	/**
	 * 修改个人信息
	 */
	private void modifyInfo() {
		Intent intent = new Intent(getActivity(), ModifyInfoActivity.class);
		startActivity(intent);
		pageSwitch();
	}

	/**
	 * 去设置界面
	 */
	private void setting() {
		if (checkLogin()) {
			Intent intent = new Intent(getActivity(), SettingActivity.class);
			startActivity(intent);
			pageSwitch();
		}
	}

	@Override
	public void onAPISuccess(int marker, Object code, Object data) {
		// A null code is ignored. Otherwise code must be a String, because it is cast. Success
		// means status "1" with a User as data; any other marker is ignored.
		if (code != null) {
			String num = (String) code;
			switch (marker) {
			case API.GET_USER_NUM:
				if ("1".equals(num) && data != null && data instanceof User) {
					User user = (User) data;
					updateUserNumInfo(user);
				} else {
					showToast_Short("用户数据获取失败");
				}
				break;
			default:
				break;
			}
		}
	}

	private void updateUserNumInfo(User user) {
		// Every count is written to preferences first, and the four shown here are read back from
		// there, so the fields match what is stored.
		SharedPeferencesUtils.saveInt(parentActivity, "follow", user.getFollow());
		SharedPeferencesUtils.saveInt(parentActivity, "fans", user.getFans());
		SharedPeferencesUtils.saveInt(parentActivity, "activity", user.getActivity());
		SharedPeferencesUtils.saveInt(parentActivity, "nopay", user.getNopay());
		SharedPeferencesUtils.saveInt(parentActivity, "enroll", user.getEnroll());
		SharedPeferencesUtils.saveInt(parentActivity, "endAct", user.getEndAct());
		SharedPeferencesUtils.saveInt(parentActivity, "message", user.getMessage());

		nopay = SharedPeferencesUtils.getInt(parentActivity, "nopay", 0);
		enroll = SharedPeferencesUtils.getInt(parentActivity, "enroll", 0);
		endAct = SharedPeferencesUtils.getInt(parentActivity, "endAct", 0);
		message = SharedPeferencesUtils.getInt(parentActivity, "message", 0);
		
		// For example, nopay 3 shows "3"; zero or a negative value hides the badge with INVISIBLE,
		// which keeps its layout space.
		if(nopay > 0){
			rl_wait_pay.setVisibility(View.VISIBLE);
			tv_wait_pay.setText(nopay + "");
		}else{
			rl_wait_pay.setVisibility(View.INVISIBLE);
		}
		if (enroll > 0) {
			rl_regist.setVisibility(View.VISIBLE);
			tv_regist.setText(enroll + "");
		} else {
			rl_regist.setVisibility(View.INVISIBLE);
		}
		if (endAct > 0) {
			rl_end.setVisibility(View.VISIBLE);
			tv_end.setText(endAct + "");
		} else {
			rl_end.setVisibility(View.INVISIBLE);
		}
		if (message > 0) {
			// The message count hides the text view itself, while the other counts hide their
			// containers.
			tv_message.setVisibility(View.VISIBLE);
			tv_message.setText(message + "");
		} else {
			tv_message.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes: 1000 is an album pick, 1002 is a camera shot that still needs cropping,
		// and 1001 is a crop result. Cases 1000 and 1001 both read the image from
		// picUtils.getUri().
		switch (requestCode) {
		case 1000:
			// The album case goes on whenever data is non-null, whatever resultCode says.
			if (data != null) {
				try {
					Bitmap bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), picUtils.getUri());
					updatePhoto(bitmap);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			break;
		case 1001:
			// A cancelled crop leaves the background unchanged.
			if (resultCode != Activity.RESULT_OK) {
				break;
			}
			try {
				Bitmap bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), picUtils.getUri());
				updatePhoto(bitmap);
			} catch (Exception e) {
				e.printStackTrace();
			}

			break;
		case 1002:
			if (resultCode == Activity.RESULT_OK) {
				// Cropping uses the same outputX and outputY as the album path.
				picUtils.cropImageUri(getActivity(), outputX, outputY, 1001);
			}
			break;
		default:
			break;
		}
	}
	
	private void updatePhoto(Bitmap bitmap) {
		// With no unique_key the bitmap is dropped and nothing is sent.
		if (!TextUtils.isEmpty(unique_key)) {

			// The login key is placed in the upload URL's query.
			String request_url = WebUrls.UPLOAD_BG_IMG + unique_key + "&safe_uniq_key_c=YOUR_SAFE_UNIQ_KEY";

			UploadUtil uploadUtil = UploadUtil.getInstance(getActivity());
			// UploadUtil is shared, so its callback is set again on each upload; request code 1012
			// sends the result to the background case.
			uploadUtil.setCallback(new UploadCallBack());
			// The bitmap is written to a file first, because the upload sends a file.
			File file = PromptManager.bitmap2File(bitmap);

			uploadUtil.uploadFile(file, request_url, 1012);
		}
	}

	/**
	 * Only request 1012 is handled. On success, obj is the new background URL. It is shown at once
	 * and stored under "bgUrl", so changeUserInfo loads it on later visits.
	 */
	private class UploadCallBack implements UploadUtil.UploadPhotoCallBack {
		@Override
		public void onUploadSuccess(int requestCode, Object obj, int number) {
			switch (requestCode) {
			case 1012:
				String bgUrl = (String) obj;
				uploadBG(bgUrl);
				SharedPeferencesUtils.saveString(getActivity(), "bgUrl", bgUrl);
				showToast_Lang("背景上传成功");
				break;
			default:
				break;
			}
		}

		@Override
		public void onUploadFail(int requestCode, Object obj, int number) {
			switch (requestCode) {
			case 1012:
				showToast_Lang("背景上传失败");
				break;
			default:
				break;
			}
		}
	}
}

/*
 * Centralizes the app's server requests behind one shared instance: most public methods check
 * connectivity through PromptManager, append their arguments to a WebUrls prefix, and issue a GET
 * with FinalHttp. Replies are read as JSON with code and result fields and passed to the single
 * registered Listener via onAPISuccess, tagged with one of the type constants; a null code marks a
 * failed request or an unreadable reply. A static LoadingDialog, swapped by each getInstance call,
 * covers many requests. The class also runs the version check and APK download with a progress
 * notification, and loads bitmaps on a worker thread that reports through a Handler.
 */
package com.elretor.jkty.common;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.elretor.jkty.R;
import com.elretor.jkty.bean.AlbumDetailInfo;
import com.elretor.jkty.bean.AlbumInfo;
import com.elretor.jkty.bean.MouldNavInfo;
import com.elretor.jkty.bean.OtherUserInfo;
import com.elretor.jkty.bean.User;
import com.elretor.jkty.ui.dialog.CommonDialog;
import com.elretor.jkty.ui.dialog.CommonDialog_2;
import com.elretor.jkty.ui.dialog.LoadingDialog;
import com.elretor.jkty.utils.JsonUtils;
import com.elretor.jkty.utils.LogUtils;
import com.elretor.jkty.utils.PromptManager;
import com.elretor.jkty.utils.SharedPeferencesUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * NewApi lint is silenced for the whole class, so newer framework calls such as
 * Notification.Builder.build are not flagged against the minimum API level; the device must still
 * provide them at run time.
 */
@SuppressLint("NewApi")
public class API {

	/**
	 * Request type ids passed as the first argument of Listener.onAPISuccess, so one listener can
	 * tell replies apart. The values are not in declaration order (THIRD_PARTY_JOIN_UPLOAD is 34,
	 * placed between 20 and 21), and every id here, including the paging ids below, must stay
	 * distinct or two replies become indistinguishable.
	 */
	public static final int REGISTER_CHECK_MOBILE = 0;
	public static final int REGISTER_SEND_CODE = 1;
	public static final int REGISTER_CHECK_CODE = 2;
	public static final int REGISTER_CHECK_NAME = 3;
	public static final int REGISTER = 4;
	public static final int LOGIN = 5;
	public static final int GET_USER_INFO = 6;
	public static final int GET_USER_NUM = 7;
	public static final int FIND_PASSWORD = 8;
	public static final int RESET_PASSWORD = 9;
	public static final int FOLLOWER_INFO = 10;
	public static final int FANS_INFO = 11;
	public static final int SAVE_USER_INFO = 12;
	public static final int UPLOAD_HEAD_IMG = 13;
	public static final int UPLOAD_BG_IMG = 14;
	public static final int RPWD_SEND_CODE = 15;
	public static final int FINDPWD_SEND_CODE = 16;
	public static final int BIND_SEND_CODE = 17;
	public static final int RPWD_CHECK_CODE = 18;
	public static final int FINDPWD_CHECK_CODE = 19;
	public static final int BIND_CHECK_CODE = 20;
	public static final int THIRD_PARTY_JOIN_UPLOAD = 34;
	public static final int THIRD_PARTY_SAVE_NAME = 21;
	public static final int UPDATE_VERSION_DOWNLOAD = 22;
	public static final int LOAD_BITMAP_FORM_HTTP = 23;
	public static final int SEND_CODE_UBIND = 24;
	public static final int CHECK_CODE_UBIND = 25;
	public static final int BIND_PHONE_NOMAL = 26;
	public static final int BIND_PHONE_OTHER = 27;
	public static final int UBIND_PHONE = 28;
	public static final int APP_MOULD_NAV_INFO = 29;
	public static final int FEEDBACK = 30;
	public static final int ALBUM = 31;
	public static final int ALBUM_DETAIL = 32;
	public static final int ALBUM_UPLOAD = 33;

	/**
	 * Paging ids reported instead of the base id when a list request asks for a later page;
	 * followerInfo, fansInfo, getAlbum and getAlbumDetail each decide from their page argument
	 * which one to use.
	 */
	public static final int FOLLOWER_INFO_MORE = 100;
	public static final int ALBUM_MORE = 310;
	public static final int ALBUM_DETAIL_MORE = 320;
	public static final int FANS_INFO_MORE = 110;

	/**
	 * Lazily created singleton; getInstance has no synchronization, so creation assumes calls come
	 * from one thread.
	 */
	private static API instance;
	/**
	 * The only receiver of replies. Because the instance is shared, whichever caller set it last
	 * receives every later callback, including replies to requests that another screen started.
	 */
	private Listener listener;
	/**
	 * Absolute APK path set by downLoad and read again in its onSuccess to build the install
	 * intent, so overlapping downloads share this one value.
	 */
	String file_name = "";
	/**
	 * Name used as the prefix of the download notification title; either the fileName argument or
	 * the application name.
	 */
	String application_name = "";
	/**
	 * The notification service and builder are recreated on every downLoad call and used by that
	 * download's callbacks; the builder also serves as the lock for progress updates.
	 */
	private NotificationManager manager;
	private Notification.Builder builder;
	/**
	 * Static, so it is shared by all callers and replaced by every getInstance call; showDialog
	 * and closeDialog act on whichever dialog the most recent getInstance created.
	 */
	private static LoadingDialog dialog;
	/**
	 * Keyed by ImageView; getHttpBitmap recycles and replaces a bitmap only for views that already
	 * have an entry here.
	 */
	private Map<ImageView, Bitmap> bitmapMap = new HashMap<ImageView, Bitmap>();

	/**
	 * Private so that instances come only from getInstance.
	 */
	private API() {
	}

	/**
	 * Returns the shared instance, creating it on first use. The context is used only to build a
	 * fresh LoadingDialog, so callers pass the screen on which the spinner should appear.
	 */
	public static API getInstance(Context context) {
		// Runs before the null check, so even repeat calls swap the dialog; a request still in
		// flight dismisses whatever dialog is current when its reply arrives.
		dialog = new LoadingDialog(context);
		if (instance == null) {
			// Creating the instance also runs the handler field initializer, and the no-argument
			// Handler constructor binds to the calling thread's Looper and throws on a thread
			// without one; bitmap replies are later delivered on that looper.
			instance = new API();
		}
		return instance;
	}

	/**
	 * Replaces the single listener; passing null silences all replies, since every callback checks
	 * for null before calling it.
	 */
	public void setListener(API.Listener listener) {
		this.listener = listener;
	}

	/**
	 * Asks the server whether a phone number may register and reports the reply code under
	 * REGISTER_CHECK_MOBILE. Unlike most requests here it never opens the loading dialog, though
	 * its callbacks still dismiss one if it is showing. Without network only a toast appears and
	 * the listener is not called.
	 */
	public void registerCheckMobile(String mobilePhone, Context context) {
		// Connectivity is decided by PromptManager; when it reports none, the request is skipped
		// entirely.
		if (!PromptManager.isNetworkAvailable(context)) {
			showNoNetworkToast(context);
		} else {
			FinalHttp fh = new FinalHttp();
			// The number is appended unencoded to the URL prefix, so it must already be URL-safe.
			String register_check_mobile_url = WebUrls.REGISTER_CHECK_MOBILE + mobilePhone;
			fh.get(register_check_mobile_url, new AjaxCallBack<Object>() {

				@Override
				public void onStart() {
					LogUtils.i("API", "register_check_mobile onStart");
				}

				@Override
				public void onLoading(long count, long current) {
				}

				@Override
				public void onSuccess(Object t) {
					closeDialog();
					LogUtils.i("API", "register_check_mobile onSuccess");
					try {
						// A reply is expected as a JSON string holding both "code" and "result"; a
						// missing key makes getString throw and routes to the null reply in the
						// catch.
						JSONObject json = new JSONObject((String) t);
						String code = json.getString("code");
						String result = json.getString("result");
						LogUtils.i("API", "code:" + code + "====result" + result);
						// An empty code produces no callback at all, so the listener cannot rely
						// on always hearing back; result is only logged.
						if (!TextUtils.isEmpty(code)) {
							if (listener != null) {
								listener.onAPISuccess(REGISTER_CHECK_MOBILE, code, null);
							}
						}
					} catch (JSONException e) {
						// Parse failures are reported exactly like network failures: the type id
						// with null code and null data.
						LogUtils.i("API", "register_check_mobile json exception!");
						if (listener != null) {
							listener.onAPISuccess(REGISTER_CHECK_MOBILE, null, null);
						}
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					// Transport and HTTP errors also reach the listener through onAPISuccess with
					// null code and data; the Listener interface has no separate failure method.
					closeDialog();
					LogUtils.i("API", "getCode_register onFailure");
					if (listener != null) {
						listener.onAPISuccess(REGISTER_CHECK_MOBILE, null, null);
					}
				}
			});
		}

	}

	/**
	 * Requests a verification code for the password-change flow and reports the reply code under
	 * RPWD_SEND_CODE, with the same parse and failure rules as registerCheckMobile, but showing
	 * the loading dialog first.
	 */
	public void rpwdSendCode(String phone, Context context) {
		if (!PromptManager.isNetworkAvailable(context)) {
			showNoNetworkToast(context);
		} else {
			// Opened before the request and closed in both onSuccess and onFailure, so the spinner
			// covers the whole round trip.
			showDialog();
			FinalHttp fh = new FinalHttp();
			String rpwd_send_code = WebUrls.RPWD_SEND_CODE + phone;
			fh.get(rpwd_send_code, new AjaxCallBack<Object>() {

				@Override
				public void onStart() {
					LogUtils.i("API", "rpwd_send_code onStart");
				}

				@Override
				public void onLoading(long count, long current) {
				}

				@Override
				public void onSuccess(Object t) {
					closeDialog();
					LogUtils.i("API", "rpwd_send_code onSuccess");
					try {
						JSONObject json = new JSONObject((String) t);
						String code = json.getString("code");
						String result = json.getString("result");
						LogUtils.i("API", "code:" + code + "====result" + result);
						if (!TextUtils.isEmpty(code)) {
							if (listener != null) {
								listener.onAPISuccess(RPWD_SEND_CODE, code, null);
							}
						}
					} catch (JSONException e) {
						if (listener != null) {
							listener.onAPISuccess(RPWD_SEND_CODE, null, null);
						}
						LogUtils.i("API", "rpwd_send_code json exception!");
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					closeDialog();
					LogUtils.i("API", "rpwd_send_code onFailure");
					if (listener != null) {
						listener.onAPISuccess(RPWD_SEND_CODE, null, null);
					}
				}
			});

		}
	}

	/**
	 * Requests a verification code for password recovery; the reply code goes out as
	 * FINDPWD_SEND_CODE, and a null code on failure or bad JSON.
	 */
	public void findpwdSendCode(String phone, Context context) {
		if (!PromptManager.isNetworkAvailable(context)) {
			showNoNetworkToast(context);
		} else {
			showDialog();
			FinalHttp fh = new FinalHttp();
			String findpwd_send_code = WebUrls.FINDPWD_SEND_CODE + phone;
			fh.get(findpwd_send_code, new AjaxCallBack<Object>() {

				@Override
				public void onStart() {
					LogUtils.i("API", "findpwd_send_code onStart");
				}

				@Override
				public void onLoading(long count, long current) {
				}

				@Override
				public void onSuccess(Object t) {
					closeDialog();
					LogUtils.i("API", "findpwd_send_code onSuccess");
					try {
						JSONObject json = new JSONObject((String) t);
						String code = json.getString("code");
						String result = json.getString("result");
						LogUtils.i("API", "code:" + code + "====result" + result);
						if (!TextUtils.isEmpty(code)) {
							if (listener != null) {
								listener.onAPISuccess(FINDPWD_SEND_CODE, code, null);
							}
						}
					} catch (JSONException e) {
						if (listener != null) {
							listener.onAPISuccess(FINDPWD_SEND_CODE, null, null);
						}
						LogUtils.i("API", "findpwd_send_code json exception!");
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					closeDialog();
					LogUtils.i("API", "findpwd_send_code onFailure");
					if (listener != null) {
						listener.onAPISuccess(FINDPWD_SEND_CODE, null, null);
					}
				}
			});
		}
	}

	/**
	 * Requests the registration verification code for a phone number; reported as
	 * REGISTER_SEND_CODE.
	 */
	public void registerSendCode(String phone, Context context) {
		if (!PromptManager.isNetworkAvailable(context)) {
			showNoNetworkToast(context);
		} else {
			showDialog();
			FinalHttp fh = new FinalHttp();
			String register_send_code_url = WebUrls.REGISTER_SEND_CODE + phone;
			fh.get(register_send_code_url, new AjaxCallBack<Object>() {

				@Override
				public void onStart() {
					LogUtils.i("API", "register_send_code onStart");
				}

				@Override
				public void onLoading(long count, long current) {
				}

				@Override
				public void onSuccess(Object t) {
					closeDialog();
					LogUtils.i("API", "register_send_code onSuccess");
					try {
						JSONObject json = new JSONObject((String) t);
						String code = json.getString("code");
						String result = json.getString("result");
						LogUtils.i("API", "code:" + code + "====result" + result);
						if (!TextUtils.isEmpty(code)) {
							if (listener != null) {
								listener.onAPISuccess(REGISTER_SEND_CODE, code, null);
							}
						}
					} catch (JSONException e) {
						if (listener != null) {
							listener.onAPISuccess(REGISTER_SEND_CODE, null, null);
						}
						LogUtils.i("API", "register_send_code json exception!");
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					closeDialog();
					LogUtils.i("API", "register_send_code onFailure");
					if (listener != null) {
						listener.onAPISuccess(REGISTER_SEND_CODE, null, null);
					}
				}
			});
		}
	}

	/**
	 * Requests a code for binding a phone number; reported as BIND_SEND_CODE.
	 */
	public void bindSendCode(String mobilePhone, Context context) {
		if (!PromptManager.isNetworkAvailable(context)) {
			showNoNetworkToast(context);
		} else {
			showDialog();
			FinalHttp fh = new FinalHttp();
			String bind_send_code_url = WebUrls.BIND_SEND_CODE + mobilePhone;
			fh.get(bind_send_code_url, new AjaxCallBack<Object>() {

				@Override
				public void onStart() {
					LogUtils.i("API", "bind_send_code onStart");
				}

				@Override
				public void onLoading(long count, long current) {
				}

				@Override
				public void onSuccess(Object t) {
					closeDialog();
					LogUtils.i("API", "bind_send_code onSuccess");
					try {
						JSONObject json = new JSONObject((String) t);
						String code = json.getString("code");
						String result = json.getString("result");
						LogUtils.i("API", "code:" + code + "====result" + result);
						if (!TextUtils.isEmpty(code)) {
							if (listener != null) {
								listener.onAPISuccess(BIND_SEND_CODE, code, null);
							}
						}
					} catch (JSONException e) {
						if (listener != null) {
							listener.onAPISuccess(BIND_SEND_CODE, null, null);
						}
						LogUtils.i("API", "bind_send_code json exception!");
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					closeDialog();
					LogUtils.i("API", "bind_send_code onFailure");
					if (listener != null) {
						listener.onAPISuccess(BIND_SEND_CODE, null, null);
					}
				}
			});
		}
	}

	/**
	 * Requests a code for unbinding a phone; reported as SEND_CODE_UBIND.
	 */
	public void ubindSendCode(String phone, Context context) {
		if (!PromptManager.isNetworkAvailable(context)) {
			showNoNetworkToast(context);
		} else {
			showDialog();
			FinalHttp fh = new FinalHttp();
			String send_code_unbind_url = WebUrls.SEND_CODE_UBIND + phone;
			fh.get(send_code_unbind_url, new AjaxCallBack<Object>() {

				@Override
				public void onStart() {
					LogUtils.i("API", "ubindSendCode onStart");
				}

				@Override
				public void onLoading(long count, long current) {
				}

				@Override
				public void onSuccess(Object t) {
					closeDialog();
					LogUtils.i("API", "ubindSendCode onSuccess");
					try {
						JSONObject json = new JSONObject((String) t);
						String code = json.getString("code");
						String result = json.getString("result");
						LogUtils.i("API", "code:" + code + "====result" + result);
						if (!TextUtils.isEmpty(code)) {
							if (listener != null) {
								listener.onAPISuccess(SEND_CODE_UBIND, code, null);
							}
						}
					} catch (JSONException e) {
						if (listener != null) {
							listener.onAPISuccess(SEND_CODE_UBIND, null, null);
						}
						LogUtils.i("API", "ubindSendCode json exception!");
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					closeDialog();
					LogUtils.i("API", "ubindSendCode onFailure");
					if (listener != null) {
						listener.onAPISuccess(SEND_CODE_UBIND, null, null);
					}
				}
			});
		}
	}

	/**
	 * Checks a code entered for unbinding; reported as CHECK_CODE_UBIND. Inside onSuccess the
	 * local variable code shadows the parameter, so there it holds the server's reply code, not
	 * the user's input.
	 */
	public void ubindCheckCode(String phone, String code, Context context) {
		if (!PromptManager.isNetworkAvailable(context)) {
			showNoNetworkToast(context);
		} else {
			showDialog();
			FinalHttp fh = new FinalHttp();
			// The type parameter tags which flow the code belongs to: dbind here, and reg, bkpwd,
			// repwd and bind in the other check methods. With phone 13800000000 and code 1234 the
			// query ends in 13800000000&code=1234&type=dbind.
			String check_code_unbind_url = WebUrls.CHECK_CODE_UBIND_1 + phone + "&code=" + code + "&type=dbind";
			fh.get(check_code_unbind_url, new AjaxCallBack<Object>() {

				@Override
				public void onStart() {
					LogUtils.i("API", "ubindCheckCode onStart");
				}

				@Override
				public void onLoading(long count, long current) {
				}

				@Override
				public void onSuccess(Object t) {
					closeDialog();
					LogUtils.i("API", "ubindCheckCode onSuccess");
					try {
						JSONObject json = new JSONObject((String) t);
						String code = json.getString("code");
						String result = json.getString("result");
						LogUtils.i("API", "code:" + code + "====result" + result);
						if (!TextUtils.isEmpty(code)) {
							if (listener != null) {
								listener.onAPISuccess(CHECK_CODE_UBIND, code, null);
							}
						}
					} catch (JSONException e) {
						if (listener != null) {
							listener.onAPISuccess(CHECK_CODE_UBIND, null, null);
						}
						LogUtils.i("API", "ubindCheckCode json exception!");
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					closeDialog();
					LogUtils.i("API", "ubindCheckCode onFailure");
					if (listener != null) {
						listener.onAPISuccess(CHECK_CODE_UBIND, null, null);
					}
				}
			});
		}
	}

	/**
	 * Unbinds the phone from the account identified by uniqueKey, sending the verification code
	 * with it; reported as UBIND_PHONE.
	 */
	public void ubindPhone(String uniqueKey, String code, Context context) {
		if (!PromptManager.isNetworkAvailable(context)) {
			showNoNetworkToast(context);
		} else {
			showDialog();
			FinalHttp fh = new FinalHttp();
			// The code value comes directly after the prefix and only unique_key carries its own
			// parameter name here, so the prefix is expected to end where the code value begins.
			String ubind_phone_url = WebUrls.UBIND_PHONE_1 + code + "&unique_key=" + uniqueKey;
			fh.get(ubind_phone_url, new AjaxCallBack<Object>() {

				@Override
				public void onStart() {
					LogUtils.i("API", "ubindPhone onStart");
				}

				@Override
				public void onLoading(long count, long current) {
				}

				@Override
				public void onSuccess(Object t) {
					closeDialog();
					LogUtils.i("API", "ubindPhone onSuccess");
					try {
						JSONObject json = new JSONObject((String) t);
						String code = json.getString("code");
						String result = json.getString("result");
						LogUtils.i("API", "code:" + code + "====result" + result);
						if (!TextUtils.isEmpty(code)) {
							if (listener != null) {
								listener.onAPISuccess(UBIND_PHONE, code, null);
							}
						}
					} catch (JSONException e) {
						if (listener != null) {
							listener.onAPISuccess(UBIND_PHONE, null, null);
						}
						LogUtils.i("API", "ubindPhone json exception!");
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					closeDialog();
					LogUtils.i("API", "ubindPhone onFailure");
					if (listener != null) {
						listener.onAPISuccess(UBIND_PHONE, null, null);
					}
				}
			});
		}
	}

	/**
	 * Binds a phone to the account with unique key u_k, sending the verification code; reported as
	 * BIND_PHONE_NOMAL.
	 */
	public void bindPhoneNomal(String phone, String code, String u_k, Context context) {
		if (!PromptManager.isNetworkAvailable(context)) {
			showNoNetworkToast(context);
		} else {
			showDialog();
			FinalHttp fh = new FinalHttp();
			// Uses the same prefix as bindPhoneOther; the two requests differ only in the
			// parameter name, unique_key here and key there.
			String bind_phone_nomal_url = WebUrls.BIND_PHONE_1 + code + "&unique_key=" + u_k + "&phone=" + phone;
			fh.get(bind_phone_nomal_url, new AjaxCallBack<Object>() {

				@Override
				public void onStart() {
					LogUtils.i("API", "bindPhoneNomal onStart");
				}

				@Override
				public void onLoading(long count, long current) {
				}

				@Override
				public void onSuccess(Object t) {
					closeDialog();
					LogUtils.i("API", "bindPhoneNomal onSuccess");
					try {
						JSONObject json = new JSONObject((String) t);
						String code = json.getString("code");
						String result = json.getString("result");
						LogUtils.i("API", "code:" + code + "====result" + result);
						if (!TextUtils.isEmpty(code)) {
							if (listener != null) {
								listener.onAPISuccess(BIND_PHONE_NOMAL, code, null);
							}
						}
					} catch (JSONException e) {
						if (listener != null) {
							listener.onAPISuccess(BIND_PHONE_NOMAL, null, null);
						}
						LogUtils.i("API", "bindPhoneNomal json exception!");
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					closeDialog();
					LogUtils.i("API", "bindPhoneNomal onFailure");
					if (listener != null) {
						listener.onAPISuccess(BIND_PHONE_NOMAL, null, null);
					}
				}
			});
		}
	}

	/**
	 * Binds a phone using a key value instead of a unique key; reported as BIND_PHONE_OTHER.
	 */
	public void bindPhoneOther(String phone, String code, String key, Context context) {
		if (!PromptManager.isNetworkAvailable(context)) {
			showNoNetworkToast(context);
		} else {
			showDialog();
			FinalHttp fh = new FinalHttp();
			String bind_phone_other_url = WebUrls.BIND_PHONE_1 + code + "&key=" + key + "&phone=" + phone;
			fh.get(bind_phone_other_url, new AjaxCallBack<Object>() {

				@Override
				public void onStart() {
					LogUtils.i("API", "bindPhoneOther onStart");
				}

				@Override
				public void onLoading(long count, long current) {
				}

				@Override
				public void onSuccess(Object t) {
					closeDialog();
					LogUtils.i("API", "bindPhoneOther onSuccess");
					try {
						JSONObject json = new JSONObject((String) t);
						String code = json.getString("code");
						String result = json.getString("result");
						LogUtils.i("API", "code:" + code + "====result" + result);
						if (!TextUtils.isEmpty(code)) {
							if (listener != null) {
								listener.onAPISuccess(BIND_PHONE_OTHER, code, null);
							}
						}
					} catch (JSONException e) {
						if (listener != null) {
							listener.onAPISuccess(BIND_PHONE_OTHER, null, null);
						}
						LogUtils.i("API", "bindPhoneOther json exception!");
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					closeDialog();
					LogUtils.i("API", "bindPhoneOther onFailure");
					if (listener != null) {
						listener.onAPISuccess(BIND_PHONE_OTHER, null, null);
					}
				}
			});
		}
	}

	/**
	 * Verifies the registration code for a phone, sent with type=reg; reported as
	 * REGISTER_CHECK_CODE.
	 */
	public void registerCheckCode(String phone, String code, Context context) {
		if (!PromptManager.isNetworkAvailable(context)) {
			showNoNetworkToast(context);
		} else {
			showDialog();
			FinalHttp fh = new FinalHttp();
			String register_check_code_url = WebUrls.REGISTER_CHECK_CODE_1 + phone + "&code=" + code + "&type=reg";
			fh.get(register_check_code_url, new AjaxCallBack<Object>() {

				@Override
				public void onStart() {
					LogUtils.i("API", "register_check_code onStart");
				}

				@Override
				public void onLoading(long count, long current) {
				}

				@Override
				public void onSuccess(Object t) {
					closeDialog();
					LogUtils.i("API", "register_check_code onSuccess");
					try {
						JSONObject json = new JSONObject((String) t);
						String code = json.getString("code");
						String result = json.getString("result");
						LogUtils.i("API", "code:" + code + "====result" + result);
						if (!TextUtils.isEmpty(code)) {
							if (listener != null) {
								listener.onAPISuccess(REGISTER_CHECK_CODE, code, null);
							}
						}
					} catch (JSONException e) {
						if (listener != null) {
							listener.onAPISuccess(REGISTER_CHECK_CODE, null, null);
						}
						LogUtils.i("API", "register_check_code json exception!");
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					closeDialog();
					LogUtils.i("API", "register_check_code onFailure");
					if (listener != null) {
						listener.onAPISuccess(REGISTER_CHECK_CODE, null, null);
					}
				}
			});
		}
	}

	/**
	 * Verifies a password-recovery code, sent with type=bkpwd; reported as FINDPWD_CHECK_CODE.
	 */
	public void findpwdCheckCode(String phone, String code, Context context) {
		if (!PromptManager.isNetworkAvailable(context)) {
			showNoNetworkToast(context);
		} else {
			showDialog();
			FinalHttp fh = new FinalHttp();
			String findpwd_check_code_url = WebUrls.FINDPWD_CHECK_CODE_1 + phone + "&code=" + code + "&type=bkpwd";
			fh.get(findpwd_check_code_url, new AjaxCallBack<Object>() {

				@Override
				public void onStart() {
					LogUtils.i("API", "findpwd_check_code onStart");
				}

				@Override
				public void onLoading(long count, long current) {
				}

				@Override
				public void onSuccess(Object t) {
					closeDialog();
					LogUtils.i("API", "findpwd_check_code onSuccess");
					try {
						JSONObject json = new JSONObject((String) t);
						String code = json.getString("code");
						String result = json.getString("result");
						LogUtils.i("API", "code:" + code + "====result" + result);
						if (!TextUtils.isEmpty(code)) {
							if (listener != null) {
								listener.onAPISuccess(FINDPWD_CHECK_CODE, code, null);
							}
						}
					} catch (JSONException e) {
						if (listener != null) {
							listener.onAPISuccess(FINDPWD_CHECK_CODE, null, null);
						}
						LogUtils.i("API", "findpwd_check_code json exception!");
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					closeDialog();
					LogUtils.i("API", "findpwd_check_code onFailure");
					if (listener != null) {
						listener.onAPISuccess(FINDPWD_CHECK_CODE, null, null);
					}
				}
			});
		}
	}

	/**
	 * Verifies a password-change code, sent with type=repwd; reported as RPWD_CHECK_CODE.
	 */
	public void rpwdCheckCode(String phone, String code, Context context) {
		if (!PromptManager.isNetworkAvailable(context)) {
			showNoNetworkToast(context);
		} else {
			showDialog();
			FinalHttp fh = new FinalHttp();
			String rpwd_check_code_url = WebUrls.RPWD_CHECK_CODE_1 + phone + "&code=" + code + "&type=repwd";
			fh.get(rpwd_check_code_url, new AjaxCallBack<Object>() {

				@Override
				public void onStart() {
					LogUtils.i("API", "rpwd_check_code onStart");
				}

				@Override
				public void onLoading(long count, long current) {
				}

				@Override
				public void onSuccess(Object t) {
					closeDialog();
					LogUtils.i("API", "rpwd_check_code onSuccess");
					try {
						JSONObject json = new JSONObject((String) t);
						String code = json.getString("code");
						String result = json.getString("result");
						LogUtils.i("API", "code:" + code + "====result" + result);
						if (!TextUtils.isEmpty(code)) {
							if (listener != null) {
								listener.onAPISuccess(RPWD_CHECK_CODE, code, null);
							}
						}
					} catch (JSONException e) {
						if (listener != null) {
							listener.onAPISuccess(RPWD_CHECK_CODE, null, null);
						}
						LogUtils.i("API", "rpwd_check_code json exception!");
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					closeDialog();
					LogUtils.i("API", "register_check_code onFailure");
					if (listener != null) {
						listener.onAPISuccess(RPWD_CHECK_CODE, null, null);
					}
				}
			});
		}
	}

	/**
	 * Verifies a phone-binding code, sent with type=bind; reported as BIND_CHECK_CODE.
	 */
	public void bindCheckCode(String phone, String code, Context context) {
		if (!PromptManager.isNetworkAvailable(context)) {
			showNoNetworkToast(context);
		} else {
			showDialog();
			FinalHttp fh = new FinalHttp();
			String bind_check_code_url = WebUrls.BIND_CHECK_CODE_1 + phone + "&code=" + code + "&type=bind";
			fh.get(bind_check_code_url, new AjaxCallBack<Object>() {

				@Override
				public void onStart() {
					LogUtils.i("API", "bind_check_code onStart");
				}

				@Override
				public void onLoading(long count, long current) {
				}

				@Override
				public void onSuccess(Object t) {
					closeDialog();
					LogUtils.i("API", "bind_check_code onSuccess");
					try {
						JSONObject json = new JSONObject((String) t);
						String code = json.getString("code");
						String result = json.getString("result");
						LogUtils.i("API", "code:" + code + "====result" + result);
						if (!TextUtils.isEmpty(code)) {
							if (listener != null) {
								listener.onAPISuccess(BIND_CHECK_CODE, code, null);
							}
						}
					} catch (JSONException e) {
						if (listener != null) {
							listener.onAPISuccess(BIND_CHECK_CODE, null, null);
						}
						LogUtils.i("API", "bind_check_code json exception!");
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					closeDialog();
					LogUtils.i("API", "bind_check_code onFailure");
					if (listener != null) {
						listener.onAPISuccess(BIND_CHECK_CODE, null, null);
					}
				}
			});
		}
	}

	/**
	 * Checks whether a user name is acceptable, sending it along with the phone and its
	 * verification code; reported as REGISTER_CHECK_NAME. No loading dialog is shown or closed by
	 * this request.
	 */
	public void registerCheckName(String name, String code, String phone, Context context) {
		if (!PromptManager.isNetworkAvailable(context)) {
			showNoNetworkToast(context);
		} else {
			FinalHttp fh = new FinalHttp();
			String register_check_name_url = WebUrls.REGISTER_CHECK_NAME_1 + name + "&code=" + code + "&phone=" + phone;
			fh.get(register_check_name_url, new AjaxCallBack<Object>() {

				@Override
				public void onStart() {
					LogUtils.i("API", "register_check_name onStart");
				}

				@Override
				public void onLoading(long count, long current) {
				}

				@Override
				public void onSuccess(Object t) {
					LogUtils.i("API", "register_check_name onSuccess");
					try {
						JSONObject json = new JSONObject((String) t);
						String code = json.getString("code");
						String result = json.getString("result");
						LogUtils.i("API", "code:" + code + "====result" + result);
						if (!TextUtils.isEmpty(code)) {
							if (listener != null) {
								listener.onAPISuccess(REGISTER_CHECK_NAME, code, null);
							}
						}
					} catch (JSONException e) {
						if (listener != null) {
							listener.onAPISuccess(REGISTER_CHECK_NAME, null, null);
						}
						LogUtils.i("API", "register_check_name json exception!");
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					LogUtils.i("API", "register_check_name onFailure");
					if (listener != null) {
						listener.onAPISuccess(REGISTER_CHECK_NAME, null, null);
					}
				}
			});
		}
	}

	/**
	 * Creates the account. Unlike the other registration steps it passes the reply's result string
	 * as data next to the code, so the listener can read what the server returns.
	 */
	public void register(String name, String code, String phone, String psw, Context context) {
		if (!PromptManager.isNetworkAvailable(context)) {
			showNoNetworkToast(context);
		} else {
			showDialog();
			FinalHttp fh = new FinalHttp();
			// Only the password goes through Uri.encode, so characters such as & or + in it cannot
			// split the query; for example a&b is sent as a%26b. Name, code and phone are appended
			// unchanged and must already be URL-safe.
			String register_url = WebUrls.REGISTER_1 + name + "&code=" + code + "&phone=" + phone + "&pwd=" + Uri.encode(psw);
			fh.get(register_url, new AjaxCallBack<Object>() {

				@Override
				public void onStart() {
					LogUtils.i("API", "register onStart");
				}

				@Override
				public void onLoading(long count, long current) {
				}

				@Override
				public void onSuccess(Object t) {
					closeDialog();
					LogUtils.i("API", "register onSuccess");
					try {
						JSONObject json = new JSONObject((String) t);
						String code = json.getString("code");
						String result = json.getString("result");
						LogUtils.i("API", "code:" + code + "====result" + result);
						if (!TextUtils.isEmpty(code)) {
							if (listener != null) {
								listener.onAPISuccess(REGISTER, code, result);
							}
						}
					} catch (JSONException e) {
						if (listener != null) {
							listener.onAPISuccess(REGISTER, null, null);
						}
						LogUtils.i("API", "register json exception!");
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					closeDialog();
					LogUtils.i("API", "register onFailure");
					if (listener != null) {
						listener.onAPISuccess(REGISTER, null, null);
					}
				}
			});
		}
	}

	/**
	 * Logs in with phone and password and reports LOGIN with a User holding the nickname and
	 * unique key. It shows no loading dialog, and unlike most methods it also notifies the
	 * listener with nulls when offline, so the caller gets an answer in that case too.
	 */
	public void login(Context context, String phone, String psw) {
		if (!PromptManager.isNetworkAvailable(context)) {
			showNoNetworkToast(context);
			if (listener != null) {
				listener.onAPISuccess(LOGIN, null, null);
			}
		} else {
			FinalHttp fh = new FinalHttp();
			// The password is sent Uri-encoded as typed, whereas findPassword and resetPassword
			// send the value PromptManager.md5 returns for it.
			String loginUrl = WebUrls.LOGIN_1 + phone + "&pwd=" + Uri.encode(psw);
			fh.get(loginUrl, new AjaxCallBack<Object>() {

				@Override
				public void onStart() {
					LogUtils.i("API", "login onStart");
				}

				@Override
				public void onLoading(long count, long current) {
				}

				@Override
				public void onSuccess(Object t) {
					LogUtils.i("API", "login onSuccess");
					try {
						JSONObject json = new JSONObject((String) t);
						String code = json.getString("code");
						String result = json.getString("result");
						User user = null;
						// A User is built only when result is non-empty; an empty result yields
						// the server's code with null data, so the listener must check data before
						// use.
						if (!TextUtils.isEmpty(result)) {
							user = new User();
							// result is itself JSON object text; a missing username or unique_key
							// throws and turns the whole reply into null code and data.
							JSONObject ret = new JSONObject(result);
							String username = ret.getString("username");
							String unique_key = ret.getString("unique_key");
							user.setUnique_key(unique_key);
							user.setNickName(username);
						}
						LogUtils.i("API", "code:" + code + "====result" + result);
						if (!TextUtils.isEmpty(code)) {
							if (listener != null) {
								listener.onAPISuccess(LOGIN, code, user);
							}
						}
					} catch (JSONException e) {
						LogUtils.i("API", "login json exception!");
						if (listener != null) {
							listener.onAPISuccess(LOGIN, null, null);
						}
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					LogUtils.i("API", "login onFailure");
					if (listener != null) {
						listener.onAPISuccess(LOGIN, null, null);
					}
				}
			});
		}

	}

	/**
	 * Loads the profile for a unique key and reports GET_USER_INFO with a User filled from eight
	 * fields of result.
	 */
	public void getUserInfo(Context context, String unique_key) {
		if (!PromptManager.isNetworkAvailable(context)) {
			showNoNetworkToast(context);
		} else {
			showDialog();
			FinalHttp fh = new FinalHttp();
			String getUserInfoUrl = WebUrls.GET_USER_INFO + unique_key;
			fh.get(getUserInfoUrl, new AjaxCallBack<Object>() {

				@Override
				public void onStart() {
					LogUtils.i("API", "getUserInfo onStart");
				}

				@Override
				public void onLoading(long count, long current) {
				}

				@Override
				public void onSuccess(Object t) {
					closeDialog();
					LogUtils.i("API", "getUserInfo onSuccess");
					try {
						JSONObject json = new JSONObject((String) t);
						String code = json.getString("code");
						String result = json.getString("result");
						User user = null;
						// All eight keys must be present: getString throws on any missing one, and
						// the reply then becomes null code and data rather than a partially filled
						// User.
						if (!TextUtils.isEmpty(result)) {
							user = new User();
							JSONObject ret = new JSONObject(result);
							String photoUrl = ret.getString("head");
							String bgUrl = ret.getString("bgimg");
							String nickName = ret.getString("username");
							String userName = ret.getString("realname");
							String gender = ret.getString("gender");
							String mobile = ret.getString("mobile");
							String certType = ret.getString("idcardtype");
							String certificate = ret.getString("idcard");
							user.setPhotoUrl(photoUrl);
							user.setBgUrl(bgUrl);
							user.setNickName(nickName);
							user.setUserName(userName);
							user.setGender(gender);
							user.setMobile(mobile);
							user.setCertType(certType);
							user.setCertificate(certificate);
						}
						LogUtils.i("API", "code:" + code + "====" + "result" + result);
						if (!TextUtils.isEmpty(code)) {
							if (listener != null) {
								listener.onAPISuccess(GET_USER_INFO, code, user);
							}
						}
					} catch (JSONException e) {
						if (listener != null) {
							listener.onAPISuccess(GET_USER_INFO, null, null);
						}
						LogUtils.i("API", "getUserInfo json exception!");
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					closeDialog();
					LogUtils.i("API", "getUserInfo onFailure");
					if (listener != null) {
						listener.onAPISuccess(GET_USER_INFO, null, null);
					}
				}
			});
		}
	}

	/**
	 * Fetches six counters for a user without a loading dialog and reports them in a User under
	 * GET_USER_NUM.
	 */
	public void getUserNum(Context context, String unique_key) {
		if (!PromptManager.isNetworkAvailable(context)) {
			showNoNetworkToast(context);
		} else {
			FinalHttp fh = new FinalHttp();
			String getUserNumUrl = WebUrls.GET_USER_NUM + unique_key;
			fh.get(getUserNumUrl, new AjaxCallBack<Object>() {

				@Override
				public void onStart() {
					LogUtils.i("API", "getUserNum onStart");
				}

				@Override
				public void onLoading(long count, long current) {
				}

				@Override
				public void onSuccess(Object t) {
					LogUtils.i("API", "getUserNum onSuccess");
					try {
						JSONObject json = new JSONObject((String) t);
						String code = json.getString("code");
						String result = json.getString("result");
						User user = null;
						if (!TextUtils.isEmpty(result)) {
							user = new User();
							JSONObject ret = new JSONObject(result);
							String follow = ret.getString("follow");
							String fans = ret.getString("fans");
							String activity = ret.getString("activity");
							String nopay = ret.getString("nopay");
							String enroll = ret.getString("enroll");
							String end_act = ret.getString("end_act");
							// Each counter is parsed only when its text is non-empty, so text "12"
							// becomes 12 while an empty value leaves the User's default untouched.
							if (!TextUtils.isEmpty(follow)) {
								user.setFollow(Integer.parseInt(follow));
							}
							if (!TextUtils.isEmpty(fans)) {
								user.setFans(Integer.parseInt(fans));
							}
							if (!TextUtils.isEmpty(activity)) {
								user.setActivity(Integer.parseInt(activity));
							}
							if (!TextUtils.isEmpty(nopay)) {
								user.setNopay(Integer.parseInt(nopay));
							}
							if (!TextUtils.isEmpty(enroll)) {
								user.setEnroll(Integer.parseInt(enroll));
							}
							if (!TextUtils.isEmpty(end_act)) {
								user.setEndAct(Integer.parseInt(end_act));
							}
						}
						LogUtils.i("API", "code:" + code + "====result" + result);
						if (!TextUtils.isEmpty(code)) {
							if (listener != null) {
								listener.onAPISuccess(GET_USER_NUM, code, user);
							}
						}
					} catch (JSONException e) {
						if (listener != null) {
							listener.onAPISuccess(GET_USER_NUM, null, null);
						}
						LogUtils.i("API", "getUserNum json exception!");
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					LogUtils.i("API", "getUserNum onFailure");
					if (listener != null) {
						listener.onAPISuccess(GET_USER_NUM, null, null);
					}
				}
			});
		}
	}

	/**
	 * Sets a new password after recovery, sending the verification code, the transformed password
	 * and the phone; reported as FIND_PASSWORD. No loading dialog is used.
	 */
	public void findPassword(Context context, String phone, String code, String psw) {
		if (!PromptManager.isNetworkAvailable(context)) {
			showNoNetworkToast(context);
		} else {
			// The typed password is passed through PromptManager.md5 so the URL carries that value
			// instead of the typed text.
			String pwdMd5 = PromptManager.md5(psw);
			FinalHttp fh = new FinalHttp();
			String findpwdUrl = WebUrls.FIND_PASSWORD_1 + code + "&pwd=" + pwdMd5 + "&phone=" + phone;
			fh.get(findpwdUrl, new AjaxCallBack<Object>() {

				@Override
				public void onStart() {
					LogUtils.i("API", "findPassword onStart");
				}

				@Override
				public void onLoading(long count, long current) {
				}

				@Override
				public void onSuccess(Object t) {
					LogUtils.i("API", "findPassword onSuccess");
					try {
						JSONObject json = new JSONObject((String) t);
						String code = json.getString("code");
						String result = json.getString("result");
						LogUtils.i("API", "code:" + code + "====result" + result);
						if (!TextUtils.isEmpty(code)) {
							if (listener != null) {
								listener.onAPISuccess(FIND_PASSWORD, code, null);
							}
						}
					} catch (JSONException e) {
						if (listener != null) {
							listener.onAPISuccess(FIND_PASSWORD, null, null);
						}
						LogUtils.i("API", "findPassword json exception!");
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					LogUtils.i("API", "findPassword onFailure");
					if (listener != null) {
						listener.onAPISuccess(FIND_PASSWORD, null, null);
					}
				}
			});
		}
	}

	/**
	 * Changes the password of the account identified by uk, sending both old and new values
	 * through PromptManager.md5; reported as RESET_PASSWORD.
	 */
	public void resetPassword(Context context, String oldPWD, String newPWD, String uk) {
		if (!PromptManager.isNetworkAvailable(context)) {
			showNoNetworkToast(context);
		} else {
			showDialog();
			String newPwdMd5 = PromptManager.md5(newPWD);
			String oldPwdMd5 = PromptManager.md5(oldPWD);
			FinalHttp fh = new FinalHttp();
			// The old value comes directly after the prefix, followed by npwd and unique_key.
			String resetPwdUrl = WebUrls.RESET_PASSWORD_1 + oldPwdMd5 + "&npwd=" + newPwdMd5 + "&unique_key=" + uk;
			fh.get(resetPwdUrl, new AjaxCallBack<Object>() {

				@Override
				public void onStart() {
					LogUtils.i("API", "resetPassword onStart");
				}

				@Override
				public void onLoading(long count, long current) {
				}

				@Override
				public void onSuccess(Object t) {
					closeDialog();
					LogUtils.i("API", "resetPassword onSuccess");
					try {
						JSONObject json = new JSONObject((String) t);
						String code = json.getString("code");
						String result = json.getString("result");
						LogUtils.i("API", "code:" + code + "====result" + result);
						if (!TextUtils.isEmpty(code)) {
							if (listener != null) {
								listener.onAPISuccess(RESET_PASSWORD, code, null);
							}
						}
					} catch (JSONException e) {
						if (listener != null) {
							listener.onAPISuccess(RESET_PASSWORD, null, null);
						}
						LogUtils.i("API", "resetPassword json exception!");
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					closeDialog();
					LogUtils.i("API", "resetPassword onFailure");
					if (listener != null) {
						listener.onAPISuccess(RESET_PASSWORD, null, null);
					}
				}
			});
		}
	}

	/**
	 * Loads one page of accounts the user follows. page is final because the callbacks read it to
	 * choose the reply id: exactly 1 gives FOLLOWER_INFO, and any other value, including 0, gives
	 * FOLLOWER_INFO_MORE.
	 */
	public void followerInfo(Context context, String uniqueKey, final int page, int limit) {
		if (!PromptManager.isNetworkAvailable(context)) {
			showNoNetworkToast(context);
		} else {
			showDialog();
			FinalHttp fh = new FinalHttp();
			// Page and limit go out as p and limit; page 2 with limit 20 yields &p=2&limit=20
			// after the key.
			String followerUrl = WebUrls.FOLLOWER_INFO_1 + uniqueKey + "&p=" + page + "&limit=" + limit;
			fh.get(followerUrl, new AjaxCallBack<Object>() {

				@Override
				public void onStart() {
					LogUtils.i("API", "followerInfo onStart");
				}

				@Override
				public void onLoading(long count, long current) {
				}

				@Override
				public void onSuccess(Object t) {
					closeDialog();
					LogUtils.i("API", "followerInfo onSuccess");
					try {
						JSONObject json = new JSONObject((String) t);
						String code = json.getString("code");
						String result = json.getString("result");
						// JsonUtils.getJsonList converts result into the list passed as data; it
						// runs before the code is checked, so its output is built even for replies
						// that produce no callback.
						List<OtherUserInfo> jsonList = JsonUtils.getJsonList(result);
						LogUtils.i("API", "code:" + code + "====result" + result);
						if (!TextUtils.isEmpty(code)) {
							if (listener != null) {
								if (1 == page) {
									listener.onAPISuccess(FOLLOWER_INFO, code, jsonList);
								} else {
									listener.onAPISuccess(FOLLOWER_INFO_MORE, code, jsonList);
								}

							}
						}
					} catch (JSONException e) {
						if (listener != null) {
							// Failures keep the same page rule as success, so the listener's
							// paging id still matches the request it made.
							listener.onAPISuccess(1 == page ? FOLLOWER_INFO : FOLLOWER_INFO_MORE, null, null);
						}
						LogUtils.i("API", "followerInfo json exception!");
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					closeDialog();
					LogUtils.i("API", "followerInfo onFailure");
					if (listener != null) {
						listener.onAPISuccess(1 == page ? FOLLOWER_INFO : FOLLOWER_INFO_MORE, null, null);
					}
				}
			});
		}
	}

	/**
	 * Loads one page of the user's fans with the same page rule as followerInfo: exactly 1 reports
	 * FANS_INFO, anything else FANS_INFO_MORE.
	 */
	public void fansInfo(Context context, String uniqueKey, final int page, int limit) {
		if (!PromptManager.isNetworkAvailable(context)) {
			showNoNetworkToast(context);
		} else {
			showDialog();
			FinalHttp fh = new FinalHttp();
			// Uses p and limit exactly as followerInfo does.
			String fansUrl = WebUrls.FANS_INFO_1 + uniqueKey + "&p=" + page + "&limit=" + limit;
			fh.get(fansUrl, new AjaxCallBack<Object>() {

				@Override
				public void onStart() {
					LogUtils.i("API", "fansInfo onStart");
				}

				@Override
				public void onLoading(long count, long current) {
				}

				@Override
				public void onSuccess(Object t) {
					closeDialog();
					LogUtils.i("API", "fansInfo onSuccess");
					try {
						JSONObject json = new JSONObject((String) t);
						String code = json.getString("code");
						String result = json.getString("result");
						List<OtherUserInfo> jsonList = JsonUtils.getJsonList(result);
						LogUtils.i("API", "code:" + code + "====result" + result);
						if (!TextUtils.isEmpty(code)) {
							if (listener != null) {
								if (1 == page) {
									listener.onAPISuccess(FANS_INFO, code, jsonList);
								} else {
									listener.onAPISuccess(FANS_INFO_MORE, code, jsonList);
								}

							}
						}
					} catch (JSONException e) {
						if (listener != null) {
							if (1 == page) {
								listener.onAPISuccess(FANS_INFO, null, null);
							} else {
								listener.onAPISuccess(FANS_INFO_MORE, null, null);
							}
						}
						LogUtils.i("API", "fansInfo json exception!");
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					closeDialog();
					LogUtils.i("API", "fansInfo onFailure");
					if (listener != null) {
						if (1 == page) {
							listener.onAPISuccess(FANS_INFO, null, null);
						} else {
							listener.onAPISuccess(FANS_INFO_MORE, null, null);
						}
					}
				}
			});
		}
	}

	/**
	 * Saves real name, gender and identity document type and number for account uk; reported as
	 * SAVE_USER_INFO with null data.
	 */
	public void saveUserInfo(Context context, String uk, String name, String gender, String certType, String cert) {
		if (!PromptManager.isNetworkAvailable(context)) {
			showNoNetworkToast(context);
		} else {
			showDialog();
			FinalHttp fh = new FinalHttp();
			// gender is converted by PromptManager.getGender before sending; the other values are
			// appended unencoded, so they must not contain spaces, & or other characters that
			// would alter the query.
			String finalUrl = WebUrls.SAVE_USER_INFO_1 + uk + "&realname=" + name + "&gender=" + PromptManager.getGender(gender)
					+ "&idcardtype=" + certType + "&idcard=" + cert;
			fh.get(finalUrl, new AjaxCallBack<Object>() {

				@Override
				public void onStart() {
					LogUtils.i("API", "saveUserInfo onStart");
				}

				@Override
				public void onLoading(long count, long current) {
				}

				@Override
				public void onSuccess(Object t) {
					closeDialog();
					LogUtils.i("API", "saveUserInfo onSuccess");
					try {
						JSONObject json = new JSONObject((String) t);
						String code = json.getString("code");
						String result = json.getString("result");
						LogUtils.i("API", "code:" + code + "====result" + result);
						if (!TextUtils.isEmpty(code)) {
							if (listener != null) {
								listener.onAPISuccess(SAVE_USER_INFO, code, null);
							}
						}
					} catch (JSONException e) {
						if (listener != null) {
							listener.onAPISuccess(SAVE_USER_INFO, null, null);
						}
						LogUtils.i("API", "saveUserInfo json exception!");
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					closeDialog();
					LogUtils.i("API", "saveUserInfo onFailure");
					if (listener != null) {
						listener.onAPISuccess(SAVE_USER_INFO, null, null);
					}
				}
			});
		}
	}

	/**
	 * Sends key, ptype, name and a head image path for a third-party account; reported as
	 * THIRD_PARTY_JOIN_UPLOAD with null data.
	 */
	public void thirdPartyJoinUpload(Context context, String key, String ptype, String name, String headPath) {
		if (!PromptManager.isNetworkAvailable(context)) {
			showNoNetworkToast(context);
		} else {
			showDialog();
			FinalHttp fh = new FinalHttp();
			// headPath is placed in the query as is, so a value that itself contains ? or & would
			// change the request's parameters.
			String finalUrl = WebUrls.THIRD_PARTY_JOIN_UPLOAD_1 + key + "&ptype=" + ptype + "&name=" + name + "&head=" + headPath;
			fh.get(finalUrl, new AjaxCallBack<Object>() {

				@Override
				public void onStart() {
					LogUtils.i("API", "thirdPartyJoinUpload onStart");
				}

				@Override
				public void onLoading(long count, long current) {
				}

				@Override
				public void onSuccess(Object t) {
					closeDialog();
					LogUtils.i("API", "thirdPartyJoinUpload onSuccess");
					try {
						JSONObject json = new JSONObject((String) t);
						String code = json.getString("code");
						String result = json.getString("result");
						LogUtils.i("API", "code:" + code + "====result" + result);
						if (!TextUtils.isEmpty(code)) {
							if (listener != null) {
								listener.onAPISuccess(THIRD_PARTY_JOIN_UPLOAD, code, null);
							}
						}
					} catch (JSONException e) {
						if (listener != null) {
							listener.onAPISuccess(THIRD_PARTY_JOIN_UPLOAD, null, null);
						}
						LogUtils.i("API", "thirdPartyJoinUpload json exception!");
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					closeDialog();
					LogUtils.i("API", "thirdPartyJoinUpload onFailure");
					if (listener != null) {
						listener.onAPISuccess(THIRD_PARTY_JOIN_UPLOAD, null, null);
					}
				}
			});
		}
	}

	/**
	 * Sends key, ptype and a chosen name for a third-party account; reported as
	 * THIRD_PARTY_SAVE_NAME.
	 */
	public void thirdPartySaveName(Context context, String key, String ptype, String name) {
		if (!PromptManager.isNetworkAvailable(context)) {
			showNoNetworkToast(context);
		} else {
			showDialog();
			FinalHttp fh = new FinalHttp();
			String finalUrl = WebUrls.THIRD_PARTY_SAVE_NAME_1 + key + "&ptype=" + ptype + "&name=" + name;
			fh.get(finalUrl, new AjaxCallBack<Object>() {

				@Override
				public void onStart() {
					LogUtils.i("API", "thirdPartySaveName onStart");
				}

				@Override
				public void onLoading(long count, long current) {
				}

				@Override
				public void onSuccess(Object t) {
					closeDialog();
					LogUtils.i("API", "thirdPartySaveName onSuccess");
					try {
						JSONObject json = new JSONObject((String) t);
						String code = json.getString("code");
						String result = json.getString("result");
						LogUtils.i("API", "code:" + code + "====result" + result);
						if (!TextUtils.isEmpty(code)) {
							if (listener != null) {
								listener.onAPISuccess(THIRD_PARTY_SAVE_NAME, code, null);
							}
						}
					} catch (JSONException e) {
						if (listener != null) {
							listener.onAPISuccess(THIRD_PARTY_SAVE_NAME, null, null);
						}
						LogUtils.i("API", "thirdPartySaveName json exception!");
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					closeDialog();
					LogUtils.i("API", "thirdPartySaveName onFailure");
					if (listener != null) {
						listener.onAPISuccess(THIRD_PARTY_SAVE_NAME, null, null);
					}
				}
			});
		}
	}

	/**
	 * Asks the server for the latest version and drives the update dialogs itself; unlike the
	 * other requests it never calls the listener.
	 */
	public void updateVersion(final Context context) throws PackageManager.NameNotFoundException {
		if (!PromptManager.isNetworkAvailable(context)) {
			// Uses a literal message asking the user to check the network, instead of the
			// check_network string resource the other methods show.
			Toast.makeText(context, "请确认网络连接是否正常！", Toast.LENGTH_SHORT).show();
		} else {
			showDialog();
			String url = WebUrls.UPDATE_VERSION;
			FinalHttp fh = new FinalHttp();
			fh.get(url, new AjaxCallBack<Object>() {

				@Override
				public void onStart() {
					LogUtils.i("API", "unLogin onStart");
				}

				@Override
				public void onLoading(long count, long current) {
				}

				@Override
				public void onSuccess(Object t) {
					closeDialog();
					LogUtils.i("API", "unLogin onSuccess");
					try {
						JSONObject json = new JSONObject((String) t);
						// code is compared as an integer: 1 means a version record may follow in
						// result, 2 means there is nothing newer, and any other value closes the
						// dialog and shows nothing.
						int code = Integer.parseInt(json.getString("code"));
						String result = json.getString("result");
						LogUtils.i("API", "code:" + code + "====result" + result);
						closeDialog();
						if (code == 1) {
							if (!TextUtils.isEmpty(result)) {
								JSONObject j = new JSONObject(result);
								String version = j.getString("version");
								String url = j.getString("durl");
								String currentVersion = PromptManager.getCurrentVersion(context);
								// PromptManager.whichBig compares the installed version with the
								// server's; when it returns false the update dialog is offered,
								// but only if a download URL came back, otherwise nothing is
								// shown. When it returns true the user is told the app is current.
								boolean whichBig = PromptManager.whichBig(currentVersion, version);
								if (!whichBig) {
									if (!TextUtils.isEmpty(url)) {
										showUpdateVersionDialog(context, url);
									}
								} else {
									showNoUpdateVersionDialog(context);
								}
							} else {
								// A code of 1 with an empty result is treated the same as no
								// update.
								showNoUpdateVersionDialog(context);
							}

						} else if (code == 2) {
							showNoUpdateVersionDialog(context);
						}

					} catch (JSONException e) {
						// Bad JSON is only logged; the spinner is already closed, so the user sees
						// no message.
						LogUtils.i("API", "unLogin json exception!");
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					closeDialog();
					LogUtils.i("API", "unLogin onFailure");
					// A network failure shows the update-failed dialog instead of a toast.
					showUpdateVersionErrorDialog(context);
				}
			});
		}

	}

	/**
	 * Tells the user the installed version is the latest; each call builds a new dialog.
	 */
	private void showNoUpdateVersionDialog(Context context) {
		CommonDialog dialog = new CommonDialog(context);
		dialog.setText("提示", "当前版本已是最新版本");
		dialog.show();
	}

	/**
	 * Tells the user the update check failed.
	 */
	private void showUpdateVersionErrorDialog(Context context) {
		CommonDialog dialog = new CommonDialog(context);
		dialog.setText("提示", "版本更新失败！");
		dialog.show();
	}

	/**
	 * Offers the update; confirming starts downLoad with the fixed file name geek, and cancelling
	 * does nothing.
	 */
	private void showUpdateVersionDialog(final Context context, final String url) {
		CommonDialog_2 dialog = new CommonDialog_2(context);
		dialog.setText("提示", "发现最新版本", "取消", "确定");
		dialog.setOnSelectedListener(new CommonDialog_2.IDialogSelected() {

			@Override
			public void onSure() {
				// The file becomes geek.apk in the external storage root, and geek is also used in
				// the notification title.
				downLoad(url, context, "geek");
			}

			@Override
			public void onCancel() {
			}
		});
		dialog.show();
	}

	/** 版本更新下载 **/
	public void downLoad(String url, final Context context, String fileName) {

		// Stored in fields so the anonymous callback below can reach them; a new builder per call
		// means settings from an earlier download are not carried over.
		manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		builder = new Notification.Builder(context);

		FinalHttp fh = new FinalHttp();

		// Files go straight into the external storage root, so the app needs permission to write
		// there.
		String sdCardPath = Environment.getExternalStorageDirectory().getPath();

		// A null fileName falls back to the application name from PromptManager; a fileName of
		// geek gives root/geek.apk and a title starting with geek.
		if (fileName == null) {
			application_name = PromptManager.getApplicationName(context);
			file_name = sdCardPath + "/" + application_name + ".apk";
		} else {
			file_name = sdCardPath + "/" + fileName + ".apk";
			application_name = fileName;
		}

		File file = new File(file_name);
		// An existing APK with the same name is removed first so the download writes a fresh file.
		if (file.exists()) {
			file.delete();
		}

		LogUtils.e("API", "版本更新下载地址：" + url);
		fh.download(url, file_name, true, /* 是否继续从断点传输 */new AjaxCallBack() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				// Failure only shows a toast; notification id 0 is not cancelled here, so the last
				// progress notification stays visible.
				LogUtils.e("API", "版本更新失败！");
				Toast.makeText(context, "版本更新失败！", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onLoading(final long count, final long current) {
				// Each progress callback starts its own short thread to post the notification, so
				// several may run at once and their order is not guaranteed.
				new Thread(new Runnable() {
					@Override
					@SuppressLint("NewApi")
					public void run() {
						// builder 与主线程共用，逐个使用
						synchronized (builder) {
							// count and current are cast to int; a 5,242,880-byte file with
							// 1,048,576 bytes received fills one fifth of the bar, and values
							// above Integer.MAX_VALUE would wrap.
							builder.setProgress((int) count, (int) current, false);
							manager.notify(0, builder.build());
						}
					}
				}).start();
			}

			@Override
			public void onStart() {
				Toast.makeText(context, "开始下载!", Toast.LENGTH_LONG).show();
				// Title and text are set once here; progress updates change only the bar, so they
				// stay for the whole download.
				builder.setContentTitle(application_name + "下载").setContentText("下载中...").setSmallIcon(R.drawable.ic_launcher);
			}

			@Override
			@SuppressLint("NewApi")
			public void onSuccess(Object t) {
				Toast.makeText(context, "下载完成!", Toast.LENGTH_LONG).show();
				synchronized (builder) {
					builder.setContentText("下载完毕");
					builder.setProgress(0, 0, false);
					// The finished state is posted under id 1002 and the progress notification id
					// 0 is cancelled just after, leaving only the completed one.
					manager.notify(1002, builder.build());
				}
				manager.cancel(0);
				Intent intent = new Intent();
				// NEW_TASK is required because context may not be an Activity, and starting an
				// activity from a non-Activity context without it fails.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setAction(Intent.ACTION_VIEW);
				// file_name is read from the field at completion time, and the package-archive
				// MIME type makes the system open its installer for that file.
				intent.setDataAndType(Uri.fromFile(new File(file_name)), "application/vnd.android.package-archive");
				context.startActivity(intent);
			}

		});
	}

	/**
	 * @param url
	 */
	public void getHttpBitmap(String url) {
		// Form with no target view; the bitmap still comes back through the listener.
		getHttpBitmap(null, url);
	}

	/**
	 * @param iv
	 * @param url
	 */
	public void getHttpBitmap(final ImageView iv, final String url) {

		// The work runs on a new thread because network I/O is not allowed on the main thread; the
		// result goes to the handler so the listener is called on the handler's looper.
		new Thread(new Runnable() {

			@Override
			public void run() {
				URL myFileUrl = null;
				try {
					myFileUrl = new URL(url);
				} catch (MalformedURLException e) {
					e.printStackTrace();
					// A malformed URL ends the thread quietly: no message is sent and the listener
					// never hears back, and the same holds for the I/O errors caught below.
					return;
				}
				try {
					HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
					conn.setDoInput(true);
					// Only connecting is limited to 5000 ms; no read timeout is set, so a stalled
					// transfer keeps waiting on the stream.
					conn.setConnectTimeout(5000);
					conn.setUseCaches(false);
					conn.connect();
					InputStream is = conn.getInputStream();
					// decodeStream returns null for data it cannot decode; that null is still sent
					// and the handler turns it into code "0".
					Bitmap bitmap = BitmapFactory.decodeStream(is);
					is.close();
					Message msg = Message.obtain();
					msg.what = LOAD_BITMAP_FORM_HTTP;
					// When iv already has a cached bitmap, the old one is recycled and the new one
					// stored in its place; views without an entry are not added to the map.
					if (iv != null) {
						// 缓存进行清除
						if (bitmapMap.containsKey(iv)) {
							Bitmap deleteBitmap = bitmapMap.get(iv);
							deleteBitmap.recycle();
							bitmapMap.remove(iv);
							bitmapMap.put(iv, bitmap);
						}
					}
					msg.obj = bitmap;
					// The bitmap travels in msg.obj whether or not iv was given; the view itself
					// is not updated here, only the listener is told.
					handler.sendMessage(msg);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();

	}

	/**
	 * 
	 * @param phone
	 *            手机号
	 * @param content
	 *            反馈的内容
	 * @param context
	 */
	public void feedback(String phone, String content, Context context) {
		if (!PromptManager.isNetworkAvailable(context)) {
			showNoNetworkToast(context);
		} else {
			// The token is PromptManager.md5 of the content between two fixed strings, computed on
			// the raw content; encoding is applied only afterwards when the URL is built.
			String token = PromptManager.md5("android" + content + "mainone");
			showDialog();
			FinalHttp fh = new FinalHttp();
			// phone and content are both Uri-encoded, so free text with spaces, & or non-ASCII
			// characters survives the query string; systype is always android.
			String feedbackUrl = WebUrls.FEEDBACK_1 + Uri.encode(phone) + "&content=" + Uri.encode(content)
					+ "&systype=android&token=" + token;
			fh.get(feedbackUrl, new AjaxCallBack<Object>() {

				@Override
				public void onStart() {
					LogUtils.i("API", "feedback onStart");
				}

				@Override
				public void onLoading(long count, long current) {
				}

				@Override
				public void onSuccess(Object t) {
					closeDialog();
					LogUtils.i("API", "feedback onSuccess");
					try {
						JSONObject json = new JSONObject((String) t);
						String code = json.getString("code");
						String result = json.getString("result");
						LogUtils.i("API", "code:" + code + "====result" + result);
						if (!TextUtils.isEmpty(code)) {
							if (listener != null) {
								listener.onAPISuccess(FEEDBACK, code, null);
							}
						}
					} catch (JSONException e) {
						LogUtils.i("API", "feedback json exception!");
						if (listener != null) {
							listener.onAPISuccess(FEEDBACK, null, null);
						}
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					closeDialog();
					LogUtils.i("API", "feedback onFailure");
					if (listener != null) {
						listener.onAPISuccess(FEEDBACK, null, null);
					}
				}
			});
		}
	}

	/**
	 * Fetches the navigation module list, caches the raw reply text in shared preferences under
	 * navInfos, and reports APP_MOULD_NAV_INFO with the parsed list as data. Like login, it
	 * notifies the listener with nulls when offline.
	 */
	public void getMouldNavInfo(final Context context) {
		if (!PromptManager.isNetworkAvailable(context)) {
			showNoNetworkToast(context);
			if (listener != null) {
				listener.onAPISuccess(APP_MOULD_NAV_INFO, null, null);
			}
		} else {
			FinalHttp fh = new FinalHttp();
			fh.get(WebUrls.APP_MOULD_NAV_INFO, new AjaxCallBack<Object>() {

				@Override
				public void onStart() {
					LogUtils.i("API", "getMouldNavInfo onStart");
				}

				@Override
				public void onLoading(long count, long current) {
				}

				@Override
				public void onSuccess(Object t) {
					LogUtils.i("API", "getMouldNavInfo onSuccess");
					try {
						// The raw text is saved before any field of navInfo is read, so even a
						// reply Gson cannot map is cached; a null navInfo then throws on .code and
						// lands in the catch.
						MouldNavInfo navInfo = getNavInfo((String) t, MouldNavInfo.class);
						SharedPeferencesUtils.saveString(context, "navInfos", (String) t);
						String code = navInfo.code;
						List<MouldNavInfo.NavInfo> navInfos = navInfo.result;
						if (!TextUtils.isEmpty(code)) {
							if (listener != null) {
								listener.onAPISuccess(APP_MOULD_NAV_INFO, code, navInfos);
							}
						}
					} catch (Exception e) {
						// The catch takes any Exception, not only JSON errors, and reports nulls
						// without logging.
						if (listener != null) {
							listener.onAPISuccess(APP_MOULD_NAV_INFO, null, null);
						}
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					LogUtils.i("API", "getMouldNavInfo onFailure");
					if (listener != null) {
						listener.onAPISuccess(APP_MOULD_NAV_INFO, null, null);
					}
				}

			});
		}
	}

	/**
	 * Converts reply text with Gson; any parse error is printed and null is returned, which
	 * callers must handle. The cls parameter only accepts MouldNavInfo.class.
	 */
	public MouldNavInfo getNavInfo(String json, Class<MouldNavInfo> cls) {
		Gson gson = new Gson();
		MouldNavInfo t = null;
		try {
			t = gson.fromJson(json, cls);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return t;
	}

	/**
	 * Created with the instance on the thread that first called getInstance; it turns bitmap
	 * messages from getHttpBitmap into listener calls on that thread's looper.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case LOAD_BITMAP_FORM_HTTP:
				Bitmap bitmap = (Bitmap) msg.obj;
				if (listener != null) {
					if (bitmap != null) {
						// The code is the string "1" with the bitmap when decoding worked and "0"
						// with null data otherwise; messages with other ids are ignored.
						listener.onAPISuccess(LOAD_BITMAP_FORM_HTTP, "1", bitmap);
					} else {
						listener.onAPISuccess(LOAD_BITMAP_FORM_HTTP, "0", null);
					}
				}
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		};
	};

	/**
	 * Shows the shared dialog only when it is not already visible, so overlapping requests do not
	 * stack spinners.
	 */
	private void showDialog() {
		if (dialog != null && !dialog.isShowing()) {
			dialog.show();
		}
	}

	/**
	 * Loads one page of albums. The whole reply is mapped with Gson into AlbumInfo and passed as
	 * data with a null code, so listeners tell success from failure by non-null data rather than
	 * by code.
	 */
	public void getAlbum(int limit, final int page, String unique_key, Context context) {
		if (!PromptManager.isNetworkAvailable(context)) {
			showNoNetworkToast(context);
		} else {
			showDialog();
			FinalHttp fh = new FinalHttp();
			// limit comes directly after the prefix, then page and unique_key.
			String albumUrl = WebUrls.ALBUM_1 + limit + "&page=" + page + "&unique_key=" + unique_key;
			fh.get(albumUrl, new AjaxCallBack<Object>() {

				@Override
				public void onStart() {
					LogUtils.i("API", "getAlbum onStart");
				}

				@Override
				public void onLoading(long count, long current) {
				}

				@Override
				public void onSuccess(Object t) {
					closeDialog();
					LogUtils.i("API", "getAlbum onSuccess");
					Gson gson = new Gson();
					AlbumInfo fromJson = gson.fromJson((String) t, AlbumInfo.class);
					if (listener != null) {
						// A page above 1 reports ALBUM_MORE, while 1, 0 or a negative page all
						// report ALBUM; in followerInfo, by contrast, page 0 counts as a later
						// page.
						if (page > 1) {
							listener.onAPISuccess(ALBUM_MORE, null, fromJson);
						} else {
							listener.onAPISuccess(ALBUM, null, fromJson);
						}
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					closeDialog();
					LogUtils.i("API", "getAlbum onFailure");
					if (listener != null) {
						if (page > 1) {
							listener.onAPISuccess(ALBUM_MORE, null, null);
						} else {
							listener.onAPISuccess(ALBUM, null, null);
						}
					}

				}
			});
		}

	}

	/**
	 * Loads one page of items in album id, mapped with Gson into AlbumDetailInfo and reported with
	 * a null code like getAlbum.
	 */
	public void getAlbumDetail(int limit, final int page, String id, String unique_key, Context context) {
		if (!PromptManager.isNetworkAvailable(context)) {
			showNoNetworkToast(context);
		} else {
			showDialog();
			FinalHttp fh = new FinalHttp();
			// Parameters after the prefix are limit, page, id and unique_key, in that order.
			String albumDetailUrl = WebUrls.ALBUM_INFO_1 + limit + "&page=" + page + "&id=" + id + "&unique_key=" + unique_key;
			fh.get(albumDetailUrl, new AjaxCallBack<Object>() {

				@Override
				public void onStart() {
					LogUtils.i("API", "getAlbumDetail onStart");
				}

				@Override
				public void onLoading(long count, long current) {
				}

				@Override
				public void onSuccess(Object t) {
					closeDialog();
					LogUtils.i("API", "getAlbumDetail onSuccess");
					Gson gson = new Gson();
					AlbumDetailInfo fromJson = gson.fromJson((String) t, AlbumDetailInfo.class);
					if (listener != null) {
						// Same page rule as getAlbum: only a page greater than 1 reports
						// ALBUM_DETAIL_MORE.
						if (page > 1) {
							listener.onAPISuccess(ALBUM_DETAIL_MORE, null, fromJson);
						} else {
							listener.onAPISuccess(ALBUM_DETAIL, null, fromJson);
						}
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					closeDialog();
					LogUtils.i("API", "getAlbumDetail onFailure");
					if (listener != null) {
						if (page > 1) {
							listener.onAPISuccess(ALBUM_DETAIL_MORE, null, null);
						} else {
							listener.onAPISuccess(ALBUM_DETAIL, null, null);
						}
					}

				}
			});
		}

	}

	/**
	 * Does nothing when no dialog exists or none is showing, so callbacks of requests that never
	 * opened one, such as registerCheckMobile, can call it too.
	 */
	private void closeDialog() {
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}
	}

	/**
	 * Short toast helper used for the connectivity message.
	 */
	private void showToast(Context context, String content) {
		Toast.makeText(context, content, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Reads the check_network string resource from the given context.
	 */
	private void showNoNetworkToast(Context context) {
		showToast(context, context.getString(R.string.check_network));
	}

	/**
	 * Single callback for every outcome. type is one of the id constants; code is the server's
	 * code string, "1" or "0" for bitmaps, or null on failure; data depends on type and may be
	 * null, a User, a result string, a list, a Gson-mapped object or a Bitmap.
	 */
	public interface Listener {
		public void onAPISuccess(int type, Object code, Object data);
	}

}

/*
 * Holds the server addresses the app calls and classifies URLs loaded in a WebView. Each server
 * URL is built once, when the class loads, by putting the host from the "webhost" system property
 * (or the built-in default) in front of a path. Multi-part request URLs are split into a prefix
 * that ends in a query key, plus "&key=" fragments that extend the same query string. The static
 * checks lowercase the incoming URL and test it against these constants or fixed markers. They
 * decide whether a page should close, how far back in history to jump, or whether a payment step
 * was reached.
 */
package com.elretor.jkty.common;

import android.text.TextUtils;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;
import android.webkit.WebView;

public class WebUrls {

	/**
	 * Read once, during class initialisation. The constants below concatenate it at that moment,
	 * so reassigning this field later changes only the strings that isFinish and getGobackNumber
	 * build at call time, not the prebuilt URLs.
	 */
	public static String WebHost = System.getProperty("webhost", "http://www.outdoorclub.example");
	public final static String LOGIN_SUCCESS = "http://www.loginsuccess.com";
	public final static String LOGIN_FAIL = "http://www.loginfail.com";

	public final static String EXIT_SUCCESS = "http://www.succuess.com";
	public final static String EXIT_FAIL = "http://www.fail.com";

	/**
	 * Starts with "&", so it belongs after a URL that already has a query string.
	 */
	public final static String UPLOAD_IMG_END = "&safe_uniq_key_c=YOUR_SAFE_UNIQ_KEY";

	/**
	 * Takes WebHost's value at class load and does not follow later reassignments of WebHost.
	 */
	public static final String WebHostPage = WebHost;

	/**
	 * Both error constants point at the same bundled asset page.
	 */
	public static final String ERROR_URL = "file:///android_asset/error.html";
	public static final String ERROR_PAGE_URL = "file:///android_asset/error.html";

	public static final String ANDROID_LOGIN = "android://native";

	/**
	 * Returns true when the lowercased URL exactly equals an enrolment list page (no filter, any
	 * of statuses 1 to 3, with or without a do= category), or contains the search or outplay list
	 * path. Null or empty input returns false. Only the URL is lowercased, so the host and paths
	 * it is compared with must also be lowercase to match, which holds for the default host.
	 */
	public static boolean isFinish(String url) {
		boolean isFinish = false;
		if (!TextUtils.isEmpty(url)) {
			url = url.toLowerCase();
			// The first four branches compare against constants fixed at class load; the later
			// ones rebuild their string from the current WebHost on every call.
			if (url.equals(ALL_ACTIVITY)) {
				isFinish = true;
			} else if (url.equals(WAIT_PAY)) {
				isFinish = true;
			} else if (url.equals(REGISTED)) {
				isFinish = true;
			} else if (url.equals(END)) {
				isFinish = true;
			} else if (url.equals(WebHost + "/appuc.php?mod=enroll&do=outplay")) {
				isFinish = true;
			} else if (url.equals(WebHost + "/appuc.php?mod=enroll&do=study")) {
				isFinish = true;
			} else if (url.equals(WebHost + "/appuc.php?mod=enroll&do=camping")) {
				isFinish = true;
			} else if (url.equals(WebHost + "/appuc.php?mod=enroll&do=sport" + "&status=1")) {
				isFinish = true;
			} else if (url.equals(WebHost + "/appuc.php?mod=enroll&do=outplay" + "&status=1")) {
				isFinish = true;
			} else if (url.equals(WebHost + "/appuc.php?mod=enroll&do=study" + "&status=1")) {
				isFinish = true;
			} else if (url.equals(WebHost + "/appuc.php?mod=enroll&do=camping" + "&status=1")) {
				isFinish = true;
			} else if (url.equals(WebHost + "/appuc.php?mod=enroll&do=outplay" + "&status=2")) {
				isFinish = true;
			} else if (url.equals(WebHost + "/appuc.php?mod=enroll&do=study" + "&status=2")) {
				isFinish = true;
			} else if (url.equals(WebHost + "/appuc.php?mod=enroll&do=camping" + "&status=2")) {
				isFinish = true;
			} else if (url.equals(WebHost + "/appuc.php?mod=enroll&do=outplay" + "&status=3")) {
				isFinish = true;
			} else if (url.equals(WebHost + "/appuc.php?mod=enroll&do=study" + "&status=3")) {
				isFinish = true;
			} else if (url.equals(WebHost + "/appuc.php?mod=enroll&do=camping" + "&status=3")) {
				isFinish = true;
			} else if (url.equals(WebHost + "/appuc.php?mod=enroll&do=sport" + "&status=3")) {
				isFinish = true;
			} else if (url.equals(WebHost + "/appuc.php?mod=enroll&do=sport" + "&status=2")) {
				isFinish = true;
			} else if (url.equals(WebHost + "/appuc.php?mod=enroll&do=sport")) {
				isFinish = true;
			} else if(url.contains(WebHost + "/search.php")) {
				isFinish = true;
			} else if(url.contains(WebHost + "/outplay.php?mod=list")) {
				isFinish = true;
			}
		}
		return isFinish;
	}

	/**
	 * For a forum board page, returns the offset from the current history entry to the first entry
	 * whose URL contains the forum list path. For example, current index 5 and forum list at index
	 * 2 give -3, a backward step count. Returns -1 when the URL is not a board page or no forum
	 * list entry exists, the same value as a list page one step back. A null url throws
	 * NullPointerException.
	 */
	public static int getGobackNumber(WebView webView, String url) {
		url = url.toLowerCase();
		String indexUrl = WebHost + "/forum.php?mod=forumdisplay&fid=";
		if (url.contains(indexUrl)) {

			// copyBackForwardList returns a snapshot, so the indices read below stay consistent
			// during the loop even if the WebView navigates.
			WebBackForwardList backForwardList = webView.copyBackForwardList();
			int currentIndex = backForwardList.getCurrentIndex();
			int count = backForwardList.getSize();

			int forumIndex = 0;
			// Scans from index 0, the oldest entry, toward the newest.
			for (int i = 0; i < count; i++) {
				WebHistoryItem webHistoryItem = backForwardList.getItemAtIndex(i);
				String currentUrl = webHistoryItem.getUrl();
				currentUrl = currentUrl.toLowerCase();
				if (currentUrl.contains(WebHost + "/forum.php?action=forumlist")) {
					forumIndex = i;
					// Returns on the first match, so the oldest forum list entry wins when several
					// are in history.
					return forumIndex - currentIndex;
				}
			}
		}
		return -1;
	}

	/**
	 * A substring test on the lowercased URL, so the gateway address anywhere in it, even inside a
	 * query parameter, gives true. A null URL throws NullPointerException.
	 */
	public static boolean toPay(String url) {
		url = url.toLowerCase();
		if (url.contains("https://mclient.alipay.com")) {
			return true;
		}
		return false;
	}

	/**
	 * Detects the cancel marker the same way toPay detects the gateway, with the same null
	 * behaviour.
	 */
	public static boolean toNoPay(String url) {
		url = url.toLowerCase();
		if (url.contains("http://no_pay_back")) {
			return true;
		}
		return false;
	}

	/**
	 * Detects the success marker by the same lowercase substring test.
	 */
	public static boolean toPayOk(String url) {
		url = url.toLowerCase();
		if (url.contains("http://pay_success_back")) {
			return true;
		}
		return false;
	}

	/**
	 * Ends with "phone=", so the number is appended straight after it.
	 */
	public final static String REGISTER_CHECK_MOBILE = WebHost + "/api/app/service.php?action=checkPhone&phone=";
	public final static String REGISTER_SEND_CODE = WebHost + "/api/app/service.php?action=sendCode&type=reg&phone=";
	public final static String RPWD_SEND_CODE = WebHost + "/api/app/service.php?action=sendCode&type=repwd&phone=";
	public final static String FINDPWD_SEND_CODE = WebHost + "/api/app/service.php?action=sendCode&type=bkpwd&phone=";
	public final static String BIND_SEND_CODE = WebHost + "/api/app/service.php?action=sendCode&type=bind&phone=";

	/**
	 * Each _1/_2/_3 set takes the phone, then "&code=" and the code, then a fixed type, e.g.
	 * REGISTER_CHECK_CODE_1 + phone + REGISTER_CHECK_CODE_2 + code + REGISTER_CHECK_CODE_3. The
	 * sets differ only in that type, which matches the type of the sendCode URL above.
	 */
	public final static String REGISTER_CHECK_CODE_1 = WebHost + "/api/app/service.php?action=checkCode&phone=";
	public final static String REGISTER_CHECK_CODE_2 = "&code=";
	public final static String REGISTER_CHECK_CODE_3 = "&type=reg";

	public final static String FINDPWD_CHECK_CODE_1 = WebHost + "/api/app/service.php?action=checkCode&phone=";
	public final static String FINDPWD_CHECK_CODE_2 = "&code=";
	public final static String FINDPWD_CHECK_CODE_3 = "&type=bkpwd";

	public final static String RPWD_CHECK_CODE_1 = WebHost + "/api/app/service.php?action=checkCode&phone=";
	public final static String RPWD_CHECK_CODE_2 = "&code=";
	public final static String RPWD_CHECK_CODE_3 = "&type=repwd";

	public final static String BIND_CHECK_CODE_1 = WebHost + "/api/app/service.php?action=checkCode&phone=";
	public final static String BIND_CHECK_CODE_2 = "&code=";
	public final static String BIND_CHECK_CODE_3 = "&type=bind";

	/**
	 * Name goes after the prefix, then code, then phone.
	 */
	public final static String REGISTER_CHECK_NAME_1 = WebHost + "/api/app/service.php?action=checkUsername&name=";
	public final static String REGISTER_CHECK_NAME_2 = "&code=";
	public final static String REGISTER_CHECK_NAME_3 = "&phone=";

	/**
	 * Order is name, code, phone, pwd.
	 */
	public final static String REGISTER_1 = WebHost + "/api/app/service.php?action=register&name=";
	public final static String REGISTER_2 = "&code=";
	public final static String REGISTER_3 = "&phone=";
	public final static String REGISTER_4 = "&pwd=";

	/**
	 * Phone and password travel in the query string after the prefix.
	 */
	public final static String LOGIN_1 = WebHost + "/api/app/service.php?action=login&phone=";
	public final static String LOGIN_2 = "&pwd=";

	public final static String LOGIN_WEB = WebHost + "/api/app/service.php?action=loginResult&unique_key=";

	public final static String EXIT_SYSTEM = WebHost + "/api/app/service.php?action=logout&unique_key=";

	public final static String GET_USER_INFO = WebHost + "/api/app/service.php?action=getUserProfileInfo&unique_key=";

	public final static String GET_USER_NUM = WebHost + "/api/app/service.php?action=getUserData&unique_key=";

	/**
	 * Order here is code, pwd, phone, unlike the registration order.
	 */
	public final static String FIND_PASSWORD_1 = WebHost + "/api/app/service.php?action=findPassword&code=";
	public final static String FIND_PASSWORD_2 = "&pwd=";
	public final static String FIND_PASSWORD_3 = "&phone=";

	/**
	 * Order is ypwd, npwd, then unique_key last.
	 */
	public final static String RESET_PASSWORD_1 = WebHost + "/api/app/service.php?action=resetPassword&ypwd=";
	public final static String RESET_PASSWORD_2 = "&npwd=";
	public final static String RESET_PASSWORD_3 = "&unique_key=";

	/**
	 * unique_key first, then the paging values p and limit; FANS_INFO uses the same layout.
	 */
	public final static String FOLLOWER_INFO_1 = WebHost + "/api/app/service.php?action=followerInfo&unique_key=";
	public final static String FOLLOWER_INFO_2 = "&p=";
	public final static String FOLLOWER_INFO_3 = "&limit=";

	public final static String FANS_INFO_1 = WebHost + "/api/app/service.php?action=fansInfo&unique_key=";
	public final static String FANS_INFO_2 = "&p=";
	public final static String FANS_INFO_3 = "&limit=";

	/**
	 * After unique_key come realname, gender, idcardtype and idcard, in that order.
	 */
	public final static String SAVE_USER_INFO_1 = WebHost + "/api/app/service.php?action=saveUserProfileInfo&unique_key=";
	public final static String SAVE_USER_INFO_2 = "&realname=";
	public final static String SAVE_USER_INFO_3 = "&gender=";
	public final static String SAVE_USER_INFO_4 = "&idcardtype=";
	public final static String SAVE_USER_INFO_5 = "&idcard=";

	/**
	 * doRequestApp=true comes before unique_key, so the key value ends the URL; the background
	 * upload uses the same shape.
	 */
	public final static String UPLOAD_HEAD_IMG = WebHost + "/api/app/service.php?action=uploadHeadImg&doRequestApp=true&unique_key=";
	public final static String UPLOAD_BG_IMG = WebHost + "/api/app/service.php?action=uploadBgImg&doRequestApp=true&unique_key=";

	/**
	 * Order is key, ptype, name, head.
	 */
	public final static String THIRD_PARTY_JOIN_UPLOAD_1 = WebHost + "/api/app/service.php?action=otherPartyJoin&key=";
	public final static String THIRD_PARTY_JOIN_UPLOAD_2 = "&ptype=";
	public final static String THIRD_PARTY_JOIN_UPLOAD_3 = "&name=";
	public final static String THIRD_PARTY_JOIN_UPLOAD_4 = "&head=";

	public final static String THIRD_PARTY_SAVE_NAME_1 = WebHost + "/api/app/service.php?action=saveUsername&key=";
	public final static String THIRD_PARTY_SAVE_NAME_2 = "&ptype=";
	public final static String THIRD_PARTY_SAVE_NAME_3 = "&name=";

	/**
	 * Uses type dbind, which CHECK_CODE_UBIND_3 repeats so the check matches this code.
	 */
	public final static String SEND_CODE_UBIND = WebHost + "/api/app/service.php?action=sendCode&type=dbind&phone=";

	public final static String CHECK_CODE_UBIND_1 = WebHost + "/api/app/service.php?action=checkCode&phone=";
	public final static String CHECK_CODE_UBIND_2 = "&code=";
	public final static String CHECK_CODE_UBIND_3 = "&type=dbind";

	public final static String APP_MOULD_NAV_INFO = WebHost + "/api/app/service.php?action=appMouldNavInfo";

	public final static String UBIND_PHONE_1 = WebHost + "/api/app/service.php?action=userUnbindPhone&code=";
	public final static String UBIND_PHONE_2 = "&unique_key=";

	/**
	 * Fragments are named by field rather than numbered: key, unique_key and phone follow the
	 * code.
	 */
	public final static String BIND_PHONE_1 = WebHost + "/api/app/service.php?action=userBingPhone&code=";
	public final static String BIND_PHONE_KEY = "&key=";
	public final static String BIND_PHONE_UNIQUEKEY = "&unique_key=";
	public final static String BIND_PHONE_PHONE = "&phone=";

	/**
	 * A complete URL needing nothing appended; systype is fixed to android.
	 */
	public final static String UPDATE_VERSION = WebHost + "/api/app/service.php?action=getVersion&systype=android";

	/**
	 * contact, then content, then a fixed systype with the token last.
	 */
	public final static String FEEDBACK_1 = WebHost + "/api/app/service.php?action=feedback&contact=";
	public final static String FEEDBACK_2 = "&content=";
	public final static String FEEDBACK_3 = "&systype=android&token=";

	public final static String HOME_LINE = WebHost + "/app.php?mod=outplay";
	public final static String HOME_FORUN = WebHost + "/forum.php?mobile=2&isapp=1";

	/**
	 * These four are the exact strings that isFinish compares against first.
	 */
	public final static String ALL_ACTIVITY = WebHost + "/appuc.php?mod=enroll";
	public final static String WAIT_PAY = WebHost + "/appuc.php?mod=enroll&status=1";
	public final static String REGISTED = WebHost + "/appuc.php?mod=enroll&status=2";
	public final static String END = WebHost + "/appuc.php?mod=enroll&status=3";
	/**
	 * None of the constants from here down is checked by isFinish.
	 */
	public final static String MYPOST = WebHost + "/appuc.php?mod=thread";
	public final static String MY_ACTIVITY = WebHost + "/appuc.php?mod=activity";
	public final static String MY_FAVORITES = WebHost + "/appuc.php?mod=favorite";
	public final static String MY_INTEGRAL = WebHost + "/appuc.php?mod=points";
	public final static String MY_MESSAGE = WebHost + "/appuc.php?mod=notice";

	/* 个人相册 */
	public final static String ALBUM_1 = WebHost + "/api/app/service.php?action=album&limit=";
	/**
	 * ALBUM_1 takes the limit, then page, then unique_key.
	 */
	public final static String ALBUM_2 = "&page=";
	public final static String ALBUM_3 = "&unique_key=";
    /* 相册详情 */
	public final static String ALBUM_INFO_1 = WebHost + "/api/app/service.php?action=albumInfo&limit=";
	/**
	 * ALBUM_INFO_1 takes limit, page, id, then unique_key.
	 */
	public final static String ALBUM_INFO_2 = "&page=";
	public final static String ALBUM_INFO_3 = "&id=";
	public final static String ALBUM_INFO_4 = "&unique_key=";
	/* 相册上传 */
	public final static String ALBUM_UPLOAD_1 = WebHost + "/api/app/service.php?action=uploadPhoto&id=";
	/**
	 * ALBUM_UPLOAD_1 takes the album id, then unique_key.
	 */
	public final static String ALBUM_UPLOAD_2 = "&unique_key=";

}

package com.elretor.jkty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.elretor.jkty.ui.activity.MainActivity;
import com.elretor.jkty.utils.SharedPeferencesUtils;
import com.elretor.jkty.wxapi.WXEntryActivity;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Log in on the login screen (WXEntryActivity). Its static helpers serve the other account tests. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	static {
		Robot.server.url();
	}

	// a seed user whose password no test changes
	static final String PHONE = "13800000002", PSW = "654321";

	@Test
	public void loginSavesTheAccountAndProfileAndOpensTheMineTab() throws Exception {
		WXEntryActivity login = Robolectric.buildActivity(WXEntryActivity.class,
				new Intent().putExtra("whichPage", 3)).setup().get();
		logIn(login, PHONE, PSW);
		passLoginPage(login);
		Intent main = Robot.nextStarted();
		Map<String, String> user = Robot.server.user(PHONE);
		Context app = RuntimeEnvironment.getApplication();
		assertTrue(SharedPeferencesUtils.getBoolean(app, "is_logined", false));
		assertEquals(PHONE, SharedPeferencesUtils.getString(app, "account", ""));
		assertEquals(PSW, SharedPeferencesUtils.getString(app, "password", ""));
		assertEquals(user.get("unique_key"), SharedPeferencesUtils.getString(app, "uniqueKey", ""));
		assertEquals(user.get("username"), SharedPeferencesUtils.getString(app, "nickName", ""));
		assertEquals(PHONE, SharedPeferencesUtils.getString(app, "mobile", ""));
		assertEquals(user.get("head"), SharedPeferencesUtils.getString(app, "photoUrl", ""));
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals(3, main.getIntExtra("whichPage", 0));
	}

	@Test
	public void loginRefusals() {
		WXEntryActivity login = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
		logIn(login, "", PSW);
		assertEquals("账号不能为空", dialog());
		logIn(login, PHONE, "");
		assertEquals("密码不能为空", dialog());
		logIn(login, PHONE, "wrong1");
		assertTrue(Robot.waitFor(() -> "密码错误".equals(dialog())));
		logIn(login, "13911119999", PSW);
		assertTrue(Robot.waitFor(() -> "用户名不存在".equals(dialog())));
		assertEquals("", SharedPeferencesUtils.getString(login, "uniqueKey", ""));
	}

	@Test
	public void backLeavesTheHiddenKeyboardHidden() {
		WXEntryActivity login = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
		InputMethodManager input = (InputMethodManager) login.getSystemService(Context.INPUT_METHOD_SERVICE);
		assertFalse(shadowOf(input).isSoftInputVisible());
		login.findViewById(R.id.btn_back).performClick();
		assertFalse(shadowOf(input).isSoftInputVisible());
	}

	static void logIn(WXEntryActivity login, String account, String psw) {
		// a phone with its card: unmounted, the app would save images under the host's /data
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		((EditText) login.findViewById(R.id.et_account)).setText(account);
		((EditText) login.findViewById(R.id.et_psw)).setText(psw);
		login.findViewById(R.id.btn_login).performClick();
	}

	/** The message of the latest common dialog shown, or null. */
	static String dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		TextView message = d == null ? null : (TextView) d.findViewById(R.id.tv_dialog_message);
		return message == null ? null : message.getText().toString();
	}

	/**
	 * Plays the hidden WebView kept in owner's field `webview`: asks the server for the loginResult page it was
	 * given and hands the redirect to its client.
	 */
	static void passLoginPage(Object owner) throws Exception {
		WebView[] web = new WebView[1];
		assertTrue("no login page loaded", Robot.waitFor(() -> (web[0] = ReflectionHelpers.getField(owner, "webview")) != null
				&& shadowOf(web[0]).getLastLoadedUrl() != null));
		playWebView(web[0]);
	}

	/** Does the WebView's part: requests the page it loaded and starts the redirect target in its client. */
	static void playWebView(WebView view) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(shadowOf(view).getLastLoadedUrl()).openConnection();
		c.setInstanceFollowRedirects(false);
		String location = c.getHeaderField("Location");
		c.disconnect();
		shadowOf(view).getWebViewClient().onPageStarted(view, location, null);
	}
}

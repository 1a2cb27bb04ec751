/*
 * Drives the screens for binding and changing an account's phone, and the username and phone steps
 * of a third-party account, against the test server in Robot.server. The tests read SMS codes and
 * user records straight from that server instead of from a phone. Raw service calls through get
 * set up server state, thirdParty makes an account the way the sign-in would, and bind walks the
 * two-step phone then code flow. The LastWebView shadow, installed for the whole class by @Config,
 * records each WebView that loads a URL, so a test can reach one that no layout holds.
 */
package com.elretor.jkty;

import static com.elretor.jkty.LoginTest.dialog;
import static com.elretor.jkty.LoginTest.playWebView;
import static com.elretor.jkty.MineTest.toast;
import static com.elretor.jkty.ProfileTest.text;
import static com.elretor.jkty.RegisterTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.elretor.jkty.ui.activity.BindMobileActivity;
import com.elretor.jkty.ui.activity.BindMobileCodeActivity;
import com.elretor.jkty.ui.activity.BindUserNameActivity;
import com.elretor.jkty.ui.activity.MainActivity;
import com.elretor.jkty.ui.activity.ModifyInfoActivity;
import com.elretor.jkty.ui.activity.UbindPhoneCodeActivity;
import com.elretor.jkty.utils.SharedPeferencesUtils;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/** Binding and changing the account's phone; third-party accounts picking a username and binding a phone. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BindPhoneTest.LastWebView.class)
public class BindPhoneTest {

	static {
		// Asks for the server's URL once, as the class loads and ahead of every test in it; the
		// returned value is discarded.
		Robot.server.url();
	}

	/** Keeps the last WebView that loaded a URL, so the test can reach the detached one BindUserNameActivity makes. */
	@Implements(WebView.class)
	public static class LastWebView extends ShadowWebView {
		/**
		 * Static, so a test can read it after a click with no reference to the activity; each load
		 * overwrites it, and a test clears it to null before the step it waits on.
		 */
		static WebView last;

		@Implementation
		@Override
		protected void loadUrl(String url) {
			// realView is the WebView this shadow stands behind, whether or not it is attached to
			// a layout.
			last = (WebView) realView;
			super.loadUrl(url);
		}
	}

	static void get(String action) throws Exception {
		// The action is appended as is, so callers put extra query parameters after it, already
		// joined with &; the values used here are plain ASCII.
		try (InputStream in = new URL(Robot.server.url() + "/api/app/service.php?action=" + action).openStream()) {
			// Reads the whole body so the server has answered before the caller goes on to its
			// next step.
			in.readAllBytes();
		}
	}

	/** A third-party account as the sign-in would make it (otherPartyJoin). */
	static Map<String, String> thirdParty(String key, String name) throws Exception {
		get("otherPartyJoin&key=" + key + "&ptype=qq&name=" + name + "&head=");
		// The server's record for that name, whose uid and unique_key fields the tests later
		// compare with.
		return Robot.server.user(name);
	}

	/** Types the phone on BindMobileActivity, then the SMS code the server sent on the code screen. */
	static BindMobileCodeActivity bind(BindMobileActivity bind, String phone) {
		type(bind, R.id.et_number, phone);
		bind.findViewById(R.id.btn_next).performClick();
		// The code screen started by the next button.
		BindMobileCodeActivity code = Robot.follow(BindMobileCodeActivity.class);
		// The code comes from the server's record for type "bind" and that phone, not from an SMS.
		type(code, R.id.et_code, Robot.server.code("bind", phone));
		code.findViewById(R.id.btn_next).performClick();
		return code;
	}

	@Test
	public void accountWithoutPhoneBindsOne() throws Exception {
		thirdParty("qq-own-1", "dew_drop");
		MineTest.login("dew_drop");
		ModifyInfoActivity info = ProfileTest.open();
		// A freshly joined third-party account has no phone, so the mobile field starts empty.
		assertEquals("", text(info, R.id.tv_user_mobile));
		// With no phone bound, the mobile row leads straight to BindMobileActivity, and no
		// unbinding check comes first.
		info.findViewById(R.id.rl_mobile).performClick();
		bind(Robot.follow(BindMobileActivity.class), "13922220001");
		ModifyInfoActivity shown = Robot.follow(ModifyInfoActivity.class);
		assertTrue(toast("绑定成功"));
		// The field is refreshed after the screen comes back, so the test polls instead of reading
		// it once.
		assertTrue(Robot.waitFor(() -> "13922220001".equals(text(shown, R.id.tv_user_mobile))));
		assertEquals("13922220001", Robot.server.user("dew_drop").get("phone"));
	}

	@Test
	public void boundPhoneIsChanged() throws Exception {
		// an account of its own with a bound phone, as the sign-in and a first binding leave it
		thirdParty("qq-own-4", "hill_fox");
		// The sendCode and userBingPhone calls below leave this account with this phone bound
		// before the app is opened.
		String old = "13922220004";
		get("sendCode&type=bind&phone=" + old);
		get("userBingPhone&code=" + Robot.server.code("bind", old) + "&key=qq-own-4&phone=" + old);
		MineTest.login("hill_fox");
		ModifyInfoActivity info = ProfileTest.open();
		info.findViewById(R.id.rl_mobile).performClick();
		// With a phone bound, the mobile row leads first to the code check for unbinding, which
		// gets the old number as the "mobile" extra.
		UbindPhoneCodeActivity check = Robot.follow(UbindPhoneCodeActivity.class);
		assertEquals(old, check.getIntent().getStringExtra("mobile"));
		// the countdown runs on opening; the code is asked for once it ends
		for (int i = 0; i < 70 && !"重新获取".equals(text(check, R.id.btn_code)); i++) {
			// Each turn moves the main looper one simulated second, and the 20 ms real sleep
			// leaves time for background work; 70 turns cap the wait at 70 simulated seconds.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			Thread.sleep(20);
		}
		check.findViewById(R.id.btn_code).performClick();
		assertTrue(Robot.waitFor(() -> toast("发送成功")));
		// Unbinding checks a code stored under type "dbind", not "bind".
		type(check, R.id.et_code, Robot.server.code("dbind", old));
		check.findViewById(R.id.btn_next).performClick();
		BindMobileActivity bind = Robot.follow(BindMobileActivity.class);
		// The bind screen opens with the old number already typed in.
		assertEquals(old, text(bind, R.id.et_number));
		bind(bind, "13922220002");
		ModifyInfoActivity shown = Robot.follow(ModifyInfoActivity.class);
		assertTrue(Robot.waitFor(() -> "13922220002".equals(text(shown, R.id.tv_user_mobile))));
		assertEquals("13922220002", Robot.server.user("hill_fox").get("phone"));
	}

	@Test
	public void bindStepsRefuseBadInput() {
		// Started directly, with whichPage set to 11 and no account logged in.
		Intent start = new Intent(RuntimeEnvironment.getApplication(), BindMobileActivity.class).putExtra("whichPage", 11);
		BindMobileActivity bind = Robolectric.buildActivity(BindMobileActivity.class, start).setup().get();
		String[] phones = { "", "12345678901", "13800000001" };
		// says[i] is the dialog expected for phones[i]: an empty phone, one that fails the format
		// check, and one the server already holds.
		String[] says = { "手机号码不可以为空", "手机号码格式不正确", "手机号码已经被使用" };
		for (int i = 0; i < phones.length; i++) {
			type(bind, R.id.et_number, phones[i]);
			bind.findViewById(R.id.btn_next).performClick();
			// Copied into a local so the lambda captures a value that does not change.
			String expected = says[i];
			assertTrue(Robot.waitFor(() -> expected.equals(dialog())));
		}
		type(bind, R.id.et_number, "13922220004");
		bind.findViewById(R.id.btn_next).performClick();
		BindMobileCodeActivity code = Robot.follow(BindMobileCodeActivity.class);
		// An empty code is refused at once, so the dialog is read without waiting.
		code.findViewById(R.id.btn_next).performClick();
		assertEquals("验证码输入为空", dialog());
		// The leading "x" makes a wrong code that is still built on the real one, and the server's
		// refusal arrives later, hence the wait.
		type(code, R.id.et_code, "x" + Robot.server.code("bind", "13922220004"));
		code.findViewById(R.id.btn_next).performClick();
		assertTrue(Robot.waitFor(() -> "验证码错误".equals(dialog())));
	}

	@Test
	public void thirdPartyAccountSavesUsernameAndBindsPhone() throws Exception {
		String key = "qq-third-1";
		Map<String, String> u = thirdParty(key, "qq_first");
		// One set of extras serves both screens below, each built on a copy through new
		// Intent(start).setClass.
		Intent start = new Intent().putExtra("whichPage", 4).putExtra("onlyKey", key)
				.putExtra("thirdPhoto", "http://qq.example/head.png").putExtra("thirdNickname", "QQ昵称")
				.putExtra("thirdUniqueKey", u.get("unique_key"));
		BindUserNameActivity name = Robolectric.buildActivity(BindUserNameActivity.class,
				new Intent(start).setClass(RuntimeEnvironment.getApplication(), BindUserNameActivity.class)).setup().get();
		// An empty name, then a name already in use on the server.
		String[] names = { "", "山野行者" };
		String[] says = { "用户名不可以为空", "用户名已经被使用" };
		for (int i = 0; i < names.length; i++) {
			type(name, R.id.et_number, names[i]);
			name.findViewById(R.id.btn_next).performClick();
			String expected = says[i];
			assertTrue(Robot.waitFor(() -> expected.equals(dialog())));
		}
		// Cleared so the wait below sees only a WebView loaded after this click.
		LastWebView.last = null;
		type(name, R.id.et_number, "stream_walker");
		name.findViewById(R.id.btn_next).performClick();
		assertTrue(Robot.waitFor(() -> LastWebView.last != null));
		playWebView(LastWebView.last);
		assertTrue(toast("保存用户名成功！"));
		// The new username belongs to the same uid, so the account was renamed and no second
		// account was made.
		assertEquals(u.get("uid"), Robot.server.user("stream_walker").get("uid"));
		assertStartsMainLoggedIn(name, u.get("unique_key"));

		BindMobileActivity bind = Robolectric.buildActivity(BindMobileActivity.class,
				new Intent(start).setClass(RuntimeEnvironment.getApplication(), BindMobileActivity.class)).setup().get();
		BindMobileCodeActivity code = bind(bind, "13922220003");
		// Here the WebView is in the code screen's layout, so it is found by id and LastWebView is
		// not needed.
		WebView web = (WebView) code.findViewById(R.id.webview);
		assertTrue(Robot.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null));
		playWebView(web);
		assertTrue(toast("绑定成功"));
		assertEquals("13922220003", Robot.server.user("stream_walker").get("phone"));
		assertStartsMainLoggedIn(code, u.get("unique_key"));
	}

	/**
	 * Checks that the next start is MainActivity on page 0, and that the login flag, the account
	 * key and the nickname from the starting extras were saved.
	 */
	static void assertStartsMainLoggedIn(Activity act, String key) {
		Intent main = Robot.nextStarted();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals(0, main.getIntExtra("whichPage", -1));
		assertTrue(SharedPeferencesUtils.getBoolean(act, "is_logined", false));
		assertEquals(key, SharedPeferencesUtils.getString(act, "uniqueKey", ""));
		assertEquals("QQ昵称", SharedPeferencesUtils.getString(act, "nickName", ""));
	}
}

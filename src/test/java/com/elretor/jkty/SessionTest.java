/*
 * Drives the app's session handling through Robolectric against the test server held by Robot.
 * Each test seeds the login keys in shared preferences (is_logined, account, password, uniqueKey),
 * starts a screen, and then checks what the app writes back or starts next. Auto-login is checked
 * through the receiver registered for a custom broadcast action. Log-out goes through the settings
 * exit button, login on demand through WebActivity's WebView client, and the nav items through two
 * starts of SplashActivity. The preference keys are the app's own, so each key here has to match
 * the name the app reads.
 */
package com.elretor.jkty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.elretor.jkty.ui.activity.MainActivity;
import com.elretor.jkty.ui.activity.SettingActivity;
import com.elretor.jkty.ui.activity.SplashActivity;
import com.elretor.jkty.ui.activity.UserGuideActivity;
import com.elretor.jkty.ui.activity.WebActivity;
import com.elretor.jkty.utils.PromptManager;
import com.elretor.jkty.utils.SharedPeferencesUtils;
import com.elretor.jkty.wxapi.WXEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The session: auto-login at start, log out, login asked by a web page, nav items kept for the next start. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {

	static {
		// Runs once when the class loads, so whatever Robot.server sets up on its first call is
		// done before the first activity is built.
		Robot.server.url();
	}

	/**
	 * Robolectric gives each test a fresh application with empty preferences, so every test seeds
	 * the keys it needs.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void startLogsInAgainWithTheSavedLogin() throws Exception {
		// These three keys together make a saved login, which the test expects SplashActivity to
		// use for logging in again without any input.
		SharedPeferencesUtils.saveBoolean(app, "is_logined", true);
		SharedPeferencesUtils.saveString(app, "account", LoginTest.PHONE);
		SharedPeferencesUtils.saveString(app, "password", LoginTest.PSW);
		Robolectric.buildActivity(SplashActivity.class).setup();
		// get(0) needs at least one receiver registered for the custom action; an empty list
		// throws IndexOutOfBoundsException rather than failing an assertion.
		LoginTest.passLoginPage(shadowOf(RuntimeEnvironment.getApplication())
				.getReceiversForIntent(new Intent("android.intent.action.MY_BROADCAST")).get(0));
		// The login counts as done only when the uniqueKey saved on the phone equals the
		// unique_key the server holds for that user.
		assertEquals(Robot.server.user(LoginTest.PHONE).get("unique_key"),
				SharedPeferencesUtils.getString(app, "uniqueKey", ""));
	}

	@Test
	public void logOutClearsTheLoginAndOpensTheMainScreen() {
		SharedPeferencesUtils.saveBoolean(app, "is_logined", true);
		SharedPeferencesUtils.saveString(app, "account", LoginTest.PHONE);
		SharedPeferencesUtils.saveString(app, "password", LoginTest.PSW);
		// uniqueKey is seeded as well, so the settings screen opens as a fully logged-in user and
		// log-out has all four keys to clear.
		SharedPeferencesUtils.saveString(app, "uniqueKey", Robot.server.user(LoginTest.PHONE).get("unique_key"));
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		setting.findViewById(R.id.btn_exit).performClick();
		Intent main = Robot.nextStarted();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		// The default of -1 tells a missing extra apart from page 0.
		assertEquals(0, main.getIntExtra("whichPage", -1));
		assertEquals("退出成功", ShadowToast.getTextOfLatestToast());
		assertFalse(SharedPeferencesUtils.getBoolean(app, "is_logined", false));
		// An empty default means a removed key and a key set to "" both pass, so these checks
		// accept either way of clearing.
		assertEquals("", SharedPeferencesUtils.getString(app, "uniqueKey", ""));
		assertEquals("", SharedPeferencesUtils.getString(app, "account", ""));
		assertEquals("", SharedPeferencesUtils.getString(app, "password", ""));
		// The version is kept after log-out; StartTest shows that a saved current version is what
		// skips the user guide at the next start.
		assertEquals(PromptManager.getCurrentVersion(app), SharedPeferencesUtils.getString(app, "version", ""));
	}

	@Test
	public void webPageAskingForLoginOpensTheLoginScreen() throws Exception {
		WebActivity page = Robolectric.buildActivity(WebActivity.class,
				new Intent().putExtra("loadUrl", Robot.server.url() + "/forum.php?mod=viewthread&tid=1")).setup().get();
		WebView web = (WebView) page.findViewById(R.id.content_view);
		// The client is called directly, as a WebView would call it when the page follows the
		// site's login link.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
				Robot.server.url() + "/member.php?mod=logging&action=login&referer=forum.php");
		ShadowActivity.IntentForResult asked = shadowOf(page).getNextStartedActivityForResult();
		// The login screen is started for a result with request code 1003, so its answer comes
		// back to the web page that asked.
		assertEquals(1003, asked.requestCode);
		assertEquals(WXEntryActivity.class.getName(), asked.intent.getComponent().getClassName());
		WXEntryActivity login = Robolectric.buildActivity(WXEntryActivity.class, asked.intent).setup().get();
		LoginTest.logIn(login, LoginTest.PHONE, LoginTest.PSW);
		LoginTest.passLoginPage(login);
		// The assertion fails if Robot.waitFor gives up before the login screen finishes.
		assertTrue(Robot.waitFor(login::isFinishing));
		assertTrue(SharedPeferencesUtils.getBoolean(app, "is_logined", false));
	}

	@Test
	public void navItemsFromTheServerNameTheHomeTabsAtTheNextStart() {
		Robolectric.buildActivity(SplashActivity.class).setup();
		// On the first start the nav items are fetched and saved under navInfos; the test polls
		// until the saved string is non-empty.
		assertTrue(Robot.waitFor(() -> !SharedPeferencesUtils.getString(app, "navInfos", "").isEmpty()));
		assertEquals(UserGuideActivity.class.getName(), Robot.nextStarted().getComponent().getClassName());
		// The second start reads the saved items instead of fetching them again.
		Robolectric.buildActivity(SplashActivity.class).setup();
		MainActivity main = Robot.follow(MainActivity.class);
		Robot.settle();
		ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.tpi_indicator)).getChildAt(0);
		// These names differ from the built-in tabs checked in StartTest, so a match shows the
		// saved server items replaced the defaults.
		String[] names = { "户外", "学习", "露营", "运动", "论坛", "活动", "视频" };
		assertEquals(names.length, tabs.getChildCount());
		for (int i = 0; i < names.length; i++) {
			assertEquals(names[i], ((TextView) tabs.getChildAt(i)).getText().toString());
		}
	}
}

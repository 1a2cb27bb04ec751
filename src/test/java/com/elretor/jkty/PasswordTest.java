/*
 * Robolectric tests of password recovery and of changing the password in the settings, all for the
 * seed account with PHONE. Recovery goes through three screens: phone, the SMS code that the
 * server issued, and the new password; it ends by logging in with that password. The change test
 * types the seed password "abc123" as the old one, while the recovery test replaces it. Because of
 * that, alphabetical order is fixed so that changePasswordInTheSettings runs before
 * findPasswordThenLogInWithTheNewOne; the validation test only reads. Server replies are awaited
 * with Robot.waitFor, while dialogs from local checks are read at once.
 */
package com.elretor.jkty;

import static com.elretor.jkty.LoginTest.dialog;
import static com.elretor.jkty.RegisterTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.elretor.jkty.ui.activity.FindPSWActivity;
import com.elretor.jkty.ui.activity.FindPSWCodeActivity;
import com.elretor.jkty.ui.activity.FindPSWMobileActivity;
import com.elretor.jkty.ui.activity.MainActivity;
import com.elretor.jkty.ui.activity.ModifyPSWActivity;
import com.elretor.jkty.ui.activity.SettingActivity;
import com.elretor.jkty.utils.PromptManager;
import com.elretor.jkty.utils.SharedPeferencesUtils;
import com.elretor.jkty.wxapi.WXEntryActivity;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Find a forgotten password by SMS code, and change the password in the settings (seed user climber). */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the change starts from the seed password
public class PasswordTest {

	static {
		// Loading Robot starts the shared server before any test runs.
		Robot.server.url();
	}

	/**
	 * The seed account's phone, whose seed password is "abc123".
	 */
	static final String PHONE = "15900000003";

	@Test
	public void changePasswordInTheSettings() {
		// A session here needs only the logged-in flag and the server's unique key; no account or
		// password is stored.
		SharedPeferencesUtils.saveBoolean(RuntimeEnvironment.getApplication(), "is_logined", true);
		SharedPeferencesUtils.saveString(RuntimeEnvironment.getApplication(), "uniqueKey",
				Robot.server.user(PHONE).get("unique_key"));
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		setting.findViewById(R.id.rl_modify_psw).performClick();
		ModifyPSWActivity modify = Robot.follow(ModifyPSWActivity.class);
		// A wrong old password passes the local checks, so the refusal comes as a dialog after the
		// server answers.
		type(modify, R.id.et_old, "abc124");
		type(modify, R.id.et_psw, "climb789");
		type(modify, R.id.et_rpsw, "climb789");
		modify.findViewById(R.id.btn_complete).performClick();
		assertTrue(Robot.waitFor(() -> "原密码错误".equals(dialog())));
		type(modify, R.id.et_old, "abc123");
		modify.findViewById(R.id.btn_complete).performClick();
		// On success the screen finishes itself, so waiting for isFinishing waits for the server's
		// reply.
		assertTrue(Robot.waitFor(modify::isFinishing));
		assertEquals("密码修改成功！", ShadowToast.getTextOfLatestToast());
		// The server stores the MD5 of the password, not the text.
		assertEquals(PromptManager.md5("climb789"), Robot.server.user(PHONE).get("pwd"));
	}

	@Test
	public void findPasswordThenLogInWithTheNewOne() throws Exception {
		// whichPage 3 travels through every step; it comes back as the extra of the MainActivity
		// intent at the end.
		FindPSWMobileActivity mobile = Robolectric.buildActivity(FindPSWMobileActivity.class,
				new Intent().putExtra("whichPage", 3)).setup().get();
		type(mobile, R.id.et_number, PHONE);
		mobile.findViewById(R.id.btn_next).performClick();
		FindPSWCodeActivity code = Robot.follow(FindPSWCodeActivity.class);
		// The server hands out the code it issued for the "bkpwd" purpose and this phone, as the
		// SMS would.
		type(code, R.id.et_code, Robot.server.code("bkpwd", PHONE));
		code.findViewById(R.id.btn_next).performClick();
		FindPSWActivity find = Robot.follow(FindPSWActivity.class);
		// an '&' in the password reaches the server whole when logging in
		type(find, R.id.et_psw, "found&456");
		type(find, R.id.et_rpsw, "found&456");
		find.findViewById(R.id.btn_complete).performClick();
		WXEntryActivity login = Robot.follow(WXEntryActivity.class);
		assertEquals(PromptManager.md5("found&456"), Robot.server.user(PHONE).get("pwd"));
		LoginTest.logIn(login, PHONE, "found&456");
		LoginTest.passLoginPage(login);
		Intent main = Robot.nextStarted();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals(3, main.getIntExtra("whichPage", 0));
		// The login screen keeps the password as typed, '&' included.
		assertEquals("found&456", SharedPeferencesUtils.getString(login, "password", ""));
	}

	@Test
	public void passwordScreensRefuse() {
		FindPSWMobileActivity mobile = Robolectric.buildActivity(FindPSWMobileActivity.class).setup().get();
		// A number the server doesn't know; the refusal is a dialog after the reply, hence the
		// wait.
		type(mobile, R.id.et_number, "13911119999");
		mobile.findViewById(R.id.btn_next).performClick();
		assertTrue(Robot.waitFor(() -> "手机号码未注册".equals(dialog())));
		FindPSWCodeActivity code = Robolectric.buildActivity(FindPSWCodeActivity.class,
				new Intent().putExtra("mobile", PHONE)).setup().get();
		// An empty code is refused locally before any request, so the dialog is read without
		// waiting.
		code.findViewById(R.id.btn_next).performClick();
		assertEquals("验证码不可以为空", dialog());
		// A wrong code reaches the server, and its refusal shows as a toast, not a dialog.
		type(code, R.id.et_code, "0");
		code.findViewById(R.id.btn_next).performClick();
		assertTrue(Robot.waitFor(() -> "验证失败".equals(ShadowToast.getTextOfLatestToast())));

		FindPSWActivity find = Robolectric.buildActivity(FindPSWActivity.class).setup().get();
		// Each row fails only the first check it reaches: for example "12345" twice passes both
		// emptiness checks and stops at the format rule, because five characters are below the
		// six-character minimum.
		String[][] findCases = { { "", "", "密码不可以为空" }, { "123456", "", "确认密码不可以为空" },
				{ "12345", "12345", "密码格式不正确" }, { "123456", "1234567", "两次密码不一致" } };
		for (String[] c : findCases) {
			type(find, R.id.et_psw, c[0]);
			type(find, R.id.et_rpsw, c[1]);
			find.findViewById(R.id.btn_complete).performClick();
			assertEquals(c[2], dialog());
		}
		ModifyPSWActivity modify = Robolectric.buildActivity(ModifyPSWActivity.class).setup().get();
		// An old password of "x" passes its emptiness check, which is all the local validation
		// does with it; the other fields then decide the message.
		String[][] modifyCases = { { "", "123456", "123456", "旧密码输入为空" }, { "x", "", "", "新密码输入为空" },
				{ "x", "123456", "", "确认密码输入为空" }, { "x", "12345", "12345", "密码格式不正确" },
				{ "x", "123456", "1234567", "两次密码输入不一致" } };
		for (String[] c : modifyCases) {
			type(modify, R.id.et_old, c[0]);
			type(modify, R.id.et_psw, c[1]);
			type(modify, R.id.et_rpsw, c[2]);
			modify.findViewById(R.id.btn_complete).performClick();
			assertEquals(c[3], dialog());
		}
	}
}

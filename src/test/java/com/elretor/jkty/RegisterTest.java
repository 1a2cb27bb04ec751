/*
 * Robolectric tests of registration through its three screens: phone, SMS code, then nickname and
 * password. They end logged in on MainActivity with the session saved in preferences. The phone
 * and code move forward as intent extras, so RegisterActivity can also be built directly with
 * those extras. Local format checks show their dialog at once. Refusals that depend on the server
 * (phone already taken, wrong code, nickname in use) are awaited with Robot.waitFor.
 */
package com.elretor.jkty;

import static com.elretor.jkty.LoginTest.dialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.elretor.jkty.ui.activity.MainActivity;
import com.elretor.jkty.ui.activity.RegisterActivity;
import com.elretor.jkty.ui.activity.RegisterCodeActivity;
import com.elretor.jkty.ui.activity.RegisterMobileActivity;
import com.elretor.jkty.utils.PromptManager;
import com.elretor.jkty.utils.SharedPeferencesUtils;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Register in three steps: phone, SMS code, nickname and password; then logged in. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

	static {
		// Loading Robot starts the shared server before any test runs.
		Robot.server.url();
	}

	@Test
	public void registerCreatesTheAccountAndLogsIn() throws Exception {
		// A number with no seed account, so registering it succeeds.
		String phone = "13911110001";
		RegisterMobileActivity mobile = Robolectric.buildActivity(RegisterMobileActivity.class,
				new Intent().putExtra("whichPage", 3)).setup().get();
		// A seed account's phone, refused by the server as already registered.
		type(mobile, R.id.et_number, "13800000001");
		mobile.findViewById(R.id.btn_next).performClick();
		assertTrue(Robot.waitFor(() -> "手机号码已注册".equals(dialog())));
		type(mobile, R.id.et_number, phone);
		mobile.findViewById(R.id.btn_next).performClick();
		RegisterCodeActivity code = Robot.follow(RegisterCodeActivity.class);
		// A wrong code is reported as a dialog after the server answers.
		type(code, R.id.et_code, "0");
		code.findViewById(R.id.btn_next).performClick();
		assertTrue(Robot.waitFor(() -> "发送失败".equals(dialog())));
		// The code the server issued for the "reg" purpose and this phone.
		type(code, R.id.et_code, Robot.server.code("reg", phone));
		code.findViewById(R.id.btn_next).performClick();
		RegisterActivity register = Robot.follow(RegisterActivity.class);
		// back to the code step and on again: the phone goes along
		register.findViewById(R.id.btn_back).performClick();
		code = Robot.follow(RegisterCodeActivity.class);
		// Going back means the code step has to pass again before RegisterActivity reopens.
		type(code, R.id.et_code, Robot.server.code("reg", phone));
		code.findViewById(R.id.btn_next).performClick();
		register = Robot.follow(RegisterActivity.class);
		type(register, R.id.et_nick, "trail0001");
		// a password with '&' and '%' is stored whole
		type(register, R.id.et_psw, "trail&12%41");
		type(register, R.id.et_rpsw, "trail&12%41");
		register.findViewById(R.id.btn_register).performClick();
		// Registering logs in as well; MainActivity is the next started screen.
		LoginTest.passLoginPage(register);
		assertEquals(MainActivity.class.getName(), Robot.nextStarted().getComponent().getClassName());
		Map<String, String> user = Robot.server.user(phone);
		assertEquals("trail0001", user.get("username"));
		// The server keeps the MD5 of the password, with '&' and '%' included.
		assertEquals(PromptManager.md5("trail&12%41"), user.get("pwd"));
		assertTrue(SharedPeferencesUtils.getBoolean(register, "is_logined", false));
		assertEquals(phone, SharedPeferencesUtils.getString(register, "account", ""));
		assertEquals(user.get("unique_key"), SharedPeferencesUtils.getString(register, "uniqueKey", ""));
	}

	@Test
	public void phoneChecks() {
		RegisterMobileActivity mobile = Robolectric.buildActivity(RegisterMobileActivity.class).setup().get();
		// An empty number is refused locally, so the dialog is read without waiting.
		mobile.findViewById(R.id.btn_next).performClick();
		assertEquals("请先输入手机号码！", dialog());
		// the format: 11 digits, 1 then 3, 5, 7 or 8
		for (String bad : new String[] { "1391111000", "139111100011", "12911110001", "1391111000a" }) {
			type(mobile, R.id.et_number, bad);
			mobile.findViewById(R.id.btn_next).performClick();
			assertEquals(bad, "输入的手机号码格式不正确！", dialog());
		}
	}

	@Test
	public void nicknameAndPasswordChecks() {
		String phone = "13911110003";
		// Building this screen directly with the extras the code step would pass skips the first
		// two steps; the code "0" is never checked by the loop.
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, new Intent()
				.putExtra("registerMobile", phone).putExtra("registerCode", "0")).setup().get();
		// Checks run in order: nickname empty, nickname with a space, password empty, password
		// length (5 and 21 fail), confirmation empty, mismatch. Each row fails only the first
		// check it reaches.
		String[][] cases = { { "", "", "", "昵称为空" }, { "trail 3", "", "", "昵称包含空格" },
				{ "trail3", "", "", "密码为空" }, { "trail3", "12345", "12345", "密码格式不正确" },
				{ "trail3", "123456789012345678901", "123456789012345678901", "密码格式不正确" },
				{ "trail3", "123456", "", "确认密码为空" }, { "trail3", "123456", "1234567", "两次密码输入不一致" } };
		for (String[] c : cases) {
			type(register, R.id.et_nick, c[0]);
			type(register, R.id.et_psw, c[1]);
			type(register, R.id.et_rpsw, c[2]);
			register.findViewById(R.id.btn_register).performClick();
			assertEquals(c[0] + "/" + c[1] + "/" + c[2], c[3], dialog());
		}
		// a taken nickname is refused by the server; the password bounds 6 and 20 pass
		type(register, R.id.et_nick, "climber");
		type(register, R.id.et_psw, "12345678901234567890");
		type(register, R.id.et_rpsw, "12345678901234567890");
		register.findViewById(R.id.btn_register).performClick();
		assertTrue(Robot.waitFor(() -> "昵称已经被使用！".equals(ShadowToast.getTextOfLatestToast())));
		// The refused registration leaves no account on the server for this phone.
		assertEquals(null, Robot.server.user(phone));
	}

	/**
	 * Sets the text directly rather than typing it key by key.
	 */
	static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}
}

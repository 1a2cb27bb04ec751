/*
 * Robolectric tests of ModifyInfoActivity, the profile screen, for seed users that MineTest.login
 * sets up. open waits until the server's profile has filled the nickname. edit drives one
 * MyDetailInfoActivity round trip: tap a row, type, confirm, and feed the result back to the
 * profile screen. The tests cover the fields shown and saved, a save attempted while the server is
 * down, typing an X into the certificate number, head image uploads and their refusal. The last
 * test is a pure check of PromptManager's gender mapping and certificate masking.
 */
package com.elretor.jkty;

import static com.elretor.jkty.MineTest.answer;
import static com.elretor.jkty.MineTest.choose;
import static com.elretor.jkty.MineTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.elretor.jkty.ui.activity.MainActivity;
import com.elretor.jkty.ui.activity.ModifyInfoActivity;
import com.elretor.jkty.ui.activity.MyDetailInfoActivity;
import com.elretor.jkty.utils.PromptManager;
import com.elretor.jkty.utils.SharedPeferencesUtils;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The profile screen: fields, save, head image. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	static {
		// Loading Robot starts the shared server before any test runs.
		Robot.server.url();
	}

	/** Opens the profile (as the mine tab's head button does) once it has loaded. */
	static ModifyInfoActivity open() {
		// The nickname only fills in once the profile request has answered; callers rely on that
		// before reading other fields.
		ModifyInfoActivity info = Robolectric.buildActivity(ModifyInfoActivity.class).setup().get();
		assertTrue(Robot.waitFor(() -> text(info, R.id.tv_nickname).length() > 0));
		return info;
	}

	static String text(Activity act, int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}

	/** Taps a row that opens MyDetailInfoActivity, types, confirms and hands its result back. */
	static MyDetailInfoActivity edit(ModifyInfoActivity info, int row, String input) {
		info.findViewById(row).performClick();
		// The row opens MyDetailInfoActivity for a result; the request intent is kept so its
		// answer can be routed back.
		Intent req = Robot.nextStarted();
		MyDetailInfoActivity detail = Robolectric.buildActivity(MyDetailInfoActivity.class, req).setup().get();
		((EditText) detail.findViewById(R.id.et_detail)).setText(input);
		detail.findViewById(R.id.btn_right).performClick();
		// A rejected input, such as a blank one, leaves the detail screen open with no result; it
		// is returned so the caller can close it.
		if (detail.isFinishing()) {
			shadowOf(info).receiveResult(req, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		}
		return detail;
	}

	@Test
	public void profileChangesAreSavedAndReloaded() {
		MineTest.login("林间小鹿");
		Map<String, String> u = Robot.server.user("林间小鹿");
		ModifyInfoActivity info = open();
		assertEquals(u.get("realname"), text(info, R.id.btn_user_name));
		// The server stores a gender code, and the screen shows the name that getGender maps it
		// to.
		assertEquals(PromptManager.getGender(u.get("gender")), text(info, R.id.btn_user_gender));
		assertEquals(u.get("phone"), text(info, R.id.tv_user_mobile));
		assertEquals(u.get("idcardtype"), text(info, R.id.btn_user_cert_type));
		// The certificate number is shown masked by encryptionStr.
		assertEquals(PromptManager.encryptionStr(u.get("idcard")), text(info, R.id.btn_user_cert));
		info.findViewById(R.id.btn_right).performClick();
		// Saving with nothing changed sends no request and only toasts; the check needs no wait.
		assertTrue(toast("未做修改"));

		// A single space counts as empty input.
		MyDetailInfoActivity detail = edit(info, R.id.rl_name, " ");
		assertEquals("输入内容为空", LoginTest.dialog());
		detail.finish();
		edit(info, R.id.rl_name, "王五");
		edit(info, R.id.rl_cert, "110101199202023456");
		info.findViewById(R.id.rl_gender).performClick();
		choose(R.id.btn_one); // 男
		info.findViewById(R.id.rl_cert_type).performClick();
		choose(R.id.btn_one); // 身份证
		info.findViewById(R.id.btn_right).performClick();
		// The save goes to the server; on success the screen toasts and finishes itself.
		assertTrue(Robot.waitFor(() -> toast("保存成功")));
		assertTrue(info.isFinishing());
		// kept locally: the new values
		String[] keys = { "userName", "gender", "certType", "certificate" }, saved = { "王五", "1", "身份证", "110101199202023456" };
		for (int i = 0; i < keys.length; i++) {
			assertEquals(saved[i], SharedPeferencesUtils.getString(info, keys[i], ""));
		}

		u = Robot.server.user("林间小鹿");
		assertEquals("王五|1|身份证|110101199202023456",
				u.get("realname") + "|" + u.get("gender") + "|" + u.get("idcardtype") + "|" + u.get("idcard"));
		info = open();
		assertEquals("王五", text(info, R.id.btn_user_name));
		assertEquals("男", text(info, R.id.btn_user_gender));
		assertEquals("身份证", text(info, R.id.btn_user_cert_type));
		// 18 characters are masked like any input of six or more: first two, five stars, last two,
		// so 110101199202023456 becomes 11*****56.
		assertEquals("11*****56", text(info, R.id.btn_user_cert));
	}

	@Test
	public void saveBeforeTheProfileLoadedFails() {
		MineTest.login("林间小鹿");
		// With the server down the profile never loads; the finally block restores it for the
		// later tests, which share the same server.
		Robot.server.setDown(true);
		try {
			ModifyInfoActivity info = Robolectric.buildActivity(ModifyInfoActivity.class).setup().get();
			// Gives the failed load time to finish before tapping save.
			Robot.settle();
			info.findViewById(R.id.btn_right).performClick();
			assertTrue(toast("保存失败"));
		} finally {
			Robot.server.setDown(false);
		}
	}

	@Test
	public void certificateNumberTakesAnX() {
		// A seed user with no certificate number yet, so the field starts empty.
		MineTest.login("climber"); // no number yet
		ModifyInfoActivity info = open();
		info.findViewById(R.id.rl_cert).performClick();
		MyDetailInfoActivity detail = Robolectric.buildActivity(MyDetailInfoActivity.class, Robot.nextStarted()).setup().get();
		EditText et = (EditText) detail.findViewById(R.id.et_detail);
		// typed on the keyboard, key by key
		for (KeyEvent key : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents("11010119900101123X".toCharArray())) {
			et.dispatchKeyEvent(key);
		}
		assertEquals("11010119900101123X", et.getText().toString());
	}

	@Test
	public void headFromCameraAndAlbumIsUploaded() throws Exception {
		Robolectric.setupContentProvider(MineTest.MediaProvider.class, MediaStore.AUTHORITY);
		MineTest.login("林间小鹿");
		ModifyInfoActivity info = open();
		String before = Robot.server.user("林间小鹿").get("head");

		info.findViewById(R.id.ll_user_photo).performClick();
		choose(R.id.btn_one); // 拍照
		answer(info, MediaStore.ACTION_IMAGE_CAPTURE, null);
		answer(info, "com.android.camera.action.CROP", null);
		assertTrue(Robot.waitFor(() -> toast("头像上传成功")));
		String camera = Robot.server.user("林间小鹿").get("head");
		assertNotEquals(before, camera);
		assertEquals(camera, SharedPeferencesUtils.getString(info, "photoUrl", ""));

		// Clears the camera upload's toast, so the album wait below cannot succeed on the old one.
		ShadowToast.reset();
		info.findViewById(R.id.ll_user_photo).performClick();
		choose(R.id.btn_two); // 从相册选择
		answer(info, Intent.ACTION_GET_CONTENT, new Intent());
		assertTrue(Robot.waitFor(() -> toast("头像上传成功")));
		String album = Robot.server.user("林间小鹿").get("head");
		assertNotEquals(camera, album);
		assertEquals(album, SharedPeferencesUtils.getString(info, "photoUrl", ""));
	}

	@Test
	public void uploadsRefusedByTheServerSayFailed() throws Exception {
		MineTest.login("林间小鹿");
		// Replaces the key that login saved, so the server refuses both uploads.
		SharedPeferencesUtils.saveString(RuntimeEnvironment.getApplication(), "uniqueKey", "stale");
		ModifyInfoActivity info = Robolectric.buildActivity(ModifyInfoActivity.class).setup().get();
		info.findViewById(R.id.ll_user_photo).performClick();
		choose(R.id.btn_two);
		answer(info, Intent.ACTION_GET_CONTENT, new Intent());
		assertTrue(Robot.waitFor(() -> toast("头像上传失败")));

		// Opens the mine tab with the same stale key, so the background upload is refused too.
		MainActivity main = MineTest.openMine();
		main.findViewById(R.id.rl_bg).performClick();
		choose(R.id.btn_two);
		answer(main, Intent.ACTION_GET_CONTENT, new Intent());
		assertTrue(Robot.waitFor(() -> toast("背景上传失败")));
	}

	@Test
	public void genderAndCertificateMapping() {
		// getGender maps both ways: "1" to the male name and back, "2" to female, "0" to
		// undisclosed. An empty string gives null.
		String[] codes = { "1", "2", "0" }, names = { "男", "女", "保密" };
		for (int i = 0; i < codes.length; i++) {
			assertEquals(names[i], PromptManager.getGender(codes[i]));
			assertEquals(codes[i], PromptManager.getGender(names[i]));
		}
		assertNull(PromptManager.getGender(""));
		// Worked cases: a single character becomes "*", two keep the first ("1*"), three to five
		// keep both ends and star the middle ("1**4"). Six or more keep two characters at each end
		// around exactly five stars ("123456" gives "12*****56").
		String[] certs = { "", "1", "12", "123", "1234", "12345", "123456", "E12345678" };
		String[] shown = { "", "*", "1*", "1*3", "1**4", "1***5", "12*****56", "E1*****78" };
		for (int i = 0; i < certs.length; i++) {
			assertEquals(shown[i], PromptManager.encryptionStr(certs[i]));
		}
	}
}

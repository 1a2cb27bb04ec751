/*
 * Robolectric tests of MainActivity's mine tab, run against the ClubServer that Robot starts.
 * login writes the preferences a logged-in session reads, openMine gets past the splash onto the
 * tab, choose taps a button of the latest dialog, and answer stands in for the camera, crop or
 * gallery app the screen started for a result. The tests check three things: the header before and
 * after a real login, the shortcut rows that open WebActivity pages, and the background image.
 * That image is changed through camera plus crop or through the gallery, then uploaded and stored
 * on both the server and the device.
 */
package com.elretor.jkty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.elretor.jkty.common.WebUrls;
import com.elretor.jkty.ui.activity.MainActivity;
import com.elretor.jkty.ui.activity.SplashActivity;
import com.elretor.jkty.ui.activity.WebActivity;
import com.elretor.jkty.utils.PromptManager;
import com.elretor.jkty.utils.SharedPeferencesUtils;
import com.elretor.jkty.wxapi.WXEntryActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The mine tab: header and counts, its web shortcuts, the background image. */
@RunWith(RobolectricTestRunner.class)
public class MineTest {

	static {
		// Reading Robot.server loads Robot, whose static initializer starts the server, so it is
		// up before any test here runs; the url() result itself is not used.
		Robot.server.url();
	}

	/** Saves what the login screen saves for this user, by phone or name (no password: no auto login). */
	static void login(String who) {
		// a phone with its card: unmounted, the app would save images under the host's /data
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Context app = RuntimeEnvironment.getApplication();
		// The server's seed record for the user, keyed by its column names; these values become
		// the session preferences below.
		Map<String, String> u = Robot.server.user(who);
		SharedPeferencesUtils.saveBoolean(app, "is_logined", true);
		// The phone goes into both "account" and "mobile".
		SharedPeferencesUtils.saveString(app, "account", u.get("phone"));
		SharedPeferencesUtils.saveString(app, "uniqueKey", u.get("unique_key"));
		SharedPeferencesUtils.saveString(app, "nickName", u.get("username"));
		SharedPeferencesUtils.saveString(app, "photoUrl", u.get("head"));
		// The background test compares the server's bgimg against this stored value after an
		// upload.
		SharedPeferencesUtils.saveString(app, "bgUrl", u.get("bgimg"));
		SharedPeferencesUtils.saveString(app, "mobile", u.get("phone"));
	}

	/** Launches the app (not the first time) and opens the mine tab. */
	static MainActivity openMine() {
		Context app = RuntimeEnvironment.getApplication();
		// Storing the running version as the saved one is what makes this launch count as not the
		// first.
		SharedPeferencesUtils.saveString(app, "version", PromptManager.getCurrentVersion(app));
		// setup() takes the splash through create, start and resume; the MainActivity it starts is
		// picked up on the next line by Robot.follow, which waits for the started intent and
		// checks its class.
		Robolectric.buildActivity(SplashActivity.class).setup();
		MainActivity main = Robot.follow(MainActivity.class);
		((RadioButton) main.findViewById(R.id.rb_mine)).performClick();
		// Runs the work that the tab switch posted to the main looper before any caller reads the
		// tab's views.
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	/** Taps a button of the bottom dialog that is showing. */
	static void choose(int button) {
		// btn_one and btn_two are the dialog's two choices; the callers' inline comments mark
		// camera (or the first option) and album.
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
	}

	/**
	 * Plays the other app (camera, crop, gallery) that the activity started for a result: writes a PNG
	 * to the Uri it was given and answers OK with data. (Robolectric's MediaStore.Images.Media.getBitmap,
	 * which the app reads it with, gives a 100x100 bitmap whatever the file holds.)
	 */
	static void answer(Activity act, String action, Intent data) throws Exception {
		// The request the activity issued; answering with this same intent lets receiveResult
		// route the result to the matching request.
		Intent req = Robot.nextStarted();
		assertEquals(action, req.getAction());
		// The path of this Uri is opened as a file, so the activity is expected to have passed a
		// file: Uri as EXTRA_OUTPUT.
		Uri out = req.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (FileOutputStream f = new FileOutputStream(out.getPath())) {
			// The 98x98 size is not checked anywhere, since the app reads the image back as
			// 100x100 whatever the file holds.
			Bitmap.createBitmap(98, 98, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, f);
		}
		// Camera and crop answers carry null data, while gallery answers carry an empty Intent.
		shadowOf(act).receiveResult(req, Activity.RESULT_OK, data);
	}

	/** The phone's media provider, as far as a camera intent needs it: scanFile gives the file's Uri back. */
	public static class MediaProvider extends ContentProvider {
		public boolean onCreate() { return true; }
		/**
		 * The method name is ignored, so every call gets the same answer: the arg path wrapped as
		 * a file: Uri under EXTRA_STREAM.
		 */
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}
		/**
		 * The remaining operations are inert: no cursor, no type, no inserted Uri and zero rows
		 * changed.
		 */
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	/**
	 * Calling equals on the expected text makes a null latest toast give false instead of
	 * throwing.
	 */
	static boolean toast(String text) {
		return text.equals(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void headerShowsLoginThenNicknameAndCounts() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		SharedPeferencesUtils.saveString(app, "version", PromptManager.getCurrentVersion(app));
		Robolectric.buildActivity(SplashActivity.class).setup();
		// The controller is kept so that the same MainActivity can later be paused, handed a new
		// intent and resumed.
		ActivityController<MainActivity> running = Robolectric.buildActivity(MainActivity.class, Robot.nextStarted()).setup();
		MainActivity main = running.get();
		main.findViewById(R.id.rb_mine).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.findViewById(R.id.rl_bg_unlogin).isShown());
		main.findViewById(R.id.btn_unlogin).performClick();
		Intent login = Robot.nextStarted();
		assertEquals(WXEntryActivity.class.getName(), login.getComponent().getClassName());
		// The login screen is told which page it came from; the value 3 returns with the intent
		// that brings main back.
		assertEquals(3, login.getIntExtra("whichPage", 0));

		// logs in on that screen, which brings the running main screen back on its mine tab
		running.pause();
		WXEntryActivity screen = Robolectric.buildActivity(WXEntryActivity.class, login).setup().get();
		LoginTest.logIn(screen, "13800000001", "123456");
		LoginTest.passLoginPage(screen);
		// The intent started after login goes to the existing MainActivity through onNewIntent
		// rather than creating a new one, so the views found earlier stay valid.
		running.newIntent(Robot.nextStarted()).resume();
		assertTrue(main.findViewById(R.id.rl_bg).isShown());
		assertEquals(View.GONE, main.findViewById(R.id.rl_bg_unlogin).getVisibility());
		assertEquals("山野行者", ((TextView) main.findViewById(R.id.tv_nickname)).getText().toString());
		View end = main.findViewById(R.id.tv_end);
		// The counts come from the server in the background; the loop below reads all three badges
		// only once tv_end shows.
		assertTrue(Robot.waitFor(() -> end.isShown()));
		int[] badges = { R.id.tv_wait_pay, R.id.tv_regist, R.id.tv_end };
		String[] counts = { "1", "2", "1" };
		for (int i = 0; i < badges.length; i++) {
			assertTrue(main.findViewById(badges[i]).isShown());
			assertEquals(counts[i], ((TextView) main.findViewById(badges[i])).getText().toString());
		}
		// The follow, fans and activity counts are not asserted on screen; the test only checks
		// that they are kept in preferences.
		assertEquals(2, SharedPeferencesUtils.getInt(main, "follow", 0));
		assertEquals(2, SharedPeferencesUtils.getInt(main, "fans", 0));
		assertEquals(4, SharedPeferencesUtils.getInt(main, "activity", 0));
	}

	@Test
	public void shortcutsOpenTheirPages() {
		MainActivity main = openMine();
		// rows and urls are paired by index: clicking rows[i] must open WebActivity with urls[i]
		// as loadUrl.
		int[] rows = { R.id.rl_all_order, R.id.ll_wait_pay, R.id.ll_regist, R.id.ll_end, R.id.rl_my_post,
				R.id.rl_my_activity, R.id.rl_my_favorites, R.id.rl_my_integral, R.id.rl_my_message };
		String[] urls = { WebUrls.ALL_ACTIVITY, WebUrls.WAIT_PAY, WebUrls.REGISTED, WebUrls.END, WebUrls.MYPOST,
				WebUrls.MY_ACTIVITY, WebUrls.MY_FAVORITES, WebUrls.MY_INTEGRAL, WebUrls.MY_MESSAGE };
		for (int i = 0; i < rows.length; i++) {
			main.findViewById(rows[i]).performClick();
			// nextStarted consumes the intent, so each pass of the loop sees only the page its own
			// click opened.
			Intent page = Robot.nextStarted();
			assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
			assertEquals(urls[i], page.getStringExtra("loadUrl"));
		}
	}

	@Test
	public void backgroundFromCameraAndAlbumIsUploadedAndShown() throws Exception {
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
		login("林间小鹿");
		MainActivity main = openMine();
		View bg = main.findViewById(R.id.rl_bg);
		String before = Robot.server.user("林间小鹿").get("bgimg");

		// camera closed: no crop; crop closed: no upload
		bg.performClick();
		choose(R.id.btn_one);
		shadowOf(main).receiveResult(Robot.nextStarted(), Activity.RESULT_CANCELED, null);
		// No wait is needed: a cancelled camera result starts the crop synchronously or not at
		// all, and here it must not.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		bg.performClick();
		choose(R.id.btn_one);
		answer(main, MediaStore.ACTION_IMAGE_CAPTURE, null);
		shadowOf(main).receiveResult(Robot.nextStarted(), Activity.RESULT_CANCELED, null);
		// Lets any upload that could have started run to completion before the server value and
		// toast are checked.
		Robot.settle();
		assertEquals(before, Robot.server.user("林间小鹿").get("bgimg"));
		assertFalse(toast("背景上传成功"));

		bg.performClick();
		choose(R.id.btn_one); // 拍照
		answer(main, MediaStore.ACTION_IMAGE_CAPTURE, null);
		answer(main, "com.android.camera.action.CROP", null);
		assertTrue(Robot.waitFor(() -> toast("背景上传成功")));
		String camera = Robot.server.user("林间小鹿").get("bgimg");
		assertNotEquals(before, camera);
		// After a camera upload the new server URL is also saved locally as bgUrl.
		assertEquals(camera, SharedPeferencesUtils.getString(main, "bgUrl", ""));
		// The image is shown by replacing the view's background with a bitmap once it loads.
		assertTrue(Robot.waitFor(() -> bg.getBackground() instanceof BitmapDrawable));

		// Clears the camera upload's toast, so the album wait below cannot succeed on the old one.
		ShadowToast.reset();
		bg.performClick();
		choose(R.id.btn_two); // 从相册选择
		// The album path has no crop step: one answer is enough to trigger the upload.
		answer(main, Intent.ACTION_GET_CONTENT, new Intent());
		assertTrue(Robot.waitFor(() -> toast("背景上传成功")));
		String album = Robot.server.user("林间小鹿").get("bgimg");
		assertNotEquals(camera, album);
		assertEquals(album, SharedPeferencesUtils.getString(main, "bgUrl", ""));
	}
}

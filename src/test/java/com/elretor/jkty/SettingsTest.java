/*
 * Checks the settings screens: feedback, the update check with its download and install, the about
 * page, and the version comparison behind the update check. Every screen test begins with
 * settings(), which seeds a logged-in seed user and walks from SplashActivity through the main
 * screen's mine tab to SettingActivity. The update tests change the release and the up/down state
 * of the test server that all tests share, so they restore both in a finally block. The last test
 * runs PromptManager.whichBig over tables of version pairs.
 */
package com.elretor.jkty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elretor.jkty.ui.activity.AboutActivity;
import com.elretor.jkty.ui.activity.FeedBackActivity;
import com.elretor.jkty.ui.activity.MainActivity;
import com.elretor.jkty.ui.activity.SettingActivity;
import com.elretor.jkty.ui.activity.SplashActivity;
import com.elretor.jkty.ui.dialog.CommonDialog;
import com.elretor.jkty.ui.dialog.CommonDialog_2;
import com.elretor.jkty.utils.PromptManager;
import com.elretor.jkty.utils.SharedPeferencesUtils;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Settings: feedback, the update check and its download, about; the version rule they use. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	static {
		// Runs once when the class loads, so whatever Robot.server sets up on its first call is
		// done before the first activity is built.
		Robot.server.url();
	}

	/** Logged in as the seed user 13800000001 (read only), started as the launcher does, settings from the mine tab. */
	private static SettingActivity settings() {
		Application app = RuntimeEnvironment.getApplication();
		SharedPeferencesUtils.saveBoolean(app, "is_logined", true);
		// a phone with its card: unmounted, the app would save images under the host's /data
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		SharedPeferencesUtils.saveString(app, "uniqueKey", Robot.server.user("13800000001").get("unique_key"));
		SharedPeferencesUtils.saveString(app, "account", "13800000001");
		SharedPeferencesUtils.saveString(app, "mobile", "13800000001");
		// Saving the current version makes the splash go straight to MainActivity instead of the
		// user guide.
		SharedPeferencesUtils.saveString(app, "version", PromptManager.getCurrentVersion(app));
		Robolectric.buildActivity(SplashActivity.class).setup();
		MainActivity main = Robot.follow(MainActivity.class);
		// The mine tab has to be shown and the looper settled before rl_setting exists to be
		// clicked.
		main.findViewById(R.id.rb_mine).performClick();
		Robot.settle();
		main.findViewById(R.id.rl_setting).performClick();
		return Robot.follow(SettingActivity.class);
	}

	/** The message of the latest dialog while it shows, else null. */
	private static String dialogMessage() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// dialog is null before any dialog is shown; message is null when the latest dialog has no
		// tv_dialog_message view.
		TextView message = dialog == null ? null : (TextView) dialog.findViewById(R.id.tv_dialog_message);
		// The isShowing check keeps a dismissed earlier dialog from being read as the answer to a
		// new click, which the update loop relies on.
		return message != null && dialog.isShowing() ? message.getText().toString() : null;
	}

	@Test
	public void feedbackCountsRefusesEmptyAndSends() {
		settings().findViewById(R.id.rl_feedback).performClick();
		FeedBackActivity feedback = Robot.follow(FeedBackActivity.class);
		EditText content = (EditText) feedback.findViewById(R.id.et_content);
		TextView number = (TextView) feedback.findViewById(R.id.tv_number);
		// The count is taken first because the server is shared, so the test works whatever
		// feedback earlier tests left there.
		int sent = Robot.server.feedbacks().size();
		// Two spaces count as empty: the send is refused and the counter still reads 100
		// characters left.
		content.setText("  ");
		feedback.findViewById(R.id.btn_send).performClick();
		assertEquals("反馈内容为空", ShadowToast.getTextOfLatestToast());
		assertEquals("100", number.getText().toString());

		// spaces, '&', '+', '%' and Chinese reach the site as typed
		String text = "路线 很好&下次+1 100%";
		content.setText(text);
		// The counter shows 100 minus the text length; this text has 15 characters (Chinese ones
		// count one each), so it must read 85.
		assertEquals(String.valueOf(100 - text.length()), number.getText().toString());
		feedback.findViewById(R.id.btn_send).performClick();
		assertTrue(Robot.waitFor(() -> "反馈成功".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals("", content.getText().toString());
		assertEquals("100", number.getText().toString());
		List<String[]> feedbacks = Robot.server.feedbacks();
		assertEquals(sent + 1, feedbacks.size());
		// The server records each feedback as phone, text as typed, and the platform string
		// "android".
		assertEquals(Arrays.asList("13800000001", text, "android"), Arrays.asList(feedbacks.get(sent)));
	}

	@Test
	public void newerReleaseIsOfferedAndDownloaded() throws Exception {
		SettingActivity settings = settings();
		settings.findViewById(R.id.rl_update_version).performClick();
		// The offer dialog appears only after the release request returns, so dialogMessage is
		// polled until it shows the offer.
		assertTrue(Robot.waitFor(() -> "发现最新版本".equals(dialogMessage())));
		Dialog offer = ShadowDialog.getLatestDialog();
		assertTrue(offer instanceof CommonDialog_2);
		offer.findViewById(R.id.btn_dialog_sure).performClick();
		// Confirming closes the offer at once; the download runs after that.
		assertFalse(offer.isShowing());

		assertTrue(Robot.waitFor(() -> "下载完成!".equals(ShadowToast.getTextOfLatestToast())));
		byte[] served;
		// The expected bytes are fetched straight from the server and compared with geek.apk under
		// external storage.
		try (InputStream in = new URL(Robot.server.url() + "/download/jkty-1.0.1.apk").openStream()) {
			served = in.readAllBytes();
		}
		File apk = new File(Environment.getExternalStorageDirectory(), "geek.apk");
		assertTrue(Arrays.equals(served, Files.readAllBytes(apk.toPath())));
		NotificationManager nm = (NotificationManager) settings.getSystemService(Context.NOTIFICATION_SERVICE);
		// The download notification has id 1002 and its final text says the download is finished.
		assertEquals("下载完毕", shadowOf(nm).getNotification(1002).extras.getString(Notification.EXTRA_TEXT));
		// The install intent views the saved file as a package archive, the standard way to hand
		// an APK to the installer.
		Intent install = Robot.nextStarted();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(apk), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
	}

	@Test
	public void sameOrNoReleaseAndFailedRequestSaySo() {
		SettingActivity settings = settings();
		String current = PromptManager.getCurrentVersion(settings);
		// setRelease gives back the release it replaces, which the finally block puts back so
		// later tests see the seed release again.
		String seed = Robot.server.setRelease(current);
		try {
			// the same version, no release (code 2), the site down (HTTP 503)
			String[] releases = { current, null, seed };
			String[] messages = { "当前版本已是最新版本", "当前版本已是最新版本", "版本更新失败！" };
			for (int i = 0; i < releases.length; i++) {
				Robot.server.setRelease(releases[i]);
				Robot.server.setDown(i == 2);
				settings.findViewById(R.id.rl_update_version).performClick();
				String expected = messages[i];
				// expected is an effectively final copy for the lambda and also serves as the
				// assertion message, naming the round that timed out.
				assertTrue(expected, Robot.waitFor(() -> expected.equals(dialogMessage())));
				// The plain answers use CommonDialog, while the offer uses CommonDialog_2.
				assertTrue(ShadowDialog.getLatestDialog() instanceof CommonDialog);
				// Closing the dialog makes the next round wait for a new dialog rather than
				// reading this one.
				ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_sure).performClick();
			}
		} finally {
			Robot.server.setRelease(seed);
			Robot.server.setDown(false);
		}
	}

	@Test
	public void aboutShowsTheVersionAndAQrCode() throws Exception {
		settings().findViewById(R.id.rl_about).performClick();
		AboutActivity about = Robot.follow(AboutActivity.class);
		// The version row shows "V" followed by the app's version name.
		assertEquals("V1.0.0", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
		Bitmap qr = ((BitmapDrawable) ((ImageView) about.findViewById(R.id.iv_qr)).getDrawable()).getBitmap();
		int[] pixels = new int[qr.getWidth() * qr.getHeight()];
		// The bitmap's ARGB pixels feed ZXing's RGBLuminanceSource; decode throws
		// NotFoundException when no QR code is found, so a missing code fails the test by
		// exception.
		qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
		RGBLuminanceSource source = new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels);
		assertNotNull(new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText());
	}

	@Test
	public void versionComparison() {
		// whichBig(current, server): true when the server's version is not newer
		String[][] newer = { { "1.0.0", "1.0.1" }, { "1.9", "1.10" }, { "1.2", "1.2.1" }, { "1.5.3", "2" } };
		String[][] notNewer = { { "1.0.0", "1.0.0" }, { "1.0.1", "1.0.0" }, { "1.10", "1.9" }, { "1.2", "1.2.0" }, { "1.0.0", "1" } };
		for (String[] v : newer) {
			assertFalse(v[0] + " " + v[1], PromptManager.whichBig(v[0], v[1]));
		}
		for (String[] v : notNewer) {
			assertTrue(v[0] + " " + v[1], PromptManager.whichBig(v[0], v[1]));
		}
	}
}

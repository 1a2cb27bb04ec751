/*
 * Drives the album screens under Robolectric against the test server reached through Robot,
 * covering the album list and its covers, paging of albums and photos, the photo dialog, and
 * uploads from the camera and the gallery. Helpers log in and open an album by name, press the
 * upload dialog's buttons, and add MediaStore pictures backed by real JPEG files. They also
 * download served URLs so an uploaded photo can be compared byte for byte with its source. Photo
 * counts are taken relative to n, read at the start, since the album may already hold photos
 * uploaded earlier.
 */
package com.elretor.jkty;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.elretor.jkty.bean.AlbumDetailInfo;
import com.elretor.jkty.bean.AlbumInfo;
import com.elretor.jkty.ui.activity.AlbumActivity;
import com.elretor.jkty.ui.activity.AlbumDetailActivity;
import com.elretor.jkty.ui.activity.MainActivity;
import com.elretor.jkty.ui.activity.SystemAlbumActivity;
import com.elretor.jkty.ui.dialog.AlbumDialog;
import com.elretor.jkty.widget.PullableGridView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Albums, album photos and photo upload from the camera and the gallery, as 13800000001 and the paging user. */
@RunWith(RobolectricTestRunner.class)
public class AlbumTest {

	static {
		// Runs during class initialization, so Robot.server is touched before any test method
		// starts.
		Robot.server.url();
	}

	private static Bitmap shown(ImageView iv) {
		return ((BitmapDrawable) iv.getDrawable()).getBitmap();
	}

	/**
	 * One lookup for both screens: the album list's grid is gv_album, and any other activity's is
	 * gv_album_detail.
	 */
	private static GridView grid(Activity a) {
		return (GridView) a.findViewById(a instanceof AlbumActivity ? R.id.gv_album : R.id.gv_album_detail);
	}

	private static AlbumDetailInfo.AlbumDetail2 photo(Activity detail, int i) {
		return (AlbumDetailInfo.AlbumDetail2) grid(detail).getItemAtPosition(i);
	}

	/** Logged in as phone, AlbumActivity as MineFragment starts it, then the album of that name. */
	private static ActivityController<AlbumDetailActivity> album(String phone, String name) {
		FansTest.login(phone);
		AlbumActivity albums = Robolectric.buildActivity(AlbumActivity.class).setup().get();
		GridView gv = grid(albums);
		assertTrue(Robot.waitFor(() -> gv.getCount() > 0));
		// Every album whose name matches is clicked. The detail screen is then built from the next
		// started intent, and the helper asserts that it shows at least one photo.
		for (int i = 0; i < gv.getCount(); i++) {
			if (name.equals(((AlbumInfo.AlbumDetail) gv.getItemAtPosition(i)).name)) {
				gv.performItemClick(null, i, i);
			}
		}
		ActivityController<AlbumDetailActivity> detail = Robolectric.buildActivity(AlbumDetailActivity.class,
				Robot.nextStarted()).setup();
		assertTrue(Robot.waitFor(() -> grid(detail.get()).getCount() > 0));
		return detail;
	}

	/** Taps ll_upload and one of the bottom dialog's buttons (btn_one camera, btn_two gallery). */
	private static void upload(Activity detail, int button) {
		detail.findViewById(R.id.ll_upload).performClick();
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
	}

	/** A picture the camera or gallery app keeps: a MediaStore row, and its file when size != 0. */
	private static Uri picture(String name, int size) throws Exception {
		// With size 0 only the row is written, which the failure test uses as a picture whose file
		// is missing. Otherwise the path in the row's DATA column gets a size x size JPEG, and
		// differing sizes give differing bytes.
		ContentValues v = new ContentValues();
		v.put(MediaStore.Images.Media.DISPLAY_NAME, name);
		v.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		Uri uri = RuntimeEnvironment.getApplication().getContentResolver()
				.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
		if (size != 0) {
			File f = file(uri);
			f.getParentFile().mkdirs();
			Bitmap b = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
			try (OutputStream out = new FileOutputStream(f)) {
				b.compress(Bitmap.CompressFormat.JPEG, 90, out);
			}
		}
		return uri;
	}

	private static File file(Uri uri) {
		try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
				.query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null)) {
			// Reads the DATA column of the row behind uri: the file path that picture writes to
			// and that the tests compare against.
			c.moveToFirst();
			return new File(c.getString(0));
		}
	}

	private static byte[] served(String url) throws Exception {
		// Fetches the whole body at url so a served photo can be compared with the local file it
		// came from.
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}

	/**
	 * From the mine page, rl_my_album opens two albums. Clicking the second item passes its id and
	 * name as extras, and the first album's cover is the server's picture.
	 */
	@Test
	public void albumsFromTheMinePageWithCovers() {
		MainActivity main = FansTest.mine("13800000001");
		main.findViewById(R.id.rl_my_album).performClick();
		AlbumActivity albums = Robot.follow(AlbumActivity.class);
		GridView gv = grid(albums);
		assertTrue(Robot.waitFor(() -> gv.getCount() == 2));
		assertEquals("相册", ((TextView) albums.findViewById(R.id.tv_title)).getText().toString());
		// Names are shown with a leading space, while the extras carry the bare name.
		assertEquals(" 默认相册", ((TextView) gv.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
		assertEquals(" 春季徒步", ((TextView) gv.getChildAt(1).findViewById(R.id.tv_name)).getText().toString());
		ImageView cover = (ImageView) gv.getChildAt(0).findViewById(R.id.iv_album);
		// the server's 16 px picture in place of the 48 px fault image
		assertTrue(Robot.waitFor(() -> shown(cover).getWidth() == 16));

		gv.performItemClick(gv.getChildAt(1), 1, 1);
		Intent detail = Robot.nextStarted();
		assertEquals(AlbumDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("4", detail.getStringExtra("albumId"));
		assertEquals("春季徒步", detail.getStringExtra("albumName"));
	}

	/**
	 * As the paging user, albums arrive 15 at a time and the list ends at 16. A 15-photo album
	 * shows how a full last page is handled, both on its own and after one upload.
	 */
	@Test
	public void albumsAndPhotosLoadMoreUntilTheEnd() throws Exception {
		FansTest.login(FansTest.PAGER);
		AlbumActivity albums = Robolectric.buildActivity(AlbumActivity.class).setup().get();
		GridView gv = grid(albums);
		// The first page holds 15 albums; one pull-up brings the 16th, named 相册15, at index 15.
		assertTrue(Robot.waitFor(() -> gv.getCount() == 15));
		FansTest.pullUp(albums, R.id.gv_album);
		assertTrue(Robot.waitFor(() -> gv.getCount() == 16));
		assertEquals("相册15", ((AlbumInfo.AlbumDetail) gv.getItemAtPosition(15)).name);
		// the short last page is the end: nothing more is asked for
		FansTest.pullUp(albums, R.id.gv_album);
		assertTrue(Robot.waitFor(() -> "没有了亲".equals(ShadowToast.getTextOfLatestToast())));
		// After settling, the count is still 16: the pull after the short page fetched nothing.
		Robot.settle();
		assertEquals(16, gv.getCount());

		// a full page of photos: the next page is empty, and pulling up is switched off
		gv.performItemClick(null, 1, 1);
		AlbumDetailActivity full = Robot.follow(AlbumDetailActivity.class);
		// Item 1 is the album titled 十五张, holding exactly one full page of 15 photos.
		assertEquals("十五张", ((TextView) full.findViewById(R.id.tv_title)).getText().toString());
		assertTrue(Robot.waitFor(() -> grid(full).getCount() == 15));
		FansTest.pullUp(full, R.id.gv_album_detail);
		assertTrue(Robot.waitFor(() -> "相册为空".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(15, grid(full).getCount());
		assertFalse(((PullableGridView) grid(full)).canPullUp());

		// 15 loaded and one uploaded: the loaded page is still full, so page 2 is asked for
		ActivityController<AlbumDetailActivity> detail = album(FansTest.PAGER, "十五张");
		AlbumDetailActivity again = detail.get();
		assertTrue(Robot.waitFor(() -> grid(again).getCount() == 15));
		// One 21 px gallery picture is picked and uploaded. The finish intent is handed to the
		// open detail screen with newIntent, raising the count to 16.
		picture("a.jpg", 21);
		upload(again, R.id.btn_two);
		SystemAlbumActivity gallery = Robot.follow(SystemAlbumActivity.class);
		Robot.settle();
		GridView picks = (GridView) gallery.findViewById(R.id.gv_system_album);
		picks.performItemClick(picks.getChildAt(0), 0, 0);
		gallery.findViewById(R.id.btn_album_finish).performClick();
		detail.newIntent(Robot.nextStarted());
		assertTrue(Robot.waitFor(() -> grid(again).getCount() == 16));
		FansTest.pullUp(again, R.id.gv_album_detail);
		// The pull after the upload fetches more photos instead of showing the end-of-list toast.
		assertTrue(Robot.waitFor(() -> grid(again).getCount() > 16));
		assertNotEquals("没有了亲", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * The seeded album lists newest first and opens a photo in AlbumDialog with the server's 16 px
	 * picture. It has nothing left on pull-up and shows ll_upload, which the default album hides.
	 */
	@Test
	public void albumPhotosOpenInTheDialog() {
		AlbumDetailActivity spring = album("13800000001", "春季徒步").get();
		assertEquals("春季徒步", ((TextView) spring.findViewById(R.id.tv_title)).getText().toString());
		int n = grid(spring).getCount();
		// newest first: the seed's photos come last, whatever was uploaded before
		assertTrue(photo(spring, n - 3).pic.endsWith("/uploads/seed4.png"));
		assertTrue(photo(spring, n - 1).thumb.endsWith("/uploads/seed2.png"));
		assertEquals(View.VISIBLE, spring.findViewById(R.id.ll_upload).getVisibility());

		grid(spring).performItemClick(null, n - 1, n - 1);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof AlbumDialog && dialog.isShowing());
		ImageView big = (ImageView) dialog.findViewById(R.id.iv_album);
		assertTrue(Robot.waitFor(() -> shown(big).getWidth() == 16));
		dialog.findViewById(R.id.ib_close).performClick();

		FansTest.pullUp(spring, R.id.gv_album_detail);
		assertEquals("没有了亲", ShadowToast.getTextOfLatestToast());

		AlbumDetailActivity def = album("13800000001", "默认相册").get();
		assertEquals(View.INVISIBLE, def.findViewById(R.id.ll_upload).getVisibility());
	}

	/**
	 * btn_one asks the camera for a result, and the returned data Uri is uploaded. The toast goes
	 * from 正在上传... to 上传成功, and the new photo appears at position 0 with the same bytes as the
	 * camera file.
	 */
	@Test
	public void cameraPhotoIsUploadedFirst() throws Exception {
		AlbumDetailActivity spring = album("13800000001", "春季徒步").get();
		int n = grid(spring).getCount();
		upload(spring, R.id.btn_one);
		ShadowActivity.IntentForResult camera = shadowOf(spring).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());

		Uri shot = picture("camera.jpg", 20);
		shadowOf(spring).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().setData(shot));
		// Checked without waiting, so the uploading toast must appear as the result is received.
		assertEquals("正在上传...", ShadowToast.getTextOfLatestToast());
		assertTrue(Robot.waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(n + 1, grid(spring).getCount());
		assertArrayEquals(Files.readAllBytes(file(shot).toPath()), served(photo(spring, 0).pic));
	}

	/**
	 * Two gallery pictures, picked in order, are uploaded one after another. The latest dialog
	 * closes showing 第2张上传成功 in tv_result, and both photos are added.
	 */
	@Test
	public void galleryPhotosAreUploadedOneByOne() throws Exception {
		ActivityController<AlbumDetailActivity> detail = album("13800000001", "春季徒步");
		AlbumDetailActivity spring = detail.get();
		int n = grid(spring).getCount();
		picture("a.jpg", 21);
		picture("b.jpg", 22);
		upload(spring, R.id.btn_two);
		SystemAlbumActivity gallery = Robot.follow(SystemAlbumActivity.class);
		Robot.settle();
		GridView gv = (GridView) gallery.findViewById(R.id.gv_system_album);
		assertEquals(2, gv.getCount());
		gv.performItemClick(gv.getChildAt(0), 0, 0);
		gv.performItemClick(gv.getChildAt(1), 1, 1);
		Button finish = (Button) gallery.findViewById(R.id.btn_album_finish);
		// The finish button counts the picks, here 完成(2).
		assertEquals("完成(2)", finish.getText().toString());
		finish.performClick();

		// AlbumDetailActivity is singleTop: the system hands it the intent
		Intent back = Robot.nextStarted();
		assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP,
				spring.getPackageManager().getActivityInfo(back.getComponent(), 0).launchMode);
		detail.newIntent(back);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(Robot.waitFor(() -> !dialog.isShowing()));
		assertEquals("第2张上传成功", ((TextView) dialog.findViewById(R.id.tv_result)).getText().toString());
		assertEquals(n + 2, grid(spring).getCount());
		// the second pick was uploaded last and is shown first
		File second = new File((String) gv.getItemAtPosition(1));
		assertArrayEquals(Files.readAllBytes(second.toPath()), served(photo(spring, 0).pic));
	}

	/**
	 * A cancelled camera starts no upload, and a picture without a file fails and adds nothing. In
	 * a gallery batch, a missing file does not stop the next pick from uploading.
	 */
	@Test
	public void failedUploadsAddNothing() throws Exception {
		ActivityController<AlbumDetailActivity> detail = album("13800000001", "春季徒步");
		AlbumDetailActivity spring = detail.get();
		int n = grid(spring).getCount();

		// camera closed without a picture
		upload(spring, R.id.btn_one);
		ShadowActivity.IntentForResult camera = shadowOf(spring).getNextStartedActivityForResult();
		shadowOf(spring).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
		// Checked at once after the cancelled result: no uploading toast was shown.
		assertNotEquals("正在上传...", ShadowToast.getTextOfLatestToast());

		// a picture whose file is gone
		Uri gone = picture("gone.jpg", 0);
		upload(spring, R.id.btn_one);
		camera = shadowOf(spring).getNextStartedActivityForResult();
		shadowOf(spring).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().setData(gone));
		assertTrue(Robot.waitFor(() -> "上传失败".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(n, grid(spring).getCount());

		// from the gallery, the missing one first: the next one is still uploaded
		Uri good = picture("c.jpg", 23);
		upload(spring, R.id.btn_two);
		SystemAlbumActivity gallery = Robot.follow(SystemAlbumActivity.class);
		Robot.settle();
		GridView gv = (GridView) gallery.findViewById(R.id.gv_system_album);
		// The gallery order is not assumed: whichever index holds the missing file's path is
		// tapped first, and the other second.
		int missing = gv.getItemAtPosition(0).equals(file(gone).getPath()) ? 0 : 1;
		gv.performItemClick(gv.getChildAt(missing), missing, missing);
		gv.performItemClick(gv.getChildAt(1 - missing), 1 - missing, 1 - missing);
		gallery.findViewById(R.id.btn_album_finish).performClick();
		detail.newIntent(Robot.nextStarted());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(Robot.waitFor(() -> !dialog.isShowing()));
		// Only the picture with a file was added, and it is the one now shown first.
		assertEquals(n + 1, grid(spring).getCount());
		assertArrayEquals(Files.readAllBytes(file(good).toPath()), served(photo(spring, 0).pic));
	}
}

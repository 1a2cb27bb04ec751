/*
 * Tests the lists of fans and follows on ShowInfoActivity, their paging by a pull-up gesture, the
 * local copy of the follows kept by AttentionDaoImpl, and OtherDetailInfoActivity for a user
 * picked from a list. login skips the login screen by writing the two preferences a logged-in app
 * holds, and mine then opens MainActivity on page 3. The tests depend on seed data: 13800000001
 * has two rows in each list, and PAGER has no fans and 16 follows, which arrive as a page of 15
 * and then a page of 1.
 */
package com.elretor.jkty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.elretor.jkty.bean.OtherUserInfo;
import com.elretor.jkty.db.dao.impl.AttentionDaoImpl;
import com.elretor.jkty.ui.activity.MainActivity;
import com.elretor.jkty.ui.activity.OtherDetailInfoActivity;
import com.elretor.jkty.ui.activity.ShowInfoActivity;
import com.elretor.jkty.utils.SharedPeferencesUtils;
import com.elretor.jkty.widget.PullToRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Fans and following (ShowInfoActivity) and another user's page, as 13800000001 and the paging user. */
@RunWith(RobolectricTestRunner.class)
public class FansTest {

	static {
		// Asks for the server's URL once, as the class loads and ahead of every test in it; the
		// value is discarded.
		Robot.server.url();
	}

	/** Seed user with 16 follows and 16 albums. */
	static final String PAGER = "13933330000";

	static void login(String phone) {
		// a phone with its card: unmounted, the app would save images under the host's /data
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// recorded by SplashActivity at launch
		AppContext.SCREEN_WIDTH = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().widthPixels;
		// The login flag and the account's unique_key from the server are the two preferences
		// written here to stand for a logged-in user.
		SharedPeferencesUtils.saveBoolean(RuntimeEnvironment.getApplication(), "is_logined", true);
		SharedPeferencesUtils.saveString(RuntimeEnvironment.getApplication(), "uniqueKey",
				Robot.server.user(phone).get("unique_key"));
	}

	/** Logged in, the main screen on the "mine" tab. */
	static MainActivity mine(String phone) {
		login(phone);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("whichPage", 3);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		// Lets the loads started by setup finish before the test looks at the screen.
		Robot.settle();
		return main;
	}

	/** The user's pull-up gesture at the end of the list. */
	static void pullUp(Activity activity, int listId) {
		AbsListView list = (AbsListView) activity.findViewById(listId);
		// Selecting the last row puts the list at its end, which the pull-up needs.
		list.setSelection(list.getCount() - 1);
		Robot.settle();
		PullToRefreshLayout layout = (PullToRefreshLayout) activity.findViewById(R.id.refresh_view);
		long t = SystemClock.uptimeMillis();
		// Down at y 400, then a move to 0 and up: a 400 px upward drag, with one timestamp for all
		// three events.
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 0, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 0, 0));
	}

	static int rows(Activity activity) {
		// Counts the adapter's rows, including rows that have no child view laid out.
		return ((ListView) activity.findViewById(R.id.refresh_lv)).getAdapter().getCount();
	}

	static String row(Activity activity, int i) {
		return ((OtherUserInfo) ((ListView) activity.findViewById(R.id.refresh_lv)).getItemAtPosition(i)).getFusername();
	}

	static int cached() {
		// A new DAO on each call, so the count is the stored cache at that moment.
		return new AttentionDaoImpl(RuntimeEnvironment.getApplication()).getCacheList().size();
	}

	@Test
	public void fansAndFollowingFromTheMinePage() {
		MainActivity main = mine("13800000001");
		main.findViewById(R.id.rl_fans).performClick();
		ShowInfoActivity fans = Robot.follow(ShowInfoActivity.class);
		// The rows arrive from the server after setup, so the test polls until both are there.
		assertTrue(Robot.waitFor(() -> rows(fans) == 2));
		assertEquals("粉丝", ((TextView) fans.findViewById(R.id.tv_title)).getText().toString());
		ListView lv = (ListView) fans.findViewById(R.id.refresh_lv);
		assertEquals("林间小鹿", ((TextView) lv.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
		assertEquals("climber", ((TextView) lv.getChildAt(1).findViewById(R.id.tv_name)).getText().toString());
		pullUp(fans, R.id.refresh_lv);
		// A pull-up when every row is already shown gets this toast and no new request.
		assertEquals("没有了亲", ShadowToast.getTextOfLatestToast());
		// A tap on the second row starts OtherDetailInfoActivity, with that row's OtherUserInfo in
		// the "otherInfo" extra.
		lv.performItemClick(lv.getChildAt(1), 1, 1);
		Intent other = Robot.nextStarted();
		assertEquals(OtherDetailInfoActivity.class.getName(), other.getComponent().getClassName());
		assertEquals("climber", ((OtherUserInfo) other.getSerializableExtra("otherInfo")).getFusername());

		// The main screen from the start of the test is still live, so its follows row can be
		// tapped next.
		main.findViewById(R.id.rl_attention).performClick();
		ShowInfoActivity following = Robot.follow(ShowInfoActivity.class);
		assertTrue(Robot.waitFor(() -> rows(following) == 2));
		assertEquals("关注", ((TextView) following.findViewById(R.id.tv_title)).getText().toString());
		assertEquals("林间小鹿", row(following, 0));
	}

	@Test
	public void followingLoadsMorePagesAndKeepsOneCopyInTheCache() {
		login(PAGER);
		// whichPage 13 opens the follows list.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowInfoActivity.class).putExtra("whichPage", 13);
		ShowInfoActivity following = Robolectric.buildActivity(ShowInfoActivity.class, intent).setup().get();
		assertTrue(Robot.waitFor(() -> rows(following) == 15));
		// The first page of 15 is also written to the cache.
		assertEquals(15, cached());
		pullUp(following, R.id.refresh_lv);
		assertTrue(Robot.waitFor(() -> rows(following) == 16));
		assertEquals("路人16", row(following, 15));
		// The second page adds one row to the cache, making 16 rows and no duplicates of the first
		// page.
		assertEquals(16, cached());
		pullUp(following, R.id.refresh_lv);
		assertEquals("没有了亲", ShadowToast.getTextOfLatestToast());

		// the next visit shows the 16 cached rows, then the first page replaces them
		ActivityController<ShowInfoActivity> again = Robolectric.buildActivity(ShowInfoActivity.class, intent).create();
		assertEquals(16, rows(again.get()));
		again.start().resume().visible();
		// After resume the first page of 15 replaces the 16 cached rows, both on screen and in the
		// cache.
		assertTrue(Robot.waitFor(() -> rows(again.get()) == 15 && cached() == 15));
	}

	@Test
	public void listAnswersWithoutRows() {
		login(PAGER);
		// whichPage 12 opens the fans list; PAGER has none, so a toast shows and the list stays
		// empty.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowInfoActivity.class).putExtra("whichPage", 12);
		ShowInfoActivity fans = Robolectric.buildActivity(ShowInfoActivity.class, intent).setup().get();
		assertTrue(Robot.waitFor(() -> "没有粉丝".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(0, rows(fans));

		// A key the server does not know makes the request fail.
		SharedPeferencesUtils.saveString(RuntimeEnvironment.getApplication(), "uniqueKey", "nosuchkey");
		// The same intent is reused, now opening the follows list.
		intent.putExtra("whichPage", 13);
		ShowInfoActivity following = Robolectric.buildActivity(ShowInfoActivity.class, intent).setup().get();
		assertTrue(Robot.waitFor(() -> "获取信息失败".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(0, rows(following));
	}

	@Test
	public void otherUserPageShowsTheHeadOrTheDefault() {
		login("13800000001");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowInfoActivity.class).putExtra("whichPage", 13);
		ShowInfoActivity following = Robolectric.buildActivity(ShowInfoActivity.class, intent).setup().get();
		assertTrue(Robot.waitFor(() -> rows(following) == 2));
		ListView lv = (ListView) following.findViewById(R.id.refresh_lv);

		// The first row is the user with a head on the server.
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		OtherDetailInfoActivity deer = Robot.follow(OtherDetailInfoActivity.class);
		assertEquals("林间小鹿", ((TextView) deer.findViewById(R.id.tv_nickname)).getText().toString());
		// the server's 16 px head (the layout's default is 48 px)
		assertTrue(Robot.waitFor(() -> head(deer).getWidth() == 16));

		lv.performItemClick(lv.getChildAt(1), 1, 1);
		OtherDetailInfoActivity climber = Robot.follow(OtherDetailInfoActivity.class);
		assertEquals("climber", ((TextView) climber.findViewById(R.id.tv_nickname)).getText().toString());
		// no head: the default head, set by the screen (not the layout's src)
		ImageButton photo = (ImageButton) climber.findViewById(R.id.ib_photo);
		// 48 px is the size of the default head.
		assertEquals(48, head(climber).getWidth());
		// -1 shows the drawable was not created from a resource id, so it is not the layout's src.
		assertEquals(-1, shadowOf(photo.getDrawable()).getCreatedFromResId());
	}

	private static Bitmap head(Activity activity) {
		// Cast to BitmapDrawable to read the pixel size of the head shown.
		return ((BitmapDrawable) ((ImageButton) activity.findViewById(R.id.ib_photo)).getDrawable()).getBitmap();
	}
}

/*
 * Checks the app's system hooks: the receiver for connectivity changes and its toasts, the user
 * guide's pager with its dots, and leaving the app with two quick Back presses. The network test
 * changes the shadow ConnectivityManager between broadcasts and idles the main looper so the
 * receiver runs before each toast is read. The guide test swipes the pager with synthetic touch
 * events, and the exit test checks that the second Back finishes every open activity and kills the
 * process.
 */
package com.elretor.jkty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.elretor.jkty.ui.activity.AboutActivity;
import com.elretor.jkty.ui.activity.MainActivity;
import com.elretor.jkty.ui.activity.SplashActivity;
import com.elretor.jkty.ui.activity.UserGuideActivity;
import com.elretor.jkty.ui.receiver.NetworkStateReceiver;
import com.elretor.jkty.utils.PromptManager;
import com.elretor.jkty.utils.SharedPeferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/** System hooks: network state broadcasts, the user guide's pager, leaving the app with Back. */
@RunWith(RobolectricTestRunner.class)
public class SystemTest {

	static {
		// Runs once when the class loads, so whatever Robot.server sets up on its first call is
		// done before the first activity is built.
		Robot.server.url();
	}

	@Test
	public void losingTheConnectionShowsToasts() {
		Application app = RuntimeEnvironment.getApplication();
		Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
		// The receiver has to be registered for CONNECTIVITY_ACTION, or the broadcasts below would
		// reach nothing.
		assertTrue(shadowOf(app).getReceiversForIntent(change).stream().anyMatch(r -> r instanceof NetworkStateReceiver));
		ShadowConnectivityManager cm = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
		// connected; no active network but a mobile interface; nothing at all
		String[] toasts = { null, "WIFI 不可用!", "无可用网络!" };
		for (int i = 0; i < toasts.length; i++) {
			if (i == 1) {
				cm.setActiveNetworkInfo(null);
				cm.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
						ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
			} else if (i == 2) {
				cm.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
			}
			ShadowToast.reset();
			app.sendBroadcast(change);
			// Broadcasts are delivered on the main looper, so it must be idled before the toast is
			// read.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void guidePagesMoveTheDotAndDraggingPastTheLastOpensTheMainScreen() {
		UserGuideActivity guide = Robolectric.buildActivity(UserGuideActivity.class).setup().get();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.app_view_pager);
		LinearLayout dots = (LinearLayout) guide.findViewById(R.id.app_user_guide_ll_group);
		assertEquals(3, pager.getAdapter().getCount());
		for (int page = 0; page < 3; page++) {
			assertEquals(page, pager.getCurrentItem());
			for (int i = 0; i < 3; i++) {
				// The current page's dot is black and the others are white, checked by the
				// drawable resource each dot was made from.
				assertEquals(page + "/" + i, i == page ? R.drawable.app_guide_dot_black : R.drawable.app_guide_dot_white,
						shadowOf(dots.getChildAt(i).getBackground()).getCreatedFromResId());
			}
			// No activity may start while a page is left to swipe to; only the drag past the last
			// page opens the main screen.
			assertNull(shadowOf(guide).getNextStartedActivity());
			drag(pager);
		}
		assertEquals(MainActivity.class.getName(), Robot.nextStarted().getComponent().getClassName());
		assertTrue(guide.isFinishing());
	}

	// a finger swiping from the right edge to the left edge
	private static void drag(ViewPager pager) {
		// The finger starts at 95% of the width, mid-height; with a width of 480 that is x = 456,
		// then each of the ten moves takes a tenth off, ending at x = 0.
		float right = pager.getWidth() * 0.95f, y = pager.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		pager.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, right, y, 0));
		for (int i = 1; i <= 10; i++) {
			pager.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE, right * (10 - i) / 10, y, 0));
		}
		// Moves are 10 ms apart and the lift comes 10 ms after the last one, a fast fling the
		// pager treats as a page change.
		pager.dispatchTouchEvent(MotionEvent.obtain(down, down + 110, MotionEvent.ACTION_UP, 0, y, 0));
		// The pager's scroll and page callbacks run when the looper settles.
		Robot.settle();
	}

	@Test
	public void secondBackWithinASecondExits() throws InterruptedException {
		// AboutActivity is opened first so the test can show that exiting finishes other open
		// activities too.
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		SharedPeferencesUtils.saveString(about, "version", PromptManager.getCurrentVersion(about));
		Robolectric.buildActivity(SplashActivity.class).setup();
		MainActivity main = Robot.follow(MainActivity.class);
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		// 200 ms keeps the second press well inside the one-second window.
		Thread.sleep(200);
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(main.isFinishing());
		assertTrue(about.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}

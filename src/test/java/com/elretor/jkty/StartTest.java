/*
 * Checks the start of the app: the first launch shows the three-page user guide and saves the
 * current version, and a later launch, marked by that saved version, opens the main screen with
 * the built-in top tabs. The last test clicks each bottom radio button and checks that only the
 * matching fragment's view is shown. Robot.follow opens the activity that the previous screen
 * started, so each test walks the same path a launcher start would.
 */
package com.elretor.jkty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.elretor.jkty.ui.activity.MainActivity;
import com.elretor.jkty.ui.activity.SplashActivity;
import com.elretor.jkty.ui.activity.UserGuideActivity;
import com.elretor.jkty.utils.PromptManager;
import com.elretor.jkty.utils.SharedPeferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start: launcher activity, user guide on the first launch, main screen with its tabs. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	static {
		// Runs once when the class loads, so whatever Robot.server sets up on its first call is
		// done before the first activity is built.
		Robot.server.url();
	}

	@Test
	public void firstLaunchGoesThroughTheGuideToTheMainScreen() {
		Robolectric.buildActivity(SplashActivity.class).setup();
		UserGuideActivity guide = Robot.follow(UserGuideActivity.class);
		LinearLayout dots = (LinearLayout) guide.findViewById(R.id.app_user_guide_ll_group);
		// One dot per guide page, three in all.
		assertEquals(3, dots.getChildCount());
		// Back on the guide leaves it for the main screen, and by then the current version must be
		// saved so later launches skip the guide.
		guide.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Robot.follow(MainActivity.class);
		assertEquals(PromptManager.getCurrentVersion(guide),
				SharedPeferencesUtils.getString(guide, "version", ""));
	}

	@Test
	public void laterLaunchOpensTheMainScreenWithTheConfTabs() {
		// A saved current version marks this as a later launch, so the splash goes to
		// MainActivity.
		SharedPeferencesUtils.saveString(RuntimeEnvironment.getApplication(), "version",
				PromptManager.getCurrentVersion(RuntimeEnvironment.getApplication()));
		Robolectric.buildActivity(SplashActivity.class).setup();
		MainActivity main = Robot.follow(MainActivity.class);
		Robot.settle();
		// The indicator's first child holds one TextView per top tab, in order.
		ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.tpi_indicator)).getChildAt(0);
		String[] names = { "推荐", "户外", "登山", "骑行", "露营", "亲子", "摄影" };
		assertEquals(names.length, tabs.getChildCount());
		for (int i = 0; i < names.length; i++) {
			assertEquals(names[i], ((TextView) tabs.getChildAt(i)).getText().toString());
		}
	}

	@Test
	public void bottomTabsSwitchFragments() {
		SharedPeferencesUtils.saveString(RuntimeEnvironment.getApplication(), "version",
				PromptManager.getCurrentVersion(RuntimeEnvironment.getApplication()));
		Robolectric.buildActivity(SplashActivity.class).setup();
		MainActivity main = Robot.follow(MainActivity.class);
		// The buttons and views line up by index, so after button i only view i may be shown;
		// rb_home comes last so the screen ends on the home tab.
		int[] buttons = { R.id.rb_forun, R.id.rb_line, R.id.rb_mine, R.id.rb_home };
		// a view of each fragment: forum, trips, mine, home
		int[] views = { R.id.refresh_view_forun, R.id.refresh_view_line, R.id.rl_setting, R.id.tpi_indicator };
		for (int i = 0; i < buttons.length; i++) {
			((RadioButton) main.findViewById(buttons[i])).performClick();
			Robot.settle();
			for (int j = 0; j < views.length; j++) {
				View view = main.findViewById(views[j]);
				// The message "i/j" names the button clicked and the view that was wrong; a view
				// absent from the layout counts as hidden.
				assertEquals(i + "/" + j, i == j, view != null && view.isShown());
			}
		}
		assertFalse(main.isFinishing());
		assertTrue(((RadioButton) main.findViewById(R.id.rb_home)).isChecked());
	}
}

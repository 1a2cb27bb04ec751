package com.elretor.jkty;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import com.elretor.jkty.ui.activity.MainActivity;
import com.elretor.jkty.ui.activity.SplashActivity;
import com.elretor.jkty.ui.activity.UserGuideActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (mvn -Pstart test): the service replacement runs at `webhost`; the app is launched as a phone's
 * launcher would, its activities are followed, and each screen reached is printed. On the user guide the user
 * presses Back, which leaves it for the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

	@Test
	public void start() throws Exception {
		System.out.println("service replacement at " + Robot.server.url());
		Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
		System.out.println(Robot.screen(screen));
		Intent next;
		while (!(screen instanceof MainActivity) && (next = Robot.nextStarted()) != null) {
			screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
					.asSubclass(Activity.class), next).setup().get();
			Robot.settle();
			System.out.println(Robot.screen(screen));
			if (screen instanceof UserGuideActivity) {
				screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			}
		}
	}
}

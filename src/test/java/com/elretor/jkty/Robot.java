package com.elretor.jkty;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.net.URI;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import clubserver.ClubServer;

/**
 * Test helper: the service replacement on the port that `webhost` names, and the user's hands on the app
 * (waiting for the main looper, following started activities, reading the screen).
 */
public final class Robot {

	public static final ClubServer server = startServer();

	private static ClubServer startServer() {
		try {
			return new ClubServer(URI.create(System.getProperty("webhost")).getPort(), null);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Runs the main looper, letting the app's clock move on, until the condition holds (10 s at most). */
	public static boolean waitFor(BooleanSupplier condition) {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (condition.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return false;
	}

	/** Lets the app run for a while: background replies arrive and delayed messages fire. */
	public static void settle() {
		for (int i = 0; i < 15; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/** The next activity the app started, or null when it started none within the wait. */
	public static Intent nextStarted() {
		final Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Starts the activity of the next started intent, as the system would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T follow(Class<T> expected) {
		Intent next = nextStarted();
		assertNotNull("no activity started", next);
		if (!expected.getName().equals(next.getComponent().getClassName())) {
			throw new AssertionError("started " + next.getComponent().getClassName() + ", not " + expected.getName());
		}
		return Robolectric.buildActivity(expected, next).setup().get();
	}

	/** The texts that the screen shows, one line each, indented by depth. */
	public static String screen(Activity activity) {
		StringBuilder sb = new StringBuilder(activity.getClass().getSimpleName()).append('\n');
		texts(activity.getWindow().getDecorView(), 1, sb);
		return sb.toString();
	}

	private static void texts(View view, int depth, StringBuilder sb) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			sb.append("  ".repeat(depth)).append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				texts(group.getChildAt(i), depth + 1, sb);
			}
		}
	}
}

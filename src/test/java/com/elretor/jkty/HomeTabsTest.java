/*
 * Tests the main screen's home tabs, one web page per shown nav item, along with the screen for
 * choosing tabs and the forum and trips tabs. main reaches MainActivity the way a later launch
 * does, through SplashActivity. page and tabTitles read the tab strip and the pager, and pull
 * sends a finger drag to a pull-to-refresh layout. The tests check which URL each WebView loaded
 * and what its WebViewClient does with other links: keep them, open WebActivity or VideoActivity,
 * or open the login screen. AppContext.navInfos and the server's down flag are static state, so
 * the test that changes them puts them back in a finally block.
 */
package com.elretor.jkty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.elretor.jkty.bean.MouldNavInfo;
import com.elretor.jkty.common.WebUrls;
import com.elretor.jkty.ui.activity.ChangeHomeItemActivity;
import com.elretor.jkty.ui.activity.MainActivity;
import com.elretor.jkty.ui.activity.SplashActivity;
import com.elretor.jkty.ui.activity.VideoActivity;
import com.elretor.jkty.ui.activity.WebActivity;
import com.elretor.jkty.wxapi.WXEntryActivity;
import com.elretor.jkty.utils.PromptManager;
import com.elretor.jkty.utils.SharedPeferencesUtils;
import com.elretor.jkty.widget.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Home tabs (one web page per nav item), their customising screen, and the forum and trips tabs. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabsTest {

	static {
		// Asks for the server's URL once, as the class loads and ahead of every test in it; the
		// value is discarded.
		Robot.server.url();
	}

	/** A later launch: splash, then the main screen on the home tab. */
	static MainActivity main() {
		Application app = RuntimeEnvironment.getApplication();
		// Storing the current version under "version" makes this a later launch, so the splash
		// leads on to MainActivity, as the follow below expects.
		SharedPeferencesUtils.saveString(app, "version", PromptManager.getCurrentVersion(app));
		Robolectric.buildActivity(SplashActivity.class).setup();
		MainActivity main = Robot.follow(MainActivity.class);
		Robot.settle();
		return main;
	}

	private static List<String> tabTitles(MainActivity main) {
		// The tab strip is the indicator's first child; each of its children is a TextView holding
		// one title.
		ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.tpi_indicator)).getChildAt(0);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < tabs.getChildCount(); i++) {
			titles.add(((TextView) tabs.getChildAt(i)).getText().toString());
		}
		return titles;
	}

	/** The page shown in the pager, after a tap on its tab. */
	private static View page(MainActivity main, int tab) {
		ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.tpi_indicator)).getChildAt(0);
		tabs.getChildAt(tab).performClick();
		Robot.settle();
		ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
		// Asks the pager's adapter for the fragment at that position, to reach the page's view.
		return ((Fragment) pager.getAdapter().instantiateItem(pager, tab)).getView();
	}

	/** A finger pulling the view down from its top. */
	private static void pull(View view) {
		long t = SystemClock.uptimeMillis();
		// Down at y 50, a move to 450 after 50 ms, and up after 100 ms: a 400 px pull downward.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 450, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 450, 0));
	}

	@Test
	public void homeTabsLoadTheirLinksAndOpenOtherPagesAndPullReloads() {
		MainActivity main = main();
		// A copy, so later changes to the shown navs leave this list as it was at launch.
		List<MouldNavInfo.NavInfo> shown = new ArrayList<MouldNavInfo.NavInfo>(AppContext.showNavInfos);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < shown.size(); i++) {
			names.add(shown.get(i).name);
			WebView web = (WebView) page(main, i).findViewById(R.id.ppwebview);
			// Each tab's WebView loaded that nav item's link, in the order of the tabs.
			assertEquals(shown.get(i).link, shadowOf(web).getLastLoadedUrl());
		}
		assertEquals(names, tabTitles(main));

		View page = page(main, 0);
		WebView web = (WebView) page.findViewById(R.id.ppwebview);
		WebViewClient client = shadowOf(web).getWebViewClient();
		Application app = RuntimeEnvironment.getApplication();
		// another tab's link stays put, a page opens WebActivity, a video page VideoActivity
		assertTrue(client.shouldOverrideUrlLoading(web, shown.get(1).link));
		assertNull(shadowOf(app).getNextStartedActivity());
		String thread = WebUrls.WebHost + "/forum.php?mod=viewthread&tid=8&mobile=2";
		assertTrue(client.shouldOverrideUrlLoading(web, thread));
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(thread, next.getStringExtra("loadUrl"));
		String video = WebUrls.WebHost + "/app.php?mod=showmod&type=video&aid=5&mobile=yes&t=app";
		assertTrue(client.shouldOverrideUrlLoading(web, video));
		next = shadowOf(app).getNextStartedActivity();
		assertEquals(VideoActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(video, next.getStringExtra("loadUrl"));

		// the site's error title shows the error page; pulling goes back to the tab's page, pulling again reloads it
		shadowOf(web).pushEntryToHistory(shown.get(0).link);
		// This error title makes the page load the error page in place of the site's page.
		shadowOf(web).getWebChromeClient().onReceivedTitle(web, "Database Error");
		assertEquals(WebUrls.ERROR_PAGE_URL, shadowOf(web).getLastLoadedUrl());
		shadowOf(web).pushEntryToHistory(WebUrls.ERROR_PAGE_URL);
		PullToRefreshLayout refresh = (PullToRefreshLayout) page.findViewById(R.id.refresh_view);
		// A pull while the error page shows goes back in history, so the current entry is the
		// tab's link again while the layout is refreshing.
		pull(refresh);
		assertEquals(PullToRefreshLayout.REFRESHING, refresh.state);
		assertEquals(shown.get(0).link, web.copyBackForwardList().getCurrentItem().getUrl());
		// The page finishing ends the refresh, and the layout goes back to INIT.
		client.onPageFinished(web, shown.get(0).link);
		Robot.settle();
		assertEquals(PullToRefreshLayout.INIT, refresh.state);
		pull(refresh);
		// A second pull, with no error page shown, loads the tab's link again.
		assertEquals(shown.get(0).link, shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void customisedTabsAreSavedAndTheHomeTabsRebuilt() {
		MainActivity main = main();
		List<MouldNavInfo.NavInfo> before = new ArrayList<MouldNavInfo.NavInfo>(AppContext.showNavInfos);
		main.findViewById(R.id.ib_changes).performClick();
		ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
		ChangeHomeItemActivity change = Robolectric.buildActivity(ChangeHomeItemActivity.class, request.intent)
				.setup().get();
		GridView gv = (GridView) change.findViewById(R.id.gv);
		ListView lv = (ListView) change.findViewById(R.id.lv);
		// The grid holds one child more than there are shown tabs.
		assertEquals(before.size() + 1, gv.getChildCount());
		// the first five stay; the sixth and then the (new) sixth go to the hidden list
		gv.getChildAt(4).performClick();
		gv.getChildAt(5).performClick();
		Robot.settle();
		gv.getChildAt(5).performClick();
		Robot.settle();
		// Two taps move two navs to the hidden list, so the grid goes from size+1 children to
		// size-1.
		assertEquals(before.size() - 1, gv.getChildCount());
		assertEquals(2, lv.getChildCount());
		// Row 1 of the hidden list is before.get(6), the nav that slid into slot 5 after the first
		// tap.
		assertEquals(before.get(6).name, ((TextView) lv.getChildAt(1).findViewById(R.id.tv_title)).getText());
		// the last one comes back
		lv.performItemClick(lv.getChildAt(1), 1, 1);
		Robot.settle();
		change.findViewById(R.id.btn_back).performClick();
		assertTrue(change.isFinishing());
		// 115 is the result code this screen finishes with, which MainActivity gets below.
		assertEquals(115, shadowOf(change).getResultCode());

		shadowOf(main).receiveResult(request.intent, 115, null);
		Robot.settle();
		List<String> names = new ArrayList<String>();
		StringBuilder ids = new StringBuilder();
		for (MouldNavInfo.NavInfo info : before) {
			// Compared by identity: only the nav at index 5 stays hidden, and every other nav
			// keeps its place in the list.
			if (info != before.get(5)) {
				names.add(info.name);
				ids.append(ids.length() > 0 ? "," : "").append(info.id);
			}
		}
		// The ids kept are saved joined by commas, in tab order, under "navInfoIDs".
		assertEquals(ids.toString(), SharedPeferencesUtils.getString(main, "navInfoIDs", ""));
		assertEquals(names, tabTitles(main));
		// Tab 5 now holds before.get(6), so its page loads that nav's link.
		WebView web = (WebView) page(main, 5).findViewById(R.id.ppwebview);
		assertEquals(before.get(6).link, shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void anEmptyNavListOpensTheHomeTabWithNoTabs() {
		// the site's last nav answer was an empty list and it is down now
		List<MouldNavInfo.NavInfo> navs = new ArrayList<MouldNavInfo.NavInfo>(AppContext.navInfos);
		SharedPeferencesUtils.saveString(RuntimeEnvironment.getApplication(), "navInfos", "{\"code\":\"1\",\"result\":[]}");
		// With the server down, the app can only use the saved empty list.
		Robot.server.setDown(true);
		try {
			assertEquals(0, tabTitles(main()).size());
		} finally {
			Robot.server.setDown(false);
			AppContext.navInfos = navs;
		}
	}

	@Test
	public void forumAndTripsTabsLoadTheirPagesAndOpenOthersInWebActivity() throws Exception {
		MainActivity main = main();
		// Index 0 is the forum tab and index 1 the trips tab, read in step across the three
		// arrays.
		int[] buttons = { R.id.rb_forun, R.id.rb_line };
		int[] views = { R.id.pwebview, R.id.pull_webview };
		String[] pages = { WebUrls.HOME_FORUN, WebUrls.HOME_LINE };
		Application app = RuntimeEnvironment.getApplication();
		for (int i = 0; i < 2; i++) {
			main.findViewById(buttons[i]).performClick();
			Robot.settle();
			WebView web = (WebView) main.findViewById(views[i]);
			assertEquals(pages[i], shadowOf(web).getLastLoadedUrl());
			WebViewClient client = shadowOf(web).getWebViewClient();
			// The next page of the tab's own listing stays in the WebView (false).
			assertFalse(client.shouldOverrideUrlLoading(web, pages[i] + "&page=2"));
			assertNull(shadowOf(app).getNextStartedActivity());
			// Another forum listing, different for each tab, opens in WebActivity.
			String other = WebUrls.WebHost + "/forum.php?mod=forumdisplay&fid=" + (i + 2);
			assertTrue(client.shouldOverrideUrlLoading(web, other));
			Intent next = shadowOf(app).getNextStartedActivity();
			assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());
			assertEquals(other, next.getStringExtra("loadUrl"));
			// a page that asks for login opens the login screen
			assertTrue(client.shouldOverrideUrlLoading(web, WebUrls.WebHost + "/member.php?mod=logging&action=login"));
			next = shadowOf(app).getNextStartedActivity();
			assertEquals(WXEntryActivity.class.getName(), next.getComponent().getClassName());
			if (i == 0) {
				// logging in there comes back to the forum tab, before the mine tab was ever opened
				ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
				WXEntryActivity login = Robolectric.buildActivity(WXEntryActivity.class, asked.intent).setup().get();
				LoginTest.logIn(login, LoginTest.PHONE, LoginTest.PSW);
				LoginTest.passLoginPage(login);
				assertTrue(Robot.waitFor(login::isFinishing));
				// Hands the login screen's result back to the main screen as the system would.
				shadowOf(main).receiveResult(asked.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
				Robot.settle();
				assertTrue(((RadioButton) main.findViewById(R.id.rb_forun)).isChecked());
				// After login the main screen is back on the forum tab with the forum WebView
				// visible.
				assertEquals(View.VISIBLE, main.findViewById(R.id.pwebview).getVisibility());
			}
		}
	}
}

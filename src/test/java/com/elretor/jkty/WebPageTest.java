/*
 * Exercises WebActivity, VideoActivity and PayActivity by calling their WebView and
 * WebChromeClient callbacks directly, in the order a loading WebView would. visit() pushes a
 * history entry and then fires page start, title and page finish, so back-navigation rules read a
 * real back/forward list. The tests check title splitting at "^#^", the share button, the error
 * page, the forum back rules, full-screen video, the pay round trip back to MainActivity, and
 * WebUrls' finish and back-step rules, where the path part is matched case-insensitively.
 */
package com.elretor.jkty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.elretor.jkty.common.WebUrls;
import com.elretor.jkty.ui.activity.MainActivity;
import com.elretor.jkty.ui.activity.PayActivity;
import com.elretor.jkty.ui.activity.SplashActivity;
import com.elretor.jkty.ui.activity.VideoActivity;
import com.elretor.jkty.ui.activity.WebActivity;
import com.elretor.jkty.ui.dialog.ShareDialog;
import com.elretor.jkty.utils.PromptManager;
import com.elretor.jkty.utils.SharedPeferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Web page, video page and pay screens, driven through their WebView clients as a WebView would. */
@RunWith(RobolectricTestRunner.class)
public class WebPageTest {

	static {
		// Runs once when the class loads, so whatever Robot.server sets up on its first call is
		// done before the first activity is built.
		Robot.server.url();
	}

	private static final String HOST = WebUrls.WebHost;

	private static <T extends Activity> T open(Class<T> screen, String url) {
		// The explicit component lets the intent be built for any of the three screens, each of
		// which reads the page from loadUrl.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("loadUrl", url);
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** What a WebView does for a page it has loaded: history, start, title, end. */
	private static void visit(WebView web, String url, String title) {
		shadowOf(web).pushEntryToHistory(url);
		shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
		shadowOf(web).getWebChromeClient().onReceivedTitle(web, title);
		shadowOf(web).getWebViewClient().onPageFinished(web, url);
	}

	private static void back(Activity activity) {
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	private static String current(WebView web) {
		// The back/forward list's current item is the page a back step landed on.
		return web.copyBackForwardList().getCurrentItem().getUrl();
	}

	@Test
	public void webPageShowsTitleShareButtonAndErrorPage() {
		String url = HOST + "/app.php?mod=outplay&id=3&share=1";
		WebActivity activity = open(WebActivity.class, url);
		WebView web = (WebView) activity.findViewById(R.id.content_view);
		View share = activity.findViewById(R.id.ib_right);
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		visit(web, url, "香山红叶徒步^#^快来报名吧");
		assertEquals("香山红叶徒步", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
		assertEquals(View.VISIBLE, share.getVisibility());
		share.performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		visit(web, HOST + "/forum.php?mod=forumdisplay&fid=2", "户外论坛");
		assertEquals("户外论坛", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
		// A forum list page without share=1 hides the share button again.
		assertEquals(View.INVISIBLE, share.getVisibility());
		visit(web, HOST + "/thread-8-1-1.html", "帖子");
		// A thread page in the .html form shows the share button even without share=1.
		assertEquals(View.VISIBLE, share.getVisibility());
		// a title of just the marker shows nothing
		shadowOf(web).getWebChromeClient().onReceivedTitle(web, "^#^");
		assertEquals("", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
		// confirming the download of a short file name
		shadowOf(web).getDownloadListener().onDownloadStart(HOST + "/d/ab", "", "", "application/octet-stream", 2);
		AlertDialog download = (AlertDialog) ShadowDialog.getLatestDialog();
		download.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Robot.settle();
		assertFalse(download.isShowing());

		// a failed load shows the error page, except for the app's own android://native
		shadowOf(web).getWebViewClient().onReceivedError(web, -2, "net::ERR_NAME_NOT_RESOLVED", HOST + "/x.php");
		assertEquals(WebUrls.ERROR_PAGE_URL, shadowOf(web).getLastLoadedUrl());
		web.loadUrl(url);
		// An error for WebUrls.ANDROID_LOGIN loads nothing, so the last loaded URL stays the page
		// reloaded just before.
		shadowOf(web).getWebViewClient().onReceivedError(web, -10, "unknown scheme", WebUrls.ANDROID_LOGIN);
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void webPageBackFollowsTheForumAndListRules() {
		String forumlist = HOST + "/forum.php?action=forumlist&mobile=2";
		WebActivity activity = open(WebActivity.class, forumlist);
		WebView web = (WebView) activity.findViewById(R.id.content_view);
		visit(web, forumlist, "版块");
		visit(web, HOST + "/forum.php?mod=forumdisplay&fid=2", "户外");
		visit(web, HOST + "/forum.php?mod=forumdisplay&fid=2&page=2", "户外");
		visit(web, HOST + "/forum.php?mod=viewthread&tid=8", "帖子");
		// From a thread, Back goes one step, to page 2 of the forum.
		back(activity);
		assertEquals(HOST + "/forum.php?mod=forumdisplay&fid=2&page=2", current(web));
		// from a forum's page straight back to the forum list
		activity.findViewById(R.id.btn_back).performClick();
		assertEquals(forumlist, current(web));
		assertFalse(activity.isFinishing());
		// the enrol lists close the screen
		visit(web, WebUrls.REGISTED, "已报名");
		back(activity);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void videoPageSplitsTitleSharesAndLeavesFullScreenOnBack() {
		String url = HOST + "/app.php?mod=showmod&type=video&aid=5&mobile=yes&t=app";
		VideoActivity activity = open(VideoActivity.class, url);
		WebView web = (WebView) activity.findViewById(R.id.webview_video);
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		visit(web, url + "&share=1", "黄山云海^#^转给山友看看");
		assertEquals("黄山云海", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.ib_right).getVisibility());
		// the share dialog takes the part after "^#^" as its title (item 6 copies the link)
		activity.findViewById(R.id.ib_right).performClick();
		ShareDialog share = (ShareDialog) ShadowDialog.getLatestDialog();
		GridView items = (GridView) share.findViewById(R.id.gv);
		// Item 6 copies the link, which makes the dialog store its title; the private title field
		// is then read by reflection.
		items.performItemClick(null, 6, 6);
		assertEquals("转给山友看看", ReflectionHelpers.getField(share, "title"));
		// a title of just the marker shows nothing; one with nothing after it shares ""
		shadowOf(web).getWebChromeClient().onReceivedTitle(web, "^#^");
		assertEquals("", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
		// With nothing after the marker the shared title is "".
		shadowOf(web).getWebChromeClient().onReceivedTitle(web, "abc^#^");
		activity.findViewById(R.id.ib_right).performClick();
		items.performItemClick(null, 6, 6);
		assertEquals("", ReflectionHelpers.getField(share, "title"));
		// a web link loads in place
		assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, HOST + "/app.php?mod=video"));

		View player = new View(activity);
		final boolean[] hidden = new boolean[1];
		// Showing a custom view puts the player in video_fv, hides the title bar, and the first
		// Back must call onCustomViewHidden.
		shadowOf(web).getWebChromeClient().onShowCustomView(player, new WebChromeClient.CustomViewCallback() {
			@Override
			public void onCustomViewHidden() {
				hidden[0] = true;
			}
		});
		View full = activity.findViewById(R.id.video_fv);
		assertEquals(View.VISIBLE, full.getVisibility());
		assertSame(full, player.getParent());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.title_layout).getVisibility());
		back(activity);
		assertTrue(hidden[0]);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.title_layout).getVisibility());
		assertEquals(View.VISIBLE, web.getVisibility());
		assertFalse(activity.isFinishing());
		// With full screen already left, the second Back finishes the activity.
		back(activity);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void alipayOpensPayAndPayResultsOpenMineTabLists() {
		Application app = RuntimeEnvironment.getApplication();
		SharedPeferencesUtils.saveBoolean(app, "is_logined", true);
		SharedPeferencesUtils.saveString(app, "uniqueKey", Robot.server.user("13800000001").get("unique_key"));
		SharedPeferencesUtils.saveString(app, "version", PromptManager.getCurrentVersion(app));
		Robolectric.buildActivity(SplashActivity.class).setup();
		// The controller is kept so the test can move MainActivity through pause, stop, restart
		// and a new intent as the pay screens cover it.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, Robot.nextStarted()).setup();
		String[] backs = { "http://pay_success_back/?id=3", "http://no_pay_back/?id=3" };
		String[] lists = { WebUrls.REGISTED, WebUrls.WAIT_PAY };
		for (int i = 0; i < 2; i++) {
			// Stopping the main screen matches it being covered by the web page that opens next.
			main.pause().stop();
			WebActivity page = open(WebActivity.class, HOST + "/app.php?mod=outplay&do=enroll&id=3");
			WebView web = (WebView) page.findViewById(R.id.content_view);
			String alipay = "https://mclient.alipay.com/cashier/mobilepay.htm?id=" + i;
			// An Alipay cashier link finishes the web page and opens PayActivity with that link.
			shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, alipay);
			assertTrue(page.isFinishing());
			PayActivity pay = Robot.follow(PayActivity.class);
			WebView payWeb = (WebView) pay.findViewById(R.id.pwebview);
			assertEquals(alipay, shadowOf(payWeb).getLastLoadedUrl());

			// true means the app handles the callback URL itself and does not load it.
			assertTrue(shadowOf(payWeb).getWebViewClient().shouldOverrideUrlLoading(payWeb, backs[i]));
			Intent back = Robot.nextStarted();
			assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
			// The callback intent is delivered as a new intent to the restarted main screen, which
			// must switch to the mine tab and open the matching list.
			main.restart().newIntent(back).resume();
			assertTrue(((RadioButton) main.get().findViewById(R.id.rb_mine)).isChecked());
			Intent list = Robot.nextStarted();
			assertNotNull(list);
			assertEquals(WebActivity.class.getName(), list.getComponent().getClassName());
			assertEquals(lists[i], list.getStringExtra("loadUrl"));
		}
	}

	@Test
	public void finishingPagesAndForumBackSteps() {
		WebView web = new WebView(RuntimeEnvironment.getApplication());
		// The uppercase APPUC entry must match too, so the path test in isFinish ignores case.
		String[] finishing = { WebUrls.ALL_ACTIVITY, WebUrls.WAIT_PAY, WebUrls.END,
				HOST + "/appuc.php?mod=enroll&do=sport&status=1", HOST + "/APPUC.php?mod=enroll&do=study",
				HOST + "/search.php?kw=hike", HOST + "/outplay.php?mod=list&type=2" };
		for (String url : finishing) {
			assertTrue(url, WebUrls.isFinish(url));
		}
		// The empty string and these pages stay open.
		String[] staying = { "", HOST + "/appuc.php?mod=enroll&status=4", HOST + "/appuc.php?mod=thread",
				HOST + "/outplay.php?mod=view&id=3" };
		for (String url : staying) {
			assertFalse(url, WebUrls.isFinish(url));
		}
		// a forum page without the forum list behind it, and any other page, go back one step
		shadowOf(web).pushEntryToHistory(HOST + "/forum.php?mobile=2");
		shadowOf(web).pushEntryToHistory(HOST + "/forum.php?mod=forumdisplay&fid=2");
		assertEquals(-1, WebUrls.getGobackNumber(web, HOST + "/forum.php?mod=forumdisplay&fid=2"));
		shadowOf(web).pushEntryToHistory(HOST + "/FORUM.php?action=forumlist");
		shadowOf(web).pushEntryToHistory(HOST + "/forum.php?mod=viewthread&tid=8");
		shadowOf(web).pushEntryToHistory(HOST + "/forum.php?mod=forumdisplay&fid=3");
		// From fid=3 a step of -2 reaches the uppercase FORUM list entry past the thread, while a
		// thread itself steps -1.
		assertEquals(-2, WebUrls.getGobackNumber(web, HOST + "/forum.php?mod=forumdisplay&fid=3"));
		assertEquals(-1, WebUrls.getGobackNumber(web, HOST + "/forum.php?mod=viewthread&tid=8"));
	}
}

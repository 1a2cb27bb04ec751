/*
 * Checks sharing from WebActivity and the toasts WeChat's share answers produce. The first test
 * feeds WebActivity's WebView clients the calls a WebView makes, so the share button and title
 * follow the loaded page. It then opens ShareDialog once per grid item, clicks that item, and
 * checks the toast, dialog state and side effects: the SMS intent, the clipboard and the saved QR
 * image. The second test hands WXEntryActivity one response per error code and checks each toast
 * and that the screen finishes.
 */
package com.elretor.jkty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.elretor.jkty.ui.activity.WebActivity;
import com.elretor.jkty.ui.dialog.ShareDialog;
import com.elretor.jkty.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Sharing a web page (ShareDialog from WebActivity) and WeChat's answer to a share. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

	static {
		// Runs once when the class loads, so whatever Robot.server sets up on its first call is
		// done before the first activity is built.
		Robot.server.url();
	}

	@Test
	public void sharePageThroughTheEightItems() throws Exception {
		// a phone with its card: unmounted, the app would save the QR under the host's /data
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// share=1 in the page URL is what the test expects to make the share button visible.
		String page = Robot.server.url() + "/App.php?mod=View&tid=7&share=1";
		Intent intent = new Intent().putExtra("loadUrl", page);
		WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
		WebView webview = (WebView) web.findViewById(R.id.content_view);
		View share = web.findViewById(R.id.ib_right);
		// the WebView's part: a page without share=1, then the shared page with its title
		shadowOf(webview).getWebViewClient().onPageFinished(webview, Robot.server.url() + "/forum.php");
		assertEquals(View.INVISIBLE, share.getVisibility());
		shadowOf(webview).getWebViewClient().onPageStarted(webview, page, null);
		// The title is split at "^#^": the part before it goes to the title bar.
		shadowOf(webview).getWebChromeClient().onReceivedTitle(webview, "香山红叶^#^一起去看红叶");
		shadowOf(webview).getWebViewClient().onPageFinished(webview, page);
		assertEquals("香山红叶", ((TextView) web.findViewById(R.id.tv_title)).getText().toString());
		assertEquals(View.VISIBLE, share.getVisibility());

		// the link keeps its case: the site's paths and values are case-sensitive
		String link = page + "&type=1";
		String[] names = { "朋友圈", "微信", "QQ空间", "QQ", "微博", "短信", "复制链接", "二维码" };
		// null means the item must raise no toast; the toast list is reset before each click so
		// that check is exact.
		String[] toasts = { "未安装微信客户端", "未安装微信客户端", null, null, "未安装微博客户端", null, "已复制", "保存二维码成功" };
		File images = new File(Environment.getExternalStorageDirectory(), "myImage");
		for (int i = 0; i < names.length; i++) {
			share.performClick();
			ShareDialog dialog = (ShareDialog) ShadowDialog.getLatestDialog();
			assertTrue(dialog.isShowing());
			GridView gv = (GridView) dialog.findViewById(R.id.gv);
			assertEquals(names.length, gv.getAdapter().getCount());
			View item = gv.getAdapter().getView(i, null, gv);
			assertEquals(names[i], ((TextView) item.findViewById(R.id.tv)).getText().toString());
			// Clearing old toasts keeps an earlier item's toast from passing as this item's
			// answer.
			ShadowToast.reset();
			gv.performItemClick(item, i, i);
			// Work the item posts to the main looper runs before the dialog and toast are checked.
			shadowOf(Looper.getMainLooper()).idle();
			assertFalse(names[i], dialog.isShowing());
			assertEquals(names[i], toasts[i], ShadowToast.getTextOfLatestToast());
		}
		// The first activity started from the page must be the SMS composer with the prefixed link
		// in its body.
		Intent sms = shadowOf(web).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, sms.getAction());
		assertEquals("smsto:", sms.getDataString());
		assertEquals("分享#户外俱乐部#" + link, sms.getStringExtra("sms_body"));
		ClipboardManager clipboard = (ClipboardManager) web.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(link, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		// Exactly one non-empty .jpg in myImage is the QR code saved by item 7.
		assertEquals(1, images.listFiles().length);
		assertTrue(images.listFiles()[0].getName().endsWith(".jpg") && images.listFiles()[0].length() > 0);

		// a QR code that can't be written is not reported as saved
		images.listFiles()[0].delete();
		images.delete();
		assertTrue(images.createNewFile());
		share.performClick();
		GridView gv = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gv);
		// Item 7 is the QR code item.
		gv.performItemClick(gv.getAdapter().getView(7, null, gv), 7, 7);
		assertEquals("保存二维码失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void weChatAnswersShowTheirToasts() {
		// Each code is given to a fresh WXEntryActivity, because every answer finishes the
		// activity that received it.
		int[] codes = { BaseResp.ErrCode.ERR_OK, BaseResp.ErrCode.ERR_USER_CANCEL, BaseResp.ErrCode.ERR_AUTH_DENIED };
		String[] toasts = { "分享成功", "分享取消", "分享失败" };
		for (int i = 0; i < codes.length; i++) {
			WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
			// An empty anonymous subclass gives a response that carries only the error code.
			BaseResp resp = new BaseResp() {
			};
			resp.errCode = codes[i];
			entry.onResp(resp);
			assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
			assertTrue(entry.isFinishing());
		}
	}
}

/*
 * Checks the web-page activities by the URL their WebView last loaded, since under Robolectric
 * nothing is rendered. The url and tail helpers are shared: every expected URL ends with the tail
 * built from the account id, a fixed page version, the channel meta value and the client version.
 * The first test walks the personal centre's consume, recharge-record and recharge entries. The
 * second opens the sign-in page from the side menu and works its refresh popup, link handling and
 * JsListener bridge. The third starts a page with no account, reads the served page's download
 * link and calls the bridge with its argument.
 */
package com.renroro.app.reader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Method;
import java.net.URL;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.renroro.app.book.tzhulang.R;
import com.renroro.app.reader.AppHost;
import com.renroro.app.reader.AppTestRunner;
import com.renroro.app.reader.dao.DaoColumn;
import com.renroro.app.reader.dao.beans.BookColumn;
import com.renroro.app.reader.fragment.HomeFramentActivity;
import com.renroro.app.reader.utils.CommonUtil;
import com.renroro.app.reader.utils.StorageUtils;

/**
 * The web pages: the record and recharge pages of the personal centre, and the sign-in page from the
 * menu with its links, refresh and JavaScript bridge (under Robolectric a web view loads nothing, so
 * the URLs asked for and the bridge's calls are what is checked).
 */
@RunWith(AppTestRunner.class)
public class WebViewPagesTest {

	/**
	 * Every web activity here lays out its web view under web_content_data, so one helper reads
	 * the last URL for all of them.
	 */
	private static String url(Activity a) {
		return shadowOf((WebView) a.findViewById(R.id.web_content_data)).getLastLoadedUrl();
	}

	/** What every page's URL ends with: the account, the page version, the channel and the client version. */
	private static String tail(AppHost host, String userId) {
		// With user 42 this gives "user_id=42&webPage_ver=2.0&gpid=" plus the KONGAD_APPKEY meta
		// value, then "&cver=" and the client version; with no account the id is "" and it begins
		// "user_id=&".
		return "user_id=" + userId + "&webPage_ver=2.0&gpid=" + CommonUtil.getMetaValue(host.app, "KONGAD_APPKEY")
				+ "&cver=" + CommonUtil.getCverInfo(host.app);
	}

	@Test
	public void thePersonalCentreOpensTheRecordAndRechargePages() {
		AppHost host = BookTestSupport.startInStore();
		HomeFramentActivity home = (HomeFramentActivity) host.top();
		((RadioGroup) home.findViewById(R.id.tabs_rg)).getChildAt(3).performClick();
		host.pump(300);
		// Expected URLs use whatever account startInStore left in the stored login info.
		String uid = StorageUtils.getUserLoginInfo(host.app, "user_id");

		home.findViewById(R.id.onClick_Consume_Event).performClick();
		ConsumePageActivity consume = host.waitFor(ConsumePageActivity.class, 10000);
		// The consume page first loads the order flow; its button then reloads the same web view
		// with the charge record, so url(consume) changes in place with no new activity.
		assertEquals("http://books.example/android/new/orderflow.jsp?userid=" + uid + "&" + tail(host, uid), url(consume));
		consume.findViewById(R.id.rechange_btn).performClick();
		assertEquals("http://books.example/android/new/chargerecord.jsp?userid=" + uid + "&" + tail(host, uid), url(consume));
		consume.finish();
		host.waitFor(HomeFramentActivity.class, 10000);

		home.findViewById(R.id.onClick_Recharge_Record_Event).performClick();
		RechargeRecordPageActivity records = host.waitFor(RechargeRecordPageActivity.class, 10000);
		// This entry reaches chargerecord.jsp on records.example, while the consume page's button
		// uses books.example, so both URLs are pinned separately.
		assertEquals("http://records.example/android/new/chargerecord.jsp?userid=" + uid + "&" + tail(host, uid), url(records));
		records.finish();
		host.waitFor(HomeFramentActivity.class, 10000);

		home.findViewById(R.id.onClick_Recharge_Event).performClick();
		RechargeWebViewActivity recharge = host.waitFor(RechargeWebViewActivity.class, 10000);
		String u = url(recharge);
		// Only the prefix and the user_name pair are checked; the mobile number and the rest of
		// the URL are left open.
		assertTrue(u, u.startsWith("http://reader.example/android/charge/recharge.jsp?mobilenumber="));
		assertTrue(u, u.contains("&user_name=" + StorageUtils.getUserLoginInfo(host.app, "user_name") + "&"));
	}

	@Test
	public void theSignInPageOpensLinksRefreshesAndItsBridgeCollectsReadsAndDownloads() throws Exception {
		final AppHost host = BookTestSupport.startInStore();
		HomeFramentActivity home = (HomeFramentActivity) host.top();
		String uid = StorageUtils.getUserLoginInfo(host.app, "user_id");
		ListView menu = (ListView) home.findViewById(R.id.left_listview);
		// Clicks the second menu row through the ListView itself, using the adapter's view for
		// position 1, which opens the sign-in page.
		menu.performItemClick(menu.getAdapter().getView(1, null, menu), 1, 1);
		BaseWebViewActivity page = host.waitFor(BaseWebViewActivity.class, 10000);
		WebView web = (WebView) page.findViewById(R.id.web_content_data);
		assertEquals("http://reader.example/android/new/signin.jsp?" + tail(host, uid), url(page));
		assertEquals(View.VISIBLE, page.findViewById(R.id.web_content_l).getVisibility());

		// the menu key's popup refreshes the page
		page.onMenuOpened(Window.FEATURE_OPTIONS_PANEL, null);
		shadowOf(host.app).getLatestPopupWindow().getContentView().findViewById(R.id.llRefreshPage).performClick();
		assertEquals(1, shadowOf(web).getReloadInvocations());

		// a link opens in a new page, kong:// read as http:// (the app takes one tap a second)
		host.pump(1100);
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "kong://reader.example/android/new/paihang.jsp");
		PersonalWebViewActivity linked = host.waitFor(PersonalWebViewActivity.class, 10000);
		assertEquals("http://reader.example/android/new/paihang.jsp?" + tail(host, uid), url(linked));
		linked.finish();
		host.waitFor(BaseWebViewActivity.class, 10000);

		// the bridge: every method the page calls is exposed to JavaScript
		final Object js = shadowOf(web).getJavascriptInterface("JsListener");
		assertNotNull(js);
		int exposed = 0;
		// Each declared on_ method must carry @JavascriptInterface, since from Android 4.2 on only
		// annotated methods are reachable from JavaScript; exactly four exist.
		for (Method m : js.getClass().getDeclaredMethods()) {
			if (m.getName().startsWith("on_")) {
				assertTrue(m.getName(), m.isAnnotationPresent(JavascriptInterface.class));
				exposed++;
			}
		}
		assertEquals(4, exposed);
		BaseWebViewActivity.JsListener bridge = (BaseWebViewActivity.JsListener) js;

		// The collect is not on the shelf at once, so the test polls the shelf table through
		// DaoColumn until the book's row appears.
		bridge.on_collect("40010001");
		assertTrue("collected onto the shelf", host.runUntil(new AppHost.Condition() {
			public boolean done() {
				return new DaoColumn(host.app, BookColumn.class).queryById("40010001") != null;
			}
		}, 10000));

		// The second argument "2" becomes chapter index 2 in the reader's record; the last two
		// arguments are not checked.
		bridge.on_freeRead("40010001", "2", "0", "0");
		TurnPageActivity reader = host.waitFor(TurnPageActivity.class, 20000);
		assertEquals("40010001", reader.getIntent().getStringExtra("bookId"));
		assertEquals(2, reader.readerRecord.getChapterIndex());
		reader.finish();
		host.waitFor(BaseWebViewActivity.class, 10000);

		// The two downloads differ in both book and type: BOOK_ID with "3" opens batch download,
		// WHOLE_BOOK_ID with "2" opens the whole-book order priced at 50 beans.
		bridge.on_downLoad(BookTestSupport.BOOK_ID, "3");
		BookBatchDownActivity batch = host.waitFor(BookBatchDownActivity.class, 20000);
		assertEquals(BookTestSupport.BOOK_ID, batch.getIntent().getStringExtra("bookId"));
		batch.finish();
		host.waitFor(BaseWebViewActivity.class, 10000);

		bridge.on_downLoad(BookTestSupport.WHOLE_BOOK_ID, "2");
		OrderInfoActivity order = host.waitFor(OrderInfoActivity.class, 20000);
		assertEquals("全本购买", ((TextView) order.findViewById(R.id.booktype_tv)).getText().toString());
		assertEquals("50书豆", ((TextView) order.findViewById(R.id.bookprice_tv)).getText().toString());
	}

	@Test
	public void withoutAnAccountTheBridgeAsksToLogIn() throws Exception {
		AppHost host = new AppHost();
		// Started directly with a baseUrl extra and no login, so the tail carries an empty user
		// id.
		host.start(new Intent(host.app, BaseWebViewActivity.class).putExtra("baseUrl", "http://reader.example/android/new/index.jsp"));
		BaseWebViewActivity page = host.waitFor(BaseWebViewActivity.class, 10000);
		assertEquals("http://reader.example/android/new/index.jsp?" + tail(host, ""), url(page));
		// the served page's download link for the book calls the bridge
		Scanner html = new Scanner(new URL(url(page)).openStream(), "utf-8").useDelimiter("\\A");
		// The captured digit is the type the served page passes, so the bridge call below uses
		// exactly what the page would send.
		Matcher link = Pattern.compile("window\\.JsListener\\.on_downLoad\\('" + BookTestSupport.BOOK_ID + "','(\\d)'\\)")
				.matcher(html.next());
		html.close();
		assertTrue(link.find());
		((BaseWebViewActivity.JsListener) shadowOf((WebView) page.findViewById(R.id.web_content_data))
				.getJavascriptInterface("JsListener")).on_downLoad(BookTestSupport.BOOK_ID, link.group(1));
		// Without an account the download asks to log in, which opens ShowDialogActivity.
		host.waitFor(ShowDialogActivity.class, 10000);
	}
}

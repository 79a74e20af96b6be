/*
 * Opens the screens reached from the main screen's settings popup menu and checks their lists and
 * the intents their rows start. openFromMenu walks that path: it builds the main screen, taps its
 * settings button, fires a menu item, and builds the target screen from the intent the main screen
 * asked to start. The indices tests wait with idle until the list settles. They switch StandIn off
 * and on to cover default lists, saved lists, a failed refresh and a fetch that fails after the
 * screen is gone. AppConfig's quote mode is static, so the one test that changes it puts Yahoo
 * mode back in finally.
 */
package com.lorrilix.yourhkexstock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.webkit.WebView;

import com.lorrilix.yourhkcnstock.R;
import com.lorrilix.yourhkexstock.blog.BlogActivity;
import com.lorrilix.yourhkexstock.currency.ExchangeRateActivity;
import com.lorrilix.yourhkexstock.internationalindices.StockIndicesMainActivity;
import com.lorrilix.yourhkexstock.webview.WebViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.Map;

import stock.symbols.AppConfig;
import support.StandIn;

@RunWith(RobolectricTestRunner.class)
public class MenuScreensTest {
	@Before public void setUp() throws Exception { StandIn.start(); }
	@After public void tearDown() { StandIn.stop(); }

	/** Clicks the main screen's settings menu item and starts the screen it asks for. */
	private <T extends Activity> ActivityController<T> openFromMenu(int itemId, Class<T> cls) {
		Activity main = Robolectric.buildActivity(StockMainActivity.class).setup().get();
		main.findViewById(R.id.btnMainSetting).performClick();
		PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
		// Fires the item as if the user picked it; the main screen then records the intent it
		// starts, which the next line reads back.
		menu.getMenu().performIdentifierAction(itemId, 0);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		// Building the target from that same intent hands it the extras the main screen set.
		return Robolectric.buildActivity(cls, intent).setup();
	}

	/** The texts a list row shows: number, name, price, change. */
	private static String row(ListView list, int pos) {
		// A null convertView makes the adapter inflate a fresh row; the four texts are joined with
		// "|", so "-" in an expected string is the text a row shows for a missing value.
		View v = list.getAdapter().getView(pos, null, list);
		return ((TextView) v.findViewById(R.id.tvStockNumber)).getText() + "|" + ((TextView) v.findViewById(R.id.tvStockName)).getText()
				+ "|" + ((TextView) v.findViewById(R.id.tvStrikePrice)).getText() + "|" + ((TextView) v.findViewById(R.id.tvChange)).getText();
	}

	private static boolean idle(ListView list) {
		// Tests treat row 0 holding "uiChange" equal to "0" as the sign that a fetch has been
		// applied to the list; an empty list is never idle.
		return list.getAdapter().getCount() > 0 && "0".equals(((Map<?, ?>) list.getAdapter().getItem(0)).get("uiChange"));
	}

	@Test
	public void indicesShowQuotesAndOpenYahooPage() throws Exception {
		ActivityController<StockIndicesMainActivity> c = openFromMenu(R.id.menu_stock_indices, StockIndicesMainActivity.class);
		ListView list = c.get().findViewById(R.id.stockList);
		StandIn.waitFor(() -> idle(list));
		assertEquals(15, list.getAdapter().getCount());
		assertEquals("HSI|恒生指數|19553.61|△177.08", row(list, 0));
		// The last row keeps "-" for price and change even with StandIn running.
		assertEquals("XAO|澳大利亞ALL ORDS|-|-", row(list, 14));
		// Taps position 1; its web page must be the Yahoo quote page of 000001.SS.
		list.performItemClick(list, 1, 1);
		Intent web = shadowOf(c.get()).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("https://hk.finance.yahoo.com/quote/000001.SS", web.getStringExtra("url"));
	}

	@Test
	public void indicesDefaultFirstThenSavedListWhenStandInDown() throws Exception {
		// First run with StandIn down shows the default list with "-" values. A refresh with
		// StandIn up follows, then the screen is destroyed. A second screen built with StandIn
		// down again must show row 10's price from that earlier refresh.
		StandIn.stop();
		ActivityController<StockIndicesMainActivity> c = openFromMenu(R.id.menu_stock_indices, StockIndicesMainActivity.class);
		ListView list = c.get().findViewById(R.id.stockList);
		View refresh = c.get().findViewById(R.id.btnGetStockInfo);
		StandIn.waitFor(() -> idle(list) && refresh.isEnabled());
		assertEquals("UKX|英國FTSE 100|-|-", row(list, 10));
		StandIn.start();
		refresh.performClick();
		StandIn.waitFor(() -> idle(list) && refresh.isEnabled());
		c.pause().stop().destroy();
		StandIn.stop();
		ActivityController<StockIndicesMainActivity> c2 = Robolectric.buildActivity(StockIndicesMainActivity.class).setup();
		ListView list2 = c2.get().findViewById(R.id.stockList);
		View refresh2 = c2.get().findViewById(R.id.btnGetStockInfo);
		StandIn.waitFor(() -> idle(list2) && refresh2.isEnabled());
		assertEquals(15, list2.getAdapter().getCount());
		assertEquals("UKX|英國FTSE 100|8420.26|▽18.39", row(list2, 10));
	}

	// the CID fetch fails (a server that never answers) after the screen is left: no error shows
	@Test
	public void indicesLeftWhileFetchFailsShowNoError() throws Exception {
		StandIn.stop();
		AppConfig.setQuoteMode(AppConfig.MODE_CID);
		// A socket bound to StandIn.PORT that never accepts lets connections open but sends
		// nothing back, so the CID read waits until its timeout instead of failing at once.
		try (ServerSocket silent = new ServerSocket(StandIn.PORT)) {
			ActivityController<StockIndicesMainActivity> c = Robolectric.buildActivity(StockIndicesMainActivity.class).setup();
			View refresh = c.get().findViewById(R.id.btnGetStockInfo);
			// The screen is destroyed while the request is still waiting; the refresh button
			// turning enabled again marks that the failure was handled.
			c.pause().stop().destroy();
			StandIn.waitFor(refresh::isEnabled);
			assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		} finally {
			// Restores Yahoo mode so the static setting does not carry into later tests.
			AppConfig.setQuoteMode(AppConfig.MODE_YAHOO);
		}
	}

	@Test
	public void exchangeRatesShowPairsAndRefresh() throws Exception {
		ActivityController<ExchangeRateActivity> c = openFromMenu(R.id.menu_exchange_rate, ExchangeRateActivity.class);
		ListView list = c.get().findViewById(R.id.lvExchangeRate);
		View refresh = c.get().findViewById(R.id.btnGetStockInfo);
		StandIn.waitFor(() -> refresh.isEnabled());
		assertEquals(5, list.getAdapter().getCount());
		assertEquals("HKDUSD=X|美元|0.1282|△0.0001", row(list, 0));
		assertEquals("HKDGBP=X|英鎊|0.1009|▽0.0002", row(list, 4));
		StandIn.stop();
		refresh.performClick();
		// The button is disabled as soon as the refresh starts and stays so until the fetch ends.
		assertFalse(refresh.isEnabled());
		StandIn.waitFor(() -> refresh.isEnabled());
		// After the failed refresh a toast shows, and row 2 still holds the values of the earlier
		// successful fetch.
		assertEquals("網絡連線錯誤，請稍後再試", ShadowToast.getTextOfLatestToast());
		assertEquals("HKDJPY=X|日圓|19.9540|△0.1180", row(list, 2));
	}

	@Test
	public void newsSiteOpensInWebView() {
		ActivityController<StockWebSiteActivity> c = openFromMenu(R.id.menu_news, StockWebSiteActivity.class);
		ListView list = c.get().findViewById(R.id.lvWebSite);
		// The site count is asserted right after setup, with no wait.
		assertEquals(5, list.getAdapter().getCount());
		list.performItemClick(list, 1, 1);
		Intent web = shadowOf(c.get()).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("https://www.hket.com/", web.getStringExtra("url"));
		assertEquals("香港經濟日報", web.getStringExtra("company"));
		// The default passed is the opposite of the expected value, so a missing extra fails the
		// assertion; the same holds for isJavaScript below.
		assertFalse(web.getBooleanExtra("enableAdmob", true));
		assertTrue(web.getBooleanExtra("isJavaScript", false));
	}

	@Test
	public void blogShowsItsPage() {
		ActivityController<BlogActivity> c = openFromMenu(R.id.menu_blog, BlogActivity.class);
		WebView web = c.get().findViewById(R.id.wvBlog);
		// The blog page must load the address held in the str_blog_url string resource.
		assertEquals(c.get().getString(R.string.str_blog_url), shadowOf(web).getLastLoadedUrl());
	}
}

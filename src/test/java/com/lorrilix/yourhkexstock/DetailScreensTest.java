/*
 * Starts the news, chart and web view screens under Robolectric and checks what each shows and
 * what it starts next. StandIn runs before every test and is stopped after it. The failure test
 * stops it early so the news read fails. Screens fill their views after a background read, so each
 * test polls with StandIn.waitFor on a view before asserting. The web view checks sit in one
 * helper that each call drives with a different set of flags.
 */
package com.lorrilix.yourhkexstock;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrilix.yourhkcnstock.R;
import com.lorrilix.yourhkexstock.chart.ChartMainActivity;
import com.lorrilix.yourhkexstock.rss.StockNewsActivity;
import com.lorrilix.yourhkexstock.webview.WebViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import support.StandIn;

/** The news, chart and web view screens, started with the extras their callers pass. */
@RunWith(RobolectricTestRunner.class)
public class DetailScreensTest {
	@Before public void setUp() throws Exception { StandIn.start(); }
	@After public void tearDown() { StandIn.stop(); }

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * Builds the stockNumber, stockName and stockType extras the screens read; callers add "from"
	 * or "page" on top.
	 */
	private static Intent stock(String number, String name, String type) {
		return new Intent().putExtra("stockNumber", number).putExtra("stockName", name).putExtra("stockType", type);
	}

	@Test public void newsListsItemsAndTapOpensWebView() throws Exception {
		StockNewsActivity a = Robolectric.buildActivity(StockNewsActivity.class, stock("00700", "騰訊控股", "HKG").putExtra("from", 0)).setup().get();
		ListView list = a.findViewById(R.id.lvNews);
		// Polls until the list has an adapter, since the count and row checks below read it.
		StandIn.waitFor(() -> list.getAdapter() != null);
		assertEquals("00700 騰訊控股 新聞", text(a.getWindow().getDecorView(), R.id.tvNewsTitle));
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		// Joins title and date with a space so one assertion checks both texts of row 0.
		assertEquals("騰訊第一季盈利勝預期 & 遊戲收入回升 Fri, 17 May 2024 08:30:00 GMT",
				text(row, R.id.tvNewsItemTitle) + " " + text(row, R.id.tvNewsItemDate));
		// Taps the second item; the started web view must carry the stock name as "company" and
		// that item's link as "url".
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("騰訊控股 http://localhost:18765/news/item/2", i.getStringExtra("company") + " " + i.getStringExtra("url"));
	}

	@Test public void failedFinanceNewsShowsMessage() throws Exception {
		// Stopping StandIn before the screen starts makes the news read fail. With "from" 1, the
		// title is the name alone, unlike the "number name 新聞" form that "from" 0 gives.
		StandIn.stop();
		StockNewsActivity a = Robolectric.buildActivity(StockNewsActivity.class, stock("world", "財經新聞", "world").putExtra("from", 1)).setup().get();
		View root = a.getWindow().getDecorView();
		StandIn.waitFor(() -> text(root, R.id.tvNewsMessage).equals("未能讀取新聞，請稍後再試"));
		assertEquals("財經新聞", text(root, R.id.tvNewsTitle));
	}

	@Test public void chartShowsNameAndImage() throws Exception {
		ChartMainActivity a = Robolectric.buildActivity(ChartMainActivity.class, stock("00700.HK", "騰訊控股", "HKG").putExtra("page", "0")).setup().get();
		ImageView chart = a.findViewById(R.id.ivChart);
		StandIn.waitFor(() -> chart.getDrawable() != null);
		assertEquals("騰訊控股 (00700.HK)", text(a.getWindow().getDecorView(), R.id.tvChartName));
	}

	/**
	 * Starts the web view with the three flags and asserts each took effect: the loaded URL, the
	 * title from "company", the JavaScript setting, the button bar's visibility, and exactly one
	 * ad view child only when ads are on. Returns the screen so the caller can drive it further.
	 */
	private static Activity web(boolean ads, boolean js, boolean bar) {
		Intent i = new Intent().putExtra("url", "https://hk.finance.yahoo.com/quote/00700.HK").putExtra("company", "Yahoo")
				.putExtra("enableAdmob", ads).putExtra("isJavaScript", js).putExtra("buttonLayoutVisibility", bar);
		Activity a = Robolectric.buildActivity(WebViewActivity.class, i).setup().get();
		WebView w = a.findViewById(R.id.webView);
		assertEquals("https://hk.finance.yahoo.com/quote/00700.HK", shadowOf(w).getLastLoadedUrl());
		assertEquals("Yahoo", text(w.getRootView(), R.id.tvWebTitle));
		assertEquals(js, w.getSettings().getJavaScriptEnabled());
		assertEquals(bar, a.findViewById(R.id.llButtonLayout).getVisibility() == View.VISIBLE);
		assertEquals(ads ? 1 : 0, ((ViewGroup) a.findViewById(R.id.llAdView)).getChildCount());
		return a;
	}

	@Test public void webViewLoadsUrlWithTitleAsAsked() throws Exception {
		// The two calls use opposite values of every flag, so each flag is checked both on and
		// off.
		web(false, true, false);
		Activity a = web(true, false, true);
		// The close button must finish the screen.
		a.findViewById(R.id.btnWebClose).performClick();
		assertTrue(a.isFinishing());
	}
}

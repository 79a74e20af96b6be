/*
 * Checks the single-stock screen that the main screen opens from a row of page 1, which holds
 * 00700, 00005 and 00941 in that order. Each test builds the screen with the extras the main
 * screen passes and waits until the refresh button is enabled again, the sign that a fetch ended.
 * It then reads the screen through shown, which joins the symbol, the company and the thirteen
 * FIELDS views with "|". The quote mode is set through AppConfig, so tearDown resets it to
 * MODE_YAHOO once StandIn is stopped.
 */
package com.lorrilix.yourhkexstock;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.widget.PopupMenu;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;

import stock.symbols.AppConfig;
import support.StandIn;

@RunWith(RobolectricTestRunner.class)
public class SingleStockActivityTest {
	/**
	 * shown appends these views in this order, so every expected string lists price, change,
	 * percent, volume, open, day high, day low, week high, week low, date-time, eps, pe ratio and
	 * shares.
	 */
	private static final int[] FIELDS = { R.id.tvStockPrice, R.id.tvStockChange, R.id.tvStockChangePercent, R.id.tvStockVolumn,
			R.id.tvStockOpen, R.id.tvStockDayHigh, R.id.tvStockDayLow, R.id.tvStockWeekHigh, R.id.tvStockWeekLow,
			R.id.tvStockDateTime, R.id.tvStockEps, R.id.tvStockPeRatio, R.id.tvStockShares };

	@Before public void setUp() throws Exception {
		StandIn.start();
		StandIn.prefs().saveStockList("1", "HKG;00700;騰訊控股;-;-@@HKG;00005;匯豐控股;-;-@@HKG;00941;中國移動;-;-@@");
	}

	@After public void tearDown() {
		StandIn.stop();
		AppConfig.setQuoteMode(AppConfig.MODE_YAHOO);
	}

	// started as the main screen starts it from a row of page 1
	private ActivityController<SingleStockActivity> build(String number, String name) {
		Intent i = new Intent().putExtra("stockNumber", number).putExtra("stockName", name)
				.putExtra("stockType", "HKG").putExtra("page", "1");
		return Robolectric.buildActivity(SingleStockActivity.class, i);
	}

	private SingleStockActivity openLoaded(String number, String name) throws Exception {
		SingleStockActivity a = build(number, name).setup().get();
		StandIn.waitFor(() -> a.findViewById(R.id.btnGetStockInfo).isEnabled());
		return a;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String shown(Activity a) {
		StringBuilder sb = new StringBuilder(text(a, R.id.tvStockSymbol) + " " + text(a, R.id.tvStockCompany));
		for (int id : FIELDS) sb.append("|").append(text(a, id));
		return sb.toString();
	}

	private static int colour(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getCurrentTextColor();
	}

	@Test public void showsQuoteInColourWithRefreshDisabledWhileFetching() throws Exception {
		// After create alone the refresh button is already disabled. It comes back only when the
		// fetch finishes, which the test waits for after start, resume and visible.
		ActivityController<SingleStockActivity> c = build("00700", "騰訊控股").create();
		SingleStockActivity a = c.get();
		assertFalse(a.findViewById(R.id.btnGetStockInfo).isEnabled());
		c.start().resume().visible();
		StandIn.waitFor(() -> a.findViewById(R.id.btnGetStockInfo).isEnabled());
		assertEquals("00700 騰訊控股|508.50|+3.50|0.69%|18.52M|505.00|511.00|503.50|528.00|360.20|2024-05-17T16:08:00Z|12.30|41.34|9.38B", shown(a));
		// A rise of +3.50 shows the price, change and percent in green (0xFF008000).
		for (int id : new int[] { R.id.tvStockPrice, R.id.tvStockChange, R.id.tvStockChangePercent })
			assertEquals(0xFF008000, colour(a, id));
	}

	@Test public void blackThemeShowsFallInRed() throws Exception {
		StandIn.prefs().setTheme(AppConfig.themeBlack);
		// Under the black theme, the fall of -0.20 for 00005 turns the price red.
		SingleStockActivity a = openLoaded("00005", "匯豐控股");
		assertEquals("00005 匯豐控股|64.80|-0.20|-0.31%|21.04M|65.00|65.25|64.55|68.40|53.10|2024-05-17T16:08:00Z|6.02|10.76|18.81B", shown(a));
		assertEquals(0xFFFF0000, colour(a, R.id.tvStockPrice));
	}

	@Test public void emptyValuesShowDash() throws Exception {
		// 99999 gets no quote. The first four fields stay empty and the other nine show "-", which
		// makes up all thirteen FIELDS, and the change text stays black.
		SingleStockActivity a = openLoaded("99999", "無此股");
		assertEquals("99999 無此股|||||-|-|-|-|-|-|-|-|-", shown(a));
		assertEquals(0xFF000000, colour(a, R.id.tvStockChange));
	}

	@Test public void refreshFetchesAgain() throws Exception {
		SingleStockActivity a = openLoaded("00700", "騰訊控股");
		// A refresh click disables the button and clears the old price at once. The wait then
		// needs both the price back at 508.50 and the button enabled.
		a.findViewById(R.id.btnGetStockInfo).performClick();
		assertFalse(a.findViewById(R.id.btnGetStockInfo).isEnabled());
		assertEquals("", text(a, R.id.tvStockPrice));
		StandIn.waitFor(() -> text(a, R.id.tvStockPrice).equals("508.50") && a.findViewById(R.id.btnGetStockInfo).isEnabled());
	}

	@Test public void previousAndNextWalkThePageAndWrap() throws Exception {
		SingleStockActivity a = openLoaded("00700", "騰訊控股");
		// Starting on 00700, "last" wraps to the end of the page (00941), "next" from there wraps
		// back to 00700, and a second "next" moves on to 00005. Each step names the button, the
		// expected symbol line and the expected price.
		String[][] steps = { { "last", "00941 中國移動", "72.35" }, { "next", "00700 騰訊控股", "508.50" }, { "next", "00005 匯豐控股", "64.80" } };
		for (String[] s : steps) {
			a.findViewById(s[0].equals("last") ? R.id.btnLastStock : R.id.btnNextStock).performClick();
			StandIn.waitFor(() -> a.findViewById(R.id.btnGetStockInfo).isEnabled());
			assertEquals(s[1], text(a, R.id.tvStockSymbol) + " " + text(a, R.id.tvStockCompany));
			assertEquals(s[2], text(a, R.id.tvStockPrice));
		}
	}

	@Test public void newsButtonOpensNewsWithDotForSlash() throws Exception {
		// The number 01234/WS reaches the news screen as 01234.WS, with stockType HKG and a "from"
		// extra of 0.
		SingleStockActivity a = openLoaded("01234/WS", "權證");
		a.findViewById(R.id.btnNews).performClick();
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(StockNewsActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("01234.WS 權證 HKG 0", i.getStringExtra("stockNumber") + " " + i.getStringExtra("stockName") + " "
				+ i.getStringExtra("stockType") + " " + i.getIntExtra("from", -1));
	}

	@Test public void chartMenuOpensEachScreen() throws Exception {
		SingleStockActivity a = openLoaded("00700", "騰訊控股");
		a.findViewById(R.id.btnSwitchMode).performClick();
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		Menu menu = popup.getMenu();
		// Item 0 starts ChartMainActivity with the number as 00700.HK and a page extra of "0".
		// Items 1 to 3 start WebViewActivity, and for them the check joins the company and url
		// extras; any other screen yields an empty string and fails. The Bloomberg address uses
		// 700, with the leading zeros dropped.
		assertEquals(4, menu.size());
		String[] want = { ChartMainActivity.class.getName() + " 00700.HK 騰訊控股 HKG 0",
				"Yahoo https://hk.finance.yahoo.com/chart/00700.HK?p=00700.HK&.tsrc=fin-srch",
				"Yahoo https://hk.finance.yahoo.com/quote/00700.HK", "Bloomberg https://www.bloomberg.com/quote/700:HK" };
		for (int n = 0; n < 4; n++) {
			shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(menu.getItem(n));
			Intent i = shadowOf(a).getNextStartedActivity();
			String got = n == 0 ? i.getComponent().getClassName() + " " + i.getStringExtra("stockNumber") + " " + i.getStringExtra("stockName")
					+ " " + i.getStringExtra("stockType") + " " + i.getStringExtra("page")
					: i.getComponent().getClassName().equals(WebViewActivity.class.getName()) ? i.getStringExtra("company") + " " + i.getStringExtra("url") : "";
			assertEquals(want[n], got);
		}
		// an index has no Bloomberg page: the item opens nothing and the screen stays
		SingleStockActivity index = openLoaded("HSI", "恒生指數");
		index.findViewById(R.id.btnSwitchMode).performClick();
		popup = ShadowPopupMenu.getLatestPopupMenu();
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(3));
		assertNull(shadowOf(index).getNextStartedActivity());
		assertFalse(index.isFinishing());
	}

	@Test public void backGivesResultOk() throws Exception {
		SingleStockActivity a = openLoaded("00700", "騰訊控股");
		// Back must hand RESULT_OK to the caller and finish the screen.
		a.onBackPressed();
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertTrue(a.isFinishing());
	}

	// the switch button in Google mode turns to the simple layout; refresh must come back there, in each mode
	@Test public void googleModeSimpleLayoutRefreshComesBack() throws Exception {
		AppConfig.setQuoteMode(AppConfig.MODE_GOOGLE);
		SingleStockActivity a = openLoaded("00700", "騰訊控股");
		assertEquals("508.50", text(a, R.id.tvStockPrice));
		// The switch button is pressed once before the refresh, so the refresh runs while the
		// simple layout is shown and must still fill the price.
		a.findViewById(R.id.btnSwitchMode).performClick();
		a.findViewById(R.id.btnGetStockInfo).performClick();
		StandIn.waitFor(() -> a.findViewById(R.id.btnGetStockInfo).isEnabled());
		assertEquals("508.50", text(a, R.id.tvStockPrice));
		// the simple layout stays chosen in Yahoo mode
		AppConfig.setQuoteMode(AppConfig.MODE_YAHOO);
		// With the mode back on Yahoo and the simple layout still chosen, the only check is that
		// the refresh ends with the button enabled.
		a.findViewById(R.id.btnGetStockInfo).performClick();
		StandIn.waitFor(() -> a.findViewById(R.id.btnGetStockInfo).isEnabled());
	}

	@Test public void failedFetchLeavesNoOldValues() throws Exception {
		SingleStockActivity a = openLoaded("00700", "騰訊控股");
		// Stopping StandIn after the first load makes the fetch for 00005 fail. All thirteen
		// fields must then be empty, so no value of 00700 is left on screen.
		StandIn.stop();
		a.findViewById(R.id.btnNextStock).performClick();
		StandIn.waitFor(() -> a.findViewById(R.id.btnGetStockInfo).isEnabled());
		assertEquals("00005 匯豐控股|||||||||||||", shown(a));
	}

	// the detail screen's own finance-info reader (QuoteFetchTask)
	@Test public void financeInfoReaderShowsQuote() throws Exception {
		AppConfig.setQuoteMode(AppConfig.MODE_GOOGLE);
		// USE_GOOGLE_JSON is a static field, so the finally block sets it back to false even when
		// the assertion fails.
		AppConfig.USE_GOOGLE_JSON = true;
		try {
			SingleStockActivity a = openLoaded("00700", "騰訊控股");
			// This reader fills the first nine fields only; date-time, eps, pe ratio and shares
			// stay empty.
			assertEquals("00700 騰訊控股|508.50|+3.50|0.69%|18.52M|505.00|511.00|503.50|528.00|360.20||||", shown(a));
		} finally {
			AppConfig.USE_GOOGLE_JSON = false;
		}
	}
}

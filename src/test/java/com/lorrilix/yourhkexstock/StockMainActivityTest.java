/*
 * Tests the main screen on a page of 00700, 00005 and 99999: fetching quotes, switching pages,
 * returning from the editor, the settings menu, the theme dialog, the back-press exit and the
 * rating prompts. setUp stores the page and sets the rate count to 73 with show-rate off, the
 * state the screen leaves after its reminder, so no prompt starts and next sees only the screens a
 * test opens. open builds the screen and waits until the refresh button is enabled again. c keeps
 * the controller, so the helpers and the restarts act on the current instance.
 */
package com.lorrilix.yourhkexstock;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorrilix.yourhkcnstock.R;
import com.lorrilix.yourhkexstock.blog.BlogActivity;
import com.lorrilix.yourhkexstock.currency.ExchangeRateActivity;
import com.lorrilix.yourhkexstock.internationalindices.StockIndicesMainActivity;
import com.lorrilix.yourhkexstock.portfolios.StockPortfoliosActivity;
import com.lorrilix.yourhkexstock.rss.StockNewsActivity;
import com.lorrilix.yourhkexstock.webview.WebViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import stock.symbols.PreferenceStore;
import support.StandIn;

/** The main screen's jobs against the stand-in, on a page of three stocks (99999 unknown). */
@RunWith(RobolectricTestRunner.class)
public class StockMainActivityTest {
	static final String PAGE = "HKG;00700;騰訊控股;-;-@@HKG;00005;匯豐控股;-;-@@HKG;99999;無此股;-;-@@";
	PreferenceStore prefs;
	ActivityController<StockMainActivity> c;

	@Before public void setUp() throws Exception {
		StandIn.start();
		prefs = StandIn.prefs();
		prefs.saveStockList("1", PAGE);
		prefs.setRateCount(73);
		prefs.setShowRate(false);
	}
	@After public void tearDown() { StandIn.stop(); }

	StockMainActivity open() throws Exception {
		c = Robolectric.buildActivity(StockMainActivity.class).setup();
		waitLoaded();
		return c.get();
	}
	void waitLoaded() throws Exception { StandIn.waitFor(() -> c.get().findViewById(R.id.btnGetStockInfo).isEnabled()); }
	void click(int id) { c.get().findViewById(id).performClick(); }
	ListView list() { return c.get().findViewById(R.id.stockList); }
	/** The row as the list shows it: number name time price change percent. */
	String row(int i) {
		View v = list().getAdapter().getView(i, null, list());
		// Each field is followed by a space and the end is trimmed. An empty field in the middle
		// therefore shows as a double space, while an empty last field vanishes; "00941 中國移動 -
		// 72.35 0.00" thus means the percent is empty.
		String s = "";
		for (int id : new int[] { R.id.tvStockNumber, R.id.tvStockName, R.id.tvTime, R.id.tvStrikePrice, R.id.tvChange, R.id.tvChangePercent })
			s += ((TextView) v.findViewById(id)).getText() + " ";
		return s.trim();
	}
	int changeColour(int i) { return ((TextView) list().getAdapter().getView(i, null, list()).findViewById(R.id.tvChange)).getCurrentTextColor(); }
	/**
	 * Robolectric hands out each started intent once and returns null when none is left, so every
	 * call takes the next one.
	 */
	Intent next() { return shadowOf(c.get()).getNextStartedActivity(); }

	@Test public void opensOnSavedPageAndFetches() throws Exception {
		prefs.saveStockList("2", PAGE);
		// Selecting page 2 before open makes the screen start there. Its page button is disabled
		// as the current page, and the fetched price and change are written back into page 2's
		// saved list.
		prefs.selectPage("2");
		open();
		assertEquals(3, list().getAdapter().getCount());
		// In the list a rise shows as △ and a fall as ▽, with the sign on the percent instead,
		// while the saved list keeps "+3.50". 99999 gets "-" in every quote field.
		assertEquals("00700 騰訊控股 4:08PM HKT 508.50 △3.50 +0.69%", row(0));
		assertEquals("00005 匯豐控股 4:08PM HKT 64.80 ▽0.20 -0.31%", row(1));
		assertEquals("99999 無此股 - - - -", row(2));
		assertEquals(0xFF008000, changeColour(0));
		assertEquals(0xFFFF0000, changeColour(1));
		assertFalse(c.get().findViewById(R.id.btnPage2).isEnabled());
		assertTrue(prefs.getStockList("2").startsWith("HKG;00700;騰訊控股;508.50;+3.50@@"));
	}

	@Test public void refreshMarksRowsAndDisablesButtons() throws Exception {
		open();
		click(R.id.btnGetStockInfo);
		// Refresh sets uiChange to "1" in each item's map and disables the edit button. Once the
		// fetch ends, uiChange is "0" and buttons such as portfolios are enabled again.
		assertEquals("1", ((java.util.Map<?, ?>) list().getAdapter().getItem(0)).get("uiChange"));
		assertFalse(c.get().findViewById(R.id.btnEditStock).isEnabled());
		waitLoaded();
		assertEquals("0", ((java.util.Map<?, ?>) list().getAdapter().getItem(0)).get("uiChange"));
		assertEquals("00005 匯豐控股 4:08PM HKT 64.80 ▽0.20 -0.31%", row(1));
		assertTrue(c.get().findViewById(R.id.btnPortfolios).isEnabled());
	}

	@Test public void pageButtonsSaveSwitchAndSurviveRestart() throws Exception {
		prefs.saveStockList("2", "HKG;00941;中國移動;-;-@@");
		open();
		prefs.saveStockList("1", "HKG;00388;香港交易所;-;-@@"); // overwritten by the shown list
		click(R.id.btnPage2);
		// Leaving page 1 saves the list on screen, with its fetched prices, over page 1, replacing
		// what was written directly to preferences.
		assertTrue(prefs.getStockList("1").startsWith("HKG;00700;騰訊控股;508.50"));
		waitLoaded();
		assertEquals("00941 中國移動 4:08PM HKT 72.35 0.00 0.00%", row(0));
		assertFalse(c.get().findViewById(R.id.btnPage2).isEnabled());
		assertTrue(c.get().findViewById(R.id.btnPage1).isEnabled());
		click(R.id.btnPage3); // empty: nothing fetched, buttons stay usable
		assertEquals(0, list().getAdapter().getCount());
		assertTrue(c.get().findViewById(R.id.btnGetStockInfo).isEnabled());
		assertFalse(c.get().findViewById(R.id.btnPage3).isEnabled());
		click(R.id.btnPage2);
		c.pause().stop().destroy();
		open(); // restart on page 2, page 1 kept
		assertEquals("00941 中國移動 4:08PM HKT 72.35 0.00 0.00%", row(0));
		// Page 1 still holds the three stocks saved when the screen switched away from it.
		assertEquals(3, prefs.countStocks("1"));
	}

	@Test public void editResultOkRefreshes() throws Exception {
		open();
		click(R.id.btnEditStock);
		Intent edit = next();
		assertEquals(StockEditActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals("1", edit.getStringExtra("page"));
		prefs.saveStockList("1", "HKG;01299;友邦保險;-;-@@"); // as the editor saves
		// RESULT_OK makes the screen reload page 1 from preferences and fetch, so the single 01299
		// row appears with its quote.
		shadowOf(c.get()).receiveResult(edit, Activity.RESULT_OK, new Intent());
		waitLoaded();
		assertEquals(1, list().getAdapter().getCount());
		assertEquals("01299 友邦保險 4:08PM HKT 65.90 △1.15 +1.78%", row(0));
	}

	@Test public void portfolioButtonOpensPortfolios() throws Exception {
		open();
		click(R.id.btnPortfolios);
		assertEquals(StockPortfoliosActivity.class.getName(), next().getComponent().getClassName());
	}

	@Test public void rowTapOpensDetailButNotDuringFetch() throws Exception {
		open();
		click(R.id.btnGetStockInfo);
		// A row tap during the fetch starts nothing. After the fetch, a tap on 99999 passes its
		// number, name, type and page "1".
		list().performItemClick(null, 0, 0);
		assertNull(next());
		waitLoaded();
		list().performItemClick(null, 2, 2);
		Intent i = next();
		assertEquals(SingleStockActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("99999/無此股/HKG/1", i.getStringExtra("stockNumber") + "/" + i.getStringExtra("stockName")
				+ "/" + i.getStringExtra("stockType") + "/" + i.getStringExtra("page"));
	}

	PopupMenu settings() {
		click(R.id.btnMainSetting);
		return ShadowPopupMenu.getLatestPopupMenu();
	}
	/**
	 * Calls the menu's click listener directly with the item found by id, as a tap on it would.
	 */
	void pick(PopupMenu m, int id) { shadowOf(m).getOnMenuItemClickListener().onMenuItemClick(m.getMenu().findItem(id)); }

	@Test public void settingsItemsOpenTheirScreens() throws Exception {
		open();
		PopupMenu m = settings();
		// Seven items: the six checked here and menu_theme_settings, which themeDialog uses.
		assertEquals(7, m.getMenu().size());
		int[] ids = { R.id.menu_stock_indices, R.id.menu_exchange_rate, R.id.menu_news, R.id.menu_finance_news, R.id.menu_stock_futures, R.id.menu_blog };
		Class<?>[] screens = { StockIndicesMainActivity.class, ExchangeRateActivity.class, StockWebSiteActivity.class,
				StockNewsActivity.class, WebViewActivity.class, BlogActivity.class };
		for (int k = 0; k < ids.length; k++) {
			pick(m, ids[k]);
			Intent i = next();
			assertEquals(screens[k].getName(), i.getComponent().getClassName());
			if (screens[k] == StockNewsActivity.class) assertEquals("world", i.getStringExtra("stockNumber"));
			if (screens[k] == WebViewActivity.class) assertTrue(i.getStringExtra("url").contains("hkex.com.hk"));
		}
	}

	PopupWindow themeDialog() {
		pick(settings(), R.id.menu_theme_settings);
		// The theme dialog is a PopupWindow, found as the latest one the application shadow
		// recorded.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}
	int background() { return ((ColorDrawable) c.get().findViewById(R.id.llMain).getBackground()).getColor(); }

	@Test public void themeOkSavesAndRecoloursCancelKeeps() throws Exception {
		open();
		PopupWindow w = themeDialog();
		// Choosing rbWhiteBlack and OK closes the dialog, stores theme 1, turns the main
		// background black and the row names white. After a full restart the background is still
		// black.
		w.getContentView().findViewById(R.id.rbWhiteBlack).performClick();
		w.getContentView().findViewById(R.id.btnOK).performClick();
		assertFalse(w.isShowing());
		assertEquals(1, prefs.getTheme());
		assertEquals(0xFF000000, background());
		assertEquals(0xFFFFFFFF, ((TextView) list().getAdapter().getView(0, null, list()).findViewById(R.id.tvStockName)).getCurrentTextColor());
		c.pause().stop().destroy();
		open(); // the choice persists
		assertEquals(0xFF000000, background());
		w = themeDialog();
		// Cancel after choosing rbWhiteTheme changes neither the stored theme nor the background.
		w.getContentView().findViewById(R.id.rbWhiteTheme).performClick();
		w.getContentView().findViewById(R.id.btnCancel).performClick();
		assertEquals(1, prefs.getTheme());
		assertEquals(0xFF000000, background());
	}

	@Test public void backTwiceWithinTwoAndAHalfSecondsLeaves() throws Exception {
		open();
		// The first press only shows exit_message. 2600 ms is past the 2.5 second window, so the
		// next press counts as a new first press, and only the third press, right after it,
		// finishes the screen.
		c.get().onBackPressed();
		assertEquals(c.get().getString(R.string.exit_message), ShadowToast.getTextOfLatestToast());
		assertFalse(c.get().isFinishing());
		Thread.sleep(2600); // the screen times presses by the wall clock
		c.get().onBackPressed(); // too late: asks again
		assertFalse(c.get().isFinishing());
		c.get().onBackPressed();
		assertTrue(c.get().isFinishing());
	}

	@Test public void remindsOnceThenAsksToRate() throws Exception {
		// With count 0 and show-rate on, the first open starts RemindingActivity and stores 73,
		// and a refresh then starts nothing. The next open starts RateActivity, and once show-rate
		// is off no prompt starts.
		prefs.setRateCount(0);
		prefs.setShowRate(true);
		open();
		assertEquals(RemindingActivity.class.getName(), next().getComponent().getClassName());
		assertEquals(73, prefs.getRateCount());
		click(R.id.btnGetStockInfo);
		waitLoaded();
		assertNull(next());
		c.pause().stop().destroy();
		open();
		assertEquals(RateActivity.class.getName(), next().getComponent().getClassName());
		prefs.setShowRate(false);
		c.pause().stop().destroy();
		open();
		assertNull(next());
	}

	@Test public void standInDownShowsErrorAndButtonsComeBack() throws Exception {
		// With StandIn stopped before open, the fetch fails. The network error toast shows and the
		// edit button is usable again. 00700 shows "-" for time, price and change, with the empty
		// percent trimmed away.
		StandIn.stop();
		open();
		assertEquals(c.get().getString(R.string.str_netwrok_error), ShadowToast.getTextOfLatestToast());
		assertTrue(c.get().findViewById(R.id.btnEditStock).isEnabled());
		assertEquals("00700 騰訊控股 - - -", row(0));
	}

	@Test public void failedFetchAfterPageSwitchShowsNoOtherStocksTimeOrPercent() throws Exception {
		prefs.saveStockList("2", "HKG;00941;中國移動;72.35;0.00@@");
		open();
		StandIn.stop();
		// Page 2's stored 72.35 and 0.00 stay in the row after the failed fetch, but the time
		// shows "-" and the percent is empty.
		click(R.id.btnPage2);
		waitLoaded();
		assertEquals(c.get().getString(R.string.str_netwrok_error), ShadowToast.getTextOfLatestToast());
		assertEquals("00941 中國移動 - 72.35 0.00", row(0));
	}
}

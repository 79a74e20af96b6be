/*
 * Tests the portfolio screen, with holdings saved through PortfolioStore as type;number;name;buy
 * price;;quantity entries joined by "@@" and quoted by StandIn. Each test writes the holdings,
 * starts the screen and waits in quotes until the total cost text is filled, which happens only
 * when at least one holding got a quote. Tests whose holdings all lack quotes wait for a "-" price
 * instead. row joins one list row's nine CELLS and totals joins the summary texts, so one string
 * compares every figure at once.
 */
package com.lorrilix.yourhkexstock.portfolios;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorrilix.yourhkcnstock.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import support.StandIn;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class PortfolioTest {
	static final String TENCENT = "HKG;00700;騰訊控股;500;;100@@", HSBC = "HKG;00005;匯豐控股;70.00;;500@@";
	/**
	 * 100 units bought at 500 cost 50,000.00 and are worth 100 × 508.50 = 50,850.00. That is a
	 * profit of +850.00, and 850 / 50,000 = +1.70%.
	 */
	static final String ROW_TENCENT = "00700 騰訊控股 508.50 100 50,000.00 50,850.00 +3.50 +850.00 +1.70%";
	/**
	 * 500 units at 70.00 cost 35,000.00 and are worth 500 × 64.80 = 32,400.00. That is a loss of
	 * 2,600.00, and 2,600 / 35,000 = -7.43%.
	 */
	static final String ROW_HSBC = "00005 匯豐控股 64.80 500 35,000.00 32,400.00 -0.20 -2,600.00 -7.43%";
	static final int[] CELLS = { R.id.tvStockNumber, R.id.tvStockName, R.id.tvStockPrice, R.id.tvBuyQty1,
			R.id.tvTotalBuyValue, R.id.tvTotalCurrentValue, R.id.tvStockChange, R.id.tvTotalProfit, R.id.tvProfitChange };
	ActivityController<StockPortfoliosActivity> c;
	PortfolioStore store = new PortfolioStore(RuntimeEnvironment.getApplication());

	@Before public void setUp() throws Exception { StandIn.start(); }
	@After public void tearDown() { StandIn.stop(); }

	void open(String data) throws Exception {
		store.setPortfolioData(data);
		start();
		quotes();
	}

	void start() { c = Robolectric.buildActivity(StockPortfoliosActivity.class).setup(); }

	void quotes() throws Exception { StandIn.waitFor(() -> text(c.get(), R.id.tvTotalCost).length() > 0); }

	static String text(android.app.Activity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

	TextView cell(int row, int id) { return ((ListView) c.get().findViewById(R.id.stockPortfoliosList)).getChildAt(row).findViewById(id); }

	String row(int row) {
		String s = "";
		for (int id : CELLS) s += (s.isEmpty() ? "" : " ") + cell(row, id).getText();
		return s;
	}

	String totals() {
		return text(c.get(), R.id.tvTotalCost) + " " + text(c.get(), R.id.tvTotalCurrentValue) + " "
				+ text(c.get(), R.id.tvAllProfit) + " " + text(c.get(), R.id.tvAllProfitChange) + " " + text(c.get(), R.id.tvCount);
	}

	static void fill(View v, String qty, String price) {
		((EditText) v.findViewById(R.id.dialogEditTextQty)).setText(qty);
		((EditText) v.findViewById(R.id.dialogEditTextPrice)).setText(price);
		v.findViewById(R.id.btnOK).performClick();
	}

	static String str(int id) { return RuntimeEnvironment.getApplication().getString(id); }

	/**
	 * Each add goes through the search screen. Exactly one result must appear, and tapping it
	 * opens the purchase dialog. A quantity of 0 is refused with a toast while the dialog stays
	 * open, and the real values then finish the search screen.
	 */
	void add(String search, String qty, String price) throws Exception {
		c.get().findViewById(R.id.btnAddStockPortfolios).performClick();
		Intent intent = shadowOf(c.get()).getNextStartedActivity();
		StockPortfoliosSearchActivity s = Robolectric.buildActivity(StockPortfoliosSearchActivity.class, intent).setup().get();
		((EditText) s.findViewById(R.id.etSearchText)).setText(search);
		s.findViewById(R.id.btnSearch).performClick();
		ListView list = s.findViewById(R.id.lvSearchResult);
		StandIn.waitFor(() -> list.getChildCount() == 1);
		list.performItemClick(list.getChildAt(0), 0, 0);
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		fill(d.getWindow().getDecorView(), "0", price);
		assertEquals(str(R.string.str_number_of_units_purchased_is_zero), ShadowToast.getTextOfLatestToast());
		assertTrue(d.isShowing());
		fill(d.getWindow().getDecorView(), qty, price);
		assertTrue(s.isFinishing());
		// The pause and resume run the portfolio screen's resume path before the next add or
		// check.
		c.pause().resume();
	}

	@Test
	public void addsTwoHoldingsThroughSearchScreen() throws Exception {
		store.setPortfolioData("");
		start();
		add("騰訊", "100", "500");
		add("00005", "500", "70.00");
		quotes();
		// The first search finds 00700 by name and the second finds 00005 by number; both are
		// saved in that order.
		assertEquals(TENCENT + HSBC, store.getPortfolioData());
		assertEquals(ROW_TENCENT + "|" + ROW_HSBC, row(0) + "|" + row(1));
	}

	@Test
	public void showsHoldingsWithQuotesAndTotals() throws Exception {
		// The third holding, 10 units at 1, gets no quote, so its row shows the 10.00 cost and
		// dashes and it is left out of the totals. Cost is 50,000 + 35,000 = 85,000.00, value is
		// 50,850 + 32,400 = 83,250.00, and profit is -1,750.00. The percent 1,750 / 85,000 = 2.06%
		// is shown without a sign. 3/20 counts all three holdings against the limit of 20.
		open(TENCENT + HSBC + "HKG;99999;無此股;1;;10@@");
		assertEquals(ROW_TENCENT + "|" + ROW_HSBC + "|99999 無此股 - 10 10.00 - - - -", row(0) + "|" + row(1) + "|" + row(2));
		assertEquals("85,000.00 83,250.00 -1,750.00 (2.06%) 3/20", totals());
		assertEquals(0xFF008000, cell(0, R.id.tvProfitChange).getCurrentTextColor());
		assertEquals(0xFFFF0000, cell(1, R.id.tvStockChange).getCurrentTextColor());
		assertEquals(0xFFFF4000, ((TextView) c.get().findViewById(R.id.tvAllProfit)).getCurrentTextColor());
	}

	@Test
	public void refreshFetchesQuotesAfterFailedLoad() throws Exception {
		// StandIn is stopped before the screen starts, so the first load leaves "-" prices. After
		// StandIn is started again, the refresh button alone must bring the quotes.
		StandIn.stop();
		store.setPortfolioData(TENCENT);
		start();
		StandIn.waitFor(() -> cell(0, R.id.tvStockPrice).getText().toString().equals("-"));
		StandIn.start();
		c.get().findViewById(R.id.btnGetStockPortfoliosInfo).performClick();
		quotes();
		assertEquals(ROW_TENCENT, row(0));
	}

	@Test
	public void deletesCheckedHolding() throws Exception {
		open(TENCENT + HSBC);
		c.get().findViewById(R.id.btnDeleteStockPortfolios).performClick();
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// Checking item 0 (00700) and confirming leaves only 00005. The totals then reduce to that
		// holding's own figures.
		shadowOf(d).clickOnItem(0);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		quotes();
		assertEquals(HSBC, store.getPortfolioData());
		assertEquals(ROW_HSBC, row(0));
		assertEquals("35,000.00 32,400.00 -2,600.00 (7.43%) 1/20", totals());
	}

	@Test
	public void editChecksInputSavesAndSurvivesRestart() throws Exception {
		open(TENCENT + HSBC);
		ListView list = c.get().findViewById(R.id.stockPortfoliosList);
		list.performItemClick(list.getChildAt(0), 0, 0);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		Object[][] bad = { { "", R.string.str_enter_number_of_units_purchased },
				{ "1.5", R.string.str_enter_correct_number_of_units_purchased },
				{ "0", R.string.str_number_of_units_purchased_is_zero },
				{ "200;", R.string.str_enter_purchase_price_per_unit },
				{ "200;x", R.string.str_enter_correct_purchase_price_per_unit } };
		for (Object[] b : bad) {
			// Each bad entry is a quantity, optionally followed by ";price", with ";500" appended.
			// So "" gives an empty quantity, "200;" gives an empty price and "200;x" gives the
			// price "x". Each must show its toast and keep the popup open.
			String[] in = (b[0] + ";500").split(";", -1);
			fill(popup.getContentView(), in[0], in[1]);
			assertEquals(str((Integer) b[1]), ShadowToast.getTextOfLatestToast());
			assertTrue(popup.isShowing());
		}
		fill(popup.getContentView(), "200", "500");
		assertFalse(popup.isShowing());
		quotes();
		// 200 units at 500 must survive a full restart: 100,000.00 cost, 101,700.00 value and
		// +1,700.00. With 00005 added, the totals are 135,000.00 against 134,100.00, -900.00, and
		// 900 / 135,000 = 0.67%.
		c.pause().stop().destroy();
		start();
		quotes();
		assertEquals("00700 騰訊控股 508.50 200 100,000.00 101,700.00 +3.50 +1,700.00 +1.70%", row(0));
		assertEquals("135,000.00 134,100.00 -900.00 (0.67%) 2/20", totals());
	}

	@Test
	public void addRefusedAtMaxStocks() throws Exception {
		// Twenty holdings fill the portfolio, so the add button only shows the max toast with 20
		// and starts nothing.
		open(TENCENT.repeat(20));
		c.get().findViewById(R.id.btnAddStockPortfolios).performClick();
		assertEquals(str(R.string.str_the_max_item) + " 20", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(c.get()).getNextStartedActivity());
	}

	@Test
	public void onlyUnquotedHoldingsShowDashesAndNoTotals() throws Exception {
		store.setPortfolioData("HKG;99999;無此股;1;;10@@");
		start();
		StandIn.waitFor(() -> cell(0, R.id.tvStockPrice).getText().toString().equals("-"));
		assertEquals("99999 無此股 - 10 10.00 - - - -", row(0));
		// With no quote, the four totals are empty, so only their separating spaces come before
		// 1/20.
		assertEquals("    1/20", totals());
	}

	@Test
	public void evenHoldingShowsZeroProfit() throws Exception {
		open("HKG;00941;中國移動;72.35;;100@@");
		// Bought at 72.35 and quoted at 72.35, the holding shows +0.00 (0.00%), and the unchanged
		// day change stays black.
		assertEquals("7,235.00 7,235.00 +0.00 (0.00%) 1/20", totals());
		assertEquals(0xFF000000, cell(0, R.id.tvStockChange).getCurrentTextColor());
	}
}

/*
 * Opens the main screen on a page of twelve stocks, once each in MODE_YAHOO, MODE_GOOGLE and
 * MODE_CID, and checks that every row gets a price. setUp starts StandIn and saves the page before
 * any screen is built. assertPageQuoted sets the mode, builds the screen and waits until the
 * refresh button is enabled again, which is the sign that loading ended. tearDown puts the mode
 * back to MODE_YAHOO so that a mode set here does not carry into later tests.
 */
package com.lorrilix.yourhkexstock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.widget.ListAdapter;
import android.widget.ListView;

import com.lorrilix.yourhkcnstock.R;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stock.symbols.AppConfig;
import support.StandIn;

/** The main screen shows a page's quotes in each quote mode the configuration can select. */
@RunWith(RobolectricTestRunner.class)
public class QuoteModesTest {

	// 12 stocks: more than one CID batch (pageSize 10)
	private static final String PAGE = "HKG;00700;騰訊控股;-;-@@HKG;00005;匯豐控股;-;-@@HKG;00941;中國移動;-;-@@"
			+ "HKG;02800;盈富基金;-;-@@HKG;00388;香港交易所;-;-@@HKG;01299;友邦保險;-;-@@INDEXHANGSENG;HSI;恒生指數;-;-@@"
			+ "SHA;000001;上證;-;-@@INDEXDJX;.DJI;道瓊;-;-@@INDEXNASDAQ;.IXIC;那斯達克;-;-@@INDEXSP;.INX;S&P500;-;-@@"
			+ "INDEXNIKKEI;NI225;日經;-;-@@";

	@Before
	public void setUp() throws Exception {
		StandIn.start();
		StandIn.prefs().saveStockList("1", PAGE);
	}

	@After
	public void tearDown() {
		StandIn.stop();
		AppConfig.setQuoteMode(AppConfig.MODE_YAHOO);
	}

	/**
	 * Row 0 (00700) and row 1 (00005) give one rise and one fall to check in every mode. The loop
	 * then covers the rows that come after them.
	 */
	private void assertPageQuoted(int mode) throws Exception {
		AppConfig.setQuoteMode(mode);
		StockMainActivity main = Robolectric.buildActivity(StockMainActivity.class).setup().get();
		ListAdapter rows = ((ListView) main.findViewById(R.id.stockList)).getAdapter();
		StandIn.waitFor(() -> main.findViewById(R.id.btnGetStockInfo).isEnabled());
		// Twelve rows means the whole saved page was read. The loop below fails with the row's
		// stock number as its message if any price is still "-".
		assertEquals(12, rows.getCount());
		assertEquals("508.50", row(rows, 0).get("tvStrikePrice"));
		assertEquals("+3.50", row(rows, 0).get("tvChange"));
		assertEquals("-0.20", row(rows, 1).get("tvChange"));
		// the last two come in the second CID batch
		for (int i = 0; i < 12; i++)
			assertNotEquals((String) row(rows, i).get("tvStockNumber"), "-", row(rows, i).get("tvStrikePrice"));
	}

	/**
	 * Each list item is a map keyed by the row's view names, such as tvStrikePrice and tvChange.
	 */
	private static Map<?, ?> row(ListAdapter rows, int i) {
		return (Map<?, ?>) rows.getItem(i);
	}

	@Test
	public void yahooSymbols() throws Exception {
		assertPageQuoted(AppConfig.MODE_YAHOO);
	}

	@Test
	public void googleFinanceInfo() throws Exception {
		assertPageQuoted(AppConfig.MODE_GOOGLE);
	}

	@Test
	public void cidLookupInTwoBatches() throws Exception {
		assertPageQuoted(AppConfig.MODE_CID);
	}
}

package stock.fetch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lorrilix.yourhkcnstock.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import googlecid.CidFetcher;
import googlecid.QuoteDataFetcher;
import googlequote.GoogleQuoteFetcher;
import stock.symbols.AppConfig2;
import support.StandIn;

/** Each fetcher against the stand-in: two symbols, one of them unknown, and its failure codes. */
@RunWith(RobolectricTestRunner.class)
public class QuoteFetchersTest {

	private Message got;
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			got = Message.obtain(msg);
		}
	};

	@Before
	public void setUp() throws Exception {
		StandIn.start();
	}

	@After
	public void tearDown() {
		StandIn.stop();
	}

	private Bundle run(Thread fetcher, int expectedWhat) throws Exception {
		got = null;
		fetcher.start();
		StandIn.waitFor(() -> got != null);
		assertEquals(expectedWhat, got.what);
		return got.getData();
	}

	private static String res(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	@Test
	public void quoteListByYahooSymbols() throws Exception {
		Bundle b = run(new HttpRequestThread(handler, AppConfig2.BASE_URL + "00700.HK,XXX.HK", 4000, 7), 1);
		assertEquals(7, b.getInt("QueryType"));
		assertEquals(2, b.getInt("StockSize"));
		assertEquals("00700.HK", b.getString("0_t"));
		assertEquals("508.50", b.getString("0_l"));
		assertEquals("XXX.HK", b.getString("1_t"));
		assertEquals("", b.getString("1_l"));
	}

	@Test
	public void financeInfoQuotes() throws Exception {
		String url = res(R.string.str_google_stock_quote_head) + "&q=HKG:00700,HKG:99999";
		Bundle b = run(new GoogleQuoteFetcher(handler, url, 4000, 3), 1);
		assertEquals(3, b.getInt("QueryType"));
		assertEquals(2, b.getInt("StockSize"));
		assertEquals("00700", b.getString("0_t"));
		assertEquals("+3.50", b.getString("0_c"));
		assertEquals("99999", b.getString("1_t"));
		assertEquals("", b.getString("1_c"));
	}

	@Test
	public void cidLookupThenQuotesByCid() throws Exception {
		String url = res(R.string.str_new_google_get_cid) + "HKG:00700,HKG:99999&output=json";
		Bundle cids = run(new CidFetcher(handler, url, 5, true), 100);
		assertEquals(2, cids.getInt("CidSize"));
		assertTrue(cids.getBoolean("ending"));
		assertEquals("700", cids.getString("0"));

		String quoteUrl = res(R.string.str_new_google_stock_quote_head) + cids.getString("0") + "," + cids.getString("1") + ",";
		Bundle b = run(new QuoteDataFetcher(handler, quoteUrl, false), 102);
		assertFalse(b.getBoolean("ending"));
		assertEquals(2, b.getInt("StockSize"));
		assertEquals("00700", b.getString("0_t"));
		assertEquals("508.50", b.getString("0_l"));
		assertEquals("99999", b.getString("1_t"));
		assertEquals("", b.getString("1_l"));
	}

	@Test
	public void answerOfAnotherFormatIsAParseFailure() throws Exception {
		assertEquals(0, run(new HttpRequestThread(handler, AppConfig2.SEARCH_URL + "x", 4000, 1), 8).getInt("StockSize"));
		assertEquals(0, run(new GoogleQuoteFetcher(handler, AppConfig2.BASE_URL + "00700.HK"), 8).getInt("StockSize"));
	}

	@Test
	public void serverDownGivesEachFailureCode() throws Exception {
		StandIn.stop();
		run(new HttpRequestThread(handler, AppConfig2.BASE_URL + "00700.HK", 4000, 1), 5);
		run(new GoogleQuoteFetcher(handler, res(R.string.str_google_stock_quote_head) + "&q=HKG:00700"), 5);
		run(new CidFetcher(handler, res(R.string.str_new_google_get_cid) + "HKG:00700&output=json", 1, true), 101);
		run(new QuoteDataFetcher(handler, res(R.string.str_new_google_stock_quote_head) + "700,", true), 103);
	}
}

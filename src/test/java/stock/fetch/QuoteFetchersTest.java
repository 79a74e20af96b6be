package stock.fetch;

import static org.junit.Assert.assertEquals;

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
import stock.symbols.AppConfig;
import support.StandIn;

/** Each fetcher's failure codes against the stand-in: an answer of another format, and the server down. */
@RunWith(RobolectricTestRunner.class)
public class QuoteFetchersTest {

	private Message got;
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// The looper recycles the message after dispatch, so a copy keeps its what and data
			// readable.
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
		// Cleared first, so a message left from an earlier run does not end the wait at once.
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
	public void answerOfAnotherFormatIsAParseFailure() throws Exception {
		// Both answers hold no stock list in the format these fetchers read, so each reports code
		// 8 with a StockSize of 0.
		assertEquals(0, run(new HttpRequestThread(handler, AppConfig.SEARCH_URL + "x", 4000, 1), 8).getInt("StockSize"));
		assertEquals(0, run(new GoogleQuoteFetcher(handler, AppConfig.BASE_URL + "00700.HK"), 8).getInt("StockSize"));
	}

	@Test
	public void serverDownGivesEachFailureCode() throws Exception {
		// Stopped before any fetch, so every connection is refused; tearDown's stop() then finds
		// no server and does nothing.
		StandIn.stop();
		run(new HttpRequestThread(handler, AppConfig.BASE_URL + "00700.HK", 4000, 1), 5);
		run(new GoogleQuoteFetcher(handler, res(R.string.str_google_stock_quote_head) + "&q=HKG:00700"), 5);
		run(new CidFetcher(handler, res(R.string.str_new_google_get_cid) + "HKG:00700&output=json", 1, true), 101);
		run(new QuoteDataFetcher(handler, res(R.string.str_new_google_stock_quote_head) + "700,", true), 103);
	}
}

package googlecid;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import stock.fetch.HttpRequestThread;
import stock.symbols.AppConfig;

/**
 * Fetches quotes by CID: the quote-list answer that HttpRequestThread reads, posted as what=102
 * with "StockSize" and "ending", or 103 on failure.
 */
public class QuoteDataFetcher extends HttpRequestThread {

	private final boolean ending;

	public QuoteDataFetcher(Handler handler, String url, boolean ending) {
		super(handler, url, AppConfig.requestTimeout, AppConfig.queryTypeQuote);
		this.ending = ending;
	}

	@Override
	public void run() {
		Bundle bundle = new Bundle();
		int what = fetch(bundle) == 1 ? 102 : 103;
		bundle.putBoolean("ending", ending);
		Message msg = handler.obtainMessage(what);
		msg.setData(bundle);
		handler.sendMessage(msg);
	}
}

package googlecid;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import org.json.JSONArray;

import googlequote.GoogleQuoteFetcher;
import stock.symbols.AppConfig;

/**
 * Looks up the company ids (CIDs) of the asked symbols in the finance-info answer and posts
 * what=100 with "CidSize", the ids under "0".."CidSize-1" and "ending"; 101 on failure. At most
 * count ids are taken.
 */
public class CidFetcher extends Thread {

	private final Handler handler;
	private final String url;
	private final int count;
	private final boolean ending;

	public CidFetcher(Handler handler, String url, int count, boolean ending) {
		this.handler = handler;
		this.url = url.replace(" ", "%20");
		this.count = count;
		this.ending = ending;
	}

	@Override
	public void run() {
		Bundle bundle = new Bundle();
		bundle.putBoolean("ending", ending);
		int what = 100;
		try {
			JSONArray items = new JSONArray(GoogleQuoteFetcher.read(url, AppConfig.requestTimeout));
			int size = Math.min(count, items.length());
			for (int i = 0; i < size; i++)
				bundle.putString(String.valueOf(i), items.getJSONObject(i).getString("id"));
			bundle.putInt("CidSize", size);
		} catch (Exception e) {
			what = 101;
		}
		Message msg = handler.obtainMessage(what);
		msg.setData(bundle);
		handler.sendMessage(msg);
	}
}

package stock.fetch;

import android.os.Handler;
import android.os.Message;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import googlequote.GoogleQuoteFetcher;
import stock.symbols.AppConfig;

/**
 * Searches stocks by code or name on its own thread. Posts what=1 with obj the result rows, keyed
 * stock_number, stock_name and stock_type as StockSearchListAdapter reads them, or 5 on failure.
 */
public class StockSearchThread extends Thread {

	private final Handler handler;
	private final String text;

	public StockSearchThread(Handler handler, String text) {
		this.handler = handler;
		this.text = text;
	}

	@Override
	public void run() {
		Message msg = handler.obtainMessage(5);
		try {
			String url = AppConfig.SEARCH_URL + URLEncoder.encode(text, "UTF-8");
			JSONArray items = new JSONArray(GoogleQuoteFetcher.read(url, AppConfig.requestTimeout));
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (int i = 0; i < items.length(); i++) {
				JSONObject item = items.getJSONObject(i);
				Map<String, Object> row = new HashMap<String, Object>();
				row.put("stock_number", item.getString("number"));
				row.put("stock_name", item.getString("name"));
				row.put("stock_type", item.getString("type"));
				rows.add(row);
			}
			msg.what = 1;
			msg.obj = rows;
		} catch (Exception e) {
			// stays 5
		}
		handler.sendMessage(msg);
	}
}

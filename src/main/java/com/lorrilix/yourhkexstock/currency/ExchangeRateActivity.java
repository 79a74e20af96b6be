/*
 * Builds one row per currency symbol, with dashes as placeholders. It then requests all symbols
 * through HttpRequestThread in one comma-joined URL and fills the rows from the reply Bundle on
 * the main thread. The refresh button is disabled while a request runs and is re-enabled by the
 * handler on success or failure, so the button cannot start a second request before the first
 * answers. The reply carries a count under StockSize and per-quote keys prefixed by the quote's
 * index. Rows are matched by symbol, not by that index.
 */
package com.lorrilix.yourhkexstock.currency;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.lorrilix.yourhkcnstock.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.adapters.StockListAdapter;
import stock.fetch.HttpRequestThread;
import stock.symbols.AppConfig;
import stock.symbols.PreferenceStore;

/**
 * The Hong Kong dollar against the currencies of the string-arrays, quoted as Yahoo currency
 * pairs and listed with the main screen's row adapter.
 */
public class ExchangeRateActivity extends Activity implements View.OnClickListener {

	private String[] symbols;
	private List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
	private StockListAdapter adapter;
	private Button refreshButton;
	/**
	 * Runs on the main looper. Any message other than what 1 with the expected QueryType is
	 * treated as a network error.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			if (msg.what == 1 && bundle.getInt("QueryType") == AppConfig.QUERY_TYPE)
				showRates(bundle);
			else
				Toast.makeText(ExchangeRateActivity.this, R.string.str_netwrok_error, Toast.LENGTH_SHORT).show();
			// Re-enabled in both branches because requestRates disabled it before starting the
			// thread.
			refreshButton.setEnabled(true);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exchange_rate);
		// Light mode gives a white background and any other mode black. The same value goes to the
		// row adapter.
		int theme = new PreferenceStore(this).getThemeMode();
		findViewById(R.id.llMain).setBackgroundColor(theme == AppConfig.THEME_LIGHT ? Color.WHITE : Color.BLACK);
		refreshButton = findViewById(R.id.btnGetStockInfo);
		refreshButton.setOnClickListener(this);

		symbols = getResources().getStringArray(R.array.currency_symbols);
		// Names are read at the same indexes as symbols, so this array must be at least as long.
		String[] names = getResources().getStringArray(R.array.currency_names);
		for (int i = 0; i < symbols.length; i++) {
			Map<String, Object> row = new HashMap<String, Object>();
			row.put("tvStockNumber", symbols[i]);
			row.put("tvStockName", names[i]);
			// The dashes stay until the first reply. Each map key is the same as the view id it
			// binds to.
			row.put("tvTime", "-");
			row.put("tvStrikePrice", "-");
			row.put("tvChange", "-");
			row.put("tvChangePercent", "-");
			rows.add(row);
		}
		String[] keys = { "tvStockNumber", "tvStockName", "tvTime", "tvStrikePrice", "tvChange", "tvChangePercent" };
		int[] ids = { R.id.tvStockNumber, R.id.tvStockName, R.id.tvTime, R.id.tvStrikePrice, R.id.tvChange, R.id.tvChangePercent };
		adapter = new StockListAdapter(this, rows, R.layout.stock_list_item_main_activity, keys, ids, theme);
		((ListView) findViewById(R.id.lvExchangeRate)).setAdapter(adapter);
		requestRates();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnGetStockInfo)
			requestRates();
	}

	private void requestRates() {
		refreshButton.setEnabled(false);
		// For example, symbols A and B give BASE_URL followed by "A,B".
		String url = AppConfig.BASE_URL + String.join(",", symbols);
		new HttpRequestThread(handler, url, AppConfig.REQUEST_TIMEOUT, AppConfig.QUERY_TYPE).start();
	}

	// Each row takes the quote whose symbol is its pair; a missing value shows "-".
	private void showRates(Bundle bundle) {
		int size = bundle.getInt("StockSize");
		for (int i = 0; i < size; i++) {
			// The quote's own i_t symbol picks the row, so quotes that come back in another order
			// still land on the right row. A symbol that is not in the array gives -1 and is
			// skipped.
			int row = Arrays.asList(symbols).indexOf(bundle.getString(i + "_t"));
			if (row < 0)
				continue;
			Map<String, Object> item = rows.get(row);
			item.put("tvTime", value(bundle, i + "_ltt"));
			item.put("tvStrikePrice", value(bundle, i + "_l"));
			item.put("tvChange", value(bundle, i + "_c"));
			item.put("tvChangePercent", value(bundle, i + "_cp"));
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Null or empty values become "-", matching the placeholders set in onCreate.
	 */
	private static String value(Bundle bundle, String key) {
		String s = bundle.getString(key);
		return s == null || s.length() == 0 ? "-" : s;
	}
}

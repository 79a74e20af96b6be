/*
 * Searches stocks for the typed text on a StockSearchThread and lists the results. A tap on a
 * result asks for a share count and a buy price in a themed dialog. Input that passes validation
 * is appended as one record to PortfolioStore and the screen closes. The dialog is kept in a field
 * so that its cancel button and addStock can dismiss it. Layouts and dialog style follow the
 * stored theme style, white or black.
 */
package com.lorrilix.yourhkexstock.portfolios;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorrilix.yourhkcnstock.R;

import app.adapters.StockSearchListAdapter;
import stock.fetch.StockSearchThread;
import stock.symbols.AppConfig;
import stock.symbols.PreferenceStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

//股票組合: 搜尋股票, 輸入買入股數及價格後加入組合
public class StockPortfoliosSearchActivity extends Activity {

	private EditText searchText;
	private ListView resultList;
	private List<Map<String, Object>> results = new ArrayList<Map<String, Object>>();
	private int themeStyle;
	private AlertDialog inputDialog;

	/**
	 * what 1 carries the result list in obj. Any other what is shown as a network error.
	 */
	private Handler searchHandler = new Handler(Looper.getMainLooper()) {
		@Override
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// The field is replaced rather than filled, so the item click reads the same list
				// the new adapter shows.
				results = (List<Map<String, Object>>) msg.obj;
				resultList.setAdapter(new StockSearchListAdapter(StockPortfoliosSearchActivity.this, results,
						R.layout.stock_search_list_item, new String[] {}, new int[] {}, themeStyle));
			} else {
				Toast.makeText(getApplicationContext(), getString(R.string.str_netwrok_error), Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		themeStyle = new PreferenceStore(this).getThemeStyle();
		if (themeStyle == AppConfig.whiteTheme)
			setContentView(R.layout.activity_stock_portfolios_search);
		else
			setContentView(R.layout.activity_stock_portfolios_search_black);

		searchText = findViewById(R.id.etSearchText);
		resultList = findViewById(R.id.lvSearchResult);
		findViewById(R.id.btnSearch).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = searchText.getText().toString().trim();
				// Blank or all-space input starts no search.
				if (text.length() > 0)
					new StockSearchThread(searchHandler, text).start();
			}
		});
		resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showInputDialog(results.get(position));
			}
		});
	}

	// 輸入買入股數及每股買入價
	private void showInputDialog(final Map<String, Object> stock) {
		View view = getLayoutInflater().inflate(themeStyle == AppConfig.whiteTheme
				? R.layout.stock_portfolios_edit_dialog : R.layout.stock_portfolios_edit_dialog_black, null);
		final EditText etNumber = view.findViewById(R.id.dialogEditTextQty);
		final EditText etPrice = view.findViewById(R.id.dialogEditTextPrice);
		((TextView) view.findViewById(R.id.tvTitle)).setText(stock.get("stock_number") + " " + stock.get("stock_name"));
		view.findViewById(R.id.btnOK).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String number = etNumber.getText().toString().trim();
				// Commas are stripped, so "1,234.5" is passed on as "1234.5". If validateEditInput
				// rejects the input, nothing is stored and the dialog stays open.
				String price = etPrice.getText().toString().trim().replace(",", "");
				if (StockPortfoliosActivity.validateEditInput(getApplicationContext(), number, price))
					addStock(stock, number, price);
			}
		});
		view.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				inputDialog.dismiss();
			}
		});
		int themeId = themeStyle == AppConfig.whiteTheme ? R.style.white_theme : R.style.black_theme;
		// Stored in the field so the cancel button and addStock can dismiss this dialog.
		inputDialog = new AlertDialog.Builder(this, themeId).setView(view).create();
		inputDialog.show();
	}

	private void addStock(Map<String, Object> stock, String number, String price) {
		// The amount field is left empty and the typed count goes last. For example, type X,
		// number 0005, name Name, price 60 and count 400 append "X;0005;Name;60;;400@@" after the
		// existing data.
		PortfolioStore store = new PortfolioStore(this);
		// 記錄格式: symbol;number;name;price;amount;qty@@
		store.setPortfolioData(store.getPortfolioData() + stock.get("stock_type") + ";"
				+ stock.get("stock_number") + ";" + stock.get("stock_name") + ";" + price + ";;" + number + "@@");
		// Dismissed before finish so the dialog does not outlive the closing activity.
		inputDialog.dismiss();
		finish();
	}
}

/*
 * Shows a quote for one stock and lets the user step through the other stocks saved on the same
 * page. onCreate reads the symbol, name, type and page key from the launching intent, loads that
 * page's list from PreferenceStore and starts a fetch. loadStockQuote picks one of three sources
 * by AppConfig flags: an AsyncTask that parses JSON, an HttpRequestThread, or a
 * GoogleQuoteFetcher. The two thread sources report through UiHandler on the main looper, and the
 * AsyncTask reports through onPostExecute. Each display method fills the text views, colours them
 * by the sign of the change, then re-enables refresh and dismisses the progress dialog. Other
 * buttons move to the previous or next entry with wraparound, open news, and either toggle the
 * stored layout mode or offer chart and finance pages.
 */
package com.lorrilix.yourhkexstock;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.lorrilix.yourhkcnstock.R;
import com.lorrilix.yourhkexstock.chart.ChartMainActivity;
import com.lorrilix.yourhkexstock.rss.StockNewsActivity;
import com.lorrilix.yourhkexstock.webview.WebViewActivity;

import ads.AdLoader;

import googlequote.GoogleQuoteFetcher;

import stock.fetch.HttpRequestThread;

import stock.symbols.AppConfig;
import stock.symbols.PreferenceStore;
import stock.symbols.SymbolMapper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SingleStockActivity extends Activity implements View.OnClickListener {

	/**
	 * Copied from the config once per instance; when true, onCreate starts an AdLoader after the
	 * first quote request.
	 */
	private boolean adsEnabled = AppConfig.ADS_ENABLED;

	/**
	 * Created first in onCreate because clearQuoteViews, called by every loadStockQuote, reads the
	 * layout mode from it.
	 */
	private PreferenceStore settings;

	/**
	 * The stock on screen; previous/next navigation overwrites these four together, so refresh and
	 * the menu actions always act on the stock last shown.
	 */
	private String stockNumber;
	private String stockName;
	private String stockType;
	/**
	 * Key of the saved page whose list backs previous/next navigation.
	 */
	private String pageKey;

	private Button switchModeButton;
	private Button refreshButton;
	private Button newsButton;
	private Button lastStockButton;
	private Button nextStockButton;

	/**
	 * Three parallel lists filled by loadStockList; index i in each describes the same entry, so
	 * they must always be added to together.
	 */
	private ArrayList<String> stockNumbers;
	private ArrayList<String> stockNames;
	private ArrayList<String> stockTypes;

	/**
	 * Non-null only while a dialog exists; showProgress reuses it, and hideProgress drops it after
	 * dismissing.
	 */
	private ProgressDialog progressDialog;

	private UiHandler uiHandler;

	/**
	 * Read once in onCreate; it picks the light or dark layout and the change colours used by all
	 * three display methods.
	 */
	private int theme;

	/**
	 * Holds the most recent Google fetcher thread; a new fetch replaces the reference.
	 */
	private GoogleQuoteFetcher quoteThread;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Every extra read below must be present: stockNumber is trimmed directly, so an intent
		// without it fails here.
		super.onCreate(savedInstanceState);

		settings = new PreferenceStore(this);
		// Read but not used in this method; the layout mode is read again where quotes are cleared
		// and shown.
		int layout = settings.getLayoutMode();

		theme = settings.getTheme();

		if (theme == AppConfig.THEME_LIGHT) {
			setContentView(R.layout.activity_single_stock);
		} else {
			setContentView(R.layout.activity_single_stock_black);
		}

		Intent intent = getIntent();
		Bundle extras = intent.getExtras();

		// Views must be bound before any quote request, because loadStockQuote disables
		// refreshButton.
		bindViews();

		// The trimmed symbol is what navigation later compares with the list entries, so
		// surrounding spaces in the extra do not block a match.
		stockNumber = extras.getString("stockNumber").trim();
		stockName = extras.getString("stockName");
		stockType = extras.getString("stockType");
		pageKey = extras.getString("page");

		// Created before loadStockQuote, since the thread sources are given this handler to post
		// results to.
		uiHandler = new UiHandler();

		// Loads the page list before the first fetch, so previous/next work as soon as the screen
		// shows.
		loadStockList(pageKey);

		showStockHeader(stockNumber, stockName);

		loadStockQuote(stockNumber, stockType);

		if (adsEnabled) {
			AdLoader adLoader = new AdLoader(SingleStockActivity.this);
			adLoader.load();
		}
	}

	@Override
	public void onBackPressed() {
		// Set before calling super so the caller receives RESULT_OK when the user leaves with
		// Back.
		setResult(RESULT_OK);
		super.onBackPressed();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Dismisses any open progress dialog so it does not outlive the activity.
		hideProgress();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Public wrapper around getString so string resources can be looked up by id.
	 */
	public String getStringRes(int strID) {
		return getString(strID);
	}

	/**
	 * Only updates the two header views; the quote fields are filled separately when a result
	 * arrives.
	 */
	private void showStockHeader(String symbol, String name) {
		TextView tvStockSymbol = findViewById(R.id.tvStockSymbol);
		tvStockSymbol.setText(symbol);

		TextView tvStockCompany = findViewById(R.id.tvStockCompany);
		tvStockCompany.setText(name);
	}

	/**
	 * Clears old values, normalises the symbol for the chosen source, shows the progress dialog,
	 * disables refresh and starts one asynchronous fetch. An empty symbol clears the views and
	 * starts nothing. The "/WS" and "~" cuts run only when the marker is past index 0, so
	 * "1234/WS" becomes "1234" and "abc~2" becomes "abc".
	 */
	private void loadStockQuote(String symbol, String type) {
		clearQuoteViews();
		if (symbol.length() > 0) {

			String number = symbol;

			int pos = number.indexOf("/WS");
			if (pos > 0) {
				number = number.substring(0, pos);
			}
			pos = number.indexOf("~");
			if (pos > 0) {
				number = number.substring(0, pos);
			}

			// On the Yahoo path a mapped symbol that starts with "." becomes "^" plus the rest,
			// dots then turn into "-", and the exchange suffix is appended even for "^" symbols,
			// unlike openAppChart and the menu pages.
			if (AppConfig.USE_YAHOO) {
				String yahooSymbol = SymbolMapper.toYahooSymbol(type, number);
				if (yahooSymbol.startsWith(".")) {
					number = yahooSymbol.substring(1, yahooSymbol.length());
					number = "^" + number;
				} else {
					number = yahooSymbol;
				}
				number = number.replace(".", "-");
				number += SymbolMapper.getExchangeSuffix(type);
			} else {
				// Without Yahoo, "^" becomes "-" and "/" becomes ".", so "AB/C" is sent as "AB.C".
				number = number.replace("^", "-").replace("/", ".");
			}

			if (AppConfig.USE_GOOGLE_JSON) {
				// Request URL is the string resource followed by type, ":", the symbol and
				// "&output=json"; QuoteFetchTask downloads and parses it.
				String url = getStringRes(R.string.str_new_google_get_cid) + type + ":" + number + "&output=json";

				String msg = getStringRes(R.string.str_reading) + " [" + symbol + "] " + getStringRes(R.string.str_stock_info) + "......";
				showProgress(msg);

				disableRefreshButton();

				// A new task is made per request, as an AsyncTask instance can only be executed
				// once.
				new QuoteFetchTask().execute(url);

			} else if (AppConfig.USE_YAHOO) {
				String yahooUrl = AppConfig.YAHOO_QUOTE_URL + number;

				String msg = getStringRes(R.string.str_read_stock_quote);
				showProgress(msg);

				disableRefreshButton();

				// The Yahoo URL is the configured base plus the normalised symbol; the thread
				// reports back through uiHandler.
				HttpRequestThread requestThread = new HttpRequestThread(uiHandler, yahooUrl, AppConfig.CONNECT_TIMEOUT, AppConfig.READ_TIMEOUT);
				requestThread.start();
			} else {
				String url = getStringRes(R.string.str_google_stock_quote_head);
				// The query lists an index symbol first and then the requested stock.
				url += "&q=INDEXDJX:.DJI,";
				url += type + ":" + number;

				String msg = getStringRes(R.string.str_reading) + " [" + symbol + "] " + getStringRes(R.string.str_stock_info) + "......";
				showProgress(msg);

				disableRefreshButton();

				quoteThread = new GoogleQuoteFetcher(uiHandler, url, AppConfig.CONNECT_TIMEOUT, AppConfig.READ_TIMEOUT);
				quoteThread.start();
			}

		}
	}

	/**
	 * Disabled while a fetch runs so refresh cannot start overlapping requests; every result and
	 * error path turns it back on.
	 */
	private void disableRefreshButton() {
		refreshButton.setEnabled(false);
		refreshButton.setBackgroundResource(R.drawable.img_refresh_down);
	}

	private void enableRefreshButton() {
		refreshButton.setEnabled(true);
		refreshButton.setBackgroundResource(R.drawable.img_refresh_selector);
	}

	/**
	 * A second call while a dialog exists only changes its message, so repeated fetches never
	 * stack dialogs.
	 */
	private void showProgress(String msg) {
		if (progressDialog ==null) {
			progressDialog = ProgressDialog.show(this, null, msg);
		} else {
			progressDialog.setMessage(msg);
		}
	}

	/**
	 * The reference is cleared only when the dialog was showing.
	 */
	private void hideProgress() {
		if (progressDialog !=null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * Links the five buttons to onClick; the two TextView lookups are not kept.
	 */
	private void bindViews() {
		TextView tvStockTitle = findViewById(R.id.tvStockTitle);
		TextView tvTime = findViewById(R.id.tvTime);

		switchModeButton = findViewById(R.id.btnSwitchMode);
		switchModeButton.setOnClickListener(this);

		refreshButton = findViewById(R.id.btnGetStockInfo);
		refreshButton.setOnClickListener(this);

		newsButton = findViewById(R.id.btnNews);
		newsButton.setOnClickListener(this);

		lastStockButton = findViewById(R.id.btnLastStock);
		lastStockButton.setOnClickListener(this);

		nextStockButton = findViewById(R.id.btnNextStock);
		nextStockButton.setOnClickListener(this);
	}

	// Returns 100 when the current stock is not in the list
	private int findPreviousIndex() {
		// 100 is the not-found result, and the caller treats it as "do nothing".
		int number = 100;
		int size = stockNumbers.size();
		// The first entry equal to the current symbol wins if the list has duplicates. Wraps at
		// the start: with five entries, index 0 gives 4 and index 3 gives 2.
		for (int i=0;i<size;i++) {
			String s = stockNumbers.get(i);
			if (s.equals(stockNumber)) {
				number = i;
				if (i==0) {
					number = size - 1;
				} else number--;
				break;
			}
		}
		return number;
	}

	/**
	 * Makes the previous list entry current, redraws the header and fetches its quote; an empty
	 * list or an unknown symbol leaves everything unchanged.
	 */
	private void showPreviousStock() {
		String symbol = "";
		String company = "";
		String type = "";
		int size = stockNumbers.size();

		int number = findPreviousIndex();
		if (number != 100) {
			symbol = stockNumbers.get(number);
			company = stockNames.get(number);
			type = stockTypes.get(number);

			stockNumber = symbol;
			stockName = company;
			stockType = type;

			showStockHeader(stockNumber, stockName);

			loadStockQuote(symbol, type);
		}
	}

	// Returns 100 when the current stock is not in the list
	private int findNextIndex() {
		// 100 is the not-found result, as in findPreviousIndex.
		int number = 100;
		int size = stockNumbers.size();

		for (int i=0;i<size;i++) {
			String s = stockNumbers.get(i);
			if (s.equals(stockNumber)) {
				number = i;
				number++;
				// Wraps at the end: with five entries, index 4 gives 0 and index 1 gives 2.
				if (number==size) number=0;
				break;
			}
		}
		return number;
	}

	/**
	 * Same as showPreviousStock but one step forward.
	 */
	private void showNextStock() {
		String symbol = "";
		String company = "";
		String type = "";
		int size = stockNumbers.size();

		int number = findNextIndex();
		if (number != 100) {
			symbol = stockNumbers.get(number);
			company = stockNames.get(number);
			type = stockTypes.get(number);

			stockNumber = symbol;
			stockName = company;
			stockType = type;

			showStockHeader(symbol, company);

			loadStockQuote(symbol, type);
		}
	}


	/**
	 * Rebuilds the three parallel lists from the stored page string; when the stored count is zero
	 * or less the lists are left empty.
	 */
	private void loadStockList(String page) {
		String pageKey = page;

		// A separate store instance from settings, used only to read this page's data.
		PreferenceStore prefStore = new PreferenceStore(this);

		int pageCount = prefStore.getStockCount(pageKey);

		stockTypes = new ArrayList<String>();
		stockNumbers = new ArrayList<String>();
		stockNames = new ArrayList<String>();

		if (pageCount > 0) {
			String stocks = prefStore.getStockList(pageKey);

			// entries are "type;symbol;name" joined by "@@"
			String[] groups = stocks.split("@@");
			for (String group : groups) {
				// Only the first three fields are used, so each entry must have at least three and
				// a name containing ";" is cut at it. For example "A;1;X@@B;2;Y" yields types [A,
				// B], numbers [1, 2] and names [X, Y].
				String[] fields = group.split(";");
				String type = fields[0];
				String symbol = fields[1];
				String name = fields[2];

				stockTypes.add(type);
				stockNumbers.add(symbol);
				stockNames.add(name);
			}
		}
	}

	/**
	 * Opens the URL either in the in-app WebViewActivity, passing the URL, a title and display
	 * flags, or in the device's default browser app.
	 */
	private void openUrl(String url, String company) {
		Intent intent;
		if (AppConfig.USE_WEB_VIEW) {
			intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("url", url);
			bundle.putString("company", company);
			bundle.putBoolean("enableAdmob", false);
			bundle.putBoolean("isJavaScript", true);
			bundle.putBoolean("buttonLayoutVisibility", false);			

			intent.putExtras(bundle);

			intent.setClass(SingleStockActivity.this, WebViewActivity.class);
			startActivity(intent);
		} else {
			try {
				// Builds an intent for the main activity of the system's browser category and
				// gives it the URL as data.
				intent = Intent.makeMainSelectorActivity(Intent.ACTION_MAIN,
						Intent.CATEGORY_APP_BROWSER);
				intent.setData(Uri.parse(url));
				startActivity(intent);
			} catch(Exception e) {
				// no browser available
			}
		}
	}
	
	/**
	 * Builds the chart symbol the same way as the Yahoo menu pages: drop "/WS" and "~" tails, map
	 * the symbol, turn a leading "." into "^" and dots into "-". The exchange suffix is added only
	 * when the result does not start with "^". The page extra is fixed at "0".
	 */
	public void openAppChart() {
		String number = stockNumber;
		String type = stockType;
		
		int pos = number.indexOf("/WS");
		if (pos > 0) {
			number = number.substring(0, pos);
		}
		pos = number.indexOf("~");
		if (pos > 0) {
			number = number.substring(0, pos);
		}
		
		String yahooSymbol = SymbolMapper.toYahooSymbol(type, number);
		if (yahooSymbol.startsWith(".")) {
			number = yahooSymbol.substring(1, yahooSymbol.length());
			number = "^" + number;
		} else {
			number = yahooSymbol;
		}
		
		number = number.replace(".", "-");
		
		boolean isIndex = number.startsWith("^");
		if (!isIndex) {
			number += SymbolMapper.getExchangeSuffix(type);
		}
		
		Bundle b = new Bundle();
		b.putString("stockNumber", number);
		b.putString("stockName", stockName);
		b.putString("stockType", stockType);
		b.putString("page", "0");
	
		Intent i = new Intent();
		i.putExtras(b);
		i.setClass(SingleStockActivity.this, ChartMainActivity.class);
		startActivity(i);
	}
	
	private void openBloomberg() {
	    // parseInt drops leading zeros, so "00700" gives "700:HK". A symbol with letters or "/WS"
	    // has no such page and opens nothing.
	    if (!stockNumber.matches("\\d+")) return;
	    int num = Integer.parseInt(stockNumber);
		// Locale.US keeps the digits ASCII whatever the device locale is.
		String url = String.format(Locale.US, "https://www.bloomberg.com/quote/%d:HK", num);
		openUrl(url, "Bloomberg");
	}

	/**
	 * Opens the Yahoo chart page: base URL, symbol, then "?p=" and the same symbol again. An index
	 * such as "^X" gets no suffix, so it appears as "^X?p=^X&.tsrc=fin-srch" after the base.
	 */
	private void openYahooChart() {
		String number = stockNumber;
		String type = stockType;
		
		int pos = number.indexOf("/WS");
		if (pos > 0) {
			number = number.substring(0, pos);
		}
		pos = number.indexOf("~");
		if (pos > 0) {
			number = number.substring(0, pos);
		}
		
		String yahooSymbol = SymbolMapper.toYahooSymbol(type, number);
		if (yahooSymbol.startsWith(".")) {
			number = yahooSymbol.substring(1, yahooSymbol.length());
			number = "^" + number;
		} else {
			number = yahooSymbol;
		}
		
		number = number.replace(".", "-");
		
		String yahooSuffix = "";
		boolean isIndex = number.startsWith("^");
		if (!isIndex) {
			yahooSuffix = SymbolMapper.getExchangeSuffix(type);
		}
		
		number += yahooSuffix;
		
		String url = AppConfig.YAHOO_CHART_URL;
		url += number;
		url += "?p=" + number + "&.tsrc=fin-srch";
		
		openUrl(url, "Yahoo");
	}

	/**
	 * Same symbol mapping as openYahooChart, but the URL is just the finance base plus the symbol.
	 */
	private void openYahooFinance() {
		String number = stockNumber;
		String type = stockType;
		
		int pos = number.indexOf("/WS");
		if (pos > 0) {
			number = number.substring(0, pos);
		}
		pos = number.indexOf("~");
		if (pos > 0) {
			number = number.substring(0, pos);
		}
		
		String yahooSymbol = SymbolMapper.toYahooSymbol(type, number);
		if (yahooSymbol.startsWith(".")) {
			number = yahooSymbol.substring(1, yahooSymbol.length());
			number = "^" + number;
		} else {
			number = yahooSymbol;
		}
		
		number = number.replace(".", "-");
		
		String yahooSuffix = "";
		boolean isIndex = number.startsWith("^");
		if (!isIndex) {
			yahooSuffix = SymbolMapper.getExchangeSuffix(type);
		}
		
		number += yahooSuffix;
		
		String url = AppConfig.YAHOO_FINANCE_URL;
		url += number;
		
		openUrl(url, "Yahoo");
	}

	/**
	 * Inflates the chart menu on each press; every item returns true as handled, and an unknown id
	 * does nothing.
	 */
	private void showPopupMenu(View v) {
		PopupMenu popup = new PopupMenu(this, v);
		MenuInflater inflater = popup.getMenuInflater();
		inflater.inflate(R.menu.menu_stock_chart, popup.getMenu());
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				switch(item.getItemId()) {
				case R.id.menu_app_chart:
					openAppChart();
					break;
				case R.id.menu_yahoo_chart:
					openYahooChart();
					break;
				case R.id.menu_yahoo_finance:
					openYahooFinance();
					break;
				case R.id.menu_bloomberg_finance:
					openBloomberg();
					break;
				}
				return true;
			}
		});
		popup.show();
	}

	@Override
	public void onClick(View v) {
		// One handler for all five buttons, chosen by view id.
		Intent intent = null;
		int layout = 0;

		if (v.getId() == R.id.btnSwitchMode) {//switch
			// With Yahoo the mode button offers chart and finance pages; otherwise it toggles
			// between detail and simple.
			if (AppConfig.USE_YAHOO) {
				showPopupMenu(v);
			} else {
				layout = settings.getLayoutMode();
				if (layout == AppConfig.LAYOUT_DETAIL) {
					layout = AppConfig.LAYOUT_SIMPLE;
				} else layout = AppConfig.LAYOUT_DETAIL;
				// Only stores the new mode: clearQuoteViews and the display methods read it, so it
				// takes effect on the next clear and the next result.
				settings.setLayoutMode(layout);
			}
		} else if (v.getId() == R.id.btnGetStockInfo) {//refresh
			// Refetches the current stock, which may differ from the one opened if the user has
			// navigated.
			loadStockQuote(stockNumber, stockType);
		} else if (v.getId() == R.id.btnNextStock){//next
			showNextStock();
			
		} else if (v.getId() == R.id.btnLastStock){//last
			showPreviousStock();
			
		} else if (v.getId() == R.id.btnNews) {//news
			// Unlike the quote path, only "~" is cut here, so "1234/WS" becomes "1234.WS" after
			// the "/" replacement.
			String number = stockNumber;

			int pos = number.indexOf("~");
			if (pos > 0) {
				number = number.substring(0, pos);
			}
			number = number.replace("/", ".");

            // Either opens the in-app news screen with the cleaned symbol and origin 0, or opens a
            // web news page for type:symbol.
            if (AppConfig.USE_APP_NEWS) {
                intent = new Intent();
                Bundle b = new Bundle();
                b.putString("stockNumber", number);
                b.putString("stockName", stockName);
                b.putString("stockType", stockType);
                b.putInt("from", 0);
                intent.putExtras(b);
                intent.setClass(SingleStockActivity.this, StockNewsActivity.class);
            } else {
                String url = "https://www.google.com/finance/company_news?q=" + stockType + ":" + number;
                Uri uri = Uri.parse(url);
                intent = new Intent(Intent.ACTION_VIEW, uri);
            }
			startActivity(intent);
		}
	}

	/**
	 * Empties the price, change and percent views, and the detail views only in detail layout. It
	 * runs before each fetch so the previous stock's values are not shown while loading.
	 */
	private void clearQuoteViews() {
		int layout = settings.getLayoutMode();
		TextView tvStockPrice = findViewById(R.id.tvStockPrice);
		tvStockPrice.setText("");

		TextView tvStockChange = findViewById(R.id.tvStockChange);
		tvStockChange.setText("");

		TextView tvStockChangePercent = findViewById(R.id.tvStockChangePercent);
		tvStockChangePercent.setText("");

		if (layout == AppConfig.LAYOUT_DETAIL) {
			TextView tvStockDateTime = findViewById(R.id.tvStockDateTime);
			tvStockDateTime.setText("");

			TextView tvStockOpen = findViewById(R.id.tvStockOpen);
			tvStockOpen.setText("");

			TextView tvStockVolumn = findViewById(R.id.tvStockVolumn);
			tvStockVolumn.setText("");

			TextView tvStockDayLow = findViewById(R.id.tvStockDayLow);
			tvStockDayLow.setText("");

			TextView tvStockDayHigh = findViewById(R.id.tvStockDayHigh);
			tvStockDayHigh.setText("");

			TextView tvStockWeekLow = findViewById(R.id.tvStockWeekLow);
			tvStockWeekLow.setText("");

			TextView tvStockWeekHigh = findViewById(R.id.tvStockWeekHigh);
			tvStockWeekHigh.setText("");

			TextView tvStockPeRatio = findViewById(R.id.tvStockPeRatio);
			tvStockPeRatio.setText("");

			TextView tvStockEps = findViewById(R.id.tvStockEps);
			tvStockEps.setText("");

			TextView tvStockShares = findViewById(R.id.tvStockShares);
			tvStockShares.setText("");
		}
	}

	/**
	 * Displays the first row from QuoteFetchTask; later rows are ignored. A null or empty list
	 * only restores refresh and the dialog state. Any exception, such as a missing key that makes
	 * val null and val.equals throw, lands in the catch, which does the same restore.
	 */
	public synchronized void showQuoteResult(List<Map<String, Object>> rows) {
		try {
			if (rows == null || rows.size() == 0) {
				enableRefreshButton();
				hideProgress();
				return;
			}
			Map<String, Object> row = rows.get(0);

			String val;
			int color;

			// Volume is written in both layouts.
			val = (String) row.get("vo");
			TextView tvStockVolumn = findViewById(R.id.tvStockVolumn);
			tvStockVolumn.setText(val);

			val = (String) row.get("c");
			// The sign of "c" picks one colour for a leading "+", another for "-", and the theme's
			// text colour otherwise. The same colour is then applied to the change, price and
			// percent views.
			if (theme == AppConfig.THEME_LIGHT) {
				if (val.equals("")) {
					color = Color.BLACK;
					val = "";
				} else if (val.startsWith("+")) {
					color = 0xFF008000;
				} else if (val.startsWith("-")) {
					color = 0xFFFF0000;
				} else {
					color = Color.BLACK;
				}
			} else {
				if (val.equals("")) {
					color = Color.WHITE;
					val = "";
				} else if (val.startsWith("+")) {
					color = 0xFF00FF00;
				} else if (val.startsWith("-")) {
					color = 0xFFFF0000;
				} else {
					color = Color.WHITE;
				}
			}
			TextView tvStockChange = findViewById(R.id.tvStockChange);
			tvStockChange.setTextColor(color);
			tvStockChange.setText(val);

			val = (String) row.get("l");
			TextView tvStockPrice = findViewById(R.id.tvStockPrice);
			tvStockPrice.setTextColor(color);
			tvStockPrice.setText(val);

			TextView tvStockChangePercent = findViewById(R.id.tvStockChangePercent);
			tvStockChangePercent.setTextColor(color);
			val = (String) row.get("cp");
			// A "%" is appended only to a non-empty percent; an empty value leaves the view blank.
			if (val.equals("")) {
				tvStockChangePercent.setText("");
			} else {
				tvStockChangePercent.setText(val + "%");
			}

			int layout = settings.getLayoutMode();
			if (layout == AppConfig.LAYOUT_DETAIL) {
				val = (String) row.get("op");
				// In detail layout an empty field is shown as "-"; a null value passes through
				// unchanged.
				if (val != null && val.length() == 0) val = "-";
				TextView tvStockOpen = findViewById(R.id.tvStockOpen);
				tvStockOpen.setText(val);

				val = (String) row.get("lo");
				if (val != null && val.length() == 0) val = "-";
				TextView tvStockDayLow = findViewById(R.id.tvStockDayLow);
				tvStockDayLow.setText(val);

				val = (String) row.get("hi");
				if (val != null && val.length() == 0) val = "-";
				TextView tvStockDayHigh = findViewById(R.id.tvStockDayHigh);
				tvStockDayHigh.setText(val);

				val = (String) row.get("lo52");
				if (val != null && val.length() == 0) val = "-";
				TextView tvStockWeekLow = findViewById(R.id.tvStockWeekLow);
				tvStockWeekLow.setText(val);

				val = (String) row.get("hi52");
				if (val != null && val.length() == 0) val = "-";
				TextView tvStockWeekHigh = findViewById(R.id.tvStockWeekHigh);
				tvStockWeekHigh.setText(val);
			}
			enableRefreshButton();
			hideProgress();
		} catch(Exception e) {
			enableRefreshButton();
			hideProgress();
		}
	}

	/**
	 * Yahoo counterpart of showQuoteResult, reading from the message bundle. Each key is "1_"
	 * joined to the YAHOO_KEYS entry for the field in column KEY_COLUMN. It sets more detail
	 * fields than the JSON path (time, EPS, P/E and shares), and any exception still restores
	 * refresh and the dialog state.
	 */
	private void showYahooBundleQuote(Bundle bundle) {
		int index = AppConfig.KEY_COLUMN;
		try {
			String val;
			int color;

			val = bundle.getString("1_" + AppConfig.YAHOO_KEYS[AppConfig.YAHOO_VOLUME][index]);
			TextView tvStockVolumn = findViewById(R.id.tvStockVolumn);
			tvStockVolumn.setText(val);

			val = bundle.getString("1_" + AppConfig.YAHOO_KEYS[AppConfig.YAHOO_CHANGE][index]);
			// Colour choice follows the same sign rule and theme as showQuoteResult.
			if (theme == AppConfig.THEME_LIGHT) {
				if (val.equals("")) {
					color = Color.BLACK;
					val = "";
				} else if (val.startsWith("+")) {
					color = 0xFF008000;
				} else if (val.startsWith("-")) {
					color = 0xFFFF0000;
				} else {
					color = Color.BLACK;
				}
			} else {
				if (val.equals("")) {
					color = Color.WHITE;
					val = "";
				} else if (val.startsWith("+")) {
					color = 0xFF00FF00;
				} else if (val.startsWith("-")) {
					color = 0xFFFF0000;
				} else {
					color = Color.WHITE;
				}
			}
			TextView tvStockChange = findViewById(R.id.tvStockChange);
			tvStockChange.setTextColor(color);
			tvStockChange.setText(val);

			val = bundle.getString("1_" + AppConfig.YAHOO_KEYS[AppConfig.YAHOO_PRICE][index]);
			TextView tvStockPrice = findViewById(R.id.tvStockPrice);
			tvStockPrice.setTextColor(color);
			tvStockPrice.setText(val);

			TextView tvStockChangePercent = findViewById(R.id.tvStockChangePercent);
			tvStockChangePercent.setTextColor(color);
			val = bundle.getString("1_" + AppConfig.YAHOO_KEYS[AppConfig.YAHOO_CHANGE_PERCENT][index]);
			// A null percent throws here and ends in the catch, after change and price are already
			// shown.
			if (val.equals("")) {
				tvStockChangePercent.setText("");
			} else {
				tvStockChangePercent.setText(val + "%");
			}

			int layout = settings.getLayoutMode();
			if (layout == AppConfig.LAYOUT_DETAIL) {
				val = bundle.getString("1_" + AppConfig.YAHOO_KEYS[AppConfig.YAHOO_OPEN][index]);
				if (val != null && val.length() == 0) val = "-";
				TextView tvStockOpen = findViewById(R.id.tvStockOpen);
				tvStockOpen.setText(val);

				val = bundle.getString("1_" + AppConfig.YAHOO_KEYS[AppConfig.YAHOO_DAY_LOW][index]);
				if (val != null && val.length() == 0) val = "-";
				TextView tvStockDayLow = findViewById(R.id.tvStockDayLow);
				tvStockDayLow.setText(val);

				val = bundle.getString("1_" + AppConfig.YAHOO_KEYS[AppConfig.YAHOO_DAY_HIGH][index]);
				if (val != null && val.length() == 0) val = "-";
				TextView tvStockDayHigh = findViewById(R.id.tvStockDayHigh);
				tvStockDayHigh.setText(val);

				val = bundle.getString("1_" + AppConfig.YAHOO_KEYS[AppConfig.YAHOO_WEEK_LOW][index]);
				if (val != null && val.length() == 0) val = "-";
				TextView tvStockWeekLow = findViewById(R.id.tvStockWeekLow);
				tvStockWeekLow.setText(val);

				val = bundle.getString("1_" + AppConfig.YAHOO_KEYS[AppConfig.YAHOO_WEEK_HIGH][index]);
				if (val != null && val.length() == 0) val = "-";
				TextView tvStockWeekHigh = findViewById(R.id.tvStockWeekHigh);
				tvStockWeekHigh.setText(val);

				val = bundle.getString("1_" + AppConfig.YAHOO_KEYS[AppConfig.YAHOO_DATE_TIME][index]);
				if (val != null && val.length() == 0) val = "-";
				TextView tvStockDateTime = findViewById(R.id.tvStockDateTime);
				tvStockDateTime.setText(val);

				val = bundle.getString("1_" + AppConfig.YAHOO_KEYS[AppConfig.YAHOO_EPS][index]);
				if (val != null && val.length() == 0) val = "-";
				TextView tvStockEps = findViewById(R.id.tvStockEps);
				tvStockEps.setText(val);

				val = bundle.getString("1_" + AppConfig.YAHOO_KEYS[AppConfig.YAHOO_PE_RATIO][index]);
				if (val != null && val.length() == 0) val = "-";
				TextView tvStockPeRatio = findViewById(R.id.tvStockPeRatio);
				tvStockPeRatio.setText(val);

				val = bundle.getString("1_" + AppConfig.YAHOO_KEYS[AppConfig.YAHOO_SHARES][index]);
				if (val != null && val.length() == 0) val = "-";
				TextView tvStockShares = findViewById(R.id.tvStockShares);
				tvStockShares.setText(val);
			}
			// Refresh comes back in either layout.
			enableRefreshButton();
			hideProgress();
		} catch(Exception e) {
			enableRefreshButton();
			hideProgress();
		}
	}

	/**
	 * Google counterpart reading GOOGLE_KEYS with the same "1_" prefix and KEY_COLUMN. Volume is
	 * shown only when SHOW_VOLUME is set, so otherwise the view stays as cleared.
	 */
	private void showGoogleBundleQuote(Bundle bundle) {
		int index = AppConfig.KEY_COLUMN;

		try {
			String val;
			int color;

			if (AppConfig.SHOW_VOLUME) {
				val = bundle.getString("1_" + AppConfig.GOOGLE_KEYS[AppConfig.GOOGLE_VOLUME][index]);
				TextView tvStockVolumn = findViewById(R.id.tvStockVolumn);
				tvStockVolumn.setText(val);
			}

			val = bundle.getString("1_" + AppConfig.GOOGLE_KEYS[AppConfig.GOOGLE_CHANGE][index]);
			// Same sign and theme colour rule as the other display methods.
			if (theme == AppConfig.THEME_LIGHT) {
				if (val.equals("")) {
					color = Color.BLACK;
					val = "";
				} else if (val.startsWith("+")) {
					color = 0xFF008000;
				} else if (val.startsWith("-")) {
					color = 0xFFFF0000;
				} else {
					color = Color.BLACK;
				}
			} else {
				if (val.equals("")) {
					color = Color.WHITE;
					val = "";
				} else if (val.startsWith("+")) {
					color = 0xFF00FF00;
				} else if (val.startsWith("-")) {
					color = 0xFFFF0000;
				} else {
					color = Color.WHITE;
				}
			}
			TextView tvStockChange = findViewById(R.id.tvStockChange);
			tvStockChange.setTextColor(color);
			tvStockChange.setText(val);

			val = bundle.getString("1_" + AppConfig.GOOGLE_KEYS[AppConfig.GOOGLE_PRICE][index]);
			TextView tvStockPrice = findViewById(R.id.tvStockPrice);
			tvStockPrice.setTextColor(color);
			tvStockPrice.setText(val);

			TextView tvStockChangePercent = findViewById(R.id.tvStockChangePercent);
			tvStockChangePercent.setTextColor(color);
			val = bundle.getString("1_" + AppConfig.GOOGLE_KEYS[AppConfig.GOOGLE_CHANGE_PERCENT][index]);
			if (val.equals("")) {
				tvStockChangePercent.setText("");
			} else {
				tvStockChangePercent.setText(val + "%");
			}

			// The layout mode is read at display time, so a mode toggled during a fetch decides
			// which detail views get filled.
			if (settings.getLayoutMode() == AppConfig.LAYOUT_DETAIL) {
				val = bundle.getString("1_" + AppConfig.GOOGLE_KEYS[AppConfig.GOOGLE_OPEN][index]);
				if (val != null && val.length() == 0) val = "-";
				TextView tvStockOpen = findViewById(R.id.tvStockOpen);
				tvStockOpen.setText(val);

				val = bundle.getString("1_" + AppConfig.GOOGLE_KEYS[AppConfig.GOOGLE_DAY_LOW][index]);
				if (val != null && val.length() == 0) val = "-";
				TextView tvStockDayLow = findViewById(R.id.tvStockDayLow);

				tvStockDayLow.setText(val);

				val = bundle.getString("1_" + AppConfig.GOOGLE_KEYS[AppConfig.GOOGLE_DAY_HIGH][index]);
				if (val != null && val.length() == 0) val = "-";
				TextView tvStockDayHigh = findViewById(R.id.tvStockDayHigh);
				tvStockDayHigh.setText(val);

				val = bundle.getString("1_" + AppConfig.GOOGLE_KEYS[AppConfig.GOOGLE_WEEK_LOW][index]);
				if (val != null && val.length() == 0) val = "-";
				TextView tvStockWeekLow = findViewById(R.id.tvStockWeekLow);
				tvStockWeekLow.setText(val);

				val = bundle.getString("1_" + AppConfig.GOOGLE_KEYS[AppConfig.GOOGLE_WEEK_HIGH][index]);
				if (val != null && val.length() == 0) val = "-";
				TextView tvStockWeekHigh = findViewById(R.id.tvStockWeekHigh);
				tvStockWeekHigh.setText(val);

				val = bundle.getString("1_" + AppConfig.GOOGLE_KEYS[AppConfig.GOOGLE_DATE_TIME][index]);
				if (val != null && val.length() == 0) val = "-";
				TextView tvStockDateTime = findViewById(R.id.tvStockDateTime);
				tvStockDateTime.setText(val);

				val = bundle.getString("1_" + AppConfig.GOOGLE_KEYS[AppConfig.GOOGLE_EPS][index]);
				if (val != null && val.length() == 0) val = "-";
				TextView tvStockEps = findViewById(R.id.tvStockEps);
				tvStockEps.setText(val);

				val = bundle.getString("1_" + AppConfig.GOOGLE_KEYS[AppConfig.GOOGLE_PE_RATIO][index]);
				if (val != null && val.length() == 0) val = "-";
				TextView tvStockPeRatio = findViewById(R.id.tvStockPeRatio);
				tvStockPeRatio.setText(val);

				val = bundle.getString("1_" + AppConfig.GOOGLE_KEYS[AppConfig.GOOGLE_SHARES][index]);
				if (val != null && val.length() == 0) val = "-";
				TextView tvStockShares = findViewById(R.id.tvStockShares);
				tvStockShares.setText(val);
			}
			// Refresh comes back in either layout.
			enableRefreshButton();
			hideProgress();
		} catch(Exception e) {
			enableRefreshButton();
			hideProgress();
		}
	}

	/**
	 * Bound to the main looper, so handleMessage runs on the UI thread and may touch views even
	 * when messages come from fetcher threads.
	 */
	public class UiHandler extends Handler {

		public UiHandler() {
			super(Looper.getMainLooper());
		}

		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			Bundle bundle = null;
			switch(what) {
			// Code 1 carries quote data; its source is chosen by the same USE_YAHOO flag that
			// picked the fetcher in loadStockQuote.
			case 1:
				bundle = msg.getData();
				if (AppConfig.USE_YAHOO) {
					showYahooBundleQuote(bundle);
				} else {
					showGoogleBundleQuote(bundle);
				}
				break;
			// Code 8 clears the quote views and then restores the button and dialog like 3, 14 and
			// 5. Any other code is ignored and leaves refresh disabled.
			case 8:
				clearQuoteViews();
				// fall through
			case 3:
			case 14:
			case 5:
				enableRefreshButton();
				hideProgress();
				break;
			}
		}
	}

	/**
	 * Downloads the JSON quote off the main thread and hands a one-row list, or null on failure,
	 * to showQuoteResult on the main thread.
	 */
	public class QuoteFetchTask extends AsyncTask<String, Void, List<Map<String, Object>>> {

		@Override
		protected List<Map<String, Object>> doInBackground(String... params) {
			int retVal;
			int stage = 0;
			BufferedReader reader;
			String line;
			String url = params[0];
			String answer = "";

			// 100: success, 101: failure
			retVal = 101;

			do {
				try {
					URLConnection connection = new URL(url).openConnection();
					// stage is raised before the timeouts are set, so the attempts use 4000, 5000
					// and 6000 ms for connect and read.
					stage++;
					connection.setConnectTimeout(3000 + stage * 1000);
					connection.setReadTimeout(3000 + stage * 1000);

					reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
					StringBuilder sb = new StringBuilder();
					try {
						while ((line = reader.readLine()) != null) {
							sb.append(line);
						}
					} finally {
						// Closed in finally so the stream is released even if reading fails
						// partway.
						reader.close();
					}
					answer = sb.toString();
					// Removes every "//" in the text before it is parsed as a JSON array.
					answer = answer.replace("//", "");
					retVal = 100;
					// Leaves the loop after the first successful read; a failed attempt retries
					// until three have been made.
					break;

				} catch (Exception e) {
					// retry with a longer timeout
				}

			} while (stage < 3);

			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			if (retVal == 100) {
				// A downloaded body that does not parse still yields null, the same as a failed
				// download.
				retVal = parseQuoteJson(answer, rows);
				if (retVal == 100) {
					return rows;
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(List<Map<String, Object>> result) {
			// Runs on the main thread, so showQuoteResult can update views directly.
			showQuoteResult(result);
		}

		/**
		 * Fills rows with one map taken from the first array element's nine string fields and
		 * returns 100. Any missing key, a non-array body or a non-object first element returns 101
		 * with rows left empty, because the row is added only after all fields are read.
		 */
		private int parseQuoteJson(String content, List<Map<String, Object>> rows) {
			int retVal;

			rows.clear();
			retVal = 101;

			try {
				Map<String, Object> row = new HashMap<String, Object>();

				JSONArray url = new JSONArray(content);
				JSONObject item = (JSONObject) url.get(0);
				String val = item.getString("l");
				row.put("l", val);

				val = item.getString("c");
				row.put("c", val);

				val = item.getString("cp");
				row.put("cp", val);

				val = item.getString("hi");
				row.put("hi", val);

				val = item.getString("lo");
				row.put("lo", val);

				val = item.getString("hi52");
				row.put("hi52", val);

				val = item.getString("lo52");
				row.put("lo52", val);

				val = item.getString("vo");
				row.put("vo", val);

				val = item.getString("op");
				row.put("op", val);

				rows.add(row);
				retVal = 100;
			} catch(Exception e) {
				// malformed response
			}
			return retVal;
		}

	}
}

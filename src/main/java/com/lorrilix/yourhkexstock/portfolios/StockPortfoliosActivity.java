/*
 * Shows a stock portfolio kept as one delimited string, fetches quotes for its holdings on
 * background threads, and lists each holding's price, change, cost, market value and profit under
 * portfolio totals. Holdings are parsed into parallel arrays and a list of row maps that share
 * indexes. Every add, edit or delete rewrites the whole stored string and then calls
 * refreshQuotes, which reloads it and starts a request. Fetch threads are given resultHandler, and
 * QuoteHandler turns a CID lookup reply into a second quote request and quote replies into
 * applyQuoteResults. Quotes are requested in onResume, so they refresh whenever the screen returns
 * to the front.
 */
package com.lorrilix.yourhkexstock.portfolios;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.lorrilix.yourhkcnstock.R;

import ads.AdLoader;
import googlecid.CidFetcher;
import googlecid.QuoteDataFetcher;
import googlequote.GoogleQuoteFetcher;
import stock.symbols.AppConfig;
import stock.symbols.PreferenceStore;
import stock.symbols.SymbolMapper;
import stock.fetch.HttpRequestThread;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//股票組合頁面
public class StockPortfoliosActivity extends Activity implements OnClickListener{
	private static final String KEY_STOCK_NUMBER 				= "tvStockNumber"; /** 股号 */
	private static final String KEY_STOCK_NAME 					= "tvStockName"; /** 股名 */
	private static final String KEY_STOCK_PRICE 				= "tvStockPrice";/** 股票现价 */
	private static final String KEY_STOCK_CHANGE 				= "tvStockChange";/** 股票涨跌 */
	private static final String KEY_TOTAL_BUY_VALUE 			= "tvTotalBuyValue";/** 总买价*/
	private static final String KEY_TOTAL_CURRENT_VALUE 		= "tvTotalCurrentValue";/** 总市价*/
	private static final String KEY_TOTAL_PROFIT 				= "tvTotalProfit";/** 总盈利*/
	private static final String KEY_PROFIT_CHANGE 				= "tvProfitChange";/** 盈利百分比(总盈利/总买价)*/ 
	private static final String KEY_BUY_QTY_1					= "tvBuyQty1"; // [股数]
	private static final String KEY_BUY_QTY_2					= "tvBuyQty2";

	/**
	 * Parallel arrays sized AppConfig.maxStocks. Slot i describes the same holding as
	 * stockRows.get(i) once loadStocksFromStore has run. Slots past the loaded count keep empty
	 * strings or earlier numbers.
	 */
	private String stockSymbols[];
	private String stockNumbers[];
	private String stockNames[];
	private float  buyPrices[];
	private float  stockAmounts[];
	/**
	 * Quantity column of each record, parsed with Integer.valueOf. It is multiplied by buyPrices
	 * to give a row's buy value.
	 */
	private int	   buyQuantities[];
	
	private TextView  allProfitView;				//组合总盈利
	private TextView  allProfitChangeView;   		//组合总盈利率
	private TextView  totalCostView;				//买入价总值
	private TextView  totalCurrentValueView;        //市价总值
	private Button	  getInfoButton;
	private Button	  addStockButton;				//[添加]button
	private Button    deleteStockButton;			//[删除]button
	private ListView  stockList;					//股票列表
	
	private PopupWindow 			editPopup;
	/**
	 * Row maps bound to the list adapter. They are changed in place and then announced with
	 * notifyDataSetChanged, so this list object is cleared but never replaced after initAdapter.
	 */
	private List<Map<String,Object>> stockRows;
	private PreferenceStore 		settings;
	private int                     themeStyle;	
	/**
	 * Row position of the holding being edited. The list click handler sets it, and applyEdit
	 * reads it when it rebuilds the stored string.
	 */
	private int						selectedIndex;
	
	private boolean showIntro = AppConfig.showIntroByDefault;
	protected CharSequence[] stockLabels;
	/**
	 * Keys of the rows ticked in the delete dialog. Each key is the row index followed by its
	 * stock number, so row 2 holding "5" gives "25" and the key carries the position as well as
	 * the number.
	 */
	private ArrayList<CharSequence> deletedStocks;  //删除股票的名称列表
	
	private PortfolioStore 		portfolioStore;
	private StockListAdapter 	portfolioAdapter;
	private ProgressDialog  progressDialog;
	private Handler resultHandler;

	/**
	 * Holds the last Google quote thread started by requestQuotes; the other two paths do not
	 * store their thread here.
	 */
	private GoogleQuoteFetcher quoteTask;

	public StockPortfoliosActivity() {
		super();
			
		// 根据最大portfolio股票数设置数组大小
		int max    = AppConfig.maxStocks;
		// Allocated once here; this size caps how many holdings every loader and loop in this
		// class handles.
		stockSymbols  = new String[max];
		stockNumbers = new String[max];
		stockNames    = new String[max];
		buyPrices   = new float[max];
		stockAmounts   = new float[max];
		buyQuantities  = new int[max];
		deletedStocks = new ArrayList<CharSequence>();
	}

	//====================================================================================
	//====================================================================================

	private static float str2float(String str) {
		try {
			// Returns -1 for null or empty input and -2 when parsing fails, so callers can tell a
			// missing value from a malformed one. For example, "1.5" gives 1.5 and "1.5x" gives
			// -2.
			return ((str != null && str.length() != 0) ? Float.parseFloat(str) : -1); 
		} catch (Exception e) {
			return -2; // -1: 字符串为空, -2: 其它情况
		}	
	}
	
	private static long str2long(String str) {
		try {
			// Parses with Integer.parseInt although the result is a long. So "3000000000", which
			// is past int range, returns -2, and so does "10.5".
			return ((str != null && str.length() != 0) ? Integer.parseInt(str) : -1);
		} catch (Exception e) {
			return -2; // -1: 字符串为空, -2: 其它情况
		}
	}

	private void startDelete() {
		showDeleteDialog();
	}

	private void dismissProgress() {
		// Exceptions from dismiss are swallowed. After a successful dismiss the field is nulled,
		// so the next showProgress builds a new dialog instead of updating a closed one.
		try {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;	
			}
		} catch (Exception e) {}
	}

	private void fetchQuotesByCid(Bundle data) {	
		// 2. 根据股票代号获取股票报价
		if (data == null) { dismissProgress(); return; }
		
		// Second step of the CID path: the bundle carries "CidSize" and one CID under each key
		// "0", "1" and so on. A null bundle or no CIDs closes the progress dialog and stops here,
		// since no quote thread is started.
		int tmp = data.getInt("CidSize");
		if (tmp <= 0) { dismissProgress(); return; }
		
		String s = "";
		for (int i=0; i<tmp; ++i) {
			// A comma follows every CID, including the last, so CIDs a and b give "a,b,", which is
			// appended to the quote URL resource.
			s += data.getString(String.valueOf(i)) + ",";
		}
		
		String url = getResourceString(R.string.str_new_google_stock_quote_head) + s;
		// The thread is given resultHandler, so its reply is handled by QuoteHandler.
		QuoteDataFetcher task = new QuoteDataFetcher(resultHandler, url, true);
		task.start();		
	}
	
	// 在报价数据中查找股票代号所在的位置
	private int findStockIndex(Bundle data, String stockNumber, String stockSymbol) {
		// Applies the same symbol-building steps as refreshQuotes, so the symbol searched for
		// matches the one that was requested.
		int sizeOfStock = data.getInt("StockSize");
		int symbolRow = AppConfig.symbolRow;
		int fieldColumn = AppConfig.fieldColumn;
		String symbol;
		
		// The "/WS" and "~" tails are cut only when they do not start the string: "123/WS" becomes
		// "123", while "~1" stays as it is.
		int j = stockNumber.indexOf("/WS");
		if (j > 0)
			stockNumber = stockNumber.substring(0, j);
		
		j = stockNumber.indexOf("~");
		if (j > 0) stockNumber = stockNumber.substring(0, j);

		if (AppConfig.useSymbolMapping) {
			symbol = SymbolMapper.toYahooSymbol(stockSymbol, stockNumber);
			// A mapped result such as ".DJI" becomes "^DJI". Other dots become dashes, and the
			// exchange suffix is added to every symbol not starting with "^".
			if (symbol.startsWith(".")) {
				String s = symbol.substring(1, symbol.length());
				symbol = "^" + s;
			}
			symbol = symbol.replace(".", "-");
			if (!symbol.startsWith("^"))
				symbol = symbol + SymbolMapper.getExchangeSuffix(stockSymbol);
		} else {
			// Without mapping, "BRK/B" becomes "BRK.B" and each "^" becomes "-".
			symbol = stockNumber.replace("^", "-");
			symbol = symbol.replace("/", ".");
		}

		// Scans the quote entries "0_<field>", "1_<field>" and so on, where the field name comes
		// from AppConfig.fieldKeys; the first exact match wins. A missing entry gives null and
		// equals throws, which applyQuoteResults catches.
		for (int i=0; i < sizeOfStock; ++i) {
			String objectId = "" + i + "_";
			String s = objectId + AppConfig.fieldKeys[symbolRow][fieldColumn];
			String symbolInData = data.getString(s);
			if (symbolInData.equals(symbol)) {
				return i;
			}
		}	
		// 100 is the not-found marker that applyQuoteResults tests for.
		return 100; // 取不到报价的股票
	}
		
	private void loadStocksFromStore() {
		try {
			int portfolioCount = portfolioStore.getStockCount();
			for (int i = 0; i < AppConfig.maxStocks; ++i) {
				// The string fields of all slots are cleared first, so old names do not survive a
				// shrinking portfolio. The numeric arrays are overwritten only for the slots that
				// are loaded.
				stockNumbers[i] = "";
				stockSymbols[i]   = "";
				stockNames[i]     = "";
			}
			
			// With no holdings this returns before touching stockRows; refreshQuotes clears the
			// rows itself in that case.
			if (portfolioCount <= 0) return;
	
			// Each "@@" record is symbol;number;name;price;amount;qty. split drops the empty piece
			// after the final "@@", so "A;1;N;2.00;;100@@" yields one record with an empty amount.
			// Any failure below wipes the whole stored portfolio, not just the bad record.
			String s = portfolioStore.getPortfolioData();
			String[] stock_info = s.split("@@");
			int length = stock_info.length;
			stockRows.clear();
	
			// i walks the records and j counts filled slots. Both advance together, and the loop
			// stops at maxStocks, so extra records are ignored.
			int i = 0, j = 0;
			while (i < length && j < AppConfig.maxStocks) {
				String symbol;
				String stockNumber;
				String stockName;
				String buyQty;
				String price;
				String amount;
				String qty;
				Map<String, Object> stockRowContent = new HashMap<String, Object>();
				
				String[] stock = stock_info[i++].split(";");
				j++;
				
				symbol   = stock[0];
				stockNumber = stock[1]; 
				stockName   = stock[2]; 
				
				price  		= stock[3];
				amount          = stock[4];
				qty         	= stock[5];
				
				stockSymbols[j-1]   = symbol;
				stockNumbers[j-1]  = stockNumber;
				stockNames[j-1]     = stockName;
				
				if (price.length() <= 0) {
					buyPrices[j-1] = 0;
				} else {
					// Commas are stripped because prices may be written with locale grouping;
					// "1,234.50" becomes 1234.5.
					buyPrices[j-1] = Float.valueOf(price.replace(",", ""));			
				}
				
				if (amount.length() <= 0) {
					stockAmounts[j-1] = 0;
				} else {
					// An empty amount, which is how this class writes every record, gives 0.
					stockAmounts[j-1] = Integer.valueOf(amount);			
				}
	
				buyQty = qty;
				// Quantity has no empty check, so an empty or non-numeric quantity throws, as does
				// a record with fewer than six fields.
				buyQuantities[j-1]  = Integer.valueOf(buyQty);
	
				stockRowContent.put(KEY_STOCK_NUMBER, stockNumber);
				stockRowContent.put(KEY_STOCK_PRICE, "");
				stockRowContent.put(KEY_STOCK_CHANGE, "");
				stockRowContent.put(KEY_TOTAL_BUY_VALUE, "");
				stockRowContent.put(KEY_TOTAL_CURRENT_VALUE, "");
				stockRowContent.put(KEY_TOTAL_PROFIT, "");
				stockRowContent.put(KEY_PROFIT_CHANGE, "");
	
				stockRows.add(stockRowContent);		
				
			}
		} catch (Exception e) {
			//发生异常，则清除股票组合数据
			portfolioStore.setPortfolioData("");
		}	
	}

	private void removeSelectedStocks() {
		// Rebuilds the stored string from the arrays and keeps each row whose index-plus-number
		// key is not in deletedStocks. Every kept record is written with an empty amount field.
		int s = stockRows.size();
		
		// Default-locale format with exactly two decimals, so 3.5 becomes "3.50". Grouping can add
		// commas, which loadStocksFromStore strips on read.
		NumberFormat nf = NumberFormat.getInstance();
		nf.setMaximumFractionDigits(2);
		nf.setMinimumFractionDigits(2);
		
		String content = "";
		for (int i = 0; i < s; ++i) {
			String stockNo  = (String) stockRows.get(i).get(KEY_STOCK_NUMBER);
			String stockNo2 = i + stockNo;
			if (!deletedStocks.contains(stockNo2)) {	// not found
				content += stockSymbols[i] + ";" 
					+ stockNumbers[i] + ";" 
					+ stockNames[i] + ";" 
					+ nf.format(buyPrices[i]) + ";"
					+ ";"
					+ String.valueOf(buyQuantities[i]) + "@@"; 
			}
		}
		portfolioStore.setPortfolioData(content);
		portfolioStore.getStockCount();
		
		// should refresh current quotes after delete
		refreshQuotes();
	}

	// use Thread
	private void requestQuotes(String s, int portfolioCount) {
		// An empty list starts nothing and shows no progress dialog. The flags pick one source in
		// a fixed order: CID lookup first, then symbol mapping with the configured timeouts, and
		// otherwise Google quotes. Each path shows the progress dialog before its thread starts,
		// and QuoteHandler closes it.
		if (s.length() > 0) {						
			if (AppConfig.useCidLookup) {
				String url = getResourceString(R.string.str_new_google_get_cid) + s + "&output=json"; // google
				showProgress(getResourceString(R.string.str_us_stock_info), getResourceString(R.string.str_read_stock_quote));
				CidFetcher task = new CidFetcher(resultHandler, url, portfolioCount, true);
				task.start();
			} else if (AppConfig.useSymbolMapping) {
				String url = AppConfig.yahooBaseUrl + s;
				showProgress(getResourceString(R.string.str_us_stock_info), getResourceString(R.string.str_read_stock_quote));
				HttpRequestThread task = new HttpRequestThread(resultHandler, url, AppConfig.connectTimeout, AppConfig.readTimeout);
				task.start();
			} else { // use Google
				String url = getResourceString(R.string.str_google_stock_quote_head) + "&q=" + s; // google
				showProgress(getResourceString(R.string.str_us_stock_info), getResourceString(R.string.str_read_stock_quote));
				GoogleQuoteFetcher task = quoteTask = new GoogleQuoteFetcher(resultHandler, url);
				task.start();
			}
		}
	}

	private void setupItemClick() {
		
		//点击可修改数据
		stockList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view,
					int position, long id) {
				
				// Positions past the stored count are ignored. Otherwise the position is saved for
				// applyEdit, and the popup opens prefilled from the arrays.
				if (position >= portfolioStore.getStockCount()) return; // 超出实际持股数
				selectedIndex = position;
				showEditDialog(stockNames[position], buyPrices[position], buyQuantities[position]);	
			}
		});
	}
	
	/**
	 * Builds blank rows straight from the stored string without filling the arrays;
	 * loadStocksFromStore fills those during a refresh.
	 */
	private void initAdapter() {
		stockRows = new ArrayList<Map<String, Object>>();
		
		String sharedPrefsStr = portfolioStore.getPortfolioData();
		String[] stock_info = sharedPrefsStr.split("@@");
		int length = stock_info.length;

		// 假如沒有任何股票加入組合，便忽略portfolio中無任何股票的錯誤
		if (sharedPrefsStr.length() <= 0) length = 0;

		for (int i = 0, j = 0; i < length && j < AppConfig.maxStocks; j++) {
			String symbol;
			String stockNumber;
			String stockName;
			String qty;
			String price;
			String amount;
			Map<String, Object> stockRowContent = new HashMap<String, Object>();
			
			String[] stock = stock_info[i].split(";");			
			i++;
			symbol     = stock[0];
			stockNumber = stock[1]; // 股号
			stockName   = stock[2]; // 股名
			price  = stock[3];		
			amount  = stock[4];			
			qty    = stock[5];		// 股數
			
			stockRowContent.put(KEY_STOCK_NUMBER, stockNumber);
			stockRowContent.put(KEY_STOCK_PRICE, "");
			stockRowContent.put(KEY_STOCK_CHANGE, "");
			stockRowContent.put(KEY_TOTAL_BUY_VALUE, "");
			stockRowContent.put(KEY_TOTAL_CURRENT_VALUE, "");
			stockRowContent.put(KEY_TOTAL_PROFIT, "");
			stockRowContent.put(KEY_PROFIT_CHANGE, "");

			stockRows.add(stockRowContent);		
		}
		
		//新建适配器
		portfolioAdapter = new StockListAdapter(this, stockRows, R.layout.stock_portfolios_list_item,
				new String[] 	{ KEY_STOCK_NUMBER, KEY_STOCK_PRICE, KEY_STOCK_CHANGE, 
								  KEY_TOTAL_BUY_VALUE, KEY_TOTAL_CURRENT_VALUE,
								  KEY_TOTAL_PROFIT, KEY_PROFIT_CHANGE, KEY_BUY_QTY_1, KEY_BUY_QTY_2 },
				new int[] 	{ R.id.tvStockNumber, R.id.tvStockName, R.id.tvStrikePrice, R.id.tvChange, R.id.tvBuyQty1, R.id.tvBuyQty2, }, themeStyle );
		
		// stockList must already be looked up, which onCreate does before calling this.
		stockList.setAdapter(portfolioAdapter);
	}
	
	//無法取得報價時，將股票組合顯示列恢復初始值
	private void resetRowValues() {	
		// Keeps each row's buy value and quantity, but sets price, market value and profit to "-"
		// and the change fields to "e". For example, 1000 units at 3.5 show "3,500.00" and
		// "1,000".
		Map<String, Object> stockRowContent;	
		int size = stockRows.size();
		NumberFormat nf = new DecimalFormat("#,###,###,###,##0.00");
		NumberFormat nf2 = new DecimalFormat("#,###,###,###,###");
		
		for (int i = 0; i < size; ++i) {
			stockRowContent = stockRows.get(i);
			float v = (float) buyPrices[i] * (float)buyQuantities[i];  
			stockRowContent.put(KEY_STOCK_NUMBER, stockNumbers[i]);
			stockRowContent.put(KEY_STOCK_PRICE, "-");
			stockRowContent.put(KEY_STOCK_CHANGE, "e");
			stockRowContent.put(KEY_TOTAL_BUY_VALUE, nf.format(v));
			stockRowContent.put(KEY_TOTAL_CURRENT_VALUE, "-");
			stockRowContent.put(KEY_PROFIT_CHANGE, "e"); 
			stockRowContent.put(KEY_TOTAL_PROFIT, "-");
			stockRowContent.put(KEY_BUY_QTY_1, nf2.format(buyQuantities[i]));
		}	
		portfolioAdapter.notifyDataSetChanged();
	}
	
	private void updateCountLabel() {
		if (stockRows != null) {
			TextView counter = findViewById(R.id.tvCount);
			// Shows the row count against the limit, so 3 rows give "3/" followed by
			// AppConfig.maxStocks.
			counter.setText("" + stockRows.size() + "/" + AppConfig.maxStocks);
		}
	}

	private void showEditDialog(String tvname, float stockPrice, int inumber)
	{
		// A popup already on screen blocks a second one. Cancel dismisses without nulling the
		// field, so isShowing is the check that matters.
		if (editPopup != null && editPopup.isShowing()) return;

		View view;
		if (themeStyle == AppConfig.whiteTheme)
			view = getLayoutInflater().inflate(R.layout.stock_portfolios_edit_dialog, null);
		else
			view = getLayoutInflater().inflate(R.layout.stock_portfolios_edit_dialog_black, null);
		

		final EditText etNumber = view.findViewById(R.id.dialogEditTextQty);
		final EditText etPrice = view.findViewById(R.id.dialogEditTextPrice);
		TextView tv = view.findViewById(R.id.tvTitle);
		Button   btnOK = view.findViewById(R.id.btnOK); 
		Button   btnCancel = view.findViewById(R.id.btnCancel); 
		NumberFormat nf = NumberFormat.getInstance();
		nf.setMaximumFractionDigits(2);
		nf.setMinimumFractionDigits(2);
		
		etNumber.setText(String.valueOf(inumber));
		// The price is formatted to two decimals and its grouping commas removed, so the field
		// holds a plain number such as "1234.50".
		etPrice.setText(nf.format(stockPrice).replace(",", ""));
		tv.setText(tvname);
		
		btnOK.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String number;
				String price;
				number = etNumber.getText().toString().trim();
				price  = etPrice.getText().toString().trim();
				// Commas typed by the user are removed before validation.
				if (price != null && price.length() > 0)
					price = price.replace(",", "");
				
				// On valid input the store is rewritten and quotes are refreshed before the popup
				// closes. Invalid input shows a toast and leaves the popup open.
				if (validateEditInput(getApplicationContext(), number, price)) {
					applyEdit(number, price);
					editPopup.dismiss();
					editPopup = null;
				}
			}
		});
		
		btnCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				editPopup.dismiss();				
			}
		});
		
		// The popup is created non-focusable, then made focusable after it is shown, with update()
		// applying the change, so its text fields can take keyboard input.
		editPopup = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
										  ViewGroup.LayoutParams.WRAP_CONTENT, 
				  						  false);
		editPopup.showAtLocation(view, Gravity.CENTER, 0, 0);
	        
		editPopup.setFocusable(true);
		editPopup.update();	
	}

	private void showProgress(String title, String message) {
		if (progressDialog == null) {
			progressDialog = ProgressDialog.show(this, null, message);
		} else {
			progressDialog.setMessage(message);
		}			
	}
	
	private void applyEdit(String qty, String price) {
		// Rewrites every record from the arrays, putting the typed quantity and price at
		// selectedIndex. The typed text is stored as entered, so "2.5" stays "2.5" while other
		// prices become "2.50"; the amount field is left empty.
		int size = stockRows.size();

		NumberFormat nf = NumberFormat.getInstance();
		nf.setMaximumFractionDigits(2);
		nf.setMinimumFractionDigits(2);
		
		String content = "";
		for (int i = 0; i < size; ++i) {
			String symbol = stockSymbols[i];
			String number = stockNumbers[i];
			String name = stockNames[i];
			String priceText;
			String qtyText;
			if (i==selectedIndex) {
				qtyText = qty;
				priceText = price;
			} else {
				priceText = nf.format(buyPrices[i]);
				qtyText = String.valueOf(buyQuantities[i]);
			}
			
			content = content + symbol + ";" + number + ";" + name + ";" + priceText + ";;" + qtyText + "@@"; 
		}
		portfolioStore.setPortfolioData(content);
			
		// Reloads the arrays from the new string and asks for fresh quotes.
		refreshQuotes();
	}

	private void refreshQuotes()
	{
		String symbolList = "";
		int portfolioCount = portfolioStore.getStockCount();
		// The header totals are blanked first, so old figures do not sit beside a new request.
		allProfitView.setText("");
		allProfitChangeView.setText("");
		totalCostView.setText("");
		totalCurrentValueView.setText("");
		
		// With no holdings the rows are cleared and no request is made.
		if (portfolioCount <= 0) {
			stockRows.clear();
			portfolioAdapter.notifyDataSetChanged();
		} else {
			loadStocksFromStore();
			
			// Each symbol is built exactly as findStockIndex builds it. A change to one of the two
			// must be made in the other as well, or replies will not match their rows.
			for (int i = 0; i < portfolioCount && i < AppConfig.maxStocks; ++i) {
				String stockNumber 		= stockNumbers[i];
				String stockSymbol 		= stockSymbols[i];
				
				int j = stockNumber.indexOf("/WS");
				if (j > 0) stockNumber = stockNumber.substring(0, j);
				
				j = stockNumber.indexOf("~");
				if (j > 0) stockNumber = stockNumber.substring(0, j);
				
				String symbol = "";
				if (AppConfig.useSymbolMapping) {
					symbol = SymbolMapper.toYahooSymbol(stockSymbol, stockNumber);
					if (symbol.startsWith(".")) {
						String s = symbol.substring(1, symbol.length());
						symbol = "^" + s;
					}
					symbol = symbol.replace(".", "-");
					if (!symbol.startsWith("^"))
						symbol = symbol + SymbolMapper.getExchangeSuffix(stockSymbol);
				} else {
					symbol = stockNumber.replace("^", "-");
					symbol = symbol.replace("/", ".");
				}
				
				if (!AppConfig.useSymbolMapping) {
					// Google-style "exchange:symbol" pairs: symbol "NASDAQ" with number "AAPL"
					// gives "NASDAQ:AAPL". Entries are joined by commas, with none after the last.
					symbolList = symbolList + stockSymbol + ":" + symbol;
					if (i < portfolioCount-1)			
						symbolList = symbolList + ",";					
				} else {
					symbolList = symbolList + symbol;
					if (i < portfolioCount-1)			
						symbolList = symbolList + ",";					
				}
			}
			// On the plain Google path the Dow index entry is put first unless it is already in
			// the list.
			if (!AppConfig.useSymbolMapping && !AppConfig.useCidLookup) {	
				// 道瓊指數的市場指定為INDEXDJX
				String s = "INDEXDJX:.DJI";
				if (symbolList.indexOf(s) < 0)
					symbolList = s + "," + symbolList;
			}
			
			requestQuotes(symbolList, portfolioCount);
			
		}
		
		// The counter updates at once, before any quotes arrive.
		updateCountLabel();
	}

    private void applyQuoteResults(Bundle data)
    {
		// Walks the rows in order. A row with no match or an empty price gets placeholders and is
		// skipped by continue, so it adds nothing to the totals and does not rewrite the header.
		int fieldColumn = AppConfig.fieldColumn;
		NumberFormat nf1 = NumberFormat.getInstance();
		nf1.setMinimumFractionDigits(2);
		
   		float totalBuyValue	    = 0;
   		float totalProfit 		= 0; //各股盈利之和

   		int price_idx;
   		String price_key;
   		
		try {
			String v;
			
			String temp;
			float profit, buyValue;

			Map<String,Object> stockRowMap;

  			int sizeOfStockRows = stockRows.size();
			
			NumberFormat nf = new DecimalFormat("#,###,###,###,##0.00");
			NumberFormat nf2 = new DecimalFormat("#,###,###,###,###");

			NumberFormat nf3 = NumberFormat.getInstance();
			nf3.setMaximumFractionDigits(2);
			nf3.setMinimumFractionDigits(2);

			
			for (int i = 0; i < sizeOfStockRows; ++i)
			{
				int index = findStockIndex(data, stockNumbers[i], stockSymbols[i]); // 100: 無法取得報價的股票
				
				stockRowMap = stockRows.get(i);

				// 股票含價位及盈利等
				stockRowMap.put(KEY_STOCK_NUMBER, stockNumbers[i]);
				stockRowMap.put(KEY_STOCK_NAME,   stockNames[i]);
				
				if (index == 100) {  // index不含價位，盈利等
					buyValue = buyPrices[i] * buyQuantities[i];			
					
					stockRowMap.put(KEY_STOCK_NUMBER, stockNumbers[i]);
					stockRowMap.put(KEY_STOCK_PRICE, "-");
					stockRowMap.put(KEY_STOCK_CHANGE, "e");
					stockRowMap.put(KEY_TOTAL_BUY_VALUE, nf.format(buyValue));
					stockRowMap.put(KEY_TOTAL_CURRENT_VALUE, "-");
					stockRowMap.put(KEY_PROFIT_CHANGE, "e");
					stockRowMap.put(KEY_TOTAL_PROFIT, "-");
					stockRowMap.put(KEY_BUY_QTY_1, nf2.format(buyQuantities[i]));
					// Like a row without a price, this row leaves the totals as they are.
					continue;
				
				} else { // index含價位，盈利等
					
					// The price entry's key is the row's quote index, an underscore, and the price
					// field name from AppConfig.fieldKeys.
					price_idx = AppConfig.priceRow;
					price_key = index + "_";
					v = AppConfig.fieldKeys[price_idx][fieldColumn];
					String stockPrice = data.getString(price_key + v); // 取得報價
					
					if (!stockPrice.equals("")) {   //有报价
	
						float currentPrice; 
						// Commas are removed before parsing; a non-numeric price throws into the
						// catch below.
						currentPrice = Float.parseFloat(stockPrice.replace(",", ""));
						
						stockRowMap.put(KEY_STOCK_PRICE, data.getString(price_key + v));
						
						String stockChanged = "e";
						price_idx = AppConfig.changeRow;
						price_key = index + "_";
						v = AppConfig.fieldKeys[price_idx][fieldColumn];
						
						// An empty change value keeps the "e" placeholder.
						if (!data.getString(price_key + v).equals("")) 
							stockChanged = data.getString(price_key + v);
						
						stockRowMap.put(KEY_STOCK_CHANGE, stockChanged);
						
						// Example: 100 units bought at 2.00 and now at 2.50 give buyValue = 200.00 and
						// profit = 50.00, shown as "+50.00" and "+25.00%".
						profit = currentPrice * buyQuantities[i] - 
							 buyPrices[i] * buyQuantities[i]; // 盈利
						buyValue = buyPrices[i] * buyQuantities[i];   // 买入股票金额
						
						totalProfit       += profit;
						totalBuyValue     += buyValue;
  						
		   				stockRowMap.put(KEY_TOTAL_BUY_VALUE, nf.format(buyValue));
		   				stockRowMap.put(KEY_TOTAL_CURRENT_VALUE, nf.format(currentPrice * buyQuantities[i]));
		   				stockRowMap.put(KEY_BUY_QTY_1, nf2.format(buyQuantities[i]));
		   				
						// nf formats the absolute value and the sign is added by hand, so a loss
						// of 12.5 shows "-12.50" with a "-"-prefixed percentage.
						if (profit > 0) {
							temp = "+" + nf.format(Math.abs(profit));
							stockRowMap.put(KEY_TOTAL_PROFIT, temp);
							temp = "+" + nf3.format(Math.abs(profit * 100 / buyValue)) + "%";
							stockRowMap.put(KEY_PROFIT_CHANGE, temp);							
						} else if (profit < 0) {
							temp = "-" + nf.format(Math.abs(profit));
							stockRowMap.put(KEY_TOTAL_PROFIT, temp);
							temp = "-" + nf3.format(Math.abs(profit * 100 / buyValue)) + "%";
							stockRowMap.put(KEY_PROFIT_CHANGE, temp);
						} else {
							// With zero profit no sign is shown. The float division by buyValue
							// gives NaN or infinity when the buy value is zero, rather than an
							// exception.
							temp = nf.format(Math.abs(profit));
							stockRowMap.put(KEY_TOTAL_PROFIT, temp);
							temp = nf3.format(Math.abs(profit * 100 / buyValue)) + "%";
							stockRowMap.put(KEY_PROFIT_CHANGE, temp);
						}				
	
					} else { // 無報價
												
						buyValue = buyPrices[i] * buyQuantities[i];			
						
						stockRowMap.put(KEY_STOCK_NUMBER, stockNumbers[i]);
						stockRowMap.put(KEY_STOCK_PRICE, "-");
						stockRowMap.put(KEY_STOCK_CHANGE, "e");
						stockRowMap.put(KEY_TOTAL_BUY_VALUE, nf.format(buyValue));
						stockRowMap.put(KEY_TOTAL_CURRENT_VALUE, "-");
						stockRowMap.put(KEY_PROFIT_CHANGE, "e");
						stockRowMap.put(KEY_TOTAL_PROFIT, "-");
						stockRowMap.put(KEY_BUY_QTY_1, nf2.format(buyQuantities[i]));
						continue; // 無報價時不更新組合合計
					}
				}		   		
	   			
		   		//组合的总盈利率= 盈利/买入股票总金额			
		   		String temp0 = nf.format(100 * totalProfit / totalBuyValue);
		   		// The portfolio rate is 100 × totalProfit / totalBuyValue over the priced rows
		   		// only. Its minus sign is stripped and the result wrapped in parentheses, so a
		   		// cost of 200 and profit of -50 give "(25.00%)" and the colour shows the
		   		// direction.
		   		temp0 += "%";
		   		temp0 = temp0.replace("-", "");
		   		temp0 = "(" + temp0 + ")";
		   		
				// The header is rewritten after every priced row, so it reflects all priced rows
				// once the loop ends; the current value is cost plus profit.
				totalCostView.setText(nf.format(totalBuyValue));
				totalCurrentValueView.setText(nf.format(totalBuyValue + totalProfit));

				// Only the loss colour differs between the themes. Zero profit shows "+0.00" in
				// white in both.
				if (themeStyle == AppConfig.whiteTheme) {
					if (totalProfit > 0) {
				   		allProfitView.setTextColor(android.graphics.Color.GREEN);
				   		allProfitChangeView.setTextColor(android.graphics.Color.GREEN);
				   		allProfitView.setText("+" + nf.format(totalProfit));
				   		allProfitChangeView.setText(temp0);
				   	} else if (totalProfit < 0) {
				   		allProfitView.setTextColor(0xFFFF4000);
				   		allProfitChangeView.setTextColor(0xFFFF4000);
				   		allProfitView.setText(nf.format(totalProfit));
				   		allProfitChangeView.setText(temp0);
				   	} else {
				   		allProfitView.setTextColor(android.graphics.Color.WHITE);
				   		allProfitChangeView.setTextColor(android.graphics.Color.WHITE);
				   		allProfitView.setText("+" + nf.format(totalProfit));
				   		allProfitChangeView.setText(temp0);
				   	} 
				} else {
		   			if (totalProfit > 0) {
				   		allProfitView.setTextColor(android.graphics.Color.GREEN);
				   		allProfitChangeView.setTextColor(android.graphics.Color.GREEN);
				   		allProfitView.setText("+" + nf.format(totalProfit));
				   		allProfitChangeView.setText(temp0);
				   	} else if (totalProfit < 0) {
				   		allProfitView.setTextColor(android.graphics.Color.RED);
				   		allProfitChangeView.setTextColor(android.graphics.Color.RED);
				   		allProfitView.setText(nf.format(totalProfit));
				   		allProfitChangeView.setText(temp0);
				   	} else {
				   		allProfitView.setTextColor(android.graphics.Color.WHITE);
				   		allProfitChangeView.setTextColor(android.graphics.Color.WHITE);
				   		allProfitView.setText("+" + nf.format(totalProfit));
				   		allProfitChangeView.setText(temp0);
				   	}
		   		}		

				portfolioAdapter.notifyDataSetChanged();

				// Calling this repeatedly is harmless, because after the first call the field is
				// null.
				dismissProgress();
			}
			// Rows without a quote skip the notify above, so the list is refreshed once more.
			portfolioAdapter.notifyDataSetChanged();
		
		} catch(Exception e) {
			// Any failure, such as a missing bundle entry or an unparseable price, closes the
			// dialog, resets every row to placeholders and shows a toast.
			dismissProgress();
			resetRowValues();
			Toast.makeText(getApplicationContext(), getResourceString(R.string.str_stock_data_not_ready_correct), Toast.LENGTH_LONG).show();					
		}
    }
			
	static boolean validateEditInput(Context context, String number, String price)
	{
		// Checks the quantity before the price and stops at the first problem with a toast: empty,
		// malformed or zero quantity, then empty or malformed price. A negative quantity or a zero
		// price passes. For example, "0" with "2.5" shows the zero-quantity toast and returns
		// false.
		long iv = str2long(number);
		if (iv == -1) {
			Toast.makeText(context, context.getString(R.string.str_enter_number_of_units_purchased), Toast.LENGTH_SHORT).show();
			return false;
		}
		if (iv == -2) {
			Toast.makeText(context, context.getString(R.string.str_enter_correct_number_of_units_purchased), Toast.LENGTH_SHORT).show();
			return false;
		}
		if (iv == 0) {
			Toast.makeText(context, context.getString(R.string.str_number_of_units_purchased_is_zero), Toast.LENGTH_SHORT).show();
			return false;
		}
		float fv = str2float(price);
		if (fv == -1) {
			Toast.makeText(context, context.getString(R.string.str_enter_purchase_price_per_unit), Toast.LENGTH_SHORT).show();
			return false;
		}
		if (fv == -2) {
			Toast.makeText(context, context.getString(R.string.str_enter_correct_purchase_price_per_unit), Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}
	
	
	//========== 事件处理程序 =================================================================
	
	public String getResourceString(int resId) {
		String result = getString(resId);
		return result;
	}

	protected void showDeleteDialog() {
		// Labels are rebuilt from the current rows and earlier picks are cleared each time, so no
		// ticks carry over from a previous dialog.
		int size = stockRows.size();
		boolean[] checked = new boolean[size];
		stockLabels = new CharSequence[size];

		deletedStocks.clear();
		for (int i = 0; i < size; ++i) {
			String stockNo  = (String) stockRows.get(i).get(KEY_STOCK_NUMBER);
			stockLabels[i] = stockNo;
		}
	
		DialogInterface.OnMultiChoiceClickListener multichoiceListener =
			new DialogInterface.OnMultiChoiceClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which, boolean isChecked)
				{
					String stockNo  = (String) stockRows.get(which).get(KEY_STOCK_NUMBER);
					// This is the same index-plus-number key that removeSelectedStocks looks for.
					String stockNo2 = which + stockNo;
					if (isChecked)
						deletedStocks.add(stockNo2);
					else
						deletedStocks.remove(stockNo2);
				}
			};
			
		int themeId = themeStyle == AppConfig.whiteTheme ? R.style.white_theme : R.style.black_theme;
		AlertDialog.Builder builder = new AlertDialog.Builder(this, themeId);
		// The dialog cannot be cancelled, so only OK or Cancel closes it. OK applies
		// removeSelectedStocks, which rewrites the store and refreshes.
		builder.setTitle(getResourceString(R.string.str_select_deleted_stock))
			.setMultiChoiceItems(stockLabels, checked, multichoiceListener)
			.setCancelable(false)
			.setPositiveButton(getResourceString(R.string.str_ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {	
					removeSelectedStocks();	
					dialog.dismiss();
				}
			})
			.setNegativeButton(getResourceString(R.string.str_cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
		AlertDialog multichoiceDialog = builder.create();
		multichoiceDialog.show();
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnGetStockPortfoliosInfo) {
			refreshQuotes();
		} else if (v.getId() == R.id.btnAddStockPortfolios) {
			// The limit is checked against the stored count before the search screen opens.
			if (portfolioStore.getStockCount() >= AppConfig.maxStocks) {
				Toast.makeText(getApplicationContext(), getString(R.string.str_the_max_item) 
						+ " " + AppConfig.maxStocks, Toast.LENGTH_SHORT).show();
			} else {
				Intent intent = new Intent();
				intent.setClass(StockPortfoliosActivity.this, StockPortfoliosSearchActivity.class);
		        startActivity(intent);
			}
		} else if (v.getId() == R.id.btnDeleteStockPortfolios) {
			startDelete();
		} 
	}
	
	//=============== 应用程序生命期管理 =============================================
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		settings = new PreferenceStore(this);
		// The theme is read before setContentView because it chooses the layout here, and later
		// the popup layout and dialog style.
		themeStyle = settings.getThemeStyle();
		if (themeStyle == AppConfig.whiteTheme) 
			setContentView(R.layout.activity_stock_portfolios);
		else
			setContentView(R.layout.activity_stock_portfolios_black);
				
		allProfitView = findViewById(R.id.tvAllProfit);
		allProfitChangeView = findViewById(R.id.tvAllProfitChange);
		totalCostView = findViewById(R.id.tvTotalCost);
		totalCurrentValueView  = findViewById(R.id.tvTotalCurrentValue);
		stockList		= findViewById(R.id.stockPortfoliosList);

		// The handler must exist before any request thread is started.
		resultHandler = new QuoteHandler();
		
		// The store must exist before initAdapter reads it.
		portfolioStore = new PortfolioStore(StockPortfoliosActivity.this);
		
		initAdapter();	
		//===================================================		
		
		getInfoButton    =  findViewById(R.id.btnGetStockPortfoliosInfo);
		getInfoButton.setOnClickListener(this);

		addStockButton 	 =  findViewById(R.id.btnAddStockPortfolios);
		addStockButton.setOnClickListener(this);

		deleteStockButton =  findViewById(R.id.btnDeleteStockPortfolios);
		deleteStockButton.setOnClickListener(this);

		setupItemClick();
		
		updateCountLabel();
		
		// Ads load only when showIntro is set.
		if (showIntro) {
			AdLoader adLoader = new AdLoader(this);
			adLoader.load();
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Closes any open progress dialog so it does not outlive the activity window.
		dismissProgress();
		stockRows.clear();
		portfolioStore = null;
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Quotes are requested here rather than in onCreate, so a holding added on the search
		// screen appears when this screen resumes.
		refreshQuotes();
	}
	
	public class QuoteHandler extends Handler {
		public QuoteHandler() {
			// Bound to the main looper, so handleMessage runs on the UI thread and may change
			// views, whichever thread sent the message.
			super(Looper.getMainLooper());
		}
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			
				// Codes 1 and 102 carry quote data; 3, 5, 8, 101 and 103 are failures that reset
				// the rows; 100 carries CIDs for a second request. This message code 100 is
				// unrelated to the 100 marker returned by findStockIndex.
				case 1:
				case 102: { // 收到报价
					Bundle data = msg.getData();
					dismissProgress();
					// The dialog is closed before the results are applied; applyQuoteResults
					// closes it again without effect.
					applyQuoteResults(data);
				}
				break;
				
				case 3:
				case 5:
				case 8:
				case 101:
				case 103: // 取得报价失败
					dismissProgress();
					resetRowValues();
					break;
					
				case 100: // 成功取得CID,找出股票號碼
					fetchQuotesByCid(msg.getData());
					break;
					
			}
		}
	}
	
}

/*
 * Shows the stock watch list for one of three pages ("1", "2" or "3") kept in PreferenceStore and
 * refreshes its quotes in the background. The stored list is parsed into the parallel arrays
 * stockCodes and stockTypes and into the row maps that StockListAdapter draws; index i means the
 * same stock in all three. refreshQuotes builds a comma-joined symbol query and starts one of
 * three fetcher threads, and these post their results to MessageHandler on the main looper. The
 * handler passes quote bundles to applyQuotes, which matches each row by symbol through
 * findStockIndex. When the last batch arrives, applyQuotes saves the list back and re-enables the
 * buttons.
 */
package com.lorrilix.yourhkexstock;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import ads.AdLoader;

import adsdk.AdsHelper;

import com.lorrilix.yourhkcnstock.R;
import com.lorrilix.yourhkexstock.blog.BlogActivity;
import com.lorrilix.yourhkexstock.currency.ExchangeRateActivity;
import com.lorrilix.yourhkexstock.internationalindices.StockIndicesMainActivity;
import com.lorrilix.yourhkexstock.portfolios.StockPortfoliosActivity;
import com.lorrilix.yourhkexstock.rss.StockNewsActivity;
import com.lorrilix.yourhkexstock.webview.WebViewActivity;

import app.adapters.StockListAdapter;

import googlequote.GoogleQuoteFetcher;

import googlecid.CidFetcher;
import googlecid.QuoteDataFetcher;

import stock.fetch.HttpRequestThread;

import stock.symbols.AppConfig;
import config.ConfigDefaults;
import stock.symbols.PreferenceStore;
import stock.symbols.SymbolMapper;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class StockMainActivity extends AppCompatActivity implements View.OnClickListener
{
	/**
	 * Supplies the page lists, the theme and the rate count; it is only created in onCreate, so no
	 * method that reads it may run before that.
	 */
	private PreferenceStore preferences;
	/**
	 * Set by markRefreshing and cleared by resetLoadingState; while it is true, taps on list items
	 * are ignored.
	 */
	private boolean busy = false;
	
	private Button refreshButton;
	private Button editButton;
	private Button portfolioButton;
	private Button settingButton;
	private Button page1Button;
	private Button page2Button;
	private Button page3Button;
	private ListView stockList;
	private StockListAdapter adapter;
	/**
	 * One map per shown stock, keyed by the adapter column names plus "uiChange", which is "0"
	 * when idle, "1" while updating and "2" once a quote has been applied.
	 */
	private List<Map<String, Object>> rows;
	private GoogleQuoteFetcher fetchThread;
	private MessageHandler handler;
	private ProgressDialog progressDialog;
	private Toast toast;
	/**
	 * Holds the theme chosen in the dialog, which may not be saved yet; OK persists it and Cancel
	 * restores it from preferences.
	 */
	private int theme;
	private PopupWindow themePopup;
	private boolean fetchingCids;
	/**
	 * The current page id, which is "1", "2" or "3"; it picks which stored list every load and
	 * save uses.
	 */
	private String page;
	
	/**
	 * Column 0 holds the stock code and column 1 the name, as loadStockList and initListAdapter
	 * fill them; unused slots are "".
	 */
	private String[][] stockCodes = new String[AppConfig.maxStocks][2];
	
	private String[] stockTypes = new String[AppConfig.maxStocks];

	/**
	 * The number of rows loadStockList filled; list taps at or beyond this position are ignored.
	 */
	private int visibleCount = 0;
	
	{
		// Instance initializers run in textual order, so this runs after stockCodes and stockTypes
		// have already been sized from AppConfig.maxStocks; the created object is discarded.
		new ConfigDefaults();
	}
	
	private long lastBackPressTime = 0;
	
	private Toast exitToast = null;
	
	/**
	 * Lets the rating or reminder step run at most once per activity instance, after the first
	 * final quote batch; only onCreate sets it back to true.
	 */
	private boolean rateCheckPending = true;
	
	/**
	 * Loaded from preferences in onCreate; openReminding sets it to 73 and saves it, so later
	 * final batches take the openRate branch in applyQuotes.
	 */
	private int rateCount;
		
	/**
	 * Re-enables every toolbar button with its selector image; resetLoadingState calls
	 * updatePageButtons next, so the current page button ends up disabled again.
	 */
	private void enableAllButtons() {
		refreshButton.setEnabled(true);
		refreshButton.setBackgroundResource(R.drawable.img_refresh_selector);
		editButton.setEnabled(true);
		editButton.setBackgroundResource(R.drawable.img_editor_selector);
		portfolioButton.setEnabled(true);
		portfolioButton.setBackgroundResource(R.drawable.img_portfolio_selector);
		page1Button.setEnabled(true);
		page1Button.setBackgroundResource(R.drawable.ic_page_1_up);
		page2Button.setEnabled(true);
		page2Button.setBackgroundResource(R.drawable.ic_page_2_up);
		page3Button.setEnabled(true);
		page3Button.setBackgroundResource(R.drawable.ic_page_3_up);
	}

	/**
	 * The settings button is not touched here, so the settings menu stays usable while a refresh
	 * runs.
	 */
	private void disableAllButtons() {
		refreshButton.setEnabled(false);
		refreshButton.setBackgroundResource(R.drawable.img_refresh_down);
		editButton.setEnabled(false);
		editButton.setBackgroundResource(R.drawable.img_editor_down);
		portfolioButton.setEnabled(false);
		portfolioButton.setBackgroundResource(R.drawable.img_portfolio_down);
		page1Button.setEnabled(false);
		page1Button.setBackgroundResource(R.drawable.ic_page_1_down);
		page2Button.setEnabled(false);
		page2Button.setBackgroundResource(R.drawable.ic_page_2_down);
		page3Button.setEnabled(false);
		page3Button.setBackgroundResource(R.drawable.ic_page_3_down);
	}

	/**
	 * 處理返回鍵連按兩次退出
	 */
	private void handleBack() {
		// A second press within 2500 ms leaves through the default back handling. For example, a
		// first press at t=10000 shows the toast and stores that time; a press at 12000 (2000 ms
		// later) exits, but one at 13000 (3000 ms later) shows the toast again and restarts the
		// window. Because lastBackPressTime starts at 0, the first press only shows the toast.
		try {
			long now = System.currentTimeMillis();
			if (now - lastBackPressTime <= 2500) {
				if (exitToast != null) exitToast.cancel();
				super.onBackPressed();
			} else {
				if (exitToast == null) exitToast = Toast.makeText(this, R.string.exit_message, Toast.LENGTH_LONG);
				exitToast.show();
				lastBackPressTime = now;
			}
		} catch (Exception e) {
			// Any failure while showing the toast falls back to the default back behaviour, so
			// back never gets stuck.
			super.onBackPressed();
		}
	}

	@Override
	@SuppressWarnings("deprecation")
	public void onBackPressed() {
		handleBack();
	}
	
	/**
	 * 根據 CID 取報價。
	 * @param b 取得 CID 後回傳的 Bundle
	 */
	private void fetchQuotesByCid(Bundle b)
	{
		// The bundle comes from CidFetcher through handler message 100; it holds "CidSize" and the
		// ids under the keys "0" to "CidSize-1". A null bundle or a size of zero or less ends the
		// refresh and closes the progress dialog.
		if(b == null) { resetLoadingState(); dismissProgress(); return; }
		
		int cidSize = b.getInt("CidSize"); 
		
		if(cidSize <= 0) { resetLoadingState(); dismissProgress(); return; }
		
		String cid = "";
		
		// Every id, including the last, is followed by a comma; for example, ids A and B give
		// "A,B,".
		for(int i=0; i<cidSize; i++) 
		{
			cid += b.getString(String.valueOf(i)) + ",";
		}

		// Passed on to QuoteDataFetcher; handler case 102 reads it back to decide whether the
		// second batch of ids must still be fetched.
		boolean ending = b.getBoolean("ending");
		
		String urlPrefix;
		urlPrefix = getResourceString(R.string.str_new_google_stock_quote_head);

		String url = urlPrefix + cid;
		  
		QuoteDataFetcher priceData = new QuoteDataFetcher(handler, url, ending);
		
		priceData.start();	
	}
	
	/**
	 * 在報價資料中找到指定股票的索引
	 * @param b 報價資料
	 * @param subEx 副交易所名稱
	 * @param stockCode 股票代號
	 * @return 股票在報價資料中的索引位置, 沒找到傳回100
	 */
	private int findStockIndex(Bundle b, String subEx, String stockCode)
	{
		// Rebuilds the symbol exactly as refreshQuotes did when it built the query, then searches
		// the "StockSize" results in order for an exact, case-sensitive match on the key "<i>_<key
		// field>". It returns the first matching index, or 100 when there is none.
		int size = b.getInt("StockSize");
		int ni = AppConfig.stockNumberIndex;
		
		String[] cids = new String[size];
		
		// Cuts off a "/WS" or "~" tail, so "1234/WS" becomes "1234" and "ABC~1" becomes "ABC";
		// because the test is pos > 0, a marker at position 0 is kept.
		int pos = stockCode.indexOf("/WS");
		
		if(pos > 0) stockCode = stockCode.substring(0, pos);
		pos = stockCode.indexOf("~");
		if(pos > 0) stockCode = stockCode.substring(0, pos);
		
		// 使用 Yahoo 代號
		String symbol;
		if (AppConfig.useYahooSymbols)
		{
			// The mapped symbol gets a leading "." turned into "^" and its other dots turned into
			// "-"; only symbols that do not start with "^" get the exchange suffix. For example,
			// "A.B" becomes "A-B" plus getExchangeSuffix(subEx), while ".X" becomes "^X" with no
			// suffix.
			symbol = SymbolMapper.toYahooSymbol(subEx, stockCode);
			if (symbol.startsWith("."))
				symbol = "^" + symbol.substring(1, symbol.length());
			symbol = symbol.replace(".", "-");
			// 指數（^ 開頭）不加交易所後綴
			if (!symbol.startsWith("^"))
				symbol = symbol + SymbolMapper.getExchangeSuffix(subEx);
		}
		else
		{
			// In plain mode "^" becomes "-" and "/" becomes ".", so "BRK/B" turns into "BRK.B",
			// the same form refreshQuotes sends.
			symbol = stockCode.replace("^", "-").replace("/", ".");
		}
		
		int i;
		
		for(i=0; i<size; i++)
		{
			cids[i] = b.getString(String.valueOf(i)+"_"+AppConfig.fieldKeys[AppConfig.keyRow][ni]);
			
			if(cids[i].equals(symbol) == true)
				return i;
		}
		
		return 100;
	}
	
	/**
	 * 從偏好設定讀取股票清單資料。
	 */
	private void loadStockList()
	{
		// Re-reads the page's stored list, which has the form "type;number;name;price;change@@…".
		// It clears both arrays, updates existing row maps in place and appends new ones, so the
		// adapter keeps the same list object. Each record must split into at least five fields.
		int stockNumber = preferences.countStocks(page);
		int i, j;
		
		for(i=0; i<AppConfig.maxStocks; i++)
		{
			stockCodes[i][0] = "";
			stockCodes[i][1] = "";
			stockTypes[i] = "";
		}
		
		if(stockNumber > 0)
		{
			String data = preferences.getStockList(page);
			
			// String.split drops trailing empty strings, so the "@@" that saveCurrentList writes
			// after the last record does not produce an empty record.
			String[] temp = data.split("@@");
			
			// 迴圈把各股票資料找出來放在 dat 之中
			// 0: 類型　1: 代號號 2: 名稱 3: 股價 4: 漲跌
			String dat[];
			
			String type, number, name, strikePrice, change;
			
			j = 0;
			
			for(String stock : temp) 
			{
				if(j >= AppConfig.maxStocks) 
				{
					break;
				}
			
				dat = stock.split(";");
				
				// In Yahoo mode, records with type INDEXASX and number XTO are skipped without
				// advancing j, so no row is made for them and later records move up one slot.
				type = dat[0];
				
				number = dat[1];
				
				name = dat[2];
				
				strikePrice = dat[3];
				
				change = dat[4];
				
				// Yahoo 模式下略過 INDEXASX:XTO
				if (AppConfig.useYahooSymbols && type.equals("INDEXASX") && number.equals("XTO"))
					continue; 
				
				// 這兩段程式找出來的資訊放到清單中
				stockCodes[j][0] = number; 
				
				stockCodes[j][1] = name; 
				
				stockTypes[j] = type;
				
				// Blank stored prices or changes are shown as "-".
				if(strikePrice.equals("")) strikePrice = "-";
				
				if(change.equals("")) change = "-";
				
				// 行數不足時新增項目，否則更新現有項目
				if (j >= rows.size()) {
					// A new row starts with uiChange "1", so it is drawn as updating until a quote
					// or a reset arrives.
					java.util.Map<String, Object> mp = new java.util.HashMap<String, Object>();
					mp.put("tvStockNumber", number); 
					mp.put("tvStockName", name);
					if (AppConfig.useCidLookup) {
						mp.put("tvTime", ""); 
					} else {
						mp.put("tvTime", "-");
					}
					mp.put("tvStrikePrice", strikePrice); 
					mp.put("tvChange", change);
					mp.put("uiChange", "1"); // 標記為更新中
					rows.add(mp);
				} else {
					// 重用的列清除上一隻股票的時間與漲跌%
					java.util.Map<String, Object> mp = rows.get(j);
					// A reused row keeps its uiChange and drops tvChangePercent, so the percentage
					// of the stock that held this slot before is not shown beside a different
					// stock.
					mp.put("tvStockNumber", number);
					mp.put("tvStockName", name);
					mp.put("tvTime", AppConfig.useCidLookup ? "" : "-");
					mp.remove("tvChangePercent");
					mp.put("tvStrikePrice", strikePrice);
					mp.put("tvChange", change);
				}
				
				j++;
			}
		}
		else j = 0;
		
		// 刪除多餘的項目 
		
		java.util.Map<String, Object> temp;
		
		// Removes the rows from index j onward; removing at the same index shrinks the list, so
		// with 8 rows and j = 5, three removals happen at index 5. A null entry stops the trimming
		// early.
		i = j;
		
		while(i < rows.size())
		{
			temp = rows.get(i);
						
			if(temp == null) 
			{
				break;
			}
			else
				rows.remove(i);
		}
				
		visibleCount = j;

		// Tells the adapter about the in-place edits; without this the list would keep showing the
		// old rows.
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Registered as a field initializer, so it happens during construction; the Activity Result
	 * API requires registration before the activity reaches STARTED.
	 */
	ActivityResultLauncher<Intent> editLauncher =
	    registerForActivityResult(
	        new ActivityResultContracts.StartActivityForResult(),
	        result -> onEditResult(result)
	    );
	
	/**
	 * 設定編輯視窗返回執行的方法。
	 */
	private void onEditResult(androidx.activity.result.ActivityResult result) {
		// Only RESULT_OK triggers a reload, and refreshQuotes re-reads the list the editor saved;
		// any other result leaves the screen as it is.
		if(result.getResultCode() == RESULT_OK)
		{
			refreshQuotes();
		}
	}
	
	/**
	 * 停用按鈕並把列表所有項目標記為「更新中」。
	 */
	private void markRefreshing() {
		// Marks at most maxStocks rows as updating and disables the toolbar until
		// resetLoadingState runs.
		busy = true;
		disableAllButtons();
		for (int i = 0; i < AppConfig.maxStocks; i++) {
			if (i >= rows.size()) break;
			java.util.Map<String, Object> mp = rows.get(i);
			mp.put("uiChange", "1");
		}
		if (adapter != null) adapter.notifyDataSetChanged();
	}
	
	/**
	 * 標記為更新中、重新載入清單並取得報價。
	 */
	private void startRefresh() {
		// Marks the rows first, so the buttons are already disabled while the list is reloaded and
		// the fetch starts.
		markRefreshing();
		loadStockList();
		refreshQuotes();
	}
	
	/**
	 * 把目前列表中的股票清單存回偏好設定。
	 */
	private void saveCurrentList()
	{
		// Writes the rows back in the same "type;number;name;price;change@@" form, taking each
		// type from stockTypes at the same index. For example, a row with type T, code 0005, name
		// N, price 60.10 and change +0.50 gives "T;0005;N;60.10;+0.50@@". With no rows it returns
		// early, so an empty list never overwrites the stored one.
		if(rows == null) return;
		
		int s = rows.size();
		
		if(s == 0) return;
		
		if (preferences == null) return;
		
					
		int i;
				
		String data = "";
		
		String stockNumber, stockName, strikePrice, change, type;
		
		java.util.Map<String, Object> item;
		
		for(i=0; i<s; i++)
		{
			item = rows.get(i);
			
			stockNumber = (String) item.get("tvStockNumber");
			stockName = (String) item.get("tvStockName");
			strikePrice = (String) item.get("tvStrikePrice");
			change = (String) item.get("tvChange");
			type = stockTypes[i];
			
			// Rows with an empty code are left out, and blank prices or changes are saved as "-".
			if(stockNumber.equals("")) continue;
			
			if(strikePrice.equals("")) strikePrice = "-";
			
			if(change.equals("")) change = "-";
			
			data += type + ";" + stockNumber + ";" + stockName + ";" + strikePrice + ";" + change + "@@"; 
		}
		
		preferences.saveStockList(page, data);
	}
	
	/**
	 * 把 Bundle 中的報價資料對應到列表項目。
	 * @param b 報價資料 Bundle
	 * @param ending 是否為最後一批
	 * @param refreshCid 找不到資料時是否重設該列
	 */
	private void applyQuotes(Bundle b, boolean ending, boolean refreshCid)
	{		
		// For each row, applies the matching quote from the bundle. A row with no match is reset
		// to "-" and marked done only when refreshCid is true; otherwise it keeps its values and
		// its "1" state, so a later batch can still fill it. An exception in the loop is
		// swallowed, but the final-batch block after it still runs.
		try {
			int numberOfColumns = AppConfig.columnNames.length;
			
			int ni = AppConfig.stockNumberIndex;
			
			NumberFormat numberFormat = NumberFormat.getInstance(); 
			numberFormat.setMinimumFractionDigits(2);	
			
			int stockNumber = b.getInt("StockSize");
			
			int size = rows.size();
						
			int stockIndex;
			
			String head;
			
			java.util.Map<String, Object> item;
			
			for(int i=0; i<size; i++)
			{				
				stockIndex = findStockIndex(b, stockTypes[i], stockCodes[i][0]);
				
				// 無論查詢結果為何，一律更新股票代碼與名稱
				item = rows.get(i);
				// The code and name always come from the arrays, so a row shows the right stock
				// even when no quote matched it.
				item.put("tvStockNumber", stockCodes[i][0]);
				item.put("tvStockName", stockCodes[i][1]);
				
				// 100 表示找不到資料
				if(stockIndex == 100)
				{
					if(refreshCid)
					{
						if (AppConfig.useCidLookup) item.put("tvTime", "");
						else item.put("tvTime", "-");
						
						item.put("uiChange", "2"); // 結束更新
						item.put("tvChangePercent", "-");
						item.put("tvStrikePrice", "-");
						item.put("tvChange", "-");
					}
					continue;
				}
				
				// Every field of a matched quote is read under the prefix "<index>_"; for index 3
				// that is "3_" followed by the field key.
				head = stockIndex + "_"; 
				item = rows.get(i);
				item.put("uiChange", "2"); // 結束更新
				
				// An empty time shows "" in CID mode and "-" otherwise, the same rule used when a
				// row is first created.
				String time = b.getString(head + AppConfig.fieldKeys[AppConfig.timeRow][ni]);
				
				if(time.equals("") == true)
				{
					if (AppConfig.useCidLookup) item.put("tvTime", "");
					else item.put("tvTime", "-");
				}
				else
					item.put("tvTime", b.getString(head + AppConfig.fieldKeys[AppConfig.timeRow][ni]));
			
				String strikePrice = b.getString(head + AppConfig.fieldKeys[AppConfig.strikeRow][ni]);
				
				if(strikePrice.equals("") == true)
				{
					item.put("tvStrikePrice", "-");
				}
				else
					item.put("tvStrikePrice", b.getString(head + AppConfig.fieldKeys[AppConfig.strikeRow][ni]));
				
				b.getString(head + AppConfig.fieldKeys[AppConfig.unusedRow][ni]);
				
				String changePercent = b.getString(head + AppConfig.fieldKeys[AppConfig.changePercentRow][ni]);
				
				if(changePercent.equals("") == true)
					item.put("tvChangePercent", "-");
				else
					item.put("tvChangePercent", b.getString(head + AppConfig.fieldKeys[AppConfig.changePercentRow][ni]));
			
				String change = b.getString(head + AppConfig.fieldKeys[AppConfig.changeRow][ni]);
				
				if(change.equals("") == true)
				{
					item.put("tvChange", "-");
				}
				else
					item.put("tvChange", b.getString(head + AppConfig.fieldKeys[AppConfig.changeRow][ni]));
			}
						
			if (adapter != null) adapter.notifyDataSetChanged(); 
			
			// Saves only after the final batch has been drawn, so the stored price and change are
			// the fetched ones.
			if(ending == true) saveCurrentList();
		} catch(Exception e) {  }
		
		// On the final batch the loading state is cleared and the rating step runs once. With a
		// stored rateCount of 10, openReminding runs and saves 73, and later batches in this
		// instance do nothing more. On a later launch, 73 is read back and openRate runs once, if
		// preferences allow it.
		if(ending == true) {
			resetLoadingState();
			dismissProgress();
			
			// 決定是否彈出評分/提醒視窗
			if (rateCount < 73) {
				rateCheckPending = false;
				openReminding();
			} else {
				if (rateCheckPending) {
					openRate();
				}
				rateCheckPending = false;
			}
		}
	}
	
	/**
	 * 把所有股票的報價顯示為「-」。
	 */
	private void showEmptyQuotes()
	{
		// Rows with an empty code are skipped; only the price and change are set to "-", and the
		// time and percentage are left unchanged.
		int numberOfColumns = AppConfig.columnNames.length;
		int ni = AppConfig.stockNumberIndex;
		
		NumberFormat numberFormat = NumberFormat.getInstance(); 
		numberFormat.setMinimumFractionDigits(2);	
				
		int size = rows.size();
		
		java.util.Map<String, Object> item;
		
		for(int i=0; i<size; i++)
		{				
			item = rows.get(i);
			
			if(stockCodes[i][0].equals("")) continue;
			
			item.put("tvStockNumber", stockCodes[i][0]);
			item.put("tvStockName", stockCodes[i][1]);
			item.put("uiChange", "2"); // 結束更新
			item.put("tvStrikePrice", "-");
			item.put("tvChange", "-");
		}
		
		adapter.notifyDataSetChanged();
		
		resetLoadingState();
		
		dismissProgress();
	}
	
	/**
	 * 重新讀取清單並發起報價查詢。
	 */
	private void refreshQuotes()
	{
		// Reads the stored count before reloading the list; an empty page ends the loading state
		// and starts no network request.
		int stockNumberOrign = preferences.countStocks(page);
		
		int stockNumber = stockNumberOrign;
		
		loadStockList();
	    
		if(stockNumberOrign <= 0) {
			resetLoadingState();
			return;
		}
		
		markRefreshing();
		
		// In CID mode only the first pageSize stocks go into this query, and the rest are
		// requested later by fetchNextPageCids; every mode is capped at maxStocks.
		String urlQueryheader, url, stockSymbol, quoteStr = "";
		
		String type;
		
		// CID 模式下只查第一批（pageSize）股票
		for(int i=0; i<stockNumber && (!AppConfig.useCidLookup || i<AppConfig.pageSize) && i<AppConfig.maxStocks; i++)
		{
			stockSymbol = stockCodes[i][0];
			type = stockTypes[i];
			
			// 去掉 /WS 與 ~ 之後的部分
			int pemperi = stockSymbol.indexOf("/WS");
			
			if(pemperi > 0) stockSymbol = stockSymbol.substring(0, pemperi);
			pemperi = stockSymbol.indexOf("~");
			if(pemperi > 0) stockSymbol = stockSymbol.substring(0, pemperi);
			
			// This conversion must stay in step with findStockIndex, or the returned symbols will
			// not match any row and those rows will show "-".
			if(AppConfig.useYahooSymbols)
			{
				stockSymbol = SymbolMapper.toYahooSymbol(type, stockSymbol);
				if(stockSymbol.startsWith("."))
					stockSymbol = "^" + stockSymbol.substring(1, stockSymbol.length());
			}
			else
				stockSymbol = stockSymbol.replace("^", "-").replace("/", ".");
			
			if(AppConfig.useYahooSymbols)
			{
				// Yahoo 代號，非指數再加對應交易所後綴
				String yh = stockSymbol.replace(".", "-");
				quoteStr += yh + (!yh.startsWith("^") ? SymbolMapper.getExchangeSuffix(type) : "");
				if(i < stockNumber-1)
					quoteStr += ",";
			}
			else
			{	
				// Plain mode sends each stock as "TYPE:SYMBOL".
				quoteStr += type + ":" + stockSymbol;
				
				if(i < stockNumber-1)
					quoteStr += ",";
			}
		}
		
		// 非 Yahoo 與 CID 模式時在前面加上道瓊指數
		if (!AppConfig.useYahooSymbols && !AppConfig.useCidLookup && quoteStr.indexOf("INDEXDJX:.DJI") < 0)
			quoteStr = "INDEXDJX:.DJI," + quoteStr;
			
		// In plain mode, "INDEXDJX:.DJI" is put in front of the query unless it is already there;
		// its quote only shows if a row holds that symbol, since rows are matched by symbol.
		if(quoteStr.length() <= 0) 
		{	
			return; 
		}
		else
		{	
			// Exactly one fetcher is started: CidFetcher when useCidLookup is set,
			// HttpRequestThread for Yahoo symbols, and GoogleQuoteFetcher otherwise. Each one
			// reports back through handler.
			if(AppConfig.useCidLookup)
			{    	
				url = getResourceString(R.string.str_new_google_get_cid) + quoteStr + "&output=json"; 
				
				showProgress(getResourceString(R.string.str_us_stock_info), getResourceString(R.string.str_read_stock_quote));
				
				// True when every stock fits in the first batch; for example, with 7 stocks and a
				// pageSize of 10 it is true, and with 15 it is false.
				boolean enableGoogleCidStream = (stockNumberOrign <= AppConfig.pageSize);
				
				// 呼叫 CidFetcher 取得 CID
				CidFetcher cidFetcher = new CidFetcher(handler, url, stockNumberOrign, enableGoogleCidStream);
			
				cidFetcher.start();
			}
			else if(AppConfig.useYahooSymbols)
			{
				url = AppConfig.urlPrefix + quoteStr;
				
				showProgress(getResourceString(R.string.str_us_stock_info), getResourceString(R.string.str_read_stock_quote));
				
				Thread httpQueryThread = new HttpRequestThread(handler, url, AppConfig.requestTimeout, AppConfig.queryTypeQuote);
				
				httpQueryThread.start();
			}
			else
			{
				urlQueryheader = getResourceString(R.string.str_google_stock_quote_head); 
				
				url = urlQueryheader + "&q=" + quoteStr;
				
				showProgress(getResourceString(R.string.str_us_stock_info), getResourceString(R.string.str_read_stock_quote));
					
				fetchThread = new GoogleQuoteFetcher(handler, url, AppConfig.requestTimeout, AppConfig.queryTypeQuote);
				
				fetchThread.start();
			}				
		}
	}
	
	/**
	 * 初始化列表並設定 adapter。
	 */
	private void initListAdapter()
	{
		// Builds a new row list and adapter from the stored page list. It uses the same parsing
		// and skip rules as loadStockList, but every row starts idle with uiChange "0".
		int stockNumber = preferences.countStocks(page);
		
		String type, number, strikePrice, change, name;
		
		rows = new ArrayList<java.util.Map<String, Object>>();
		
		for(int t=0; t<AppConfig.maxStocks; t++)
		{
		    stockCodes[t][0] = "";
		    stockCodes[t][1] = "";
		    stockTypes[t] = "";
		}

		if(stockNumber > 0)
		{	
			String[] dat = new String[5]; // 拿來臨時放資料用
			
			String data = preferences.getStockList(page);
			
			String[] temp = data.split("@@");
			
			java.util.Map<String, Object> map;
			
			int j = 0;
			
			for(String stock : temp) 
			{
				if(j >= AppConfig.maxStocks) 
				{
					break;
				}
			
				dat = stock.split(";");
				
				type = dat[0];

				number = dat[1];

				name = dat[2];

				strikePrice = dat[3];
				
				change = dat[4];

				if (AppConfig.useYahooSymbols && type.equals("INDEXASX") && number.equals("XTO"))
					continue;

				if(strikePrice.equals("")) strikePrice = "-";
				
				if(change.equals("")) change = "-";
				
				stockCodes[j][0] = number; 
				
				stockCodes[j][1] = name; 
				
				stockTypes[j] = type;
				
				// 放到列表裡
				map = new java.util.HashMap<String, Object>();
				
				map.put("tvStockNumber", number); 
				
				map.put("tvStockName", name);
				
				if (AppConfig.useCidLookup) 
					map.put("tvTime", "");
				else
					map.put("tvTime", "-");
				
				map.put("tvStrikePrice", strikePrice);
								
				map.put("tvChange", change);
				
				map.put("uiChange", "0");
				
				rows.add(map);
				j++;
			}
		}
		
		adapter = new StockListAdapter(
				this, 
				rows,
				R.layout.stock_list_item_main_activity, 
				new String[] { "tvStockNumber", "tvStockName", "tvStrikePrice", "tvChange", "tvChangePercent" }, 
				new int[] {R.id.tvStockNumber, R.id.tvStockName, R.id.tvTime, R.id.tvStrikePrice, R.id.tvChange, R.id.tvChangePercent},
				theme
		);
		
		// Binds the new adapter to the list; later loads change the rows in place and only notify
		// this adapter.
		stockList.setAdapter(adapter);
	}
	
	private void setupListClick() {
		stockList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Taps are ignored during a refresh and past the loaded rows. The current rows are
				// saved before the detail screen opens, so the stored list holds the latest
				// quotes.
				if (busy)
					return;
				if (position >= visibleCount)
					return;
				
				saveCurrentList();
								
				openStockDetail(position);
			}
		});
	}
	

	private void updatePageButtons()
	{
		// The current page's button is shown pressed and disabled, so it cannot be selected again;
		// the other two are enabled.
		if(page.equals("1")) { page1Button.setBackgroundResource(R.drawable.ic_page_1_down); page1Button.setEnabled(false); }
		else { page1Button.setBackgroundResource(R.drawable.ic_page_1_up); page1Button.setEnabled(true); }
		
		if(page.equals("2")) { page2Button.setBackgroundResource(R.drawable.ic_page_2_down); page2Button.setEnabled(false); }
		else { page2Button.setBackgroundResource(R.drawable.ic_page_2_up); page2Button.setEnabled(true); }
		
		if(page.equals("3")) { page3Button.setBackgroundResource(R.drawable.ic_page_3_down); page3Button.setEnabled(false); }
		else { page3Button.setBackgroundResource(R.drawable.ic_page_3_up); page3Button.setEnabled(true); }
	}
	
	private void showToast(String msg) {
		// One Toast is reused and only its text is replaced, so quick successive messages replace
		// each other instead of queueing.
		if(toast == null) toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
		
		toast.setText(msg);
		toast.show();
	}
	
	// 設定選單按鈕點下後出現的 PopupMenu
	private void showSettingsMenu(View anchor) {
		android.widget.PopupMenu popupMenu = new android.widget.PopupMenu(this, anchor);
		popupMenu.getMenuInflater().inflate(R.menu.menu_settings, popupMenu.getMenu());
		
		popupMenu.setOnMenuItemClickListener(new android.widget.PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// Ids that no case matches are ignored; the listener returns true for every click,
				// which marks it as handled.
				switch (item.getItemId()) {
				case R.id.menu_theme_settings:
					showThemeDialog();
					break;
				case R.id.menu_stock_indices:
					openStockIndices();
					break;
				case R.id.menu_exchange_rate:
					openExchangeRate();
					break;
				case R.id.menu_news:
					openWebsite();
					break;
				case R.id.menu_finance_news:
					openFinanceNews();
					break;
				case R.id.menu_stock_futures:
					openFuturesPage();
					break;
				case R.id.menu_blog:
					openBlog();
					break;
				}
				return true;
			}
		});
		
		popupMenu.show();
	}
	
	private void openStockDetail(int i)
	{
		Intent intent = new Intent();

		Bundle bundle = new Bundle();
		
		// Passes the row's code, name, type and the current page to SingleStockActivity.
		bundle.putString("stockNumber", stockCodes[i][AppConfig.stockNumberIndex]);
		
		bundle.putString("stockName", stockCodes[i][AppConfig.stockNameIndex]);
		
		bundle.putString("stockType", stockTypes[i]);
		
		bundle.putString("page", page);
		
		intent.putExtras(bundle);
		
		intent.setClass(this, SingleStockActivity.class);
		
		startActivity(intent);
	}
	
	/**
	 * Changes only the in-memory theme; nothing is saved or recoloured until OK is pressed.
	 */
	public RadioGroup.OnCheckedChangeListener themeCheckListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
			case R.id.rbWhiteTheme:
				theme = AppConfig.themeWhite;
				break;
			case R.id.rbWhiteBlack:
				theme = AppConfig.themeBlack;
				break;
			}
		}
	};
	
	private void showThemeDialog()
	{
		// Does nothing if the dialog is already open, so only one theme popup exists at a time.
		if (themePopup != null && themePopup.isShowing()) 
			return;
		
		int savedTheme = preferences.getTheme();
		
		View view;
		
		if (savedTheme == AppConfig.themeWhite) 
		{
			view = getLayoutInflater().inflate(R.layout.theme_settings_dialog, null);
		}
		else 
		{
			view = getLayoutInflater().inflate(R.layout.theme_settings_dialog_black, null);
		}
		
		Button OK = view.findViewById(R.id.btnOK);
		
		Button cancel = view.findViewById(R.id.btnCancel);
		
		RadioGroup rg = view.findViewById(R.id.rgroup);
				
		rg.setOnCheckedChangeListener(themeCheckListener);
		
		RadioButton rbWhiteTheme = view.findViewById(R.id.rbWhiteTheme);
		
		RadioButton rbWhiteBlack = view.findViewById(R.id.rbWhiteBlack);
		
		// The listener is attached before setChecked, so pre-checking the saved theme also sets
		// theme to that saved value.
		if (savedTheme == AppConfig.themeWhite)
			rbWhiteTheme.setChecked(true);
		else 
			rbWhiteBlack.setChecked(true);
				
		OK.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				// Saves, recolours the screen and updates the adapter's display mode only when the
				// choice differs from the saved theme; in every case the popup is dismissed and
				// cleared, so the next open builds a new one.
				int previousTheme = preferences.getTheme();
				if (theme != previousTheme) 
				{
					preferences.setTheme(theme);
					applyTheme(theme);
					
					// 更新列表的顯示模式
					if (adapter != null) {
						adapter.setDisplayMode(theme);
						adapter.notifyDataSetChanged();
					}
				}
				themePopup.dismiss();
				themePopup = null;
			}
		});
		
		cancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				// Cancel discards the radio selection by reloading the saved theme into the field.
				theme = preferences.getTheme();
				themePopup.dismiss();
				themePopup = null;
			}
		});
		
		// The popup is created non-focusable, shown, then made focusable; update() applies the
		// focus change to the window that is already showing.
		themePopup = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
		
		themePopup.showAtLocation(view, Gravity.CENTER, 0, 0);
	
		themePopup.setFocusable(true);
		themePopup.setOutsideTouchable(false);
		themePopup.update();
	}
	
	/**
	 * Started through editLauncher, so the editor's result reaches onEditResult.
	 */
	private void openEditor() {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("page", page);
		intent.putExtras(bundle);
		intent.setClass(this, StockEditActivity.class);
		editLauncher.launch(intent);
	}
	
	private void showProgress(String title, String msg) {
		// Only one dialog exists; a second call just replaces its message. It cannot be cancelled
		// by the user, so it stays until dismissProgress runs.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this, ProgressDialog.THEME_TRADITIONAL);
			progressDialog.setMessage(msg);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
		else {
			progressDialog.setMessage(msg);
		}
	}
	
	private void openPortfolios() {
		Intent intent = new Intent();
		intent.setClass(this, StockPortfoliosActivity.class);
		startActivity(intent);
	}
	
	private void openExchangeRate() {
		Intent intent = new Intent();
		intent.setClass(this, ExchangeRateActivity.class);
		startActivity(intent);
	}
	
	private void openBlog() {
		Intent intent = new Intent();
		intent.setClass(this, BlogActivity.class);
		startActivity(intent);
	}
	
	private void openFinanceNews() {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("stockNumber", "world");
		bundle.putString("stockName", getString(R.string.str_finance_news));
		bundle.putString("stockType", "world");
		bundle.putInt("from", 1);
		intent.putExtras(bundle);
		intent.setClass(this, StockNewsActivity.class);
		startActivity(intent);
	}
	
	private void openFuturesPage() {
		// With useInternalWebView set, the page opens in WebViewActivity with JavaScript on and
		// ads and buttons off. Otherwise it opens in the default browser, and a failure to start
		// one is ignored.
		if (AppConfig.useInternalWebView) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("url", "https://www.hkex.com.hk/Products/Listed-Derivatives/Equity-Index/Hang-Seng-Index-(HSI)/Hang-Seng-Index-Futures?sc_lang=zh-HK#&product=HSI");
			bundle.putString("company", "香港交易所");
			bundle.putBoolean("enableAdmob", false);
			bundle.putBoolean("isJavaScript", true);
			bundle.putBoolean("buttonLayoutVisibility", false);
			intent.putExtras(bundle);
			intent.setClass(this, WebViewActivity.class);
			startActivity(intent);
		} else {
			try {
				Intent intent = Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_BROWSER);
				intent.setData(Uri.parse("https://www.hkex.com.hk/Products/Listed-Derivatives/Equity-Index/Hang-Seng-Index-(HSI)/Hang-Seng-Index-Futures?sc_lang=zh-HK#&product=HSI"));
				startActivity(intent);
			} catch (Exception e) {
			}
		}
	}
	
	private void openStockIndices() {
		Intent intent = new Intent();
		intent.setClass(this, StockIndicesMainActivity.class);
		startActivity(intent);
	}
	
	private void openWebsite() {
		Intent intent = new Intent();
		intent.setClass(this, StockWebSiteActivity.class);
		startActivity(intent);
	}
	
	private void switchPage(String p)
	{
		// Saves the page selection first. An empty page only reloads the (empty) list and the page
		// buttons, without fetching; any other page goes through startRefresh.
		int stockNumber = preferences.countStocks(p);
		preferences.selectPage(p);
	
		page = p;
		if(stockNumber <= 0) 
		{
			// 空頁面：只重新載入清單並更新頁面按鈕
			loadStockList();
			updatePageButtons();
		} 
		else 
		{
			startRefresh();
		}
	}
	
	private void resetLoadingState()
	{
		// Clears busy, re-enables the buttons (leaving the current page's button disabled) and
		// marks every row idle.
		busy = false;
		enableAllButtons();
		updatePageButtons();
		for (int i = 0; i < AppConfig.maxStocks; i++) 
		{
			if (i >= rows.size()) break;
			java.util.Map<String, Object> item = rows.get(i);
			item.put("uiChange", "0");
		}
		if (adapter != null) adapter.notifyDataSetChanged();
	}
	
	private void fetchNextPageCids()
	{
		// Requests ids for the stocks after the first pageSize, up to the stored count and
		// maxStocks, always in plain "TYPE:SYMBOL" form. For example, 15 stocks with a pageSize of
		// 10 send indices 10 to 14 and tell CidFetcher to expect 5. If there are no remaining
		// stocks, the refresh ends here.
		int stockNumber = preferences.countStocks(page);
		
		int remaining = stockNumber - AppConfig.pageSize;
		
		if (remaining <= 0) { dismissProgress(); resetLoadingState(); return; }
		
		String cid = "";
		
		for (int i = AppConfig.pageSize; i < stockNumber && i < AppConfig.maxStocks; i++) 
		{
			String symbol = stockCodes[i][0];
			String type = stockTypes[i];
			
			int pemperi = symbol.indexOf("/WS");
			if (pemperi > 0) symbol = symbol.substring(0, pemperi);
			pemperi = symbol.indexOf("~");
			if (pemperi > 0) symbol = symbol.substring(0, pemperi);
			
			symbol = symbol.replace("^", "-").replace("/", ".");
			
			String exchangeSymbol = type;
			
			cid += exchangeSymbol + ":" + symbol;
			if (i < stockNumber - 1)
				cid += ",";
		}
		
		String url = getResourceString(R.string.str_new_google_get_cid) + cid + "&output=json";
		
		CidFetcher cidFetcher = new CidFetcher(handler, url, stockNumber - AppConfig.pageSize, true);
		cidFetcher.start();
	}
	
	public class MessageHandler extends Handler 
	{
		public MessageHandler() {
			// Bound to the main looper, so fetcher threads can post to it while every UI change
			// runs on the main thread.
			super(Looper.getMainLooper());
		}
		
		@Override
		public void handleMessage(Message msg) {
			
			Bundle bundle;
			// Message codes that no case matches are ignored; each error code ends the loading
			// state and closes the dialog.
			switch (msg.what) 
			{
				// 取回 CID：用 CID 查詢報價。
				case 100: 					fetchQuotesByCid(msg.getData());							break;
				// CID 報價完成：渲染；如果尚未結束，繼續查詢下一批 CID。
				case 102:
					bundle = msg.getData();
					// A final batch keeps unmatched rows as they are (refreshCid false), so quotes
					// from the first batch survive. A non-final batch resets its unmatched rows
					// and then requests the ids of the remaining stocks.
					if(bundle.getBoolean("ending")) applyQuotes(bundle, true, false);
					else
					{
						applyQuotes(bundle, false, true);	
						fetchNextPageCids();
					}
					break;	
				// 報價資料完成
				case 1:
					bundle = msg.getData();
					int queryType = bundle.getInt("QueryType");
					// Only quote-type results are applied, as a single final batch.
					if(queryType == AppConfig.queryTypeQuote) 	{ applyQuotes(bundle, true, true); 	}
					break;
				case 8:
					showEmptyQuotes();
					fetchingCids = false;
					resetLoadingState();
					dismissProgress();
					break;
				case 3:	
					fetchingCids = false;
					dismissProgress();
					resetLoadingState();
					showToast(getResourceString(R.string.str_network_data_streaming_error));										
					break;
				case 5:
				case 101:
				case 103:
					fetchingCids = false;
					dismissProgress();
					resetLoadingState();
					showToast(getResourceString(R.string.str_netwrok_error));
					break;
			}
		}
	}
	
	/**
	 * 從 resource 資料夾中取得字串。
	 * @param resId 資源 ID
	 * @return 回傳解析後的字串
	 */
	public String getResourceString(int resId)
	{
		return getString(resId);
	}
	
	/**
	 * 依顯示模式更新全部顏色。
	 * @param mode 主題（白色或黑色）
	 */
	public void applyTheme(int mode)
	{
		// Recolours the containers, title, button bar, list divider and selector, and ad area for
		// the given mode; any value other than themeWhite uses the dark branch.
		LinearLayout ll = findViewById(R.id.llMain);
				
		LinearLayout llHeadTitle = findViewById(R.id.llHeadTitle);
		
		LinearLayout llButton = findViewById(R.id.llButton);
		
		LinearLayout llAdView = findViewById(R.id.llAdView);

		TextView tvHeadTitle = findViewById(R.id.tvT00Title);
			
		if (mode == AppConfig.themeWhite) 
		{
			ll.setBackgroundColor(Color.WHITE);
			llHeadTitle.setBackgroundColor(0xFF1E90FF);
			llButton.setBackgroundResource(R.color.button_bar_background);
			tvHeadTitle.setTextColor(Color.WHITE);
			stockList.setDivider(new android.graphics.drawable.ColorDrawable(Color.parseColor("#FFFFCC00")));
			stockList.setDividerHeight(2);
			stockList.setSelector(R.drawable.listview_highlight_white_theme);
			llAdView.setBackgroundResource(R.color.white_theme_ad_background);
		}
		else 
		{
			ll.setBackgroundColor(Color.BLACK);
			llHeadTitle.setBackgroundResource(R.color.black_theme_title_background);
			tvHeadTitle.setTextColor(Color.WHITE);
			llButton.setBackgroundResource(R.color.black_theme_bar_background);
			stockList.setDivider(new android.graphics.drawable.ColorDrawable(Color.parseColor("#FFBDBDBD")));
			stockList.setDividerHeight(2);
			stockList.setSelector(R.drawable.listview_highlight_balck_theme);
			llAdView.setBackgroundResource(R.color.black_theme_ad_background);
		}
	}
	
	/** 啟動評分視窗 */
	public void openRate()
	{
		// Opens the rating screen only when preferences allow it.
		if(preferences == null) return;
		
		if(preferences.shouldShowRate() == false)  return;
		
		Intent intent = new Intent();
		
		intent.setClass(this, RateActivity.class);
		
		startActivity(intent);
	}
	
	/** 啟動提醒視窗 */
	public void openReminding()
	{
		// Sets rateCount to 73 before the preferences check, so this instance moves to the rating
		// branch even if nothing is saved.
		rateCount =73;
		
		if(preferences == null) return;
		
		preferences.setRateCount(rateCount);
		
		Intent intent = new Intent();
		
		intent.setClass(this, RemindingActivity.class);
		
		startActivity(intent);
	}
	
	@Override
	public void onClick(View v) {
		// Refresh marks the rows first. Edit and page buttons save the current rows before the
		// editor or the new page reads the stored lists.
		if (v.getId() == R.id.btnGetStockInfo) {
			// 先把列表標記為更新中
			markRefreshing();
			refreshQuotes();
		} else if (v.getId() == R.id.btnPortfolios) {
			openPortfolios();
		} else if (v.getId() == R.id.btnEditStock) {
			saveCurrentList();
			openEditor();
		} else if (v.getId() == R.id.btnPage1) {
			saveCurrentList();
			switchPage("1");
		} else if (v.getId() == R.id.btnPage2) {
			saveCurrentList();
			switchPage("2");
		} else if (v.getId() == R.id.btnPage3) {
			saveCurrentList();
			switchPage("3");
		} else if (v.getId() == R.id.btnMainSetting) {
			showSettingsMenu(v);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The order matters: stockList must be found before applyTheme, preferences must be read
		// before initListAdapter, and rows and adapter must exist before refreshQuotes uses them.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		// 初始化廣告
		AdsHelper.initialize(this, initializationStatus -> {});
		
		rateCheckPending = true; // 重置評分檢查標記
		
		// Created before any fetch starts, because every fetcher posts to it.
		handler = new MessageHandler();

		refreshButton = findViewById(R.id.btnGetStockInfo);
		refreshButton.setOnClickListener(this);
		
		editButton = findViewById(R.id.btnEditStock);
		editButton.setOnClickListener(this);
		
		portfolioButton = findViewById(R.id.btnPortfolios);
		portfolioButton.setOnClickListener(this);
		
		settingButton = findViewById(R.id.btnMainSetting);
		settingButton.setOnClickListener(this);
		
		page1Button = findViewById(R.id.btnPage1);
		page1Button.setOnClickListener(this);
		
		page2Button = findViewById(R.id.btnPage2);
		page2Button.setOnClickListener(this);
		
		page3Button = findViewById(R.id.btnPage3);
		page3Button.setOnClickListener(this);
		
		preferences = new PreferenceStore(this);
		theme = preferences.getTheme();
		page = preferences.getCurrentPage();
		rateCount = preferences.getRateCount();
		
		stockList = findViewById(R.id.stockList);

		applyTheme(theme);
		
		initListAdapter();
		setupListClick();
		refreshQuotes();

		// 載入廣告
		new AdLoader(this).load();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Closes any open dialog and saves the current rows before clearing them, so the last
		// quotes are kept in preferences.
		dismissProgress();
		saveCurrentList();
		rows.clear();
	}
	
	/**
	 * 關閉進度條
	 */
	private void dismissProgress()
	{
		// Always clears the reference, so the next showProgress creates a new dialog; an exception
		// from dismiss is ignored.
		try
		{
			if(progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
			progressDialog = null;
		}
		catch(Exception e) {}
	}
}

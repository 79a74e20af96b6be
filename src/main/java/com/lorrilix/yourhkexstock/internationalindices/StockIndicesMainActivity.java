/*
 * Shows a list of market indices read from stored settings, fetches quotes for them on a
 * background thread and writes the results back into the list. onCreate builds the rows, then
 * requestQuotes turns each row into a request symbol, and startQuoteRequest picks one of three
 * fetchers from AppConfig flags. Each fetcher reports to QuoteResultHandler on the main looper,
 * which fills rows from a result bundle, chains a second fetch from a list of ids, or resets the
 * screen on errors. stockData, stockSymbols and rowData are parallel by row index and shared by
 * every step. The list is written back to settings after each update and on destroy.
 */
package com.lorrilix.yourhkexstock.internationalindices;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrilix.yourhkcnstock.R;
import com.lorrilix.yourhkexstock.webview.WebViewActivity;

import ads.AdLoader;
import googlecid.CidFetcher;
import googlecid.QuoteDataFetcher;
import googlequote.GoogleQuoteFetcher;
import app.adapters.StockListAdapter;
import stock.fetch.HttpRequestThread;
import stock.symbols.AppConfig;
import stock.symbols.PreferenceStore;
import stock.symbols.SymbolMapper;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StockIndicesMainActivity extends Activity implements View.OnClickListener {

    // Default index list: entries "symbol;number;name;price;change" separated by "@@"
    private static final String DEFAULT_STOCK_LIST = "INDEXHANGSENG;HSI;\u6052\u751f\u6307\u6578;-;-@@SHA;000001;\u4e0a\u8b49\u7d9c\u5408\u6307\u6578;-;-@@SHE;399001;\u6df1\u8b49\u6210\u4efd\u6307\u6578;-;-@@SGXINDEX;STI; \u65b0\u52a0\u5761\u6d77\u5cfd\u6307\u6578;-;-@@INDEXDJX;.DJI;\u9053\u74ca\u5de5\u696d;-;-@@INDEXNASDAQ;.IXIC;\u90a3\u65af\u9054\u514b;-;-@@INDEXSP;.INX;S&P500;-;-@@INDEXNIKKEI;NI225;\u65e5\u7d93\u6307\u6578;-;-@@KRX;KOSPI;\u5357\u97d3\u7d9c\u5408;-;-@@INDEXHANGSENG;HSI;\u9999\u6e2f\u6046\u751f;-;-@@INDEXFTSE;UKX;\u82f1\u570bFTSE 100;-;-@@INDEXDB;DAX;\u5fb7\u570bDAX;-;-@@INDEXEURO;PX1;\u6cd5\u570bCAC;-;-@@INDEXTSI;OSPTX;\u52a0\u62ff\u5927S&P/TSX\u7d9c\u5408\u6307\u6578;-;-@@INDEXASX;XAO;\u6fb3\u5927\u5229\u4e9eALL ORDS;-;-@@";

    private ListView stockListView;
    private StockListAdapter adapter;
    /**
     * One map per shown row, keyed by the adapter field names; its index must match stockData and
     * stockSymbols. uiChange is set to "1" while a request runs, "2" when a quote arrives and "0"
     * by resetRowStatus.
     */
    private List<Map<String, Object>> rowData;
    private QuoteResultHandler handler;

    private Button refreshButton;
    /**
     * Null whenever no dialog is showing; showProgressDialog and dismissProgressDialog keep it
     * that way.
     */
    private ProgressDialog progressDialog;
    private PreferenceStore settings;
    /**
     * Read from settings in onCreate and used by both applyTheme and the adapter.
     */
    private int themeMode;
    /**
     * Gates the AdLoader call at the end of onCreate.
     */
    private boolean updateCheckEnabled;

    /**
     * Per row, [0] holds the number field and [1] the name field of a stored entry. Slots past the
     * stored list hold "".
     */
    private String[][] stockData;
    /**
     * First field of each stored entry, which SymbolMapper uses with the number to build request
     * codes.
     */
    private String[] stockSymbols;
    /**
     * Assigned only when startQuoteRequest takes its third branch.
     */
    private GoogleQuoteFetcher quoteThread;

    /**
     * Bound to the main looper, so fetcher threads can post here and every row, adapter and dialog
     * change runs on the UI thread.
     */
    public class QuoteResultHandler extends Handler {
        public QuoteResultHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            // Codes 1 and 102 carry a quote bundle and 100 carries an id list for a second fetch.
            // Codes 3, 5 and 8 end the request quietly, while 101 and 103 also show the network
            // error dialog.
            switch (msg.what) {
            case 1:
                Bundle yahooBundle = msg.getData();
                // A bundle of another query type is dropped with no reset, so the button stays
                // disabled and the dialog stays up.
                if (yahooBundle.getInt("QueryType") == AppConfig.QUERY_TYPE) {
                    updateRowsFromBundle(yahooBundle);
                }
                return;
            case 3:
            case 5:
                dismissProgressDialog();
                resetRowStatus();
                return;
            case 8:
                resetRowStatus();
                dismissProgressDialog();
                return;
            case 100:
                handleCidBundle(msg.getData());
                return;
            case 101:
            case 103:
                dismissProgressDialog();
                resetRowStatus();
                showErrorDialog(getResourceString(R.string.str_netwrok_error));
                return;
            case 102:
                updateRowsFromBundle(msg.getData());
                return;
            default:
                return;
            }
        }
    }

    /**
     * The arrays are sized here, before onCreate, because initStockRows writes every one of the
     * MAX_ROWS slots.
     */
    public StockIndicesMainActivity() {
        stockData = new String[AppConfig.MAX_ROWS][2];
        stockSymbols = new String[AppConfig.MAX_ROWS];
        updateCheckEnabled = AppConfig.UPDATE_CHECK_ENABLED;
    }

    /**
     * Clears all slots, then parses the stored "@@"-separated list into the arrays and into a
     * fresh rowData, capped at MAX_ROWS rows. It builds the adapter and attaches it to the list,
     * so it must run before anything that calls adapter.notifyDataSetChanged without a null check.
     */
    private void initStockRows() {
        int size = settings.countStockEntries(DEFAULT_STOCK_LIST);
        rowData = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < AppConfig.MAX_ROWS; i++) {
            stockData[i][0] = "";
            stockData[i][1] = "";
            stockSymbols[i] = "";
        }
        if (size > 0) {
            // String.split drops the empty piece after the final "@@", so the default string
            // yields 15 entries and no blank row.
            String[] stocks = settings.getStockEntries(DEFAULT_STOCK_LIST).split("@@");
            int length = stocks.length;
            int entry = 0;
            for (int idx = 0; entry < length && idx < AppConfig.MAX_ROWS; idx++, entry++) {
                String[] arr = stocks[entry].split(";");
                String symbol = arr[0];
                String stockNo = arr[1];
                String name = arr[2];
                String price = arr[3];
                String change = arr[4];

                // Empty price or change fields are shown as "-" so a row never has blank numbers.
                if (price.equals("")) {
                    price = "-";
                }
                if (change.equals("")) {
                    change = "-";
                }
                stockData[idx][0] = stockNo;
                stockData[idx][1] = name;
                stockSymbols[idx] = symbol;
                Map<String, Object> item = new HashMap<String, Object>();
                item.put("tvStockNumber", stockNo);
                item.put("tvStockName", name);
                // TIME_BLANK_MODE shows no time until a quote arrives; otherwise a "-" placeholder
                // is shown.
                if (AppConfig.TIME_BLANK_MODE) {
                    item.put("tvTime", "");
                } else {
                    item.put("tvTime", "-");
                }
                item.put("tvStrikePrice", price);
                item.put("tvChange", change);
                item.put("uiChange", "0");
                rowData.add(item);
            }
        }

        adapter = new StockListAdapter(this, rowData, R.layout.stock_list_item_stock_indices_activity, new String[] {
                "tvStockNumber",
                "tvStockName",
                "tvStrikePrice",
                "tvChange",
                "tvChangePercent" }, new int[] {
                R.id.tvStockNumber,
                R.id.tvStockName,
                R.id.tvTime,
                R.id.tvStrikePrice, R.id.tvChange, R.id.tvChangePercent }, themeMode);
        stockListView.setAdapter(adapter);
    }

    /**
     * The click position indexes the parallel arrays directly, so rows must stay in the same order
     * as stockData and stockSymbols.
     */
    private void setItemClickListener() {
        stockListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openYahooQuote(stockSymbols[position], stockData[position][AppConfig.DEFAULT_COLUMN]);
            }
        });
    }

    private void showErrorDialog(String message) {
        // A fetch that fails after the screen is left has no window to show in.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        // The single OK button only cancels the dialog, and setCancelable(false) stops back or
        // outside taps from closing it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResourceString(R.string.str_error_information));
        builder.setMessage(message).setCancelable(false)
                .setPositiveButton(getResourceString(R.string.str_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        builder.create().show();
    }

    public String getResourceString(int id) {
        return getString(id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_stock_indices);

        handler = new QuoteResultHandler();
        refreshButton = findViewById(R.id.btnGetStockInfo);
        refreshButton.setOnClickListener(this);
        settings = new PreferenceStore(this);
        themeMode = settings.getThemeMode();
        stockListView = findViewById(R.id.stockList);
        applyTheme(themeMode);
        initStockRows();
        setItemClickListener();
        requestQuotes();
        if (updateCheckEnabled) {
            new AdLoader(this).load();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dismissProgressDialog();
        saveStockList();
        rowData.clear();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnGetStockInfo) {
            markRowsUpdating();
            requestQuotes();
        }
    }

    /**
     * Only THEME_LIGHT gets the light colours; every other value falls to the dark branch.
     */
    public void applyTheme(int colorMode) {
        LinearLayout mainLayout = findViewById(R.id.llMain);
        LinearLayout titleLayout = findViewById(R.id.llHeadTitle);
        LinearLayout buttonLayout = findViewById(R.id.llButton);
        LinearLayout adLayout = findViewById(R.id.llAdView);
        TextView titleText = findViewById(R.id.tvT00Title);
        if (colorMode == AppConfig.THEME_LIGHT) {
            mainLayout.setBackgroundColor(Color.WHITE);
            titleLayout.setBackgroundColor(Color.parseColor("#1E90FF"));
            buttonLayout.setBackgroundResource(R.color.button_bar_background);
            titleText.setTextColor(Color.WHITE);
            stockListView.setDivider(new ColorDrawable(Color.parseColor("#FFCC00")));
            stockListView.setDividerHeight(2);
            adLayout.setBackgroundResource(R.color.white_theme_ad_background);
            stockListView.setSelector(R.drawable.listview_highlight_white_theme);
        } else {
            mainLayout.setBackgroundColor(Color.BLACK);
            titleLayout.setBackgroundResource(R.color.black_theme_title_background);
            titleText.setTextColor(Color.WHITE);
            buttonLayout.setBackgroundResource(R.color.black_theme_bar_background);
            stockListView.setDivider(new ColorDrawable(Color.parseColor("#FFC8C7CE")));
            stockListView.setDividerHeight(2);
            adLayout.setBackgroundResource(R.color.black_theme_ad_background);
            stockListView.setSelector(R.drawable.listview_highlight_balck_theme);
        }
    }

    /**
     * Builds a quote page code for one row. If SymbolMapper returns ".DJI", the leading dot
     * becomes "^", giving "^DJI" with no suffix. A code such as "ABC.D" becomes "ABC-D" and then
     * gets the exchange suffix for its symbol.
     */
    private void openYahooQuote(String symbol, String code) {
        String yahooCode = SymbolMapper.toYahooSymbol(symbol, code);
        if (yahooCode.startsWith(".")) {
            yahooCode = "^" + yahooCode.substring(1);
        }
        yahooCode = yahooCode.replace(".", "-");
        if (!yahooCode.startsWith("^")) {
            yahooCode = yahooCode + SymbolMapper.getExchangeSuffix(symbol);
        }
        String url = "https://hk.finance.yahoo.com/quote/" + yahooCode;
        // When USE_WEBVIEW is set, the page opens in WebViewActivity with JavaScript on, ads off
        // and its button bar hidden.
        if (AppConfig.USE_WEBVIEW) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            bundle.putString("company", "Yahoo");
            bundle.putBoolean("enableAdmob", false);
            bundle.putBoolean("isJavaScript", true);
            bundle.putBoolean("buttonLayoutVisibility", false);
            intent.putExtras(bundle);
            intent.setClass(this, WebViewActivity.class);
            startActivity(intent);
        } else {
            try {
                // Targets the device's browser app through a selector intent. Any failure to start
                // it is caught and ignored, so the tap then has no visible effect.
                Intent intent = Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_BROWSER);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Ends a request on the UI side: it re-enables the button and marks every row idle with
     * uiChange "0". The adapter check lets it run before initStockRows has built one.
     */
    private void resetRowStatus() {
        enableRefreshButton();
        for (int i = 0; i < AppConfig.MAX_ROWS && i < rowData.size(); i++) {
            Map<String, Object> row = rowData.get(i);
            row.put("uiChange", "0");
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * With no stored entries it only resets the screen. Otherwise it reloads the rows from
     * settings, marks them updating and joins one code per row with commas. For example, with
     * USE_YAHOO_SYMBOLS off, rows SHA/000001 and SHE/399001 give "SHA:000001,SHE:399001".
     */
    private void requestQuotes() {
        int size = settings.countStockEntries(DEFAULT_STOCK_LIST);
        if (size <= 0) {
            resetRowStatus();
            return;
        }
        refreshRowsFromSettings();
        markRowsUpdating();
        String stockNos = "";
        for (int i = 0; i < size && i < AppConfig.MAX_ROWS; i++) {
            String stockNo = stockData[i][0];
            String symbol = stockSymbols[i];
            // Suffixes "/WS" and "~" are cut off, so "ABC/WS" becomes "ABC". Because of the index
            // > 0 test, a number that starts with the marker is kept whole.
            int separatorIndex = stockNo.indexOf("/WS");
            if (separatorIndex > 0) {
                stockNo = stockNo.substring(0, separatorIndex);
            }
            separatorIndex = stockNo.indexOf("~");
            if (separatorIndex > 0) {
                stockNo = stockNo.substring(0, separatorIndex);
            }
            String yahooCode;
            if (AppConfig.USE_YAHOO_SYMBOLS) {
                yahooCode = SymbolMapper.toYahooSymbol(symbol, stockNo);
                if (yahooCode.startsWith(".")) {
                    yahooCode = "^" + yahooCode.substring(1, yahooCode.length());
                }
            } else {
                yahooCode = stockNo.replace("^", "-").replace("/", ".");
            }
            // Codes that start with "^" get no exchange suffix, just as in openYahooQuote and
            // findStockIndexInBundle. The three places must stay in step or replies will not match
            // their rows.
            if (AppConfig.USE_YAHOO_SYMBOLS) {
                yahooCode = yahooCode.replace(".", "-");
                stockNos = stockNos + yahooCode + (yahooCode.startsWith("^") ? "" : SymbolMapper.getExchangeSuffix(symbol));
                if (i < size - 1) {
                    stockNos = stockNos + ",";
                }
            } else {
                stockNos = stockNos + symbol + ":" + yahooCode;
                if (i < size - 1) {
                    stockNos = stockNos + ",";
                }
            }
        }
        startQuoteRequest(stockNos);
    }

    private void disableRefreshButton() {
        refreshButton.setEnabled(false);
        refreshButton.setBackgroundResource(R.drawable.img_refresh_down);
    }

    private void enableRefreshButton() {
        refreshButton.setEnabled(true);
        refreshButton.setBackgroundResource(R.drawable.img_refresh_selector);
    }

    /**
     * A dialog already showing gets its message replaced rather than a second one being opened.
     */
    private void showProgressDialog(String title, String message) {
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(this, null, message);
        } else {
            progressDialog.setMessage(message);
        }
    }

    /**
     * The field is reset to null only after a successful dismiss. Any exception is swallowed, so
     * onDestroy and the handler never fail here.
     */
    private void dismissProgressDialog() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * Rebuilds an id list from keys "0" to CidSize-1, each followed by a comma, so ids a and b
     * give "a,b,". It appends that list to the quote URL resource and starts QuoteDataFetcher,
     * which reports back to the same handler. A null bundle or a CidSize of 0 only resets the
     * screen.
     */
    private void handleCidBundle(Bundle bundle) {
        if (bundle == null) {
            resetRowStatus();
            dismissProgressDialog();
            return;
        }
        int cidSize = bundle.getInt("CidSize");
        // With no ids, the dialog is dismissed and the rows and refresh button are reset.
        if (cidSize <= 0) {
            resetRowStatus();
            dismissProgressDialog();
            return;
        }
        String cids = "";
        for (int i = 0; i < cidSize; i++) {
            cids = cids + bundle.getString(String.valueOf(i)) + ",";
        }
        String url = getResourceString(R.string.str_new_google_stock_quote_head) + cids;
        new QuoteDataFetcher(handler, url, true).start();
    }

    // Returns the quote index in the bundle for the given stock, or 100 when there is none
    private int findStockIndexInBundle(Bundle bundle, String stockNo, String symbol) {
        int size = bundle.getInt("StockSize");
        int index = 100;
        int column = AppConfig.DEFAULT_COLUMN;
        int separatorIndex = stockNo.indexOf("/WS");
        if (separatorIndex > 0) {
            stockNo = stockNo.substring(0, separatorIndex);
        }
        separatorIndex = stockNo.indexOf("~");
        if (separatorIndex > 0) {
            stockNo = stockNo.substring(0, separatorIndex);
        }
        String yahooCode;
        if (AppConfig.USE_YAHOO_SYMBOLS) {
            yahooCode = SymbolMapper.toYahooSymbol(symbol, stockNo);
            if (yahooCode.startsWith(".")) {
                yahooCode = "^" + yahooCode.substring(1, yahooCode.length());
            }
            yahooCode = yahooCode.replace(".", "-");
            if (!yahooCode.startsWith("^")) {
                yahooCode = yahooCode + SymbolMapper.getExchangeSuffix(symbol);
            }
        } else {
            yahooCode = stockNo.replace("^", "-").replace("/", ".");
        }
        for (int i = 0; i < size; i++) {
            String prefix = String.valueOf(i) + "_";
            if (bundle.getString(prefix + AppConfig.FIELD_NAMES[AppConfig.KEY_COLUMN][column]).equals(yahooCode)) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Reloads the arrays from settings like initStockRows, but keeps the existing row maps. They
     * therefore keep their last time and percent values. Rows beyond the old count are appended
     * with uiChange "1" so they show as updating.
     */
    private void refreshRowsFromSettings() {
        int size = settings.countStockEntries(DEFAULT_STOCK_LIST);
        int idx = 0;
        for (int i = 0; i < AppConfig.MAX_ROWS; i++) {
            stockData[i][0] = "";
            stockData[i][1] = "";
            stockSymbols[i] = "";
        }
        if (size > 0) {
            String[] stocks = settings.getStockEntries(DEFAULT_STOCK_LIST).split("@@");
            int length = stocks.length;
            int entry = 0;
            for (; entry < length && idx < AppConfig.MAX_ROWS; idx++, entry++) {
                String[] arr = stocks[entry].split(";");
                String symbol = arr[0];
                String stockNo = arr[1];
                String name = arr[2];
                String price = arr[3];
                String change = arr[4];
                stockData[idx][0] = stockNo;
                stockData[idx][1] = name;
                stockSymbols[idx] = symbol;
                if (price.equals("")) {
                    price = "-";
                }
                if (change.equals("")) {
                    change = "-";
                }
                if (idx >= rowData.size()) {
                    Map<String, Object> item = new HashMap<String, Object>();
                    item.put("tvStockNumber", stockNo);
                    item.put("tvStockName", name);
                    if (AppConfig.TIME_BLANK_MODE) {
                        item.put("tvTime", "");
                    } else {
                        item.put("tvTime", "-");
                    }
                    item.put("tvStrikePrice", price);
                    item.put("tvChange", change);
                    item.put("uiChange", "1");
                    rowData.add(item);
                } else {
                    Map<String, Object> item = rowData.get(idx);
                    item.put("tvStockNumber", stockNo);
                    item.put("tvStockName", name);
                    item.put("tvStrikePrice", price);
                    item.put("tvChange", change);
                }
            }
        }
        // Drop rows beyond the stored list
        while (idx < rowData.size() && rowData.get(idx) != null) {
            rowData.remove(idx);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Disables the refresh button and marks every row updating with uiChange "1".
     */
    private void markRowsUpdating() {
        disableRefreshButton();
        for (int i = 0; i < AppConfig.MAX_ROWS && i < rowData.size(); i++) {
            Map<String, Object> row = rowData.get(i);
            row.put("uiChange", "1");
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Writes rows back in the same "symbol;number;name;price;change@@" form that initStockRows
     * parses. Rows with an empty number are skipped, and empty price or change fields are saved as
     * "-". The symbol comes from stockSymbols at the same index, so both lists must still line up.
     */
    private void saveStockList() {
        int size = rowData.size();
        if (settings == null || size <= 0) {
            return;
        }
        String stockString = "";
        for (int i = 0; i < size; i++) {
            Map<String, Object> item = rowData.get(i);
            String stockNo = (String) item.get("tvStockNumber");
            String name = (String) item.get("tvStockName");
            String price = (String) item.get("tvStrikePrice");
            String change = (String) item.get("tvChange");
            String symbol = stockSymbols[i];
            if (!stockNo.equals("")) {
                if (price.equals("")) {
                    price = "-";
                }
                if (change.equals("")) {
                    change = "-";
                }
                stockString = stockString + symbol + ";" + stockNo + ";" + name + ";" + price + ";" + change + "@@";
            }
        }
        settings.saveStockEntries(stockString);
    }

    /**
     * For each row, looks up its quote and copies time, price, percent and change, turning each
     * empty field into "-". A row with no match (index 100) gets dashes instead. Whether or not an
     * exception stops the loop, it then saves, resets the screen and dismisses the dialog.
     */
    private void updateRowsFromBundle(Bundle bundle) {
        try {
            int fieldCount = AppConfig.FIELDS.length;
            int column = AppConfig.DEFAULT_COLUMN;
            NumberFormat numberFormat = NumberFormat.getInstance();
            numberFormat.setMinimumFractionDigits(2);
            int size = bundle.getInt("StockSize");
            int rowSize = rowData.size();
            for (int i = 0; i < rowSize; i++) {
                int index = findStockIndexInBundle(bundle, stockData[i][0], stockSymbols[i]);
                Map<String, Object> item = rowData.get(i);
                item.put("tvStockNumber", stockData[i][0]);
                item.put("tvStockName", stockData[i][1]);
                // The 100 sentinel from findStockIndexInBundle means no match. tvChange for this
                // row is set to "-" after the if-else.
                if (index == 100) {
                    if (AppConfig.TIME_BLANK_MODE) {
                        item.put("tvTime", "");
                    } else {
                        item.put("tvTime", "-");
                    }
                    item.put("uiChange", "2");
                    item.put("tvChangePercent", "-");
                    item.put("tvStrikePrice", "-");
                } else {
                    String prefix = String.valueOf(index) + "_";
                    item = rowData.get(i);
                    item.put("uiChange", "2");
                    if (bundle.getString(prefix + AppConfig.FIELD_NAMES[AppConfig.TIME_FIELD][column]).equals("")) {
                        if (AppConfig.TIME_BLANK_MODE) {
                            item.put("tvTime", "");
                        } else {
                            item.put("tvTime", "-");
                        }
                    } else {
                        item.put("tvTime",
                                bundle.getString(prefix + AppConfig.FIELD_NAMES[AppConfig.TIME_FIELD][column]));
                    }
                    if (bundle.getString(prefix + AppConfig.FIELD_NAMES[AppConfig.PRICE_FIELD][column]).equals("")) {
                        item.put("tvStrikePrice", "-");
                    } else {
                        item.put("tvStrikePrice",
                                bundle.getString(prefix + AppConfig.FIELD_NAMES[AppConfig.PRICE_FIELD][column]));
                    }
                    bundle.getString(prefix + AppConfig.FIELD_NAMES[AppConfig.EXTRA_QUOTE_FIELD][column]);
                    String percent = bundle.getString(prefix + AppConfig.FIELD_NAMES[AppConfig.PERCENT_FIELD][column]);
                    if (percent.equals("")) {
                        item.put("tvChangePercent", "-");
                    } else {
                        item.put("tvChangePercent",
                                bundle.getString(prefix + AppConfig.FIELD_NAMES[AppConfig.PERCENT_FIELD][column]));
                    }
                    String change = bundle.getString(prefix + AppConfig.FIELD_NAMES[AppConfig.CHANGE_FIELD][column]);
                    if (!change.equals("")) {
                        item.put("tvChange",
                                bundle.getString(prefix + AppConfig.FIELD_NAMES[AppConfig.CHANGE_FIELD][column]));
                        // continue skips the "-" fallback below, which therefore runs only for
                        // unmatched rows or an empty change field.
                        continue;
                    }
                }
                item.put("tvChange", "-");
            }
        } catch (Exception ignore) {
        }
        adapter.notifyDataSetChanged();
        // Saving after each update keeps the last prices in the stored list, so the next launch
        // starts from them.
        saveStockList();
        resetRowStatus();
        dismissProgressDialog();
    }

    /**
     * Does nothing for an empty parameter. Otherwise the checks run in a fixed order:
     * TIME_BLANK_MODE first, then USE_YAHOO_SYMBOLS, then the default fetcher. The first true flag
     * picks the request. Each fetcher gets the shared handler, so its results come back through
     * QuoteResultHandler.
     */
    private void startQuoteRequest(String requestParam) {
        if (requestParam.length() > 0) {
            Thread requestThread;
            if (AppConfig.TIME_BLANK_MODE) {
                // This branch asks for ids in JSON. The handler's code 100 path turns such an id
                // list into a second request through handleCidBundle.
                String url = getResourceString(R.string.str_new_google_get_cid) + requestParam + "&output=json";
                showProgressDialog(getResourceString(R.string.app_name), getResourceString(R.string.str_stock_indices));
                requestThread = new CidFetcher(handler, url, 14, true);
            } else if (AppConfig.USE_YAHOO_SYMBOLS) {
                String url = AppConfig.BASE_URL + requestParam;
                showProgressDialog(getResourceString(R.string.str_us_stock_info), getResourceString(R.string.str_read_stock_quote));
                requestThread = new HttpRequestThread(handler, url, AppConfig.REQUEST_TIMEOUT, AppConfig.QUERY_TYPE);
            } else {
                String url = getResourceString(R.string.str_google_stock_quote_head) + "&q=" + requestParam;
                showProgressDialog(getResourceString(R.string.app_name), getResourceString(R.string.str_stock_indices));
                requestThread = new GoogleQuoteFetcher(handler, url, AppConfig.REQUEST_TIMEOUT, AppConfig.QUERY_TYPE);
                quoteThread = (GoogleQuoteFetcher) requestThread;
            }
            requestThread.start();
        }
    }
}

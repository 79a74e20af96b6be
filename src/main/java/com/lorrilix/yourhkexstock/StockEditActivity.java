package com.lorrilix.yourhkexstock;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.lorrilix.yourhkcnstock.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.adapters.DragEditListAdapter;
import app.adapters.StockSearchListAdapter;

import stock.fetch.StockSearchThread;
import stock.symbols.AppConfig;
import stock.symbols.PreferenceStore;

/**
 * Edits one page's stock list (extra "page"): rows can be unchecked, dragged by their handle and
 * added from a search. Save writes the checked rows back to the page and returns RESULT_OK; back
 * leaves the page as it was.
 */
public class StockEditActivity extends Activity implements View.OnClickListener
{
	private PreferenceStore preferences;
	private String page;
	private int theme;

	// 編輯清單的四個平行清單：代號、名稱、勾選、類型
	private ArrayList<String> numbers = new ArrayList<String>();
	private ArrayList<String> names = new ArrayList<String>();
	private ArrayList<Integer> checkedFlags = new ArrayList<Integer>();
	private ArrayList<String> types = new ArrayList<String>();
	/** Stored price and change of the page's stocks, keyed "type;code". */
	private Map<String, String[]> storedQuotes = new HashMap<String, String[]>();

	private DragEditListAdapter editAdapter;
	private List<Map<String, Object>> searchRows = new ArrayList<Map<String, Object>>();
	private StockSearchListAdapter searchAdapter;

	private ListView editList;
	private EditText searchText;
	private SearchHandler handler;

	/** Row being dragged by its handle, -1 when none. */
	private int dragPosition = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stock_edit);

		handler = new SearchHandler();
		preferences = new PreferenceStore(this);
		theme = preferences.getTheme();
		page = getIntent().getStringExtra("page");

		searchText = findViewById(R.id.etSearchText);
		findViewById(R.id.btnSearchStock).setOnClickListener(this);
		findViewById(R.id.btnSaveStock).setOnClickListener(this);

		if (theme == AppConfig.themeWhite)
			findViewById(R.id.llMain).setBackgroundColor(Color.WHITE);
		else {
			findViewById(R.id.llMain).setBackgroundColor(Color.BLACK);
			searchText.setTextColor(Color.WHITE);
			// the hint and underline colours that the black layouts' dark overlay gives
			searchText.setHintTextColor(0x80FFFFFF);
			searchText.setBackgroundTintList(ColorStateList.valueOf(0xB3FFFFFF));
		}

		loadStockList();

		editList = findViewById(R.id.editList);
		editAdapter = new DragEditListAdapter(this, numbers, names, checkedFlags, types, theme);
		editList.setAdapter(editAdapter);
		editList.setOnTouchListener(dragListener);

		ListView searchList = findViewById(R.id.searchList);
		searchAdapter = new StockSearchListAdapter(this, searchRows, R.layout.stock_search_list_item,
				new String[] { "stock_number", "stock_name", "stock_type" },
				new int[] { R.id.stock_number, R.id.stock_name, R.id.stock_type }, theme);
		searchList.setAdapter(searchAdapter);
		searchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				addStock(searchRows.get(position));
			}
		});
	}

	/**
	 * 讀取頁面的股票，全部勾選。記錄格式 type;code;name;price;change，以 @@ 分隔。
	 */
	private void loadStockList()
	{
		if (preferences.countStocks(page) <= 0)
			return;

		for (String stock : preferences.getStockList(page).split("@@"))
		{
			String[] dat = stock.split(";");
			types.add(dat[0]);
			numbers.add(dat[1]);
			names.add(dat[2]);
			checkedFlags.add(1);
			storedQuotes.put(dat[0] + ";" + dat[1], new String[] { dat[3], dat[4] });
		}
	}

	/** Adds a search result checked, unless the list is full. */
	private void addStock(Map<String, Object> row)
	{
		if (numbers.size() >= AppConfig.maxStocks) {
			showToast(getString(R.string.str_the_max_item));
			return;
		}

		numbers.add((String) row.get("stock_number"));
		names.add((String) row.get("stock_name"));
		checkedFlags.add(1);
		types.add((String) row.get("stock_type"));
		editAdapter.notifyDataSetChanged();
	}

	/** Writes the checked rows in their order back to the page. */
	private void saveStockList()
	{
		String data = "";

		for (int i = 0; i < numbers.size(); i++)
		{
			if (checkedFlags.get(i) != 1)
				continue;

			// 保留原有股票的股價與漲跌，新加入的寫 "-"
			String[] quote = storedQuotes.get(types.get(i) + ";" + numbers.get(i));
			if (quote == null)
				quote = new String[] { "-", "-" };

			data += types.get(i) + ";" + numbers.get(i) + ";" + names.get(i) + ";" + quote[0] + ";" + quote[1] + "@@";
		}

		preferences.saveStockList(page, data);
	}

	private void search()
	{
		String text = searchText.getText().toString().trim();

		if (text.length() > 0)
			new StockSearchThread(handler, text).start();
	}

	/**
	 * Drag by the handle: a touch that starts on a row's handle moves that row to the row under
	 * the finger (through the adapter's moveItem) until it is lifted. Other touches go to the list.
	 */
	private View.OnTouchListener dragListener = new View.OnTouchListener()
	{
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int x = (int) event.getX();
			int y = (int) event.getY();
			int position = editList.pointToPosition(x, y);

			switch (event.getAction())
			{
				case MotionEvent.ACTION_DOWN:
					dragPosition = -1;
					if (position == ListView.INVALID_POSITION)
						return false;
					View row = editList.getChildAt(position - editList.getFirstVisiblePosition());
					View handle = row.findViewById(R.id.ivStockDragIcon);
					if (x < row.getLeft() + handle.getLeft() || x >= row.getLeft() + handle.getRight())
						return false;
					dragPosition = position;
					return true;
				case MotionEvent.ACTION_MOVE:
				case MotionEvent.ACTION_UP:
					if (dragPosition < 0)
						return false;
					if (position != ListView.INVALID_POSITION && position != dragPosition) {
						editAdapter.moveItem(dragPosition, position);
						dragPosition = position;
					}
					if (event.getAction() == MotionEvent.ACTION_UP)
						dragPosition = -1;
					return true;
				case MotionEvent.ACTION_CANCEL:
					dragPosition = -1;
					return false;
			}
			return false;
		}
	};

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnSearchStock) {
			search();
		} else if (v.getId() == R.id.btnSaveStock) {
			saveStockList();
			setResult(RESULT_OK);
			finish();
		}
	}

	private void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Bound to the main looper: search results replace the shown ones (what 1), a failure shows
	 * the network error (what 5).
	 */
	public class SearchHandler extends Handler
	{
		public SearchHandler() {
			super(Looper.getMainLooper());
		}

		@Override
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			switch (msg.what)
			{
				case 1:
					searchRows.clear();
					searchRows.addAll((List<Map<String, Object>>) msg.obj);
					searchAdapter.notifyDataSetChanged();
					break;
				case 5:
					showToast(getString(R.string.str_netwrok_error));
					break;
			}
		}
	}
}

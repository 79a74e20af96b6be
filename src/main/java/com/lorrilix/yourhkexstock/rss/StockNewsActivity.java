/*
 * Fetches an RSS feed on a NewsFetchThread, parses its items into maps holding title, link and
 * date, and passes them to a main-looper handler that lists them. The feed address is the news
 * base URL followed by the stockNumber extra. The handler replaces newsItems with the parsed list,
 * and a tap reads the link from that same list to open WebViewActivity. On failure no adapter is
 * set, and the loading text is replaced by an error message.
 */
package com.lorrilix.yourhkexstock.rss;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Xml;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.lorrilix.yourhkcnstock.R;
import com.lorrilix.yourhkexstock.webview.WebViewActivity;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import googlequote.GoogleQuoteFetcher;
import stock.symbols.AppConfig;

/**
 * Lists the news feed (RSS) of a stock, or of "world" when the main screen opens it (from 1).
 * Extras: stockNumber, stockName, stockType, from. A tap opens the item in WebViewActivity.
 */
public class StockNewsActivity extends Activity implements AdapterView.OnItemClickListener {

	private String stockName;

	private ListView lvNews;
	private TextView tvNewsMessage;

	private List<Map<String, Object>> newsItems = new ArrayList<Map<String, Object>>();

	private UiHandler uiHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stock_news);

		Bundle extras = getIntent().getExtras();
		String stockNumber = extras.getString("stockNumber");
		stockName = extras.getString("stockName");
		// getInt gives 0 when the extra is absent, which leads to the detail-screen title.
		int from = extras.getInt("from");

		// From the main screen the name is the title; from the detail screen the code and name.
		TextView tvNewsTitle = findViewById(R.id.tvNewsTitle);
		if (from == 1) {
			tvNewsTitle.setText(stockName);
		} else {
			tvNewsTitle.setText(stockNumber + " " + stockName + " " + getString(R.string.str_stock_news));
		}

		tvNewsMessage = findViewById(R.id.tvNewsMessage);
		tvNewsMessage.setText(R.string.str_read_news);

		lvNews = findViewById(R.id.lvNews);
		lvNews.setOnItemClickListener(this);

		uiHandler = new UiHandler();
		new NewsFetchThread(uiHandler, AppConfig.NEWS_URL + stockNumber).start();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only reachable after a successful load, because the adapter is set in the same step that
		// replaces newsItems.
		Map<String, Object> item = newsItems.get(position);
		Bundle bundle = new Bundle();
		bundle.putString("url", (String) item.get("link"));
		bundle.putString("company", stockName);
		bundle.putBoolean("enableAdmob", false);
		bundle.putBoolean("isJavaScript", true);
		// Unlike the site list, a news item opens without the back/close bar and without ads.
		bundle.putBoolean("buttonLayoutVisibility", false);

		Intent intent = new Intent();
		intent.putExtras(bundle);
		intent.setClass(this, WebViewActivity.class);
		startActivity(intent);
	}

	public class UiHandler extends Handler {

		public UiHandler() {
			// the fetch thread posts here, views change on the UI thread only
			super(Looper.getMainLooper());
		}

		@Override
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// A feed with no items gives an empty list, which still hides the loading text.
				newsItems = (List<Map<String, Object>>) msg.obj;
				tvNewsMessage.setVisibility(View.GONE);
				lvNews.setAdapter(new SimpleAdapter(StockNewsActivity.this, newsItems, R.layout.stock_news_list_item,
						new String[] { "title", "date" }, new int[] { R.id.tvNewsItemTitle, R.id.tvNewsItemDate }));
			} else {
				tvNewsMessage.setText(R.string.str_read_news_error);
			}
		}
	}

	/**
	 * Reads an RSS feed on its own thread. Posts what=1 with obj the items (title, link, date),
	 * or 5 on failure.
	 */
	static class NewsFetchThread extends Thread {

		private final Handler handler;
		private final String url;

		NewsFetchThread(Handler handler, String url) {
			this.handler = handler;
			this.url = url;
		}

		@Override
		public void run() {
			// The message starts as failure and turns into 1 only after parsing returns. Any
			// exception while opening or parsing therefore posts 5.
			Message msg = handler.obtainMessage(5);
			try {
				InputStream in = GoogleQuoteFetcher.open(url, AppConfig.requestTimeout);
				try {
					msg.obj = parseItems(in);
					msg.what = 1;
				} finally {
					// The stream is closed whether parsing returns or throws.
					in.close();
				}
			} catch (Exception e) {
				// stays 5
			}
			// Exactly one message is posted per run, on success or failure.
			handler.sendMessage(msg);
		}

		private List<Map<String, Object>> parseItems(InputStream in) throws Exception {
			List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, "UTF-8");
			// item is null outside an item element, so the channel's own title and link are not
			// collected.
			Map<String, Object> item = null;
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				if (event == XmlPullParser.START_TAG) {
					String tag = parser.getName();
					if (tag.equals("item")) {
						item = new HashMap<String, Object>();
					} else if (item != null && (tag.equals("title") || tag.equals("link"))) {
						// nextText leaves the parser on the element's end tag, so the next loop
						// step continues after it.
						item.put(tag, parser.nextText());
					} else if (item != null && tag.equals("pubDate")) {
						// Stored as date, the key that the list row binds to its date view.
						item.put("date", parser.nextText());
					}
				} else if (event == XmlPullParser.END_TAG && parser.getName().equals("item")) {
					// An item without pubDate simply has no date key, and its date view then shows
					// empty text.
					items.add(item);
					item = null;
				}
				event = parser.next();
			}
			return items;
		}
	}
}

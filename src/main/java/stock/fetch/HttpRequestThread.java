package stock.fetch;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

import stock.symbols.AppConfig;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches one URL on its own thread and posts a Message whose what is the status. 1 means parsed,
 * 8 means the parse failed, and 5 means an IOException. The bundle echoes the query type as
 * "QueryType".
 */
public class HttpRequestThread extends Thread {

	protected Handler handler;
	private String url;
	private int timeout;
	private int queryType;

	public HttpRequestThread(Handler handler, String url, int timeout, int queryType) {
		this.handler = handler;
		// escape spaces in the URL
		this.url = url.replace(" ", "%20");
		this.timeout = timeout;
		this.queryType = queryType;
	}

	/**
	 * Expects a JSON array whose element 1 holds entries of exactly four items, with item 3 an
	 * object keyed by field code. Fields are stored as "<index>_<code>".
	 */
	public int parseQuotes(String rtn_data, Bundle bundle) {
		int iRet = 8;
		int stock_size = 0;

		try {
			JSONArray per_array = new JSONArray(rtn_data);
			JSONArray data_array = (JSONArray) per_array.get(1);

			if (data_array != null) {
				int field_size = AppConfig.FIELD_TABLE.length;
				int array_size = data_array.length();

				for (int i = 0; i < array_size; i++) {
					JSONArray js_array = (JSONArray) data_array.get(i);
					if (null != js_array) {
						int arr_size = js_array.length();
						// Entries of any other length are skipped and do not use up an index.
						if (arr_size != 4)
							continue;
						JSONObject jsonob = (JSONObject) js_array.get(3);
						// The index counts only accepted entries. This keeps the keys
						// 0..StockSize-1 contiguous even when entries are skipped.
						String sdx = String.valueOf(stock_size);
						String cur_code = AppConfig.FIELD_TABLE[AppConfig.KEY_FIELD_INDEX][0];
						if (jsonob.has(cur_code)) {
							if (AppConfig.USE_ALL_FIELDS) {
								for (int fv = 0; fv < field_size; fv++) {
									cur_code = AppConfig.FIELD_TABLE[fv][0];
									if (jsonob.has(cur_code)) {
										bundle.putString(sdx + "_" + cur_code,
												jsonob.getString(cur_code));
									}
								}
							} else {
								cur_code = jsonob.getString(cur_code);
								if (isSupportedSymbol(cur_code)) {
									for (int fv = 0; fv < field_size; fv++) {
										cur_code = AppConfig.FIELD_TABLE[fv][0];
										if (jsonob.has(cur_code)) {
											bundle.putString(sdx + "_"
													+ cur_code,
													jsonob.getString(cur_code));
										}
									}
								} else {
									// Skipped without incrementing stock_size, so the next
									// accepted entry reuses this index.
									continue;
								}
							}
							stock_size++;
						}

					}
				}
				bundle.putInt("StockSize", stock_size);
			}
			// Returns success even when no entry was accepted.
			return 1;

		} catch (Exception e) {
			// Keys already written stay in the bundle. StockSize 0 tells readers to ignore them.
			bundle.putInt("StockSize", 0);
			return iRet;
		}
	}

	/**
	 * Exact, case-sensitive linear match. A null code gives false.
	 */
	public boolean isSupportedSymbol(String code) {
		boolean isSupported = false;
		for (int i = 0, length = AppConfig.SUPPORTED_CODES.length; i < length; i++) {
			if (AppConfig.SUPPORTED_CODES[i].equals(code)) {
				isSupported = true;
				break;
			}
		}
		return isSupported;
	}

	public void run() {

		Message msg = new Message();
		Bundle bundle = new Bundle();
		int iRet = fetch(bundle);
		msg = new Message();
		msg.what = iRet;
		msg.setData(bundle);
		Log.i("YaSearch", "alexlin status=" + iRet);
		handler.sendMessage(msg);

	}// END of run

	/**
	 * Reads the quote list into the bundle and returns the status.
	 */
	protected int fetch(Bundle bundle) {
		int iRet = 5;
		bundle.putInt("QueryType", queryType);

		try {
			URL urlObj = new URL(url);
			URLConnection urlConn = urlObj.openConnection();
			// Connect and read each get up to the timeout, so a stalled server ends as status 5.
			urlConn.setConnectTimeout(timeout);
			urlConn.setReadTimeout(timeout);
			BufferedReader buff_read = new BufferedReader(
					new InputStreamReader(urlConn.getInputStream(), "Big5"));
			String str = null;
			StringBuilder rtn_data = new StringBuilder();

			try {
				while ((str = buff_read.readLine()) != null) {
					rtn_data.append(str);
					// readLine drops line endings; a newline keeps line boundaries in the joined
					// text, where JSON reads it as white space.
					rtn_data.append("\n");
				}
			} finally {
				buff_read.close();
			}
			Log.i("YaSearch", "alexlin rtn_data=" + rtn_data.toString());

			iRet = parseQuotes(rtn_data.toString(), bundle);
		} catch (IOException e) {
			iRet = 5; // connection loss
		}
		return iRet;
	}

}// END of class HttpRequestThread

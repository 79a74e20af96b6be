package googlequote;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

import stock.symbols.AppConfig;

/**
 * Fetches the finance-info answer ("// [ {...}, ... ]", one object per asked symbol) on its own
 * thread and posts its fields as "<index>_<code>" with "StockSize" and "QueryType". what is 1 when
 * parsed, 8 when the answer does not parse, 5 when the connection fails and 3 when the stream
 * breaks off mid-answer.
 */
public class GoogleQuoteFetcher extends Thread {

	private final Handler handler;
	private final String url;
	private final int timeout;
	private final int queryType;

	public GoogleQuoteFetcher(Handler handler, String url, int timeout, int queryType) {
		this.handler = handler;
		this.url = url.replace(" ", "%20");
		this.timeout = timeout;
		this.queryType = queryType;
	}

	public GoogleQuoteFetcher(Handler handler, String url) {
		this(handler, url, AppConfig.requestTimeout, AppConfig.queryTypeQuote);
	}

	/** Opens the answer at url, connecting and reading within the timeout. */
	public static InputStream open(String url, int timeout) throws IOException {
		URLConnection conn = new URL(url).openConnection();
		conn.setConnectTimeout(timeout);
		conn.setReadTimeout(timeout);
		return conn.getInputStream();
	}

	/**
	 * Reads a UTF-8 answer at url, a leading "//" dropped; throws StreamBrokenException when it
	 * breaks off past the connection.
	 */
	public static String read(String url, int timeout) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(open(url, timeout), "UTF-8"));
		StringBuilder sb = new StringBuilder();
		try (reader) {
			String line;
			while ((line = reader.readLine()) != null)
				sb.append(line);
		} catch (IOException e) {
			throw new StreamBrokenException();
		}
		String answer = sb.toString().trim();
		return answer.startsWith("//") ? answer.substring(2) : answer;
	}

	/** Puts every field-table code of each object into the bundle; returns StockSize. */
	static int parse(String answer, Bundle bundle) throws Exception {
		JSONArray items = new JSONArray(answer);
		int size = 0;
		for (int i = 0; i < items.length(); i++) {
			JSONObject item = items.getJSONObject(i);
			if (!item.has(AppConfig.FIELD_TABLE[AppConfig.KEY_FIELD_INDEX][0]))
				continue;
			for (String[] field : AppConfig.FIELD_TABLE) {
				if (item.has(field[0]))
					bundle.putString(size + "_" + field[0], item.getString(field[0]));
			}
			size++;
		}
		return size;
	}

	@Override
	public void run() {
		Bundle bundle = new Bundle();
		bundle.putInt("QueryType", queryType);
		int what;
		try {
			bundle.putInt("StockSize", parse(read(url, timeout), bundle));
			what = 1;
		} catch (StreamBrokenException e) {
			what = 3;
		} catch (IOException e) {
			what = 5;
		} catch (Exception e) {
			bundle.putInt("StockSize", 0);
			what = 8;
		}
		Message msg = handler.obtainMessage(what);
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

	/** The connection was made but the answer broke off. */
	static class StreamBrokenException extends IOException {
	}
}

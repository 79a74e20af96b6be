package com.lorrilix.yourhkexstock.chart;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrilix.yourhkcnstock.R;

import java.io.InputStream;

import googlequote.GoogleQuoteFetcher;
import stock.symbols.AppConfig;

/**
 * Shows the chart image of a stock. Extras: stockNumber (the Yahoo symbol), stockName,
 * stockType, page.
 */
public class ChartMainActivity extends Activity {

	private ImageView ivChart;
	private TextView tvChartMessage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chart_main);

		Bundle extras = getIntent().getExtras();
		String stockNumber = extras.getString("stockNumber");
		String stockName = extras.getString("stockName");

		TextView tvChartName = findViewById(R.id.tvChartName);
		tvChartName.setText(stockName + " (" + stockNumber + ")");

		tvChartMessage = findViewById(R.id.tvChartMessage);
		tvChartMessage.setText(R.string.str_read_chart);

		ivChart = findViewById(R.id.ivChart);

		new ChartFetchThread(new UiHandler(), AppConfig.CHART_IMAGE_URL + stockNumber).start();
	}

	public class UiHandler extends Handler {

		public UiHandler() {
			// the fetch thread posts here, views change on the UI thread only
			super(Looper.getMainLooper());
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				tvChartMessage.setVisibility(View.GONE);
				ivChart.setImageBitmap((Bitmap) msg.obj);
			} else {
				tvChartMessage.setText(R.string.str_read_chart_error);
			}
		}
	}

	/** Reads the chart image on its own thread. Posts what=1 with obj the Bitmap, or 5 on failure. */
	static class ChartFetchThread extends Thread {

		private final Handler handler;
		private final String url;

		ChartFetchThread(Handler handler, String url) {
			this.handler = handler;
			this.url = url;
		}

		@Override
		public void run() {
			Message msg = handler.obtainMessage(5);
			try {
				InputStream in = GoogleQuoteFetcher.open(url, AppConfig.requestTimeout);
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				in.close();
				// an answer that is no image decodes to null
				if (bitmap != null) {
					msg.what = 1;
					msg.obj = bitmap;
				}
			} catch (Exception e) {
				// stays 5
			}
			handler.sendMessage(msg);
		}
	}
}

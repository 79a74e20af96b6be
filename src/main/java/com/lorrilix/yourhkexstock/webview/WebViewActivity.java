/*
 * Loads one URL in a WebView set up from the intent extras: the title text, whether JavaScript
 * runs, whether the back/close bar is shown and whether an AdLoader starts. Back, from the system
 * key or from the bar's button, steps through the page history before leaving the screen. Close
 * leaves at once.
 */
package com.lorrilix.yourhkexstock.webview;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrilix.yourhkcnstock.R;

import ads.AdLoader;

/**
 * Shows one page in a WebView. Extras: url, company (the title), enableAdmob, isJavaScript and
 * buttonLayoutVisibility (the back/close bar).
 */
public class WebViewActivity extends Activity implements View.OnClickListener {

	private WebView webView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_view);

		Bundle extras = getIntent().getExtras();
		String url = extras.getString("url");
		String company = extras.getString("company");
		// Missing boolean extras read as false, so callers that omit them get no ads, no
		// JavaScript and no button bar.
		boolean enableAdmob = extras.getBoolean("enableAdmob");
		boolean isJavaScript = extras.getBoolean("isJavaScript");
		boolean buttonLayoutVisibility = extras.getBoolean("buttonLayoutVisibility");

		TextView tvWebTitle = findViewById(R.id.tvWebTitle);
		tvWebTitle.setText(company);

		LinearLayout llButtonLayout = findViewById(R.id.llButtonLayout);
		llButtonLayout.setVisibility(buttonLayoutVisibility ? View.VISIBLE : View.GONE);
		findViewById(R.id.btnWebBack).setOnClickListener(this);
		findViewById(R.id.btnWebClose).setOnClickListener(this);

		webView = findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(isJavaScript);
		// links open in this view, not in a browser
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(url);

		// An AdLoader is created only when asked for.
		if (enableAdmob) {
			AdLoader adLoader = new AdLoader(this);
			adLoader.load();
		}
	}

	@Override
	public void onBackPressed() {
		// Back walks the page history first, then leaves the screen.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnWebBack) {
			// Uses the same path as the system back key, so this button also walks the page
			// history first.
			onBackPressed();
		} else if (v.getId() == R.id.btnWebClose) {
			finish();
		}
	}
}

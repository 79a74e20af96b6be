package com.lorrilix.yourhkexstock.blog;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorrilix.yourhkcnstock.R;

/** The app's blog page in a WebView. */
public class BlogActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_blog);
		WebView webView = findViewById(R.id.wvBlog);
		// links open in this view, not in a browser
		webView.setWebViewClient(new WebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(getString(R.string.str_blog_url));
	}
}

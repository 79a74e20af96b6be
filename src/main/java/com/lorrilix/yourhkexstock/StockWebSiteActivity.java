/*
 * Lists site names from one string-array and, on a tap, opens the entry at the same position of a
 * second array in WebViewActivity. The two arrays are read by the same index, so names must not be
 * longer than urls. Otherwise a tap on an extra row would index past urls.
 */
package com.lorrilix.yourhkexstock;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lorrilix.yourhkcnstock.R;
import com.lorrilix.yourhkexstock.webview.WebViewActivity;

/** Finance news sites from the string-arrays; a tap opens the site in the web view. */
public class StockWebSiteActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stock_web_site);
		final String[] names = getResources().getStringArray(R.array.web_site_names);
		final String[] urls = getResources().getStringArray(R.array.web_site_urls);
		ListView list = findViewById(R.id.lvWebSite);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(StockWebSiteActivity.this, WebViewActivity.class);
				intent.putExtra("url", urls[position]);
				// The site name becomes the web view's title. Ads stay off and JavaScript is on
				// for the browsed site.
				intent.putExtra("company", names[position]);
				intent.putExtra("enableAdmob", false);
				intent.putExtra("isJavaScript", true);
				// the site is browsed, so the web view's buttons are shown
				intent.putExtra("buttonLayoutVisibility", true);
				startActivity(intent);
			}
		});
	}
}

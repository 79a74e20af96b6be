/*
 * Each of the three buttons closes the screen with finish. Rate now writes the flag first and only
 * then tries the store link, so the prompt is switched off even if the store cannot be opened.
 */
package com.lorrilix.yourhkexstock;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.lorrilix.yourhkcnstock.R;

import stock.symbols.PreferenceStore;

/**
 * 評分提示：立即評分開啟商店頁面，稍後只關閉，不再提示記住選擇。評分或不再提示後
 * PreferenceStore.shouldShowRate 不再要求顯示。
 */
public class RateActivity extends Activity implements View.OnClickListener
{
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rate);
		findViewById(R.id.btnRateNow).setOnClickListener(this);
		findViewById(R.id.btnRateLater).setOnClickListener(this);
		findViewById(R.id.btnRateNever).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnRateNow) {
			// Written before the launch, so a missing store app still leaves the flag off.
			new PreferenceStore(this).setShowRate(false);
			try {
				// 沒有商店程式時略過
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
			} catch (Exception e) {
			}
		} else if (v.getId() == R.id.btnRateNever) {
			new PreferenceStore(this).setShowRate(false);
		}
		// Later reaches this line without writing anything, so the stored flag stays as it was.
		finish();
	}
}

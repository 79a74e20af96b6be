/*
 * Shows a reminder layout whose OK button finishes the screen. It sets no result and stores
 * nothing, so the caller only sees the default result.
 */
package com.lorrilix.yourhkexstock;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.lorrilix.yourhkcnstock.R;

/** 簡短提醒，按確定關閉。 */
public class RemindingActivity extends Activity
{
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reminding);
		findViewById(R.id.btnOK).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}

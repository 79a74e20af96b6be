package com.lorrilix.yourhkexstock.rss;

import android.app.Activity;

public class StockNewsActivity extends Activity {
}

package com.lorrilix.yourhkexstock;

import android.app.Activity;

public class StockWebSiteActivity extends Activity {
}

package com.lorrilix.yourhkexstock;

import android.app.Activity;

public class StockEditActivity extends Activity {
}

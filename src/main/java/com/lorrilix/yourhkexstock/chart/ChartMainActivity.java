package com.lorrilix.yourhkexstock.chart;

import android.app.Activity;

public class ChartMainActivity extends Activity {
}

package com.lorrilix.yourhkexstock.currency;

import android.app.Activity;

public class ExchangeRateActivity extends Activity {
}

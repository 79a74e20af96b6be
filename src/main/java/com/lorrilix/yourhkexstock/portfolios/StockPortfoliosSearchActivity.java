package com.lorrilix.yourhkexstock.portfolios;

import android.app.Activity;

public class StockPortfoliosSearchActivity extends Activity {
}

package com.lorrilix.yourhkexstock;

import android.app.Activity;

public class RateActivity extends Activity {
}

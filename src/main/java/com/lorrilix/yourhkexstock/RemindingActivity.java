package com.lorrilix.yourhkexstock;

import android.app.Activity;

public class RemindingActivity extends Activity {
}

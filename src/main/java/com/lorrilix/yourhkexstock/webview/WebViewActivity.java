package com.lorrilix.yourhkexstock.webview;

import android.app.Activity;

public class WebViewActivity extends Activity {
}

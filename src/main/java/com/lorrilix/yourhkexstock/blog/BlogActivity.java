package com.lorrilix.yourhkexstock.blog;

import android.app.Activity;

public class BlogActivity extends Activity {
}

package com.lorrilix.yourhkexstock;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import com.lorrilix.yourhkcnstock.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import support.StandIn;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
	@Before public void setUp() throws Exception { StandIn.start(); }
	@After public void tearDown() { StandIn.stop(); }

	@Test
	public void mainScreenShowsQuotes() throws Exception {
		StandIn.prefs().saveStockList("1", "HKG;00700;騰訊控股;-;-@@INDEXHANGSENG;HSI;恒生指數;-;-@@HKG;99999;無此股;-;-@@");
		ActivityController<StockMainActivity> c = Robolectric.buildActivity(StockMainActivity.class).setup();
		ListView list = c.get().findViewById(R.id.stockList);
		StandIn.waitFor(() -> !"-".equals(c.get().findViewById(R.id.stockList) == null ? "-" : "x") && list.getAdapter().getCount() == 3
				&& ((java.util.Map<?, ?>) list.getAdapter().getItem(0)).get("uiChange").equals("0"));
		for (int i = 0; i < 3; i++) System.out.println(list.getAdapter().getItem(i));
	}
}

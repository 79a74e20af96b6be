/*
 * Tests the stock list editor: searching and adding stocks, dragging rows, unchecking rows, and
 * saving or leaving without saving. Each test seeds a page in StandIn's preferences and opens the
 * editor with a "page" extra. It then reads the outcome from the saved string, whose entries are
 * type;number;name;price;change joined by "@@". The first test also runs the round trip from the
 * main screen through the editor and back by activity result.
 */
package com.lorrilix.yourhkexstock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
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
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import support.StandIn;

@RunWith(RobolectricTestRunner.class)
public class StockEditActivityTest {
	@Before public void setUp() throws Exception { StandIn.start(); }
	@After public void tearDown() { StandIn.stop(); }

	private static StockEditActivity editor(String page) {
		Intent intent = new Intent().putExtra("page", page);
		return Robolectric.buildActivity(StockEditActivity.class, intent).setup().get();
	}

	/** Searches text and taps the first result. */
	private static void addFound(StockEditActivity ed, String text) throws Exception {
		ListView results = ed.findViewById(R.id.searchList);
		((EditText) ed.findViewById(R.id.etSearchText)).setText(text);
		ed.findViewById(R.id.btnSearchStock).performClick();
		// The wait needs exactly one result whose stock_name contains the search text, so a search
		// that matches several stocks would not satisfy it.
		StandIn.waitFor(() -> results.getCount() == 1 && ((Map<?, ?>) results.getAdapter().getItem(0)).get("stock_name").toString().contains(text));
		results.performItemClick(results.getAdapter().getView(0, null, results), 0, 0);
	}

	private static View row(ListView list, int i) {
		// getChildAt reaches only views the list has laid out. The list is therefore measured and
		// laid out at 480 by 800 pixels before each read, so only rows that fit in that height are
		// reachable.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		return list.getChildAt(i);
	}

	private static void touch(ListView list, int action, View row) {
		View handle = row.findViewById(R.id.ivStockDragIcon);
		long t = SystemClock.uptimeMillis();
		// The touch lands 2 pixels inside the row's drag icon and at the row's vertical middle, in
		// list coordinates, so the list takes it as a press on that row's handle.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, action, row.getLeft() + handle.getLeft() + 2, row.getTop() + row.getHeight() / 2, 0));
	}

	private static String rowText(ListView list, int i) {
		View r = row(list, i);
		return ((TextView) r.findViewById(R.id.tvStockNumber)).getText() + " " + ((TextView) r.findViewById(R.id.tvStrikePrice)).getText();
	}

	@Test
	public void editFromMainAddMoveUncheckSave() throws Exception {
		StandIn.prefs().saveStockList("1", "HKG;00941;中國移動;-;-@@");
		ActivityController<StockMainActivity> mc = Robolectric.buildActivity(StockMainActivity.class).setup();
		StandIn.waitFor(() -> mc.get().findViewById(R.id.btnEditStock).isEnabled());
		mc.get().findViewById(R.id.btnEditStock).performClick();
		// The main screen starts the editor for a result. The same intent builds the editor here
		// and later carries the result back to the main screen.
		Intent intent = shadowOf(mc.get()).getNextStartedActivityForResult().intent;
		ActivityController<StockEditActivity> ec = Robolectric.buildActivity(StockEditActivity.class, intent).setup();

		// Added stocks go to the end, so after both adds the list reads 00941, 00700, 00005.
		addFound(ec.get(), "騰訊");
		addFound(ec.get(), "匯豐");
		// a turn of the phone keeps the edit (and below, the main screen's old list does not come back over it)
		Configuration turned = new Configuration(ec.get().getResources().getConfiguration());
		turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
		// configurationChange recreates the editor, and the list read from the new instance must
		// still hold all three rows.
		StockEditActivity ed = ec.configurationChange(turned).get();
		ListView list = ed.findViewById(R.id.editList);
		assertEquals(3, list.getCount());
		// drag 00005's handle onto 00700's row, then uncheck 00941
		touch(list, MotionEvent.ACTION_DOWN, row(list, 2));
		// Dropping 00005 onto row 1 gives 00941, 00005, 00700. Unchecking row 0 then leaves 00941
		// out of the save, which yields the expected string.
		touch(list, MotionEvent.ACTION_UP, row(list, 1));
		row(list, 0).findViewById(R.id.chkStock).performClick();
		ed.findViewById(R.id.btnSaveStock).performClick();

		assertTrue(ed.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(ed).getResultCode());
		assertEquals("HKG;00005;匯豐控股;-;-@@HKG;00700;騰訊控股;-;-@@", StandIn.prefs().getStockList("1"));

		// The main screen is also turned before the result arrives. The rows 64.80 and 508.50 show
		// that after RESULT_OK it reloaded the saved page in the new order and fetched quotes for
		// it.
		StockMainActivity main = mc.configurationChange(turned).get();
		shadowOf(main).receiveResult(intent, Activity.RESULT_OK, null);
		ListView mainList = main.findViewById(R.id.stockList);
		StandIn.waitFor(() -> main.findViewById(R.id.btnEditStock).isEnabled() && mainList.getCount() == 2);
		assertEquals("00005 64.80", rowText(mainList, 0));
		assertEquals("00700 508.50", rowText(mainList, 1));
	}

	@Test
	public void keepsStoredQuoteAndAddsAListedStockAgain() throws Exception {
		StandIn.prefs().saveStockList("2", "HKG;00941;中國移動;72.35;0.00@@");
		StockEditActivity ed = editor("2");
		addFound(ed, "中國移動");
		addFound(ed, "盈富");
		ed.findViewById(R.id.btnSaveStock).performClick();
		// Adding 00941 again appends a second entry that carries the same stored 72.35 and 0.00,
		// while the new 02800 gets "-" for both.
		assertEquals("HKG;00941;中國移動;72.35;0.00@@HKG;00941;中國移動;72.35;0.00@@HKG;02800;盈富基金;-;-@@", StandIn.prefs().getStockList("2"));
	}

	@Test
	public void fullListAddsNothing() throws Exception {
		String data = "";
		// Twenty entries, numbered "1" followed by 0 to 19, fill the page. The add then only shows
		// the str_the_max_item toast, and the list stays at 20 rows.
		for (int i = 0; i < 20; i++) data += "HKG;1" + i + ";X;-;-@@";
		StandIn.prefs().saveStockList("3", data);
		StockEditActivity ed = editor("3");
		addFound(ed, "友邦");
		assertEquals(getString(R.string.str_the_max_item), ShadowToast.getTextOfLatestToast());
		assertEquals(20, ((ListView) ed.findViewById(R.id.editList)).getCount());
	}

	@Test
	public void backWithoutSaveChangesNothing() throws Exception {
		StandIn.prefs().saveStockList("1", "HKG;00941;中國移動;72.35;0.00@@");
		StockEditActivity ed = editor("1");
		addFound(ed, "騰訊");
		// After a stock is added and row 0 is unchecked, leaving by back must give RESULT_CANCELED
		// and keep the saved page exactly as seeded.
		row(ed.findViewById(R.id.editList), 0).findViewById(R.id.chkStock).performClick();
		ed.onBackPressed();
		assertTrue(ed.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(ed).getResultCode());
		assertEquals("HKG;00941;中國移動;72.35;0.00@@", StandIn.prefs().getStockList("1"));
	}

	private static String getString(int id) {
		return org.robolectric.RuntimeEnvironment.getApplication().getString(id);
	}
}

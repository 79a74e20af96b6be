package start;

import android.widget.ListAdapter;
import android.widget.ListView;

import com.lorrilix.yourhkcnstock.R;
import com.lorrilix.yourhkexstock.StockMainActivity;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import support.StandIn;

/**
 * Starts the program here (README): the stand-in quote server with its data file, then the main
 * screen under Robolectric on a page given as -Dpage="type;code;name@@...", and prints its rows
 * once the quotes have come. Run only when named with -Dtest.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenStart {

	@Test
	public void start() throws Exception {
		StandIn.start();
		String page = "";
		for (String stock : System.getProperty("page", "HKG;00700;騰訊控股@@INDEXHANGSENG;HSI;恒生指數").split("@@"))
			page += stock + ";-;-@@";
		StandIn.prefs().saveStockList("1", page);
		StockMainActivity main = Robolectric.buildActivity(StockMainActivity.class).setup().get();
		StandIn.waitFor(() -> main.findViewById(R.id.btnGetStockInfo).isEnabled());
		ListAdapter rows = ((ListView) main.findViewById(R.id.stockList)).getAdapter();
		for (int i = 0; i < rows.getCount(); i++) {
			Map<?, ?> row = (Map<?, ?>) rows.getItem(i);
			System.out.println(row.get("tvStockNumber") + "\t" + row.get("tvStockName") + "\t" + row.get("tvTime") + "\t"
					+ row.get("tvStrikePrice") + "\t" + row.get("tvChange") + "\t" + row.get("tvChangePercent"));
		}
		StandIn.stop();
	}
}

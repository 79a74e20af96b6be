package j1;

import android.content.Context;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

public class StockListAdapter extends SimpleAdapter {
	public StockListAdapter(Context context, List<Map<String, Object>> items, int resource, String[] from, int[] to, int theme) {
		super(context, items, resource, from, to);
	}
}

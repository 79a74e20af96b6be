/*
 * Shows stock search results, one map per row holding stock_number, stock_name and stock_type
 * strings. Recycled rows are reused, and all three texts are coloured black in the light theme and
 * white otherwise.
 */
package app.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.lorrilix.yourhkcnstock.R;

import java.util.List;
import java.util.Map;

import stock.symbols.AppConfig;

public class StockSearchListAdapter extends SimpleAdapter
{
	private LayoutInflater inflater;
	/**
	 * This is the same list passed to the superclass; the row count and row data both come from
	 * it.
	 */
	private List<Map<String, Object>> items;
	private int displayMode;

	public StockSearchListAdapter(Context context, List<Map<String, Object>> data, int resource, String[] from, int[] to, int displayMode)
	{
		super (context, data, resource, from, to);
		this.inflater=LayoutInflater.from(context);
		this.items = data;
		this.displayMode = displayMode;
	}

	public int getCount()
	{
		return this.items.size();
	}

	public Object getItem(int position)
	{
		return this.items.get(position);
	}

	public long getItemId(int position)
	{
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		// A recycled row keeps its views, but all three texts and their colour are set again below
		// for this position.
		if (convertView == null)
			convertView = inflater.inflate(R.layout.stock_search_list_item, null);

		LinearLayout linearLayout = convertView.findViewById(R.id.linearLayoutMain);
		Map<String, Object> mapItem = this.items.get(position);
		int textColor;
		// Any mode other than AppConfig.lightThemeMode gets white text.
		if (this.displayMode == AppConfig.lightThemeMode)
			textColor = Color.BLACK;
		else
			textColor = Color.WHITE;

		String stockNumber =(String) mapItem.get("stock_number");
		TextView tvStockNumber = convertView.findViewById(R.id.stock_number);
		tvStockNumber.setText(stockNumber);
		tvStockNumber.setTextColor(textColor);
		String stockName =(String) mapItem.get("stock_name");
		TextView tvStockName = convertView.findViewById(R.id.stock_name);
		tvStockName.setText(stockName);
		tvStockName.setTextColor(textColor);

		String stockType =(String) mapItem.get("stock_type");
		TextView tvStockType = convertView.findViewById(R.id.stock_type);
		tvStockType.setText(stockType);
		tvStockType.setTextColor(textColor);

		return convertView;

	}
}

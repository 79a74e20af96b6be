package app.adapters;

import android.content.Context;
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
	private List<Map<String, Object>> items;
	private int displayMode;

	public StockSearchListAdapter(Context paramContext, List<Map<String, Object>> paramList, int paramInt1, String[] paramArrayOfString, int[] paramArrayOfInt, int paramInt2)
	{
		super (paramContext, paramList, paramInt1, paramArrayOfString, paramArrayOfInt);
		this.inflater=LayoutInflater.from(paramContext);
		this.items = paramList;
		this.displayMode = paramInt2;
	}

	public int getCount()
	{
		return this.items.size();
	}

	public Object getItem(int paramInt)
	{
		return this.items.get(paramInt);
	}

	public long getItemId(int paramInt)
	{
		return paramInt;
	}

	public View getView(int paramInt, View paramView, ViewGroup paramViewGroup)
	{
		// Reuses the recycled row when there is one, otherwise inflates with a null parent.
		if (paramView == null)
			paramView = inflater.inflate(R.layout.stock_search_list_item, null);

		LinearLayout linearLayout = (LinearLayout)paramView.findViewById(R.id.linearLayoutMain);
		Map mapItem = (Map)this.items.get(paramInt);
		int i;
		// All three fields share one text colour: black for the light theme, white for any other
		// mode.
		if (this.displayMode == AppConfig.lightThemeMode)
			i = -16777216;
		else
			i = -1;

		// Values are read by the keys stock_number, stock_name and stock_type and cast to String.
		// A value of another type throws ClassCastException.
		String stockNumber =(String) mapItem.get("stock_number");
		TextView tvStockNumber = paramView.findViewById(R.id.stock_number);
		tvStockNumber.setText(stockNumber);
		tvStockNumber.setTextColor(i);
		String stockName =(String) mapItem.get("stock_name");
		TextView tvStockName = paramView.findViewById(R.id.stock_name);
		tvStockName.setText(stockName);
		tvStockName.setTextColor(i);

		String stockType =(String) mapItem.get("stock_type");
		TextView tvStockType = paramView.findViewById(R.id.stock_type);
		tvStockType.setText(stockType);
		tvStockType.setTextColor(i);

		return paramView;

	}
}

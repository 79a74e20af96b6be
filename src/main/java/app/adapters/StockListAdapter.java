/*
 * Renders the main quote list from a list of maps, one map per row, whose keys are the row's view
 * id names. getView picks the light or dark binder according to displayMode. Both binders fill the
 * same fields by the same steps and differ only in colours. The sign of the change value sets an
 * arrow prefix and a colour, and its direction is passed to the percent field through a 0/1/2
 * indicator. A dash in the strike price or the change marks a missing value and replaces the
 * change with a plain dash.
 */
package app.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.lorrilix.yourhkcnstock.R;

import java.util.List;
import java.util.Map;

import stock.symbols.AppConfig;

public class StockListAdapter extends SimpleAdapter
{
	private LayoutInflater inflater;
	/**
	 * This is the same list handed to the SimpleAdapter superclass; the row count and row data are
	 * read from it directly.
	 */
	private List<Map<String, Object>> items;
	private int displayMode;

	/**
	 * Reuses convertView when one is given and otherwise inflates the row layout, then sets this
	 * position's texts and colours on it.
	 */
	public View bindDarkThemeRow(int position, View convertView)
	{
		// 0 = unchanged, 1 = up, 2 = down
		int colorIndicator = 0;
		if (convertView == null)
			convertView = this.inflater.inflate(R.layout.stock_list_item_main_activity, null);

		// Each value is cast to String, so every entry used below must hold a String or null.
		Map<String, Object> mapItems = this.items.get(position);
		// ************** Stock number **************
		String stockNumber = (String)mapItems.get("tvStockNumber");

		((TextView)convertView.findViewById(R.id.tvStockNumber)).setText(stockNumber);

		// ************** Stock name **************
		String stockName = (String)mapItems.get("tvStockName");
		TextView tvStockName = convertView.findViewById(R.id.tvStockName);
		tvStockName.setTextColor(Color.WHITE);
		tvStockName.setText(stockName);

		// ************** Time **************
		String time = (String)mapItems.get("tvTime");
		TextView tvTime = convertView.findViewById(R.id.tvTime);
		tvTime.setTextColor(-987410);
		tvTime.setText(time);

		// ************** Strike price **************
		String strikePrice = (String)mapItems.get("tvStrikePrice");
		boolean bEntStrikePriceNa;
		//make sure strike price is a valid number
		if ((strikePrice != null) && (strikePrice.equals("-")))
			//strike price is not a valid number
			bEntStrikePriceNa = true;
		else
			//strike price is a valid number
			bEntStrikePriceNa = false;
		
		
		TextView tvStrikePrice = convertView.findViewById(R.id.tvStrikePrice);
		tvStrikePrice.setText(strikePrice);
		tvStrikePrice.setTextColor(Color.WHITE);

		// ************** Change **************
		String change = (String)mapItems.get("tvChange");
		TextView tvChange = convertView.findViewById(R.id.tvChange);
		//is strike price valid number?
		if ((bEntStrikePriceNa) || (change.equals("-")))
		{
			//strike price not valid
			tvChange.setTextColor(Color.WHITE);
			tvChange.setText("-");
		}
		else
		{
			//strike price valid
			String changeText=change;
			// An empty change is shown empty. Otherwise the first character sets the direction.
			// For example, "+1.20" becomes an up triangle plus "1.20" in green with indicator 1.
			// "-0.50" becomes a down triangle plus "0.50" in red with indicator 2. Any other text
			// is shown unchanged.
			if (change.length() > 0)
				if (change.substring(0, 1).equals("+"))
				{
					//this stock is raised
					changeText = 	"\u25b3" + change.substring(1, change.length());
					tvChange.setTextColor(Color.GREEN);
					//set the color indicator for this stock to up
					colorIndicator = 1;
				}
				else
					if (change.substring(0, 1).equals("-"))
					{
						//this stock is dropped
						changeText =	"\u25bd" + change.substring(1, change.length());
						tvChange.setTextColor(Color.RED);
						//set the color indicator for this stock to down
						colorIndicator = 2;
					}
					else
					{
						//stock remains the same
						tvChange.setTextColor(Color.WHITE);
						changeText = change;
					}
			tvChange.setText(changeText);
		}

		// ************** Change percent **************
		String changePercent = (String)mapItems.get("tvChangePercent");
		TextView tvChangePercent = convertView.findViewById(R.id.tvChangePercent);
		if ((changePercent != null) && (changePercent.length() > 0))
		{
			// Indicator 1 adds a plus sign, so "0.85" becomes "+0.85%". Indicator 2 only turns the
			// text red and keeps it as supplied. Any other value uses the neutral colour.
			switch (colorIndicator)
			{
			default:
				tvChangePercent.setTextColor(Color.WHITE);
				break;
			case 1:
				tvChangePercent.setTextColor(Color.GREEN);
				changePercent = "+" + changePercent;
				break;
			case 2:
				tvChangePercent.setTextColor(Color.RED);
				break;
			}
			//append % unless the value is missing
			if (!changePercent.equals("-"))
				changePercent = changePercent + "%";
		}
		// This runs outside the branch, so a null or empty percent still replaces the text on a
		// reused row.
		tvChangePercent.setText(changePercent);
		return convertView;
	}

	/**
	 * Same steps as bindDarkThemeRow with light-theme colours, so a change to one should be made
	 * in both. Green here is the darker 0xFF008000 (-16744448).
	 */
	public View bindLightThemeRow(int position, View convertView)
	{
		// 0 = unchanged, 1 = up, 2 = down
		int colorIndicator = 0;
		if (convertView == null)
			convertView = this.inflater.inflate(R.layout.stock_list_item_main_activity, null);

		Map<String, Object> mapItems = this.items.get(position);
		String stockNumber = (String)mapItems.get("tvStockNumber");
		((TextView)convertView.findViewById(R.id.tvStockNumber)).setText(stockNumber);

		// ************** stock name **************
		String stockName = (String)mapItems.get("tvStockName");
		TextView tvStockName = convertView.findViewById(R.id.tvStockName);
		tvStockName.setTextColor(Color.BLACK);
		tvStockName.setText(stockName);

		// ************** time **************
		String time = (String)mapItems.get("tvTime");
		TextView tvTime = convertView.findViewById(R.id.tvTime);
		tvTime.setTextColor(Color.GRAY);
		tvTime.setText(time);

		// ************** strike price **************
		String strikePrice = (String)mapItems.get("tvStrikePrice");
		boolean bEntStrikePriceNa;
		//make sure strike price is a valid number
		if ((strikePrice != null) && (strikePrice.equals("-")))
			bEntStrikePriceNa = true;
		else
			bEntStrikePriceNa = false;

		TextView tvStrikePrice = convertView.findViewById(R.id.tvStrikePrice);
		tvStrikePrice.setText(strikePrice);
		tvStrikePrice.setTextColor(Color.BLACK);

		// ************** stock change **************
		String change = (String)mapItems.get("tvChange");
		TextView tvChange = convertView.findViewById(R.id.tvChange);
		//is strike price valid number?
		if ((bEntStrikePriceNa) || (change.equals("-")))
		{
			tvChange.setTextColor(Color.BLACK);
			tvChange.setText("-");
		}
		else
		{
			String changeText = change;
			// Uses the same direction parsing and indicator values as the dark binder; only the
			// text colours differ.
			if (change.length() > 0)
				if (change.substring(0, 1).equals("+"))
				{
					changeText = "\u25b3" + change.substring(1, change.length());
					tvChange.setTextColor(-16744448);
					colorIndicator = 1;
				}
				else if (change.substring(0, 1).equals("-"))
				{
					changeText = "\u25bd" + change.substring(1, change.length());
					tvChange.setTextColor(Color.RED);
					colorIndicator = 2;
				}
				else
				{
					tvChange.setTextColor(Color.BLACK);
					changeText = change;
				}
			tvChange.setText(changeText);
		}

		// ************** stock change percentage **************
		String changePercent = (String)mapItems.get("tvChangePercent");
		TextView tvChangePercent = convertView.findViewById(R.id.tvChangePercent);
		if ((changePercent != null) && (changePercent.length() > 0))
		{
			switch (colorIndicator)
			{
			default:
				tvChangePercent.setTextColor(Color.BLACK);
				break;
			case 1:
				tvChangePercent.setTextColor(-16744448);
				changePercent = "+" + changePercent;
				break;
			case 2:
				tvChangePercent.setTextColor(Color.RED);
				break;
			}
			//append % unless the value is missing
			if (!changePercent.equals("-"))
				changePercent = changePercent + "%";
		}
		tvChangePercent.setText(changePercent);
		return convertView;
	}

	/**
	 * Changes which binder getView uses for rows drawn afterwards. It does not refresh the list,
	 * so rows already on screen keep their colours until they are redrawn.
	 */
	public void setDisplayMode(int position)
	{
		this.displayMode = position;
	}

	/**
	 * The superclass receives resource, from and to, but getView here ignores them and binds by
	 * fixed key names and view ids.
	 */
	public StockListAdapter(Context context, List<Map<String, Object>> data, int resource, String[] from, int[] to, int displayMode)
	{
		super (context, data, resource, from, to);
		this.displayMode = displayMode;
		this.inflater=LayoutInflater.from(context);
		this.items = data;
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

	/**
	 * Any displayMode other than AppConfig.lightThemeMode falls through to the dark binder.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		//its a light theme
		if (displayMode == AppConfig.lightThemeMode)
			return bindLightThemeRow(position,convertView);
		else
			return bindDarkThemeRow(position,convertView);
	}
}

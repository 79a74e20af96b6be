package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.lorrilix.yourhkcnstock.R;

import java.util.List;
import java.util.Map;

import stock.symbols.AppConfig;

/**
 * Rows are bound here by hand in one of two colour themes. The from and to arrays passed to
 * SimpleAdapter are not used for these rows, because getView is overridden. Every map value is
 * cast to String.
 */
public class StockListAdapter extends SimpleAdapter
{
	private LayoutInflater inflater;
	private List<Map<String, Object>> items;
	private int displayMode;

	public View bindDarkThemeRow(int paramInt, View paramView)
	{
		// 0 = unchanged, 1 = up, 2 = down
		int colorIndicator = 0;
		// Reuses the recycled row when there is one. Inflating with a null parent ignores the
		// layout params of the XML root.
		if (paramView == null)
			paramView = this.inflater.inflate(R.layout.stock_list_item_main_activity, null);

		Map mapItems = (Map)this.items.get(paramInt);
		// ************** Stock number **************
		String str1 = (String)mapItems.get("tvStockNumber");

		((TextView)paramView.findViewById(R.id.tvStockNumber)).setText(str1);

		// ************** Stock name **************
		String str2 = (String)mapItems.get("tvStockName");
		TextView tvStockName = (TextView)paramView.findViewById(R.id.tvStockName);
		// Text colours are ARGB ints: -1 is opaque white (0xFFFFFFFF).
		tvStockName.setTextColor(-1);
		tvStockName.setText(str2);

		// ************** Time **************
		String str3 = (String)mapItems.get("tvTime");
		TextView tvTime = (TextView)paramView.findViewById(R.id.tvTime);
		tvTime.setTextColor(-987410);
		tvTime.setText(str3);

		// ************** Strike price **************
		String str5 = (String)mapItems.get("tvStrikePrice");
		boolean bEntStrikePriceNa;
		//make sure strike price is a valid number
		if ((str5 != null) && (str5.equals("-")))
			//strike price is not a valid number
			bEntStrikePriceNa = true;
		else
			//strike price is a valid number
			bEntStrikePriceNa = false;
		
		
		TextView tvStrikePrice = (TextView)paramView.findViewById(R.id.tvStrikePrice);
		tvStrikePrice.setText(str5);
		tvStrikePrice.setTextColor(-1);

		// ************** Change **************
		String str6 = (String)mapItems.get("tvChange");
		// tvChange must be non-null unless the strike price is "-". Only then does the
		// short-circuit skip the equals call.
		TextView tvChange = (TextView)paramView.findViewById(R.id.tvChange);
		//is strike price valid number?
		if ((bEntStrikePriceNa) || (str6.equals("-")))
		{
			//strike price not valid
			tvChange.setTextColor(-1);
			tvChange.setText("-");
		}
		else
		{
			//strike price valid
			String str8=str6;
			if (str6.length() > 0)
				if (str6.substring(0, 1).equals("+"))
				{
					//this stock is raised
					str8 = 	"\u25b3" + str6.substring(1, str6.length());
					tvChange.setTextColor(-16711936);
					//set the color indicator for this stock to up
					colorIndicator = 1;
				}
				else
					if (str6.substring(0, 1).equals("-"))
					{
						//this stock is dropped
						str8 =	"\u25bd" + str6.substring(1, str6.length());
						tvChange.setTextColor(-65536);
						//set the color indicator for this stock to down
						colorIndicator = 2;
					}
					else
					{
						//stock remains the same
						tvChange.setTextColor(-1);
						str8 = str6;
					}
			tvChange.setText(str8);
		}

		// ************** Change percent **************
		str6 = (String)mapItems.get("tvChangePercent");
		// This relies on colorIndicator having been set by the change step above, so the two steps
		// must stay in this order. Going up adds "+", so "1.5" becomes "+1.5%". Going down keeps
		// the text as given, and a value of "-" stays "-" with no "%". A null or empty value is
		// set unchanged.
		TextView tvChangePercent = (TextView)paramView.findViewById(R.id.tvChangePercent);
		if ((str6 != null) && (str6.length() > 0))
		{
			switch (colorIndicator)
			{
			default:
				tvChangePercent.setTextColor(-1);
				break;
			case 1:
				tvChangePercent.setTextColor(-16711936);
				str6 = "+" + str6;
				break;
			case 2:
				tvChangePercent.setTextColor(-65536);
				break;
			}
			//append % unless the value is missing
			if (!str6.equals("-"))
				str6 = str6 + "%";
		}
		tvChangePercent.setText(str6);
		return paramView;
	}

	/**
	 * Same steps as bindDarkThemeRow with light-theme colours, so a change to one should be made
	 * in both. Black is -16777216 (0xFF000000), and green here is the darker 0xFF008000.
	 */
	public View bindLightThemeRow(int paramInt, View paramView)
	{
		// 0 = unchanged, 1 = up, 2 = down
		int colorIndicator = 0;
		if (paramView == null)
			paramView = this.inflater.inflate(R.layout.stock_list_item_main_activity, null);

		Map mapItems = (Map)this.items.get(paramInt);
		String str1 = (String)mapItems.get("tvStockNumber");
		((TextView)paramView.findViewById(R.id.tvStockNumber)).setText(str1);

		// ************** stock name **************
		String str2 = (String)mapItems.get("tvStockName");
		TextView tvStockName = (TextView)paramView.findViewById(R.id.tvStockName);
		tvStockName.setTextColor(-16777216);
		tvStockName.setText(str2);

		// ************** time **************
		String str3 = (String)mapItems.get("tvTime");
		TextView tvTime = (TextView)paramView.findViewById(R.id.tvTime);
		tvTime.setTextColor(-7829368);
		tvTime.setText(str3);

		// ************** strike price **************
		String str5 = (String)mapItems.get("tvStrikePrice");
		boolean bEntStrikePriceNa;
		//make sure strike price is a valid number
		if ((str5 != null) && (str5.equals("-")))
			bEntStrikePriceNa = true;
		else
			bEntStrikePriceNa = false;

		TextView tvStrikePrice = (TextView)paramView.findViewById(R.id.tvStrikePrice);
		tvStrikePrice.setText(str5);
		tvStrikePrice.setTextColor(-16777216);

		// ************** stock change **************
		String str6 = (String)mapItems.get("tvChange");
		TextView tvChange = (TextView)paramView.findViewById(R.id.tvChange);
		//is strike price valid number?
		if ((bEntStrikePriceNa) || (str6.equals("-")))
		{
			tvChange.setTextColor(-16777216);
			tvChange.setText("-");
		}
		else
		{
			String str8 = str6;
			if (str6.length() > 0)
				if (str6.substring(0, 1).equals("+"))
				{
					str8 = "\u25b3" + str6.substring(1, str6.length());
					tvChange.setTextColor(-16744448);
					colorIndicator = 1;
				}
				else if (str6.substring(0, 1).equals("-"))
				{
					str8 = "\u25bd" + str6.substring(1, str6.length());
					tvChange.setTextColor(-65536);
					colorIndicator = 2;
				}
				else
				{
					tvChange.setTextColor(-16777216);
					str8 = str6;
				}
			tvChange.setText(str8);
		}

		// ************** stock change percentage **************
		str6 = (String)mapItems.get("tvChangePercent");
		TextView tvChangePercent = (TextView)paramView.findViewById(R.id.tvChangePercent);
		if ((str6 != null) && (str6.length() > 0))
		{
			switch (colorIndicator)
			{
			default:
				tvChangePercent.setTextColor(-16777216);
				break;
			case 1:
				tvChangePercent.setTextColor(-16744448);
				str6 = "+" + str6;
				break;
			case 2:
				tvChangePercent.setTextColor(-65536);
				break;
			}
			//append % unless the value is missing
			if (!str6.equals("-"))
				str6 = str6 + "%";
		}
		tvChangePercent.setText(str6);
		return paramView;
	}

	/**
	 * Only affects rows bound after this call. Nothing is refreshed here, so rows already on
	 * screen keep the old theme until they are bound again.
	 */
	public void setDisplayMode(int paramInt)
	{
		this.displayMode = paramInt;
	}

	public StockListAdapter(Context paramContext, List<Map<String, Object>> paramList, int paramInt1, String[] paramArrayOfString, int[] paramArrayOfInt, int paramInt2)
	{
		super (paramContext, paramList, paramInt1, paramArrayOfString, paramArrayOfInt);
		this.displayMode = paramInt2;
		this.inflater=LayoutInflater.from(paramContext);
		// The caller's list is kept by reference, so changes to it show up in getCount and
		// getView.
		this.items = paramList;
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
		// The position doubles as the id, so ids do not stay with an item when the list changes.
		return paramInt;
	}

	public View getView(int paramInt, View paramView, ViewGroup paramViewGroup) {
		//its a light theme
		if (displayMode == AppConfig.lightThemeMode)
			return bindLightThemeRow(paramInt,paramView);
		else
			return bindDarkThemeRow(paramInt,paramView);
	}
}

/*
 * Draws each portfolio row from its map by walking a fixed list of keys and the view ids that
 * match them. The from and to arrays passed to the constructor play no part. Text colours come
 * from the theme, and the last three values turn green or red by their leading sign. A view passed
 * in for reuse is filled again instead of being inflated.
 */
package com.lorrilix.yourhkexstock.portfolios;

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

/**
 * Portfolio rows, bound by hand in the white or black theme (from/to are not used). Change, profit
 * and profit % are coloured by their sign; "e" (no value) shows as "-".
 */
public class StockListAdapter extends SimpleAdapter {
	private static final String[] KEYS = { "tvStockNumber", "tvStockName", "tvStockPrice", "tvBuyQty1",
			"tvTotalBuyValue", "tvTotalCurrentValue", "tvStockChange", "tvTotalProfit", "tvProfitChange" };
	private static final int[] IDS = { R.id.tvStockNumber, R.id.tvStockName, R.id.tvStockPrice, R.id.tvBuyQty1,
			R.id.tvTotalBuyValue, R.id.tvTotalCurrentValue, R.id.tvStockChange, R.id.tvTotalProfit, R.id.tvProfitChange };
	/**
	 * Index 6 of KEYS is tvStockChange, so only change, profit and profit % are coloured by sign.
	 */
	private static final int FIRST_SIGNED = 6; // KEYS from here on are coloured by sign

	private LayoutInflater inflater;
	private List<Map<String, Object>> items;
	private int resource;
	private int theme;

	public StockListAdapter(Context context, List<Map<String, Object>> items, int resource, String[] from, int[] to, int theme) {
		super(context, items, resource, from, to);
		this.inflater = LayoutInflater.from(context);
		this.items = items;
		this.resource = resource;
		this.theme = theme;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null)
			view = inflater.inflate(resource, parent, false);

		boolean light = theme == AppConfig.lightThemeMode;
		// Light mode uses black text and a darker green. Any other mode uses white text and plain
		// green.
		int plain = light ? Color.BLACK : Color.WHITE;
		int up = light ? 0xFF008000 : Color.GREEN;
		((TextView) view.findViewById(R.id.tvBuyQty2)).setTextColor(plain);

		Map<String, Object> row = items.get(position);
		for (int i = 0; i < KEYS.length; i++) {
			Object value = row.get(KEYS[i]);
			// A missing key shows as empty text.
			String s = value == null ? "" : value.toString();
			if (s.equals("e"))
				s = "-";
			int color = plain;
			// Requiring more than one character keeps a lone "-", including a converted "e", in
			// the plain colour. For example, "+1.5" is green, "-0.3" red and "0.00" plain.
			if (i >= FIRST_SIGNED && s.length() > 1) {
				if (s.startsWith("+"))
					color = up;
				else if (s.startsWith("-"))
					color = Color.RED;
			}
			TextView tv = view.findViewById(IDS[i]);
			tv.setText(s);
			tv.setTextColor(color);
		}
		return view;
	}
}

/*
 * Keeps the whole portfolio as one string under a single key in a private preferences file.
 * Readers split that string, writers replace it whole, and the record count is delegated to
 * PreferenceStore.countRecords.
 */
package com.lorrilix.yourhkexstock.portfolios;

import android.content.Context;
import android.content.SharedPreferences;

import stock.symbols.PreferenceStore;

/**
 * The stored portfolio: records "symbol;number;name;price;amount;qty" joined by "@@".
 */
public class PortfolioStore {

	private static final String KEY_PORTFOLIO = "portfolio";

	private final SharedPreferences prefs;

	public PortfolioStore(Context context) {
		prefs = context.getSharedPreferences("stock_portfolios", Context.MODE_PRIVATE);
	}

	public String getPortfolioData() {
		// Gives an empty string when nothing has been saved yet.
		return prefs.getString(KEY_PORTFOLIO, "");
	}

	public void setPortfolioData(String data) {
		// apply writes to disk asynchronously, but a following getPortfolioData already sees the
		// new value.
		prefs.edit().putString(KEY_PORTFOLIO, data).apply();
	}

	public int getStockCount() {
		return PreferenceStore.countRecords(getPortfolioData());
	}
}

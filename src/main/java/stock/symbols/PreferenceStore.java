package stock.symbols;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored settings. A page list is records "type;code;name;price;change" joined by "@@";
 * the indices screen keeps its own list of the same form. getTheme, getThemeMode and
 * getThemeStyle read one setting, as do countStocks and getStockCount.
 */
public class PreferenceStore {

	private static final String PREFS = "stock_settings";
	private static final String KEY_PAGE = "current_page";
	private static final String KEY_THEME = "theme";
	private static final String KEY_RATE_COUNT = "rate_count";
	private static final String KEY_SHOW_RATE = "show_rate";
	private static final String KEY_LAYOUT = "layout_mode";
	private static final String KEY_INDICES = "indices_list";

	private final SharedPreferences prefs;

	public PreferenceStore(Context context) {
		prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/** Counts the "@@" records of a stored list. */
	public static int countRecords(String data) {
		return data.length() == 0 ? 0 : data.split("@@").length;
	}

	public int countStocks(String page) {
		return countRecords(getStockList(page));
	}

	public int getStockCount(String page) {
		return countStocks(page);
	}

	public String getStockList(String page) {
		return prefs.getString("page_" + page, "");
	}

	public void saveStockList(String page, String data) {
		prefs.edit().putString("page_" + page, data).apply();
	}

	public void selectPage(String page) {
		prefs.edit().putString(KEY_PAGE, page).apply();
	}

	public String getCurrentPage() {
		return prefs.getString(KEY_PAGE, "1");
	}

	public int getTheme() {
		return prefs.getInt(KEY_THEME, AppConfig.themeWhite);
	}

	public int getThemeMode() {
		return getTheme();
	}

	public int getThemeStyle() {
		return getTheme();
	}

	public void setTheme(int theme) {
		prefs.edit().putInt(KEY_THEME, theme).apply();
	}

	public int getRateCount() {
		return prefs.getInt(KEY_RATE_COUNT, 0);
	}

	public void setRateCount(int count) {
		prefs.edit().putInt(KEY_RATE_COUNT, count).apply();
	}

	/** True until the user has rated the app or asked never to be asked again. */
	public boolean shouldShowRate() {
		return prefs.getBoolean(KEY_SHOW_RATE, true);
	}

	public void setShowRate(boolean show) {
		prefs.edit().putBoolean(KEY_SHOW_RATE, show).apply();
	}

	public int getLayoutMode() {
		return prefs.getInt(KEY_LAYOUT, AppConfig.LAYOUT_DETAIL);
	}

	public void setLayoutMode(int mode) {
		prefs.edit().putInt(KEY_LAYOUT, mode).apply();
	}

	/** The indices screen's list; defaultList until one is saved. */
	public String getStockEntries(String defaultList) {
		return prefs.getString(KEY_INDICES, defaultList);
	}

	public int countStockEntries(String defaultList) {
		return countRecords(getStockEntries(defaultList));
	}

	public void saveStockEntries(String data) {
		prefs.edit().putString(KEY_INDICES, data).apply();
	}
}

package config;

import stock.symbols.AppConfig2;

/**
 * The configuration's defaults. Building one applies them to the settings not chosen yet: the
 * quote mode is Yahoo symbols unless a mode was already selected.
 */
public class ConfigDefaults {

	public static final int QUOTE_MODE = AppConfig2.MODE_YAHOO;

	public ConfigDefaults() {
		if (AppConfig2.quoteMode == 0)
			AppConfig2.setQuoteMode(QUOTE_MODE);
	}
}

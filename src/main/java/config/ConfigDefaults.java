package config;

import stock.symbols.AppConfig;

/**
 * The configuration's defaults. Building one applies them to the settings not chosen yet: the
 * quote mode is Yahoo symbols unless a mode was already selected.
 */
public class ConfigDefaults {

	public static final int QUOTE_MODE = AppConfig.MODE_YAHOO;

	public ConfigDefaults() {
		if (AppConfig.quoteMode == 0)
			AppConfig.setQuoteMode(QUOTE_MODE);
	}
}

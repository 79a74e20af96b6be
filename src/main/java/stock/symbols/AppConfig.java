package stock.symbols;

import config.ConfigDefaults;

/**
 * The app's one configuration. Several names stand for one setting (the screens were written
 * against different names); each group below holds one value, and setQuoteMode sets every name of
 * the quote-mode settings together.
 */
public class AppConfig {

	// ************** Themes and layouts **************
	public static final int THEME_LIGHT = 0;
	public static final int themeWhite = THEME_LIGHT;
	public static final int whiteTheme = THEME_LIGHT;
	public static final int lightThemeMode = THEME_LIGHT;
	public static final int themeBlack = 1;

	public static final int LAYOUT_DETAIL = 0;
	public static final int LAYOUT_SIMPLE = 1;

	// ************** Quote modes **************
	public static final int MODE_YAHOO = 1;
	public static final int MODE_GOOGLE = 2;
	public static final int MODE_CID = 3;

	/** The selected mode, 0 until ConfigDefaults or setQuoteMode picks one. */
	public static int quoteMode;
	/** Yahoo symbols, quotes by HttpRequestThread. */
	public static boolean USE_YAHOO, USE_YAHOO_SYMBOLS, useYahooSymbols, useSymbolMapping;
	/** Quotes by CID: CidFetcher, then QuoteDataFetcher. */
	public static boolean useCidLookup, TIME_BLANK_MODE;
	/** The detail screen reads the finance-info answer itself (QuoteFetchTask). */
	public static boolean USE_GOOGLE_JSON = false;

	public static final boolean USE_ALL_FIELDS = true;

	public static final boolean USE_WEB_VIEW = true;
	public static final boolean USE_WEBVIEW = USE_WEB_VIEW;
	public static final boolean useInternalWebView = USE_WEB_VIEW;
	public static final boolean USE_APP_NEWS = true;
	public static final boolean SHOW_VOLUME = true;

	public static final boolean ADS_ENABLED = true;
	public static final boolean showIntroByDefault = ADS_ENABLED;
	public static final boolean UPDATE_CHECK_ENABLED = ADS_ENABLED;

	// ************** Sizes, query type, timeouts **************
	public static final int maxStocks = 20;
	public static final int MAX_ROWS = maxStocks;
	/** Stocks asked for in one CID batch. */
	public static final int pageSize = 10;

	public static final int queryTypeQuote = 1;
	public static final int QUERY_TYPE = queryTypeQuote;

	public static final int requestTimeout = 4000;
	public static final int REQUEST_TIMEOUT = requestTimeout;
	public static final int CONNECT_TIMEOUT = requestTimeout;
	public static final int connectTimeout = CONNECT_TIMEOUT;
	public static final int READ_TIMEOUT = requestTimeout;
	public static final int readTimeout = READ_TIMEOUT;

	// ************** Field table **************
	/**
	 * One row a field: {code, name}. Row 0 is the symbol, column 0 the code both quote formats
	 * carry.
	 */
	public static final String[][] FIELD_TABLE = {
			{ "t", "代號" },
			{ "ltt", "時間" },
			{ "l", "股價" },
			{ "c", "漲跌" },
			{ "cp", "漲跌%" },
			{ "e", "交易所" },
			{ "op", "開市" },
			{ "hi", "最高" },
			{ "lo", "最低" },
			{ "hi52", "52週最高" },
			{ "lo52", "52週最低" },
			{ "vo", "成交量" },
			{ "lt_dts", "日期時間" },
			{ "eps", "每股盈利" },
			{ "pe", "市盈率" },
			{ "shares", "股數" },
	};
	public static final String[][] fieldKeys = FIELD_TABLE;
	public static final String[][] FIELD_NAMES = FIELD_TABLE;
	public static final String[][] FIELDS = FIELD_TABLE;
	public static final String[][] YAHOO_KEYS = FIELD_TABLE;
	public static final String[][] GOOGLE_KEYS = FIELD_TABLE;
	public static final String[] columnNames = { "code", "name" };

	public static final int KEY_COLUMN = 0;
	public static final int KEY_FIELD_INDEX = 0;
	public static final int DEFAULT_COLUMN = 0;
	public static final int fieldColumn = 0;
	public static final int stockNumberIndex = 0;
	public static final int stockNameIndex = 1;

	public static final int keyRow = 0;
	public static final int symbolRow = keyRow;
	public static final int timeRow = 1;
	public static final int TIME_FIELD = timeRow;
	public static final int strikeRow = 2;
	public static final int priceRow = strikeRow;
	public static final int PRICE_FIELD = strikeRow;
	public static final int YAHOO_PRICE = strikeRow;
	public static final int GOOGLE_PRICE = strikeRow;
	public static final int changeRow = 3;
	public static final int CHANGE_FIELD = changeRow;
	public static final int YAHOO_CHANGE = changeRow;
	public static final int GOOGLE_CHANGE = changeRow;
	public static final int changePercentRow = 4;
	public static final int PERCENT_FIELD = changePercentRow;
	public static final int YAHOO_CHANGE_PERCENT = changePercentRow;
	public static final int GOOGLE_CHANGE_PERCENT = changePercentRow;
	public static final int unusedRow = 5;
	public static final int EXTRA_QUOTE_FIELD = unusedRow;
	public static final int YAHOO_OPEN = 6, GOOGLE_OPEN = 6;
	public static final int YAHOO_DAY_HIGH = 7, GOOGLE_DAY_HIGH = 7;
	public static final int YAHOO_DAY_LOW = 8, GOOGLE_DAY_LOW = 8;
	public static final int YAHOO_WEEK_HIGH = 9, GOOGLE_WEEK_HIGH = 9;
	public static final int YAHOO_WEEK_LOW = 10, GOOGLE_WEEK_LOW = 10;
	public static final int YAHOO_VOLUME = 11, GOOGLE_VOLUME = 11;
	public static final int YAHOO_DATE_TIME = 12, GOOGLE_DATE_TIME = 12;
	public static final int YAHOO_EPS = 13, GOOGLE_EPS = 13;
	public static final int YAHOO_PE_RATIO = 14, GOOGLE_PE_RATIO = 14;
	public static final int YAHOO_SHARES = 15, GOOGLE_SHARES = 15;

	/** Symbols kept when USE_ALL_FIELDS is off. */
	public static final String[] SUPPORTED_CODES = { "^HSI", "^DJI", "^IXIC", "^GSPC", "^N225" };

	// ************** Service addresses (the quote ones are the stand-in on this machine) **************
	public static final String QUOTE_SERVER = "http://localhost:18765";
	public static final String BASE_URL = QUOTE_SERVER + "/quote?s=";
	public static final String urlPrefix = BASE_URL;
	public static final String yahooBaseUrl = BASE_URL;
	/** The detail screen reads its stock at index 1, so one symbol is asked for ahead of it. */
	public static final String YAHOO_QUOTE_URL = BASE_URL + "^HSI,";
	/** Stock search by code or name: a JSON array of {number, name, type}. */
	public static final String SEARCH_URL = QUOTE_SERVER + "/search?q=";
	/** News feed (RSS) of a symbol, or of "world". */
	public static final String NEWS_URL = QUOTE_SERVER + "/news?s=";
	/** Chart image of a Yahoo symbol. */
	public static final String CHART_IMAGE_URL = QUOTE_SERVER + "/chart?s=";
	public static final String YAHOO_CHART_URL = "https://hk.finance.yahoo.com/chart/";
	public static final String YAHOO_FINANCE_URL = "https://hk.finance.yahoo.com/quote/";

	static {
		new ConfigDefaults();
	}

	/** Selects a quote mode, setting every name of the mode settings. */
	public static void setQuoteMode(int mode) {
		quoteMode = mode;
		USE_YAHOO = USE_YAHOO_SYMBOLS = useYahooSymbols = useSymbolMapping = (mode == MODE_YAHOO);
		useCidLookup = TIME_BLANK_MODE = (mode == MODE_CID);
	}
}

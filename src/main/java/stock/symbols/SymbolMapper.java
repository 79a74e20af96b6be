/*
 * Maps exchange and index codes to ticker notation: toYahooSymbol rewrites a fixed set of index
 * pairs into caret-prefixed tickers and leaves every other symbol untouched, while
 * getExchangeSuffix looks a market code up in the exchanges table and returns its ticker suffix.
 * The two methods share no state and can be called in any order; neither combines a symbol with a
 * suffix.
 */
package stock.symbols;

public class SymbolMapper {

	/**
	 * Each row is {market code, second exchange code, ticker suffix}; getExchangeSuffix matches
	 * only column 0 and returns column 2, and column 1 is not read in this class. Rows are scanned
	 * top-down, so the first row with a matching code wins: looking up XXX hits the TWO row and
	 * yields .TWO.
	 */
	public static final String[][] exchanges = {
                                                  { "AMS", "AEX", ".AS" },
            { "ASX", "ASX", ".AX" },
            { "BCBA", "BUE", ".BA" },
            { "BIT", "MIL", ".MI" },
            { "BKK", "SET", ".BK" },
            { "BME", "MAD", ".MA" },
            { "BMV", "MEX", ".MX" },
            { "BOM", "BSE", ".BO" },
            { "BVMF", "SAO", ".SA" },
            { "CPH", "CPH", ".CO" },
            { "CVE", "VAN", ".V" },
            { "TSE", "TOR", ".TO" },
            { "CNSX", "XXX", ".CN" },
            { "EPA", "PAR", ".PA" },
            { "ETR", "GER", ".DE" },
            { "HKG", "HKG", ".HK" },
            { "FRA", "FRA", ".F" },
            { "IDX", "JKT", ".JK" },
            { "KLSE", "KLS", ".KL" },
            { "KRX", "KSC", ".KS" },
            { "LON", "LSE", ".L" },
            { "NZE", "NZE", ".NZ" },
            { "NSE", "NSI", ".NS" },
            { "SGX", "SES", ".SI" },
            { "SHA", "SHH", ".SS" },
            { "SHE", "SHZ", ".SZ" },
            { "STO", "STO", ".ST" },
            { "SWX", "SWX", ".SW" },
            { "TLV", "TLV", ".TA" },
            { "TPE", "TAI", ".TW" },
            { "VIE", "VIE", ".VA" },
            { "VTX", "SWX", ".VX" },
            { "XXX", "TWO", ".TWO" },
            { "TYO", "TYO", ".T" },
            { "XXX", "BER", ".BE" }, // 柏林
            { "XXX", "HAM", ".H" }, // 漢堡
            { "XXX", "STU", ".SG" }, // 斯圖加特
            { "XXX", "OSL", ".OL" }, // 奧斯陸
            { "XXX", "TLV", ".TA" }, // 台拉維夫
            { "XXX", "LMA", ".LM" },
            { "XXX", "BAR", ".BC" },
            { "XXX", "MUN", ".MU" }, // Munchen
            };

	/**
	 * Needs both market and symbol to match exactly, case included; for example (INDEXDJX, .DJI)
	 * gives ^DJI, while (INDEXDB, .DJI) or (NASDAQ, AAPL) returns the input symbol unchanged.
	 */
	public static String toYahooSymbol(String market, String symbol) {
		String yahooSymbol = symbol;
		// market.equals is called first on each branch, so a null market throws
		// NullPointerException, while a null symbol throws only once a branch's market matches.
		if (market.equals("INDEXDJX") && symbol.equals(".DJI"))
			yahooSymbol = "^DJI";
		else if (market.equals("INDEXSP") && symbol.equals(".INX"))
			yahooSymbol = "^GSPC";
		else if (market.equals("INDEXNASDAQ") && symbol.equals(".IXIC"))
			yahooSymbol = "^IXIC";
		else if (market.equals("INDEXNASDAQ") && symbol.equals(".SOX"))
			yahooSymbol = "^SOX";
		else if (market.equals("INDEXTSI") && symbol.equals("OSPTX"))
			yahooSymbol = "^GSPTSE";
		else if (market.equals("INDEXFTSE") && symbol.equals("UKX"))
			yahooSymbol = "^FTSE";
		else if (market.equals("INDEXFTSE") && symbol.equals("MCX"))
			yahooSymbol = "^FTMC";
		else if (market.equals("INDEXFTSE") && symbol.equals("NMX"))
			yahooSymbol = "^FTLC";
		else if (market.equals("INDEXASX") && symbol.equals("XAO"))
			yahooSymbol = "^AORD";
		else if (market.equals("INDEXASX") && symbol.equals("XJO"))
			yahooSymbol = "^AXJO";
		else if (market.equals("INDEXHANGSENG") && symbol.equals("HSI"))
			yahooSymbol = "^HSI";
		else if (market.equals("INDEXDB") && symbol.equals("DAX"))
			yahooSymbol = "^GDAXI";
		else if (market.equals("INDEXDB") && symbol.equals("MDAX"))
			yahooSymbol = "^MDAXI";
		else if (market.equals("INDEXDB") && symbol.equals("TDXP"))
			yahooSymbol = "^TECDAX";
		else if (market.equals("INDEXEURO") && symbol.equals("PX1"))
			yahooSymbol = "^FCHI";
		else if (market.equals("KOSDAQ") && symbol.equals("KOSDAQ"))
			yahooSymbol = "^KOSDAQ";
		else if (market.equals("INDEXBVMF") && symbol.equals("IBOV"))
			yahooSymbol = "^BVSP";
		else if (market.equals("INDEXSWX") && symbol.equals("SMI"))
			yahooSymbol = "^SSMI";
		else if (market.equals("INDEXBME") && symbol.equals("IB"))
			yahooSymbol = "^IBEX";
		else if (market.equals("NZE") && symbol.equals("NZ50G"))
			yahooSymbol = "^NZ50";
		else if (market.equals("NZE") && symbol.equals("T10G"))
			yahooSymbol = "^NZ10G";
		else if (market.equals("NZE") && symbol.equals("ZXVG"))
			yahooSymbol = "^NZ15";

		else if (market.equals("KRX") && symbol.equals("KOSPI"))
			yahooSymbol = "^KS11";
		else if (market.equals("KRX") && symbol.equals("KOSPI200"))
			yahooSymbol = "^KOSPI200";
		else if (market.equals("INDEXBKK") && symbol.equals("SET"))
			yahooSymbol = "^SET.BK";
		else if (market.equals("INDEXBKK") && symbol.equals("SET50"))
			yahooSymbol = "^SET50.BK";
		else if (market.equals("INDEXNIKKEI") && symbol.equals("NI225"))
			yahooSymbol = "^N225";
		else if (market.equals("SGXINDEX") && symbol.equals("STI"))
			yahooSymbol = "^STI";

		// Reached by every path; with no branch matched this is the original symbol reference.
		return yahooSymbol;
	}

	/**
	 * Example: TPE gives .TW and LON gives .L; an unknown code gives an empty string.
	 */
	public static String getExchangeSuffix(String market) {
		for (int n = 0, length = exchanges.length; n < length; n++) {
			// Calls equals on the table entry, not on market, so a null market matches no row and
			// falls through to the empty string.
			if (exchanges[n][0].equals(market))
				return exchanges[n][2];
		}
		return "";
	}

}

package stock.symbols;

/**
 * The main screen's name for the configuration: the same settings as AppConfig2, read through
 * this subclass, so every screen agrees.
 */
public class AppConfig extends AppConfig2 {
}

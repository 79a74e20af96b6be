package support;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import quoteserver.QuoteServer;
import stock.symbols.PreferenceStore;

/** Starts the stand-in quote server on the configured port, seeds pages and waits for quotes. */
public final class StandIn {

	public static final int PORT = 18765;
	private static QuoteServer server;

	public static void start() throws Exception {
		stop();
		server = QuoteServer.start(PORT, Paths.get("stubs/quoteserver/quotes.txt"));
	}

	public static void stop() {
		if (server != null)
			server.stop();
		server = null;
	}

	public static PreferenceStore prefs() {
		return new PreferenceStore(RuntimeEnvironment.getApplication());
	}

	/** Runs the main looper until the condition holds (the fetch threads post to it). */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			Thread.sleep(20);
		}
		fail("timed out");
	}
}

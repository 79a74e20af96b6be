// Stand-in for the ad SDK's start-up call, which cannot be had here: it calls its listener back at
// once, as the SDK does when it is ready.
package adsdk;

import android.content.Context;

public class AdsHelper {

	public static final class InitializationStatus {
	}

	public interface OnInitializationCompleteListener {
		void onInitializationComplete(InitializationStatus status);
	}

	public static void initialize(Context context, OnInitializationCompleteListener listener) {
		listener.onInitializationComplete(new InitializationStatus());
	}
}

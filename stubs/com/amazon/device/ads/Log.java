/* Stand-in for the ad SDK's Log (the SDK is an ad service's client, not rebuilt): android.util.Log with format arguments. */
package com.amazon.device.ads;

class Log {
	private static boolean loggingEnabled = false;

	static void enableLogging(boolean enabled) {
		loggingEnabled = enabled;
	}

	static void d(String tag, String format, Object... args) {
		if (loggingEnabled) {
			android.util.Log.d(tag, String.format(format, args));
		}
	}

	static void w(String tag, String format, Object... args) {
		if (loggingEnabled) {
			android.util.Log.w(tag, String.format(format, args));
		}
	}

	static void e(String tag, String format, Object... args) {
		if (loggingEnabled) {
			android.util.Log.e(tag, String.format(format, args));
		}
	}
}

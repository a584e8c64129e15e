/* Stand-in for the ad SDK's DebugProperties (the SDK is an ad service's client, not rebuilt): "debug.*" settings from Java system properties. */
package com.amazon.device.ads;

class DebugProperties {
	static String getDebugProperty(String name, String defaultValue) {
		return System.getProperty(name, defaultValue);
	}

	/**
	 * A missing or non-integer setting reads as the default.
	 */
	static int getDebugPropertyAsInteger(String name, int defaultValue) {
		return Integer.getInteger(name, defaultValue);
	}
}

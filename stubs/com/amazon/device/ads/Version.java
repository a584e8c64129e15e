/* Stand-in for the ad SDK's Version (the SDK is an ad service's client, not rebuilt). */
package com.amazon.device.ads;

class Version {
	static String getSDKVersion() {
		return "1.0-standin";
	}
}

/* Stand-in for the ad SDK's AdProperties (the SDK is an ad service's client, not rebuilt): the properties AdLoader attaches to an ad. Nothing here reads them, so it holds none. */
package com.amazon.device.ads;

import org.json.JSONArray;

class AdProperties {
	AdProperties(JSONArray creativeTypes) {
	}
}

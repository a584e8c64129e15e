/* Stand-in for the ad SDK's AdProperties (the SDK is an ad service's client, not rebuilt): what an ad's creative types allow. */
package com.amazon.device.ads;

import org.json.JSONArray;

class AdProperties {
	private boolean canExpand;

	AdProperties(JSONArray creativeTypes) {
		// Only an MRAID creative may expand beyond its slot.
		for (int i = 0; i < creativeTypes.length(); i++) {
			if (Ad.AAXCreative.getCreative(JSONUtils.getIntegerFromJSONArray(creativeTypes, i, 0)) == Ad.AAXCreative.MRAID) {
				canExpand = true;
			}
		}
	}
}

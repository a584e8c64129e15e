/* Stand-in for the ad SDK's JSONUtils (the SDK is an ad service's client, not rebuilt): reads values with defaults. */
package com.amazon.device.ads;

import org.json.JSONArray;
import org.json.JSONObject;

class JSONUtils {
	static String getStringFromJSON(JSONObject json, String key, String defaultValue) {
		return json.optString(key, defaultValue);
	}

	static JSONArray getJSONArrayFromJSON(JSONObject json, String key) {
		return json.optJSONArray(key);
	}

	/**
	 * A value that is not an integer reads as the default.
	 */
	static int getIntegerFromJSON(JSONObject json, String key, int defaultValue) {
		Object value = json.opt(key);
		return value instanceof Integer ? (Integer) value : defaultValue;
	}

	/**
	 * A value that is not an integer reads as the default.
	 */
	static int getIntegerFromJSONArray(JSONArray array, int index, int defaultValue) {
		Object value = array.opt(index);
		return value instanceof Integer ? (Integer) value : defaultValue;
	}
}

/*
 * Stand-in for the Flurry analytics SDK (com.flurry.android.FlurryAgent): keeps the open sessions
 * in memory and writes sessions and events to the Android log. It sends nothing.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public final class FlurryAgent {
	private static final String TAG = "FlurryAgent";
	private static final Map<Context, String> sessions = new HashMap<Context, String>();

	public static synchronized void onStartSession(Context context, String apiKey) {
		sessions.put(context, apiKey);
		Log.i(TAG, "session started for " + context + " with key " + apiKey);
	}

	public static synchronized void onEndSession(Context context) {
		String apiKey = sessions.remove(context);
		Log.i(TAG, "session ended for " + context + " with key " + apiKey);
	}

	public static synchronized void logEvent(String eventId, Map<String, String> parameters) {
		Log.i(TAG, "event " + eventId + " " + parameters);
	}
}

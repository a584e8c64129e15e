package com.amazon.device.ads;

import android.app.Activity;

/**
 * Static entry points for registering the application with the ad SDK.
 */
public final class AdRegistration {
	
	/**
	 * Empty, private constructor to prevent this class from being instantiated.
	 */
	private AdRegistration() {}

	/**
	 * Sets whether logging is enabled on a general (i.e. non-ad specific)
	 * level.
	 * 
	 * @param shouldLog
	 *            true to enable logging, or false to disable.
	 */
	public static final void enableLogging(boolean shouldLog) {
		Log.enableLogging(shouldLog);
	}
	
	/**
	 * Writes the flag straight into the shared registration info held by the singleton.
	 */
	public static final void enableTesting(boolean isTesting) {
		InternalAdRegistration.getInstance().getRegistrationInfo().enableTesting(isTesting);
	}

	public static final String getVersion() {
		return Version.getSDKVersion();
	}
	
	/**
	 * Passes the activity to the SDK and triggers the registration of the
	 * application.
	 * 
	 * @param activity
	 *            the application's activity.
	 */
	public static final void registerApp(Activity activity) {
		// The activity has to reach the registration singleton before register() is called, so the
		// call order here matters.
		InternalAdRegistration.getInstance().contextReceived(activity);
		InternalAdRegistration.getInstance().register();
	}
	
	/**
	 * Declares IllegalArgumentException for keys that putAppKey rejects.
	 */
	public static final void setAppKey(String applicationKey) throws IllegalArgumentException {
		InternalAdRegistration.getInstance().getRegistrationInfo().putAppKey(applicationKey);
	}
}

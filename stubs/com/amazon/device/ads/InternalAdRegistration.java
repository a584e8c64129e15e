/* Stand-in for the ad SDK's InternalAdRegistration (the SDK is an ad service's client, not rebuilt): the app's key and its registration on this device. */
package com.amazon.device.ads;

import android.content.Context;
import android.os.SystemClock;

class InternalAdRegistration {
	static final String PREFERENCES = "ad_registration";

	private static final InternalAdRegistration instance = new InternalAdRegistration();

	private final RegistrationInfo registrationInfo = new RegistrationInfo();
	private Context context;
	private long noRetryUntil;

	static InternalAdRegistration getInstance() {
		return instance;
	}

	RegistrationInfo getRegistrationInfo() {
		return registrationInfo;
	}

	/**
	 * @param noRetryTtl seconds the ad server asked to wait before the next request
	 */
	void setNoRetryTtl(int noRetryTtl) {
		noRetryUntil = SystemClock.elapsedRealtime() + noRetryTtl * 1000L;
	}

	/**
	 * @return whether the wait the ad server asked for is still running
	 */
	boolean isNoRetryTtlRunning() {
		return SystemClock.elapsedRealtime() < noRetryUntil;
	}

	void contextReceived(Context context) {
		this.context = context.getApplicationContext();
	}

	/**
	 * Records the registered key in the app's preferences; no server is contacted.
	 */
	void register() {
		context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
			.putString("appKey", registrationInfo.getAppKey()).apply();
	}

	static class RegistrationInfo {
		private String appKey;
		private boolean testing;

		void enableTesting(boolean testing) {
			this.testing = testing;
		}

		boolean isTesting() {
			return testing;
		}

		void putAppKey(String appKey) {
			if (appKey == null || appKey.isEmpty()) {
				throw new IllegalArgumentException("The application key must not be empty.");
			}
			this.appKey = appKey;
		}

		String getAppKey() {
			return appKey;
		}
	}
}

/* Stand-in for the ad SDK's AdRequest (the SDK is an ad service's client, not rebuilt): one request to the ad server. */
package com.amazon.device.ads;

import android.net.Uri;

class AdRequest {
	private final IAdController adController;
	private final Ad ad;

	AdRequest(IAdController adController, Ad ad) {
		this.adController = adController;
		this.ad = ad;
	}

	IAdController getAdController() {
		return adController;
	}

	Ad getAd() {
		return ad;
	}

	/**
	 * The ad server is "host[:port]" from the debug.aaxHostname setting, localhost by default.
	 */
	String getUrl() {
		InternalAdRegistration.RegistrationInfo info = InternalAdRegistration.getInstance().getRegistrationInfo();
		return new Uri.Builder().scheme("http")
			.encodedAuthority(DebugProperties.getDebugProperty("debug.aaxHostname", "localhost"))
			.path("/ads")
			.appendQueryParameter("appKey", info.getAppKey())
			.appendQueryParameter("size", ad.getRequestedAdSize().toString())
			.appendQueryParameter("test", String.valueOf(info.isTesting()))
			.build().toString();
	}
}

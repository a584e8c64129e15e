/* Stand-in for the ad SDK's IAdController (the SDK is an ad service's client, not rebuilt): what AdLoader reports to. */
package com.amazon.device.ads;

interface IAdController {
	void ensureAssetsCreated();

	/**
	 * @return the connect and read timeout in milliseconds
	 */
	int getTimeout();

	void adFailed(AdError error);

	void handleResponse();
}

/* Stand-in for the ad SDK's IMetrics (the SDK is an ad service's client, not rebuilt). */
package com.amazon.device.ads;

interface IMetrics {
	MetricsCollector getMetricsCollector();

	void submitMetrics(Ad ad);
}

/* Stand-in for the ad SDK's AdMetrics (the SDK is an ad service's client, not rebuilt): an ad's metrics ready to send. */
package com.amazon.device.ads;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import com.amazon.device.ads.Metrics.MetricType;

class AdMetrics {
	private final Map<MetricType, Long> metrics;

	AdMetrics(Ad ad) {
		metrics = new HashMap<MetricType, Long>(ad.getMetricsCollector().getMetrics());
	}

	boolean canSubmit() {
		return !metrics.isEmpty() && InternalAdRegistration.getInstance().getRegistrationInfo().getAppKey() != null;
	}

	/**
	 * Adds the metrics the ad has not recorded itself.
	 */
	void addGlobalMetrics(MetricsCollector globalMetrics) {
		for (Map.Entry<MetricType, Long> metric : globalMetrics.getMetrics().entrySet()) {
			if (!metrics.containsKey(metric.getKey())) {
				metrics.put(metric.getKey(), metric.getValue());
			}
		}
	}

	/**
	 * @return a JSON object with each metric under its short name
	 */
	String getAaxJson() {
		Map<String, Long> named = new HashMap<String, Long>();
		for (Map.Entry<MetricType, Long> metric : metrics.entrySet()) {
			named.put(metric.getKey().getAaxName(), metric.getValue());
		}
		return new JSONObject(named).toString();
	}
}

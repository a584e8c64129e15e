/* Stand-in for the ad SDK's MetricsCollector (the SDK is an ad service's client, not rebuilt): timings in ms and counters by metric. */
package com.amazon.device.ads;

import java.util.EnumMap;
import java.util.Map;

import com.amazon.device.ads.Metrics.MetricType;

class MetricsCollector {
	private final Map<MetricType, Long> startTimes = new EnumMap<MetricType, Long>(MetricType.class);
	private final Map<MetricType, Long> metrics = new EnumMap<MetricType, Long>(MetricType.class);

	void startMetric(MetricType type) {
		startTimes.put(type, System.nanoTime());
	}

	/**
	 * Publishes the milliseconds since startMetric; a metric that was not started is left out.
	 */
	void stopMetric(MetricType type) {
		Long start = startTimes.remove(type);
		if (start != null) {
			publishMetricInMilliseconds(type, (System.nanoTime() - start) / 1000000);
		}
	}

	void incrementMetric(MetricType type) {
		Long count = metrics.get(type);
		metrics.put(type, count == null ? 1 : count + 1);
	}

	void publishMetricInMilliseconds(MetricType type, long milliseconds) {
		metrics.put(type, milliseconds);
	}

	Map<MetricType, Long> getMetrics() {
		return metrics;
	}
}

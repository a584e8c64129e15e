/* Stand-in for the ad SDK's ad controller (the SDK is an ad service's client, not rebuilt): loads an ad and keeps the outcome. */
package com.amazon.device.ads;

import com.amazon.device.ads.Metrics.MetricType;

public class AdController implements IAdController {
	private static final int TIMEOUT_MS = 10000;

	private Ad ad;
	private Ad loadedAd;
	private AdError error;

	/**
	 * Fetches an ad in the background; the outcome is kept once the main thread has run the result.
	 * While the ad server's no-retry wait runs, the load fails with NO_FILL at once.
	 */
	public void loadAd(AdSize size) {
		ad = new Ad(size);
		loadedAd = null;
		error = null;
		if (InternalAdRegistration.getInstance().isNoRetryTtlRunning()) {
			// The server is not asked again until the wait it gave has passed.
			ad.getMetricsCollector().incrementMetric(MetricType.AD_COUNTER_FAILED_DUE_TO_NO_RETRY);
			adFailed(new AdError(AdError.ErrorCode.NO_FILL, "Ad server asked to wait before the next request."));
			return;
		}
		ad.getMetricsCollector().startMetric(MetricType.AD_LOAD_LATENCY_LOADAD_TO_FETCH_THREAD_REQUEST_START);
		new AdLoader(new AdRequest(this, ad)).beginFetchAd();
	}

	/**
	 * @return the fetched ad, or null
	 */
	public Ad getLoadedAd() {
		return loadedAd;
	}

	/**
	 * @return why the last load failed, or null
	 */
	public AdError getError() {
		return error;
	}

	@Override
	public void ensureAssetsCreated() {
		// Nothing is rendered here, so there are no assets to create.
	}

	@Override
	public int getTimeout() {
		return TIMEOUT_MS;
	}

	@Override
	public void handleResponse() {
		ad.getMetricsCollector().stopMetric(MetricType.AD_LOAD_LATENCY_FINALIZE_FETCH_START_TO_RENDER_START);
		loadedAd = ad;
		Metrics.getInstance().submitMetrics(ad);
	}

	@Override
	public void adFailed(AdError error) {
		ad.getMetricsCollector().stopMetric(MetricType.AD_LOAD_LATENCY_FINALIZE_FETCH_START_TO_FAILURE);
		ad.getMetricsCollector().incrementMetric(MetricType.AD_LOAD_FAILED);
		this.error = error;
		Metrics.getInstance().submitMetrics(ad);
	}
}

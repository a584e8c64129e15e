/* Stand-in for the ad SDK's Ad (the SDK is an ad service's client, not rebuilt): one ad and what the server sent for it. */
package com.amazon.device.ads;

import java.util.ArrayList;
import java.util.Set;

public class Ad {
	/**
	 * Creative types by their server code, declared in the order they are tried.
	 */
	enum AAXCreative {
		MRAID(2),
		HTML(1);

		private final int code;

		private AAXCreative(int code) {
			this.code = code;
		}

		static AAXCreative getCreative(int code) {
			for (AAXCreative creative : values()) {
				if (creative.code == code) {
					return creative;
				}
			}
			return null;
		}

		static ArrayList<AAXCreative> determineTypeOrder(Set<AAXCreative> creativeTypes) {
			ArrayList<AAXCreative> ordered = new ArrayList<AAXCreative>();
			for (AAXCreative creative : values()) {
				if (creativeTypes.contains(creative)) {
					ordered.add(creative);
				}
			}
			return ordered;
		}
	}

	private final AdSize requestedAdSize;
	private final MetricsCollector metricsCollector = new MetricsCollector();
	private String pixelUrl;
	private int height;
	private int width;
	private String creative;
	private ArrayList<AAXCreative> creativeTypes;
	private AdProperties properties;
	private boolean fetched;

	Ad(AdSize requestedAdSize) {
		this.requestedAdSize = requestedAdSize;
	}

	AdSize getRequestedAdSize() {
		return requestedAdSize;
	}

	MetricsCollector getMetricsCollector() {
		return metricsCollector;
	}

	void setPixelUrl(String pixelUrl) {
		this.pixelUrl = pixelUrl;
	}

	public int getHeight() {
		return height;
	}

	void setHeight(int height) {
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	void setWidth(int width) {
		this.width = width;
	}

	/**
	 * @return the ad's HTML
	 */
	public String getCreative() {
		return creative;
	}

	void setCreative(String creative) {
		this.creative = creative;
	}

	void setCreativeTypes(ArrayList<AAXCreative> creativeTypes) {
		this.creativeTypes = creativeTypes;
	}

	void setProperties(AdProperties properties) {
		this.properties = properties;
	}

	boolean getIsFetched() {
		return fetched;
	}

	void setFetched(boolean fetched) {
		this.fetched = fetched;
	}
}

/* Stand-in for the ad SDK's AdSize (the SDK is an ad service's client, not rebuilt): the size of ad to request. */
package com.amazon.device.ads;

public class AdSize {
	/**
	 * Lets the ad server choose the size.
	 */
	public static final AdSize SIZE_AUTO = new AdSize(0, 0);

	private final int width;
	private final int height;

	public AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	boolean isAuto() {
		return width == 0 && height == 0;
	}

	/**
	 * @return "WIDTHxHEIGHT", or "auto"
	 */
	@Override
	public String toString() {
		return isAuto() ? "auto" : width + "x" + height;
	}
}

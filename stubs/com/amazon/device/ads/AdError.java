/* Stand-in for the ad SDK's AdError (the SDK is an ad service's client, not rebuilt): why an ad failed to load. */
package com.amazon.device.ads;

public class AdError {
	public enum ErrorCode {
		NETWORK_ERROR,
		NO_FILL,
		INTERNAL_ERROR,
		REQUEST_ERROR
	}

	private final ErrorCode code;
	private final String message;

	AdError(ErrorCode code, String message) {
		this.code = code;
		this.message = message;
	}

	public ErrorCode getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}
}

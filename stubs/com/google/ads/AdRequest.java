/* Stand-in for the old AdMob SDK (com.google.ads): a request for an ad, with the reasons a load fails. */
package com.google.ads;

public class AdRequest {
	public enum ErrorCode {
		INVALID_REQUEST, NO_FILL, NETWORK_ERROR, INTERNAL_ERROR
	}
}

/* Stand-in for the ad SDK's MraidView (the SDK is an ad service's client, not rebuilt): the web view an MRAID ad shows in. */
package com.amazon.device.ads;

import android.content.Context;
import android.webkit.WebView;

class MraidView extends WebView {
	MraidView(Context context) {
		super(context);
	}
}

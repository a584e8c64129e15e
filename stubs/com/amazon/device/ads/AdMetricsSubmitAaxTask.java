/* Stand-in for the ad SDK's AdMetricsSubmitAaxTask (the SDK is an ad service's client, not rebuilt): posts metrics to the metrics server. */
package com.amazon.device.ads;

import android.net.Uri;
import android.os.AsyncTask;

import java.io.IOException;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

class AdMetricsSubmitAaxTask extends AsyncTask<AdMetrics, Void, Void> {
	private static final String LOG_TAG = "AdMetricsSubmitAaxTask";

	/**
	 * The metrics server is "host[:port]" from the debug.aaxMetricsHostname setting, localhost by default.
	 */
	@Override
	protected Void doInBackground(AdMetrics... params) {
		String url = new Uri.Builder().scheme("http")
			.encodedAuthority(DebugProperties.getDebugProperty("debug.aaxMetricsHostname", "localhost"))
			.path("/metrics")
			.appendQueryParameter("appKey", InternalAdRegistration.getInstance().getRegistrationInfo().getAppKey())
			.build().toString();
		HttpPost request = new HttpPost(url);
		request.setEntity(new StringEntity(params[0].getAaxJson(), ContentType.APPLICATION_JSON));
		try {
			new DefaultHttpClient().execute(request);
		} catch (IOException e) {
			Log.e(LOG_TAG, "Unable to submit metrics: %s", e.getMessage());
		}
		return null;
	}
}

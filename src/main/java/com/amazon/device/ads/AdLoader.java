/*
 * Fetches one ad from the ad server on an AsyncTask and either fills in the request's Ad or
 * records an AdError. beginFetchAd starts the task, and fetchAd runs on the background thread. It
 * POSTs to the request URL, collects the body as a string, parses it as JSON and passes it to
 * parseResponse, which either sets the ad's size, creative, creative types and properties and
 * marks it fetched, or sets the error field. finalizeFetchAd then runs from onPostExecute on the
 * UI thread and tells the controller of failure or calls handleResponse. The ad's fetched flag and
 * the error field carry the outcome between the two threads, and the metric timers are stopped and
 * started in a chain so each stop pairs with an earlier start.
 */
package com.amazon.device.ads;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.amazon.device.ads.Ad.AAXCreative;
import com.amazon.device.ads.Metrics.MetricType;

/**
 * <p>
 * Handles loading and preparing ad HTML from the ad server
 */
class AdLoader {
	protected static String LOG_TAG = "AdLoader";

	/**
	 * Private data
	 */
	private final Ad ad;
	private final IAdController adController;
	private final AdRequest adRequest;
	
	/**
	 * Stays null on success; every failure path sets it before returning. finalizeFetchAd
	 * substitutes a generic internal error if it is still null while the ad is unfetched.
	 */
	private AdError error = null;

	/**
	 * Constructor
	 */
	public AdLoader(AdRequest request)
	{
		adRequest = request;
		adController = adRequest.getAdController();
		ad = adRequest.getAd();
	}

	/**
	 * Processes the data returned by the ad server
	 * Parses it and sets the ad object's retrieved values
	 * @param jsonResponse the JSON response from the ad server for this fetch call
	 */
	private void parseResponse(JSONObject jsonResponse) {
		// A missing status gives null, so anything other than exactly "ok" takes the error branch.
		String status  = JSONUtils.getStringFromJSON(jsonResponse, "status",null);
		
		String pixelURL = JSONUtils.getStringFromJSON(jsonResponse, "pixelURL",null);
		// Set before the status check, so the pixel URL is stored even for an error response.
		ad.setPixelUrl(pixelURL);

		/**
		 * Increment the metrics counter if this is an auto-sized ad request
		 * The height and width are later set from the size tag returned
		 * by the ad server
		 */
		if (ad.getRequestedAdSize().isAuto()) {
			ad.getMetricsCollector().incrementMetric(MetricType.AD_COUNTER_AUTO_AD_SIZE);
		}
		
		if (status != null && status.equals("ok")) {
			String adContents = JSONUtils.getStringFromJSON(jsonResponse, "html", "");
			// Removes literal backslash-n text, then backslash-r, then every remaining backslash,
			// so "a\\nb" becomes "ab". Stripping bare backslashes first would leave a stray "n".
			adContents = adContents.replace("\\n", "");
			adContents = adContents.replace("\\r", "");
			adContents = adContents.replace("\\", "");
			adContents = adContents.trim();
			Log.d(LOG_TAG, "ad Contents: %s", adContents);

			JSONArray creativeTypeJSON = JSONUtils.getJSONArrayFromJSON(jsonResponse, "creativeTypes");
			Set<AAXCreative> creativeTypes = new HashSet<AAXCreative>();
			if (creativeTypeJSON != null) {
				for (int i = 0; i < creativeTypeJSON.length(); i++) {
					// A missing or non-integer entry defaults to 0. Codes that getCreative maps to
					// null are skipped, and the HashSet drops duplicates.
					AAXCreative creativeType = AAXCreative.getCreative(JSONUtils.getIntegerFromJSONArray(creativeTypeJSON, i, 0));
					if (creativeType != null) {
						creativeTypes.add(creativeType);
					}
				}
			}
			
			// Empty when the array is absent, empty, or contains no recognised code.
			if (creativeTypes.isEmpty()) {
				error = new AdError(AdError.ErrorCode.INTERNAL_ERROR, "No valid creative types found.");
				Log.e(LOG_TAG, "No valid creative types found.");
				return;
			}
			
			ArrayList<AAXCreative> creativeTypesOrdered = AAXCreative.determineTypeOrder(creativeTypes);
			
			// The default "" splits to a single element, so a missing size counts as invalid.
			String adSize = JSONUtils.getStringFromJSON(jsonResponse, "size", "");
			int height = 0, width = 0;
			boolean sizesInvalid = true;
			String[] size;
			if (adSize != null) {
				size = adSize.split("x");
			}
			else {
				size = null;
			}
			
			// Only "WxH" is accepted: "300x250" gives width 300 and height 250. "300x250x1" has
			// three parts and "300x" splits to one, so both fail; "axb" throws
			// NumberFormatException.
			if (size != null && size.length == 2) {
				try {
					width = Integer.parseInt(size[0]);
					height = Integer.parseInt(size[1]);
					sizesInvalid = false;
				} catch (NumberFormatException e) {
					// sizesInvalid stays true
				}
			}
			
			if (sizesInvalid) {
				error = new AdError(AdError.ErrorCode.INTERNAL_ERROR, "Server returned an invalid ad size.");
				Log.e(LOG_TAG, "Server returned an invalid ad size.");
				return;
			}
			
			// Built from the raw JSON array, not from the filtered set of recognised types.
			AdProperties properties = new AdProperties(creativeTypeJSON);
			ad.setHeight(height);
			ad.setWidth(width);
			ad.setCreative(adContents);
			ad.setCreativeTypes(creativeTypesOrdered);
			ad.setProperties(properties);
			// Set last, only after every other field is assigned; finalizeFetchAd chooses its
			// branch from this flag.
			ad.setFetched(true);
		}
		else {
			// The debug property, if set, overrides the server's noretryTTL (default 0). The value
			// is stored on the registration singleton even when it is 0.
			int noRetryTTL = DebugProperties.getDebugPropertyAsInteger("debug.noRetryTTL", JSONUtils.getIntegerFromJSON(jsonResponse, "noretryTTL", 0));
			InternalAdRegistration.getInstance().setNoRetryTtl(noRetryTTL);
			
			String serverMessage = JSONUtils.getStringFromJSON(jsonResponse, "error", "Unable to parse response");
			String code = JSONUtils.getStringFromJSON(jsonResponse, "errorCode", "Unable to parse response");
			
			String errorMessage = "Server Message: " + serverMessage;
			if (noRetryTTL > 0) {
				errorMessage += ". Try again in " + noRetryTTL + " seconds";
				// The TTL is in seconds and is converted for the metric, e.g. 30 becomes 30000 ms.
				ad.getMetricsCollector().publishMetricInMilliseconds(MetricType.AD_NO_RETRY_TTL_RECEIVED, noRetryTTL * 1000);
				this.error = new AdError(AdError.ErrorCode.NO_FILL, errorMessage);
				Log.w(LOG_TAG, "%s; code: %s", errorMessage, code);
			}
			else if (serverMessage.equals("no results")) {
				// A missing size for an auto-sized request is reported as a request error
				String size = JSONUtils.getStringFromJSON(jsonResponse, "size", null);
				// Reached only for "no results" with no TTL. An auto-sized request whose response
				// lacks a size is reported as a request error, not a no-fill.
				if (size == null && ad.getRequestedAdSize().isAuto()) {
					this.error = new AdError(AdError.ErrorCode.REQUEST_ERROR, "Ad request failed due to invalid Auto Ad Size parameters.");
					Log.w(LOG_TAG, "Ad request failed due to invalid Auto Ad Size parameters.");
				}
				else {
					this.error = new AdError(AdError.ErrorCode.NO_FILL, errorMessage);
					Log.w(LOG_TAG, "%s; code: %s", errorMessage, code);
				}
			}
			else {
				// Any other server message, including the default used when "error" is absent.
				this.error = new AdError(AdError.ErrorCode.INTERNAL_ERROR, errorMessage);
				Log.w(LOG_TAG, "%s; code: %s", errorMessage, code);
			}
		}
	}

	/**
	 * Starts fetching the ad on a background task
	 */
	public void beginFetchAd() {
		AdFetcherTask t = new AdFetcherTask();
		getAd().getMetricsCollector().stopMetric(MetricType.AD_LOAD_LATENCY_LOADAD_TO_FETCH_THREAD_REQUEST_START);
		getAd().getMetricsCollector().startMetric(MetricType.AD_LOAD_LATENCY_FETCH_THREAD_SPIN_UP);
		// Passes this loader as params[0] to doInBackground.
		t.execute(this);
	}
	
	/**
	 * Runs on the background thread. Each early return leaves the ad unfetched with error set, and
	 * skips the closing metric calls below.
	 */
	protected void fetchAd() {
		getAd().getMetricsCollector().stopMetric(MetricType.AD_LOAD_LATENCY_FETCH_THREAD_SPIN_UP);
		getAd().getMetricsCollector().startMetric(MetricType.AD_LOAD_LATENCY_FETCH_THREAD_START_TO_AAX_GET_AD_START);
		adController.ensureAssetsCreated();
		String payload = "";		
		try {
			// Network failures arrive as AdFetchException so their specific AdError can be kept.
			payload = fetchPayloadFromNetwork();
		} catch (AdFetchException e) {
			error = e.getAdError();
			return;
		}
		
		JSONObject jsonResponse = null;
		try {
			jsonResponse = new JSONObject(payload);
		} catch (JSONException e) {
			error = new AdError(AdError.ErrorCode.INTERNAL_ERROR, "Unable to parse response.");
			Log.e(LOG_TAG, "Unable to parse response.");
			return;
		}
		
		parseResponse(jsonResponse);
		getAd().getMetricsCollector().stopMetric(MetricType.AD_LOAD_LATENCY_AAX_GET_AD_END_TO_FETCH_THREAD_END);
		getAd().getMetricsCollector().startMetric(MetricType.AD_LOAD_LATENCY_FINALIZE_FETCH_SPIN_UP);
	}
	
	protected String fetchPayloadFromNetwork() throws AdFetchException {
		
		// Create HTTP connection objects
		HttpParams httpParameters = new BasicHttpParams();
		// The controller's timeout applies to both connecting and waiting for socket data.
		HttpConnectionParams.setConnectionTimeout(httpParameters, adController.getTimeout());
		HttpConnectionParams.setSoTimeout(httpParameters, adController.getTimeout());
		HttpConnectionParams.setSocketBufferSize(httpParameters, 8192);

		HttpClient client = new DefaultHttpClient(httpParameters);

		getAd().getMetricsCollector().startMetric(MetricType.AD_LOAD_LATENCY_CREATE_AAX_GET_AD_URL);
		String url = adRequest.getUrl();
		getAd().getMetricsCollector().stopMetric(MetricType.AD_LOAD_LATENCY_CREATE_AAX_GET_AD_URL);
		
		HttpPost request = new HttpPost(url);
		getAd().getMetricsCollector().stopMetric(MetricType.AD_LOAD_LATENCY_FETCH_THREAD_START_TO_AAX_GET_AD_START);
		getAd().getMetricsCollector().startMetric(MetricType.AAX_LATENCY_GET_AD);
	    HttpResponse response = null;
		try {
			response = client.execute(request);
		} catch (IOException e) {
			Log.e(LOG_TAG, "IOException during client execution.");
			throw new AdFetchException(new AdError(AdError.ErrorCode.NETWORK_ERROR, "Unknown error occurred."));
		}
		getAd().getMetricsCollector().stopMetric(MetricType.AAX_LATENCY_GET_AD);
		getAd().getMetricsCollector().startMetric(MetricType.AD_LOAD_LATENCY_AAX_GET_AD_END_TO_FETCH_THREAD_END);
		
		// Read the response		
		HttpEntity entity= response.getEntity();

		// Rejects a non-200 status, a missing entity or a declared length of zero. An unknown
		// length (-1) passes and is read normally.
		if(response.getStatusLine().getStatusCode() != 200 || entity == null || entity.getContentLength() == 0) {
			Log.e(LOG_TAG, "Network error reading data from ad server");
			// Shuts down the connection manager before throwing so the connection is released.
			client.getConnectionManager().shutdown();
			throw new AdFetchException(new AdError(AdError.ErrorCode.NETWORK_ERROR, "Network error reading data from ad server"));
		}

		InputStream contentStream;
		try {
			contentStream = entity.getContent();
		} catch (IOException e) {
			Log.e(LOG_TAG, "Unable to create the stream from the entity.");
			client.getConnectionManager().shutdown();
			throw new AdFetchException(new AdError(AdError.ErrorCode.NETWORK_ERROR, "Unknown error occurred."));
		}
		
		// Reads the network stream into a String, decoded once so that no character is split
		ByteArrayOutputStream payload = new ByteArrayOutputStream();
		int bytesRead;
		byte[] buffer = new byte[4096];
		try {
			// Reads 4096-byte chunks until read returns -1 at end of stream.
			while((bytesRead = contentStream.read(buffer)) != -1) {
				payload.write(buffer,0,bytesRead);
			} 
		} catch (IOException e) {
			Log.e(LOG_TAG, "Unable to read the stream from the network.");
			throw new AdFetchException(new AdError(AdError.ErrorCode.NETWORK_ERROR, "Unknown error occurred."));
		} finally {
			// Closes the connection, and the response stream with it.
			client.getConnectionManager().shutdown();
		}
		// All bytes are gathered before decoding with the platform default charset, so no
		// multi-byte character is split across chunks.
		return payload.toString();
	}
	
	/**
	 * Called from onPostExecute after fetchAd has finished on the background thread.
	 */
	protected void finalizeFetchAd() {
		getAd().getMetricsCollector().stopMetric(MetricType.AD_LOAD_LATENCY_FINALIZE_FETCH_SPIN_UP);
		
		// Scenario: the ad server indicated no fill, or the fetch failed
		if (!ad.getIsFetched()) {
			getAd().getMetricsCollector().startMetric(MetricType.AD_LOAD_LATENCY_FINALIZE_FETCH_START_TO_FAILURE);
			
			// Tell the adController that the ad failed
			if(null != error) {
				// Forwards the most recent failure recorded by fetchAd or parseResponse.
				adController.adFailed(error);
			} else {
				adController.adFailed(new AdError(AdError.ErrorCode.INTERNAL_ERROR, "Unknown error occurred."));
			}
		}
		
		// Scenario: the ad server responded with an ad to render
		else {
			getAd().getMetricsCollector().startMetric(MetricType.AD_LOAD_LATENCY_FINALIZE_FETCH_START_TO_RENDER_START);
			// Reached only after parseResponse has set every ad field.
			adController.handleResponse();
		}
	}
	
	protected Ad getAd() {
		return ad;
	}
	
	/**
	 * Carries an AdError so fetchAd can store it unchanged in the error field.
	 */
	protected class AdFetchException extends Exception {

		private static final long serialVersionUID = 1L;
		private final AdError adError;
		
		public AdFetchException(AdError adError) {
			this.adError = adError;
		}
		
		public AdError getAdError() {
			return this.adError;
		}
		
	}
	
	/**
	 * Static nested class, so it holds no implicit loader reference. The loader arrives as the
	 * argument and is returned unchanged to onPostExecute.
	 */
	private static class AdFetcherTask extends AsyncTask<AdLoader, Void, AdLoader> {

		@Override
		protected AdLoader doInBackground(AdLoader... params) {
			AdLoader adLoader = params[0];
			adLoader.fetchAd();
			return adLoader;
		}
		
		@Override
		protected void onPostExecute(AdLoader adLoader) {
			adLoader.finalizeFetchAd();
		}
		
	}
	
}

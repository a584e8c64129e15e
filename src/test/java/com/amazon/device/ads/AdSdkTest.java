/*
 * Tests the ad SDK against a local HttpServer on a free port, reached through the debug hostname
 * properties. The /ads handler answers with whatever status and body fetch stored last and counts
 * requests. The /metrics handler keeps the last query and posted body for later assertions. fetch
 * loads an ad and idles the main looper so the result is delivered before it returns. @After stops
 * the server and clears both properties so they do not reach later tests.
 */
package com.amazon.device.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.amazon.device.ads.AdError.ErrorCode;
import com.amazon.device.ads.Metrics.MetricType;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class AdSdkTest {
	private HttpServer server;
	/**
	 * Read by the /ads handler when a request arrives, so fetch sets status and body before
	 * loading.
	 */
	private int status;
	private String body;
	private String adQuery;
	/**
	 * Counts /ads requests over the whole test; the no-retry test relies on it not growing during
	 * a wait.
	 */
	private int adRequests;
	private String metricsQuery;
	private String metricsBody;

	@Before
	public void startServer() throws IOException {
		// Background work runs on the calling thread; results wait for the main looper.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Port 0 lets the system pick a free port; the real one is read back from getAddress.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/ads", exchange -> {
			adQuery = exchange.getRequestURI().getQuery();
			adRequests++;
			respond(exchange, status, body);
		});
		server.createContext("/metrics", exchange -> {
			metricsQuery = exchange.getRequestURI().getQuery();
			metricsBody = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			respond(exchange, 200, "");
		});
		server.start();
		String host = "127.0.0.1:" + server.getAddress().getPort();
		// Host and port only, shared by ad and metrics traffic.
		System.setProperty("debug.aaxHostname", host);
		System.setProperty("debug.aaxMetricsHostname", host);
		// The registration object outlives a test, so a no-retry wait left by an earlier test is
		// cleared here.
		InternalAdRegistration.getInstance().setNoRetryTtl(0);
	}

	@After
	public void stopServer() {
		server.stop(0);
		System.clearProperty("debug.aaxHostname");
		System.clearProperty("debug.aaxMetricsHostname");
	}

	private static void respond(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		// -1 tells HttpServer there is no body; 0 would mean a chunked body of unknown length.
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}

	private AdController fetch(AdSize size, int status, String body) {
		this.status = status;
		this.body = body;
		AdController controller = new AdController();
		controller.loadAd(size);
		// Runs whatever the load posted to the main looper, so getError and getLoadedAd hold the
		// outcome.
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	private void assertFails(ErrorCode code, AdSize size, int status, String body) {
		// The body is the assertion message, so a failure shows which answer broke.
		assertEquals(body, code, fetch(size, status, body).getError().getCode());
	}

	@Test
	public void registeringRecordsTheKeyAndAnEmptyKeyIsRefused() {
		Activity activity = Robolectric.buildActivity(Activity.class).get();
		AdRegistration.setAppKey("app-key");
		AdRegistration.registerApp(activity);
		// registerApp writes the key set just before into the SDK's preferences under "appKey".
		assertEquals("app-key", activity.getSharedPreferences(InternalAdRegistration.PREFERENCES, Context.MODE_PRIVATE).getString("appKey", null));
		assertThrows(IllegalArgumentException.class, () -> AdRegistration.setAppKey(""));
	}

	@Test
	public void anOkAnswerIsHandledAsAnAdOfTheServedSize() {
		// After JSON decoding, the html still holds the two-character sequences \/ and \n. The
		// expected creative shows the SDK turning \/ into / and leaving no trailing \n. Creative
		// type 99 beside 1 is accepted, while 99 alone fails below.
		AdController controller = fetch(new AdSize(300, 250), 200,
			"{\"status\":\"ok\",\"size\":\"300x250\",\"creativeTypes\":[1,99],\"html\":\"<b>ad<\\\\/b>\\\\n\"}");
		assertNull(controller.getError());
		assertTrue(adQuery, adQuery.contains("size=300x250"));
		Ad ad = controller.getLoadedAd();
		assertEquals(300, ad.getWidth());
		assertEquals(250, ad.getHeight());
		assertEquals("<b>ad</b>", ad.getCreative());
		// The 60 bytes before the html put a 4096-byte read boundary inside one of its characters.
		String euros = "\u20ac".repeat(2000);
		// Each euro sign is three UTF-8 bytes, giving 6000 bytes of html that cross a read
		// boundary mid-character.
		assertEquals(euros, fetch(new AdSize(300, 250), 200,
			"{\"status\":\"ok\",\"size\":\"300x250\",\"creativeTypes\":[1],\"html\":\"" + euros + "\"}").getLoadedAd().getCreative());
	}

	@Test
	public void failedFetchesReportTheirErrorCode() throws IOException {
		AdSize size = new AdSize(300, 250);
		// An error answer is NO_FILL for a fixed size but REQUEST_ERROR for SIZE_AUTO.
		assertFails(ErrorCode.NO_FILL, size, 200, "{\"status\":\"error\",\"error\":\"no results\"}");
		assertFails(ErrorCode.REQUEST_ERROR, AdSize.SIZE_AUTO, 200, "{\"status\":\"error\",\"error\":\"no results\"}");
		assertFails(ErrorCode.INTERNAL_ERROR, size, 200, "{\"status\":\"ok\",\"size\":\"300x250\",\"creativeTypes\":[99]}");
		assertFails(ErrorCode.INTERNAL_ERROR, size, 200, "{\"status\":\"ok\",\"size\":\"300x\",\"creativeTypes\":[1]}");
		assertFails(ErrorCode.INTERNAL_ERROR, size, 200, "not json");
		// A 500 status is a network error whatever the body says.
		assertFails(ErrorCode.NETWORK_ERROR, size, 500, "{\"status\":\"ok\"}");
		// The socket is closed when the try block ends, so the port it held refuses the next
		// connection.
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("debug.aaxHostname", "127.0.0.1:" + closed.getLocalPort());
		}
		assertFails(ErrorCode.NETWORK_ERROR, size, 200, "no server");
	}

	@Test
	public void noRetryTtlFailsLoadsWithoutAskingTheServerUntilItHasPassed() throws Exception {
		AdRegistration.setAppKey("app-key");
		AdSize size = new AdSize(300, 250);
		// The answer's noretryTTL of 30 starts a 30-second wait, and the error message states it.
		AdError wait = fetch(size, 200, "{\"status\":\"error\",\"error\":\"busy\",\"noretryTTL\":30}").getError();
		assertEquals(ErrorCode.NO_FILL, wait.getCode());
		assertTrue(wait.getMessage(), wait.getMessage().contains("30 seconds"));
		String ok = "{\"status\":\"ok\",\"size\":\"300x250\",\"creativeTypes\":[1],\"html\":\"ad\"}";
		// 29 seconds in, a load still fails at once. adRequests staying 1 shows no request was
		// sent, and the failure is counted in the posted metrics.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
		assertEquals(ErrorCode.NO_FILL, fetch(size, 200, ok).getError().getCode());
		assertEquals(1, adRequests);
		assertEquals(1, new JSONObject(metricsBody).getInt(MetricType.AD_COUNTER_FAILED_DUE_TO_NO_RETRY.getAaxName()));
		// One more second makes 30, the wait is over, and the next load reaches the server.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertNull(fetch(size, 200, ok).getError());
		assertEquals(2, adRequests);
	}

	@Test
	public void submittedMetricsArePostedAndACollectorIsStartedAfresh() throws Exception {
		AdRegistration.setAppKey("app-key");
		// Clears counters left by earlier tests so the posted values are exactly the ones set
		// here.
		Metrics.reset();
		MetricsCollector global = Metrics.getInstance().getMetricsCollector();
		global.incrementMetric(MetricType.AD_COUNTER_IDENTIFIED_DEVICE);
		Ad ad = new Ad(new AdSize(300, 250));
		ad.getMetricsCollector().publishMetricInMilliseconds(MetricType.AAX_LATENCY_GET_AD, 42);
		Metrics.getInstance().submitMetrics(ad);
		JSONObject posted = new JSONObject(metricsBody);
		// The posted JSON merges the ad's latency (al) and the global counter (id) under their
		// short names.
		assertEquals(42, posted.getInt("al"));
		assertEquals(1, posted.getInt("id"));
		assertEquals("appKey=app-key", metricsQuery);
		// Submitting replaces the global collector with a new, empty one.
		assertNotSame(global, Metrics.getInstance().getMetricsCollector());
		assertTrue(Metrics.getInstance().getMetricsCollector().getMetrics().isEmpty());
	}
}

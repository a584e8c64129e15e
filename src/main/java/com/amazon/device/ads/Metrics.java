/*
 * Tracks process-wide ad metrics in a collector that a static, replaceable instance owns, and
 * passes them on with each ad's metrics. When an ad's metrics can be submitted, the current
 * collector is detached, merged into that ad's metrics and handed to a submit task, and an empty
 * collector takes its place. MetricType gives every metric the short key it is reported under.
 */
package com.amazon.device.ads;

/** Implementation of IMetrics. */
final class Metrics implements IMetrics {
    /**
     * Each constant carries a short key that is reported in place of the enum name, and getAaxName
     * returns it.
     */
    enum MetricType {
        // Ad Load Times

        AD_LATENCY_TOTAL("tl"),

        AD_LATENCY_TOTAL_SUCCESS("tsl"),

        AD_LATENCY_TOTAL_FAILURE("tfl"),

        AD_LOAD_LATENCY_LOADAD_TO_FETCH_THREAD_REQUEST_START("llfsl"),

        AD_LOAD_LATENCY_FETCH_THREAD_SPIN_UP("lfsul"),

        AD_LOAD_LATENCY_FETCH_THREAD_START_TO_AAX_GET_AD_START("lfsasl"),

        AD_LOAD_LATENCY_AAX_GET_AD_END_TO_FETCH_THREAD_END("laefel"),

        AD_LOAD_LATENCY_FINALIZE_FETCH_SPIN_UP("lffsul"),

        AD_LOAD_LATENCY_FINALIZE_FETCH_START_TO_RENDER_START("lffsrsl"),

        AD_LOAD_LATENCY_FINALIZE_FETCH_START_TO_FAILURE("lffsfl"),

        AD_LOAD_LATENCY_CREATE_AAX_GET_AD_URL("lcaul"),

        MRAID_ASSETS_CREATED_LATENCY("lacl"),

        MRAID_ASSETS_ENSURED_LATENCY("lael"),

        AAX_LATENCY_GET_AD("al"),

        // Ad Load Counters

        AD_LOAD_FAILED("lf"),

        AD_COUNTER_IDENTIFIED_DEVICE("id"),

        AD_COUNTER_RENDERING_FATAL("rf"),

        // Render State Changes

        AD_LATENCY_RENDER("rl"),

        AD_LATENCY_RENDER_FAILED("rlf"),

        // Ad Server requested no-retry

        AD_COUNTER_FAILED_DUE_TO_NO_RETRY("nrtf"),

        AD_NO_RETRY_TTL_RECEIVED("nrtr"),

        AD_COUNTER_AUTO_AD_SIZE("aas"),

        AD_COUNTER_PARENT_VIEW_MISSING("pvm"),

        // Device Info Registration and Update

        SIS_COUNTER_IDENTIFIED_DEVICE_CHANGED("sid"),

        SIS_LATENCY_PING("spl"),

        SIS_LATENCY_REGISTER("srl"),

        SIS_LATENCY_UPDATE_DEVICE_INFO("sul"),

        CONFIG_DOWNLOAD_ERROR("cde"),

        CONFIG_DOWNLOAD_LATENCY("cdt"),

        CONFIG_PARSE_ERROR("cpe"),

        CUSTOM_RENDER_HANDLED("crh"),

        // Device Profile Info

        WIFI_PRESENT("wifi"),

        CARRIER_NAME("car"),

        CONNECTION_TYPE("ct");

        private final String aaxName_;

        private MetricType(String name) {
            this.aaxName_ = name;
        }

        public String getAaxName() {
            return aaxName_;
        }
    }

    /**
     * This can be replaced through reset or setInstance, so getInstance may return a different
     * object after either call.
     */
    private static IMetrics instance_ = new Metrics();

    /**
     * This is not final because submitMetrics swaps it out, so a caller holding an earlier
     * collector keeps writing to one that has already been handed off.
     */
    private MetricsCollector metricsCollector;

    private Metrics() {
        metricsCollector = new MetricsCollector();
    }

    /**
     * @return The current Metrics instance.
     */
    public static IMetrics getInstance() {
        return instance_;
    }

    protected static void reset() {
        instance_ = new Metrics();
    }

    protected static void setInstance(IMetrics instance) {
        instance_ = instance;
    }

    @Override
    public MetricsCollector getMetricsCollector() {
        return metricsCollector;
    }

    @Override
    public void submitMetrics(Ad ad) {
        final AdMetrics adMetrics = new AdMetrics(ad);
        // If the ad cannot submit, nothing happens and the global collector keeps accumulating.
        if (adMetrics.canSubmit()) {
            MetricsCollector globalMetricsCollector = metricsCollector;
            // A fresh collector is installed before the old one is handed off, so metrics recorded
            // from here on go to the next submission rather than this one.
            metricsCollector = new MetricsCollector();
            adMetrics.addGlobalMetrics(globalMetricsCollector);
            new AdMetricsSubmitAaxTask().execute(adMetrics);
        }
    }
}

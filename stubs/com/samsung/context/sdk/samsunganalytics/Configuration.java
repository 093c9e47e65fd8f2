package com.samsung.context.sdk.samsunganalytics;

/**
 * Stand-in for the Samsung Analytics SDK's configuration, which is not available here. It keeps
 * the tracking id it is given.
 */
public class Configuration {
    private String mTrackingId;

    public Configuration setTrackingId(String trackingId) {
        mTrackingId = trackingId;
        return this;
    }

    public Configuration setVersion(String version) {
        return this;
    }

    public Configuration enableAutoDeviceId() {
        return this;
    }

    public String getTrackingId() {
        return mTrackingId;
    }
}

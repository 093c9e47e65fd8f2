package com.samsung.context.sdk.samsunganalytics;

/**
 * Stand-in for the Samsung Analytics SDK's configuration, which is not available here. It keeps
 * the values it is given.
 */
public class Configuration {
    private String mTrackingId;
    private String mVersion;
    private boolean mAutoDeviceId;

    public Configuration setTrackingId(String trackingId) {
        mTrackingId = trackingId;
        return this;
    }

    public Configuration setVersion(String version) {
        mVersion = version;
        return this;
    }

    public Configuration enableAutoDeviceId() {
        mAutoDeviceId = true;
        return this;
    }

    public String getTrackingId() {
        return mTrackingId;
    }

    public String getVersion() {
        return mVersion;
    }

    public boolean isAutoDeviceIdEnabled() {
        return mAutoDeviceId;
    }
}

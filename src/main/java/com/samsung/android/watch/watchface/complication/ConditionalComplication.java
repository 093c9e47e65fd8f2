/*
 * Lists conditional complications, each pairing its constant name (returned by getKey, such as
 * "FINEDUST") with a lowercase string (returned by getValue, such as "finedust").
 */
package com.samsung.android.watch.watchface.complication;

public enum ConditionalComplication {
    FINEDUST("finedust"),
    ULTRA_FINEDUST("ultra_finedust"),
    FEELING_TEMPERATURE("feeling_temperature"),
    SUNRISE_SUNSET("sunrise_sunset"),
    MESSAGES("messages"),
    BP("bp"),
    ECG("ecg"),
    STRESS("stress"),
    SPO2("spo2"),
    BIA("bia");

    private String value;

    ConditionalComplication(String value) {
        this.value = value;
    }

    public String getKey() {
        return name();
    }

    public String getValue() {
        return value;
    }
}

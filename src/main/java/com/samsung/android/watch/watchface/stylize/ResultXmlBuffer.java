/*
 * Holds a saved XML string, which getBuffer returns as it was given.
 */
package com.samsung.android.watch.watchface.stylize;

public class ResultXmlBuffer {
    private String buffer = null;

    public ResultXmlBuffer(String savedXmlData) {
        this.buffer = savedXmlData;
    }

    public String getBuffer() {
        return buffer;
    }
}

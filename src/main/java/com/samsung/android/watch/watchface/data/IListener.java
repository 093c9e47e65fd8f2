/*
 * Callback through which a model pushes a source's new DataValue to a listener.
 */
package com.samsung.android.watch.watchface.data;

public interface IListener {
    void notify(DataSource source, DataValue value);
}

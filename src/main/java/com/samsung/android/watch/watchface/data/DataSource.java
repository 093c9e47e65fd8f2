/*
 * Pairs a DataSourceType with a model id string; both are fixed at construction, and the
 * constructors without an id store an empty string.
 */
package com.samsung.android.watch.watchface.data;

/**
 * Representation of a data source.
 */
public class DataSource {

    private static final String TAG = "DataSource";
    private final DataSourceType mSource;
    private final String mModelId;

    DataSource() {
        this.mSource = DataSourceType.NONE;
        this.mModelId = "";
    }

    DataSource(DataSourceType source) {
        this.mSource = source;
        this.mModelId = "";
    }

    DataSource(DataSourceType source, String modelId) {
        this.mSource = source;
        this.mModelId = modelId;
    }

    /**
     * @return the type of this data source
     */
    public DataSourceType getType() {
        return mSource;
    }

    public String getModelId() {
        return mModelId;
    }

    /**
     * Compares the type by identity and ignores the model id, so sources of the same type from
     * different models both match.
     */
    public boolean is(DataSourceType target) {
        return mSource == target;
    }
}

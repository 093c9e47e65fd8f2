package com.samsung.android.watch.watchface.data;

import android.content.Context;

/**
 * Preview model for PREVIEW_SENSOR; no caller reads values from it yet, so it holds none.
 */
public class ModelPreviewSensor extends ModelPreview {
    public ModelPreviewSensor(Context context, String watchFaceName) {
        super(context, watchFaceName);
    }
}

package com.samsung.android.watch.watchface.data;

import android.content.Context;

/**
 * Preview model for PREVIEW_BATTERY; no caller reads values from it yet, so it holds none.
 */
public class ModelPreviewBattery extends ModelPreview {
    public ModelPreviewBattery(Context context, String watchFaceName) {
        super(context, watchFaceName);
    }
}

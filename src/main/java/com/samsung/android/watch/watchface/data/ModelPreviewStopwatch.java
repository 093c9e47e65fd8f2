package com.samsung.android.watch.watchface.data;

import android.content.Context;

/**
 * Preview model for PREVIEW_STOPWATCH; no caller reads values from it yet, so it holds none.
 */
public class ModelPreviewStopwatch extends ModelPreview {
    public ModelPreviewStopwatch(Context context, String watchFaceName) {
        super(context, watchFaceName);
    }
}

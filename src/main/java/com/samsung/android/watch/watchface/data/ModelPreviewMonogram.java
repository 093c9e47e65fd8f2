package com.samsung.android.watch.watchface.data;

import android.content.Context;

/**
 * Preview model for PREVIEW_MONOGRAM; no caller reads values from it yet, so it holds none.
 */
public class ModelPreviewMonogram extends ModelPreview {
    public ModelPreviewMonogram(Context context, String watchFaceName) {
        super(context, watchFaceName);
    }
}

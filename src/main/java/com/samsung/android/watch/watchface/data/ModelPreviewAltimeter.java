package com.samsung.android.watch.watchface.data;

import android.content.Context;

/**
 * Preview model for PREVIEW_ALTIMETER; no caller reads values from it yet, so it holds none.
 */
public class ModelPreviewAltimeter extends ModelPreview {
    public ModelPreviewAltimeter(Context context, String watchFaceName) {
        super(context, watchFaceName);
    }
}

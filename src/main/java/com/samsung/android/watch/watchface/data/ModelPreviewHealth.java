package com.samsung.android.watch.watchface.data;

import android.content.Context;

/**
 * Preview model for PREVIEW_HEALTH; no caller reads values from it yet, so it holds none.
 */
public class ModelPreviewHealth extends ModelPreview {
    public ModelPreviewHealth(Context context, String watchFaceName) {
        super(context, watchFaceName);
    }
}

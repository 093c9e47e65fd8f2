package com.samsung.android.watch.watchface.data;

import android.content.Context;

/**
 * Preview model for PREVIEW_MOONPHASE; no caller reads values from it yet, so it holds none.
 */
public class ModelPreviewMoonphase extends ModelPreview {
    public ModelPreviewMoonphase(Context context, String watchFaceName) {
        super(context, watchFaceName);
    }
}

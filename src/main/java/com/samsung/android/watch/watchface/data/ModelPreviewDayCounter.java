package com.samsung.android.watch.watchface.data;

import android.content.Context;

/**
 * Preview model for PREVIEW_DAYCOUNT; no caller reads values from it yet, so it holds none.
 */
public class ModelPreviewDayCounter extends ModelPreview {
    public ModelPreviewDayCounter(Context context, String watchFaceName) {
        super(context, watchFaceName);
    }
}

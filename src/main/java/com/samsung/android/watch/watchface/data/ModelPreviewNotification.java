package com.samsung.android.watch.watchface.data;

import android.content.Context;

/**
 * Preview model for PREVIEW_NOTIFICATION; no caller reads values from it yet, so it holds none.
 */
public class ModelPreviewNotification extends ModelPreview {
    public ModelPreviewNotification(Context context, String watchFaceName) {
        super(context, watchFaceName);
    }
}

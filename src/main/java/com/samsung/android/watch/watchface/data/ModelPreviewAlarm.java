package com.samsung.android.watch.watchface.data;

import android.content.Context;

/**
 * Preview model for PREVIEW_ALARM; no caller reads values from it yet, so it holds none.
 */
public class ModelPreviewAlarm extends ModelPreview {
    public ModelPreviewAlarm(Context context, String watchFaceName) {
        super(context, watchFaceName);
    }
}

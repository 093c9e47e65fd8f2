package com.samsung.android.watch.watchface.data;

import android.content.Context;

/**
 * Preview model for PREVIEW_REMINDERS; no caller reads values from it yet, so it holds none.
 */
public class ModelPreviewReminders extends ModelPreview {
    public ModelPreviewReminders(Context context, String watchFaceName) {
        super(context, watchFaceName);
    }
}

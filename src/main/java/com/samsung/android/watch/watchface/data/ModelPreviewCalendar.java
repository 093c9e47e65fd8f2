package com.samsung.android.watch.watchface.data;

import android.content.Context;

/**
 * Preview model for PREVIEW_CALENDAR; no caller reads values from it yet, so it holds none.
 */
public class ModelPreviewCalendar extends ModelPreview {
    public ModelPreviewCalendar(Context context, String watchFaceName) {
        super(context, watchFaceName);
    }
}

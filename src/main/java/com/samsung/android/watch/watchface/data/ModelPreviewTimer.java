/*
 * Gives watch face previews a countdown timer that never moves: create() and destroy() only log,
 * the other lifecycle hooks do nothing, and the remaining time is a constant.
 */
package com.samsung.android.watch.watchface.data;

import android.content.Context;

import com.samsung.android.watch.watchface.util.WFLog;

public class ModelPreviewTimer extends ModelPreview {
    private static final String TAG = "ModelPreviewTimer";

    public ModelPreviewTimer(Context context, String watchFaceName) {
        super(context, watchFaceName);
    }

    @Override
    protected void create() {
        WFLog.i(TAG, "create");
    }

    @Override
    protected void destroy() {
        WFLog.i(TAG, "destroy");
    }

    @Override
    protected void onPause() {
    }

    @Override
    protected void onResume() {
    }

    @Override
    protected void onAmbientChanged(boolean isAmbient) {
    }

    @Override
    protected void onAddListener(DataSourceType dataSourceType) {
    }

    @Override
    protected void onDeleteListener(DataSourceType dataSourceType) {
    }

    /**
     * Has no body, so calling it changes nothing that getRemainTimeAsTimeFormat() returns.
     */
    public void updateRemainTime() {
    }

    /**
     * Returns the same literal on every call, whatever the lifecycle state.
     */
    public String getRemainTimeAsTimeFormat() {
        return "05:00";
    }
}

package com.samsung.android.watch.watchface.data;

import android.content.Context;

/**
 * Base of the preview models, which give fixed sample values and never start a live source, so
 * change notification needs no work. Users that add no listener hold the model with
 * increaseReference() and release it with decreaseReference(); ModelManager.cleanup() keeps the
 * model while it is referenced.
 */
public abstract class ModelPreview extends Model {
    private int mReferenceCount = 0;

    protected ModelPreview(Context context, String name) {
        super(context, name);
    }

    public void increaseReference() {
        mReferenceCount++;
    }

    public void decreaseReference() {
        mReferenceCount--;
    }

    @Override
    public boolean hasListener() {
        return mReferenceCount > 0 || super.hasListener();
    }

    @Override
    protected void onAddListener(DataSourceType type) {
    }

    @Override
    protected void onDeleteListener(DataSourceType type) {
    }

    @Override
    protected void onResume() {
    }

    @Override
    protected void onPause() {
    }

    @Override
    protected void onAmbientChanged(boolean ambient) {
    }

    @Override
    protected void onChangeNotifyRequired() {
    }

    @Override
    protected void onChangeNotifyNoLongerNeeded() {
    }
}

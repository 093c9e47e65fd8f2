/*
 * Holds a fixed monogram text for listeners. update() sets the text and notifies listeners only
 * when the stored text differs, so only the first call has an effect. The register and unregister
 * methods just toggle mIsRegistered as change notification is requested or released; create()
 * tries registering once, but the flag is set only when notification is requested and the model is
 * visible.
 */
package com.samsung.android.watch.watchface.data;

import android.content.Context;

import com.samsung.android.watch.watchface.util.WFLog;

public class ModelMonogram extends Model {

    private static final String TAG = "ModelMonogram";

    /**
     * Null until the first update(); create() sets it right away.
     */
    private String mText;

    private boolean mIsRegistered = false;

    protected ModelMonogram(Context context, String name) {
        super(context, name);
    }

    protected void create() {
        WFLog.i(TAG, "create");
        update();
        registerReceiver();
    }

    protected void destroy() {
        WFLog.i(TAG, "destroy");
        unregisterReceiver();
    }

    protected void onResume() {
    };

    protected void onPause() {
    };

    protected void onAmbientChanged(boolean inAmbientMode) {
    };

    protected void onAddListener(DataSourceType sourceType) {
    };

    protected void onDeleteListener(DataSourceType sourceType) {
    };

    public void update() {
        updateStatus();
    }

    private void updateStatus() {
        // On the first call mText is null, so the text is assigned and listeners are notified
        // once. Later calls find the same text and do nothing.
        if (!"Galaxy Watch".equals(mText)) {
            mText = "Galaxy Watch";

            notifyListeners(new DataSource(DataSourceType.MONOGRAM_TEXT),
                        new DataValue(getText()),false);
        }

    }

    @Override
    protected void onChangeNotifyRequired() {
        registerReceiver();
    }

    @Override
    protected void onChangeNotifyNoLongerNeeded() {
        unregisterReceiver();
    }

    private void registerReceiver() {
        // All three conditions must hold, so a model that is not visible when create() runs stays
        // unregistered until onChangeNotifyRequired() is called while it is visible.
        if (!mIsRegistered && isChangeNotifyRequested() && isVisible()) {
                WFLog.i(TAG, "registerReceiver");
                mIsRegistered = true;
        }
    }

    /**
     * Returns early when not registered, so repeated calls are harmless.
     */
    private void unregisterReceiver() {
        try {
            if (!mIsRegistered) {
                return;
            }
            WFLog.i(TAG, "unregisterReceiver");
            mIsRegistered = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getText() {
        return mText;
    }
}

/*
 * Builds the emergency watch face on a fixed 360 by 360 canvas: a black fill, a dial icon, an
 * emergency-call item on LTE devices only, and the date-time item. Each item is created before it
 * is added, in that order. Destroying the face also cleans up the shared model manager.
 */
package com.samsung.android.watch.watchface.emergency;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.util.Size;

import com.samsung.android.watch.watchface.IWatchfaceUpdateListener;
import com.samsung.android.watch.watchface.Watchface;
import com.samsung.android.watch.watchface.config.Target;
import com.samsung.android.watch.watchface.data.ModelDevice;
import com.samsung.android.watch.watchface.data.ModelManager;
import com.samsung.android.watch.watchface.data.ModelType;
import com.samsung.android.watch.watchface.emergency.complications.EmergencyWatchFaceDialIcon;
import com.samsung.android.watch.watchface.emergency.complications.EmergencyWatchFaceEmergencyCall;
import com.samsung.android.watch.watchface.widget.FillColorWidget;

public class EmergencyWatchface extends Watchface {
    private static final String TAG = EmergencyWatchface.class.getSimpleName();

    /**
     * Public and non-final, and read by the face items to size and center their layouts, so
     * changing it shifts every item's geometry.
     */
    public static int NATURAL_WIDTH = 360;
    public static int NATURAL_HEIGHT = 360;

    private boolean ambientMode = false;

    private ModelDevice modelDevice;

    public EmergencyWatchface(Context context, Target target, IWatchfaceUpdateListener listener) {
        super(context, new Size(NATURAL_WIDTH, NATURAL_HEIGHT), target, listener);
    }

    @Override
    public void onCreate() {
        Log.d(TAG, "onCreate: start");

        modelDevice = (ModelDevice) ModelManager.getInstance().getModel(ModelType.DEVICE);

        // Covers the whole face in black and is added to the root widget before any face item.
        FillColorWidget fillBlackBackground = new FillColorWidget();
        fillBlackBackground.setGeometry(0, 0, NATURAL_WIDTH, NATURAL_HEIGHT);
        fillBlackBackground.setColor(Color.BLACK);
        getRootWidget().add(fillBlackBackground);

        EmergencyWatchFaceDialIcon dialIcon = new EmergencyWatchFaceDialIcon(mContext, target);
        dialIcon.create();
        addFaceItem(dialIcon);

        // Devices without LTE get no emergency-call item, so the face shows only the dial icon and
        // the clock.
        if (modelDevice.isLteModel()) {
            EmergencyWatchFaceEmergencyCall emergencyCall = new EmergencyWatchFaceEmergencyCall(mContext, target);
            emergencyCall.create();
            addFaceItem(emergencyCall);
        }

        EmergencyWatchFaceDateTime dateTime = new EmergencyWatchFaceDateTime(mContext, target);
        dateTime.create();
        addFaceItem(dateTime);
    }

    @Override
    protected void onAmbientModeChanged(boolean inAmbientMode) {
        super.onAmbientModeChanged(inAmbientMode);

        if (ambientMode != inAmbientMode)
            ambientMode = inAmbientMode;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy, so the shared models are cleaned up only once the base
        // teardown has finished.
        ModelManager.getInstance().cleanup();
    }
}

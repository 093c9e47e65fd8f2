package com.samsung.android.watch.watchface.emergency.complications;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.util.Log;

import com.samsung.android.watch.watchface.R;
import com.samsung.android.watch.watchface.complicationbase.ComplicationBaseItem;
import com.samsung.android.watch.watchface.config.Target;
import com.samsung.android.watch.watchface.emergency.EmergencyWatchface;
import com.samsung.android.watch.watchface.widget.FaceWidget;
import com.samsung.android.watch.watchface.widget.ImageWidget;

/**
 * The emergency-call icon below the date line; a tap opens the emergency dialer.
 */
public class EmergencyWatchFaceEmergencyCall extends ComplicationBaseItem {
    private static final String TAG = EmergencyWatchFaceEmergencyCall.class.getSimpleName();
    private static final String ID = EmergencyWatchFaceEmergencyCall.class.getSimpleName();

    private static final int ICON_SIZE = 52;
    /**
     * Centred below the date line, which starts at y 239 and is about 45 high.
     */
    private static final Rect ICON_RECT = new Rect(
            (EmergencyWatchface.NATURAL_WIDTH - ICON_SIZE) / 2, 290,
            (EmergencyWatchface.NATURAL_WIDTH + ICON_SIZE) / 2, 290 + ICON_SIZE);

    public EmergencyWatchFaceEmergencyCall(Context context, Target target) {
        super(context, ID, target);
    }

    @Override
    protected void onCreate() {
        Log.d(TAG, "onCreate: start");
        FaceWidget base = getBaseWidget();
        base.setGeometry(0, 0, EmergencyWatchface.NATURAL_WIDTH, EmergencyWatchface.NATURAL_HEIGHT);
        super.onCreate();

        ImageWidget icon = new ImageWidget();
        icon.setGeometry(ICON_RECT.left, ICON_RECT.top, ICON_RECT.width(), ICON_RECT.height());
        icon.setImage(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.emergency_watch_face_emergency_call));
        base.add(icon);

        setComplication(Complication.EMERGENCY_CALL);
        setTapAreaRectangle(ICON_RECT);
        setScreenReaderDescription(mContext.getString(R.string.emergency_call_description));
    }
}

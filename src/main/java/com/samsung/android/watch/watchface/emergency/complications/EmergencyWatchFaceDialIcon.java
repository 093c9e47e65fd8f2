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
 * The dial icon above the time; a tap opens the phone app.
 */
public class EmergencyWatchFaceDialIcon extends ComplicationBaseItem {
    private static final String TAG = EmergencyWatchFaceDialIcon.class.getSimpleName();
    private static final String ID = EmergencyWatchFaceDialIcon.class.getSimpleName();

    private static final int ICON_SIZE = 52;
    /**
     * Centred in the space above the digits, which start at y 121.
     */
    private static final Rect ICON_RECT = new Rect(
            (EmergencyWatchface.NATURAL_WIDTH - ICON_SIZE) / 2, 56,
            (EmergencyWatchface.NATURAL_WIDTH + ICON_SIZE) / 2, 56 + ICON_SIZE);

    public EmergencyWatchFaceDialIcon(Context context, Target target) {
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
        icon.setImage(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.emergency_watch_face_dial_icon));
        base.add(icon);

        setComplication(Complication.PHONE);
        setTapAreaRectangle(ICON_RECT);
        setScreenReaderDescription(mContext.getString(R.string.compl_name_phone));
    }
}

package com.samsung.android.watch.watchface.emergency.complications;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.util.Log;

import com.samsung.android.watch.watchface.complicationbase.ComplicationBaseItem;
import com.samsung.android.watch.watchface.config.Target;
import com.samsung.android.watch.watchface.emergency.EmergencyWatchface;
import com.samsung.android.watch.watchface.widget.FaceWidget;
import com.samsung.android.watch.watchface.widget.ImageWidget;

/**
 * An icon of the emergency face, centred horizontally at the given top; a tap on it starts the
 * complication's activity.
 */
abstract class EmergencyWatchFaceIconItem extends ComplicationBaseItem {
    private static final int ICON_SIZE = 52;

    private final String mTag;
    private final Rect mIconRect;
    private final int mIconResId;
    private final Complication mComplication;
    private final int mDescriptionResId;

    EmergencyWatchFaceIconItem(Context context, String id, Target target, int iconTop, int iconResId,
                               Complication complication, int descriptionResId) {
        super(context, id, target);
        mTag = id;
        mIconRect = new Rect((EmergencyWatchface.NATURAL_WIDTH - ICON_SIZE) / 2, iconTop,
                (EmergencyWatchface.NATURAL_WIDTH + ICON_SIZE) / 2, iconTop + ICON_SIZE);
        mIconResId = iconResId;
        mComplication = complication;
        mDescriptionResId = descriptionResId;
    }

    @Override
    protected void onCreate() {
        Log.d(mTag, "onCreate: start");
        FaceWidget base = getBaseWidget();
        base.setGeometry(0, 0, EmergencyWatchface.NATURAL_WIDTH, EmergencyWatchface.NATURAL_HEIGHT);
        super.onCreate();

        ImageWidget icon = new ImageWidget();
        icon.setGeometry(mIconRect.left, mIconRect.top, mIconRect.width(), mIconRect.height());
        icon.setImage(BitmapFactory.decodeResource(mContext.getResources(), mIconResId));
        base.add(icon);

        setComplication(mComplication);
        setTapAreaRectangle(mIconRect);
        setScreenReaderDescription(mContext.getString(mDescriptionResId));
    }
}

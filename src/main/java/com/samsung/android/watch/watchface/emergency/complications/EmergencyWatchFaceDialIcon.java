package com.samsung.android.watch.watchface.emergency.complications;

import android.content.Context;

import com.samsung.android.watch.watchface.R;
import com.samsung.android.watch.watchface.config.Target;

/**
 * The dial icon above the time, in the space above the digits (which start at y 121); a tap opens
 * the phone app.
 */
public class EmergencyWatchFaceDialIcon extends EmergencyWatchFaceIconItem {
    private static final String ID = EmergencyWatchFaceDialIcon.class.getSimpleName();

    public EmergencyWatchFaceDialIcon(Context context, Target target) {
        super(context, ID, target, 56, R.drawable.emergency_watch_face_dial_icon,
                Complication.PHONE, R.string.compl_name_phone);
    }
}

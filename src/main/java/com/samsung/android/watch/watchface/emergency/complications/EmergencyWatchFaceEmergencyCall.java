package com.samsung.android.watch.watchface.emergency.complications;

import android.content.Context;

import com.samsung.android.watch.watchface.R;
import com.samsung.android.watch.watchface.config.Target;

/**
 * The emergency-call icon below the date line (which starts at y 239 and is about 45 high); a tap
 * opens the emergency dialer.
 */
public class EmergencyWatchFaceEmergencyCall extends EmergencyWatchFaceIconItem {
    private static final String ID = EmergencyWatchFaceEmergencyCall.class.getSimpleName();

    public EmergencyWatchFaceEmergencyCall(Context context, Target target) {
        super(context, ID, target, 290, R.drawable.emergency_watch_face_emergency_call,
                Complication.EMERGENCY_CALL, R.string.emergency_call_description);
    }
}

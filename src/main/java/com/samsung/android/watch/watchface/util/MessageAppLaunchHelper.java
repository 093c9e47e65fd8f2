package com.samsung.android.watch.watchface.util;

import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;

/**
 * Builds the intent that opens the messaging app: the launcher entry of the default SMS app, or,
 * when there is none, whichever app handles CATEGORY_APP_MESSAGING. It is resolved on every call,
 * so a change of the default app is followed.
 */
public class MessageAppLaunchHelper {
    private static final String TAG = "MessageAppLaunchHelper";
    private final Context mContext;

    public MessageAppLaunchHelper(Context context) {
        mContext = context;
    }

    public Intent getIntent() {
        Intent intent = null;
        String defaultSmsPackage = Telephony.Sms.getDefaultSmsPackage(mContext);
        if (defaultSmsPackage != null) {
            intent = mContext.getPackageManager().getLaunchIntentForPackage(defaultSmsPackage);
        }
        if (intent == null) {
            WFLog.i(TAG, "getIntent: no launcher entry for default sms app [" + defaultSmsPackage + "]");
            intent = Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_MESSAGING);
        }
        // Started from the watch face, which is not an Activity.
        return intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
    }
}

package com.samsung.android.watch.watchface.data;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.samsung.android.watch.watchface.util.WFLog;

/**
 * Tracks whether there are unread notifications, read from the companion helper's provider, and
 * publishes changes as NOTIFICATION_UNREAD_NOTIFICATION. The provider is observed only while
 * change notification is requested.
 */
public class ModelNotification extends Model {
    private static final String TAG = "ModelNotification";

    public static final String AUTHORITY = "com.samsung.android.watch.watchface.companionhelper.stylizertutorial.provider";
    public static final String NOTIFICATION_PATH = "notification";
    private static final String NOTIFICATION_URL = ContentResolver.SCHEME_CONTENT + "://" + AUTHORITY + "/" + NOTIFICATION_PATH;
    public static final Uri NOTIFICATION_URI = Uri.parse(NOTIFICATION_URL);
    static final String UNREAD_NOTIFICATION = "unread_notification";

    private boolean mIsRegistered = false;
    private boolean mUnreadNotification = false;

    private ContentObserver observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange) {
            updateNotification();
        }
    };

    public ModelNotification(Context context, String name) {
        super(context, name);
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
        if (!mIsRegistered) {
            WFLog.i(TAG, "registerContentObserver");
            mIsRegistered = true;
            mContext.getContentResolver().registerContentObserver(NOTIFICATION_URI, false, observer);
        }
        updateNotification();
    }

    @Override
    protected void onChangeNotifyNoLongerNeeded() {
        if (mIsRegistered) {
            WFLog.i(TAG, "unregisterContentObserver");
            mIsRegistered = false;
            mContext.getContentResolver().unregisterContentObserver(observer);
        }
    }

    /**
     * Reads the first row; no provider or no row means no unread notifications.
     */
    private void updateNotification() {
        boolean unreadNotification = false;
        try (Cursor cursor = mContext.getContentResolver().query(NOTIFICATION_URI, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                unreadNotification = cursor.getInt(cursor.getColumnIndex(UNREAD_NOTIFICATION)) != 0;
            }
        }

        if (unreadNotification != mUnreadNotification) {
            WFLog.i(TAG, "unreadNotification[" + unreadNotification + "]");
            mUnreadNotification = unreadNotification;
            notifyListeners(new DataSource(DataSourceType.NOTIFICATION_UNREAD_NOTIFICATION),
                    new DataValue(mUnreadNotification), false);
        }
    }

    public boolean getUnreadNotification() {
        return mUnreadNotification;
    }
}

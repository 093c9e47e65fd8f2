/*
 * Mirrors the state of a media controller (title, playback status and controller type) published
 * by a content provider, and passes changes to listeners. When change notification is requested,
 * registerReceiver() asks the provider to add this package as a listener, registers a
 * ContentObserver on the provider URI and requests fresh info. Each observer callback runs
 * updateStatus() on the single-thread executor; it queries the provider and notifies listeners at
 * once if the model is visible, or sets a flag that makes onResume() send all three values later.
 * Every provider call and query goes through the same executor, so they run in the order they were
 * queued.
 */
package com.samsung.android.watch.watchface.data;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.media.session.PlaybackState;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.samsung.android.watch.watchface.R;
import com.samsung.android.watch.watchface.util.WFLog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ModelMediaController extends Model {

    private static final String TAG = "ModelMediaController";

    /**
     * Set when a value changed while the model was not visible. onResume() clears it after sending
     * all values.
     */
    private boolean notifyOnResume = false;
    private boolean mIsRegistered = false;
    private String mTitle = "";
    /**
     * A single worker thread, so provider calls and status queries never overlap and run in queue
     * order.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    /**
     * Starts at 0; updateStatus() uses -1 when the provider returns no row.
     */
    private int mStatus = 0;
    public static final int TYPE_CONTROLLER_ACTIVATED = 1;
    public static final int TYPE_CONTROLLER_DEACTIVATED = 2;
    /**
     * Holds one of the TYPE_CONTROLLER_* constants or whatever type the provider reports.
     */
    private int mType = TYPE_CONTROLLER_DEACTIVATED;

    // Actions to be communicated with StylizerTutorial
    public static final String ACTION_PLAY = "playMedia";
    public static final String ACTION_PAUSE = "pauseMedia";
    public static final String ACTION_STOP = "stopMedia";
    private static final String ACTION_REQUEST_MEDIA_INFO = "requestMediaInfo";
    private static final String ACTION_ADD_LISTENER_TO_MEDIA_PLAY = "addListenerToMediaPlay";
    private static final String ACTION_REMOVE_LISTENER_TO_MEDIA_PLAY = "removeListenerToMediaPlay";

    // Keys for Media controller provider communication
    private static final String MEDIA_CONTROLLER_STATUS_KEY = "status";
    private static final String MEDIA_CONTROLLER_TYPE_KEY = "type";
    private static final String MEDIA_CONTROLLER_TITLE_KEY = "title";

    private static final String AUTHORITY = "com.samsung.android.watch.watchface"
            + ".companionhelper.stylizertutorial.provider";
    /**
     * The URI joins the authority with the media_controller path. Queries, provider calls and the
     * observer all use it.
     */
    private static final String MEDIA_CONTROLLER_URL = "content://" + AUTHORITY
            + "/media_controller";
    private static final Uri MEDIA_CONTROLLER_URI = Uri.parse(MEDIA_CONTROLLER_URL);
    private static final String MEDIA_CONTROLLER_CONTENT_PATH = "media_controller";

    protected ModelMediaController(Context context, String name) {
        super(context, name);
    }

    protected void create() {
        super.create();
        WFLog.i(TAG, "create");
    }

    protected void destroy() {
        WFLog.i(TAG, "destroy");
        super.destroy();
    }

    /**
     * Synchronized with updateStatus(), so the flag cannot be changed by the worker thread while
     * onResume() is reading and clearing it.
     */
    protected synchronized void onResume() {
        if (notifyOnResume) {
            notifyOnResume = false;
            notifyListeners(new DataSource(DataSourceType.MEDIACONTROLLER_TITLE),
                    new DataValue(getTitle()),false);
            notifyListeners(new DataSource(DataSourceType.MEDIACONTROLLER_STATUS),
                    new DataValue(getStatus()),false);
            notifyListeners(new DataSource(DataSourceType.MEDIACONTROLLER_TYPE),
                    new DataValue(getType()),false);
        }
    };

    protected void onPause() {
    };

    protected void onAmbientChanged(boolean inAmbientMode) {
    };

    protected void onAddListener(DataSourceType sourceType) {
    };

    protected void onDeleteListener(DataSourceType sourceType) {
    };

    /**
     * Only queues the request on the executor; this method reads no reply.
     */
    private void updateForce() {
        callActionToContentResolver(ACTION_REQUEST_MEDIA_INFO, null);
    }

    private synchronized void updateStatus() {
        WFLog.i(TAG, "updateStatus# query to content resolver");

        // Defaults used when the cursor is null or empty. For example, an empty result gives type
        // 2 (deactivated), status -1 and an empty title.
        int status = -1;
        int type = TYPE_CONTROLLER_DEACTIVATED;
        String title = "";

        try (Cursor cursor = mContext.getContentResolver().query(MEDIA_CONTROLLER_URI, null,
                null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                type = cursor.getInt(cursor.getColumnIndex(MEDIA_CONTROLLER_TYPE_KEY));
                status = cursor.getInt(cursor.getColumnIndex(MEDIA_CONTROLLER_STATUS_KEY));
                // The title column is read only when the controller is not deactivated; otherwise
                // the title stays "".
                if (type != TYPE_CONTROLLER_DEACTIVATED) {
                    title = cursor.getString(cursor.getColumnIndex(MEDIA_CONTROLLER_TITLE_KEY));
                }
            }
        }

        WFLog.i(TAG, "updateStatus# result status: " + status + " type: " + type);
        WFLog.si(TAG, " title: " + title);

        // Each field is compared on its own. A visible model notifies only the changed fields,
        // while a hidden model just sets the flag, and onResume() then sends all three values.
        if (type != mType) {
            mType = type;
            if (isVisible()) {
                notifyListeners(new DataSource(DataSourceType.MEDIACONTROLLER_TYPE),
                        new DataValue(getType()),false);
            } else {
                notifyOnResume = true;
            }
        }
        if (status != mStatus) {
            mStatus = status;
            if (isVisible()) {
                notifyListeners(new DataSource(DataSourceType.MEDIACONTROLLER_STATUS),
                        new DataValue(getStatus()),false);
            } else {
                notifyOnResume = true;
            }
        }
        // A null title from the cursor is ignored and the previous title is kept.
        if (title != null && !title.equals(mTitle)) {
            mTitle = title;
            if (isVisible()) {
                notifyListeners(new DataSource(DataSourceType.MEDIACONTROLLER_TITLE),
                        new DataValue(getTitle()),false);
            } else {
                notifyOnResume = true;
            }
        }
    }

    @Override
    protected void onChangeNotifyRequired() {
        WFLog.i(TAG, "onChangeNotifyRequired");
        registerReceiver();
    }

    @Override
    protected void onChangeNotifyNoLongerNeeded() {
        unregisterReceiver();
    }

    /**
     * mIsRegistered prevents registering twice. Nothing happens unless change notification has
     * been requested. The add-listener call is queued before the observer is registered and the
     * info request is queued after it, and the executor runs the two in that order.
     */
    private void registerReceiver() {
        if (!mIsRegistered) {
            if (isChangeNotifyRequested()) {
                WFLog.i(TAG, "registerReceiver");
                mIsRegistered = true;

                callActionToContentResolver(ACTION_ADD_LISTENER_TO_MEDIA_PLAY,
                        mContext.getPackageName());
                mContext.getContentResolver().registerContentObserver(MEDIA_CONTROLLER_URI, false,
                        contentObserver);

                updateForce();
            }

        }
    }

    /**
     * Clears the flag first, so a later registerReceiver() can register again. Any exception from
     * removing the observer is caught and printed.
     */
    private void unregisterReceiver() {
        try {
            if (!mIsRegistered) {
                return;
            }

            WFLog.i(TAG, "unregisterReceiver");
            mIsRegistered = false;

            callActionToContentResolver(ACTION_REMOVE_LISTENER_TO_MEDIA_PLAY,
                    mContext.getPackageName());
            mContext.getContentResolver().unregisterContentObserver(contentObserver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Callbacks arrive on the main looper. Each change queues updateStatus() on the one shared
     * executor, so close changes run one after another.
     */
    private final ContentObserver contentObserver = new ContentObserver(
            new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            mExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    updateStatus();
                }
            });
        }
    };

    /**
     * Each call is queued on the shared executor and returns immediately. Separate calls run in
     * the order they were made.
     */
    public void callActionToContentResolver(String action) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    mContext.getContentResolver().call(MEDIA_CONTROLLER_URI, action, null, null);
                } catch (IllegalArgumentException e) {
                    // The provider's app is not installed. An uncaught throw here would end the process.
                    WFLog.e(TAG, "call failed : " + e.getMessage());
                }
            }
        });
    }

    /**
     * Same as the single-argument form, but also passes message as the call's argument; this class
     * passes its own package name.
     */
    public void callActionToContentResolver(String action, String message) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    mContext.getContentResolver().call(MEDIA_CONTROLLER_URI, action, message, null);
                } catch (IllegalArgumentException e) {
                    // The provider's app is not installed. An uncaught throw here would end the process.
                    WFLog.e(TAG, "call failed : " + e.getMessage());
                }
            }
        });
    }

    public String getTitle() {
        return mTitle;
    }

    public int getStatus() {
        return mStatus;
    }

    public int getType() {
        return mType;
    }

    /**
     * Uses the resource string when the title is null or empty. For example, title "Song" with
     * STATE_PLAYING gives "Song, Playing", and any status other than playing or paused adds
     * nothing, giving "Song".
     */
    public String getScreenReaderDescription() {
        String description = mContext.getString(R.string.compl_name_media_controller);

        if (mTitle != null && !mTitle.isEmpty()) {
            description = mTitle;

            if (mStatus == PlaybackState.STATE_PLAYING) {
                description += ", Playing";
            } else if (mStatus == PlaybackState.STATE_PAUSED) {
                description += ", Paused";
            }
        }

        return description;
    }
}

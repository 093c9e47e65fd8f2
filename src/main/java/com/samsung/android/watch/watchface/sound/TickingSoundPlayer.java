/*
 * Plays a watch-ticking sound once per second, or as one looping sample, from WAV assets in a
 * separate resource package, but only while a boolean setting read from a content provider is on.
 * prepare() starts the ready monitor and a one-thread executor, queues a settings query and
 * registers an observer on the same URI. The query runs on the executor and posts its result to a
 * main-looper handler, and only a change to ENABLED builds the SoundPool and starts loading
 * tracks. The caller drives play() with the current time, and nothing sounds until every loaded
 * track reports success. unprepare() releases the pool, then the observer, the executor and the
 * monitor.
 */
package com.samsung.android.watch.watchface.sound;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.database.ContentObserver;
import android.database.Cursor;
import android.icu.util.Calendar;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.samsung.android.watch.watchface.util.SystemReadyMonitor;
import com.samsung.android.watch.watchface.util.WFLog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TickingSoundPlayer implements SystemReadyMonitor.StateChangedListener{
    private static final String TAG = "TickingSoundPlayer";

    public static final String TICKING_SOUND_RESOURCE_PACKAGE = "com.samsung.android.watch.watchface.tickingsound";

    public static final String FILENAME_3600BPH_1SEC_TICK = "3600BPH_1sec_Tick.wav";
    public static final String FILENAME_3600BPH_1SEC_TOCK = "3600BPH_1sec_Tock.wav";
    public static final String FILENAME_24000BPH_1SEC = "24000BPH_1sec.wav";
    public static final String FILENAME_36000BPH_1SEC = "36000BPH_1sec.wav";
    public static final String FILENAME_18000BPH_1SEC = "18000BPH_1sec.wav";

    private ExecutorService executorService;
    /**
     * id is the sample id returned by SoundPool.load, ready is set by the load-complete listener,
     * and streamId holds the last stream started by play until stop clears it.
     */
    private static class Track {
        public int id = 0;
        public boolean ready = false;
        public int streamId = 0;
    }
    private SoundPool soundPool = null;
    Track[] tracks = null;
    /**
     * Reset to false by loadResources and recomputed by the listener on each load completion.
     */
    private boolean allReady = false;
    /**
     * Last second for which play acted, so later calls in the same second do nothing; -1 differs
     * from any second value 0 to 59, so the first call always counts.
     */
    private int playedSec = -1;

    Context context;
    Context resourceContext = null;
    private Type type;

    ContentObserver tickingSoundObserver = null;

    boolean tickingSoundObserverRegistered = false;

    private SystemReadyMonitor systemReadyMonitor;

    private static final int MESSAGE_TICKING_SOUND_STATE = 1;
    private TickingSoundState tickingSoundState = TickingSoundState.UNKNOWN;
    /**
     * Runs on the main looper, so query results from the worker thread and observer callbacks are
     * applied on the main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            if (message.what == MESSAGE_TICKING_SOUND_STATE) {
                onUpdateTickingSoundState((TickingSoundState) message.obj);
            }
        }
    };

    private TickingSoundCheckRunnable tickingSoundCheckRunnable = null;
    private SoundPoolOnLoadCompleteListener onLoadCompleteListener = new SoundPoolOnLoadCompleteListener();

    /**
     * Only BPH_24000 overrides looping to true, so play starts it once with infinite looping and
     * it runs until stop.
     */
    public enum Type {
        BPH_3600_TICK_TOCK,
        BPH_18000,
        BPH_24000 {
            @Override
            public boolean looping() {
                return true;
            }
        },
        BPH_36000;

        public boolean looping() {
            return false;
        }
    }

    public TickingSoundPlayer(Context context, Type type) {
        this.context = context;
        this.type = type;
        systemReadyMonitor = new SystemReadyMonitor(context, this);
        WFLog.i(TAG, "type:" + type);
        try {
            // If the resource package is missing, resourceContext stays null, loadResources
            // returns without creating tracks, and play then always returns early.
            resourceContext = context.createPackageContext(TICKING_SOUND_RESOURCE_PACKAGE, 0);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        tickingSoundObserver = new ContentObserver(handler) {
            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                updateTickingSoundState();
            }
        };
    }

    public void prepare() {
        WFLog.i(TAG, "prepare");

        systemReadyMonitor.create();

        // Created only when null, so a prepare after unprepare gets a fresh executor; the single
        // thread runs queries one at a time in order.
        if (executorService == null) {
            executorService =
                    new ThreadPoolExecutor(1, 1, 60L, TimeUnit.SECONDS, new LinkedBlockingDeque<Runnable>());
        }

        // The query result arrives later through the handler, so the check below sees only the
        // state set by an earlier query.
        updateTickingSoundState();

        if (tickingSoundState == TickingSoundState.ENABLED) {
            createSoundPool();
            // Drops the samples of any earlier load so their ids do not pile up in the pool.
            unloadResources();
            loadResources();
        }
        registerTickingSoundObserver();
    }

    private void createSoundPool() {
        if (soundPool == null) {
            // With one stream at most, only one sample sounds at a time.
            soundPool = new SoundPool.Builder()
                    .setMaxStreams(1)
                    .setAudioAttributes(new AudioAttributes.Builder()
                            .setFlags(AudioAttributes.FLAG_AUDIBILITY_ENFORCED)
                            .build()
                    ).build();

            // The same listener object is reused across pools, and unprepare left it marked
            // destroyed.
            onLoadCompleteListener.destroyed = false;
            soundPool.setOnLoadCompleteListener(onLoadCompleteListener);
        }
    }

    public void unprepare() {
        WFLog.i(TAG, "unprepare");

        if (soundPool != null) {
            // Set before release so late load callbacks for this pool are ignored.
            onLoadCompleteListener.destroyed = true;
            unloadResources();
            soundPool.release();
            soundPool = null;
        }

        unregisterTickingSoundObserver();

        if (executorService != null) {
            executorService.shutdown();
            executorService = null;
        }

        systemReadyMonitor.destroy();
    }

    private void registerTickingSoundObserver() {
        if (!tickingSoundObserverRegistered) {
            tickingSoundObserverRegistered = true;
            context.getContentResolver().registerContentObserver(URI, false, tickingSoundObserver);
        }
    }

    private void unregisterTickingSoundObserver() {
        if (tickingSoundObserverRegistered) {
            tickingSoundObserverRegistered = false;
            context.getContentResolver().unregisterContentObserver(tickingSoundObserver);
        }
    }

    public void play(Calendar time) {
        play(time.get(Calendar.SECOND), time.get(Calendar.MILLISECOND));
    }

    /**
     * Checks are applied in order: an UNKNOWN state with the system not ready only asks the
     * monitor to refresh; after that it needs loaded tracks, every load finished, and the setting
     * ENABLED.
     */
    public void play(int sec, int millis) {
        if (tickingSoundState == TickingSoundState.UNKNOWN) {
            if (!systemReadyMonitor.isSystemReady()) {
                systemReadyMonitor.updateSystemReadyState();
                return;
            }
        }

        if (tracks == null) {
            return;
        }

        if (!allReady) {
            return;
        }

        if (tickingSoundState != TickingSoundState.ENABLED) {
            return;
        }
        // Sound comes only on the first call of a new second, and only if that call is within its
        // first 100 ms; for example, 12.050 plays and 12.500 is ignored, but a first call at
        // 13.300 marks 13 as played with no sound, so that tick is skipped.
        if (sec != playedSec) {
            playedSec = sec;
            if (millis < 100) {
                int trackToPlay = 0;
                if (tracks.length == 2) {
                    // Tick-tock alternates: even seconds play track 0 (tick), odd seconds play
                    // track 1 (tock).
                    trackToPlay = sec % 2;
                }
                if (type.looping()) {
                    // The loop is started once; streamId stays nonzero until stop resets it, so
                    // later seconds do not start another stream.
                    if (tracks[trackToPlay].streamId == 0) {
                        tracks[trackToPlay].streamId = soundPool.play(
                                tracks[trackToPlay].id, 1.0f, 1.0f, 2, -1, 1.0f);
                    }
                } else {
                    // Loop count 0 plays the sample once per call.
                    tracks[trackToPlay].streamId = soundPool.play(
                            tracks[trackToPlay].id, 1.0f, 1.0f, 2, 0, 1.0f);
                }
            }
        }
    }

    /**
     * Stops every recorded stream and zeroes its id, so a looping track restarts on the next
     * qualifying play call.
     */
    public void stop() {
        if (tracks == null) {
            return;
        }
        for (int i = 0; i < tracks.length; i++) {
            if (tracks[i].streamId != 0) {
                soundPool.stop(tracks[i].streamId);
                tracks[i].streamId = 0;
            }
        }
    }

    private void loadResources() {
        if (resourceContext == null) {
            WFLog.e(TAG, "TickingSoundResource context not found!!");
            return;
        }
        // play stays silent until the listener has seen every new track load successfully.
        allReady = false;
        if (type == Type.BPH_3600_TICK_TOCK) {
            tracks = new Track[2];
            tracks[0] = new Track();
            tracks[1] = new Track();
            tracks[0].id = loadResource(FILENAME_3600BPH_1SEC_TICK);
            tracks[1].id = loadResource(FILENAME_3600BPH_1SEC_TOCK);
        } else {
            tracks = new Track[1];
            tracks[0] = new Track();
            String resourceFilename = null;
            if (type == Type.BPH_18000) {
                resourceFilename = FILENAME_18000BPH_1SEC;
            } else if (type == Type.BPH_24000) {
                resourceFilename = FILENAME_24000BPH_1SEC;
            } else if (type == Type.BPH_36000) {
                resourceFilename = FILENAME_36000BPH_1SEC;
            }
            // A type matching no branch leaves the track id at 0.
            if (resourceFilename != null && !resourceFilename.isEmpty()) {
                tracks[0].id = loadResource(resourceFilename);
            }
        }
    }

    /**
     * SoundPool.load returns the sample id at once while decoding goes on, and completion arrives
     * later in onLoadComplete.
     */
    private int loadResource(String resourceFilename) {
        AssetFileDescriptor afd = null;
        try {
            afd = resourceContext.getAssets().openFd(resourceFilename);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        int soundId = soundPool.load(afd, 1);
        try {
            afd.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return soundId;
    }

    private void unloadResources() {
        if (tracks != null) {
            for (int i = 0; i < tracks.length; i++) {
                soundPool.unload(tracks[i].id);
                // Setting tracks to null makes play and stop return early until loadResources runs
                // again.
                tracks[i] = null;
            }
            tracks = null;
        }
    }

    // 시스템 변경사항 (사용자 tickingSound 옵션 등) 처리
    private void updateTickingSoundState() {
        // Ignored before prepare, after unprepare, and while the system is not ready;
        // onStateChanged calls this again when the monitor reports a change.
        if (executorService == null) {
            return;
        }

        if (!systemReadyMonitor.isSystemReady()) {
            return;
        }

        if (tickingSoundCheckRunnable == null) {
            // Created once and reused for every query.
            tickingSoundCheckRunnable = new TickingSoundCheckRunnable(context, handler);
        }
        executorService.execute(tickingSoundCheckRunnable);
    }

    private void onUpdateTickingSoundState(TickingSoundState nextState) {
        // Reloading happens only on a change to ENABLED. Any other state keeps the pool and tracks,
        // stops what is playing (a looping stream included), and play simply returns.
        if (tickingSoundState != nextState) {
            WFLog.i(TAG, "TickingSoundState changed [" + tickingSoundState + "] -> [" + nextState + "]");
            tickingSoundState = nextState;
            if (tickingSoundState == TickingSoundState.ENABLED) {
                createSoundPool();
                unloadResources();
                loadResources();
            } else {
                stop();
            }
        }
    }

    /**
     * Called by SystemReadyMonitor, which lets a query skipped while the system was not ready run
     * now.
     */
    @Override
    public void onStateChanged() {
        updateTickingSoundState();
    }

    private class SoundPoolOnLoadCompleteListener implements SoundPool.OnLoadCompleteListener {
        public boolean destroyed = false;

        @Override
        public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
            WFLog.i(TAG, "sampleId:" + sampleId + " status:" + status + " destroyed:" + destroyed);
            if (destroyed) {
                return;
            }
            // Callbacks from a pool other than the current one are dropped.
            if (TickingSoundPlayer.this.soundPool != soundPool) {
                return;
            }
            // Recomputed over all tracks on each callback; a load with nonzero status leaves its
            // track not ready, so allReady stays false and play stays silent.
            boolean allReady = true;
            for (int i = 0; i < tracks.length; i++) {
                if (tracks[i].id == sampleId && status == 0) {
                    tracks[i].ready = true;
                }
                if (tracks[i].ready == false) {
                    allReady = false;
                }
            }

            TickingSoundPlayer.this.allReady = allReady;
        }
    }

    /**
     * Stays UNKNOWN until a query returns a row.
     */
    private enum TickingSoundState {
        UNKNOWN, DISABLED, ENABLED,;
    }

    /**
     * Runs on the executor thread; a null or empty cursor yields UNKNOWN, and otherwise the
     * CONTENT_PATH column of the first row gives ENABLED when it equals "true" and DISABLED for
     * any other value.
     */
    private static class TickingSoundCheckRunnable implements Runnable {
        private Context context;
        private Handler handler;
        public TickingSoundCheckRunnable(Context context, Handler handler) {
            this.context = context;
            this.handler = handler;
        }

        @Override
        public void run() {
            TickingSoundState nextState = TickingSoundState.UNKNOWN;

            Cursor cursor = context.getContentResolver().query(URI, null, null, null, null);
            if (cursor == null) {
                WFLog.e(TAG, "cursor is null!!");
            }
            else if (cursor.moveToFirst()) {
                int columnIndexId = cursor.getColumnIndex(CONTENT_PATH);
                WFLog.d(TAG,"data from url: id = " + columnIndexId + ", settingVal = " + cursor.getString(columnIndexId));
                if (cursor.getString(columnIndexId).equals("true")) {
                    nextState = TickingSoundState.ENABLED;
                } else {
                    nextState = TickingSoundState.DISABLED;
                }
            } else {
                WFLog.e(TAG,"cursor.moveToFirst failed!!");
            }
            if (cursor != null) {
                cursor.close();
            }

            // The result is sent to the main-looper handler, which applies it in
            // onUpdateTickingSoundState.
            handler.sendMessage(handler.obtainMessage(MESSAGE_TICKING_SOUND_STATE, nextState));
        }
    }

    /**
     * Builds the settings URI, which is used both for the query and for the observer registration;
     * the observer does not watch descendants, so it reacts only to this exact URI.
     */
    public static final String AUTHORITY = "com.samsung.android.watch.watchface.tickingsound.setting.provider";
    public static final String CONTENT_PATH = "settings";
    static final String URL = "content://" + AUTHORITY + "/" + CONTENT_PATH;
    static final Uri URI = Uri.parse(URL);
}

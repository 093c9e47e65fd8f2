/*
 * Runs a local start/stop/reset timer and publishes its elapsed time, both whole and split into
 * hour, minute, second and millisecond parts. start() schedules a java.util.Timer task every 190
 * ms. The task computes the elapsed time on the timer thread and posts it to a main-looper
 * handler, which stores the parts that changed and notifies listeners for them while visible.
 * stop() freezes the elapsed time and pushes the values once, and reset() zeroes everything.
 * create() must run before start(), because start() schedules on the Timer that create() builds
 * and destroy() discards.
 */
package com.samsung.android.watch.watchface.data;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.samsung.android.watch.watchface.util.WFLog;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class ModelTachymeter extends Model {
    private static final String TAG = "ModelTachymeter";
    public interface TachymeterStatus {
        int RESETED = 0;
        int STARTED = 1;
        int STOPPED = 2;
    }

    private static final int MSG_NOTIFY = 1;

    private int tachymeterStatus =  TachymeterStatus.RESETED;
    /**
     * Origin on the SystemClock.elapsedRealtime() clock; restarting from STOPPED shifts it back by
     * the time already elapsed.
     */
    private long start;
    private long now;

    /**
     * -1 until the first start(); reset() sets it to 0, not -1.
     */
    private long elapsedTime = -1L;

    /**
     * The split parts are written by the handler and by reset() on the main looper. milliseconds
     * holds 0 to 999 within the current second.
     */
    private long milliseconds = 0;
    private long second = 0;
    private long minute = 0;
    private long hour = 0;

    private Timer timer;
    private TimerTask timerTask;

    /**
     * Creates this Model
     */
    protected ModelTachymeter(Context context, String name) {
        super(context, name);
    }

    @Override
    protected void create() {
        timer = new Timer();
    }

    @Override
    protected void destroy() {
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }

        // Drops a sample already posted, so no notification arrives after destroy from a pending
        // message.
        timeUpdateHandler.removeMessages(MSG_NOTIFY);
    }

    /**
     * True whenever time has been recorded, started or stopped; only RESETED gives false.
     */
    public boolean isTachymeterRunning() {
        return (tachymeterStatus == TachymeterStatus.STARTED) || (tachymeterStatus == TachymeterStatus.STOPPED);
    }

    public boolean isTachymeterStarted() {
        return (tachymeterStatus == TachymeterStatus.STARTED);
    }

    public long getElapsedTime() {
        return elapsedTime;
    }

    public int getTachymeterStatus() {
        return tachymeterStatus;
    }

    /**
     * A repeated call while started returns at once, so the origin is never moved mid-run.
     */
    public void start() {
        if (tachymeterStatus == TachymeterStatus.STARTED)
            return;

        now = SystemClock.elapsedRealtime();
        if (tachymeterStatus == TachymeterStatus.RESETED) {
            start = now;
            elapsedTime = 0;
        } else if (tachymeterStatus == TachymeterStatus.STOPPED) {
            // Example: stopped at 5000 ms elapsed, start becomes now - 5000, so the next sample
            // continues from 5000.
            start = now - elapsedTime;
        }

        WFLog.d(TAG, "start = " + start + ", elapseSeconds = " + elapsedTime);

        tachymeterStatus = TachymeterStatus.STARTED;
        notifyListeners(new DataSource(DataSourceType.TACHYMETER_STATUS),
                new DataValue(getTachymeterStatus()), true);


        // Cancels a task left from an earlier start, so only one task feeds the handler.
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }

        timerTask = new TimerTask() {
            @Override
            public void run() {
                // A run already under way when stop() or reset() changes the status returns here
                // without sampling.
                if (!isTachymeterStarted())
                    return;

                now = SystemClock.elapsedRealtime();

                elapsedTime =  now - start;

                // At most one MSG_NOTIFY is pending. If the main thread falls behind, extra
                // samples are skipped rather than queued.
                if (!timeUpdateHandler.hasMessages(MSG_NOTIFY)) {
                    Message msg = timeUpdateHandler.obtainMessage();
                    msg.what = MSG_NOTIFY;
                    // Boxed as a Long; the handler casts it back to long.
                    msg.obj = elapsedTime;
                    timeUpdateHandler.sendMessage(msg);
                }


            }
            };

        timer.schedule(timerTask, 0, 190);
        // Besides the scheduled runs on the timer thread, run() is also called directly on the
        // calling thread, so a sample is computed without waiting for the timer thread.
        timerTask.run();

    }

    public void stop() {
        if (tachymeterStatus != TachymeterStatus.STARTED)
            return;

        tachymeterStatus = TachymeterStatus.STOPPED;

        now = SystemClock.elapsedRealtime();

        // Final elapsed time, taken at the moment of the stop.
        elapsedTime = now - start;
        WFLog.d(TAG, "stop:elapseSeconds = " + elapsedTime);

        timerTask.cancel();
        timerTask = null;

        notifyListeners(new DataSource(DataSourceType.TACHYMETER_ELAPSE_TIME),
                new DataValue(elapsedTime), true);

        // The split parts are the ones stored by the last handled sample; they are not recomputed
        // from the elapsedTime frozen above.
        notifyListeners(new DataSource(DataSourceType.TACHYMETER_MILLISECOND),
                new DataValue(milliseconds), true);
        notifyListeners(new DataSource(DataSourceType.TACHYMETER_SECOND),
                new DataValue(second), true);
        notifyListeners(new DataSource(DataSourceType.TACHYMETER_MINUTE),
                new DataValue(minute), true);
        notifyListeners(new DataSource(DataSourceType.TACHYMETER_HOUR),
                new DataValue(hour), true);

        notifyListeners(new DataSource(DataSourceType.TACHYMETER_STATUS),
                new DataValue(getTachymeterStatus()), true);

        notifyListeners(new DataSource(DataSourceType.TACHYMETER_HOUR_0_11_MINUTE),
                new DataValue(getHour011Minute()), false);
        notifyListeners(new DataSource(DataSourceType.TACHYMETER_MINUTE_SECOND),
                new DataValue(getMinuteSecond()), false);
    }

    public void startStopToggle() {
        if (tachymeterStatus != TachymeterStatus.STARTED)
            start();
        else
            stop();
    }

    public void reset() {
        if (tachymeterStatus == TachymeterStatus.RESETED)
            return;

        tachymeterStatus = TachymeterStatus.RESETED;

        // Clears now as well, and zeroes the split parts here, because the handler only writes
        // them when a sample arrives.
        start = now = 0;
        elapsedTime = 0;
        milliseconds = second = minute = hour = 0;

        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        // Drops a sample already posted by the timer thread so it does not write its time back.
        timeUpdateHandler.removeMessages(MSG_NOTIFY);


        notifyListeners(new DataSource(DataSourceType.TACHYMETER_STATUS),
                new DataValue(getTachymeterStatus()), true);
    }

    public long getHour() {
        return hour;
    }

    /**
     * The hour on a 12-hour dial: 12 maps to 0 and 13 to 1.
     */
    public long getHour011() {
        return hour % 12;
    }

    /**
     * Example: hour 13 and minute 30 give 1 + 0.5 = 1.5, the hour-hand position on a 12-hour dial.
     */
    public float getHour011Minute() {
        return getHour011() + (float) minute / 60;
    }

    public long getMinute() {
        return minute;
    }

    /**
     * Example: minute 2 and second 30 give 2.5.
     */
    public float getMinuteSecond() {
        return minute + (float)second / 60;
    }

    /**
     * Example: second 3 and milliseconds 456 give 3.456.
     */
    public float getSecondMillisecond() {return second + (float)milliseconds / 1000; }

    @Override
    protected void onResume() {

    }

    @Override
    protected void onPause() {

    }

    @Override
    protected void onAddListener(DataSourceType dataSourceType) {

    }

    @Override
    protected void onDeleteListener(DataSourceType dataSourceType) {

    }

    @Override
    protected void onChangeNotifyRequired() {

    }

    @Override
    protected void onChangeNotifyNoLongerNeeded() {

    }

    @Override
    protected void onAmbientChanged(boolean inAmbientMode) {

    }

    /**
     * Runs on the main looper and receives samples posted from the timer thread.
     */
    private Handler timeUpdateHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case MSG_NOTIFY:
                    long elapsedTime = (long)msg.obj;
                    // Example: 3723456 ms splits into 1 hour, 2 minutes, 3 seconds and 456 ms,
                    // each part taken from what is left after the larger ones.
                    long nextHour = TimeUnit.MILLISECONDS.toHours(elapsedTime);
                    long nextMinute = TimeUnit.MILLISECONDS.toMinutes(elapsedTime - TimeUnit.HOURS.toMillis(nextHour));
                    long nextSecond = TimeUnit.MILLISECONDS.toSeconds(elapsedTime - TimeUnit.HOURS.toMillis(nextHour) - TimeUnit.MINUTES.toMillis(nextMinute));
                    long nextMillisecond = TimeUnit.MILLISECONDS.toMillis(elapsedTime - TimeUnit.HOURS.toMillis(nextHour) - TimeUnit.MINUTES.toMillis(nextMinute) - TimeUnit.SECONDS.toMillis(nextSecond));

                    notifyListeners(new DataSource(DataSourceType.TACHYMETER_ELAPSE_TIME),
                            new DataValue(elapsedTime), false);

                    // Only parts that differ from the stored ones are written and notified, so the
                    // hour listeners fire about once an hour.
                    boolean isNextMillisecond = false;
                    boolean isNextSecond = false;
                    boolean isNextMinute = false;
                    boolean isNextHour = false;
                    if (milliseconds != nextMillisecond) {
                        milliseconds = nextMillisecond;
                        isNextMillisecond = true;
                    }
                    if (second != nextSecond) {
                        second = nextSecond;
                        isNextSecond = true;
                    }
                    if (minute != nextMinute) {
                        minute = nextMinute;
                        isNextMinute = true;
                    }
                    if (hour != nextHour) {
                        hour = nextHour;
                        isNextHour = true;
                    }

                    // The parts are stored even while hidden, but their notifications are sent
                    // only while visible. The elapsed-time notification above is always sent.
                    if (isVisible()) {
                        if (isNextMillisecond) {
                            notifyListeners(new DataSource(DataSourceType.TACHYMETER_MILLISECOND),
                                    new DataValue(milliseconds), false);
                        }

                        if (isNextSecond) {
                            notifyListeners(new DataSource(DataSourceType.TACHYMETER_SECOND),
                                    new DataValue(second), false);
                        }

                        if (isNextMinute) {
                            notifyListeners(new DataSource(DataSourceType.TACHYMETER_MINUTE),
                                    new DataValue(minute), false);

                            notifyListeners(new DataSource(DataSourceType.TACHYMETER_MINUTE_SECOND),
                                    new DataValue(getMinuteSecond()), false);
                        }

                        if (isNextHour){
                            notifyListeners(new DataSource(DataSourceType.TACHYMETER_HOUR),
                                    new DataValue(hour), false);

                            notifyListeners(new DataSource(DataSourceType.TACHYMETER_HOUR_0_11_MINUTE),
                                    new DataValue(getHour011Minute()), false);
                        }
                    }

                    break;

                default:
                    break;
            }
        }
    };
}

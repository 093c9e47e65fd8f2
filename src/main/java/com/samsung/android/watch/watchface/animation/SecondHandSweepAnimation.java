/*
 * Drives a continuously sweeping second hand. start fixes a reference time on the elapsed-realtime
 * clock, and each tick reports an angle that grows by 360 degrees every 60 seconds since that
 * reference. Ticks are handler messages that each schedule the next, aligned to multiples of the
 * update period. stop ends the chain by clearing the started flag and removing pending messages.
 */
package com.samsung.android.watch.watchface.animation;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

/**
 * Second hand sweep animator.
 */
public class SecondHandSweepAnimation {

    private static final float ANGLE = 360f;
    private static final int DURATION = 60000; //60 sec

    private static final int MSG_ANIMATION_TICK = 1;

    private int targetFps = 20;
    /**
     * 50 ms at the default 20 fps; because of integer division, 30 fps gives 33 ms.
     */
    private long animationUpdateRateMs = TimeUnit.SECONDS.toMillis(1) / targetFps;

    private AngleChangedListener angleChangedListener = null;
    private boolean isStarted = false;

    private long startTimeInMillis = 0;
    private long currentTimeInMillis = 0;

    /**
     * Created without a looper argument, so it binds to the looper of the thread that builds this
     * object, and ticks run there.
     */
    private AnimationHandler animationHandler = new AnimationHandler(this);

    private class AnimationHandler extends Handler {

        private final WeakReference<SecondHandSweepAnimation> weakReference;

        public AnimationHandler(SecondHandSweepAnimation reference)
        {
            weakReference = new WeakReference<>(reference);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_ANIMATION_TICK:
                    // The time is read when the message is handled, so the angle follows the
                    // actual delivery time, not the scheduled one.
                    currentTimeInMillis = SystemClock.elapsedRealtime();
                    onAnimationTick();
                    break;
            }
        }
    }

    public interface AngleChangedListener {
        void onAngleChanged(float angle);
    }

    /**
     * Default constructor will create animator running at 20 fps.
     */
    public SecondHandSweepAnimation() {

    }

    /**
     * Use this constructor instead default to set your own fps
     * Maximum value is 30
     */
    public SecondHandSweepAnimation(int targetFps) {

        final int MIN_FPS = 1;
        final int MAX_FPS = 30;

        // Clamped to the range 1 to 30; a value of 0 or below becomes 1, which keeps the division
        // below from dividing by zero.
        if (targetFps < MIN_FPS) {
            targetFps = MIN_FPS;
        } else if (targetFps > MAX_FPS) {
            targetFps = MAX_FPS;
        }

        this.targetFps = targetFps;
        this.animationUpdateRateMs = TimeUnit.SECONDS.toMillis(1) / targetFps;
    }

    public boolean isStarted() {
        return isStarted;
    }

    public void start(long offsetInMillis) {
        // Calls made while already started are ignored and keep the original reference time.
        if (!isStarted) {
            isStarted = true;
            currentTimeInMillis = SystemClock.elapsedRealtime();
            // Moves the reference back by the offset so the first angle already includes it.
            // Example: an offset of 15000 ms gives 90 degrees at once.
            startTimeInMillis = currentTimeInMillis - offsetInMillis;
            onAnimationTick();
        }
    }

    public void setAngleChangedListener(AngleChangedListener angleChangedListener) {
        this.angleChangedListener = angleChangedListener;
    }

    public void stop() {
        isStarted = false;
        animationHandler.removeMessages(MSG_ANIMATION_TICK);
    }

    private void onAnimationTick() {
        // The angle is not wrapped and keeps growing past 360. Example: 75000 ms since the
        // reference gives 450 degrees.
        float angle = ((float) (currentTimeInMillis - startTimeInMillis) / DURATION) * ANGLE;
        if (angleChangedListener != null) {
            angleChangedListener.onAngleChanged(angle);
        }
        registerNextTick();
    }

    private void registerNextTick() {
        // Once stop has cleared the flag, a tick that is already being handled does not schedule
        // another.
        if (isStarted) {
            long currentTime = SystemClock.elapsedRealtime();
            // Aligns the next tick to the next multiple of the period. Example at 50 ms: time 1234
            // gives a delay of 50 - 34 = 16, so the tick fires at 1250. An exact multiple waits a
            // full period.
            long delay = animationUpdateRateMs - (currentTime % animationUpdateRateMs);
            animationHandler.sendEmptyMessageDelayed(MSG_ANIMATION_TICK, delay);
        }
    }
}

/*
 * Animates whole-number digital hour, minute and second values between the live time and a preview
 * time over 500 ms, and reports each through a listener. The hour range is 24 or 12, taken from
 * the current time's mode. Each unit is unwrapped to take the shorter way round, then folded back
 * with a modulo. One AnimatorSet holds the three animators. Each start cancels the previous set,
 * and the set's callbacks keep the playing flag.
 */
package com.samsung.android.watch.watchface.animation;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.view.animation.LinearInterpolator;

import com.samsung.android.watch.watchface.data.ModelPreviewTime;
import com.samsung.android.watch.watchface.data.ModelTime;

/**
 * Digital watchface preview animator.
 */
public class DigitalTimePreviewAnimation {

    private static final int ANIMATION_DURATION = 500;
    private AnimatorSet timeUpdateAnimator = null;
    private boolean timeUpdateAnimatorPlaying = false;
    private OnChangedListener onChangedListener;

    /**
     * Interface for receiving preview animation events.
     */
    public interface OnChangedListener {
        void onHourChanged(int hour);
        void onMinuteChanged(int minute);
        void onSecondChanged(int second);
        void onAnimationDone();
    }

    public void setOnChangedListener(OnChangedListener onChangedListener) {
        this.onChangedListener = onChangedListener;
    }

    public boolean isAnimationPlaying() {
        return timeUpdateAnimatorPlaying;
    }

    public void startPreviewModeChangeAnimation(ModelTime currentModelTime, ModelPreviewTime previewModelTime, boolean reverse) {
        stopPreviewModeChangeAnimation();

        int startHour = previewModelTime.getHour023();
        int startMinute = previewModelTime.getMinute();
        int startSecond = previewModelTime.getSecond();

        int targetHour = currentModelTime.getHour023();
        int targetMinute = currentModelTime.getMinute();
        int targetSecond = currentModelTime.getSecond();

        // The range used for the hour wrap; only the current time's mode decides it, and the
        // preview time's mode is never read.
        int hourMax = 0;
        if (currentModelTime.is24HourMode()) {
            hourMax = 24;
        } else {
            hourMax = 12;
            // In 12-hour mode both forward hours are read through getHour112 instead of
            // getHour023.
            startHour = previewModelTime.getHour112();
            targetHour = currentModelTime.getHour112();
        }

        // Reverse reads every value again with start and target swapped, repeating the
        // mode-dependent choice of hour getter.
        if (reverse) {
            startHour = currentModelTime.getHour023();
            if (!currentModelTime.is24HourMode()) {
                startHour = currentModelTime.getHour112();
            }
            startMinute = currentModelTime.getMinute();
            startSecond = currentModelTime.getSecond();

            targetHour = previewModelTime.getHour023();
            if (!currentModelTime.is24HourMode()) {
                targetHour = previewModelTime.getHour112();
            }
            targetMinute = previewModelTime.getMinute();
            targetSecond = previewModelTime.getSecond();
        }

        // Unwraps hours past half the range. Example in 24-hour mode: start 23 and target 1 differ
        // by 22 > 12, so the target becomes 25; the animator counts 23, 24, 25, and % 24 reports
        // 23, 0, 1. A gap of exactly half the range runs directly.
        if (startHour - targetHour > (hourMax / 2)) {
            targetHour += hourMax;
        } else if (targetHour - startHour > (hourMax / 2)) {
            startHour += hourMax;
        }

        // Example: start 10 and target 50 differ by 40 > 30, so the start becomes 70 and counts
        // down to 50; % 60 reports 10, then down through 0, then 59 to 50.
        if (targetMinute - startMinute > 30) {
            startMinute += 60;
        } else if (startMinute - targetMinute > 30) {
            targetMinute += 60;
        }

        // Seconds follow the same 30-unit rule as minutes.
        if (targetSecond - startSecond > 30) {
            startSecond += 60;
        } else if (startSecond - targetSecond > 30) {
            targetSecond += 60;
        }

        // Linear timing, so the integer values move at an even rate across the 500 ms.
        LinearInterpolator interpolator = new LinearInterpolator();

        ValueAnimator hourAnimator = ValueAnimator.ofInt(startHour, targetHour);
        hourAnimator.setDuration(ANIMATION_DURATION);
        hourAnimator.setInterpolator(interpolator);

        // hourMax is assigned more than once, so a final copy is needed for the anonymous listener
        // to capture it.
        final int finalHourMax = hourMax;
        hourAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (onChangedListener != null) {
                    // Folds unwrapped hours, which can reach about one and a half times the range,
                    // back to 0 up to hourMax - 1.
                    int hour = (int) animation.getAnimatedValue() % finalHourMax;
                    onChangedListener.onHourChanged(hour);
                }
            }
        });

        ValueAnimator minuteAnimator = ValueAnimator.ofInt(startMinute, targetMinute);
        minuteAnimator.setDuration(ANIMATION_DURATION);
        minuteAnimator.setInterpolator(interpolator);
        minuteAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (onChangedListener != null) {
                    int minute = (int) animation.getAnimatedValue() % 60;
                    onChangedListener.onMinuteChanged(minute);
                }
            }
        });

        ValueAnimator secondAnimator = ValueAnimator.ofInt(startSecond, targetSecond);
        secondAnimator.setDuration(ANIMATION_DURATION);
        secondAnimator.setInterpolator(interpolator);
        secondAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (onChangedListener != null) {
                    int second = (int) animation.getAnimatedValue() % 60;
                    onChangedListener.onSecondChanged(second);
                }
            }
        });

        // Kept in a field so that stop, or the next start, can cancel it.
        timeUpdateAnimator = new AnimatorSet();
        timeUpdateAnimator.playTogether(hourAnimator, minuteAnimator, secondAnimator);
        timeUpdateAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                timeUpdateAnimatorPlaying = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The flag is cleared before onAnimationDone, so the listener already sees
                // isAnimationPlaying return false.
                timeUpdateAnimatorPlaying = false;
                if (onChangedListener != null) {
                    onChangedListener.onAnimationDone();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                timeUpdateAnimatorPlaying = false;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        timeUpdateAnimator.start();
    }

    /**
     * Safe to call repeatedly; it clears the flag even when nothing is running.
     */
    public void stopPreviewModeChangeAnimation() {
        if (timeUpdateAnimator != null) {
            timeUpdateAnimator.cancel();
            timeUpdateAnimator = null;
        }
        timeUpdateAnimatorPlaying = false;
    }
}

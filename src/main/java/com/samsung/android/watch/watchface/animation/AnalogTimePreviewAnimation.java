/*
 * Animates analog hand positions between the live time and a preview time over 500 ms, and reports
 * fractional hour (0 to 12), minute and second values through a listener. One AnimatorSet plays
 * the three value animators together. Each start cancels the previous set first, and the set's
 * start, end and cancel callbacks keep the playing flag. Each unit takes the shorter way round the
 * dial before its animated value is folded back with a modulo.
 */
package com.samsung.android.watch.watchface.animation;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;

import com.samsung.android.watch.watchface.data.ModelPreviewTime;
import com.samsung.android.watch.watchface.data.ModelTime;

/**
 * Analog watchface preview animator.
 */
public class AnalogTimePreviewAnimation {

    /**
     * Duration in milliseconds, shared by all three animators.
     */
    private static final int ANIMATION_DURATION = 500;
    private AnimatorSet timeUpdateAnimator = null;
    private boolean timeUpdateAnimatorPlaying = false;
    private OnChangedListener onChangedListener;

    /**
     * Interface for receiving preview animation events.
     */
    public interface OnChangedListener {
        void onHourChanged(float hour);
        void onMinuteChanged(float minute);
        void onSecondChanged(float second);
        void onAnimationDone();
    }

    public void setOnChangedListener(OnChangedListener onChangedListener) {
        this.onChangedListener = onChangedListener;
    }

    public boolean isAnimationPlaying() {
        return timeUpdateAnimatorPlaying;
    }

    /**
     * Forward runs from the preview time to the current time; reverse swaps start and target. Any
     * earlier set is cancelled before the new one is built.
     */
    public void startPreviewModeChangeAnimation(ModelTime currentModelTime, ModelPreviewTime previewModelTime, boolean reverse) {
        stopPreviewModeChangeAnimation();

        float startHour = previewModelTime.getHour011Minute();
        float startMinute = previewModelTime.getMinuteSecond();
        float startSecond = previewModelTime.getSecondMillisecond();

        float targetHour = currentModelTime.getHour011Minute();
        float targetMinute = currentModelTime.getMinuteSecond();
        // The second target sits half a second past the current reading, the same as the 500 ms
        // duration; in reverse this offset moves to the start value.
        float targetSecond = currentModelTime.getSecondMillisecond() + 0.5f;

        if (reverse) {
            startHour = currentModelTime.getHour011Minute();
            startMinute = currentModelTime.getMinuteSecond();
            startSecond = currentModelTime.getSecondMillisecond() + 0.5f;

            targetHour = previewModelTime.getHour011Minute();
            targetMinute = previewModelTime.getMinuteSecond();
            targetSecond = previewModelTime.getSecondMillisecond();
        }

        // Unwraps hours so the sweep is at most 6 hours. Example: start 11.5 and target 0.5 differ
        // by 11 > 6, so the target becomes 12.5 and the hand moves one hour forward; the
        // listener's % 12 turns 12.5 back into 0.5.
        if (startHour - targetHour > 6.0f) {
            targetHour += 12;
        } else if (targetHour - startHour > 6.0f) {
            startHour += 12;
        }

        // Same rule with a 30-minute limit. Example: start 58 and target 2 give start - target =
        // 56 > 30, so the target becomes 62 and the hand moves 4 minutes forward.
        if (targetMinute - startMinute > 30) {
            startMinute += 60;
        } else if (startMinute - targetMinute > 30) {
            targetMinute += 60;
        }

        // Seconds use the same 30-unit rule. Example: start 59.9 and target 0.7 make the target
        // 60.7. A gap of exactly 30 is left alone and runs directly.
        if (targetSecond - startSecond > 30) {
            startSecond += 60;
        } else if (startSecond - targetSecond > 30) {
            targetSecond += 60;
        }

        // The interpolator has no fields, so sharing one instance does not tie the animators
        // together.
        TimeInterpolator interpolator = new EaseOutSine33Interpolator();

        ValueAnimator hourAnimator = ValueAnimator.ofFloat(startHour, targetHour);
        hourAnimator.setDuration(ANIMATION_DURATION);
        hourAnimator.setInterpolator(interpolator);
        hourAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (onChangedListener != null) {
                    // Values of 12 or more come only from the unwrapping above; the modulo brings
                    // them back into the 0 to 12 range.
                    float hour = (float) animation.getAnimatedValue() % 12;
                    onChangedListener.onHourChanged(hour);
                }
            }
        });

        ValueAnimator minuteAnimator = ValueAnimator.ofFloat(startMinute, targetMinute);
        minuteAnimator.setDuration(ANIMATION_DURATION);
        minuteAnimator.setInterpolator(interpolator);
        minuteAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (onChangedListener != null) {
                    float minute = (float) animation.getAnimatedValue() % 60;
                    onChangedListener.onMinuteChanged(minute);
                }
            }
        });

        ValueAnimator secondAnimator = ValueAnimator.ofFloat(startSecond, targetSecond);
        secondAnimator.setDuration(ANIMATION_DURATION);
        secondAnimator.setInterpolator(interpolator);
        secondAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (onChangedListener != null) {
                    float second = (float) animation.getAnimatedValue() % 60;
                    onChangedListener.onSecondChanged(second);
                }
            }
        });

        // Kept in a field so that stopPreviewModeChangeAnimation, or the next start, can cancel
        // it.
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
     * Cancels and drops any set and clears the flag even when no set exists, so it can be called
     * at any time.
     */
    public void stopPreviewModeChangeAnimation() {
        if (timeUpdateAnimator != null) {
            timeUpdateAnimator.cancel();
            timeUpdateAnimator = null;
        }
        timeUpdateAnimatorPlaying = false;
    }

    /**
     * Uses only the last 33 degrees of a cosine quarter wave, rescaled to run from 0 to 1. Input 0
     * gives (cos 33° - cos 33°) / (1 - cos 33°) = 0, and input 1 gives (1 - cos 33°) / (1 - cos
     * 33°) = 1. The slope is steepest at the start and flattens toward the end.
     */
    private static class EaseOutSine33Interpolator implements TimeInterpolator {

        @Override
        public float getInterpolation(float input) {
            final float usedDegrees = 33;
            final float quarterWaveDegrees = 90;

            // cos 33°, about 0.839, is the curve's value at input 0; subtracting it and dividing
            // by 1 minus it maps the range onto 0 to 1.
            float start = (float) Math.cos(Math.PI / 2 * usedDegrees / quarterWaveDegrees);
            return (float)(Math.cos((1 - input) * Math.PI / 2 * usedDegrees / quarterWaveDegrees) - start) / (1 - start);
        }
    }
}

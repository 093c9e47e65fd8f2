/*
 * Fades one solid-colour widget, sized to the whole face, in when the face enters ambient mode and
 * out when it leaves. FaceItem.setAmbient stores the new mode before calling onAmbientModeChanged.
 * That hook either queues a 500 ms linear alpha animation for the caller to run or sets the final
 * alpha at once. onAmbientTransitionAnimationStopped then snaps alpha to 1 in ambient and 0
 * otherwise, so the end state holds whether or not an animation ran.
 */
package com.samsung.android.watch.watchface.item;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.animation.LinearInterpolator;

import com.samsung.android.watch.watchface.config.Target;
import com.samsung.android.watch.watchface.widget.FaceWidget;
import com.samsung.android.watch.watchface.widget.FillColorWidget;

import java.util.ArrayList;

public class FillColorAmbientCover extends FaceItem {
    private int color;
    private int width, height;
    private FaceWidget ambientCover = null;

    public FillColorAmbientCover(Context context, Target target, int width, int height, int color) {
        super(context, "AmbientCover", target);

        this.width = width;
        this.height = height;
        this.color = color;
    }

    @Override
    protected void onCreate() {
        ambientCover = new FillColorWidget();
        ambientCover.setPosition(0, 0);
        ambientCover.setSize(width, height);
        ((FillColorWidget)ambientCover).setColor(color);
        // Starts fully transparent, so nothing is covered until the first ambient change.
        ambientCover.setAlpha(0);
        getBaseWidget().add(ambientCover);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onAmbientModeChanged(boolean inAmbientMode, boolean allowUseAnimation, ArrayList<Animator> animators) {
        if (allowUseAnimation && animators != null) {
            // isInAmbientMode() already holds the new mode here; for example, entering ambient
            // gives a target alpha of 1.
            float alpha = (isInAmbientMode() ? 1 : 0);
            ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(ambientCover, "alpha", alpha);
            alphaAnimator.setInterpolator(new LinearInterpolator());
            alphaAnimator.setDuration(500);
            animators.add(alphaAnimator);
        } else {
            // With animation not allowed, or no list to add to, the cover jumps straight to its
            // final alpha.
            onAmbientTransitionAnimationStopped();
        }
    }

    @Override
    protected void onVisibilityChanged(boolean inVisibleMode) {
        if (!inVisibleMode) {
            // animation may not run on ambient mode when on the invisibility mode, so that need to sync states.
            onAmbientTransitionAnimationStopped();
        }
    }

    public void onAmbientTransitionAnimationStopped() {
        super.onAmbientTransitionAnimationStopped();

        float alpha = (isInAmbientMode() ? 1 : 0);
        ambientCover.setAlpha(alpha);
    }
}

/*
 * Covers the face in ambient mode with a bitmap and a solid-colour layer, both sized to the whole
 * face and both added to the base widget. Animation and alpha changes are applied to the base
 * widget itself rather than to either layer. A mode change queues a 500 ms linear fade toward 1 in
 * ambient or 0 otherwise when animation is allowed and a list is given, or else applies that alpha
 * at once. onAmbientTransitionAnimationStopped and hiding the face both snap it to the final
 * value.
 */
package com.samsung.android.watch.watchface.item;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.LinearInterpolator;

import com.samsung.android.watch.watchface.config.Target;
import com.samsung.android.watch.watchface.widget.FillColorWidget;
import com.samsung.android.watch.watchface.widget.ImageWidget;

import java.util.ArrayList;

public class ImageAmbientCoverItem extends FaceItem {
    private int color;
    private int width, height;
    private Bitmap image = null;

    private ImageWidget imageCover = null;
    private FillColorWidget blackDimCover = null;

    public ImageAmbientCoverItem(Context context, Target target, int width, int height, Bitmap image, int color) {
        super(context, "AmbientCover", target);

        this.width = width;
        this.height = height;
        this.image = image;
        this.color = color;
    }

    @Override
    protected void onCreate() {
        // image widget
        imageCover = new ImageWidget();
        imageCover.setPosition(0, 0);
        imageCover.setSize(width, height);
        imageCover.setImage(image);
        getBaseWidget().add(imageCover);

        // black dim widget
        blackDimCover = new FillColorWidget();
        blackDimCover.setPosition(0, 0);
        blackDimCover.setSize(width, height);
        blackDimCover.setColor(color);
        // Both layers share origin and size, so the colour layer fully overlaps the image.
        getBaseWidget().add(blackDimCover);
        // Alpha is set on the parent rather than on either layer, and it starts at 0 so the cover
        // stays hidden until ambient mode is entered.
        getBaseWidget().setAlpha(0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onAmbientModeChanged(boolean inAmbientMode, boolean allowUseAnimation, ArrayList<Animator> animators) {
        if (allowUseAnimation && animators != null) {
            float alpha = (isInAmbientMode() ? 1 : 0);
            ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(getBaseWidget(), "alpha", alpha);
            alphaAnimator.setInterpolator(new LinearInterpolator());
            alphaAnimator.setDuration(500);
            animators.add(alphaAnimator);
        } else {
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
        getBaseWidget().setAlpha(alpha);
    }

    /**
     * setter of image
     */
    public void setImage(Bitmap image) {
        // Valid only after create(), because imageCover is built in onCreate; this swaps the
        // bitmap without touching the colour layer or the alpha.
        imageCover.setImage(image);
    }
}

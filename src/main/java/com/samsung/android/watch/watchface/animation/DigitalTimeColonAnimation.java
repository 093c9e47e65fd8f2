/*
 * Blinks a digital colon. Each startColonAnimation call shows the colon and posts a hide 450 ms
 * later on a main-looper handler. stopColonAnimation removes any pending hide and shows the colon
 * again. A flag can skip the first tick after checkFirstSecondTick if that tick arrives late in
 * its second.
 */
package com.samsung.android.watch.watchface.animation;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Digital watchface colon blink animator.
 */
public class DigitalTimeColonAnimation {

    private static final int MESSAGE_HIDE_COLON = 1;

    public static final boolean SHOW_COLON = true;
    public static final boolean HIDE_COLON = false;

    private ColonStateListener colonStateListener = null;

    /**
     * Starts true, so the very first start call is also checked.
     */
    private boolean checkFirstSecondTick = true;

    private Handler colonHideHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case MESSAGE_HIDE_COLON:
                    if (colonStateListener != null) {
                        colonStateListener.onColonStateChanged(HIDE_COLON);
                    }
                    break;
            }
        }
    };

    public interface ColonStateListener {
        void onColonStateChanged(boolean show);
    }

    public void setColonStateListener(ColonStateListener colonStateListener) {
        this.colonStateListener = colonStateListener;
    }

    /**
     * Only pending hides are removed; the listener stays set.
     */
    public void destroy() {
        colonHideHandler.removeMessages(MESSAGE_HIDE_COLON);
    }

    public void checkFirstSecondTick() {
        checkFirstSecondTick = true;
    }

    public void startColonAnimation(int millisecond) {
        boolean requestColonAnimation = true;
        if (checkFirstSecondTick) {
            checkFirstSecondTick = false;
            // A first tick more than 200 ms into its second neither shows the colon nor posts a
            // hide. Example: millisecond 350 is skipped and 150 blinks; the check clears either
            // way, so later ticks always blink.
            if (millisecond > 200) {
                requestColonAnimation = false;
            }
        }
        if (requestColonAnimation) {
            if (colonStateListener != null) {
                colonStateListener.onColonStateChanged(SHOW_COLON);
            }
            // Earlier pending hides are not removed here, so each call delivers its own hide.
            colonHideHandler.sendEmptyMessageDelayed(MESSAGE_HIDE_COLON, 450);
        }
    }

    public void stopColonAnimation() {
        colonHideHandler.removeMessages(MESSAGE_HIDE_COLON);
        if (colonStateListener != null) {
            colonStateListener.onColonStateChanged(SHOW_COLON);
        }
    }

}

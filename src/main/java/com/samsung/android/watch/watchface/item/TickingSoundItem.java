/*
 * Plays a ticking sound once per second while the face is visible, not ambient and not in preview.
 * It acts only for Target.NORMAL; for other targets each hook returns early and no player or
 * listener is made. onCreate prepares a TickingSoundPlayer and registers this item as a SECOND
 * listener on the shared time model. Each notify then passes the current second and millisecond to
 * the player, gated by normalAnimationShouldPlay(). Ambient and visibility changes stop playback
 * once that gate closes, and onDestroy unregisters and releases both.
 */
package com.samsung.android.watch.watchface.item;

import android.animation.Animator;
import android.content.Context;
import android.util.Log;

import com.samsung.android.watch.watchface.config.Target;
import com.samsung.android.watch.watchface.data.DataSource;
import com.samsung.android.watch.watchface.data.DataSourceType;
import com.samsung.android.watch.watchface.data.DataValue;
import com.samsung.android.watch.watchface.data.IListener;
import com.samsung.android.watch.watchface.data.Model;
import com.samsung.android.watch.watchface.data.ModelManager;
import com.samsung.android.watch.watchface.data.ModelTime;
import com.samsung.android.watch.watchface.data.ModelType;
import com.samsung.android.watch.watchface.sound.TickingSoundPlayer;
import com.samsung.android.watch.watchface.util.WFLog;

import java.util.ArrayList;

public class TickingSoundItem extends FaceItem implements IListener {
    /**
     * Serves both as the item id passed to FaceItem and as the log tag.
     */
    private static final String ID = "TickingSoundBaseItem";
    private static final String TAG = ID;

    /**
     * Player type used when the two-argument constructor is called, or until
     * updateTickingSoundPlayerType replaces it.
     */
    private TickingSoundPlayer.Type tickingSoundPlayerType = TickingSoundPlayer.Type.BPH_24000;
    private TickingSoundPlayer tickingSoundPlayer;

    private ModelTime mModelTime = null;

    public TickingSoundItem(Context context, Target target) {
        super(context, ID, target);
    }

    public TickingSoundItem(Context context, Target target, TickingSoundPlayer.Type type) {
        super(context, ID, target);

        this.tickingSoundPlayerType = type;
    }

    @Override
    protected void onCreate() {
        WFLog.d(TAG, "onCreate: start, target = [" + target + "]");

        if (target != Target.NORMAL) {
            return;
        }

        // Built with whatever type is stored at this point, so a type set earlier by
        // updateTickingSoundPlayerType takes effect here.
        tickingSoundPlayer = new TickingSoundPlayer(mContext, tickingSoundPlayerType);
        tickingSoundPlayer.prepare();

        mModelTime = (ModelTime) ModelManager.getInstance().getModel(ModelType.TIME);
        // Paired with ignoreChangeNotify in onDestroy for the same target.
        Model.requestChangeNotify(mModelTime, target);
        mModelTime.addListener(DataSourceType.SECOND, this);
    }

    @Override
    protected void onDestroy() {
        WFLog.d(TAG, "onDestroy: start, target = [" + target + "]");
        super.onDestroy();

        if (target != Target.NORMAL) {
            return;
        }

        // Relies on onCreate having run for this NORMAL item, since mModelTime is only set there.
        Model.ignoreChangeNotify(mModelTime, target);
        mModelTime.deleteListener(DataSourceType.SECOND, this);
        mModelTime = null;

        if (tickingSoundPlayer != null) {
            tickingSoundPlayer.unprepare();
            tickingSoundPlayer = null;
        }
    }

    ///////////////////////////////////////////////////////////////////////////

    @Override
    public void notify(DataSource theSource, DataValue theValue) {
        if (target != Target.NORMAL) {
            return;
        }

        // Other sources from the time model are ignored; only the per-second tick drives playback.
        if (theSource.is(DataSourceType.SECOND)) {
            playTickingSound(mModelTime.getSecond(), mModelTime.getMillisecond());
        }
    }

    ///////////////////////////////////////////////////////////////////////////

    @Override
    protected void onAmbientModeChanged(boolean inAmbientMode, boolean allowUseAnimation, ArrayList<Animator> animators) {
        if (target != Target.NORMAL) {
            return;
        }

        WFLog.d(TAG, "onAmbientModeChanged: inAmbientMode = [" + inAmbientMode + "], target = [" + target + "]");
        super.onAmbientModeChanged(inAmbientMode, allowUseAnimation, animators);

        // FaceItem stores the mode before this hook runs. Entering ambient therefore stops the
        // sound, while leaving ambient leaves the player as it is, and ticks resume on the next
        // notify.
        stopTickingSound();
    }

    @Override
    protected void onVisibilityChanged(boolean inVisibleMode) {
        if (target != Target.NORMAL) {
            return;
        }

        WFLog.d(TAG, "onVisibilityChanged: visible = [" + inVisibleMode + "], target = [" + target + "]");
        // Hiding stops what is playing, a looping stream included; later ticks are skipped by
        // normalAnimationShouldPlay() until the face is shown again.
        super.onVisibilityChanged(inVisibleMode);
        stopTickingSound();
    }

    ///////////////////////////////////////////////////////////////////////////

    protected void playTickingSound(int second, int millisecond) {
        if (tickingSoundPlayer != null) {
            if (normalAnimationShouldPlay()) {
                tickingSoundPlayer.play(second, millisecond);
            }
        }
    }

    private void stopTickingSound() {
        if (tickingSoundPlayer != null) {
            // Stops only when playback is not allowed; for example, visibility becoming true calls
            // this but leaves the sound running.
            if (!normalAnimationShouldPlay()) {
                tickingSoundPlayer.stop();
            }
        }
    }

    public void updateTickingSoundPlayerType(TickingSoundPlayer.Type type) {
        Log.d(TAG, "updateTickingSoundPlayerType: tickingSoundPlayerType = [" + type.toString() + ", target = [" + target + "]");

        if (target != Target.NORMAL) {
            return;
        }

        tickingSoundPlayerType = type;
        // If no player exists yet, only the stored type changes and onCreate uses it later.
        // Otherwise the old player is released before a prepared replacement takes its place.
        if (tickingSoundPlayer != null) {
            tickingSoundPlayer.unprepare();
            tickingSoundPlayer = new TickingSoundPlayer(mContext, type);
            tickingSoundPlayer.prepare();
        }
    }
}

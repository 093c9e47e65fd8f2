/*
 * Checks the FaceItem life cycle with a subclass that logs each callback, and checks two ambient
 * covers by drawing their widget into a small bitmap. The first test drives one item through
 * create, ambient, preview, visibility, lock and offload changes, then compares the logged calls
 * in order. The second shows that a cover stays transparent until ambient and fades only when the
 * caller starts the animator it hands back. It also snaps when no animation is asked for. The
 * keyguard is set locked through its shadow before any item is built.
 */
package com.samsung.android.watch.watchface.item;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.KeyguardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;

import com.samsung.android.watch.watchface.config.Target;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FaceItemTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Logs each callback as a string, so one assertion checks both which hooks ran and their
     * order; onCreate also logs the visible, ambient and preview flags in force at that point.
     */
    static class Probe extends FaceItem {
        final List<String> calls = new ArrayList<>();

        Probe(Context context, Target target) {
            super(context, "probe", target);
        }

        @Override protected void onCreate() {
            calls.add("create " + isVisible() + " " + isInAmbientMode() + " " + isPreviewMode());
        }
        @Override protected void onDestroy() { calls.add("destroy"); }
        @Override protected void onAmbientModeChanged(boolean in, boolean anim, ArrayList<Animator> list) {
            calls.add("ambient " + in);
        }
        @Override protected void onVisibilityChanged(boolean visible) { calls.add("visible " + visible); }
        @Override protected void onPreviewModeChanged(boolean preview) { calls.add("preview " + preview); }
        @Override protected void onDeviceLockedChanged(boolean locked) { calls.add("locked " + locked); }
        @Override protected void onPrepareAmbientOffloadLayout(boolean on) { calls.add("offload " + on); }
    }

    /**
     * Draws the item's base widget onto a fresh 10x10 bitmap, which starts fully transparent, and
     * returns its centre pixel; the covers here are 10x10, so (5,5) lies inside them.
     */
    private static int pixel(FaceItem item) {
        Bitmap out = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        item.getBaseWidget().draw(new Canvas(out));
        return out.getPixel(5, 5);
    }

    @Test
    public void itemLivesThroughItsStates() {
        shadowOf(context.getSystemService(KeyguardManager.class)).setIsDeviceLocked(true);
        // A CUSTOMIZATION item reports unlocked even while the keyguard is locked, whereas a
        // NORMAL item follows the keyguard.
        assertFalse(new Probe(context, Target.CUSTOMIZATION).isDeviceLocked());
        Probe item = new Probe(context, Target.NORMAL);
        assertTrue(item.isDeviceLocked());
        assertFalse(item.normalAnimationShouldPlay());

        // The logged "create true false false" shows the argument order: visible, not ambient, not
        // preview. Each blocking state below is undone before the next is tried, so only one
        // condition is off at a time.
        item.create(true, false, false);
        assertTrue(item.normalAnimationShouldPlay());
        item.setAmbient(true, false, null);
        assertFalse(item.normalAnimationShouldPlay());
        item.setAmbient(false, false, null);
        item.setPreview(true);
        assertFalse(item.normalAnimationShouldPlay());
        item.setPreview(false);
        item.setVisible(false);
        assertFalse(item.normalAnimationShouldPlay());
        // setDeviceLocked overrides the keyguard value, so the keyguard only sets the starting
        // state.
        item.setDeviceLocked(false);
        assertFalse(item.isDeviceLocked());
        item.prepareAmbientOffloadLayout(true);
        item.destroy();
        // Each setter ran its matching hook exactly once, and the queries in between, such as
        // normalAnimationShouldPlay, added no entries.
        assertEquals(Arrays.asList("create true false false", "ambient true", "ambient false",
                "preview true", "preview false", "visible false", "locked false", "offload true",
                "destroy"), item.calls);
    }

    @Test
    public void ambientCoversShowOnlyInAmbient() {
        // A 10x10 black cover, transparent after create because the item is not in ambient.
        FillColorAmbientCover fill = new FillColorAmbientCover(context, Target.NORMAL, 10, 10, Color.BLACK);
        fill.create(true, false, false);
        assertEquals(Color.TRANSPARENT, pixel(fill));
        ArrayList<Animator> animators = new ArrayList<>();
        // When animation is asked for, the cover adds one 500 ms animator to the list instead of
        // changing at once. The pixel stays transparent until that animator starts and the looper
        // idles past 500 ms, here 600.
        fill.setAmbient(true, true, animators);
        assertEquals(1, animators.size());
        assertEquals(500, animators.get(0).getDuration());
        assertEquals(Color.TRANSPARENT, pixel(fill));   // the caller runs the fade
        animators.get(0).start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(Color.BLACK, pixel(fill));
        fill.setAmbient(false, false, null);   // no animation: snaps
        assertEquals(Color.TRANSPARENT, pixel(fill));
        // An empty list is passed, so the fade is never started by anyone.
        fill.setAmbient(true, true, new ArrayList<>());
        fill.setVisible(false);   // hidden before the fade ran: synced at once
        assertEquals(Color.BLACK, pixel(fill));

        Bitmap red = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        // The image is drawn with a 0x80000000 dim over it, and the animator it returns targets
        // the base widget, the same widget pixel() draws.
        ImageAmbientCoverItem image = new ImageAmbientCoverItem(context, Target.NORMAL, 10, 10, red, 0x80000000);
        image.create(true, false, false);
        assertEquals(Color.TRANSPARENT, pixel(image));
        animators.clear();
        image.setAmbient(true, true, animators);
        assertEquals(image.getBaseWidget(), ((ObjectAnimator) animators.get(0)).getTarget());
        // Calling the stop hook directly finishes the transition without running the animator.
        image.onAmbientTransitionAnimationStopped();
        // 0x80 black over red leaves 0xFF * (255-128)/255 = 127 = 0x7F of red, so 0xFF7F0000; the
        // delta allows one step in the red byte.
        assertEquals(0xFF7F0000, pixel(image), 0x00010000);   // red under the half-black dim
        Bitmap green = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        green.eraseColor(Color.GREEN);
        // setImage swaps the picture under the same dim, so green comes out at 0x7F too, checked
        // with a one-step green delta.
        image.setImage(green);
        assertEquals(0xFF007F00, pixel(image), 0x00000100);
    }
}

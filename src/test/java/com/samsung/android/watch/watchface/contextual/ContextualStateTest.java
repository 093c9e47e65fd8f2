/*
 * Runs ContextualState on top of models fed by a content provider and the battery broadcast, and
 * records every state its listener hears. The test changes one source at a time and waits for each
 * expected state. While several conditions hold, one state wins, and clearing the winning
 * condition falls back to another that is still active. Preview mode holds a change back until
 * preview ends, and destroy lets go of the models.
 */
package com.samsung.android.watch.watchface.contextual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.media.session.PlaybackState;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.Settings;

import com.samsung.android.watch.watchface.config.Target;
import com.samsung.android.watch.watchface.contextual.ContextualState.State;
import com.samsung.android.watch.watchface.data.ModelManager;
import com.samsung.android.watch.watchface.data.ModelManagerTest;
import com.samsung.android.watch.watchface.data.ModelType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.AppProvider;

/** The contextual state follows battery, media, unread notifications and health activity. */
@RunWith(RobolectricTestRunner.class)
public class ContextualStateTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A thread-safe list, because listener calls may come from model worker threads while await
     * reads the list.
     */
    private final List<State> heard = new CopyOnWriteArrayList<>();

    @Test
    public void stateFollowsTheModelsInOrderOfPrecedence() throws Exception {
        // The setup-wizard and boot-completed flags are set before any model starts, the same
        // preconditions LiveModelsTest sets.
        Settings.System.putInt(app.getContentResolver(), "setup_wizard_has_run", 1);
        ShadowSystemProperties.override("sys.boot_completed", "1");
        Robolectric.setupContentProvider(AppProvider.class, AppProvider.COMPANION_HELPER);
        Robolectric.setupContentProvider(AppProvider.class, AppProvider.HEALTH);
        // Starting values: battery not low, media paused, no unread notifications and no ongoing
        // activity, so the first state heard comes from the first change below.
        app.sendStickyBroadcast(battery(false));
        write(AppProvider.COMPANION_HELPER, "media_controller", "type", 1,
                "status", PlaybackState.STATE_PAUSED, "title", "song");
        write(AppProvider.COMPANION_HELPER, "notification", "unread_notification", 0);
        write(AppProvider.HEALTH, "ongoing", "data", "{\"value\":\"none\"}");

        ModelManager manager = ModelManagerTest.newManager();
        ContextualState contextualState = new ContextualState(app, Target.NORMAL);
        contextualState.create(false);
        // The listener is attached before manager.resume(), so every state from the first model
        // update on is recorded.
        contextualState.addStateChangedListener(heard::add);
        manager.resume();
        // 200 ms of looper time let the resumed models start and read their first rows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        app.sendStickyBroadcast(battery(true));
        // Each await checks only the newest state; the full order is checked after the last step.
        await(State.LOW_BATTERY);
        write(AppProvider.HEALTH, "ongoing", "data", "{\"value\":\"inactive\"}");
        await(State.INACTIVE);
        write(AppProvider.COMPANION_HELPER, "media_controller", "status", PlaybackState.STATE_PLAYING);
        await(State.PLAYING_MUSIC);
        write(AppProvider.HEALTH, "ongoing", "data", "{\"value\":\"walking\"}");
        await(State.WALKING);
        write(AppProvider.COMPANION_HELPER, "notification", "unread_notification", 1);
        // Unread notifications take over from walking, and clearing them falls back to WALKING,
        // which is still active.
        await(State.UNREAD_NOTI);
        write(AppProvider.COMPANION_HELPER, "notification", "unread_notification", 0);
        await(State.WALKING);
        write(AppProvider.HEALTH, "ongoing", "data", "{\"value\":\"running\"}");
        await(State.RUNNING);
        write(AppProvider.HEALTH, "ongoing", "data", "{\"value\":\"none\"}");
        // Ending the activity falls back to PLAYING_MUSIC; stopping the music then falls back to
        // LOW_BATTERY, since the battery is still low.
        await(State.PLAYING_MUSIC);
        write(AppProvider.COMPANION_HELPER, "media_controller", "status", PlaybackState.STATE_STOPPED);
        await(State.LOW_BATTERY);
        app.sendStickyBroadcast(battery(false));
        await(State.NORMAL);
        assertEquals(Arrays.asList(State.LOW_BATTERY, State.INACTIVE, State.PLAYING_MUSIC,
                State.WALKING, State.UNREAD_NOTI, State.WALKING, State.RUNNING,
                State.PLAYING_MUSIC, State.LOW_BATTERY, State.NORMAL), heard);

        // A change made during preview is heard when preview ends.
        contextualState.setPreviewMode(true);
        // The low battery is sent while preview is on; 200 ms of looper time pass before preview
        // is turned off.
        app.sendStickyBroadcast(battery(true));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        contextualState.setPreviewMode(false);
        await(State.LOW_BATTERY);

        contextualState.destroy();
        manager.cleanup();
        assertFalse(manager.isModelExists(ModelType.BATTERY)); // destroy let go of the models
    }

    /** Updates the table's row, or inserts it when there is none. */
    private void write(String authority, String table, Object... keysAndValues) {
        ContentValues values = new ContentValues();
        // Arguments come in key and value pairs; an odd count throws
        // ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            values.putObject((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        // update returns the number of rows changed; 0 means the table had no row yet, so the
        // values are inserted.
        if (app.getContentResolver().update(AppProvider.uri(authority, table), values, null, null) == 0) {
            app.getContentResolver().insert(AppProvider.uri(authority, table), values);
        }
    }

    /** Runs the main looper and lets the models' worker threads go on until the state is heard. */
    private void await(State state) throws InterruptedException {
        // Up to 300 rounds 10 ms apart, about 3 seconds; the real sleep gives worker threads time
        // that idling the looper alone does not.
        for (int i = 0; i < 300 && (heard.isEmpty() || heard.get(heard.size() - 1) != state); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The failure message is the whole list, so a timeout shows what was heard instead.
        assertEquals(heard.toString(), state, heard.get(heard.size() - 1));
    }

    private static Intent battery(boolean low) {
        // Level 50 of 100 every time; only the low flag changes between calls.
        return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 50)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_BATTERY_LOW, low);
    }
}

/*
 * Checks that TickingSoundItem plays the ticking-sound app's sounds on each time tick only while
 * that app's "settings" value is "true". The setup installs a package built in a temporary folder,
 * registers a content provider that serves the setting, and adds a SoundPool shadow that can load
 * the app's asset files. Time is pushed through ModelManager.onTimeTick as millisecond offsets
 * into one fixed minute, so each test picks the second, and how late in it, a tick arrives. Loads
 * and re-reads of the setting finish asynchronously, so await polls the main looper until the
 * shadow records the expected load or stop.
 */
package com.samsung.android.watch.watchface.item;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.samsung.android.watch.watchface.config.Target;
import com.samsung.android.watch.watchface.data.ModelManager;
import com.samsung.android.watch.watchface.data.ModelManagerTest;
import com.samsung.android.watch.watchface.sound.TickingSoundPlayer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.AppProvider;
import standin.TickingSoundApp;

/** TickingSoundItem ticks with the ticking-sound app's sounds while the app's setting is on. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TickingSoundItemTest.AssetSoundPool.class)
public class TickingSoundItemTest {
    /**
     * The tick-tock type alternates these two files; getPathPlaybacks counts by these names
     * because the shadow's load registers each asset under its file name.
     */
    private static final String TICK = TickingSoundPlayer.FILENAME_3600BPH_1SEC_TICK;
    private static final String TOCK = TickingSoundPlayer.FILENAME_3600BPH_1SEC_TOCK;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The platform's decoding, which Robolectric does not do for asset files: a load completes
     * later on the main looper when the asset is one of the ticking-sound app's sounds, which is
     * then known by its file name.
     */
    @Implements(SoundPool.class)
    public static class AssetSoundPool extends ShadowSoundPool {
        /**
         * The pool that loaded most recently, static so the test can reach the pool the player
         * created; setUp clears it so await can detect a new load.
         */
        static AssetSoundPool last;
        /**
         * Stream ids passed to stop, in call order; the shadow only records them.
         */
        final List<Integer> stopped = new ArrayList<>();

        @Implementation
        protected void stop(int streamId) {
            stopped.add(streamId);
        }

        @Implementation
        protected int load(AssetFileDescriptor afd, int priority) {
            // An AssetFileDescriptor carries no file name, so the asset is found by content: the
            // whole descriptor is read and compared byte for byte with each file in the app's
            // asset folder.
            last = this;
            try {
                // left open: the caller closes the descriptor
                byte[] bytes = afd.createInputStream().readNBytes((int) afd.getLength());
                for (File sound : TickingSoundApp.ASSETS.listFiles()) {
                    if (Arrays.equals(bytes, Files.readAllBytes(sound.toPath()))) {
                        // Loading by name registers the sound under its file name; the completion
                        // is posted to the main looper, so listeners see it only after an idle.
                        int id = load(sound.getName(), priority);
                        new Handler(Looper.getMainLooper()).post(() -> notifyPathLoaded(sound.getName(), true));
                        return id;
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            // Bytes that match no asset fail the load instead of returning an id.
            throw new IllegalArgumentException("not a ticking-sound asset");
        }
    }

    /** The ticking-sound app's setting provider, keeping the cursors that it hands out. */
    public static class SettingProvider extends AppProvider {
        /**
         * Static so the test can reach the cursors handed out by the provider instance Robolectric
         * created.
         */
        static final List<Cursor> cursors = new ArrayList<>();

        /**
         * synchronized because the player queries from its worker thread while the test thread may
         * read the list.
         */
        @Override
        public synchronized Cursor query(Uri uri, String[] projection, String selection,
                                         String[] selectionArgs, String sortOrder) {
            Cursor cursor = super.query(uri, projection, selection, selectionArgs, sortOrder);
            cursors.add(cursor);
            return cursor;
        }
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 300 rounds, 10 ms apart, about 3 s in all, with each round idling the main looper
        // so posted completions run. A condition that is still false fails the test, and the final
        // idle runs whatever was posted as it came true.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentValues setting = new ContentValues();
    /**
     * 1_700_000_000_000 % 60_000 is 20_000, so minute is 1_699_999_980_000, the start of a whole
     * minute; minute + 11_000 is exactly second 11.
     */
    private final long minute = 1_700_000_000_000L - 1_700_000_000_000L % 60_000L;

    @Before
    public void setUp() throws Exception {
        // Marks the setup wizard as run and boot as completed before any item exists.
        Settings.System.putInt(app.getContentResolver(), "setup_wizard_has_run", 1);
        ShadowSystemProperties.override("sys.boot_completed", "1");
        PackageInfo info = new PackageInfo();
        info.packageName = TickingSoundApp.PACKAGE;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = TickingSoundApp.PACKAGE;
        // The source dirs point at a package file built in the temporary folder, which the rule
        // deletes after each test.
        info.applicationInfo.sourceDir = TickingSoundApp.buildPackage(folder.getRoot()).getPath();
        info.applicationInfo.publicSourceDir = info.applicationInfo.sourceDir;
        shadowOf(app.getPackageManager()).installPackage(info);
        // Registers SettingProvider under the ticking-sound authority and stores settings=true, so
        // the first read finds the setting on.
        Robolectric.setupContentProvider(SettingProvider.class, AppProvider.TICKING_SOUND);
        setting.put("settings", "true");
        app.getContentResolver().insert(AppProvider.uri(AppProvider.TICKING_SOUND, "settings"), setting);
        ModelManagerTest.newManager();
        // Cleared so that createdItem's await waits for this test's load and not one left over
        // from an earlier test.
        AssetSoundPool.last = null;
    }

    /**
     * create(true, ...) makes the item visible, and waiting for a pool load before returning means
     * the ticks sent next can play.
     */
    private TickingSoundItem createdItem(TickingSoundPlayer.Type type) throws InterruptedException {
        TickingSoundItem item = new TickingSoundItem(app, Target.NORMAL, type);
        item.create(true, false, false);
        await(() -> AssetSoundPool.last != null);
        return item;
    }

    /**
     * Sends a tick millisInMinute past the minute's start; for example 12_050 is second 12, 50 ms
     * late.
     */
    private void tick(long millisInMinute) {
        ModelManager.getInstance().onTimeTick(minute + millisInMinute, false);
    }

    /** The app's setting turned off; the player re-reads it on its worker thread and stops. */
    private void settingOff(int stopsBefore) throws InterruptedException {
        setting.put("settings", "false");
        app.getContentResolver().update(AppProvider.uri(AppProvider.TICKING_SOUND, "settings"), setting, null, null);
        await(() -> AssetSoundPool.last.stopped.size() > stopsBefore);
    }

    @Test
    public void ticksWithTheAppsSoundsWhileItsSettingIsOn() throws Exception {
        TickingSoundItem item = createdItem(TickingSoundPlayer.Type.BPH_3600_TICK_TOCK);
        // a second first seen late (millis >= 100) stays silent; then tock on odd, tick on even
        tick(10_500L);
        // Trace: 10_500 is second 10 seen 500 ms late, so it is silent; 11_000 is odd and plays
        // tock; 12_050 is even and 50 ms in, so it plays tick. 12_080 repeats second 12 and adds
        // nothing, leaving one play of each.
        tick(11_000L);
        tick(12_050L);
        tick(12_080L);
        assertEquals(1, AssetSoundPool.last.getPathPlaybacks(TOCK).size());
        assertEquals(1, AssetSoundPool.last.getPathPlaybacks(TICK).size());

        // Waits for the first stop; the tick at 14_000 is even, yet it adds no TICK play.
        settingOff(0);
        tick(14_000L);
        assertEquals(1, AssetSoundPool.last.getPathPlaybacks(TICK).size());
        // every setting cursor is closed after use
        assertTrue(SettingProvider.cursors.size() >= 2 && SettingProvider.cursors.stream().allMatch(Cursor::isClosed));
        item.destroy();
    }

    @Test
    public void loopingTickStopsWhenHiddenOrTurnedOff() throws Exception {
        String loop = TickingSoundPlayer.FILENAME_24000BPH_1SEC;
        // BPH_24000 plays one looping file rather than a sound per second, so the ticks at seconds
        // 11 and 12 leave a single playback.
        TickingSoundItem item = createdItem(TickingSoundPlayer.Type.BPH_24000);
        tick(11_000L);
        tick(12_000L); // one endless stream
        assertEquals(1, AssetSoundPool.last.getPathPlaybacks(loop).size());

        // Hiding stops the stream at once, without waiting for a tick; the tick at 13_000 while
        // hidden starts nothing, and the stream restarts only on the first tick after showing
        // again.
        item.setVisible(false);
        assertEquals(1, AssetSoundPool.last.stopped.size());
        tick(13_000L);
        item.setVisible(true);
        tick(14_000L); // resumes on the next tick
        assertEquals(2, AssetSoundPool.last.getPathPlaybacks(loop).size());

        // The argument is 1 because hiding already recorded one stop, so this waits for the
        // second.
        settingOff(1);
        tick(15_000L);
        assertEquals(2, AssetSoundPool.last.getPathPlaybacks(loop).size());
        item.destroy();
    }
}

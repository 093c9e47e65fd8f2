/*
 * Feeds ticks into a ModelManager with the JVM default zone set to UTC, then checks what the time
 * and moon-phase models report. Listeners show that a tick notifies only fields whose value
 * changed, and that the DST flag is the one in effect at the ticked instant in the current zone.
 * They also show that moon-phase names follow ticks of the default time model with no direct call
 * to that model. The AM/PM getters are read after switching the default locale, which shows they
 * use the locale in force at call time. Default zone and locale are process-wide, so they are
 * saved and restored around each test.
 */
package com.samsung.android.watch.watchface.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.samsung.android.watch.watchface.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/** Time through ModelManager.onTimeTick, and the moon phase fed from it. */
@RunWith(RobolectricTestRunner.class)
public class ModelTimeTest {
    /**
     * The full-moon instant doubles as an ordinary tick time; in UTC it falls at 17:54, the
     * starting point for the first test's minute and hour arithmetic.
     */
    private static final long FULL_MOON = Instant.parse("2024-01-25T17:54:00Z").toEpochMilli();
    private static final long NEW_MOON = Instant.parse("2024-01-11T11:57:00Z").toEpochMilli();

    /**
     * Captured at construction, before setUp replaces the defaults, so tearDown can put the
     * originals back.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private final Locale locale = Locale.getDefault();
    private ModelManager manager;

    @Before
    public void setUp() throws Exception {
        setDefaultZone(TimeZone.getTimeZone("UTC"));
        manager = ModelManagerTest.newManager();
    }

    @After
    public void tearDown() {
        setDefaultZone(zone);
        Locale.setDefault(locale);
    }

    private static void setDefaultZone(TimeZone zone) {
        TimeZone.setDefault(zone);
        android.icu.util.TimeZone.setICUDefault(null); // as the platform does on a zone change
    }

    @Test
    public void tickNotifiesChangedTimeFields() {
        Map<DataSourceType, DataValue> heard = new EnumMap<>(DataSourceType.class);
        manager.onTimeTick(FULL_MOON, false); // creates the "default" time model
        Model time = manager.getModel(ModelType.TIME);
        for (DataSourceType t : new DataSourceType[] {DataSourceType.MINUTE,
                DataSourceType.HOUR_0_23, DataSourceType.DAY, DataSourceType.UTC_TIMESTAMP}) {
            time.addListener(t, (s, v) -> heard.put(s.getType(), v));
        }

        // 17:54 + 1 min = 17:55. Minute and timestamp change, but the hour stays 17, so HOUR_0_23
        // gets no callback.
        manager.onTimeTick(FULL_MOON + 60_000, false);
        assertEquals(55, heard.get(DataSourceType.MINUTE).getInt());
        assertEquals(FULL_MOON + 60_000, heard.get(DataSourceType.UTC_TIMESTAMP).getLong());
        assertFalse(heard.containsKey(DataSourceType.HOUR_0_23));

        heard.clear();
        // 17:54 + 6 min = 18:00. The minute wraps to 0 and the hour becomes 18, while the day is
        // unchanged and stays silent.
        manager.onTimeTick(FULL_MOON + 6 * 60_000, false);
        assertEquals(0, heard.get(DataSourceType.MINUTE).getInt());
        assertEquals(18, heard.get(DataSourceType.HOUR_0_23).getInt());
        assertFalse(heard.containsKey(DataSourceType.DAY));
    }

    @Test
    public void dstStateIsTheOneInEffectAtTheTickedTime() {
        // Switched after setUp so the model uses Berlin's rules: the January tick falls in
        // standard time and the July tick in summer time.
        setDefaultZone(TimeZone.getTimeZone("Europe/Berlin"));
        List<Boolean> dst = new ArrayList<>();
        manager.onTimeTick(Instant.parse("2024-01-15T12:00:00Z").toEpochMilli(), false);
        ModelTime time = (ModelTime) manager.getModel(ModelType.TIME);
        assertFalse(time.isDstOn());
        // Registered after the first tick, so only the change to summer time is heard, exactly
        // once.
        time.addListener(DataSourceType.IS_DST_ON, (s, v) -> dst.add(v.getBool()));
        manager.onTimeTick(Instant.parse("2024-07-15T12:00:00Z").toEpochMilli(), false);
        assertEquals(Arrays.asList(true), dst);
    }

    @Test
    public void moonPhaseFollowsTheDefaultTimeModel() {
        Context context = RuntimeEnvironment.getApplication();
        List<String> names = new ArrayList<>();
        // Only the moon-phase model is listened to, so its values must come from the manager's
        // ticks alone.
        manager.getModel(ModelType.MOONPHASE).addListener(DataSourceType.MOONPHASE_TYPE_STRING,
                (s, v) -> names.add(v.getString()));

        manager.onTimeTick(NEW_MOON, false);
        manager.onTimeTick(FULL_MOON, false);
        // Expected names come from resources, so the check holds whatever the string translations
        // are.
        assertEquals(Arrays.asList(context.getString(R.string.moon_phase_new_moon),
                context.getString(R.string.moon_phase_full_moon)), names);
    }

    @Test
    public void ampmWorkaroundsFollowTheLanguage() {
        manager.onTimeTick(Instant.parse("2024-01-25T09:00:00Z").toEpochMilli(), false);
        ModelTime time = (ModelTime) manager.getModel(ModelType.TIME);
        // The locale changes after the tick, so each getter result reflects the locale at the
        // moment of the call.
        Locale.setDefault(Locale.US);
        assertEquals("AM", time.getAmpmString());
        Locale.setDefault(new Locale("es", "US")); // another language, same country
        assertTrue(time.getAmpmString().startsWith("a."));
        Locale.setDefault(new Locale("fa", "IR"));
        assertEquals("ق.ظ", time.getAmpmShortString());
        Locale.setDefault(new Locale("ar", "EG"));
        assertEquals("AM", time.getAmpmShortString2());
    }
}

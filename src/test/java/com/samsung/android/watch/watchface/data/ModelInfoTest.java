/*
 * Checks three info models taken from a fresh ModelManager. It covers the language model's codes
 * and text direction before and after a locale change, the day counter's screen-reader text, and a
 * non-empty monogram text. Tests may change the JVM-wide default locale, which is put back after
 * each one.
 */
package com.samsung.android.watch.watchface.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

/** Language, day counter and monogram models (the device model: EmergencyFaceContentTest). */
@RunWith(RobolectricTestRunner.class)
public class ModelInfoTest {
    /**
     * Captured when the test instance is built, before any test changes the default, so tearDown
     * can restore it for later tests.
     */
    private final Locale locale = Locale.getDefault();
    private ModelManager manager;

    @Before
    public void setUp() throws Exception {
        manager = ModelManagerTest.newManager();
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
    }

    @Test
    public void languageFollowsLocaleChange() {
        // The locale is set before the model is first fetched, and an Arabic locale must report
        // its text direction as true.
        Locale.setDefault(new Locale("ar", "EG"));
        ModelLanguage language = (ModelLanguage) manager.getModel(ModelType.LANGUAGE);
        assertEquals("ar", language.getLanguageCode());
        assertTrue(language.getLanguageTextDirection());

        Locale.setDefault(Locale.US);
        // The same model instance must pick up the new default after onLocaleChanged, giving the
        // tag form en-US and the country US.
        manager.onLocaleChanged();
        assertEquals("en-US", language.getLocale());
        assertEquals("US", language.getCountryCode());
        assertFalse(language.getLanguageTextDirection());
    }

    @Test
    public void dayCounterDescribesItsDays() {
        ModelDayCounter counter = (ModelDayCounter) manager.getModel(ModelType.DAYCOUNT);
        String description = counter.getScreenReaderDescription();
        assertTrue(description, description.contains(String.valueOf(counter.getRemainedTime())));
        assertTrue(description, description.endsWith(counter.getTitle()));
    }

    @Test
    public void monogramHasItsText() {
        String text = ((ModelMonogram) manager.getModel(ModelType.MONOGRAM)).getText();
        assertFalse(text.isEmpty());
    }
}

package com.samsung.android.watch.watchface.event;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TapFilterTest {
    @Test
    public void filterRules() {
        TapFilter filter = new TapFilter();
        TapFilter.TimeBaseFilter time = new TapFilter.TimeBaseFilter();
        TapFilter.VisibilityFilter visibility = new TapFilter.VisibilityFilter();
        filter.addFilter(time);
        filter.addFilter(visibility);

        assertTrue(filter.onTapCommand(2, 0, 0, 1000));     // hidden until told visible
        visibility.setVisibility(true);
        assertFalse(filter.onTapCommand(2, 0, 0, 1100));    // the hidden tap did not count
        assertTrue(filter.onTapCommand(2, 0, 0, 1599));     // too soon
        assertFalse(filter.onTapCommand(2, 0, 0, 1600));    // interval passed
        assertFalse(filter.onTapCommand(2, 0, 0, 100));     // clock set back
        visibility.setVisibility(false);
        assertTrue(filter.onTapCommand(2, 0, 0, 5000));

        filter.removeFilter(visibility);
        assertFalse(filter.onTapCommand(2, 0, 0, 6000));
        filter.removeFilter(time);
        assertFalse(filter.onTapCommand(2, 0, 0, 6001));
    }
}

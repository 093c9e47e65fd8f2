package com.samsung.android.watch.watchface.util;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import androidx.wear.complications.data.ComplicationData;
import androidx.wear.complications.data.EmptyComplicationData;

import org.junit.Test;

public class DummyComplicationTest {
    @Test
    public void keepsDataNeverNull() {
        DummyComplication dummy = new DummyComplication();
        assertTrue(dummy.getData() instanceof EmptyComplicationData);
        ComplicationData data = new ComplicationData() { };
        dummy.loadData(data, false);
        assertSame(data, dummy.getData());
        dummy.loadData(null, false);
        assertTrue(dummy.getData() instanceof EmptyComplicationData);
    }
}

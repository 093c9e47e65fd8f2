/*
 * Canvas complication that draws nothing and only keeps the data handed to it. loadData is the
 * only method that changes the stored data, and it replaces null with EmptyComplicationData, so
 * getData never returns null. render, drawHighlight and onAttach ignore their arguments. The
 * highlight flag is stored and returned but never affects drawing.
 */
package com.samsung.android.watch.watchface.util;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.icu.util.Calendar;

import androidx.annotation.Nullable;
import androidx.wear.complications.data.ComplicationData;
import androidx.wear.complications.data.EmptyComplicationData;
import androidx.wear.watchface.CanvasComplication;
import androidx.wear.watchface.Complication;
import androidx.wear.watchface.Observer;
import androidx.wear.watchface.RenderParameters;

public class DummyComplication implements CanvasComplication, Observer<ComplicationData> {
    private static final String TAG = "DummyComplication";
    /**
     * Starts as EmptyComplicationData so getData returns a non-null value before the first
     * loadData call.
     */
    private ComplicationData complicationData = new EmptyComplicationData();
    private boolean mIsHighlighted = false;

    @Override
    public void render(Canvas canvas, Rect bounds, Calendar calendar, RenderParameters param) {
        // do nothing
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void onAttach(Complication complication) {
        // do nothing
    }

    @Override
    public ComplicationData getData() {
        return complicationData;
    }

    /**
     * Data delivered through the observer is dropped, so only loadData changes what getData
     * returns.
     */
    @Override
    public void onChanged(ComplicationData data) {
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void loadData(@Nullable ComplicationData complicationData, boolean loadDrawablesAsynchronous) {
        // Assigned first and then replaced below if null. The loadDrawablesAsynchronous flag is
        // ignored.
        this.complicationData = complicationData;
        if (complicationData == null) {
            this.complicationData = new EmptyComplicationData();
        }
    }

    @Override
    public boolean isHighlighted() {
        return mIsHighlighted;
    }

    @Override
    public void setIsHighlighted(boolean highlighted) {
        mIsHighlighted = highlighted;
    }

    @Override
    public void drawHighlight(Canvas canvas, Rect bounds, int boundsType, Calendar calendar, int color) {
        // do nothing.
    }
}

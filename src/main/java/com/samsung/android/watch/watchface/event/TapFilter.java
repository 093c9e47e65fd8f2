package com.samsung.android.watch.watchface.event;

import java.util.ArrayList;

/**
 * Decides whether a tap is suppressed. onTapCommand returns true when any of the added filters
 * suppresses the tap; when none does, every filter is told that the tap was accepted.
 */
public class TapFilter implements Tap.Listener {
    private final ArrayList<Filter> mFilters = new ArrayList<>();

    public void addFilter(Filter filter) {
        if (filter != null && !mFilters.contains(filter)) {
            mFilters.add(filter);
        }
    }

    public void removeFilter(Filter filter) {
        mFilters.remove(filter);
    }

    @Override
    public boolean onTapCommand(int tapType, int x, int y, long eventTime) {
        for (Filter filter : mFilters) {
            if (filter.onTapCommand(tapType, x, y, eventTime)) {
                return true;
            }
        }
        for (Filter filter : mFilters) {
            filter.onTapAccepted(eventTime);
        }
        return false;
    }

    /**
     * One rule: onTapCommand returns true to suppress the tap.
     */
    public abstract static class Filter implements Tap.Listener {
        void onTapAccepted(long eventTime) { }
    }

    /**
     * Suppresses a tap that comes less than MIN_TAP_INTERVAL ms after the last accepted tap, so one
     * touch does not launch twice. A time before the last tap (clock set back) is let through.
     */
    public static class TimeBaseFilter extends Filter {
        private static final long MIN_TAP_INTERVAL = 500L;
        private long mLastTapTime = -MIN_TAP_INTERVAL;

        @Override
        public boolean onTapCommand(int tapType, int x, int y, long eventTime) {
            long elapsed = eventTime - mLastTapTime;
            return elapsed >= 0 && elapsed < MIN_TAP_INTERVAL;
        }

        @Override
        void onTapAccepted(long eventTime) {
            mLastTapTime = eventTime;
        }
    }

    /**
     * Suppresses every tap while the item is hidden. Starts hidden, like a FaceItem, until
     * setVisibility(true).
     */
    public static class VisibilityFilter extends Filter {
        private boolean mVisible = false;

        public void setVisibility(boolean visible) {
            mVisible = visible;
        }

        @Override
        public boolean onTapCommand(int tapType, int x, int y, long eventTime) {
            return !mVisible;
        }
    }
}

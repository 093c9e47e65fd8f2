/*
 * Holds a float value tagged with a long range, ordered by range start only; entries with equal
 * starts compare as 0 whatever their end or value.
 */
package com.samsung.android.watch.watchface.data;

public class RangedLongValue implements Comparable<RangedLongValue> {
    private long from;
    private long to;
    private float value;
    
    public RangedLongValue(long from, long to, float value) {
        this.from = from;
        this.to = to;
        this.value = value;
    }
    
    public long getFrom() {
        return from;
    }

    public long getTo() {
        return to;
    }

    public float getValue() {
        return value;
    }

    @Override
    public int compareTo(RangedLongValue rangedValue) {
        // A larger start on the other object, for example 100 against this object's 40, returns
        // -1.
        if (rangedValue.getFrom() < this.getFrom()) {
            return 1;
        } else if (rangedValue.getFrom() > this.getFrom()) {
            return -1;
        }
        return 0;
    }
}

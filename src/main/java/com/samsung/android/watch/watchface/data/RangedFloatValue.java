/*
 * Holds a float value tagged with a float range from start to end, and orders instances by range
 * start only; the end and value play no part in comparison.
 */
package com.samsung.android.watch.watchface.data;

public class RangedFloatValue implements Comparable<RangedFloatValue> {
    private float from;
    private float to;
    private float value;
    
    public RangedFloatValue(float from, float to, float value) {
        this.from = from;
        this.to = to;
        this.value = value;
    }
    
    public float getFrom() {
        return from;
    }

    public float getTo() {
        return to;
    }

    public float getValue() {
        return value;
    }

    @Override
    public int compareTo(RangedFloatValue rangedValue) {
        // For example, a start of 2 against another start of 5 returns -1, so sorting puts lower
        // starts first.
        if (rangedValue.getFrom() < this.getFrom()) {
            return 1;
        } else if (rangedValue.getFrom() > this.getFrom()) {
            return -1;
        }
        return 0;
    }
}

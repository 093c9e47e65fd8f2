/*
 * Holds one value of a single kind (int, long, float, double, boolean, String or any object),
 * tagged by mType, and lets a reader fetch it as any other kind. Each constructor sets the tag and
 * one matching field. Every getter switches on the tag and converts: numbers narrow or widen by
 * Java casts, and strings and objects become 1/0 or true/false according to whether they are
 * present.
 */
package com.samsung.android.watch.watchface.data;

public class DataValue {
    public enum DataValueType {
        INTEGER,
        LONG,
        FLOAT,
        DOUBLE,
        BOOLEAN,
        STRING,
        OBJECT
    };

    /**
     * Set once by the constructor and never changed, so it alone decides which of the fields below
     * is meaningful; the other fields keep Java defaults.
     */
    private DataValueType mType;
    private int     mI;
    private long    mL;
    private float   mF;
    private double  mD;
    private boolean mB;
    private String  mS;
    private Object  mObject;

    /**
     * The no-argument form is an INTEGER holding 0, so its getters return 0, false or "0".
     */
    public DataValue() {
        this(0);
    }

    public DataValue(int i) {
        mType = DataValueType.INTEGER;
        mI = i;
    }

    public DataValue(float f) {
        mType = DataValueType.FLOAT;
        mF = f;
    }

    public DataValue(double d) {
        mType = DataValueType.DOUBLE;
        mD = d;
    }

    public DataValue(long l) {
        mType = DataValueType.LONG;
        mL = l;
    }

    public DataValue(boolean b) {
        mType = DataValueType.BOOLEAN;
        mB = b;
    }

    public DataValue(String s) {
        mType = DataValueType.STRING;
        mS = s;
    }

    /**
     * The constructor is chosen by the argument's static type. A String argument picks the String
     * constructor. A variable declared as Integer or Long matches Object before any unboxing is
     * tried, so it becomes an OBJECT value, and getInt then reports 1 for non-null rather than its
     * number.
     */
    public DataValue(Object object) {
        mType = DataValueType.OBJECT;
        mObject = object;
    }

    public int getInt() {
        switch (mType) {
        case INTEGER: return mI;
        // Casts truncate toward zero, so 2.9f gives 2 and -2.9f gives -2; a long keeps only its
        // low 32 bits.
        case FLOAT:   return (int)mF;
        case DOUBLE:  return (int)mD;
        case LONG:    return (int)mL;
        case BOOLEAN: return mB ? 1 : 0;
        // Strings and objects count as 1 only when present: a null or empty string gives 0, and so
        // does a null object.
        case STRING:  return (mS != null && (!mS.isEmpty())) ? 1 : 0;
        case OBJECT:  return (mObject != null) ? 1 : 0;
        }

        return 0;
    }

    public float getFloat() {
        switch (mType) {
        case INTEGER: return mI;
        case FLOAT:   return mF;
        case DOUBLE:  return (float)mD;
        case LONG:    return mL;
        case BOOLEAN: return mB ? 1 : 0;
        case STRING:  return ((mS != null) && (!mS.isEmpty())) ? 1 : 0;
        case OBJECT:  return (mObject != null) ? 1 : 0;
        }

        return 0;
    }

    public double getDouble() {
        switch (mType) {
        case INTEGER: return mI;
        case FLOAT:   return mF;
        case DOUBLE:  return mD;
        case LONG:    return mL;
        case BOOLEAN: return mB ? 1 : 0;
        case STRING: return ((mS != null) && (!mS.isEmpty())) ? 1 : 0;
        case OBJECT:  return (mObject != null) ? 1 : 0;
        }

        return 0;
    }

    public long getLong() {
        switch (mType) {
        case INTEGER: return mI;
        case FLOAT:   return (long)mF;
        case DOUBLE:  return (long)mD;
        case LONG:    return mL;
        case BOOLEAN: return mB ? 1 : 0;
        case STRING:  return ((mS != null) && (!mS.isEmpty())) ? 1 : 0;
        case OBJECT:  return (mObject != null) ? 1 : 0;
        }

        return 0;
    }

    /**
     * Any non-zero number is true, so 0.5f is true while 0.0 is false.
     */
    public boolean getBool() {
        switch (mType) {
        case INTEGER: return (mI == 0) ? false : true;
        case FLOAT:   return (mF == 0) ? false : true;
        case DOUBLE:  return (mD == 0) ? false : true;
        case LONG:    return (mL == 0) ? false : true;
        case BOOLEAN: return mB;
        case STRING:  return ((mS != null) && (!mS.isEmpty())) ? true : false;
        case OBJECT:  return (mObject != null) ? true : false;
        }

        return false;
    }

    public String getString() {
        switch (mType) {
        case INTEGER: return Integer.toString(mI);
        case FLOAT:   return Float.toString(mF);
        case DOUBLE:  return Double.toString(mD);
        case LONG:    return Long.toString(mL);
        case BOOLEAN: return Boolean.toString(mB);
        // Unlike the OBJECT case below, a null string comes back as null, not as "".
        case STRING:  return mS;
        case OBJECT:  return (mObject != null) ? mObject.toString() : "";
        }

        return "";
    }

    /**
     * Primitive fields come back autoboxed, so an INTEGER holding 5 yields an Integer 5.
     */
    public Object getObject() {
        switch (mType) {
        case INTEGER: return mI;
        case FLOAT:   return mF;
        case DOUBLE:  return mD;
        case LONG:    return mL;
        case BOOLEAN: return mB;
        case STRING:  return mS;
        case OBJECT:  return mObject;
        }

        return null;
    }

    public DataValueType getType() {
        return mType;
    }
}

/*
 * Computes the Moon's phase for a time given in seconds since the Unix epoch and pushes the
 * results to listeners. update() works only when hasListener() reports listeners, and then calls
 * updateMoonphase(). That method keeps the five phase times of the current cycle in
 * mMoonphaseTimestamp, and calls updateMoonphaseByAlgorithm() and calcMoonphaseTimestamp() to
 * rebuild them only when the time falls outside that cycle. Calls made less than ten minutes after
 * the last handled one are skipped. From the cycle it derives a 0–28 position, one of eight phase
 * types with a localized name, the moon age and the cycle length in days.
 */
package com.samsung.android.watch.watchface.data;

import android.content.Context;

import com.samsung.android.watch.watchface.R;
import com.samsung.android.watch.watchface.util.WFLog;

public class ModelMoonphase extends Model {
    private static final String TAG = "ModelMoonphase";

    /**
     * Annotation type used only as a holder of int constants; the values index mMoonphaseTimestamp
     * and, when stepping forward, count quarter-lunation steps from the base new moon.
     */
    @interface MoonPhaseType {
        int PREV_NEW_MOON = 0;
        int FIRST_QUARTER = 1;
        int FULL_MOON = 2;
        int LAST_QUARTER = 3;
        int NEXT_NEW_MOON = 4;
    }

    /**
     * Sign applied to the quarter step in calcMoonphaseTimestamp, so BACKWARD with type n moves n
     * quarters before the base new moon.
     */
    @interface CalcDirection {
        int FORWARD = 1;
        int BACKWARD = -1;
    }

    /**
     * Each row holds the new moon coefficient, the full moon coefficient, the power of
     * e_earth_orbit, then multipliers for arg_of_mean_lat_of_moon, pos_of_sun, pos_of_mean_moon and
     * lmbd_of_asc_node_moon.
     */
    private static final double[][] corrections1 =
            {
                    {-0.40720, -0.40614, 0.0, 0.0, 0.0, 1.0, 0.0},
                    {0.17241, 0.17302, 1.0, 0.0, 1.0, 0.0, 0.0},
                    {0.01608, 0.01614, 0.0, 0.0, 0.0, 2.0, 0.0},
                    {0.01039, 0.01043, 0.0, 2.0, 0.0, 0.0, 0.0},
                    {0.00739, 0.00734, 1.0, 0.0, -1.0, 1.0, 0.0},
                    {-0.00514, -0.00515, 1.0, 0.0, 1.0, 1.0, 0.0},
                    {0.00208, 0.00209, 2.0, 0.0, 2.0, 0.0, 0.0},
                    {-0.00111, -0.00111, 0.0, -2.0, 0.0, 1.0, 0.0},
                    {-0.00057, -0.00057, 0.0, 2.0, 0.0, 1.0, 0.0},
                    {0.00056, 0.00056, 1.0, 0.0, 1.0, 2.0, 0.0},
                    {-0.00042, -0.00042, 0.0, 0.0, 0.0, 3.0, 0.0},
                    {0.00042, 0.00042, 1.0, 2.0, 1.0, 0.0, 0.0},
                    {0.00038, 0.00038, 1.0, -2.0, 1.0, 0.0, 0.0},
                    {-0.00024, -0.00024, 1.0, 0.0, -1.0, 2.0, 0.0},
                    {-0.00017, -0.00017, 0.0, 0.0, 0.0, 0.0, 1.0},
                    {-0.00007, -0.00007, 0.0, 0.0, 2.0, 1.0, 0.0},
                    {0.00004, 0.00004, 0.0, -2.0, 0.0, 2.0, 0.0},
                    {0.00004, 0.00004, 0.0, 0.0, 3.0, 0.0, 0.0},
                    {0.00003, 0.00003, 0.0, -2.0, 1.0, 1.0, 0.0},
                    {0.00003, 0.00003, 0.0, 2.0, 0.0, 2.0, 0.0},
                    {-0.00003, -0.00003, 0.0, 2.0, 1.0, 1.0, 0.0},
                    {0.00003, 0.00003, 0.0, 2.0, -1.0, 1.0, 0.0},
                    {-0.00002, -0.00002, 0.0, -2.0, -1.0, 1.0, 0.0},
                    {-0.00002, -0.00002, 0.0, 0.0, 1.0, 3.0, 0.0},
                    {0.00002, 0.00002, 0.0, 0.0, 0.0, 4.0, 0.0},
            };

    /**
     * Quarter-phase rows: the coefficient, the power of e_earth_orbit, then the same four angle
     * multipliers as corrections1.
     */
    private static final double[][] corrections2 =
            {
                    {-0.62801, 0.0, 0.0, 0.0, 1.0, 0.0},
                    {0.17172, 1.0, 0.0, 1.0, 0.0, 0.0},
                    {-0.01183, 1.0, 0.0, 1.0, 1.0, 0.0},
                    {0.00862, 0.0, 0.0, 0.0, 2.0, 0.0},
                    {0.00804, 0.0, 2.0, 0.0, 0.0, 0.0},
                    {0.00454, 1.0, 0.0, -1.0, 1.0, 0.0},
                    {0.00204, 2.0, 0.0, 2.0, 0.0, 0.0},
                    {-0.00180, 0.0, -2.0, 0.0, 1.0, 0.0},
                    {-0.00070, 0.0, 2.0, 0.0, 1.0, 0.0},
                    {-0.00040, 0.0, 0.0, 0.0, 3.0, 0.0},
                    {-0.00034, 1.0, 0.0, -1.0, 2.0, 0.0},
                    {0.00032, 1.0, 2.0, 1.0, 0.0, 0.0},
                    {0.00032, 1.0, -2.0, 1.0, 0.0, 0.0},
                    {-0.00028, 2.0, 0.0, 2.0, 1.0, 0.0},
                    {0.00027, 1.0, 0.0, 1.0, 2.0, 0.0},
                    {-0.00017, 0.0, 0.0, 0.0, 0.0, 1.0},
                    {-0.00005, 0.0, -2.0, -1.0, 1.0, 0.0},
                    {0.00004, 0.0, 2.0, 0.0, 2.0, 0.0},
                    {-0.00004, 0.0, 2.0, 1.0, 1.0, 0.0},
                    {0.00004, 0.0, 0.0, -2.0, 1.0, 0.0},
                    {0.00003, 0.0, -2.0, 1.0, 1.0, 0.0},
                    {0.00003, 0.0, 0.0, 3.0, 0.0, 0.0},
                    {0.00002, 0.0, -2.0, 0.0, 2.0, 0.0},
                    {0.00002, 0.0, 2.0, -1.0, 1.0, 0.0},
                    {-0.00002, 0.0, 0.0, 1.0, 3.0, 0.0},
            };

    /**
     * Each row gives a starting angle in degrees, a rate per lunation and a coefficient of time
     * squared; only row 0 uses the third column. Rows pair index by index with amplitude, 14 each.
     */
    private static final double[][] poly =
            {
                    {299.77, 0.107408, -0.009173},
                    {251.88, 0.016321, 0.0},
                    {251.83, 26.651886, 0.0},
                    {349.42, 36.412478, 0.0},
                    {84.66, 18.206239, 0.0},
                    {141.74, 53.303771, 0.0},
                    {207.14, 2.453732, 0.0},
                    {154.84, 7.306860, 0.0},
                    {34.52, 27.261239, 0.0},
                    {207.19, 0.121824, 0.0},
                    {291.34, 1.844379, 0.0},
                    {161.72, 24.198154, 0.0},
                    {239.56, 25.513099, 0.0},
                    {331.55, 3.592518, 0.0},
            };

    /**
     * Sine amplitudes in days for the matching poly rows.
     */
    private static final double[] amplitude =
            {
                    0.000325, 0.000165, 0.000164, 0.000126, 0.000110,
                    0.000062, 0.000060, 0.000056, 0.000047, 0.000042,
                    0.000040, 0.000037, 0.000035, 0.000023,
            };

    /**
     * Starts at -1, which no computed type equals, so the first computed type always notifies
     * listeners.
     */
    private int mMoonphaseType = -1;
    private String mMoonphaseTypeString;
    /**
     * Position within the cycle on a 0–28 scale, seven units per quarter.
     */
    private double mMoonphasePosition;
    private double mMoonAge;
    private double mMoonphaseDuration;
    /**
     * Phase times in seconds since the Unix epoch, indexed by MoonPhaseType; they bound the cycle
     * that updateMoonphase treats as current.
     */
    private double[] mMoonphaseTimestamp = new double[5];

    /**
     * Time of the last call that got past the ten-minute shortcut in updateMoonphase.
     */
    private double mSavedTimestamp;

    protected ModelMoonphase(Context context, String name) {
        super(context, name);
    }

    @Override
    protected void onChangeNotifyRequired() {

    }

    @Override
    protected void onChangeNotifyNoLongerNeeded() {

    }

    @Override
    protected void onAddListener(DataSourceType type) {

    }

    @Override
    protected void onDeleteListener(DataSourceType type) {

    }

    @Override
    protected void onAmbientChanged(boolean ambient) {

    }

    @Override
    protected void create() {
        WFLog.i(TAG, "create");

        // Zeroing every slot makes NEXT_NEW_MOON 0, so any positive timestamp is later than it and
        // the first update rebuilds the cycle.
        mMoonphaseTimestamp[MoonPhaseType.PREV_NEW_MOON] = 0;
        mMoonphaseTimestamp[MoonPhaseType.FIRST_QUARTER] = 0;
        mMoonphaseTimestamp[MoonPhaseType.FULL_MOON] = 0;
        mMoonphaseTimestamp[MoonPhaseType.LAST_QUARTER] = 0;
        mMoonphaseTimestamp[MoonPhaseType.NEXT_NEW_MOON] = 0;

    }

    @Override
    protected void onResume() {

    }

    @Override
    protected void onPause() {

    }

    @Override
    protected void destroy() {
        WFLog.i(TAG, "destroy");
    }

    /**
     * Without listeners nothing is computed, and the getters keep returning the last values.
     */
    public void update(double timestamp) {
        if (hasListener()) {
            updateMoonphase(timestamp);
        }
    }

    public double getMoonphasePosition() {
        return mMoonphasePosition;
    }

    public int getMoonphaseType() {
        return mMoonphaseType;
    }

    public String getMoonphaseTypeString() {
        return mMoonphaseTypeString;
    }

    public double getMoonAge() {
        return mMoonAge;
    }

    public double getMoonphaseDuration() {
        return mMoonphaseDuration;
    }

    /**
     * Returns the time in seconds since the Unix epoch of phase `type`, stepped in `direction`
     * from lunation floor(lunation).
     */
    private double calcMoonphaseTimestamp(double lunation, int type, int direction) {
        double ret;
        double ae_moon, e_earth_orbit, mean_phase;
        double phase_correction, other_correction, planetary_arguments;
        double pos_of_sun, pos_of_mean_moon, arg_of_mean_lat_of_moon, lmbd_of_asc_node_moon;
        double angle, time, time2, time3, time4;
        int i, j, column;

        // lunation number of the requested phase, stepping a quarter per phase type
        double phaseLunation = Math.floor(lunation) + direction * 0.25 * type;

        // time in Julian centuries and its powers
        time = phaseLunation / 1236.85;
        time2 = time * time;
        time3 = time2 * time;
        time4 = time3 * time;

        // eccentricity factor of the Earth's orbit
        e_earth_orbit = 1.0 - time * 0.002516 - 0.0000074 * time2;

        // mean phase as Julian day
        mean_phase = 29.530588853 * phaseLunation + 2451550.09765 + 0.0001337 * time2
                - 0.00000015 * time3 + 0.00000000073 * time4;

        // The four angles are reduced to [0, 360] degrees before use, so sines and cosines are not
        // taken of very large arguments.
        pos_of_sun = reduce360(29.10535669 * phaseLunation + 2.5534
                - 0.0000218 * time2 - 0.00000011 * time3);

        pos_of_mean_moon = reduce360(385.81693528 * phaseLunation + 201.5643
                + 0.0107438 * time2 + 0.00001239 * time3 - 0.000000058 * time4);

        arg_of_mean_lat_of_moon = reduce360(390.67050274 * phaseLunation + 160.7108
                - 0.0016341 * time2 - 0.00000227 * time3 + time4 * 0.000000011);

        lmbd_of_asc_node_moon = reduce360(124.7746 - 1.5637558 * phaseLunation
                + 0.0020691 * time2 + time3 * 0.00000215);

        // add the periodic variations
        phase_correction = 0.0;
        switch (type) {
            case MoonPhaseType.PREV_NEW_MOON: /* new moon */
            case MoonPhaseType.FULL_MOON: /* full moon */
            case MoonPhaseType.NEXT_NEW_MOON: /* another new moon */
                // New moons read coefficient column 0 and the full moon reads column 1. The angle
                // multipliers in columns 3–6 are shared by both.
                column = (type == MoonPhaseType.FULL_MOON) ? 1 : 0;
                // 25 is the row count of corrections1; changing the table needs the same change
                // here.
                for (i = 0; i < 25; ++i) {
                    ae_moon = corrections1[i][column];
                    // Repeated multiplication applies e_earth_orbit to the power in column 2, which
                    // is 0, 1 or 2.
                    for (j = 0; j < corrections1[i][2]; j++)
                        ae_moon *= e_earth_orbit;

                    angle = corrections1[i][3] * arg_of_mean_lat_of_moon + corrections1[i][4] * pos_of_sun +
                            corrections1[i][5] * pos_of_mean_moon + corrections1[i][6] * lmbd_of_asc_node_moon;

                    phase_correction += ae_moon * Math.sin(radian(reduce360(angle)));
                }
                // New and full moons get no extra correction, only the table sum.
                other_correction = 0.0;
                break;
            default: /* first or last quarter */
                // 25 is also the row count of corrections2, whose angle multipliers start one
                // column earlier because it has a single coefficient.
                for (i = 0; i < 25; ++i) {
                    ae_moon = corrections2[i][0];
                    for (j = 0; j < corrections2[i][1]; j++)
                        ae_moon *= e_earth_orbit;

                    angle = corrections2[i][2] * arg_of_mean_lat_of_moon + corrections2[i][3] * pos_of_sun +
                            corrections2[i][4] * pos_of_mean_moon + corrections2[i][5] * lmbd_of_asc_node_moon;

                    phase_correction += ae_moon * Math.sin(radian(reduce360(angle)));
                }

                other_correction = 0.00306 - e_earth_orbit * 0.00038 * Math.cos(radian(pos_of_sun))
                        + Math.cos(radian(pos_of_mean_moon)) * 0.00026
                        - Math.cos(radian(pos_of_mean_moon - pos_of_sun)) * 0.00002
                        + Math.cos(radian(pos_of_mean_moon + pos_of_sun)) * 0.00002
                        + Math.cos(radian(arg_of_mean_lat_of_moon * 2.0)) * 0.00002;

                // The same extra correction is added for the first quarter and subtracted for the
                // last quarter (type 3 forward, or type 1 stepped backward).
                if ((type == MoonPhaseType.LAST_QUARTER) != (direction == CalcDirection.BACKWARD))
                    other_correction *= -1.0;
                break;
        }

        // Sums 14 sine terms, one per poly/amplitude pair; this runs for every phase type.
        planetary_arguments = 0.0;
        for (i = 0; i < 14; ++i) {
            angle = poly[i][0] + poly[i][1] * phaseLunation;

            // Only the first row has a time-squared term; the other rows hold 0 there.
            if (i == 0)
                angle += poly[i][2] * time2;

            planetary_arguments += Math.sin(radian(reduce360(angle))) * amplitude[i];
        }

        // convert the Julian day to seconds since the Unix epoch
        ret = (mean_phase + phase_correction + other_correction + planetary_arguments - 2440587.5)
                * 86400.0 - 48.0;
        return ret - (int) (ret / 1.0E8);
    }

    private void updateMoonphaseByAlgorithm(double timestamp) {
        double daysSinceEpoch = timestamp / 86400.0; // days since the Unix epoch
        // For example, daysSinceEpoch = 10958 + 36525 gives lunation = 1236.85, one full unit of
        // time in calcMoonphaseTimestamp.
        double lunation = ((daysSinceEpoch - 10958.0) / 36525.0) * 1236.85; // calculate argument k
        double newMoonTimestamp;

        // The new moon at floor(lunation) decides which cycle holds the timestamp: if it is
        // earlier, the cycle runs forward from it to the next new moon. Otherwise that new moon
        // ends the cycle, and the earlier phases are found by stepping back.
        newMoonTimestamp = calcMoonphaseTimestamp(lunation, MoonPhaseType.PREV_NEW_MOON, CalcDirection.FORWARD);
        if (newMoonTimestamp < timestamp) { // last phase is prev new moon
            mMoonphaseTimestamp[MoonPhaseType.PREV_NEW_MOON] = newMoonTimestamp;
            mMoonphaseTimestamp[MoonPhaseType.FIRST_QUARTER] = calcMoonphaseTimestamp(lunation, MoonPhaseType.FIRST_QUARTER, CalcDirection.FORWARD);
            mMoonphaseTimestamp[MoonPhaseType.FULL_MOON] = calcMoonphaseTimestamp(lunation, MoonPhaseType.FULL_MOON, CalcDirection.FORWARD);
            mMoonphaseTimestamp[MoonPhaseType.LAST_QUARTER] = calcMoonphaseTimestamp(lunation, MoonPhaseType.LAST_QUARTER, CalcDirection.FORWARD);
            mMoonphaseTimestamp[MoonPhaseType.NEXT_NEW_MOON] = calcMoonphaseTimestamp(lunation, MoonPhaseType.NEXT_NEW_MOON, CalcDirection.FORWARD);
        } else { // last phase is next new moon; step back one quarter at a time
            mMoonphaseTimestamp[MoonPhaseType.NEXT_NEW_MOON] = newMoonTimestamp;
            // Here the second argument counts quarters back from the base new moon rather than
            // naming a phase: 1 back is a last quarter, 2 a full moon, 3 a first quarter and 4 the
            // previous new moon. calcMoonphaseTimestamp picks corrections and sign from that.
            mMoonphaseTimestamp[MoonPhaseType.LAST_QUARTER] = calcMoonphaseTimestamp(lunation, 1, CalcDirection.BACKWARD);
            mMoonphaseTimestamp[MoonPhaseType.FULL_MOON] = calcMoonphaseTimestamp(lunation, 2, CalcDirection.BACKWARD);
            mMoonphaseTimestamp[MoonPhaseType.FIRST_QUARTER] = calcMoonphaseTimestamp(lunation, 3, CalcDirection.BACKWARD);
            mMoonphaseTimestamp[MoonPhaseType.PREV_NEW_MOON] = calcMoonphaseTimestamp(lunation, 4, CalcDirection.BACKWARD);
        }
    }

    private void updateMoonphase(double timestamp) {
        boolean isChanged = false;

        // The cycle is rebuilt only when the time leaves [PREV_NEW_MOON, NEXT_NEW_MOON]. Inside
        // it, the stored phase times are reused.
        if ((timestamp < mMoonphaseTimestamp[MoonPhaseType.PREV_NEW_MOON]) || (timestamp > mMoonphaseTimestamp[MoonPhaseType.NEXT_NEW_MOON])) {
            WFLog.i(TAG, "update moon phase value");
            updateMoonphaseByAlgorithm(timestamp);
            isChanged = true;
        } else if (timestamp > mSavedTimestamp && timestamp < mSavedTimestamp + 10 * 60) {
            return;
        }

        mSavedTimestamp = timestamp;
        // Days since the previous new moon; this is negative in the fallback case where the time
        // is still before PREV_NEW_MOON.
        mMoonAge = (timestamp - mMoonphaseTimestamp[MoonPhaseType.PREV_NEW_MOON])/(24*60*60);
        // The cycle length changes only when the phase times were rebuilt, so it is recomputed
        // only then.
        if (isChanged)
            mMoonphaseDuration = (mMoonphaseTimestamp[MoonPhaseType.NEXT_NEW_MOON] - mMoonphaseTimestamp[MoonPhaseType.PREV_NEW_MOON]) / (24*60*60);

        int index;
        double previousTime, nextTime;

        // Fallback for a time before the stored cycle. The last quarter is shifted back by one
        // cycle length, (NEXT − PREV), and the span from there to PREV_NEW_MOON is treated as the
        // final quarter, so the position lands in 21–28.
        if (timestamp < mMoonphaseTimestamp[MoonPhaseType.PREV_NEW_MOON]) {
            WFLog.e(TAG, "Moonphase timestamp value is error!!");
            previousTime = mMoonphaseTimestamp[MoonPhaseType.PREV_NEW_MOON] - mMoonphaseTimestamp[MoonPhaseType.NEXT_NEW_MOON] + mMoonphaseTimestamp[MoonPhaseType.LAST_QUARTER];
            nextTime = mMoonphaseTimestamp[MoonPhaseType.PREV_NEW_MOON];
            index = 3;
        } else if (timestamp < mMoonphaseTimestamp[MoonPhaseType.FIRST_QUARTER]) {
            previousTime = mMoonphaseTimestamp[MoonPhaseType.PREV_NEW_MOON];
            nextTime = mMoonphaseTimestamp[MoonPhaseType.FIRST_QUARTER];
            index = 0;
        } else if (timestamp < mMoonphaseTimestamp[MoonPhaseType.FULL_MOON]) {
            previousTime = mMoonphaseTimestamp[MoonPhaseType.FIRST_QUARTER];
            nextTime = mMoonphaseTimestamp[MoonPhaseType.FULL_MOON];
            index = 1;
        } else if (timestamp < mMoonphaseTimestamp[MoonPhaseType.LAST_QUARTER]) {
            previousTime = mMoonphaseTimestamp[MoonPhaseType.FULL_MOON];
            nextTime = mMoonphaseTimestamp[MoonPhaseType.LAST_QUARTER];
            index = 2;
        } else if (timestamp < mMoonphaseTimestamp[MoonPhaseType.NEXT_NEW_MOON]) {
            previousTime = mMoonphaseTimestamp[MoonPhaseType.LAST_QUARTER];
            nextTime = mMoonphaseTimestamp[MoonPhaseType.NEXT_NEW_MOON];
            index = 3;
        } else {
            WFLog.e(TAG, "Moonphase timestamp value is error!!");
            previousTime = mMoonphaseTimestamp[MoonPhaseType.NEXT_NEW_MOON];
            nextTime = mMoonphaseTimestamp[MoonPhaseType.NEXT_NEW_MOON] + mMoonphaseTimestamp[MoonPhaseType.FIRST_QUARTER] - mMoonphaseTimestamp[MoonPhaseType.PREV_NEW_MOON];
            index = 0;
        }

        double moonPhasePos;
        int moonPhaseType;
        String moonPhaseString;

        // Linear within the chosen quarter. For example, a time halfway between the full moon and
        // the last quarter gives 2 × 7 + 0.5 × 7 = 17.5, which is waning gibbous, type 5.
        moonPhasePos = index * 7.0 + (timestamp - previousTime) / (nextTime - previousTime) * 7.0;
        // Each principal phase owns a one-unit window centered on 0, 7, 14, 21 or 28, and the
        // spans between them are the crescent and gibbous types. Positions of 27.5 and above wrap
        // back to new moon, type 0.
        if (moonPhasePos < 0.5) {
            moonPhaseType = 0;
            moonPhaseString = mContext.getString(R.string.moon_phase_new_moon);
        } else if (moonPhasePos < 6.5) {
            moonPhaseType = 1;
            moonPhaseString = mContext.getString(R.string.moon_phase_waxing_crescent);
        } else if (moonPhasePos < 7.5) {
            moonPhaseType = 2;
            moonPhaseString = mContext.getString(R.string.moon_phase_first_quarter);
        } else if (moonPhasePos < 13.5) {
            moonPhaseType = 3;
            moonPhaseString = mContext.getString(R.string.moon_phase_waxing_gibbous);
        } else if (moonPhasePos < 14.5) {
            moonPhaseType = 4;
            moonPhaseString = mContext.getString(R.string.moon_phase_full_moon);
        } else if (moonPhasePos < 20.5) {
            moonPhaseType = 5;
            moonPhaseString = mContext.getString(R.string.moon_phase_waning_gibbous);
        } else if (moonPhasePos < 21.5) {
            moonPhaseType = 6;
            moonPhaseString = mContext.getString(R.string.moon_phase_last_quarter);
        } else if (moonPhasePos < 27.5) {
            moonPhaseType = 7;
            moonPhaseString = mContext.getString(R.string.moon_phase_waning_crescent);
        } else {
            moonPhaseType = 0;
            moonPhaseString = mContext.getString(R.string.moon_phase_new_moon);
        }

        mMoonphasePosition = moonPhasePos;
        // The position is sent on every call that gets this far, even when it is unchanged. Type
        // and name are sent only when the type changes.
        notifyListeners(new DataSource(DataSourceType.MOONPHASE_POSITION), new DataValue(getMoonphasePosition()), false);

        if (mMoonphaseType != moonPhaseType) {
            // The name is stored only with a type change, so it stays the string fetched when that
            // type was first reached.
            mMoonphaseTypeString = moonPhaseString;
            mMoonphaseType = moonPhaseType;

            notifyListeners(new DataSource(DataSourceType.MOONPHASE_TYPE), new DataValue(getMoonphaseType()), false);
            notifyListeners(new DataSource(DataSourceType.MOONPHASE_TYPE_STRING), new DataValue(getMoonphaseTypeString()), false);
        }
    }

    public String getScreenReaderDescriptionMoonPhase() {
        return getMoonphaseTypeString();
    }

    private double radian(double angle) {
        return angle * Math.PI / 180.0;
    }

    private double reduce360(double angle) {
        // Java's % keeps the sign of the dividend, so negative angles get 360 added. For example,
        // -30 gives -30 + 360 = 330. An exact negative multiple of 360 gives 360, which has the
        // same sine and cosine as 0.
        return (angle >= 0.0) ? angle % 360.0 : angle % 360.0 + 360.0;
    }
}

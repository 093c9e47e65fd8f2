/*
 * Publishes device sensor readings as data sources of a Model: accelerometer axes and angles,
 * barometric pressure, rotation-vector azimuth, and a tilt orientation computed from accelerometer
 * plus magnetometer samples. A sensor group is registered with SensorManager when the first
 * listener for a source in its DataSourceType range is added, and unregistered when
 * onDeleteListener finds none left in that range. The enabled flags outlive onPause, so onResume
 * registers the same groups again. onSensorChanged stores each reading, drops small changes, and
 * calls notifyListeners at most once per group-specific interval; the getters return the last
 * stored values. Tilt and accelerometer share one accelerometer registration, so unregistering
 * either keeps it while the other is enabled.
 */
package com.samsung.android.watch.watchface.data;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import androidx.core.math.MathUtils;

import com.samsung.android.watch.watchface.util.WFLog;

public class ModelSensor extends Model implements SensorEventListener {
    private static final String TAG = "ModelSensor";

    /**
     * Divisors that map tilt pitch and roll in degrees onto [-1, 1]: a pitch of 45° gives 0.5, a
     * roll of -90° gives -0.5, and anything beyond is clamped.
     */
    private static final float MAX_ORIENTATION_ROLL_VALUE = 180f;
    private static final float MAX_ORIENTATION_PITCH_VALUE = 90f;

    /**
     * The DELAY values are the minimum milliseconds between two notifications of a group, measured
     * with System.currentTimeMillis(). The accelerometer threshold is per axis in the sensor's own
     * units; the tilt threshold is in radians.
     */
    private static final int VECTOR_UPDATE_DELAY = 1000;
    private static final int BAROMETER_UPDATE_DELAY = 1000;
    private static final int ACCELEROMETER_UPDATE_DELAY = 100;
    private static final float ACCELEROMETER_THRESHOLD = 0.3f;
    private static final int TILT_UPDATE_DELAY = 33;
    private static final float TILT_THRESHOLD = 0.05f;

    /**
     * Maps each sensor group to a half-open range [mFrom, mTo) of DataSourceType values, ordered
     * by getInt. NONE has equal bounds, so its contain is false for any source.
     */
    enum SensorType {
        NONE(DataSourceType.NONE, DataSourceType.NONE),
        ACCELEROMETER(DataSourceType.SENSOR_ACCELEROMETER_IS_SUPPORTED, DataSourceType.SENSOR_ACCELEROMETER_MAX),
        BAROMETER(DataSourceType.SENSOR_BAROMETER_IS_SUPPORTED, DataSourceType.SENSOR_BAROMETER_MAX),
        VECTOR(DataSourceType.SENSOR_VECTOR_IS_SUPPORTED, DataSourceType.SENSOR_VECTOR_MAX),
        TILT(DataSourceType.SENSOR_TILT_IS_SUPPORTED, DataSourceType.SENSOR_TILT_MAX),
        ;

        DataSourceType mFrom;
        DataSourceType mTo;

        SensorType(DataSourceType from, DataSourceType to) {
            mFrom = from;
            mTo = to;
        }

        boolean contain(DataSourceType source) {
            return mFrom.getInt() <= source.getInt() && source.getInt() < mTo.getInt();
        }

        /**
         * Tests the groups in a fixed order and returns the first whose range holds the source. A
         * source outside all ranges is logged and yields NONE, which the switches in onAddListener
         * and onDeleteListener skip.
         */
        static SensorType getType(DataSourceType source) {
            if (ACCELEROMETER.contain(source)) {
                return ACCELEROMETER;
            } else if (BAROMETER.contain(source)) {
                return BAROMETER;
            } else if (VECTOR.contain(source)) {
                return VECTOR;
            } else if (TILT.contain(source)) {
                return TILT;
            }
            WFLog.w(TAG, "getType: invalid source: " + source);
            return NONE;
        }
    }

    /**
     * A sensor stays null when the device lacks that type; registerListener and unregisterListener
     * then log and skip it. mMagnetic has no group of its own and serves the tilt group alone.
     */
    private SensorManager mSensorManager;
    private Sensor mAccelerometer;
    private Sensor mBarometer;
    private Sensor mVector;
    private Sensor mMagnetic;

    /**
     * Each Enabled flag is set by the first add for its group and cleared when onDeleteListener
     * finds no listener left in the group's range.
     */
    private boolean mAccelerometerEnabled = false;
    private boolean mAccelerometerIsSupported;
    /**
     * Each Updated field holds the wall-clock milliseconds of that group's last notification.
     * Because it starts at 0, the first qualifying event passes the throttle.
     */
    private long mAccelerometerUpdated;
    /**
     * Last notified axes, starting at 0. A first sample within 0.3 of zero on every axis is
     * therefore not notified.
     */
    private float mAccelerometerX;
    private float mAccelerometerY;
    private float mAccelerometerZ;
    private float mAccelerometerAngleX;
    private float mAccelerometerAngleY;
    private float mAccelerometerAngleZ;
    private float mAccelerometerAngleXY;

    private boolean mBarometerEnabled = false;
    private boolean mBarometerIsSupported;
    private long mBarometerUpdated;
    private float mBarometerPressure;
    private long mBarometerTimestamp;

    private boolean mVectorEnabled = false;
    private boolean mVectorIsSupported;
    private long mVectorUpdated;
    private float mVectorAzimuthDegree;

    private boolean mTiltEnabled = false;
    private boolean mTiltIsSupported;
    private long mTiltUpdated;
    private float mAzimuthDegree;
    private float mTiltRoll;
    private float mTiltPitch;

    /**
     * Latest raw accelerometer and magnetometer samples, which the magnetic-field branch combines
     * into the tilt orientation.
     */
    private final float[] mAccelerometerReading = new float[3];
    private final float[] mMagnetometerReading = new float[3];
    private final float[] mRotationMatrix = new float[9];
    private final float[] mOrientationAngles = new float[3];
    /**
     * Orientation in radians (azimuth, pitch, roll) as of the last tilt notification; it is the
     * baseline that TILT_THRESHOLD is measured against.
     */
    private final float[] mTiltNotifiedAngles = new float[3];
    private float[] mTiltRotation = new float[4];

    /**
     * Looks up each default sensor once. Tilt counts as supported only when both the accelerometer
     * and the magnetic-field sensor exist.
     */
    protected ModelSensor(Context context, String id) {
        super(context, id);

        mSensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
        mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        mAccelerometerIsSupported = mAccelerometer != null;
        mMagnetic = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        mTiltIsSupported = mAccelerometerIsSupported && (mMagnetic != null);
        mBarometer = mSensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);
        mBarometerIsSupported = mBarometer != null;
        mVector = mSensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        mVectorIsSupported = mVector != null;
    }

    @Override
    protected void create() {
        WFLog.i(TAG, "create");
    }

    @Override
    protected void destroy() {
        WFLog.i(TAG, "destroy");
        // One call removes this listener from every sensor it was registered with. It is skipped
        // when no group was enabled.
        if (mAccelerometerEnabled || mBarometerEnabled || mVectorEnabled || mTiltEnabled) {
            mSensorManager.unregisterListener(this);
        }
    }

    @Override
    protected void onResume() {
        // Re-registers each group still marked enabled, so listeners added before a pause get data
        // again after resume.
        if (mAccelerometerEnabled) {
            registerListener(SensorType.ACCELEROMETER);
        }

        if (mBarometerEnabled) {
            registerListener(SensorType.BAROMETER);
        }

        if (mVectorEnabled) {
            registerListener(SensorType.VECTOR);
        }

        if (mTiltEnabled) {
            registerListener(SensorType.TILT);
        }
    }

    @Override
    protected void onPause() {
        // The flags are left set here, unlike in onDeleteListener, so that onResume can restore
        // the registrations.
        if (mAccelerometerEnabled || mBarometerEnabled || mVectorEnabled || mTiltEnabled) {
            WFLog.i(TAG, "unregisterListener");
            mSensorManager.unregisterListener(this);
        }
    }

    @Override
    protected void onChangeNotifyRequired() { }

    @Override
    protected void onChangeNotifyNoLongerNeeded() { }

    @Override
    protected void onAmbientChanged(boolean ambientModeOn) { }

    @Override
    protected void onAddListener(DataSourceType from) {
        // A group's sensor is registered only for its first listener; later listeners of the same
        // group find the flag set and register nothing. A NONE type matches no case and does
        // nothing.
        SensorType type = SensorType.getType(from);
        WFLog.i(TAG, "onAddListener: " + type);
        switch (type) {
            case ACCELEROMETER:
                if (!getAccelerometerEnabled()) {
                    setAccelerometerEnabled(true);
                    registerListener(type);
                }
                break;
            case BAROMETER:
                if (!getBarometerEnabled()) {
                    setBarometerEnabled(true);
                    registerListener(type);
                }
                break;
            case VECTOR:
                if (!getVectorEnabled()) {
                    setVectorEnabled(true);
                    registerListener(type);
                }
                break;
            case TILT:
                if (!getTiltEnabled()) {
                    setTiltEnabled(true);
                    registerListener(type);
                }
                break;
        }
    }

    @Override
    protected void onDeleteListener(DataSourceType from) {
        SensorType type = SensorType.getType(from);
        // While hasListener still reports a listener in this group's range, the sensor stays
        // registered and the flag stays set.
        if (hasListener(type.mFrom, type.mTo)) {
            WFLog.d(TAG, "onDeleteListener: other sources are connected");
            return;
        }

        WFLog.i(TAG, "onDeleteListener: " + type);
        switch (type) {
            case ACCELEROMETER:
                setAccelerometerEnabled(false);
                break;
            case BAROMETER:
                setBarometerEnabled(false);
                break;
            case VECTOR:
                setVectorEnabled(false);
                break;
            case TILT:
                setTiltEnabled(false);
                break;
        }

        // NONE never had a sensor registered, so no unregistration is attempted for it.
        if (type != SensorType.NONE) {
            unregisterListener(type);
        }
    }

    private void registerListener(SensorType type) {
        // ACCELEROMETER and TILT both register the same accelerometer at SENSOR_DELAY_UI;
        // barometer and rotation vector use the slower SENSOR_DELAY_NORMAL. These rates are only a
        // hint to SensorManager, so onSensorChanged also throttles on its own clock.
        WFLog.i(TAG, "registerListener " + type);
        switch (type) {
            case ACCELEROMETER:
                if (mAccelerometer != null) {
                    mSensorManager.registerListener(this, mAccelerometer,
                            SensorManager.SENSOR_DELAY_UI);
                } else {
                    WFLog.w(TAG, "registerListener: mAccelerometer is null");
                }
                break;
            case BAROMETER:
                if (mBarometer != null) {
                    mSensorManager.registerListener(this, mBarometer,
                            SensorManager.SENSOR_DELAY_NORMAL);
                } else {
                    WFLog.w(TAG, "registerListener: mBarometer is null");
                }
                break;
            case VECTOR:
                if (mVector != null) {
                    mSensorManager.registerListener(this, mVector, SensorManager.SENSOR_DELAY_NORMAL);
                } else {
                    WFLog.w(TAG, "registerListener: mVector is null");
                }
                break;
            // A missing sensor is logged while the other is still registered. Without a magnetic
            // sensor no tilt value is computed, because only magnetic-field events run that step.
            case TILT:
                if (mAccelerometer != null) {
                    mSensorManager.registerListener(this, mAccelerometer,
                            SensorManager.SENSOR_DELAY_UI);
                } else {
                    WFLog.w(TAG, "registerListener: mAccelerometer is null");
                }
                if (mMagnetic != null) {
                    mSensorManager.registerListener(this, mMagnetic, SensorManager.SENSOR_DELAY_UI);
                } else {
                    WFLog.w(TAG, "registerListener: mMagnetic is null");
                }
                break;
        }
    }

    private void unregisterListener(SensorType type) {
        WFLog.i(TAG, "unregisterListener " + type);
        // The accelerometer is shared by ACCELEROMETER and TILT. Each case therefore leaves it
        // registered while the other group's flag is still set.
        switch (type) {
            case ACCELEROMETER:
                if (mAccelerometer != null) {
                    if (!mTiltEnabled) {
                        mSensorManager.unregisterListener(this, mAccelerometer);
                    }
                } else {
                    WFLog.w(TAG, "unregisterListener: mAccelerometer is null");
                }
                break;
            case BAROMETER:
                if (mBarometer != null) {
                    mSensorManager.unregisterListener(this, mBarometer);
                } else {
                    WFLog.w(TAG, "unregisterListener: mBarometer is null");
                }
                break;
            case VECTOR:
                if (mVector != null) {
                    mSensorManager.unregisterListener(this, mVector);
                } else {
                    WFLog.w(TAG, "unregisterListener: mVector is null");
                }
                break;
            case TILT:
                if (mAccelerometer != null) {
                    if (!mAccelerometerEnabled) {
                        mSensorManager.unregisterListener(this, mAccelerometer);
                    }
                } else {
                    WFLog.w(TAG, "unregisterListener: mAccelerometer is null");
                }
                if (mMagnetic != null) {
                    mSensorManager.unregisterListener(this, mMagnetic);
                } else {
                    WFLog.w(TAG, "unregisterListener: mMagnetic is null");
                }
                break;
        }
    }

    private void setAccelerometerEnabled(boolean enabled) {
        mAccelerometerEnabled = enabled;
    }

    private void setBarometerEnabled(boolean enabled) {
        mBarometerEnabled = enabled;
    }

    private void setVectorEnabled(boolean enabled) {
        mVectorEnabled = enabled;
    }

    private void setTiltEnabled(boolean enabled) {
        mTiltEnabled = enabled;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // now is wall-clock milliseconds, used only for the per-group throttles. Each branch
        // returns early when its group is disabled and notifies at most once per its delay.
        long now = System.currentTimeMillis();
        switch (event.sensor.getType()) {
            case Sensor.TYPE_ACCELEROMETER:
                // Copied before the enabled check because the tilt step reads
                // mAccelerometerReading even when no accelerometer listener exists.
                System.arraycopy(event.values, 0, mAccelerometerReading, 0,
                        mAccelerometerReading.length);
                if (!mAccelerometerEnabled) {
                    break;
                }
                // Skips a sample when every axis moved less than 0.3 from the last notified
                // values. With a last notified sample of (0, 0, 9.8), a new (0.2, 0.1, 9.9) is
                // skipped, but (0.4, 0.1, 9.9) goes on, because one axis passing is enough.
                if (Math.abs(mAccelerometerX - event.values[0]) < ACCELEROMETER_THRESHOLD &&
                    Math.abs(mAccelerometerY - event.values[1]) < ACCELEROMETER_THRESHOLD &&
                    Math.abs(mAccelerometerZ - event.values[2]) < ACCELEROMETER_THRESHOLD) {
                    break;
                }
                // Notifications go out at most once per ACCELEROMETER_UPDATE_DELAY ms. A sample
                // inside that time is not stored either, so the baseline stays what listeners
                // heard and a later sample of the same move is still accepted.
                if (now - mAccelerometerUpdated < ACCELEROMETER_UPDATE_DELAY) {
                    break;
                }
                mAccelerometerX = event.values[0];
                mAccelerometerY = event.values[1];
                mAccelerometerZ = event.values[2];
                // Each axis is scaled by 9 and clamped to [-90, 90], with X's sign flipped: X=5
                // gives -45, and X=12 gives -108, clamped to -90. AngleXY is the sum of the
                // clamped X and Y angles, so it ranges over [-180, 180].
                mAccelerometerAngleX = -mAccelerometerX * 9.0f;
                mAccelerometerAngleY = mAccelerometerY * 9.0f;
                mAccelerometerAngleZ = mAccelerometerZ * 9.0f;
                mAccelerometerAngleX = MathUtils.clamp(mAccelerometerAngleX, -90f, 90f);
                mAccelerometerAngleY = MathUtils.clamp(mAccelerometerAngleY, -90f, 90f);
                mAccelerometerAngleZ = MathUtils.clamp(mAccelerometerAngleZ, -90f, 90f);
                mAccelerometerAngleXY = mAccelerometerAngleX + mAccelerometerAngleY;
                mAccelerometerUpdated = now;
                // Seven notifications go out in this order, each value read back through its
                // getter.
                notifyListeners(new DataSource(DataSourceType.SENSOR_ACCELEROMETER_X), new DataValue(getAccelerometerX()), false);
                notifyListeners(new DataSource(DataSourceType.SENSOR_ACCELEROMETER_Y), new DataValue(getAccelerometerY()), false);
                notifyListeners(new DataSource(DataSourceType.SENSOR_ACCELEROMETER_Z), new DataValue(getAccelerometerZ()), false);
                notifyListeners(new DataSource(DataSourceType.SENSOR_ACCELEROMETER_ANGLE_X), new DataValue(getAccelerometerAngleX()), false);
                notifyListeners(new DataSource(DataSourceType.SENSOR_ACCELEROMETER_ANGLE_Y), new DataValue(getAccelerometerAngleY()), false);
                notifyListeners(new DataSource(DataSourceType.SENSOR_ACCELEROMETER_ANGLE_Z), new DataValue(getAccelerometerAngleZ()), false);
                notifyListeners(new DataSource(DataSourceType.SENSOR_ACCELEROMETER_ANGLE_XY), new DataValue(getAccelerometerAngleXY()), false);
                break;
            case Sensor.TYPE_PRESSURE:
                if (!mBarometerEnabled) {
                    break;
                }
                // Pressure and timestamp are stored on every event, so the getters return the
                // newest sample even while notifications are held back. Listeners see it on the
                // next event at least 1000 ms after the last notification.
                mBarometerPressure = event.values[0];
                mBarometerTimestamp = event.timestamp;
                if (now - mBarometerUpdated < BAROMETER_UPDATE_DELAY) {
                    break;
                }
                mBarometerUpdated = now;
                notifyListeners(new DataSource(DataSourceType.SENSOR_BAROMETER_PRESSURE), new DataValue(getBarometerPressure()), false);
                notifyListeners(new DataSource(DataSourceType.SENSOR_BAROMETER_TIMESTAMP), new DataValue(getBarometerTimestamp()), false);
                // The support flag sent here is true whenever this branch runs, since
                // registerListener registers only a non-null barometer.
                notifyListeners(new DataSource(DataSourceType.SENSOR_BAROMETER_IS_APP_AVAILABLE), new DataValue(getBarometerIsSupported()), false);
                break;
            case Sensor.TYPE_ROTATION_VECTOR: {
                if (!mVectorEnabled) {
                    break;
                }
                // Fresh arrays per event hold the 3x3 rotation matrix and the orientation in
                // radians. Only degrees[0], the azimuth in [-π, π], is used.
                float[] rotation = new float[9];
                SensorManager.getRotationMatrixFromVector(rotation, event.values);

                float[] degrees = new float[3];
                SensorManager.getOrientation(rotation, degrees);

                // Converts radians to degrees (57.29578 ≈ 180/π) and adds 360 to values at or
                // below zero. For example, -π/2 gives 270, π/2 gives 90, -π gives 180, and exactly
                // 0 gives 360, so the result lies in (0, 360].
                mVectorAzimuthDegree = degrees[0] > 0.f ? degrees[0] * 57.29578f : degrees[0] * 57.29578f + 360f;
                if (now - mVectorUpdated < VECTOR_UPDATE_DELAY) {
                    break;
                }
                mVectorUpdated = now;
                // As with the barometer, the azimuth is stored on every event but notified at most
                // once per 1000 ms, together with the support flag.
                notifyListeners(new DataSource(DataSourceType.SENSOR_VECTOR_IS_SUPPORTED), new DataValue(getVectorIsSupported()), false);
                notifyListeners(new DataSource(DataSourceType.SENSOR_VECTOR_AZIMUTH_DEGREE), new DataValue(getVectorAzimuthDegree()), false);
                break;
            }
            case Sensor.TYPE_MAGNETIC_FIELD:
                System.arraycopy(event.values, 0, mMagnetometerReading, 0,
                        mMagnetometerReading.length);
                if (!mTiltEnabled) {
                    break;
                }
                // Each event is compared with the orientation last notified, not with the last
                // event, so a slow turn adds up until it passes the threshold.
                float notifiedAzimuth = mTiltNotifiedAngles[0];
                float notifiedPitch = mTiltNotifiedAngles[1];
                float notifiedRoll = mTiltNotifiedAngles[2];

                // Combines the most recent samples of both sensors, so the orientation reflects
                // whichever accelerometer event arrived last.
                SensorManager.getRotationMatrix(mRotationMatrix, null,
                        mAccelerometerReading, mMagnetometerReading);
                SensorManager.getOrientation(mRotationMatrix, mOrientationAngles);

                // If all three angles are less than 0.05 rad (about 2.9°) from the notified ones,
                // skip the recompute and the notification. The new angles are already stored,
                // though.
                if (Math.abs(mOrientationAngles[0] - notifiedAzimuth) < TILT_THRESHOLD &&
                    Math.abs(mOrientationAngles[1] - notifiedPitch) < TILT_THRESHOLD &&
                    Math.abs(mOrientationAngles[2] - notifiedRoll) < TILT_THRESHOLD) {
                    return;
                }

                float pitch = (float)Math.toDegrees(mOrientationAngles[1]);
                float roll = (float)Math.toDegrees(mOrientationAngles[2]);

                // The azimuth is shifted by 360 and truncated to int before the modulo: -30.5°
                // gives 329.5, which becomes 329, so mAzimuthDegree holds whole degrees from 0 to
                // 359. Pitch and roll are divided by their MAX constants and clamped to [-1, 1].
                mAzimuthDegree = (int)(Math.toDegrees(mOrientationAngles[0])+360) % 360;
                mTiltPitch = MathUtils.clamp(pitch/MAX_ORIENTATION_PITCH_VALUE, -1, 1);
                mTiltRoll = MathUtils.clamp(roll/MAX_ORIENTATION_ROLL_VALUE, -1, 1);

                SensorManager.getQuaternionFromVector(mTiltRotation, mOrientationAngles);

                // Values computed above are kept even when this throttle skips the notification.
                // mTiltNotifiedAngles is not advanced, though, so the next event is still compared
                // with the last notified orientation.
                if (now - mTiltUpdated < TILT_UPDATE_DELAY) {
                    break;
                }
                mTiltUpdated = now;
                // The baseline advances only here, which ties TILT_THRESHOLD to what listeners
                // last received.
                System.arraycopy(mOrientationAngles, 0, mTiltNotifiedAngles, 0, mTiltNotifiedAngles.length);
                notifyListeners(new DataSource(DataSourceType.SENSOR_AZIMUTH_DEGREE), new DataValue(getAzimuthDegree()), false);
                notifyListeners(new DataSource(DataSourceType.SENSOR_TILT_ROLL), new DataValue(getTiltRoll()), false);
                notifyListeners(new DataSource(DataSourceType.SENSOR_TILT_PITCH), new DataValue(getTiltPitch()), false);
                break;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) { }

    public boolean getAccelerometerEnabled() {
        return mAccelerometerEnabled;
    }

    public boolean getAccelerometerIsSupported() {
        return mAccelerometerIsSupported;
    }

    public float getAccelerometerX() {
        return mAccelerometerX;
    }

    public float getAccelerometerY() {
        return mAccelerometerY;
    }

    public float getAccelerometerZ() {
        return mAccelerometerZ;
    }

    public float getAccelerometerAngleX() {
        return mAccelerometerAngleX;
    }

    public float getAccelerometerAngleY() {
        return mAccelerometerAngleY;
    }

    public float getAccelerometerAngleZ() {
        return mAccelerometerAngleZ;
    }

    public float getAccelerometerAngleXY() {
        return mAccelerometerAngleXY;
    }

    public boolean getBarometerEnabled() {
        return mBarometerEnabled;
    }

    public boolean getBarometerIsSupported() {
        return mBarometerIsSupported;
    }

    public float getBarometerPressure() {
        return mBarometerPressure;
    }

    /**
     * Holds SensorEvent.timestamp, which is in nanoseconds and not on the wall clock used by the
     * throttles.
     */
    public long getBarometerTimestamp() {
        return mBarometerTimestamp;
    }

    public boolean getTiltEnabled() {
        return mTiltEnabled;
    }

    public boolean getTiltIsSupported() {
        return mTiltIsSupported;
    }

    /**
     * Whole degrees from 0 to 359, returned as a float.
     */
    public float getAzimuthDegree() {
        return mAzimuthDegree;
    }

    /**
     * Roll in degrees divided by 180 and clamped to [-1, 1]; getTiltPitch uses 90 as its divisor
     * instead.
     */
    public float getTiltRoll() {
        return mTiltRoll;
    }

    public float getTiltPitch() {
        return mTiltPitch;
    }

    public boolean getVectorEnabled() {
        return mVectorEnabled;
    }

    public boolean getVectorIsSupported() {
        return mVectorIsSupported;
    }

    /**
     * Degrees in (0, 360], updated on every rotation-vector event while the group is enabled.
     */
    public float getVectorAzimuthDegree() {
        return mVectorAzimuthDegree;
    }
}

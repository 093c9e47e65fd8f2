/*
 * Tests ModelSensor against Robolectric's shadow sensor manager, with fake sensors added before a
 * fresh ModelManager is built. Adding a listener for a data source registers the model for the
 * matching sensor. Pause removes all registrations and a delayed resume restores them, while
 * removing the last listener of a sensor unregisters just that sensor. Readings are sent as
 * synthetic events and caught per data source in a map.
 */
package com.samsung.android.watch.watchface.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.time.Duration;
import java.util.EnumMap;
import java.util.Map;

/** Sensors are registered per listened type, paused with the face, and their readings heard. */
@RunWith(RobolectricTestRunner.class)
public class ModelSensorTest {
    @Test
    public void readingsReachListenersWhileRegistered() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ShadowSensorManager sensors = shadowOf(
                (SensorManager) context.getSystemService(Context.SENSOR_SERVICE));
        // Sensors are added before the manager and model are created. Only an accelerometer and a
        // pressure sensor exist here, so the barometer reports supported and the vector sensor
        // does not.
        Sensor accelerometer = added(sensors, Sensor.TYPE_ACCELEROMETER);
        Sensor barometer = added(sensors, Sensor.TYPE_PRESSURE);
        ModelManager manager = ModelManagerTest.newManager();
        ModelSensor model = (ModelSensor) manager.getModel(ModelType.SENSOR);
        assertTrue(model.getBarometerIsSupported());
        assertFalse(model.getVectorIsSupported());

        // An EnumMap keyed by source type keeps only the latest value heard for each type.
        Map<DataSourceType, DataValue> heard = new EnumMap<>(DataSourceType.class);
        IListener listener = (s, v) -> heard.put(s.getType(), v);
        model.addListener(DataSourceType.SENSOR_ACCELEROMETER_ANGLE_X, listener);
        model.addListener(DataSourceType.SENSOR_BAROMETER_PRESSURE, listener);
        // Listening to an accelerometer angle registers the model itself as the platform listener
        // for the accelerometer.
        assertTrue(sensors.hasListener(model, accelerometer));

        send(sensors, accelerometer, 5f, 0f, 9.8f);
        // The barometer event is built by hand so it can carry a timestamp, since the send helper
        // sets none.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(barometer).setValues(new float[] {1013.25f}).setTimestamp(7L).build());
        // Both readings arrive before any resume call, because registration came from addListener
        // alone.
        assertEquals(-45f, heard.get(DataSourceType.SENSOR_ACCELEROMETER_ANGLE_X).getFloat(), 0.001f);
        assertEquals(1013.25f, heard.get(DataSourceType.SENSOR_BAROMETER_PRESSURE).getFloat(), 0.001f);

        manager.resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // Pausing after the delayed resume has run takes the model off every sensor.
        manager.pause();
        assertFalse(sensors.hasListener(model));
        manager.resume();
        // After resume and 200 ms of idling, the barometer registration is back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(sensors.hasListener(model, barometer));

        model.deleteListener(DataSourceType.SENSOR_ACCELEROMETER_ANGLE_X, listener);
        // Deleting the only accelerometer listener unregisters that sensor, while the barometer,
        // which still has a listener, stays registered.
        assertFalse(sensors.hasListener(model, accelerometer));
        assertTrue(sensors.hasListener(model, barometer));
    }

    @Test
    public void movesAreHeardOnceTheyAddUpOrTheDelayEnds() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ShadowSensorManager sensors = shadowOf(
                (SensorManager) context.getSystemService(Context.SENSOR_SERVICE));
        Sensor accelerometer = added(sensors, Sensor.TYPE_ACCELEROMETER);
        // A magnetic field sensor is added alongside the accelerometer for the azimuth source
        // listened to below.
        Sensor magnetic = added(sensors, Sensor.TYPE_MAGNETIC_FIELD);
        Sensor barometer = added(sensors, Sensor.TYPE_PRESSURE);
        ModelSensor model = (ModelSensor) ModelManagerTest.newManager().getModel(ModelType.SENSOR);
        Map<DataSourceType, DataValue> heard = new EnumMap<>(DataSourceType.class);
        IListener listener = (s, v) -> heard.put(s.getType(), v);
        model.addListener(DataSourceType.SENSOR_ACCELEROMETER_ANGLE_X, listener);
        model.addListener(DataSourceType.SENSOR_AZIMUTH_DEGREE, listener);
        model.addListener(DataSourceType.SENSOR_BAROMETER_TIMESTAMP, listener);

        // a move inside the notify delay, then the watch holds still
        send(sensors, accelerometer, 5f, 0f, 9.8f);
        // The tilted reading and the first level one fall within the delay. After the sleep, a
        // third level reading must leave 0 as the angle heard.
        send(sensors, accelerometer, 0f, 0f, 9.8f);
        Thread.sleep(150); // the delays run on the wall clock
        send(sensors, accelerometer, 0f, 0f, 9.8f);
        assertEquals(0f, heard.get(DataSourceType.SENSOR_ACCELEROMETER_ANGLE_X).getFloat(), 0.001f);

        // a slow turn, 2 degrees per magnetic event, flat on the table
        for (int degrees = 30; degrees <= 40; degrees += 2) {
            double turn = Math.toRadians(degrees);
            send(sensors, magnetic, (float) (20 * Math.sin(turn)), (float) (20 * Math.cos(turn)), -40f);
            Thread.sleep(50);
        }
        assertEquals(322f, heard.get(DataSourceType.SENSOR_AZIMUTH_DEGREE).getFloat(), 1f);

        // a nanosecond timestamp beyond the int range
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(barometer).setValues(new float[] {1013.25f}).setTimestamp(5_000_000_000L).build());
        assertEquals(5e9, heard.get(DataSourceType.SENSOR_BAROMETER_TIMESTAMP).getDouble(), 0);
    }

    /**
     * Creates a shadow sensor of the given type and adds it to the shadow manager, so the model
     * can find it.
     */
    private static Sensor added(ShadowSensorManager sensors, int type) {
        Sensor sensor = ShadowSensor.newInstance(type);
        sensors.addSensor(sensor);
        return sensor;
    }

    /**
     * Sends one three-axis event with no timestamp to every listener registered with the shadow
     * manager.
     */
    private static void send(ShadowSensorManager sensors, Sensor sensor, float x, float y, float z) {
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensor).setValues(new float[] {x, y, z}).build());
    }
}

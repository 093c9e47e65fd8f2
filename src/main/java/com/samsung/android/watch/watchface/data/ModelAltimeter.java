/*
 * Tracks the pressure unit set in a content provider (hPa, inHg or mmHg) and reports it as a
 * String DataValue to listeners of DataSourceType.ALTIMETER_UNIT. create builds a main-looper
 * ContentObserver, and the change-notify hooks register and unregister it on PRESSURE_UNIT_URI.
 * Each observed change re-reads the unit. Updates made while the model is not visible are held in
 * notifyOnResume until onResume sends them. The unit is hPa before any read.
 */
package com.samsung.android.watch.watchface.data;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.samsung.android.watch.watchface.util.WFLog;

public class ModelAltimeter extends Model {
    private static final String TAG = "ModelAltimeter";


    public static final String AUTHORITY = "com.samsung.android.watch.watchface.companionhelper.stylizertutorial.provider";
    public static final String TUTORIAL_SETTING_CONTENT_PATH = "settings";
    public static final String PRESSURE_UNIT_CONTENT_PATH = "pressure_unit";
    static final String PRESSURE_UNIT_URL = ContentResolver.SCHEME_CONTENT + "://" + AUTHORITY + "/" + PRESSURE_UNIT_CONTENT_PATH;
    static final Uri PRESSURE_UNIT_URI = Uri.parse(PRESSURE_UNIT_URL);
    static final String PRESSURE_UNIT_KEY = "pressureUnit";
    ContentObserver pressureUnitObserver =  null;
    /**
     * Keeps the observer from being registered or unregistered twice.
     */
    private boolean registered = false;
    /**
     * Set when a value changed or was requested while the model was not visible; onResume clears
     * it and sends the current unit once.
     */
    private boolean notifyOnResume = false;

    public static final String PRESSURE_UNIT_hPa = "hPa";
    public static final String PRESSURE_UNIT_inHg = "inHg";
    public static final String PRESSURE_UNIT_mmHg = "mmHg";




    private String pressureUnit = PRESSURE_UNIT_hPa;

    protected ModelAltimeter(Context context, String name) {
        super(context, name);
    }

    @Override
    protected void onAddListener(DataSourceType type) {

    }

    @Override
    protected void onDeleteListener(DataSourceType type) {

    }

    @Override
    protected void create() {
        super.create();

        // After each re-read, every provider change is pushed to visible listeners, even when the
        // unit read back is the same as before.
        pressureUnitObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);

                updatePressureUnit();

                if (isVisible()) {
                    notifyListeners(new DataSource(DataSourceType.ALTIMETER_UNIT),
                            new DataValue(getPressureUnit()), false);
                } else {
                    notifyOnResume = true;
                }
            }
        };

        if (isChangeNotifyRequested()) {
            if (isVisible()) {
                updatePressureUnit();
            } else {
                notifyOnResume = true;
            }
        }
    }

    @Override
    protected void destroy() {
        super.destroy();

        // After destroy, getPressureUnit returns null until updatePressureUnit reads a row again.
        pressureUnit = null;
    }

    @Override
    protected void onResume() {
        if (notifyOnResume) {
            notifyOnResume = false;
            notifyListeners(new DataSource(DataSourceType.ALTIMETER_UNIT),
                    new DataValue(getPressureUnit()), false);
        }

    }

    @Override
    protected void onPause() {

    }

    @Override
    protected void onAmbientChanged(boolean ambient) {

    }

    /**
     * Registering before the read means a change landing between the two still triggers the
     * observer; the value is then sent now or deferred to onResume.
     */
    @Override
    protected void onChangeNotifyRequired() {
        registerReceiver();
        updatePressureUnit();

        if (isVisible()) {
            notifyListeners(new DataSource(DataSourceType.ALTIMETER_UNIT),
                    new DataValue(getPressureUnit()), false);
        } else {
            notifyOnResume = true;
        }
    }

    @Override
    protected void onChangeNotifyNoLongerNeeded() {
        unregisterReceiver();
    }

    private void registerReceiver() {
        if (!registered) {
            // Registration needs an active request, so a call made after the count returned to 0
            // registers nothing.
            if (isChangeNotifyRequested()) {
                registered = true;
                mContext.getContentResolver().registerContentObserver(PRESSURE_UNIT_URI, false, pressureUnitObserver);
            }
        }
    }

    private void unregisterReceiver() {
        if (registered) {
            registered = false;
            mContext.getContentResolver().unregisterContentObserver(pressureUnitObserver);
        }
    }

    public String getPressureUnit() {
        return pressureUnit;
    }

    /**
     * Reads the first row only. Anything other than inHg or mmHg, null included, becomes hPa, and
     * a null or empty cursor keeps the previous unit.
     */
    private void updatePressureUnit() {
        Cursor cursor = mContext.getContentResolver().query(ModelAltimeter.PRESSURE_UNIT_URI, null, null, null, null);
        if (cursor == null) {
            return;
        }

        if (cursor.moveToFirst()) {
            int columnIndex = cursor.getColumnIndex(PRESSURE_UNIT_KEY);
            WFLog.d(TAG, "data from url: id = " + columnIndex + ", pressureUnit = " + cursor.getString(columnIndex));
            String unit = cursor.getString(columnIndex);
            if (PRESSURE_UNIT_inHg.equals(unit)) {
                pressureUnit = PRESSURE_UNIT_inHg;
            } else if (PRESSURE_UNIT_mmHg.equals(unit)) {
                pressureUnit = PRESSURE_UNIT_mmHg;
            } else {
                pressureUnit = PRESSURE_UNIT_hPa;
            }

            WFLog.d(TAG, "unit:" + unit + " pressureUnit:" + pressureUnit);
        } else {
            WFLog.e(TAG, "cursor.moveToFirst failed!!");
        }
        // Reached on both the row and no-row paths; a null cursor returns earlier with nothing to
        // close.
        cursor.close();
    }

    /**
     * Returns a fixed English label that does not depend on the unit.
     */
    public String getScreenReaderDescriptionAltimeter() {
        return "Altimeter";
    }
}

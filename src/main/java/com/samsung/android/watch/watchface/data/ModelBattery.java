/*
 * Tracks the battery's level, scale, charging state and low flag from ACTION_BATTERY_CHANGED
 * intents, and sends each changed value to listeners through notifyListeners. create() reads the
 * current sticky battery intent once and then tries to register mReceiver. After that, every
 * broadcast goes through updateBatteryStatus, which compares the intent with the cached fields and
 * notifies only what differs. Registration depends on mIsRegistered, a pending change-notify
 * request and visibility, and it is dropped on pause, on destroy and when notification is no
 * longer needed. The getters return the cached values, and the percentage is derived from level
 * and scale.
 */
package com.samsung.android.watch.watchface.data;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.samsung.android.watch.watchface.R;
import com.samsung.android.watch.watchface.util.WFLog;

import java.util.Locale;

public class ModelBattery extends Model {
    private static final String TAG = "ModelBattery";
    /**
     * Level and scale start at 0, so the first status read with any nonzero level or scale counts
     * as a change and notifies.
     */
    private int mBatteryLevel;
    private int mBatteryScale;
    private boolean mIsCharging;
    /**
     * Lets registerReceiver register only while this is false and lets unregisterReceiver act only
     * while it is true.
     */
    private boolean mIsRegistered = false;
    private boolean isBatteryLow = false;

    public ModelBattery(Context context, String name) {
        super(context, name);
    }

    @Override
    protected void create() {
        WFLog.i(TAG, "create");
        // The current values are loaded before registering, so the getters have data even when
        // registration is skipped for lack of a notify request or visibility.
        updateBattery();
        registerReceiver();
    }

    @Override
    protected void destroy() {
        WFLog.i(TAG, "destroy");
        unregisterReceiver();
    }

    @Override
    protected void onPause() {
        // Unregisters on every pause; onResume registers again only when a listener exists.
        unregisterReceiver();
    }

    @Override
    protected void onResume() {
        if(hasListener()) {
            registerReceiver();
        }
    }

    @Override
    protected void onAddListener(DataSourceType type) {
    }

    @Override
    protected void onDeleteListener(DataSourceType type) {
    }

    @Override
    protected void onAmbientChanged(boolean isAmbientMode) {
    }

    public void updateBattery() {
        // Passing a null receiver registers nothing and returns the last sticky battery broadcast,
        // which gives the current state at once.
        Intent batteryStatus = mContext.registerReceiver(null,
                new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        updateBatteryStatus(batteryStatus);
    }

    private void updateBatteryStatus(Intent intent) {

        // A missing extra reads as -1 and is cached and compared like any other value.
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        boolean batteryLow = intent.getBooleanExtra(BatteryManager.EXTRA_BATTERY_LOW, false);
        // Both CHARGING and FULL count as charging, so a full battery reports true.
        boolean isCharging = (status == BatteryManager.BATTERY_STATUS_CHARGING ||
                status == BatteryManager.BATTERY_STATUS_FULL);

        WFLog.i(TAG, "scale[" + scale + "] level[" + level + "] status[" + status +
                "] isCharging[" + isCharging + "] batteryLow[" + batteryLow + "]");

        // Scale and level both feed the percentage, so a change in either sets this flag.
        // BATTERY_PERCENT is then sent once, at the end, after both fields hold their new values.
        boolean isBatteryPercentChanged = false;
        if(scale != mBatteryScale) {
            mBatteryScale = scale;
            isBatteryPercentChanged = true;
        }
        if(level != mBatteryLevel) {
            mBatteryLevel = level;
            isBatteryPercentChanged = true;
            WFLog.i(TAG, "notify BATTERY_LEVEL[" + level + "]");
            notifyListeners(new DataSource(DataSourceType.BATTERY_LEVEL), new DataValue(getBatteryLevel()), false);
        }
        if(isCharging != mIsCharging) {
            mIsCharging = isCharging;
            WFLog.i(TAG, "notify BATTERY_CHARGING_STATUS[" + getBatteryChargingStatus() + "]");
            notifyListeners(new DataSource(DataSourceType.BATTERY_CHARGING_STATUS), new DataValue(getBatteryChargingStatus()), false);
        }
        if(isBatteryLow != batteryLow) {
            isBatteryLow = batteryLow;
            WFLog.i(TAG, "notify BATTERY_LOW_STATUS[" + isBatteryLow() + "]");
            notifyListeners(new DataSource(DataSourceType.BATTERY_LOW_STATUS), new DataValue(isBatteryLow()), false);
        }
        if(isBatteryPercentChanged) {
            WFLog.i(TAG, "notify BATTERY_PERCENT[" + getBatteryPercentage() + "]");
            notifyListeners(new DataSource(DataSourceType.BATTERY_PERCENT), new DataValue(getBatteryPercentage()), false);
        }
    }

    @Override
    protected void onChangeNotifyRequired() {
        registerReceiver();
    }

    @Override
    protected void onChangeNotifyNoLongerNeeded() {
        unregisterReceiver();
    }

    /**
     * Each battery broadcast carries the full status, so it is passed straight to the same
     * compare-and-notify logic that updateBattery uses.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            WFLog.i(TAG, "action:" + action);
            if(action.equals(Intent.ACTION_BATTERY_CHANGED)) {
                updateBatteryStatus(intent);
            }
        }
    };

    private void registerReceiver() {
        // All three conditions must hold; when one is missing, a later onResume or
        // onChangeNotifyRequired call tries again.
        if(!mIsRegistered && isChangeNotifyRequested() && isVisible()) {
            WFLog.i(TAG, "registerReceiver");
            mIsRegistered = true;

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
            mContext.registerReceiver(mReceiver, intentFilter);
        }
    }

    private void unregisterReceiver() {
        try {
            if(!mIsRegistered) {
                return;
            }

            WFLog.i(TAG, "unregisterReceiver");
            // The flag is cleared before the call, so even if unregistering throws, the model
            // counts itself as unregistered and a later registerReceiver registers again.
            mIsRegistered = false;

            mContext.unregisterReceiver(mReceiver);
        } catch(Exception e) {
            e.printStackTrace();
            return;
        }
    }

    public int getBatteryPercentage() {
        // A zero scale, which is the value before any status read, returns 0 instead of dividing
        // by zero.
        if (mBatteryScale == 0) {
            return 0;
        }
        // Rounds to the nearest percent: level 45 of scale 50 gives 90, and level 1 of scale 3
        // gives round(33.3) = 33.
        return (int)Math.round(mBatteryLevel * 100.0 / mBatteryScale);
    }

    public int getBatteryLevel() {
        return mBatteryLevel;
    }

    public boolean getBatteryChargingStatus() {
        return mIsCharging;
    }

    public boolean isBatteryLow() {
        return isBatteryLow;
    }

    public String getScreenReaderDescriptionBattery() {
        // Chooses the charging or the plain resource string; either one is formatted with the
        // rounded percentage in the default locale.
        if (getBatteryChargingStatus()) {
            return String.format(Locale.getDefault(), mContext.getString(R.string.compl_battery_percent_charging), getBatteryPercentage());
        } else {
            return String.format(Locale.getDefault(), mContext.getString(R.string.compl_battery_percent), getBatteryPercentage());
        }
    }
}

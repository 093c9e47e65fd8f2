/*
 * Exposes build information (model, brand and SDK level) and derives a model number from the model
 * string. create() sends the three values to listeners once. These values come from Build
 * constants, so the lifecycle and change-notify hooks have nothing to update.
 */
package com.samsung.android.watch.watchface.data;

import android.content.Context;
import android.os.Build;

public class ModelDevice extends Model {
    private static final String TAG = "ModelDevice";

    protected ModelDevice(Context context, String name) {
        super(context, name);
    }

    @Override
    protected void create() {
        notifyListeners(new DataSource(DataSourceType.DEVICE_MODEL_NAME), new DataValue(getModelName()), false);
        notifyListeners(new DataSource(DataSourceType.DEVICE_BRAND_NAME), new DataValue(getBrandName()), false);
        notifyListeners(new DataSource(DataSourceType.DEVICE_PLATFORM_VERSION), new DataValue(getPlatformVersion()), false);
    }

    @Override
    protected void destroy() {
    }

    @Override
    protected void onPause() {
    }

    @Override
    protected void onResume() {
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

    @Override
    protected void onChangeNotifyRequired() {
    }

    @Override
    protected void onChangeNotifyNoLongerNeeded() {
    }

    public String getModelName() {
        return Build.MODEL;
    }

    public String getBrandName() {
        return Build.BRAND;
    }

    public String getPlatformVersion() {
        return Integer.toString(Build.VERSION.SDK_INT);
    }

    /**
     * Returns the first run of consecutive digits in the model name as a number and stops at the
     * first non-digit after it. For example, "AB-C123D" gives 123, and a name without digits gives
     * 0.
     */
    public int getModelNumber() {
        String modelName = getModelName();
        char c;
        int number = 0;
        boolean isStartDigit = false;

        for(int i = 0; i < modelName.length(); i++) {
            c = modelName.charAt(i);
            if('0'<=c && c<='9') {
                isStartDigit = true;
            } else if(isStartDigit) {
                break;
            }
            if(isStartDigit) {
                number = number * 10 + c - '0';
            }
        }
        return number;
    }

    public boolean isLteModel() {
        // Tests only the last digit of that number: 125 passes, while 120 and 0 do not.
        if(getModelNumber()%10 == 5) {
            return true;
        }
        return false;
    }
}

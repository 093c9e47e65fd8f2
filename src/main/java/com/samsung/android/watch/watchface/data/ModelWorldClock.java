/*
 * Keeps one world-clock city for a watch face model, stores it in a preferences file for each
 * instance, and keeps it current by talking to the separate world clock app. Once change
 * notification is requested, registerReceiver listens for city-picked broadcasts and binds to the
 * app's provider service. It sends a Messenger request whose reply a CityDataHandler applies to
 * the shared cityInfo before unbinding. The chooser intent records the launching model's name in a
 * static field, so only that instance accepts the broadcast that comes back. Every change reaches
 * listeners as a WORLDCLOCK_CITYINFO value.
 */
package com.samsung.android.watch.watchface.data;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.samsung.android.watch.watchface.R;
import com.samsung.android.watch.watchface.util.WFLog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;

public class ModelWorldClock extends Model {

    private static final String TAG = "ModelWorldClock";

    private static final String PKG_NAME = "com.samsung.android.watch.worldclock";

    private static final String COMP_NAME = ".service.WorldClockComplicationProviderService";

    private static final String CITY_ID = "city_id";

    private static final String CITY_NAME = "city";

    private static final String CITY_COUNTRY_NAME = "country";

    private static final String CITY_GMT = "city_gmt";

    private static final String CITY_TIMEZONE_PATH = "timezone_path";

    private static final int REGISTER_CODE = 300;

    /**
     * Asks the service for details of the current city ID; CityDataHandler matches replies
     * carrying the same what value.
     */
    private static final int CITY_DETAIL_CODE = 400;

    /**
     * Asks the service to resolve a time zone path to a city; the reply replaces the whole city
     * and is persisted.
     */
    private static final int TIMEZONE_CODE = 200;

    /**
     * Expected in the reply's arg2; any other value leaves cityInfo unchanged, but the service is
     * still unbound.
     */
    private static final int SUCCESS = 1;

    private static final int FAIL = 0;

    // Name of the model instance that last opened the city chooser; only that instance accepts the result.
    private static String modelNameLaunchesActivity = "";

    private static final String ACTION_WATCH_FACE_COMPLICATION_DETAIL_VIEW_CITY =
            "com.samsung.android.watch.worldclock.ACTION_WATCH_FACE_COMPLICATION_DETAIL_VIEW_CITY";

    private static final String ACTION_WATCH_FACE_COMPLICATION_DETAIL_VIEW_TIMEZONE =
            "com.samsung.android.watch.worldclock.ACTION_WATCH_FACE_COMPLICATION_DETAIL_VIEW_TIMEZONE";

    private static final String SHARED_PREFERENCES_NAME = "watch_face_model_world_clock_shared_pref";

    private static final String SHARED_PREFERENCES_KEY_CITY_ID = "city_id";

    private static final String SHARED_PREFERENCES_KEY_CITY_NAME = "city_name";

    private static final String SHARED_PREFERENCES_KEY_CITY_COUNTRY_NAME = "city_country_name";

    private static final String SHARED_PREFERENCES_KEY_CITY_GMT = "city_gmt";

    private static final String SHARED_PREFERENCES_KEY_CITY_TIME_ZONE_PATH = "city_time_zone_path";

    private static final String WATCH_FACE_COMP_PKG = "watch_face_comp_pkg";

    private static final String WATCH_FACE_COMP_RECEIVER = "watch_face_comp_receiver";

    private SharedPreferences sharedPreferences = null;

    /**
     * The latest binding started by requestUpdateCityInfo or setTimezone. Each call overwrites it,
     * and it is reset to null on a reply, disconnect, binding death or null binding.
     */
    private ServiceConnection serviceConnection;

    /**
     * Binder from the most recently connected service; the handler only attempts to unbind while
     * this is non-null.
     */
    private IBinder binder;

    /**
     * Guards against registering or unregistering the broadcast receiver twice.
     */
    private boolean isRegistered = false;

    /**
     * Current city, read from preferences in create and then changed in place by the receiver and
     * by service replies; listeners receive this same object.
     */
    private CityInfo cityInfo;

    /**
     * Holder of one city's ID, display names, GMT offset and time zone path. The outer class
     * writes the fields directly, while getCityInfo hands out copies.
     */
    public static class CityInfo {
        private int cityID;
        private String cityName;
        private String cityCountryName;
        private float cityGMT;
        private String cityTimeZonePath;

        public int getCityId() { return cityID; }
        public String getCityName() { return cityName; }
        public String getCityCountryName() { return  cityCountryName; }
        public float getCityGMT() { return  cityGMT; }
        public String getCityTimeZonePath() { return cityTimeZonePath; }


        public CityInfo(int cityID, String cityName, String cityCountryName, float cityGMT, String cityTimeZonePath) {
            this.cityID = cityID;
            this.cityName = cityName;
            this.cityCountryName = cityCountryName;
            this.cityGMT = cityGMT;
            this.cityTimeZonePath = cityTimeZonePath;
        }

        /**
         * Copies each field, so later in-place changes to the source do not show through the copy.
         */
        public CityInfo(CityInfo cityInfo) {
            this.cityID = cityInfo.cityID;
            this.cityName = cityInfo.cityName;
            this.cityCountryName = cityInfo.cityCountryName;
            this.cityGMT = cityInfo.cityGMT;
            this.cityTimeZonePath = cityInfo.cityTimeZonePath;
        }

        @Override
        public int hashCode() {
            return Objects.hash(cityID, cityName, cityCountryName, cityGMT, cityTimeZonePath);
        }

        @Override
        public boolean equals(Object object) {
            if (object == this) {
                return true;
            }
            if (!(object instanceof CityInfo)) {
                return false;
            }
            CityInfo cityInfo = (CityInfo) object;
            // GMT offsets compare with a tolerance of 1e-9 instead of exact float equality; for
            // example, 5.5 against 5.5 gives a difference of 0 and matches.
            return cityID == cityInfo.cityID &&
                    cityName.equals(cityInfo.cityName) &&
                    cityCountryName.equals(cityInfo.cityCountryName) &&
                    Math.abs(cityGMT - cityInfo.cityGMT) <= 0.000000001 &&
                    cityTimeZonePath.equals(cityInfo.cityTimeZonePath);
        }

        @Override
        public String toString() {
            return "ID: [" + cityID + "], Name: [" + cityName + "], Country Name: [" + cityCountryName + "]" +
                    ", GMT: [" + cityGMT + "], Time Zone Path: [" + cityTimeZonePath + "]";
        }
    }

    /**
     * Returns a copy, so callers cannot alter the model's cityInfo through it.
     */
    public CityInfo getCityInfo() { return new CityInfo(cityInfo); }

    protected ModelWorldClock(Context context, String name) {
        super(context, name);
    }

    /**
     * Receives the world clock service's reply on the looper of the thread that created it, which
     * is the main thread for ServiceConnection callbacks. It applies the reply to cityInfo, then
     * unbinds the connection that sent the request.
     */
    private class CityDataHandler extends Handler {
        private Context context = null;
        // The binding that sent this handler's request, which is the one unbound on the reply.
        private ServiceConnection connection = null;

        void setContext(Context context)
        {
            this.context = context;
        }

        void setConnection(ServiceConnection connection)
        {
            this.connection = connection;
        }

        @Override
        public void handleMessage(Message message) {
            if (message.what == CITY_DETAIL_CODE) {
                Bundle bundle = message.getData();
                // A detail reply is applied only when it succeeded and still names the city
                // currently held, so a late reply for a city replaced in the meantime is dropped.
                // It refreshes names and offset but is not saved to preferences.
                if (message.arg2 == SUCCESS && bundle.getInt(CITY_ID) == cityInfo.cityID) {
                    cityInfo.cityName = bundle.getString(CITY_NAME);
                    cityInfo.cityCountryName = bundle.getString(CITY_COUNTRY_NAME);
                    cityInfo.cityGMT = bundle.getFloat(CITY_GMT, 0);
                    cityInfo.cityTimeZonePath = bundle.getString(CITY_TIMEZONE_PATH);

                    notifyListeners(new DataSource(DataSourceType.WORLDCLOCK_CITYINFO), new DataValue(cityInfo), false);
                }
                // Unbinds even when the reply failed, so the service is not held after a request;
                // the exception is caught in case that connection is already unbound.
                if (context != null && connection != null && binder != null) {
                    try {
                        context.unbindService(connection);
                    } catch (IllegalArgumentException e) {
                        WFLog.w(TAG, "failed unbinding service : " + e.getMessage());
                    }
                    serviceConnection = null;
                }
                // Clearing context makes any further reply to this handler skip the unbind.
                context = null;
            } else if (message.what == TIMEZONE_CODE) {
                Bundle bundle = message.getData();
                // A successful time zone reply also overwrites the ID, so the city may change
                // entirely; it is persisted before listeners are notified.
                if (message.arg2 == SUCCESS) {
                    cityInfo.cityID = bundle.getInt(CITY_ID);
                    cityInfo.cityName = bundle.getString(CITY_NAME);
                    cityInfo.cityCountryName = bundle.getString(CITY_COUNTRY_NAME);
                    cityInfo.cityGMT = bundle.getFloat(CITY_GMT, 0);
                    cityInfo.cityTimeZonePath = bundle.getString(CITY_TIMEZONE_PATH);

                    saveCityInfoInSharedPreferences(cityInfo);
                    notifyListeners(new DataSource(DataSourceType.WORLDCLOCK_CITYINFO), new DataValue(cityInfo), false);
                }
                if (context != null && connection != null && binder != null) {
                    try {
                        context.unbindService(connection);
                    } catch (IllegalArgumentException e) {
                        WFLog.w(TAG, "failed unbinding service : " + e.getMessage());
                    }
                    serviceConnection = null;
                }
                context = null;
            }
        }
    }

    @Override
    protected void create() {
        WFLog.i(TAG, "create");

        // Each model name gets its own file, so several world clock models keep separate cities.
        // For example, name "face1" opens "watch_face_model_world_clock_shared_pref-face1".
        sharedPreferences = mContext.getSharedPreferences(
                SHARED_PREFERENCES_NAME + "-" + getName(),
                Context.MODE_PRIVATE);

        // Must run after sharedPreferences is assigned, because the reader uses it.
        cityInfo = getCityInfoFromSharedPreferences();
    }

    @Override
    protected void onResume() {
        WFLog.i(TAG, "onResume");
    }

    @Override
    protected void destroy() {
        WFLog.i(TAG, "destroy");
        super.destroy();
    }

    @Override
    protected void onPause() {
        WFLog.i(TAG, "onPause");
    }

    @Override
    protected void onAddListener(DataSourceType dataSourceType) {

    }

    @Override
    protected void onDeleteListener(DataSourceType dataSourceType) {

    }

    @Override
    protected void onAmbientChanged(boolean isAmbientMode) {

    }

    /**
     * Listening starts only once some listener needs change notifications; the hook below stops it
     * again.
     */
    @Override
    protected void onChangeNotifyRequired() {
        registerReceiver();
    }

    @Override
    protected void onChangeNotifyNoLongerNeeded() {
        unregisterReceiver();
    }

    private void registerReceiver() {
        WFLog.i(TAG, "registerReceiver: isRegistered [" +
                isRegistered + "], mName [" + mName + "], " +
                "isChangeNotifyRequested [" + isChangeNotifyRequested() + "])");
        // Returns early if already registered or if notification was withdrawn, so repeated calls
        // register at most once.
        if (isRegistered || !isChangeNotifyRequested()) {
            return;
        }

        WFLog.i(TAG, "registerReceiver");
        isRegistered = true;

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.setPriority(100);
        intentFilter.addAction("com.samsung.android.watch.ACTION_CITY_ITEM_TO_WATCH_FACE_COMPLICATION");
        mContext.registerReceiver(receiver, intentFilter);
        // Asks the service for fresh details right after registering, so the names match the
        // current city ID.
        updateCityInfo(mContext);
    }

    private void unregisterReceiver() {
        try {
            // Exceptions, such as unregistering a receiver the context no longer holds, are
            // printed and otherwise ignored.
            if (!isRegistered) {
                return;
            }
            WFLog.i(TAG, "unregisterReceiver");
            isRegistered = false;
            mContext.unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the city item broadcast, applying its extras to cityInfo, saving them and notifying
     * listeners.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            WFLog.d(TAG, "broadcast received");
            WFLog.i(TAG, "name:"+getName()+" modelNameLaunchesActivity:"+modelNameLaunchesActivity);
            // modelNameLaunchesActivity is static, so when several world clock models exist, only
            // the one that last built the chooser intent takes the broadcast.
            if (!getName().equals(modelNameLaunchesActivity)) {
                return;
            }
            if (intent != null) {
                WFLog.d(TAG, "CityUpdater: City id: " + intent.getIntExtra(CITY_ID, -1) +
                        ", City Name: " + intent.getStringExtra(CITY_NAME) +
                        ", City Country Name: " + intent.getStringExtra(CITY_COUNTRY_NAME) +
                        ", City gmt: " + intent.getFloatExtra(CITY_GMT, 0) +
                        ", City timezone path: " + intent.getStringExtra(CITY_TIMEZONE_PATH));

                // Missing extras yield ID -1, null strings and offset 0. An ID of -1 later makes
                // getWorldCityChooserIntent open the time zone view instead of the city view.
                cityInfo.cityID = intent.getIntExtra(CITY_ID, -1);
                cityInfo.cityName = intent.getStringExtra(CITY_NAME);
                cityInfo.cityCountryName = intent.getStringExtra(CITY_COUNTRY_NAME);
                cityInfo.cityGMT = intent.getFloatExtra(CITY_GMT, 0);
                cityInfo.cityTimeZonePath = intent.getStringExtra(CITY_TIMEZONE_PATH);

                saveCityInfoInSharedPreferences(cityInfo);
                notifyListeners(new DataSource(DataSourceType.WORLDCLOCK_CITYINFO), new DataValue(cityInfo), false);
            }
        }
    };

    public void launchWorldClockCityChooser() {
        WFLog.i(TAG, "launchWorldClockCityChooser start");

        mContext.startActivity(getWorldCityChooserIntent());
    }

    /**
     * Records this model as the launcher while building the intent, so the chooser's broadcast is
     * routed here even when a caller starts the intent itself.
     */
    public Intent getWorldCityChooserIntent() {
        Intent intent;

        modelNameLaunchesActivity = getName();
        WFLog.i(TAG, "set modelNameLaunchesActivity:"+modelNameLaunchesActivity);

        // A non-negative ID, such as the default 44, opens the city detail view keyed by ID; a
        // negative ID falls back to the time zone view keyed by path.
        if (cityInfo.cityID >= 0) {
            intent = new Intent(ACTION_WATCH_FACE_COMPLICATION_DETAIL_VIEW_CITY);
            intent.putExtra(ModelWorldClock.CITY_ID, cityInfo.cityID);
        } else {
            intent = new Intent(ACTION_WATCH_FACE_COMPLICATION_DETAIL_VIEW_TIMEZONE);
            intent.putExtra(ModelWorldClock.CITY_TIMEZONE_PATH, cityInfo.getCityTimeZonePath());
        }
        // setPackage limits resolution of the action to the world clock package, and NEW_TASK
        // allows starting it from a context that is not an activity.
        intent.setPackage(PKG_NAME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * Starts from built-in London defaults and overlays any stored values. An empty file therefore
     * yields ID 44, the localized London name, "UK", offset 0 and "Europe/London".
     */
    private CityInfo getCityInfoFromSharedPreferences() {
        CityInfo cityInfo = new CityInfo(
                44,
                mContext.getString(R.string.city_name_london),
                "UK",
                0.0f,
                "Europe/London");

        cityInfo.cityID = sharedPreferences.getInt(SHARED_PREFERENCES_KEY_CITY_ID, 44);
        cityInfo.cityName = sharedPreferences.getString(SHARED_PREFERENCES_KEY_CITY_NAME,
                mContext.getString(R.string.city_name_london));
        cityInfo.cityCountryName = sharedPreferences.getString(SHARED_PREFERENCES_KEY_CITY_COUNTRY_NAME, "UK");
        cityInfo.cityGMT = sharedPreferences.getFloat(SHARED_PREFERENCES_KEY_CITY_GMT, 0.0f);
        cityInfo.cityTimeZonePath = sharedPreferences.getString(SHARED_PREFERENCES_KEY_CITY_TIME_ZONE_PATH, "Europe/London");

        // Also requests a service refresh, which only binds when change notification is already
        // requested.
        requestUpdateCityInfo(mContext);

        return cityInfo;
    }

    private void saveCityInfoInSharedPreferences(CityInfo cityInfo) {
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putInt(SHARED_PREFERENCES_KEY_CITY_ID, cityInfo.cityID);
        editor.putString(SHARED_PREFERENCES_KEY_CITY_NAME, cityInfo.cityName);
        editor.putString(SHARED_PREFERENCES_KEY_CITY_COUNTRY_NAME, cityInfo.cityCountryName);
        editor.putFloat(SHARED_PREFERENCES_KEY_CITY_GMT, cityInfo.cityGMT);
        editor.putString(SHARED_PREFERENCES_KEY_CITY_TIME_ZONE_PATH, cityInfo.cityTimeZonePath);

        // apply() updates the in-memory preferences at once and writes to disk in the background.
        editor.apply();
    }

    public String getScreenReaderDescription() { return getScreenReaderDescription(false); }
    /**
     * Builds the spoken text as the city name plus the current time in the city's zone. For
     * example, 15:07 there gives "London 03:07 PM" in 12-hour form with an English default locale,
     * or "London 15:07" in 24-hour form. An unknown zone path makes TimeZone fall back to GMT.
     */
    public String getScreenReaderDescription(boolean use24HourFormat) {
        SimpleDateFormat formatter;

        if (use24HourFormat) {
            formatter = new SimpleDateFormat("HH:mm", Locale.getDefault());
        } else {
            formatter = new SimpleDateFormat("hh:mm a", Locale.getDefault());
        }

        formatter.setTimeZone(TimeZone.getTimeZone(cityInfo.cityTimeZonePath));
        String screenReaderDescription = cityInfo.cityName + " " + formatter.format(new Date());

        WFLog.i(TAG, "getScreenReaderDescription : " + screenReaderDescription);

        return screenReaderDescription;
    }

    public void updateCityInfo(Context context) {
        requestUpdateCityInfo(context);
    }

    /**
     * Does nothing unless change notification is requested. Otherwise it binds to the world clock
     * provider service with auto-create, and once connected sends CITY_DETAIL_CODE with the
     * current ID and a reply Messenger wrapping a CityDataHandler.
     */
    private void requestUpdateCityInfo(Context context) {

        if (!isChangeNotifyRequested()) {
            return;
        }

        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                binder = iBinder;

                Messenger messenger = new Messenger(binder);
                Message message = Message.obtain(null, CITY_DETAIL_CODE, 0, 0);
                CityDataHandler handler = new CityDataHandler();
                handler.setContext(context);
                // The handler keeps this exact connection, so it unbinds the one that sent the
                // request even if serviceConnection has since been replaced.
                handler.setConnection(this);
                message.replyTo = new Messenger(handler);

                Bundle bundle = new Bundle();
                bundle.putInt(ModelWorldClock.CITY_ID, cityInfo.cityID);
                message.setData(bundle);

                try {
                    messenger.send(message);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                clearConnection();
            }

            @Override
            public void onBindingDied(ComponentName name) {
                clearConnection();
            }

            @Override
            public void onNullBinding(ComponentName name) {
                clearConnection();
            }

            // Resets the shared binder and connection when the service disconnects, dies or
            // returns a null binding; the handler skips unbinding while binder is null.
            private void clearConnection() {
                binder = null;
                serviceConnection = null;
            }
        };

        context.bindService(
                new Intent().setComponent(new ComponentName(PKG_NAME, PKG_NAME + COMP_NAME)),
                serviceConnection,
                Context.BIND_AUTO_CREATE);
    }

    /**
     * Same binding flow as requestUpdateCityInfo, but sends TIMEZONE_CODE with the given zone
     * path, such as "Asia/Seoul". A successful reply replaces and saves the whole city.
     */
    public void setTimezone(Context context, String timezone) {

        if (!isChangeNotifyRequested()) {
            return;
        }

        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder iBinder) {
                binder = iBinder;

                Messenger messenger = new Messenger(binder);
                Message message = Message.obtain(null, TIMEZONE_CODE, 0, 0);
                CityDataHandler handler = new CityDataHandler();
                handler.setContext(context);
                // The handler keeps this exact connection, so it unbinds the one that sent this
                // request even if serviceConnection has since been replaced.
                handler.setConnection(this);
                message.replyTo = new Messenger(handler);

                Bundle bundle = new Bundle();
                bundle.putString(ModelWorldClock.CITY_TIMEZONE_PATH, timezone);
                message.setData(bundle);

                try {
                    messenger.send(message);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                clearConnection();
            }

            @Override
            public void onBindingDied(ComponentName name) {
                clearConnection();
            }

            @Override
            public void onNullBinding(ComponentName name) {
                clearConnection();
            }

            private void clearConnection() {
                binder = null;
                serviceConnection = null;
            }
        };

        context.bindService(
                new Intent().setComponent(new ComponentName(PKG_NAME, PKG_NAME + COMP_NAME)),
                serviceConnection,
                Context.BIND_AUTO_CREATE);
    }

    /**
     * Replaces cityInfo with a fresh object read from preferences and notifies listeners with it;
     * objects handed out earlier keep their old values.
     */
    public void loadCityInfoFromThePreference() {
        cityInfo = getCityInfoFromSharedPreferences();
        notifyListeners(new DataSource(DataSourceType.WORLDCLOCK_CITYINFO), new DataValue(cityInfo), false);
    }
}

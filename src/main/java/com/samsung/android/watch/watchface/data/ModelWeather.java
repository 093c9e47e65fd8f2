/*
 * Keeps a watch-face copy of weather data read from a weather content provider and pushes changed
 * values to listeners through the Model base class. A refresh can be requested by create(), a
 * system-ready change, a data-sync broadcast or onChangeNotifyRequired(). It is queued on a
 * one-thread executor as a WeatherUpdateRunnable, which fills a fresh WeatherData from five
 * provider tables. The result is posted to WeatherUpdateDataHandler, whose onWeatherDataUpdated()
 * diffs it against the held weatherData and notifies only the changed sources. Getters and
 * screen-reader builders read that held copy, with 999 (NO_INFORMATION) marking absent values.
 */
package com.samsung.android.watch.watchface.data;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.icu.text.SimpleDateFormat;
import android.icu.util.Calendar;
import android.icu.util.TimeZone;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.samsung.android.watch.watchface.R;
import com.samsung.android.watch.watchface.util.SystemReadyMonitor;
import com.samsung.android.watch.watchface.util.WFLog;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Lifecycle callbacks from Model drive this class. create() and destroy() bracket its life, and
 * onResume() replays a refresh deferred while not visible. onChangeNotifyRequired() and
 * onChangeNotifyNoLongerNeeded() attach and detach the broadcast receiver. The held weatherData is
 * replaced or mutated only in onWeatherDataUpdated(), which runs on the handler's thread.
 */
public class ModelWeather extends Model {
	private static final String TAG = "ModelWeather";

	/**
	 * Results of checkDayOrNight(). They are separate from the provider's per-hour day/night flag
	 * stored in HourlyForecastInfo.dayOrNight.
	 */
	public static final int DAY = 1;
	public static final int NIGHT = 2;
	public static final int UNSPECIFIED = 3;
	/**
	 * Provider codes compared against the setting's cpType in onWeatherDataUpdated() and
	 * getTranslatedString() to pick UV bounds and level wording.
	 */
	private static final String THE_WEATHER_CHANNEL = "TWC";
	private static final String ACCU_WEATHER = "ACC";
	private static final String CHINESE = "HUA";

	/**
	 * Handler message whose obj carries the WeatherData built on the worker thread.
	 */
	private static final int MSG_WEATHER_DATA_UPDATED = 1;

	// for unit Celsius, Fahrenheit
	public static final int FAHRENHEIT = 0;
	/**
	 * Values of the setting's temperature scale. getTemperature() converts to Fahrenheit only for
	 * FAHRENHEIT (0), so CELSIUS and the 999 default both give rounded Celsius.
	 */
	public static final int CELSIUS = 1;

	private static final String CURRENT_LOCATION_WEATHER_KEY = "cityId:current";

	// set temperature or aqi, uv to NO_INFORMATION if there is no information
	public static final Integer NO_INFORMATION = 999;
	// set string representing whether there's no information on screen reader
	public static final String NO_INFORMATION_SCREEN_READER_DESCRIPTION = "No info";

	/**
	 * Milliseconds in a day: 24 × 3,600 × 1,000 = 86,400,000. This is computed in int arithmetic,
	 * where it fits, and widened to long. checkDayOrNight() reduces timestamps modulo this value.
	 */
	public static final long ONE_DAY = 24 * 3600 * 1000;

	/**
	 * The copy that getters and screen-reader methods read. It starts with every field at its
	 * default (weatherState -1, strings empty, most numbers 999), so the first update differs in
	 * every field the provider fills.
	 */
	private WeatherData weatherData = new WeatherData();

	/**
	 * Provider codes for which updateLifeWeatherInfo() keeps the provider's UV and AQI level. For
	 * every other code, that level is overwritten with the rounded value. The JPN code is matched
	 * exactly there but as a case-insensitive prefix in onWeatherDataUpdated() and
	 * getTranslatedString().
	 */
	private static final String WEATHER_NEWS_KOR = "KOR";
	private static final String WEATHER_NEWS_JAPAN = "JPN";
	private static final String WEATHER_NEWS_CHINESE = "WCN";

	/**
	 * Handler message that asks the model to call updateWeather(). Posting it, rather than calling
	 * directly, runs the request on the handler's thread.
	 */
	private static final int MSG_WEATHER_UPDATE_WEATHER_DATA = 2;

    /**
     * Provider tables read by WeatherUpdateRunnable in this order: settings, current weather, life
     * indexes, then hourly and daily forecasts.
     */
    private static final String WEATHER_SETTING_INFO_URL = "content://com.samsung.android.watch.weather.provider/settings";
	private static final String WEATHER_INFO_URL = "content://com.samsung.android.watch.weather.provider/weatherinfo";
	private static final String HOURLY_WEATHER_INFO_URL = "content://com.samsung.android.watch.weather.provider/weatherinfo_hour";
	private static final String DAILY_WEATHER_INFO_URL = "content://com.samsung.android.watch.weather.provider/weatherinfo_daily";
	private static final String LIFE_WEATHER_INFO_URL = "content://com.samsung.android.watch.weather.provider/weatherinfo_life";

	/**
	 * Created with the no-argument Handler constructor, so it is bound to the looper of the thread
	 * that constructs this model. Both message kinds are handled on that thread.
	 */
	private WeatherUpdateDataHandler weatherUpdateDataHandler = new WeatherUpdateDataHandler(this);
	/**
	 * Non-null while a fetch is queued or running. updateWeather() refuses to queue another until
	 * onWeatherDataUpdated() clears it, so at most one fetch is outstanding.
	 */
	private WeatherUpdateRunnable weatherUpdateRunnable = null;
	/**
	 * One worker thread with an unbounded queue; created in create() and shut down in destroy().
	 */
	private ExecutorService executorService;

	private SystemReadyMonitor systemReadyMonitor = null;
	/**
	 * Tracks whether the receiver is currently registered, so repeated calls to registerReceiver()
	 * or unregisterReceiver() do nothing.
	 */
	private boolean isRegistered = false;

	/**
	 * Set when a refresh is asked for while the face is not visible; onResume() consumes it.
	 */
	private boolean updateDataWhenResume = false;


	/**
	 * Shifts a UTC epoch timestamp by the zone's offset at that instant, daylight saving included,
	 * so that the result modulo ONE_DAY is the local time of day. Example: a zone at UTC+9 adds
	 * 32,400,000 ms, so 15:00 UTC becomes 00:00 of the next local day.
	 */
	public static long getLocalTimestamp( long timestamp, String timezoneId ) {
		TimeZone tz = TimeZone.getTimeZone( timezoneId );
		return timestamp + tz.getOffset( timestamp );
	}

	/**
	 * Listens for the weather app's data-sync broadcast. A visible face refreshes at once through
	 * the handler; otherwise the refresh waits for onResume().
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override public void onReceive( Context context, Intent intent ) {
			if ( intent.getAction().equals( "com.samsung.android.watch.weather.action.WEATHER_DATA_SYNC" ) ) {
				WFLog.e( TAG, "onReceive()" );
				if (isVisible()) {
					weatherUpdateDataHandler.sendEmptyMessage( MSG_WEATHER_UPDATE_WEATHER_DATA );
				} else {
					updateDataWhenResume = true;
				}
			}
		}
	};

	public ModelWeather( Context context, String name ) {
		super( context, name );
	}

	/**
	 * Creates the executor and the system-ready monitor, then asks for a first refresh and
	 * registers the receiver. Both calls are repeated from the monitor's listener, because
	 * updateWeather() and registerReceiver() do nothing until the system reports ready.
	 */
	@Override protected void create() {
		WFLog.i( TAG, "create" );

		// A core and maximum size of one makes fetches run one after another, in submission order.
		// An idle thread may end after 60 seconds and is recreated for the next task.
		executorService = new ThreadPoolExecutor( 1, 1,
				60, TimeUnit.SECONDS,
				new LinkedBlockingDeque<>() );


		// The monitor calls back when readiness changes. Only a callback that finds the system
		// ready triggers a refresh and registration here.
		systemReadyMonitor = new SystemReadyMonitor( mContext, new SystemReadyMonitor.StateChangedListener() {
			@Override
			public void onStateChanged() {
				if ( systemReadyMonitor.isSystemReady() ) {
					// Same visibility rule as the receiver: a hidden face defers the refresh to
					// onResume().
					if (isVisible()) {
						weatherUpdateDataHandler.sendEmptyMessage( MSG_WEATHER_UPDATE_WEATHER_DATA );
					} else {
						updateDataWhenResume = true;
					}
					// Registration also depends on readiness, so it is retried once readiness
					// arrives.
					registerReceiver();
				}
			}
		} );
		systemReadyMonitor.create();

		// Initial refresh request; when the face is invisible, it is left for onResume().
		if (isVisible()) {
			weatherUpdateDataHandler.sendEmptyMessage( MSG_WEATHER_UPDATE_WEATHER_DATA );
		} else {
			updateDataWhenResume = true;
		}
		registerReceiver();

		// Only computes and logs day or night; the result is not stored. With the default data,
		// sunrise and sunset are both 999. With equal reduced values, checkDayOrNight() tests the
		// empty span (999, 999] for night, so the logged result is DAY for any current time.
		int dayOrNight = checkDayOrNight(getLocalTimestamp( System.currentTimeMillis(), getTimezone() ),
				getSunriseTimestamp(), getSunsetTimestamp());
		WFLog.e(TAG, String.format("checkDayOrNight = [%s]",
				((dayOrNight == DAY)?"DAY":((dayOrNight == NIGHT)?"NIGHT":"UNSPECIFIED"))));
	}

	@Override protected void destroy() {
		WFLog.i( TAG, "destroy" );

		// shutdown() stops accepting tasks but lets a queued or running fetch finish. That fetch's
		// result may still be posted to the handler, which holds this model only weakly.
		executorService.shutdown();

		systemReadyMonitor.destroy();
		// Does nothing if the receiver was never registered or was already removed.
		unregisterReceiver();
	}

	@Override protected void onAddListener(DataSourceType source) {
	}

	@Override protected void onDeleteListener(DataSourceType source) {
	}

	/**
	 * Refreshes readiness first, since the monitor's listener may then request a refresh and
	 * register on its own. After that it replays a refresh deferred while invisible. The flag is
	 * cleared before updateWeather(), which still checks readiness and notification state itself.
	 */
	@Override protected void onResume() {
		if ( !systemReadyMonitor.isSystemReady() ) {
			systemReadyMonitor.updateSystemReadyState();
		}
		if (updateDataWhenResume) {
			updateDataWhenResume = false;
			updateWeather( true );
		}
	}

	@Override protected void onPause() {
	}

	/**
	 * A listener now needs changes. This registers for sync broadcasts and fetches at once,
	 * without the visibility check the other request paths make.
	 */
	@Override protected void onChangeNotifyRequired() {
		if ( !systemReadyMonitor.isSystemReady() ) {
			systemReadyMonitor.updateSystemReadyState();
		}
		registerReceiver();
		updateWeather( true );
	}

	/**
	 * Only stops listening for broadcasts. The held data and any queued fetch are left as they
	 * are.
	 */
	@Override protected void onChangeNotifyNoLongerNeeded() {
		unregisterReceiver();
	}

	@Override protected void onAmbientChanged(boolean isAmbientOn) {
	}

	/**
	 * Registers at most once, and only when a listener wants changes and the system is ready.
	 * Later calls from create(), the monitor listener or onChangeNotifyRequired() try again.
	 */
	private void registerReceiver() {
		if ( !isRegistered && isChangeNotifyRequested() && systemReadyMonitor.isSystemReady() ) {
			WFLog.i( TAG, "registerReceiver" );
			// The flag is set before registering, so a repeated call cannot register twice.
			isRegistered = true;
			IntentFilter filter = new IntentFilter();
			filter.addAction( "com.samsung.android.watch.weather.action.WEATHER_DATA_SYNC" );

			mContext.registerReceiver( receiver, filter );
		}
	}

	/**
	 * Returns early when not registered. Any exception from unregisterReceiver() is printed and
	 * ignored. The flag is cleared before that call, so it stays false even if the call throws.
	 */
	private void unregisterReceiver() {
		try {
			if ( !isRegistered ) {
				return;
			}
			WFLog.i( TAG, "unregisterReceiver" );
			isRegistered = false;
			mContext.unregisterReceiver( receiver );
		} catch ( Exception e ) {
			e.printStackTrace();
		}
	}

	/**
	 * Queues a fetch only when a listener wants changes, the system is ready and no fetch is
	 * outstanding. A request made while one is pending is dropped rather than queued; the pending
	 * fetch's result serves for it.
	 */
	private void updateWeather(boolean isRequestedByAppOrReceiver) {
		if ( isChangeNotifyRequested() && systemReadyMonitor.isSystemReady() ) {
			if ( weatherUpdateRunnable == null ) {
				// The runnable gets the handler, not this model, and returns its result only by
				// message.
				weatherUpdateRunnable = new WeatherUpdateRunnable( mContext, weatherUpdateDataHandler );
				executorService.execute( weatherUpdateRunnable );
			} else {
				WFLog.i( TAG, "already requested to update!!" );
			}
		} else {
			WFLog.i( TAG, "SetupWizard is not done yet!! request it later!!" );
		}
	}

	/**
	 * Reads the first row of the settings table into cpType and temperatureUnit; a missing column
	 * leaves that field's default. A null resolver, a null cursor or an empty result leaves both
	 * untouched. It runs first in a fetch because later steps read both fields.
	 */
	private static void updateSetting( ContentResolver resolver, WeatherData weatherData) {
		Uri uri = Uri.parse( WEATHER_SETTING_INFO_URL );
		if ( null == resolver ) {
			return;
		}
		// try-with-resources closes the cursor on every path, including the exception paths; a
		// null cursor is skipped by the close.
		try ( Cursor dbCursor = resolver.query( uri, null, null, null, null ) ) {
			if ( null != dbCursor ) {
				if ( dbCursor.moveToFirst() ) {
					int colIdx = dbCursor.getColumnIndex( "COL_SETTING_INITIAL_CP_TYPE" );
					if ( colIdx >= 0 ) {
						weatherData.cpType = dbCursor.getString( colIdx );
						WFLog.e( TAG, "WEATHER_CP_TYPE[" + weatherData.cpType + "]" );
					}
					colIdx = dbCursor.getColumnIndex( "COL_SETTING_TEMP_SCALE" );
					if ( colIdx >= 0 ) {
						weatherData.temperatureUnit = dbCursor.getInt( colIdx );
						WFLog.e( TAG, "WEATHER_TEMPERATURE_UNIT[" + weatherData.temperatureUnit + "]" );
					}
				}
			}
		} catch ( SQLiteException | IllegalArgumentException | SecurityException e ) {
			// Reached on a provider query failure, a bad argument or a missing permission. Fields
			// keep whatever was read before the failure.
			WFLog.e( TAG, e.getLocalizedMessage() );
		}
	}

	/**
	 * Reads the first row of the current-weather table. weatherState becomes 1 when a row exists
	 * and 0 when the cursor is null or empty. Only with 1 are the other columns read, each skipped
	 * if absent. The weatherKey read here is the selection argument for the life, hourly and daily
	 * queries that follow.
	 */
	private static void updateWeatherInfo( ContentResolver resolver, WeatherData weatherData) {
		Uri uri = Uri.parse( WEATHER_INFO_URL );
		if ( null == resolver ) {
			return;
		}
		try ( Cursor dbCursor = resolver.query( uri, null, null, null, null ) ) {
			// 1: weather available, 0: not available
			weatherData.weatherState = ( null != dbCursor && dbCursor.moveToFirst() ) ? 1 : 0;
			WFLog.e( TAG, "WEATHER_STATE[" + weatherData.weatherState + "]" );

			// dbCursor is non-null here, because state 1 required a cursor positioned on a row.
			if ( weatherData.weatherState == 1 ) {
				int colIdx = dbCursor.getColumnIndex( "COL_WEATHER_KEY" );
				if ( colIdx >= 0 ) {
					weatherData.weatherKey = dbCursor.getString( colIdx );
					WFLog.e( TAG, "WEATHER_KEY[" + weatherData.weatherKey + "]" );
				}
				colIdx = dbCursor.getColumnIndex( "COL_WEATHER_NAME" );
				if ( colIdx >= 0 ) {
					weatherData.cityName = dbCursor.getString( colIdx );
					WFLog.e( TAG, "WEATHER_CITY_NAME[" + weatherData.cityName + "]" );
				}
				colIdx = dbCursor.getColumnIndex( "COL_WEATHER_TIME" );
				if ( colIdx >= 0 ) {
					weatherData.forecastTimestamp = dbCursor.getLong( colIdx );
					WFLog.e( TAG, "WEATHER_FORECAST_TIMESTAMP[" + weatherData.forecastTimestamp + "]" );
				}
				colIdx = dbCursor.getColumnIndex( "COL_WEATHER_UPDATE_TIME" );
				if ( colIdx >= 0 ) {
					weatherData.updateTimestamp = dbCursor.getLong( colIdx );
					WFLog.e( TAG, "WEATHER_UPDATE_TIMESTAMP[" + weatherData.updateTimestamp + "]" );
				}
				colIdx = dbCursor.getColumnIndex( "COL_WEATHER_TIMEZONE" );
				if ( colIdx >= 0 ) {
					weatherData.timezone = dbCursor.getString( colIdx );
					WFLog.e( TAG, "WEATHER_TIMEZONE[" + weatherData.timezone + "]" );
				}
				colIdx = dbCursor.getColumnIndex( "COL_WEATHER_ICON_NUM" );
				if ( colIdx >= 0 ) {
					weatherData.iconNumber = dbCursor.getInt( colIdx );
					WFLog.e( TAG, "WEATHER_ICON_NUMBER[" + weatherData.iconNumber + "]" );
				}
				colIdx = dbCursor.getColumnIndex( "COL_WEATHER_CONVERTED_ICON_NUM" );
				if ( colIdx >= 0 ) {
					weatherData.convertedIconNumber = dbCursor.getInt( colIdx );
					WFLog.e( TAG, "WEATHER_CONVERTED_ICON_NUMBER[" + weatherData.convertedIconNumber + "]" );
				}
				colIdx = dbCursor.getColumnIndex( "COL_WEATHER_CURRENT_TEMP" );
				if ( colIdx >= 0 ) {
					// Temperatures are stored as the provider gives them. Conversion to the
					// display unit happens later, in the getters, through getTemperature().
					weatherData.currentTemperature = dbCursor.getFloat( colIdx );
					WFLog.e( TAG, "WEATHER_CURRENT_TEMPERATURE[" + weatherData.currentTemperature + "]" );
				}
				colIdx = dbCursor.getColumnIndex( "COL_WEATHER_FEELSLIKE_TEMP" );
				if ( colIdx >= 0 ) {
					weatherData.feelsLikeTemperature = dbCursor.getFloat( colIdx );
					WFLog.e( TAG, "WEATHER_FEELSLIKE_TEMPERATURE[" + weatherData.feelsLikeTemperature + "]" );
				}
				colIdx = dbCursor.getColumnIndex( "COL_WEATHER_HIGH_TEMP" );
				if ( colIdx >= 0 ) {
					weatherData.highTemperature = dbCursor.getFloat( colIdx );
					WFLog.e( TAG, "WEATHER_HIGH_TEMPERATURE[" + weatherData.highTemperature + "]" );
				}
				colIdx = dbCursor.getColumnIndex( "COL_WEATHER_LOW_TEMP" );
				if ( colIdx >= 0 ) {
					weatherData.lowTemperature = dbCursor.getFloat( colIdx );
					WFLog.e( TAG, "WEATHER_LOW_TEMPERATURE[" + weatherData.lowTemperature + "]" );
				}
				colIdx = dbCursor.getColumnIndex( "COL_WEATHER_WEATHER_TEXT" );
				if ( colIdx >= 0 ) {
					weatherData.weatherText = dbCursor.getString( colIdx );
					WFLog.e( TAG, "WEATHER_WEATHER_TEXT[" + weatherData.weatherText + "]" );
				}
				colIdx = dbCursor.getColumnIndex( "COL_WEATHER_SUNRISE_TIME" );
				if ( colIdx >= 0 ) {
					// A stored 0 becomes 999 so that the screen-reader methods, which test for
					// NO_INFORMATION, report no info. checkDayOrNight() tests for 0 instead, so a
					// 999 reaches it as 999 ms into the day.
					long sunriseTime = dbCursor.getLong( colIdx );
					if ( sunriseTime == 0 ) {
						weatherData.sunriseTimestamp = NO_INFORMATION;
					} else {
						weatherData.sunriseTimestamp = sunriseTime;
					}
					WFLog.e( TAG, "WEATHER_SUNRISE_TIMESTAMP[" + weatherData.sunriseTimestamp + "]" );
				}
				colIdx = dbCursor.getColumnIndex( "COL_WEATHER_SUNSET_TIME" );
				if ( colIdx >= 0 ) {
					long sunsetTime = dbCursor.getLong( colIdx );
					if ( sunsetTime == 0 ) {
						weatherData.sunsetTimestamp = NO_INFORMATION;
					} else {
						weatherData.sunsetTimestamp = sunsetTime;
					}
					WFLog.e( TAG, "WEATHER_SUNSET_TIMESTAMP[" + weatherData.sunsetTimestamp + "]" );
				}
				colIdx = dbCursor.getColumnIndex( "COL_WEATHER_URL" );
				if ( colIdx >= 0 ) {
					weatherData.weatherURL = dbCursor.getString( colIdx );
					WFLog.e( TAG, "WEATHER_URL[" + weatherData.weatherURL + "]" );
				}
			}
		} catch ( SQLiteException | IllegalArgumentException | SecurityException e ) {
			WFLog.e( TAG, e.getLocalizedMessage() );
		}
	}

	/**
	 * Builds one HourlyForecastInfo per row of the hourly table filtered by weatherKey, in cursor
	 * order. Unlike the current-weather fields, temperatures are converted to the setting's unit
	 * as they are read. A null resolver, null cursor or empty result returns before the
	 * assignment, leaving the fresh WeatherData's empty list. An exception mid-way keeps the rows
	 * read so far.
	 */
	private static void updateHourlyWeatherInfo( ContentResolver resolver, WeatherData weatherData) {
		Uri uri = Uri.parse( HOURLY_WEATHER_INFO_URL );
		if ( null == resolver ) {
			return;
		}
		ArrayList<HourlyForecastInfo> infos = new ArrayList<>();
		try ( Cursor dbCursor = resolver.query( uri, null, "COL_WEATHER_KEY=", new String[]{weatherData.weatherKey}, null ) ) {
			if ( null == dbCursor || !dbCursor.moveToFirst() ) {
				return;
			}
			do {
				HourlyForecastInfo info = new HourlyForecastInfo();
				int colIdx = dbCursor.getColumnIndex( "COL_HOURLY_TIME" );
				if ( colIdx >= 0 ) {
					info.timestamp = dbCursor.getLong( colIdx );
				}
				colIdx = dbCursor.getColumnIndex( "COL_HOURLY_CURRENT_TEMP" );
				if ( colIdx >= 0 ) {
					// Relies on temperatureUnit already set by updateSetting(); the 999 default
					// yields rounded Celsius. Example in FAHRENHEIT: 21.6 × 9 / 5 = 38.88, which
					// rounds to 39, plus 32 gives 71.
					info.currentTemperature = getTemperature( dbCursor.getFloat( colIdx ), weatherData.temperatureUnit );
				}
				colIdx = dbCursor.getColumnIndex( "COL_HOURLY_CONVERTED_ICON_NUM" );
				if ( colIdx >= 0 ) {
					info.iconNumber = dbCursor.getInt( colIdx );
				}
				colIdx = dbCursor.getColumnIndex( "COL_HOURLY_IS_DAY_OR_NIGHT" );
				if ( colIdx >= 0 ) {
					info.dayOrNight = dbCursor.getInt( colIdx );
				}
				colIdx = dbCursor.getColumnIndex( "COL_HOURLY_WEATHER_TEXT" );
				if ( colIdx >= 0 ) {
					info.weatherText = dbCursor.getString( colIdx );
				}
				colIdx = dbCursor.getColumnIndex( "COL_HOURLY_RAIN_PROBABILITY" );
				if ( colIdx >= 0 ) {
					info.rainProbability = dbCursor.getInt( colIdx );
				}
				colIdx = dbCursor.getColumnIndex( "COL_HOURLY_URL" );
				if ( colIdx >= 0 ) {
					info.weatherURL = dbCursor.getString( colIdx );
				}
				infos.add( info );
			} while ( dbCursor.moveToNext() );
		} catch ( SQLiteException | IllegalArgumentException | SecurityException e ) {
			WFLog.e( TAG, e.getLocalizedMessage() );
		}
		// The assignment comes after the try block, so a partly read list is kept when a later row
		// throws.
		weatherData.hourlyForecastInfos = infos;

		WFLog.e( TAG, "WEATHER_HOURLY_FORECAST_UPDATED" );
		for ( HourlyForecastInfo info : weatherData.hourlyForecastInfos ) {
			WFLog.e( TAG, "   " + info.toString() );
		}
	}

	/**
	 * Same pattern as updateHourlyWeatherInfo(), applied to the daily table. It builds one
	 * DailyForecastInfo per row, converts high and low as they are read, and keeps the empty list
	 * when no row matches.
	 */
	private static void updateDailyWeatherInfo( ContentResolver resolver, WeatherData weatherData) {
		Uri uri = Uri.parse( DAILY_WEATHER_INFO_URL );
		if ( null == resolver ) {
			return;
		}
		ArrayList<DailyForecastInfo> infos = new ArrayList<>();
		try ( Cursor dbCursor = resolver.query( uri, null, "COL_WEATHER_KEY=", new String[]{weatherData.weatherKey}, null ) ) {
			if ( null == dbCursor || !dbCursor.moveToFirst() ) {
				return;
			}
			do {
				DailyForecastInfo info = new DailyForecastInfo();
				int colIdx = dbCursor.getColumnIndex( "COL_DAILY_TIME" );
				if ( colIdx >= 0 ) {
					info.timestamp = dbCursor.getLong( colIdx );
				}
				colIdx = dbCursor.getColumnIndex( "COL_DAILY_CONVERTED_ICON_NUM" );
				if ( colIdx >= 0 ) {
					info.iconNumber = dbCursor.getInt( colIdx );
				}
				colIdx = dbCursor.getColumnIndex( "COL_DAILY_HIGH_TEMP" );
				if ( colIdx >= 0 ) {
					// Example with a non-Fahrenheit unit: a high of 18.5 becomes Math.round(18.5)
					// = 19.
					info.highTemperature = getTemperature( dbCursor.getFloat( colIdx ), weatherData.temperatureUnit );
				}
				colIdx = dbCursor.getColumnIndex( "COL_DAILY_LOW_TEMP" );
				if ( colIdx >= 0 ) {
					info.lowTemperature = getTemperature( dbCursor.getFloat( colIdx ), weatherData.temperatureUnit );
				}
				colIdx = dbCursor.getColumnIndex( "COL_DAILY_WEATHER_TEXT" );
				if ( colIdx >= 0 ) {
					info.weatherText = dbCursor.getString( colIdx );
				}
				colIdx = dbCursor.getColumnIndex( "COL_DAILY_PROBABILITY" );
				if ( colIdx >= 0 ) {
					info.rainProbability = dbCursor.getInt( colIdx );
				}
				colIdx = dbCursor.getColumnIndex( "COL_DAILY_URL" );
				if ( colIdx >= 0 ) {
					info.weatherURL = dbCursor.getString( colIdx );
				}
				infos.add( info );
			} while ( dbCursor.moveToNext() );
		} catch ( SQLiteException | IllegalArgumentException | SecurityException e ) {
			WFLog.e( TAG, e.getLocalizedMessage() );
		}
		weatherData.dailyForecastInfos = infos;

		WFLog.e( TAG, "WEATHER_DAILY_FORECAST_UPDATED" );
		for ( DailyForecastInfo info : weatherData.dailyForecastInfos ) {
			WFLog.e( TAG, "   " + info.toString() );
		}
	}

	/**
	 * Reads the life-index rows for weatherKey. Each row's COL_LIFE_INDEX_TYPE selects which group
	 * of fields it fills, and unknown types are only logged. Columns are fetched with
	 * getColumnIndexOrThrow, so a missing column throws IllegalArgumentException, which ends the
	 * loop; rows handled before it keep their values. Needs cpType from updateSetting() already in
	 * place.
	 */
	private static void updateLifeWeatherInfo(Context context, ContentResolver resolver, WeatherData weatherData) {
		Uri uri = Uri.parse( LIFE_WEATHER_INFO_URL );
		if ( null == resolver ) {
			return;
		}

		try ( Cursor dbCursor = resolver.query( uri, null, "COL_WEATHER_KEY=", new String[]{weatherData.weatherKey}, null ) ) {
			if ( null != dbCursor && dbCursor.moveToFirst() ) {
				do {
					// If two rows share a type, the later row overwrites the earlier one.
					int type = dbCursor.getInt( dbCursor.getColumnIndexOrThrow( "COL_LIFE_INDEX_TYPE" ) );
					switch ( type ) {
						// UV index
						case 1: {
							// Values arrive as floats and are rounded half up: 6.5 becomes 7 and
							// 6.4 becomes 6.
							int value = Math.round( dbCursor.getFloat(
									dbCursor.getColumnIndexOrThrow( "COL_LIFE_INDEX_VALUE" ) ) );
							int level = dbCursor.getInt( dbCursor.getColumnIndexOrThrow( "COL_LIFE_INDEX_LEVEL" ) );
							weatherData.uvValue = value;
							weatherData.uvLevel = level;
							// The label is derived from the provider's level before the lines
							// below may overwrite that level.
							weatherData.uvString = getTranslatedString(context, weatherData, DataSourceType.WEATHER_UV_STRING);

							String cp = weatherData.cpType;
							// For providers other than the two listed, the level kept is the
							// rounded value itself. Example: value 7 with level 113 ends as
							// uvLevel 7, while uvString was already derived from 113.
							if ( !( cp.equals( WEATHER_NEWS_KOR ) || cp.equals( WEATHER_NEWS_JAPAN ) ) ) {
								weatherData.uvLevel = weatherData.uvValue;
							}
							// An empty label means getTranslatedString() found no match for the
							// level, so the provider's own text is used instead.
							if (weatherData.uvString.isEmpty()) {
								weatherData.uvString = dbCursor.getString(
										dbCursor.getColumnIndexOrThrow( "COL_LIFE_INDEX_TEXT" ) );
							}
							WFLog.e( TAG, "WEATHER_UV_VALUE[" + weatherData.uvValue + "]" );
							WFLog.e( TAG, "WEATHER_UV_LEVEL[" + weatherData.uvLevel + "]" );
							WFLog.e( TAG, "WEATHER_UV_STRING[" + weatherData.uvString + "]" );
							break;
						}
						// air quality index
						case 26: {
							// Same steps as the UV case, filling the aqi fields, including the
							// level overwrite for providers other than the two listed.
							int value = Math.round( dbCursor.getFloat(
									dbCursor.getColumnIndexOrThrow( "COL_LIFE_INDEX_VALUE" ) ) );
							int level = dbCursor.getInt( dbCursor.getColumnIndexOrThrow( "COL_LIFE_INDEX_LEVEL" ) );
							weatherData.aqiValue = value;
							weatherData.aqiLevel = level;
							weatherData.aqiString = getTranslatedString(context, weatherData, DataSourceType.WEATHER_AQI_STRING);
							String cp = weatherData.cpType;
							if ( !( cp.equals( WEATHER_NEWS_KOR ) || cp.equals( WEATHER_NEWS_JAPAN ) ) ) {
								weatherData.aqiLevel = weatherData.aqiValue;
							}
							if (weatherData.aqiString.isEmpty()) {
								weatherData.aqiString = dbCursor.getString(
										dbCursor.getColumnIndexOrThrow( "COL_LIFE_INDEX_TEXT" ) );
							}
							WFLog.e( TAG, "WEATHER_AQI_VALUE[" + weatherData.aqiValue + "]" );
							WFLog.e( TAG, "WEATHER_AQI_LEVEL[" + weatherData.aqiLevel + "]" );
							WFLog.e( TAG, "WEATHER_AQI_STRING[" + weatherData.aqiString + "]" );
							break;
						}
						// chance of rain during the day
						case 0: {
							// Only the rounded value is kept; these rows supply no level or text.
							// Example: 35.5 becomes 36.
							weatherData.dayChanceOfRain = Math.round( dbCursor.getFloat(
									dbCursor.getColumnIndexOrThrow( "COL_LIFE_INDEX_VALUE" ) ) );
							WFLog.e( TAG, "WEATHER_DAY_CHANCE_OF_RAIN[" + weatherData.dayChanceOfRain + "]" );
							break;
						}
						// chance of rain during the night
						case 46: {
							weatherData.nightChanceOfRain = Math.round( dbCursor.getFloat(
									dbCursor.getColumnIndexOrThrow( "COL_LIFE_INDEX_VALUE" ) ) );
							WFLog.e( TAG, "WEATHER_NIGHT_CHANCE_OF_RAIN[" + weatherData.nightChanceOfRain + "]" );
							break;
						}
						// fine dust
						case 16: {
							// Fine and ultra-fine dust keep the provider's level for every
							// provider; only the label, translated or taken from the provider,
							// varies.
							int value = Math.round( dbCursor.getFloat(
									dbCursor.getColumnIndexOrThrow( "COL_LIFE_INDEX_VALUE" ) ) );
							int level = dbCursor.getInt( dbCursor.getColumnIndexOrThrow( "COL_LIFE_INDEX_LEVEL" ) );
							weatherData.finedustValue = value;
							weatherData.finedustLevel = level;
							weatherData.finedustString = getTranslatedString(context, weatherData, DataSourceType.WEATHER_FINEDUST_STRING);
							if (weatherData.finedustString.isEmpty()) {
								weatherData.finedustString = dbCursor.getString(
										dbCursor.getColumnIndexOrThrow( "COL_LIFE_INDEX_TEXT" ) );
							}
							WFLog.e( TAG, "WEATHER_FINEDUST_VALUE[" + weatherData.finedustValue + "]" );
							WFLog.e( TAG, "WEATHER_FINEDUST_LEVEL[" + weatherData.finedustLevel + "]" );
							WFLog.e( TAG, "WEATHER_FINEDUST_STRING[" + weatherData.finedustString + "]" );
							break;
						}
						// ultra fine dust
						case 17: {
							int value = Math.round( dbCursor.getFloat(
									dbCursor.getColumnIndexOrThrow( "COL_LIFE_INDEX_VALUE" ) ) );
							int level = dbCursor.getInt( dbCursor.getColumnIndexOrThrow( "COL_LIFE_INDEX_LEVEL" ) );
							weatherData.ultraFinedustValue = value;
							weatherData.ultraFinedustLevel = level;
							weatherData.ultraFinedustString = getTranslatedString(context, weatherData, DataSourceType.WEATHER_ULTRA_FINEDUST_STRING);
							if (weatherData.ultraFinedustString.isEmpty()) {
								weatherData.ultraFinedustString = dbCursor.getString(
										dbCursor.getColumnIndexOrThrow( "COL_LIFE_INDEX_TEXT" ) );
							}
							WFLog.e( TAG, "WEATHER_ULTRA_FINEDUST_VALUE[" + weatherData.ultraFinedustValue + "]" );
							WFLog.e( TAG, "WEATHER_ULTRA_FINEDUST_LEVEL[" + weatherData.ultraFinedustLevel + "]" );
							WFLog.e( TAG, "WEATHER_ULTRA_FINEDUST_STRING[" + weatherData.ultraFinedustString + "]" );
							break;
						}
						default: {
							WFLog.e( TAG, "unhandled type[" + type + "]" );
							break;
						}
					}
				} while ( dbCursor.moveToNext() );
			}
		} catch ( SQLiteException | IllegalArgumentException | SecurityException e ) {
			WFLog.e( TAG, e.getLocalizedMessage() );
		}
	}

	/**
	 * Worker-thread job for one fetch. It fills a fresh WeatherData rather than the model's copy,
	 * so the held copy is only changed on the handler's thread. The finished object is handed over
	 * in a MSG_WEATHER_DATA_UPDATED message.
	 */
	private static class WeatherUpdateRunnable implements Runnable {

		private WeatherUpdateDataHandler handler;
		private Context context;

		public WeatherUpdateRunnable( Context context, WeatherUpdateDataHandler handler ) {
			this.context = context;
			this.handler = handler;
		}

		@Override
		public void run() {
			WFLog.i( TAG, "Begin fetching weather data!!" );
			WeatherData weatherData = new WeatherData();
			ContentResolver resolver = context.getContentResolver();
			// Order matters. Settings give cpType and temperatureUnit, current weather gives
			// weatherKey, and the life, hourly and daily steps read those fields.
			updateSetting( resolver, weatherData);
			updateWeatherInfo( resolver, weatherData);
			updateLifeWeatherInfo(context, resolver, weatherData);
			updateHourlyWeatherInfo( resolver, weatherData);
			updateDailyWeatherInfo( resolver, weatherData);
			WFLog.i( TAG, "End fetching weather data!!" );
			// obtainMessage() takes a Message from the shared pool with the data as obj;
			// handleMessage() casts it back.
			Message message = handler.obtainMessage( MSG_WEATHER_DATA_UPDATED, weatherData );
			handler.sendMessage( message );
			WFLog.i( TAG, "Send weather data to main thread!!" );
		}
	}

	/**
	 * Applies a completed fetch on the handler's thread. It first clears weatherUpdateRunnable so
	 * new requests can queue, and handles changes of weatherState and cpType directly. Every other
	 * changed field goes into a map whose entries are notified last. Fields are copied one at a
	 * time; the min and max bounds are set only here from cpType, never copied from updatedData.
	 */
	private void onWeatherDataUpdated(WeatherData updatedData) {
		weatherUpdateRunnable = null;
		WFLog.i( TAG, "Received WeatherData!! set weatherUpdateRunnable null!!" );

		// give priority to Weather State and CP type
		if ( weatherData.weatherState != updatedData.weatherState ) {
			weatherData.weatherState = updatedData.weatherState;
			if ( weatherData.weatherState == 0 ) {
				// When weather becomes unavailable, the whole copy is reset to defaults with state
				// 0, and every source is notified at once, bypassing the map. Later steps then
				// compare against these defaults. Values still present in updatedData, such as
				// cpType and temperatureUnit, are therefore copied and notified again below.
				weatherData = new WeatherData();
				weatherData.weatherState = 0;
				notifyListeners( new DataSource( DataSourceType.WEATHER_STATE ), new DataValue( getWeatherState() ) , false);
				//update values with default values
				notifyListeners( new DataSource( DataSourceType.WEATHER_CP_TYPE ), new DataValue( getCpType() ), false );

				notifyListeners( new DataSource( DataSourceType.WEATER_KEY ), new DataValue( getWeatherKey() ), false );
				notifyListeners( new DataSource( DataSourceType.WEATHER_TEMPERATURE_UNIT ), new DataValue( getTemperatureUnit() ), false );
				notifyListeners( new DataSource( DataSourceType.WEATHER_CITY_NAME ), new DataValue( getCityName() ), false );
				notifyListeners( new DataSource( DataSourceType.WEATHER_FORECAST_TIMESTAMP ), new DataValue( getForecastTimestamp() ), false );
				notifyListeners( new DataSource( DataSourceType.WEATHER_UPDATE_TIMESTAMP ), new DataValue( getUpdateTimestamp() ), false );
				notifyListeners( new DataSource( DataSourceType.WEATHER_TIMEZONE ), new DataValue( getTimezone() ), false );
				notifyListeners( new DataSource( DataSourceType.WEATHER_ICON_NUMBER ), new DataValue( getIconNumber() ), false );
				notifyListeners( new DataSource( DataSourceType.WEATHER_CURRENT_TEMPERATURE ), new DataValue( getCurrentTemperature() ), false );
				notifyListeners( new DataSource( DataSourceType.WEATHER_FEELSLIKE_TEMPERATURE ), new DataValue( getFeelsLikeTemperature() ), false );
				notifyListeners( new DataSource( DataSourceType.WEATHER_HIGH_TEMPERATURE ), new DataValue( getHighTemperature() ), false );
				notifyListeners( new DataSource( DataSourceType.WEATHER_LOW_TEMPERATURE ), new DataValue( getLowTemperature() ), false );
				notifyListeners( new DataSource( DataSourceType.WEATHER_WEATHER_TEXT ), new DataValue( getWeatherText() ), false );
				notifyListeners( new DataSource( DataSourceType.WEATHER_SUNRISE_TIMESTAMP ), new DataValue( getSunriseTimestamp() ), false );
				notifyListeners( new DataSource( DataSourceType.WEATHER_SUNSET_TIMESTAMP ), new DataValue( getSunsetTimestamp() ), false );
				notifyListeners( new DataSource( DataSourceType.WEATHER_URL ), new DataValue( getWeatherURL() ), false );
				notifyListeners( new DataSource( DataSourceType.WEATHER_HOURLY_FORECAST_UPDATED ), new DataValue( getHourlyForecastInfos() ), false );
				notifyListeners( new DataSource( DataSourceType.WEATHER_DAILY_FORECAST_UPDATED ), new DataValue( getDailyForecastInfos() ), false );
				notifyListeners( new DataSource( DataSourceType.WEATHER_DAY_CHANCE_OF_RAIN ), new DataValue( getDayChanceOfRain() ), false );
				notifyListeners( new DataSource( DataSourceType.WEATHER_NIGHT_CHANCE_OF_RAIN ), new DataValue( getNightChanceOfRain() ), false );
				notifyListeners( new DataSource( DataSourceType.WEATHER_UV_VALUE ), new DataValue( getUvValue() ), false );
				notifyListeners( new DataSource( DataSourceType.WEATHER_UV_LEVEL ), new DataValue( getUvLevel() ), false );
				notifyListeners( new DataSource( DataSourceType.WEATHER_UV_STRING ), new DataValue( getUvString() ), false );
				notifyListeners( new DataSource( DataSourceType.WEATHER_AQI_VALUE ), new DataValue( getAqiValue() ), false );
				notifyListeners( new DataSource( DataSourceType.WEATHER_AQI_LEVEL ), new DataValue( getAqiLevel() ), false );
				notifyListeners( new DataSource( DataSourceType.WEATHER_AQI_STRING ), new DataValue( getAqiString() ), false );
				notifyListeners( new DataSource( DataSourceType.WEATHER_FINEDUST_VALUE ), new DataValue( getFinedustValue() ), false );
				notifyListeners( new DataSource( DataSourceType.WEATHER_FINEDUST_LEVEL ), new DataValue( getFinedustLevel() ), false );
				notifyListeners( new DataSource( DataSourceType.WEATHER_FINEDUST_STRING ), new DataValue( getFinedustString() ), false );
				notifyListeners( new DataSource( DataSourceType.WEATHER_ULTRA_FINEDUST_VALUE ), new DataValue( getUltraFinedustValue() ), false );
				notifyListeners( new DataSource( DataSourceType.WEATHER_ULTRA_FINEDUST_LEVEL ), new DataValue( getUltraFinedustLevel() ), false );
				notifyListeners( new DataSource( DataSourceType.WEATHER_ULTRA_FINEDUST_STRING ), new DataValue( getUltraFinedustString() ), false );
			} else {
				// the city name is copied below; heard as getWeatherState() gives it after that
				notifyListeners( new DataSource( DataSourceType.WEATHER_STATE ), new DataValue( weatherState( weatherData.weatherState, updatedData.cityName ) ), false );
			}
		}

		// A provider change is notified directly, ahead of the batched changes below.
		if ( !weatherData.cpType.equals( updatedData.cpType ) ) {
			weatherData.cpType = updatedData.cpType;
			notifyListeners( new DataSource( DataSourceType.WEATHER_CP_TYPE ), new DataValue( getCpType() ), false );

			// Sets the UV bounds for the new provider. Example: the KOR code gives uvLevelMin 111
			// and uvLevelMax 116, and sets the AQI, fine-dust and ultra-fine-dust bounds to 121
			// and 126. Every other branch leaves those three bounds as they were.
			if ( weatherData.cpType.equals( THE_WEATHER_CHANNEL ) ) {
				weatherData.uvLevelMin = 0;
				weatherData.uvLevelMax = 10;
			} else if ( weatherData.cpType.equals( ACCU_WEATHER ) ) {
				weatherData.uvLevelMin = 0;
				weatherData.uvLevelMax = 10;
			} else if ( weatherData.cpType.equals( WEATHER_NEWS_KOR ) ) {
				weatherData.uvLevelMin = WXIndexLevel.GROUP1.VERY_LOW;
				weatherData.uvLevelMax = WXIndexLevel.GROUP1.EXTREME;
				weatherData.aqiLevelMin = weatherData.finedustLevelMin = weatherData.ultraFinedustLevelMin =
						WXIndexLevel.GROUP2.VERY_BAD;
				weatherData.aqiLevelMax = weatherData.finedustLevelMax = weatherData.ultraFinedustLevelMax =
						WXIndexLevel.GROUP2.VERY_GOOD;
			} else if ( weatherData.cpType.equals( CHINESE ) || weatherData.cpType.equals( WEATHER_NEWS_CHINESE ) ) {
				weatherData.uvLevelMin = 0;
				weatherData.uvLevelMax = 10;
			} else if ( !weatherData.cpType.isEmpty() && weatherData.cpType.toUpperCase().startsWith( WEATHER_NEWS_JAPAN ) ) {
				weatherData.uvLevelMin = WXIndexLevel.GROUP1.VERY_LOW;
				weatherData.uvLevelMax = WXIndexLevel.GROUP1.EXTREME;
			} else {
				weatherData.uvLevelMin = 0;
				weatherData.uvLevelMax = 10;
			}
		}

		// Changed sources collected here are notified together at the end. HashMap iteration order
		// is not the order of the checks below.
		HashMap<DataSource, DataValue> map = new HashMap<>();
		// A unit change re-notifies all four temperatures even when their raw values are
		// unchanged, because the getters convert with the new unit. The checks further down then
		// find those fields equal and add nothing more.
		if ( weatherData.temperatureUnit != updatedData.temperatureUnit ) {
			weatherData.temperatureUnit = updatedData.temperatureUnit;
			map.put( new DataSource(DataSourceType.WEATHER_TEMPERATURE_UNIT ), new DataValue( getTemperatureUnit() ));
			weatherData.currentTemperature = updatedData.currentTemperature;
			map.put( new DataSource( DataSourceType.WEATHER_CURRENT_TEMPERATURE ), new DataValue( getCurrentTemperature() ));
			weatherData.feelsLikeTemperature = updatedData.feelsLikeTemperature;
			map.put( new DataSource( DataSourceType.WEATHER_FEELSLIKE_TEMPERATURE ), new DataValue( getFeelsLikeTemperature() ));
			weatherData.highTemperature = updatedData.highTemperature;
			map.put( new DataSource( DataSourceType.WEATHER_HIGH_TEMPERATURE ), new DataValue( getHighTemperature() ));
			weatherData.lowTemperature = updatedData.lowTemperature;
			map.put( new DataSource( DataSourceType.WEATHER_LOW_TEMPERATURE ), new DataValue( getLowTemperature() ));
		}

		if ( !weatherData.cityName.equals( updatedData.cityName ) ) {
			weatherData.cityName = updatedData.cityName;
			map.put( new DataSource( DataSourceType.WEATHER_CITY_NAME ), new DataValue( getCityName() ));
		}
		if ( weatherData.forecastTimestamp != updatedData.forecastTimestamp ) {
			weatherData.forecastTimestamp = updatedData.forecastTimestamp;
			map.put( new DataSource( DataSourceType.WEATHER_FORECAST_TIMESTAMP ), new DataValue( getForecastTimestamp() ));
		}
		if ( weatherData.updateTimestamp != updatedData.updateTimestamp ) {
			weatherData.updateTimestamp = updatedData.updateTimestamp;
			map.put( new DataSource( DataSourceType.WEATHER_UPDATE_TIMESTAMP ), new DataValue( getUpdateTimestamp() ));
		}
		if ( !weatherData.timezone.equals( updatedData.timezone ) ) {
			weatherData.timezone = updatedData.timezone;
			map.put( new DataSource( DataSourceType.WEATHER_TIMEZONE ), new DataValue( getTimezone() ));
		}
		// iconNumber is copied without notification. Listeners of WEATHER_ICON_NUMBER follow
		// convertedIconNumber, which is what getIconNumber() returns.
		if ( weatherData.iconNumber != updatedData.iconNumber ) {
			weatherData.iconNumber = updatedData.iconNumber;
		}
		if ( weatherData.convertedIconNumber != updatedData.convertedIconNumber ) {
			weatherData.convertedIconNumber = updatedData.convertedIconNumber;
			map.put( new DataSource( DataSourceType.WEATHER_ICON_NUMBER ), new DataValue( getIconNumber() ));
		}

		// An exact float comparison: any change in the raw provider value triggers a notification,
		// even one too small to alter the rounded display.
		if ( weatherData.currentTemperature != updatedData.currentTemperature ) {
			weatherData.currentTemperature = updatedData.currentTemperature;
			map.put( new DataSource( DataSourceType.WEATHER_CURRENT_TEMPERATURE ), new DataValue( getCurrentTemperature() ));
		}
		if ( weatherData.feelsLikeTemperature != updatedData.feelsLikeTemperature ) {
			weatherData.feelsLikeTemperature = updatedData.feelsLikeTemperature;
			map.put( new DataSource( DataSourceType.WEATHER_FEELSLIKE_TEMPERATURE ), new DataValue( getFeelsLikeTemperature() ));
		}
		if ( weatherData.highTemperature != updatedData.highTemperature ) {
			weatherData.highTemperature = updatedData.highTemperature;
			map.put( new DataSource( DataSourceType.WEATHER_HIGH_TEMPERATURE ), new DataValue( getHighTemperature() ));
		}
		if ( weatherData.lowTemperature != updatedData.lowTemperature ) {
			weatherData.lowTemperature = updatedData.lowTemperature;
			map.put( new DataSource( DataSourceType.WEATHER_LOW_TEMPERATURE ), new DataValue( getLowTemperature() ));
		}
		if ( !weatherData.weatherText.equals( updatedData.weatherText ) ) {
			weatherData.weatherText = updatedData.weatherText;
			map.put( new DataSource( DataSourceType.WEATHER_WEATHER_TEXT ), new DataValue( getWeatherText() ));
		}
		if ( weatherData.sunriseTimestamp != updatedData.sunriseTimestamp ) {
			weatherData.sunriseTimestamp = updatedData.sunriseTimestamp;
			map.put( new DataSource( DataSourceType.WEATHER_SUNRISE_TIMESTAMP ), new DataValue( getSunriseTimestamp() ));
		}
		if ( weatherData.sunsetTimestamp != updatedData.sunsetTimestamp ) {
			weatherData.sunsetTimestamp = updatedData.sunsetTimestamp;
			map.put( new DataSource( DataSourceType.WEATHER_SUNSET_TIMESTAMP ), new DataValue( getSunsetTimestamp() ));
		}
		if ( !weatherData.weatherURL.equals( updatedData.weatherURL ) ) {
			weatherData.weatherURL = updatedData.weatherURL;
			map.put( new DataSource( DataSourceType.WEATHER_URL ), new DataValue( getWeatherURL() ));
		}
		// containsAll uses equals(), which HourlyForecastInfo does not override, so entries
		// compare by identity. Each fetch builds new objects, so a non-empty new list always
		// replaces the held one and an empty one never does. The notified value is only true;
		// listeners read the list through getHourlyForecastInfos().
		if ( !weatherData.hourlyForecastInfos.containsAll( updatedData.hourlyForecastInfos ) ) {
			weatherData.hourlyForecastInfos = updatedData.hourlyForecastInfos;
			map.put( new DataSource( DataSourceType.WEATHER_HOURLY_FORECAST_UPDATED ), new DataValue( true ));
		}
		// The same identity rule applies to the daily list.
		if ( !weatherData.dailyForecastInfos.containsAll( updatedData.dailyForecastInfos ) ) {
			weatherData.dailyForecastInfos = updatedData.dailyForecastInfos;
			map.put( new DataSource( DataSourceType.WEATHER_DAILY_FORECAST_UPDATED ), new DataValue( true ));
		}
		if ( weatherData.dayChanceOfRain != updatedData.dayChanceOfRain ) {
			weatherData.dayChanceOfRain = updatedData.dayChanceOfRain;
			map.put( new DataSource( DataSourceType.WEATHER_DAY_CHANCE_OF_RAIN ), new DataValue( getDayChanceOfRain() ));
		}
		if ( weatherData.nightChanceOfRain != updatedData.nightChanceOfRain ) {
			weatherData.nightChanceOfRain = updatedData.nightChanceOfRain;
			map.put( new DataSource( DataSourceType.WEATHER_NIGHT_CHANCE_OF_RAIN ), new DataValue( getNightChanceOfRain() ));
		}
		if ( weatherData.uvValue != updatedData.uvValue ) {
			weatherData.uvValue = updatedData.uvValue;
			map.put( new DataSource( DataSourceType.WEATHER_UV_VALUE ), new DataValue( getUvValue() ));
		}
		if ( weatherData.uvLevel != updatedData.uvLevel ) {
			weatherData.uvLevel = updatedData.uvLevel;
			map.put( new DataSource( DataSourceType.WEATHER_UV_LEVEL ), new DataValue( getUvLevel() ));
		}
		// TextUtils.equals treats two nulls as equal and does not throw on a null text.
		if ( !TextUtils.equals( weatherData.uvString, updatedData.uvString ) ) {
			weatherData.uvString = updatedData.uvString;
			map.put( new DataSource( DataSourceType.WEATHER_UV_STRING ), new DataValue( getUvString() ));
		}
		if ( weatherData.aqiValue != updatedData.aqiValue ) {
			weatherData.aqiValue = updatedData.aqiValue;
			map.put( new DataSource( DataSourceType.WEATHER_AQI_VALUE ), new DataValue( getAqiValue() ));
		}
		if ( weatherData.aqiLevel != updatedData.aqiLevel ) {
			weatherData.aqiLevel = updatedData.aqiLevel;
			map.put( new DataSource( DataSourceType.WEATHER_AQI_LEVEL ), new DataValue( getAqiLevel() ));
		}
		if ( !TextUtils.equals( weatherData.aqiString, updatedData.aqiString )) {
			weatherData.aqiString = updatedData.aqiString;
			map.put( new DataSource( DataSourceType.WEATHER_AQI_STRING ), new DataValue( getAqiString() ));
		}
		if ( weatherData.finedustValue != updatedData.finedustValue ) {
			weatherData.finedustValue = updatedData.finedustValue;
			map.put( new DataSource( DataSourceType.WEATHER_FINEDUST_VALUE ), new DataValue( getFinedustValue() ));
		}
		if ( weatherData.finedustLevel != updatedData.finedustLevel ) {
			weatherData.finedustLevel = updatedData.finedustLevel;
			map.put( new DataSource( DataSourceType.WEATHER_FINEDUST_LEVEL ), new DataValue( getFinedustLevel() ));
		}
		if ( !TextUtils.equals( weatherData.finedustString, updatedData.finedustString ) ) {
			weatherData.finedustString = updatedData.finedustString;
			map.put( new DataSource( DataSourceType.WEATHER_FINEDUST_STRING ), new DataValue( getFinedustString() ));
		}
		if ( weatherData.ultraFinedustValue != updatedData.ultraFinedustValue ) {
			weatherData.ultraFinedustValue = updatedData.ultraFinedustValue;
			map.put( new DataSource( DataSourceType.WEATHER_ULTRA_FINEDUST_VALUE ), new DataValue( getUltraFinedustValue() ));
		}
		if ( weatherData.ultraFinedustLevel != updatedData.ultraFinedustLevel ) {
			weatherData.ultraFinedustLevel = updatedData.ultraFinedustLevel;
			map.put( new DataSource( DataSourceType.WEATHER_ULTRA_FINEDUST_LEVEL ), new DataValue( getUltraFinedustLevel() ));
		}
		if ( !TextUtils.equals( weatherData.ultraFinedustString, updatedData.ultraFinedustString ) ) {
			weatherData.ultraFinedustString = updatedData.ultraFinedustString;
			map.put( new DataSource( DataSourceType.WEATHER_ULTRA_FINEDUST_STRING ), new DataValue( getUltraFinedustString() ));
		}
		// Listeners run only after every field has been copied, so a listener reading other
		// getters sees the complete new state.
		map.forEach( ( source, value ) -> notifyListeners(source, value , false ) );
	}

	/**
	 * Turns a level code into a localized label: type picks which level to read, and cpType picks
	 * the set of labels. Returns "" for an unsupported type or for a level without a label;
	 * callers then fall back to the provider's text. Example: cpType KOR with finedustLevel 122
	 * returns the weather_bad_kor string.
	 */
	private static String getTranslatedString(Context context, WeatherData data, DataSourceType type ) {
		String cp = data.cpType;
		// A start value only: each accepted type overwrites it, and any other type returns before
		// it is read.
		int level = NO_INFORMATION;
		if ( type == DataSourceType.WEATHER_UV_STRING ) {
			level = data.uvLevel;
		} else if ( type == DataSourceType.WEATHER_AQI_STRING ) {
			level = data.aqiLevel;
		} else if ( type == DataSourceType.WEATHER_FINEDUST_STRING ) {
			level = data.finedustLevel;
		} else if ( type == DataSourceType.WEATHER_ULTRA_FINEDUST_STRING ) {
			level = data.ultraFinedustLevel;
		} else {
			WFLog.e(TAG, "wrong sourceType["+type.toString()+"]");
			return "";
		}

		WFLog.e(TAG, "cp = " + cp + ", level = " + level);

		String result = "";
		// The first two provider codes and the final else use the same GROUP1 wording in separate
		// branches.
		if ( cp.equals(THE_WEATHER_CHANNEL)) {
			if ( level == WXIndexLevel.GROUP1.VERY_LOW ) {
				result = context.getString( R.string.weather_very_low );
			} else if ( level == WXIndexLevel.GROUP1.LOW ) {
				result = context.getString( R.string.weather_low );
			} else if ( level == WXIndexLevel.GROUP1.NORMAL ) {
				result = context.getString( R.string.weather_moderate );
			} else if ( level == WXIndexLevel.GROUP1.HIGH ) {
				result = context.getString( R.string.weather_high );
			} else if ( level == WXIndexLevel.GROUP1.VERY_HIGH ) {
				result = context.getString( R.string.weather_very_high );
			} else if ( level == WXIndexLevel.GROUP1.EXTREME ) {
				result = context.getString( R.string.weather_extreme );
			}
		} else if ( cp.equals(ACCU_WEATHER)) {
			if ( level == WXIndexLevel.GROUP1.VERY_LOW ) {
				result = context.getString( R.string.weather_very_low );
			} else if ( level == WXIndexLevel.GROUP1.LOW ) {
				result = context.getString( R.string.weather_low );
			} else if ( level == WXIndexLevel.GROUP1.NORMAL ) {
				result = context.getString( R.string.weather_moderate );
			} else if ( level == WXIndexLevel.GROUP1.HIGH ) {
				result = context.getString( R.string.weather_high );
			} else if ( level == WXIndexLevel.GROUP1.VERY_HIGH ) {
				result = context.getString( R.string.weather_very_high );
			} else if ( level == WXIndexLevel.GROUP1.EXTREME ) {
				result = context.getString( R.string.weather_extreme );
			}
		} else if (cp.equals(WEATHER_NEWS_KOR)) {
			// KOR accepts GROUP1 and GROUP2 codes. Its GROUP1 labels use the _kor strings except
			// for VERY_LOW, and GROUP1.NORMAL and GROUP2.NORMAL share one label.
			if (level == WXIndexLevel.GROUP1.VERY_LOW) {
				result = context.getString(R.string.weather_very_low);
			} else if (level == WXIndexLevel.GROUP1.LOW) {
				result = context.getString(R.string.weather_low_kor);
			} else if (level == WXIndexLevel.GROUP1.NORMAL) {
				result = context.getString(R.string.weather_normal_kor);
			} else if (level == WXIndexLevel.GROUP1.HIGH) {
				result = context.getString(R.string.weather_high_kor);
			} else if (level == WXIndexLevel.GROUP1.VERY_HIGH) {
				result = context.getString(R.string.weather_very_high_kor);
			} else if (level == WXIndexLevel.GROUP1.EXTREME) {
				result = context.getString(R.string.weather_extreme_kor);
			} else if (level == WXIndexLevel.GROUP2.VERY_BAD) {
				result = context.getString(R.string.weather_very_bad_kor);
			} else if (level == WXIndexLevel.GROUP2.BAD) {
				result = context.getString(R.string.weather_bad_kor);
			} else if (level == WXIndexLevel.GROUP2.NOT_GOOD) {
				result = context.getString(R.string.weather_not_good_kor);
			} else if (level == WXIndexLevel.GROUP2.NORMAL) {
				result = context.getString(R.string.weather_normal_kor);
			} else if (level == WXIndexLevel.GROUP2.GOOD) {
				result = context.getString(R.string.weather_good_kor);
			} else if (level == WXIndexLevel.GROUP2.VERY_GOOD) {
				result = context.getString(R.string.weather_very_good_kor);
			}
		} else if ( isChineseCp(data) ) {
			// Codes accepted by isChineseCp() take GROUP1 and GROUP3 codes.
			if (level == WXIndexLevel.GROUP1.VERY_LOW) {
				result = context.getString(R.string.weather_very_low);
			} else if (level == WXIndexLevel.GROUP1.LOW) {
				result = context.getString(R.string.weather_low);
			} else if (level == WXIndexLevel.GROUP1.NORMAL) {
				result = context.getString(R.string.weather_moderate);
			} else if (level == WXIndexLevel.GROUP1.HIGH) {
				result = context.getString(R.string.weather_high);
			} else if (level == WXIndexLevel.GROUP1.VERY_HIGH) {
				result = context.getString(R.string.weather_very_high);
			} else if (level == WXIndexLevel.GROUP1.EXTREME) {
				result = context.getString(R.string.weather_extreme);
			} else if (level == WXIndexLevel.GROUP3.GOOD) {
				result = context.getString(R.string.weather_good_chn);
			} else if (level == WXIndexLevel.GROUP3.NORMAL) {
				result = context.getString(R.string.weather_normal_chn);
			} else if (level == WXIndexLevel.GROUP3.UNHEALTHYFORSENSITIVE) {
				result = context.getString(R.string.weather_unhealthyforsensitive_chn);
			} else if (level == WXIndexLevel.GROUP3.UNHEALTHY) {
				result = context.getString(R.string.weather_unhealthy_chn);
			} else if (level == WXIndexLevel.GROUP3.VERY_UNHEALTHY) {
				result = context.getString(R.string.weather_very_unhealthy_chn);
			} else if (level == WXIndexLevel.GROUP3.HAZARDOUS) {
				result = context.getString(R.string.weather_hazardous_chn);
			}
		} else if ( !(cp.isEmpty()) && cp.toUpperCase().startsWith(WEATHER_NEWS_JAPAN) ) {
			// JPN-prefixed codes take GROUP1 and GROUP9 codes; no other branch reads GROUP9.
			if (level == WXIndexLevel.GROUP1.VERY_LOW) {
				result = context.getString(R.string.weather_very_low);
			} else if (level == WXIndexLevel.GROUP1.LOW) {
				result = context.getString(R.string.weather_low);
			} else if (level == WXIndexLevel.GROUP1.NORMAL) {
				result = context.getString(R.string.weather_moderate);
			} else if (level == WXIndexLevel.GROUP1.HIGH) {
				result = context.getString(R.string.weather_high);
			} else if (level == WXIndexLevel.GROUP1.VERY_HIGH) {
				result = context.getString(R.string.weather_very_high);
			} else if (level == WXIndexLevel.GROUP1.EXTREME) {
				result = context.getString(R.string.weather_extreme);
			} else if (level == WXIndexLevel.GROUP9.LITTLE) {
				result = context.getString(R.string.weather_little_jpn);
			} else if (level == WXIndexLevel.GROUP9.MUCH) {
				result = context.getString(R.string.weather_much_jpn);
			} else if (level == WXIndexLevel.GROUP9.VERY_MUCH) {
				result = context.getString(R.string.weather_very_much_jpn);
			}
		} else {
			// Any other code, including an empty cpType, gets GROUP1 labels only.
			if (level == WXIndexLevel.GROUP1.VERY_LOW) {
				result = context.getString(R.string.weather_very_low);
			} else if (level == WXIndexLevel.GROUP1.LOW) {
				result = context.getString(R.string.weather_low);
			} else if (level == WXIndexLevel.GROUP1.NORMAL) {
				result = context.getString(R.string.weather_moderate);
			} else if (level == WXIndexLevel.GROUP1.HIGH) {
				result = context.getString(R.string.weather_high);
			} else if (level == WXIndexLevel.GROUP1.VERY_HIGH) {
				result = context.getString(R.string.weather_very_high);
			} else if (level == WXIndexLevel.GROUP1.EXTREME) {
				result = context.getString(R.string.weather_extreme);
			}
		}
		return result;
	}

	/**
	 * Passes System.currentTimeMillis() itself, without getLocalTimestamp(), together with the
	 * stored sunrise and sunset. With both at the 999 default, the result is DAY at any time.
	 */
	public boolean isDayTimeCurrently() {
		return ( ( checkDayOrNight( System.currentTimeMillis(), getSunriseTimestamp(), getSunsetTimestamp() ) ) == DAY );
	}

	/**
	 * Each timestamp is reduced to milliseconds within its day (mod 86,400,000), and only times of
	 * day are compared. Example: sunrise 06:00 = 21,600,000,
	 * sunset 18:30 = 66,600,000, now 12:00 = 43,200,000, giving DAY. Exactly at sunrise counts as
	 * NIGHT; exactly at sunset counts as DAY. When sunrise is not before sunset in that reduced
	 * form, the night interval is tested instead. Any argument equal to 0 gives UNSPECIFIED.
	 */
	public static int checkDayOrNight( long localTimestamp, long localSunriseTimestamp, long localSunsetTimestamp ) {
		// Zero in any argument means unknown. The 999 default is not treated as unknown and counts
		// as 999 ms after midnight.
		if (0 != localTimestamp && 0 != localSunriseTimestamp && 0 != localSunsetTimestamp) {
			long currentMillisInDay = localTimestamp % ONE_DAY;
			long sunriseMillisInDay = localSunriseTimestamp % ONE_DAY;
			long sunsetMillisInDay = localSunsetTimestamp % ONE_DAY;

			if ( sunriseMillisInDay < sunsetMillisInDay ) {
				return ( sunriseMillisInDay < currentMillisInDay && currentMillisInDay <= sunsetMillisInDay ) ? DAY : NIGHT;
			} else {
				// Sunrise at or after sunset in reduced form: the night span is (sunset, sunrise].
				// Example: sunrise 82,800,000 (23:00), sunset 39,600,000 (11:00). Now 43,200,000
				// (12:00) gives NIGHT, and now 3,600,000 (01:00) gives DAY. Equal reduced values
				// make the span empty, so the result is DAY.
				return ( sunsetMillisInDay < currentMillisInDay && currentMillisInDay <= sunriseMillisInDay ) ? NIGHT : DAY;
			}
		} else {
			return UNSPECIFIED;
		}

	}


	/**
	 * One hourly forecast row. currentTemperature is already rounded in the setting's unit, and
	 * dayOrNight is the provider's flag, not a checkDayOrNight() result. equals() is not
	 * overridden, which governs the containsAll test in onWeatherDataUpdated().
	 */
	public static class HourlyForecastInfo {
		public long timestamp;
		public float currentTemperature;
		public int iconNumber;
		public int dayOrNight;
		public String weatherText;
		public int rainProbability;
		public String weatherURL;

		public HourlyForecastInfo() {
		}

		/**
		 * Leaves weatherText and weatherURL null; toString() prints them as null.
		 */
		public HourlyForecastInfo( long timestamp, int iconNumber, float currentTemperature, int dayOrNight, int rainProbability ) {
			this.timestamp = timestamp;
			this.iconNumber = iconNumber;
			this.currentTemperature = currentTemperature;
			this.dayOrNight = dayOrNight;
			this.rainProbability = rainProbability;
		}

		@Override public String toString() {
			return "HourlyForecastInfo{" +
					"timestamp=" + timestamp +
					", currentTemperature=" + currentTemperature +
					", iconNumber=" + iconNumber +
					", dayOrNight=" + dayOrNight +
					", weatherText=" + weatherText +
					", rainProbability=" + rainProbability +
					", weatherURL='" + weatherURL + '\'' +
					'}';
		}
	}

	/**
	 * One daily forecast row. highTemperature and lowTemperature are already converted and rounded
	 * by updateDailyWeatherInfo().
	 */
	public static class DailyForecastInfo {
		public long timestamp;
		public int iconNumber;
		public float highTemperature;
		public float lowTemperature;
		public String weatherText;
		public int rainProbability;
		public String weatherURL;

		public DailyForecastInfo() {
		}

		public DailyForecastInfo( long timestamp, int iconNumber, float highTemperature, float lowTemperature,
				int rainProbability ) {
			this.timestamp = timestamp;
			this.iconNumber = iconNumber;
			this.highTemperature = highTemperature;
			this.lowTemperature = lowTemperature;
			this.rainProbability = rainProbability;
		}

		@Override public String toString() {
			return "DailyForecastInfo{" +
					"timestamp=" + timestamp +
					", iconNumber=" + iconNumber +
					", highTemperature=" + highTemperature +
					", lowTemperature=" + lowTemperature +
					", weatherText='" + weatherText + '\'' +
					", rainProbability=" + rainProbability +
					", weatherURL='" + weatherURL + '\'' +
					'}';
		}
	}

	/**
	 * Converts with the held temperatureUnit; used by the getters for the current-weather
	 * temperatures.
	 */
	private float getTemperature(float temperature) {
		return getTemperature(temperature, getTemperatureUnit());
	}

	/**
	 * Treats the input as Celsius and returns a whole number in the requested unit. 999 passes
	 * through untouched, so missing values stay recognizable after conversion. Example: 20.0 in
	 * FAHRENHEIT is round(36.0) + 32 = 68; in any other unit, 20.4 becomes 20.
	 */
	private static float getTemperature(float temperature, int unit) {
		if ( temperature == NO_INFORMATION ) {
			return NO_INFORMATION;
		} else {
			return unit == FAHRENHEIT ? Math.round(temperature * 9 / 5) + 32 : Math.round(temperature);
		}
	}

	/**
	 * State 1 is reported only with a non-empty city name. Example: state 1 with cityName "" gives
	 * 0, while states 0 and -1 pass through unchanged.
	 */
	public int getWeatherState() {
		return weatherState( weatherData.weatherState, weatherData.cityName );
	}

	/**
	 * Takes explicit values so it can be applied to data that is not yet stored.
	 */
	private static int weatherState(int weatherState, String cityName) {
		if ( weatherState == 1 && cityName.isEmpty() ) {
			return 0;
		} else {
			return weatherState;
		}
	}

	public String getWeatherKey() { return weatherData.weatherKey; }

	public String getCpType() {
		return weatherData.cpType;
	}

	public String getCityName() {
		return weatherData.cityName;
	}

	public long getForecastTimestamp() {
		return weatherData.forecastTimestamp;
	}

	public long getUpdateTimestamp() {
		return weatherData.updateTimestamp;
	}

	public String getTimezone() {
		return weatherData.timezone;
	}

	/**
	 * Returns the converted icon number, not the provider's raw iconNumber; getWeatherIconName()
	 * maps it to an icon name.
	 */
	public int getIconNumber() {
		return weatherData.convertedIconNumber;
	}

	/**
	 * The value comes back rounded in the current unit, or as 999 when missing.
	 */
	public float getCurrentTemperature() {
		return getTemperature(weatherData.currentTemperature);
	}

	public float getFeelsLikeTemperature() {
		return getTemperature(weatherData.feelsLikeTemperature);
	}

	public float getHighTemperature() {
		return getTemperature(weatherData.highTemperature);
	}

	public float getLowTemperature() {
		return getTemperature(weatherData.lowTemperature);
	}

	public String getWeatherText() {
		return weatherData.weatherText;
	}

	public long getSunriseTimestamp() {
		return weatherData.sunriseTimestamp;
	}

	/**
	 * Time of day of sunrise in the device's default time zone, in whole seconds. Example:
	 * 06:30:15.500 local is 23,415,500 ms, and dividing by 1,000 and truncating gives 23,415.
	 */
	public long getWeatherSunriseSecondsInDay() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(weatherData.sunriseTimestamp);
		return (int)( calendar.get( Calendar.MILLISECONDS_IN_DAY ) / 1000.0f );
	}

	/**
	 * Formats sunrise in the weather location's zone, unlike getWeatherSunriseSecondsInDay() and
	 * getScreenReaderDescriptionSunrise(), which use the device zone.
	 */
	public String getSunriseText(String format) {
		SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.getDefault());
		dateFormat.setTimeZone(TimeZone.getTimeZone(weatherData.timezone));
		return dateFormat.format(new Date(weatherData.sunriseTimestamp));
	}

	public long getSunsetTimestamp() {
		return weatherData.sunsetTimestamp;
	}

	/**
	 * Same as getWeatherSunriseSecondsInDay(), for sunset.
	 */
	public long getWeatherSunsetSecondsInDay() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(weatherData.sunsetTimestamp);
		return (int)( calendar.get( Calendar.MILLISECONDS_IN_DAY ) / 1000.0f );
	}

	/**
	 * Same as getSunriseText(), for sunset.
	 */
	public String getSunsetText(String format) {
		SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.getDefault());
		dateFormat.setTimeZone(TimeZone.getTimeZone(weatherData.timezone));
		return dateFormat.format(new Date(weatherData.sunsetTimestamp));
	}

	public String getWeatherURL() {
		return weatherData.weatherURL;
	}

	public int getTemperatureUnit() { return weatherData.temperatureUnit; }

	/**
	 * Returns a shallow clone, so callers can reorder or trim the list without touching the held
	 * one; the entries themselves are shared.
	 */
	public List<HourlyForecastInfo> getHourlyForecastInfos() {
		return (ArrayList<HourlyForecastInfo>) weatherData.hourlyForecastInfos.clone();
	}

	public List<DailyForecastInfo> getDailyForecastInfos() {
		return (ArrayList<DailyForecastInfo>) weatherData.dailyForecastInfos.clone();
	}

	public int getDayChanceOfRain() {
		return weatherData.dayChanceOfRain;
	}

	public int getNightChanceOfRain() {
		return weatherData.nightChanceOfRain;
	}

	public int getUvValue() {
		return weatherData.uvValue;
	}

	public int getUvLevel() {
		return weatherData.uvLevel;
	}

	/**
	 * The bounds are set in onWeatherDataUpdated() when cpType changes; until then they are 0.
	 */
	public int getUvLevelMin() {
		return weatherData.uvLevelMin;
	}

	public int getUvLevelMax() {
		return weatherData.uvLevelMax;
	}

	public String getUvString() {
		return weatherData.uvString;
	}

	public int getAqiValue() {
		return weatherData.aqiValue;
	}

	public int getAqiLevel() {
		return weatherData.aqiLevel;
	}

	/**
	 * AQI bounds are set only for the KOR provider code; otherwise they keep their previous value,
	 * 0 initially.
	 */
	public int getAqiLevelMin() {
		return weatherData.aqiLevelMin;
	}

	public int getAqiLevelMax() {
		return weatherData.aqiLevelMax;
	}

	public String getAqiString() {
		return weatherData.aqiString;
	}

	public int getFinedustValue() {
		return weatherData.finedustValue;
	}

	public int getFinedustLevel() {
		return weatherData.finedustLevel;
	}

	public int getFinedustLevelMin() {
		return weatherData.finedustLevelMin;
	}

	public int getFinedustLevelMax() {
		return weatherData.finedustLevelMax;
	}

	public String getFinedustString() {
		return weatherData.finedustString;
	}

	public int getUltraFinedustValue() {
		return weatherData.ultraFinedustValue;
	}

	public int getUltraFinedustLevel() {
		return weatherData.ultraFinedustLevel;
	}

	public int getUltraFinedustLevelMin() {
		return weatherData.ultraFinedustLevelMin;
	}

	public int getUltraFinedustLevelMax() {
		return weatherData.ultraFinedustLevelMax;
	}

	public String getUltraFinedustString() {
		return weatherData.ultraFinedustString;
	}

	public boolean isChineseCp() {
		return isChineseCp( weatherData );
	}

	/**
	 * Exact match against the two codes; getTranslatedString() uses it to choose GROUP3 labels.
	 */
	private static boolean isChineseCp( WeatherData weatherData ) {
		return weatherData.cpType.equals( CHINESE ) || weatherData.cpType.equals( WEATHER_NEWS_CHINESE );
	}

	/**
	 * Joins the two dust descriptions with a space. Each part already ends with a period, whether
	 * it is a description or the no-info text.
	 */
	public String getScreenReaderDescriptionAirQuality() {
		return getScreenReaderDescriptionFineDust() + " " + getScreenReaderDescriptionUltraFineDust();
	}

	/**
	 * Tests the level, not the value, for missing data. The result is the fine-dust name and the
	 * level label, each followed by a period.
	 */
	public String getScreenReaderDescriptionFineDust() {
		if ( getFinedustLevel() == NO_INFORMATION ) {
			return mContext.getString( R.string.weather_no_info ) + ".";
		}

		return String.format( Locale.getDefault(), "%s. %s.", mContext.getString( R.string.weather_name_fine_dust ), getFinedustString() );
	}

	public String getScreenReaderDescriptionUltraFineDust() {
		if ( getUltraFinedustLevel() == NO_INFORMATION ) {
			return mContext.getString( R.string.weather_no_info ) + ".";
		}

		return String.format( Locale.getDefault(), "%s. %s.", mContext.getString( R.string.weather_name_ultra_fine_dust ), getUltraFinedustString() );
	}

	/**
	 * create ScreenReaderDescription about chance of rain
	 *
	 * @param desiredHoursInDay hours of the day to describe, each matched with the hourly forecast
	 *                          entry of the nearest hour. Null or empty describes the current chance of rain.
	 *
	 * @return description of the hours desired, or the no-info text if no hourly forecast is available
	 */
	public String getScreenReaderDescriptionChanceOfRain( List<Integer> desiredHoursInDay ) {
		// With hours given, each hour is matched to the hourly entry whose device-local
		// HOUR_OF_DAY is closest, without wrapping at midnight. With none given, the chance for
		// the current day or night half is described.
		StringBuilder strDesc = new StringBuilder();
		if ( ( desiredHoursInDay != null && !desiredHoursInDay.isEmpty() ) ) {
			// hour description desired
			// query for the hourly forecast and use it to deduce the description for the desired hours

			List<HourlyForecastInfo> forecast = getHourlyForecastInfos();

			boolean allHoursAvailable = true;
			for ( int desiredHourValue : desiredHoursInDay ) {
				HourlyForecastInfo currentHourlyForecastInfo = null;
				long diffHours = Long.MAX_VALUE;
				for ( HourlyForecastInfo forecastHour : forecast ) {
					java.util.Calendar forecastCalendar = GregorianCalendar.getInstance();
					forecastCalendar.setTimeInMillis( forecastHour.timestamp );
					// The strict < keeps the first entry on a tie. Example: desired 23 against
					// entries at 22 and 0 picks 22, a difference of 1 against 23 for midnight.
					if ( Math.abs( desiredHourValue - forecastCalendar.get( java.util.Calendar.HOUR_OF_DAY ) ) < diffHours ) {
						diffHours = Math.abs( desiredHourValue - forecastCalendar.get( java.util.Calendar.HOUR_OF_DAY ) );
						currentHourlyForecastInfo = forecastHour;
					}
				}

				// Only an empty forecast list leaves this null, since any entry's difference is
				// below Long.MAX_VALUE.
				if ( currentHourlyForecastInfo == null ) {
					WFLog.e( TAG, "getScreenReaderDescriptionWeather: currentHourlyForecastInfo is null!" );
					allHoursAvailable = false;
					break;
				}

				java.util.Calendar currentCalendar = GregorianCalendar.getInstance();
				currentCalendar.setTimeInMillis( currentHourlyForecastInfo.timestamp );
				final int amPm = currentCalendar.get( java.util.Calendar.AM_PM );
				// HOUR runs 0–11, so noon and midnight are shown as 12. Example: 13:00 gives PM
				// and HOUR 1, spoken as 1 PM.
				final int hour = currentCalendar.get( java.util.Calendar.HOUR );

				// find appropriate hour string resource id
				strDesc.append( " " )
					.append( mContext.getString( amPm == java.util.Calendar.AM ? R.string.at_pd_am : R.string.at_pd_pm, hour == 0 ? 12 : hour ) )
					.append( ", " )
					.append( mContext.getString( R.string.weather_pd_percent_chance_of_rain, Math.round( currentHourlyForecastInfo.rainProbability ) ) )
					.append( ". " );
			}
			// One missing match discards everything built so far; only the no-info string is
			// returned.
			if ( !allHoursAvailable ) {
				strDesc = new StringBuilder( mContext.getString( R.string.weather_no_info ) );
			}
		} else {
			// description of chance of rain in the current day desired
			if ( isDayTimeCurrently() ) {
				// Both operands are whole numbers, so this is an equality test with 999.
				if ( Math.abs( getDayChanceOfRain() - NO_INFORMATION ) < 1e-9 ) {
					strDesc = new StringBuilder( mContext.getString( R.string.weather_no_info ) );
					return strDesc.toString();
				}
			} else {
				if ( Math.abs( getNightChanceOfRain() - NO_INFORMATION ) < 1e-9 ) {
					strDesc = new StringBuilder( mContext.getString( R.string.weather_no_info ) );
					return strDesc.toString();
				}
			}

			// Ends with ". " so it can follow other descriptions, as in
			// getScreenReaderDescriptionDetailedWeather().
			strDesc.append( mContext.getString( R.string.weather_pd_percent_chance_of_rain,
					isDayTimeCurrently() ? getDayChanceOfRain() : getNightChanceOfRain() ) ).append( ". " );
		}
		return strDesc.toString();
	}

	/**
	 * Formats in the device's default zone, and the 12-hour pattern "hh:mm" carries no AM/PM
	 * marker. 999 means no information; a provider 0 was already turned into 999 when read.
	 */
	public String getScreenReaderDescriptionSunrise( boolean is24Hour ) {
		if ( getSunriseTimestamp() == NO_INFORMATION ) {
			return mContext.getString( R.string.weather_no_info ) + ".";
		}

		SimpleDateFormat formatter = new SimpleDateFormat( is24Hour ? "HH:mm" : "hh:mm", Locale.getDefault() );

		return mContext.getString( R.string.compl_data_format_name_data,
				mContext.getString( R.string.weather_name_sunrise ), formatter.format( new Date( getSunriseTimestamp() ) ) ) + ".";
	}

	/**
	 * Same as getScreenReaderDescriptionSunrise(), for sunset.
	 */
	public String getScreenReaderDescriptionSunset( boolean is24Hour ) {
		if ( getSunsetTimestamp() == NO_INFORMATION ) {
			return mContext.getString( R.string.weather_no_info ) + ".";
		}

		SimpleDateFormat formatter = new SimpleDateFormat( is24Hour ? "HH:mm" : "hh:mm", Locale.getDefault() );

		return mContext.getString( R.string.compl_data_format_name_data,
				mContext.getString( R.string.weather_name_sunset ), formatter.format( new Date( getSunsetTimestamp() ) ) ) + ".";
	}

	/**
	 * Uses the weather text, not the icon; a null or empty text gives the no-info string. Either
	 * result ends with a period.
	 */
	public String getScreenReaderDescriptionWeatherIcon() {
		String strDesc = "";
		String weather = getWeatherText();
		strDesc += ( weather == null || weather.isEmpty() ) ? mContext.getString( R.string.weather_no_info ) :
				weather;
		return strDesc + ".";
	}

	/**
	 *
	 * @param desiredHoursInDay hours of the day to describe, each matched with the hourly forecast
	 *                          entry of the nearest hour. Null or empty describes the current weather.
	 *
	 * @return description of the hours desired, or the no-info text if no hourly forecast is available
	 */
	public String getScreenReaderDescriptionWeather(List<Integer> desiredHoursInDay) {
		StringBuilder strDesc = new StringBuilder();
		// Uses the same nearest-hour matching as getScreenReaderDescriptionChanceOfRain(); here
		// each hour contributes its weather text and rounded temperature.
		if ( ( desiredHoursInDay != null && !desiredHoursInDay.isEmpty() ) ) {
			// hour description desired
			// query for the hourly forecast and use it to deduce the description for the desired hours

			List<HourlyForecastInfo> forecast = getHourlyForecastInfos();

			boolean allHoursAvailable = true;
			for ( int desiredHourValue : desiredHoursInDay ) {
				HourlyForecastInfo currentHourlyForecastInfo = null;
				long diffHours = Long.MAX_VALUE;
				for ( HourlyForecastInfo forecastHour : forecast ) {
					java.util.Calendar forecastCalendar = GregorianCalendar.getInstance();
					forecastCalendar.setTimeInMillis( forecastHour.timestamp );
					if ( Math.abs( desiredHourValue - forecastCalendar.get( java.util.Calendar.HOUR_OF_DAY ) ) < diffHours ) {
						diffHours = Math.abs( desiredHourValue - forecastCalendar.get( java.util.Calendar.HOUR_OF_DAY ) );
						currentHourlyForecastInfo = forecastHour;
					}
				}

				if ( currentHourlyForecastInfo == null ) {
					WFLog.e( TAG, "getScreenReaderDescriptionWeather: currentHourlyForecastInfo is null!" );
					allHoursAvailable = false;
					break;
				}

				java.util.Calendar currentCalendar = GregorianCalendar.getInstance();
				currentCalendar.setTimeInMillis( currentHourlyForecastInfo.timestamp );
				final int amPm = currentCalendar.get( java.util.Calendar.AM_PM );
				// The rounded temperature both chooses the plural form and fills the number. Zero
				// and negative values pick whatever form the locale's plural rules give them.
				final int hour = currentCalendar.get( java.util.Calendar.HOUR );

				// find appropriate hour string resource id
				strDesc.append( " " )
					.append( mContext.getString( amPm == java.util.Calendar.AM ? R.string.at_pd_am : R.string.at_pd_pm, hour == 0 ? 12 : hour ) )
					.append( ", " )
					.append( mContext.getResources()
							.getQuantityString( R.plurals.weather_p1s_and_p2d_degrees, Math.round( currentHourlyForecastInfo.currentTemperature ),
									currentHourlyForecastInfo.weatherText, Math.round( currentHourlyForecastInfo.currentTemperature ) ) )
					.append( ". " );
			}
			if ( !allHoursAvailable ) {
				strDesc = new StringBuilder( mContext.getString( R.string.weather_no_info ) );
			}
		} else {
			// description of current weather desired
			if ( getIconNumber() == NO_INFORMATION ) {
				return mContext.getString( R.string.weather_no_info );
			}

			// getCurrentTemperature() returns 999 unchanged when the value is missing, so this
			// test still works on the converted value.
			if ( Math.abs( getCurrentTemperature() - NO_INFORMATION ) < 1e-9 ) {
				return mContext.getString( R.string.weather_no_info );
			}

			// Reached only when both the icon and the temperature are known. An empty weather text
			// still fills the first placeholder.
			final int currentTemp = Math.round( getCurrentTemperature() );
			strDesc.append( mContext.getResources()
					.getQuantityString( R.plurals.weather_p1s_and_p2d_degrees, currentTemp, getWeatherText(), currentTemp ) )
					.append( ". " );
		}
		return strDesc.toString();
	}

	/**
	 * Weather including the high and low temperature of a day
	 * @return screenreader description
	 */
	public String getScreenReaderDescriptionWeatherWithHighAndLowTemperature() {
		// Any of the four values missing gives the plain no-info text. Otherwise the weather text
		// and current temperature fill the plural string, which is nested into
		// weather_data_with_high_low with the rounded high and low.
		if ( getIconNumber() == NO_INFORMATION ) {
			return mContext.getString( R.string.weather_no_info );
		}
		if ( Math.abs( getCurrentTemperature() - NO_INFORMATION ) < 1e-9 ||
				Math.abs( getHighTemperature() - NO_INFORMATION ) < 1e-9 ||
				Math.abs( getLowTemperature() - NO_INFORMATION ) < 1e-9 ) {
			return mContext.getString( R.string.weather_no_info );
		}

		final int currentTemp = Math.round( getCurrentTemperature() );
		final int currentHigh = Math.round( getHighTemperature() );
		final int currentLow = Math.round( getLowTemperature() );
		return mContext.getString( R.string.weather_data_with_high_low,
				mContext.getResources().getQuantityString( R.plurals.weather_p1s_and_p2d_degrees,
						currentTemp, getWeatherText(), currentTemp ), currentHigh, currentLow );
	}

	/**
	 * Checks every part up front, so the combined text is either complete or the single no-info
	 * string. Each piece joined below ends with ". ".
	 */
	public String getScreenReaderDescriptionDetailedWeather() {
		if ( getIconNumber() == NO_INFORMATION ) {
			return mContext.getString( R.string.weather_no_info );
		}

		if ( Math.abs( getCurrentTemperature() - NO_INFORMATION ) < 1e-9 ) {
			return mContext.getString( R.string.weather_no_info );
		}

		if ( Math.abs( getFeelsLikeTemperature() - NO_INFORMATION ) < 1e-9 ) {
			return mContext.getString( R.string.weather_no_info );
		}

		// Makes the same day/night choice as getScreenReaderDescriptionChanceOfRain(null).
		final int chanceOfRain = isDayTimeCurrently() ? getDayChanceOfRain() : getNightChanceOfRain();
		if ( chanceOfRain == NO_INFORMATION ) {
			return mContext.getString( R.string.weather_no_info );
		}

		return getScreenReaderDescriptionWeather(null) +
				getScreenReaderDescriptionFeelsLike() +
				getScreenReaderDescriptionChanceOfRain(null);
	}

	/**
	 *
	 * @param desiredHoursInDay hours of the day to describe, each matched with the hourly forecast
	 *                          entry of the nearest hour. Null or empty describes the current temperature.
	 *
	 * @return description of the hours desired, or the no-info text if no hourly forecast is available
	 */
	public String getScreenReaderDescriptionTemperature( List<Integer> desiredHoursInDay ) {
		// Uses the same nearest-hour matching as the other hourly descriptions, producing only the
		// degrees for each hour.
		StringBuilder strDesc = new StringBuilder();
		if ( ( desiredHoursInDay != null && !desiredHoursInDay.isEmpty() ) ) {
			// hour description desired
			// query for the hourly forecast and use it to deduce the description for the desired hours

			List<HourlyForecastInfo> forecast = getHourlyForecastInfos();

			boolean allHoursAvailable = true;
			for ( int desiredHourValue : desiredHoursInDay ) {
				HourlyForecastInfo currentHourlyForecastInfo = null;
				long diffHours = Long.MAX_VALUE;
				for ( HourlyForecastInfo forecastHour : forecast ) {
					java.util.Calendar forecastCalendar = GregorianCalendar.getInstance();
					forecastCalendar.setTimeInMillis( forecastHour.timestamp );
					if ( Math.abs( desiredHourValue - forecastCalendar.get( java.util.Calendar.HOUR_OF_DAY ) ) < diffHours ) {
						diffHours = Math.abs( desiredHourValue - forecastCalendar.get( java.util.Calendar.HOUR_OF_DAY ) );
						currentHourlyForecastInfo = forecastHour;
					}
				}

				if ( currentHourlyForecastInfo == null ) {
					WFLog.e( TAG, "getScreenReaderDescriptionWeather: currentHourlyForecastInfo is null!" );
					allHoursAvailable = false;
					break;
				}

				java.util.Calendar currentCalendar = GregorianCalendar.getInstance();
				currentCalendar.setTimeInMillis( currentHourlyForecastInfo.timestamp );
				final int amPm = currentCalendar.get( java.util.Calendar.AM_PM );
				final int hour = currentCalendar.get( java.util.Calendar.HOUR );

				// find appropriate hour string resource id
				strDesc.append( " " )
					.append( mContext.getString( amPm == java.util.Calendar.AM ? R.string.at_pd_am : R.string.at_pd_pm, hour == 0 ? 12 : hour ) )
					.append( ", " )
					.append( mContext.getString( R.string.pd_degrees, Math.round( currentHourlyForecastInfo.currentTemperature ) ) )
					.append( ". " );
			}
			if ( !allHoursAvailable ) {
				strDesc = new StringBuilder( mContext.getString( R.string.weather_no_info ) );
			}
		} else {
			// description of current temperature desired
			if ( Math.abs( getCurrentTemperature() - NO_INFORMATION ) < 1e-9 ) {
				return mContext.getString( R.string.weather_no_info );
			}

			// Resources.getString() with format arguments, the same text that the context's
			// getString() would give.
			final int currentTemp = Math.round( getCurrentTemperature() );
			strDesc.append( mContext.getResources()
					.getString( R.string.pd_degrees, currentTemp ) )
					.append( ". " );
		}
		return strDesc.toString();
	}

	// maps a converted icon number to the name of its weather icon
	public String getWeatherIconName(int convertedIconNumber) {
		String iconName = "";
		// Day or night matters only for codes 0 and 1. Several codes share a name: 4 and 21, 5 and
		// 6, 8 and 20, 10 and 11, 13 and 14. Unknown codes, 999 included, return "".
		boolean isDay = isDayTimeCurrently();
		switch ( convertedIconNumber ) {
			case 0:
				iconName = isDay ? "sunny" : "clear";
				break;
			case 1:
				iconName = isDay ? "partlysunny" : "mostlyclear";
				break;
			case 2:
				iconName = "cloudy";
				break;
			case 3:
				iconName = "fog";
				break;
			case 4:
			case 21:
				iconName = "rain";
				break;
			case 5:
			case 6:
				iconName = "shower";
				break;
			case 7:
				iconName = "partlysunnywithshower";
				break;
			case 8:
			case 20:
				iconName = "thunderstorm";
				break;
			case 9:
				iconName = "partlysunnywiththundershower";
				break;
			case 10:
			case 11:
				iconName = "flurries";
				break;
			case 12:
				iconName = "partlysunnywithlightsnow";
				break;
			case 13:
			case 14:
				iconName = "snow";
				break;
			case 15:
				iconName = "rainandsnowmixed";
				break;
			case 16:
				iconName = "ice";
				break;
			case 17:
				iconName = "hot";
				break;
			case 18:
				iconName = "cold";
				break;
			case 19:
				iconName = "windy";
				break;
			case 22:
				iconName = "sandstorm";
				break;
			case 23:
				iconName = "hurricane";
				break;
			default:
				WFLog.e( TAG, "updateIconImage: unknown convertedIconNumber [" + convertedIconNumber + "]");
				break;
		}

		WFLog.i(TAG, "getWeatherIconName: convertedIconNumber ["+convertedIconNumber+"]");
		return iconName;
	}

	/**
	 * Needs both a known level and a non-empty label; the result has no trailing period.
	 */
	public String getScreenReaderDescriptionUV() {
		if ( getUvLevel() == NO_INFORMATION || getUvString() == null || getUvString().isEmpty() ) {
			return mContext.getString( R.string.weather_no_info );
		}

		return mContext.getString( R.string.weather_name_uv_index ) + ", " + getUvString();
	}

	/**
	 * Rounds first; a missing 999 stays 999 after rounding, so the test below still catches it.
	 * The no-info return, unlike the normal result, lacks the trailing ". ".
	 */
	public String getScreenReaderDescriptionFeelsLike() {
		final int feelsLike = Math.round( getFeelsLikeTemperature() );

		if ( Math.abs( feelsLike - NO_INFORMATION ) < 1e-9 ) {
			return mContext.getString( R.string.weather_no_info );
		}

		return mContext.getResources()
				.getQuantityString( R.plurals.weather_feels_like_pd_degrees, feelsLike, feelsLike ) + ". ";
	}

	/**
	 * Level of UV, AQI, Finedust, Ultra Finedust as delivered by the weather provider. <p>
	 * UV level from 111 to 116 in Japan and Korea.
	 * AQI, Finedust and Ultra Finedust level from 121 to 126 in Korea.
	 * AQI and Finedust level from 131 to 136 in China.
	 */
	@Retention( RetentionPolicy.SOURCE )
	public @interface WXIndexLevel {
		int NONE = 0;

		@Retention( RetentionPolicy.SOURCE )
		@interface GROUP1 {
			int VERY_LOW = 111;
			int LOW = 112;
			int NORMAL = 113;
			int HIGH = 114;
			int VERY_HIGH = 115;
			int EXTREME = 116;
		}

		@Retention( RetentionPolicy.SOURCE )
		@interface GROUP2 {
			/**
			 * Here the scale runs from VERY_BAD at 121 to VERY_GOOD at 126, so
			 * onWeatherDataUpdated() sets min 121 and max 126 for KOR.
			 */
			int VERY_BAD = 121;
			int BAD = 122;
			int NOT_GOOD = 123;
			int NORMAL = 124;
			int GOOD = 125;
			int VERY_GOOD = 126;

		}

		@Retention( RetentionPolicy.SOURCE )
		@interface GROUP3 {
			/**
			 * Read only by getTranslatedString(), for codes accepted by isChineseCp().
			 */
			int GOOD = 131;
			int NORMAL = 132;
			int UNHEALTHYFORSENSITIVE = 133;
			int UNHEALTHY = 134;
			int VERY_UNHEALTHY = 135;
			int HAZARDOUS = 136;
		}

		@Retention( RetentionPolicy.SOURCE )
		@interface GROUP9 {
			/**
			 * Read only by getTranslatedString(), for JPN-prefixed codes.
			 */
			int LITTLE = 191;
			int MUCH = 192;
			int VERY_MUCH = 193;
		}
	}

	/**
	 * Plain holder for one snapshot of provider data. WeatherUpdateRunnable fills a new one per
	 * fetch, and onWeatherDataUpdated() copies changed fields into the model's own. Fields the
	 * constructor leaves unset start at 0: forecastTimestamp, updateTimestamp and the level
	 * bounds.
	 */
	private static class WeatherData {
		private int weatherState;
		private String cpType;
		private int temperatureUnit;
		private String weatherKey;
		private String cityName;
		private long forecastTimestamp;
		private long updateTimestamp;
		private String timezone;
		private int iconNumber;
		private int convertedIconNumber;
		private float currentTemperature;
		private float feelsLikeTemperature;
		private float highTemperature;
		private float lowTemperature;
		private String weatherText;
		private long sunriseTimestamp;
		private long sunsetTimestamp;
		private String weatherURL;
		private ArrayList<HourlyForecastInfo> hourlyForecastInfos;
		private ArrayList<DailyForecastInfo> dailyForecastInfos;
		private int dayChanceOfRain;
		private int nightChanceOfRain;
		private int uvValue;
		private int uvLevel;
		private int uvLevelMin;
		private int uvLevelMax;
		private String uvString;
		private int aqiValue;
		private int aqiLevel;
		private int aqiLevelMin;
		private int aqiLevelMax;
		private String aqiString;
		private int finedustValue;
		private int finedustLevel;
		private int finedustLevelMin;
		private int finedustLevelMax;
		private String finedustString;
		private int ultraFinedustValue;
		private int ultraFinedustLevel;
		private int ultraFinedustLevelMin;
		private int ultraFinedustLevelMax;
		private String ultraFinedustString;

		public WeatherData() {
			// -1 is neither available (1) nor unavailable (0), so a first result of 0 or 1 counts
			// as a state change.
			weatherState = -1;
			cpType = "";
			// 999 as a unit matches neither FAHRENHEIT nor CELSIUS, so getTemperature() rounds
			// without converting.
			temperatureUnit = NO_INFORMATION;
			weatherKey = "";
			cityName = "";
			timezone = "";
			iconNumber = NO_INFORMATION;
			convertedIconNumber = NO_INFORMATION;
			currentTemperature = NO_INFORMATION;
			feelsLikeTemperature = NO_INFORMATION;
			highTemperature = NO_INFORMATION;
			lowTemperature = NO_INFORMATION;
			weatherText = "";
			// Sunrise and sunset default to 999, the same marker the read step uses for a provider
			// 0.
			sunriseTimestamp = NO_INFORMATION;
			sunsetTimestamp = NO_INFORMATION;
			weatherURL = "";
			hourlyForecastInfos = new ArrayList<>();
			dailyForecastInfos = new ArrayList<>();
			dayChanceOfRain = NO_INFORMATION;
			nightChanceOfRain = NO_INFORMATION;
			uvValue = NO_INFORMATION;
			uvLevel = NO_INFORMATION;
			uvString = "";
			aqiValue = NO_INFORMATION;
			aqiLevel = NO_INFORMATION;
			aqiString = "";
			finedustValue = NO_INFORMATION;
			finedustLevel = NO_INFORMATION;
			finedustString = "";
			ultraFinedustValue = NO_INFORMATION;
			ultraFinedustLevel = NO_INFORMATION;
			ultraFinedustString = "";
		}
	}

	/**
	 * Handles both message kinds on its looper thread. It holds the model only weakly, so a
	 * message still queued after the model is collected is dropped instead of keeping the model
	 * alive.
	 */
	private static class WeatherUpdateDataHandler extends Handler {
		private final WeakReference<ModelWeather> mWeakReference;

		public WeatherUpdateDataHandler(ModelWeather modelWeather) {
			mWeakReference = new WeakReference<>( modelWeather );
		}

		@Override
		public void handleMessage(Message msg) {
			final ModelWeather ref = mWeakReference.get();
			if ( ref != null ) {
				switch ( msg.what ) {
					case MSG_WEATHER_DATA_UPDATED:
						ref.onWeatherDataUpdated( (WeatherData) msg.obj );
						break;
					// Refresh requests posted by the receiver and the system-ready listener become
					// updateWeather() calls here.
					case MSG_WEATHER_UPDATE_WEATHER_DATA:
						ref.updateWeather( true );
						break;
				}
			}
		}
	}
}

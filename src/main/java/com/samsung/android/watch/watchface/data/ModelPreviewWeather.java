/*
 * Serves fixed sample weather for watch face previews: current conditions, UV, air quality and
 * dust readings are constants or resource strings, and the lifecycle hooks only log or do nothing.
 * Sunrise and sunset come from getTimeStamp(), which places a fixed clock time on today's date and
 * moves it a day ahead once it has passed. The hourly forecast stores offsets from midnight.
 * getHourlyForecastInfos() rebases copies of them onto the midnight of the preview day from
 * ModelPreviewTime.setPreviewTime(), while the daily list is handed out unchanged.
 */
package com.samsung.android.watch.watchface.data;

import android.content.Context;
import android.icu.util.Calendar;

import com.samsung.android.watch.watchface.R;
import com.samsung.android.watch.watchface.util.WFLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ModelPreviewWeather extends ModelPreview {
    private static final String TAG = "ModelPreviewWeather";
    /**
     * Scratch calendar used only by getPreviewTodayMidnight(); each call resets it to now first,
     * so nothing carries over between calls.
     */
    Calendar calendar = Calendar.getInstance();
    /**
     * One day, 24 * 60 * 60 * 1000 ms, added by getTimeStamp() to push a time that has passed into
     * the next day.
     */
    private static final long TIME_DAY_MS = 86400000L;
    /**
     * Twenty-four entries two hours apart, offsets 0 h to 46 h, covering two days; the entries
     * from 24 h onward repeat the first twelve. The first argument is an offset from midnight
     * until getHourlyForecastInfos() adds the preview midnight.
     */
    private static final List<ModelWeather.HourlyForecastInfo> hourlyForecastInfos = Arrays.asList(
            new ModelWeather.HourlyForecastInfo(0L, 0, 14.0f, 2, 0),
            new ModelWeather.HourlyForecastInfo(1000L * 60 * 60 * 2, 0, 14.0f, 2, 0),
            new ModelWeather.HourlyForecastInfo(1000L * 60 * 60 * 4, 0, 15.0f, 2, 10),
            new ModelWeather.HourlyForecastInfo(1000L * 60 * 60 * 6, 0, 17.0f, 2, 10),
            new ModelWeather.HourlyForecastInfo(1000L * 60 * 60 * 8, 0, 18.0f, 1, 30),

            new ModelWeather.HourlyForecastInfo(1000L * 60 * 60 * 10, 1, 20.0f, 1, 50),
            new ModelWeather.HourlyForecastInfo(1000L * 60 * 60 * 12, 2, 23.0f, 1, 55),
            new ModelWeather.HourlyForecastInfo(1000L * 60 * 60 * 14, 4, 22.0f, 1, 80),
            new ModelWeather.HourlyForecastInfo(1000L * 60 * 60 * 16, 2, 22.0f, 1, 40),
            new ModelWeather.HourlyForecastInfo(1000L * 60 * 60 * 18, 0, 18.0f, 1, 10),

            new ModelWeather.HourlyForecastInfo(1000L * 60 * 60 * 20, 0, 16.0f, 2, 10),
            new ModelWeather.HourlyForecastInfo(1000L * 60 * 60 * 22, 1, 15.0f, 2, 0),
            new ModelWeather.HourlyForecastInfo(1000L * 60 * 60 * 24, 0, 14.0f, 2, 0),
            new ModelWeather.HourlyForecastInfo(1000L * 60 * 60 * 26, 0, 14.0f, 2, 0),
            new ModelWeather.HourlyForecastInfo(1000L * 60 * 60 * 28, 0, 15.0f, 2, 10),

            new ModelWeather.HourlyForecastInfo(1000L * 60 * 60 * 30, 0, 17.0f, 2, 10),
            new ModelWeather.HourlyForecastInfo(1000L * 60 * 60 * 32, 0, 18.0f, 1, 30),
            new ModelWeather.HourlyForecastInfo(1000L * 60 * 60 * 34, 1, 20.0f, 1, 50),
            new ModelWeather.HourlyForecastInfo(1000L * 60 * 60 * 36, 2, 23.0f, 1, 55),
            new ModelWeather.HourlyForecastInfo(1000L * 60 * 60 * 38, 4, 22.0f, 1, 80),

            new ModelWeather.HourlyForecastInfo(1000L * 60 * 60 * 40, 2, 22.0f, 1, 40),
            new ModelWeather.HourlyForecastInfo(1000L * 60 * 60 * 42, 0, 18.0f, 1, 10),
            new ModelWeather.HourlyForecastInfo(1000L * 60 * 60 * 44, 0, 16.0f, 2, 10),
            new ModelWeather.HourlyForecastInfo(1000L * 60 * 60 * 46, 1, 15.0f, 2, 0)
    );

    /**
     * Eight entries, all with timestamp 0; the first holds ModelWeather.NO_INFORMATION in both
     * float arguments.
     */
    private static final List<ModelWeather.DailyForecastInfo> dailyForecastInfos = Arrays.asList(
            new ModelWeather.DailyForecastInfo(0L, 2, ModelWeather.NO_INFORMATION.intValue(), ModelWeather.NO_INFORMATION.intValue(), 0),
            new ModelWeather.DailyForecastInfo(0L, 2, 23f, 23f, 0),
            new ModelWeather.DailyForecastInfo(0L, 2, 23f, 13f, 0),

            new ModelWeather.DailyForecastInfo(0L, 1, 24f, 14f, 0),
            new ModelWeather.DailyForecastInfo(0L, 2, 24f, 14f, 0),
            new ModelWeather.DailyForecastInfo(0L, 4, 22f, 12f, 0),

            new ModelWeather.DailyForecastInfo(0L, 2, 23f, 12f, 0),
            new ModelWeather.DailyForecastInfo(0L, 1, 23f, 13f, 0)
    );

    public ModelPreviewWeather(Context context, String watchFaceName) {
        super(context, watchFaceName);
    }

    @Override
    protected void create() {
        WFLog.i(TAG, "create");
    }

    @Override
    protected void destroy() {
        WFLog.i(TAG, "destroy");
    }

    /**
     * Resource strings resolve against the context's locale, so the sample text follows the device
     * language.
     */
    public String getCityName() {
        return mContext.getString(R.string.city_name_london);
    }

    public Integer getIconNumber() {
        return 1;
    }

    public String getWeatherText() {
        return mContext.getString(R.string.weather_partly_sunny);
    }

    public long getSunriseTimestamp() {
        return getTimeStamp("06:30");
    }

    /**
     * Converts the next 06:30 back to seconds since local midnight: 6 * 3600 + 30 * 60 = 23400,
     * whether that timestamp falls today or tomorrow.
     */
    public long getWeatherSunriseSecondsInDay() {
        Calendar temp = Calendar.getInstance();
        temp.setTimeInMillis(getTimeStamp("06:30"));
        return (int)(temp.get(Calendar.MILLISECONDS_IN_DAY) / 1000f);
    }

    public String getSunriseText(String timeFormat) {
        // Formats with the caller's pattern in the default locale and zone; for example "HH:mm"
        // gives "06:30".
        return new SimpleDateFormat(timeFormat, Locale.getDefault()).format(new Date(getSunriseTimestamp()));
    }

    public long getSunsetTimestamp() {
        return getTimeStamp("19:30");
    }

    /**
     * Same conversion for 19:30: 19 * 3600 + 30 * 60 = 70200.
     */
    public long getWeatherSunsetSecondsInDay() {
        Calendar temp = Calendar.getInstance();
        temp.setTimeInMillis(getTimeStamp("19:30"));
        return (int)(temp.get(Calendar.MILLISECONDS_IN_DAY) / 1000f);
    }

    public String getSunsetText(String timeFormat) {
        return new SimpleDateFormat(timeFormat, Locale.getDefault()).format(new Date(getSunsetTimestamp()));
    }

    public List<ModelWeather.HourlyForecastInfo> getHourlyForecastInfos() {
        // Computed once per call, so every entry shifts by the same base; the static list is left
        // untouched and new objects are returned.
        long todayMidnight = getPreviewTodayMidnight();
        List<ModelWeather.HourlyForecastInfo> convertList = new ArrayList<>();
        for (int i = 0; i < hourlyForecastInfos.size(); ++i) {
            ModelWeather.HourlyForecastInfo info = hourlyForecastInfos.get(i);
            // An offset of 10 h becomes 10:00 on the preview day, and 26 h becomes 02:00 on the
            // following day.
            long newTimestamp = todayMidnight + info.timestamp;
            WFLog.d(TAG, "i:" + i + " timestamp:" + newTimestamp);
            convertList.add(new ModelWeather.HourlyForecastInfo(newTimestamp, info.iconNumber, info.currentTemperature, info.dayOrNight, info.rainProbability));
        }
        return convertList;
    }

    public List<ModelWeather.DailyForecastInfo> getDailyForecastInfos() {
        // Returns the shared static list itself; Arrays.asList makes it fixed-size, so callers
        // cannot add or remove entries.
        return dailyForecastInfos;
    }

    public long getUpdateTimestamp() {
        return 0L;
    }

    public long getForecastTimestamp() {
        return 0L;
    }

    public int getWeatherState() {
        return 1;
    }

    public float getCurrentTemperature() {
        return 23f;
    }

    public float getFeelsLikeTemperature() {
        return 27f;
    }

    public int getTemperatureUnit() {
        return ModelWeather.CELSIUS;
    }

    public int getDayChanceOfRain() {
        return 30;
    }

    public int getNightChanceOfRain() {
        return 30;
    }

    public float getHighTemperature() {
        return 25f;
    }

    public float getLowTemperature() {
        return 12f;
    }

    public int getUvValue() {
        return 1;
    }

    public String getUvString() {
        return mContext.getString(R.string.weather_low);
    }

    public int getAqiValue() {
        return 60;
    }

    public int getAqiLevel() {
        return 0;
    }

    public String getAqiString() {
        return mContext.getString(R.string.weather_good_kor);
    }

    public int getFinedustValue() {
        return 40;
    }

    public int getFinedustLevel() {
        return 0;
    }

    public String getFinedustString() {
        return mContext.getString(R.string.weather_good_kor);
    }

    public int getUltraFinedustValue() {
        return 15;
    }

    public int getUltraFinedustLevel() {
        return 0;
    }

    public String getUltraFinedustString() {
        return mContext.getString(R.string.weather_very_good_kor);
    }

    @Override
    protected void onPause() {
    }

    @Override
    protected void onResume() {
    }

    @Override
    protected void onAmbientChanged(boolean isAmbient) {
    }

    @Override
    protected void onAddListener(DataSourceType dataSourceType) {
    }

    @Override
    protected void onDeleteListener(DataSourceType dataSourceType) {
    }

    /**
     * Formats today's date in the default zone and locale as yyMMdd, appends the HH:mm argument,
     * and parses the result back to epoch milliseconds. For example, at 20:00 with "19:30",
     * today's 19:30 has already passed, so a day is added and tomorrow's 19:30 comes back. At
     * 05:00 with "06:30", today's value is kept.
     */
    public static long getTimeStamp(String time) {
        long retval = 0;
        SimpleDateFormat simpleDayFormat = new SimpleDateFormat("yyMMdd", Locale.getDefault());
        SimpleDateFormat simpleTimeFormat = new SimpleDateFormat("yyMMdd HH:mm", Locale.getDefault());
        java.util.Calendar currentTime = java.util.Calendar.getInstance();
        String generateTime = simpleDayFormat.format(currentTime.getTime()) + " " + time;
        try {
            Date parseTime = simpleTimeFormat.parse(generateTime);
            if (parseTime != null) {
                retval = parseTime.getTime();
            }
        } catch (ParseException e) {
            WFLog.w(TAG, "exception when generating sunrise time");
        } finally {
            // a time already passed today refers to tomorrow
            if (retval < System.currentTimeMillis()) {
                retval += TIME_DAY_MS;
            }
        }
        return retval;
    }

    /**
     * Fixed level paired with the bounds from getUvLevelMin() and getUvLevelMax(); the AQI and
     * dust getters below follow the same level, minimum and maximum pattern.
     */
    public int getUvLevel() {
        return 1;
    }

    public int getUvLevelMin() {
        return 0;
    }

    public int getUvLevelMax() {
        return 10;
    }

    public int getAqiLevelMin() {
        return 0;
    }

    public int getAqiLevelMax() {
        return 5;
    }

    public int getFinedustLevelMin() {
        return 0;
    }

    public int getFinedustLevelMax() {
        return 100;
    }

    public int getUltraFinedustLevelMin() {
        return 0;
    }

    public int getUltraFinedustLevelMax() {
        return 100;
    }

    public String getWeatherKey() {
        return "";
    }

    public String getCpType() {
        return "TWC";
    }

    public String getWeatherURL() {
        return "";
    }

    public boolean isDayTimeCurrently() {
        // Both timestamps are next occurrences, so at 12:00 sunrise is tomorrow's 06:30 while
        // sunset is today's 19:30; ModelWeather.checkDayOrNight() decides from those values.
        return (ModelWeather.checkDayOrNight(System.currentTimeMillis(), getSunriseTimestamp(), getSunsetTimestamp()
        ) == ModelWeather.DAY);
    }

    public String getTimezone() {
        return "";
    }

    /**
     * Yields local midnight, in epoch milliseconds, of the 28th of the current month in the
     * default zone.
     */
    private long getPreviewTodayMidnight() {
        // The flag only affects the seconds, which the next lines clear, so its value does not
        // change the result.
        ModelPreviewTime.setPreviewTime(calendar, false);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
}

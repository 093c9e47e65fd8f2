package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.session.PlaybackState;
import android.net.Uri;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the content providers of the other apps the watch face reads; one instance serves
 * one authority:
 * - the companion helper (stylizer tutorial) app: alarm, pressure_unit, media_controller,
 *   reminder, stopwatch, timer and notification tables, and media_controller's call() methods;
 * - the health data provider: call(key) answers the "data"/"link"/"error" row put under that key,
 *   "register"/"unregister" through /call, and a change is announced for registered keys only;
 * - the weather app: settings, weatherinfo, weatherinfo_hour, weatherinfo_daily and
 *   weatherinfo_life, and a change also sends the WEATHER_DATA_SYNC broadcast;
 * - the calendar app: events, and nextEvents, the events that have not begun yet, soonest first;
 * - the ticking-sound app: its settings table.
 * A table is named by the first path segment. Rows are what callers insert and update; each change
 * notifies the observers of that table's URI. Selections take one "column=?" (or "column=")
 * term with its value in the arguments.
 */
public class AppProvider extends ContentProvider {
    public static final String COMPANION_HELPER =
            "com.samsung.android.watch.watchface.companionhelper.stylizertutorial.provider";
    public static final String HEALTH = "com.samsung.android.wear.shealth.healthdataprovider";
    public static final String WEATHER = "com.samsung.android.watch.weather.provider";
    public static final String CALENDAR = "com.samsung.android.calendar.watch";
    public static final String TICKING_SOUND = "com.samsung.android.watch.watchface.tickingsound.setting.provider";

    public static final String ACTION_WEATHER_DATA_SYNC = "com.samsung.android.watch.weather.action.WEATHER_DATA_SYNC";

    private static final Pattern SELECTION = Pattern.compile("\\s*(\\w+)\\s*=\\s*\\??\\s*");

    private final Map<String, List<ContentValues>> mTables = new HashMap<>();
    private final Set<String> mRegisteredHealthKeys = new HashSet<>();
    private final Set<String> mMediaListeners = new HashSet<>();
    private String mAuthority;

    /** Builds content://authority/table. */
    public static Uri uri(String authority, String table) {
        return Uri.parse("content://" + authority + "/" + table);
    }

    @Override
    public void attachInfo(Context context, ProviderInfo info) {
        mAuthority = info.authority;
        super.attachInfo(context, info);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection,
                                     String[] selectionArgs, String sortOrder) {
        boolean nextEvents = CALENDAR.equals(mAuthority) && "nextEvents".equals(table(uri));
        List<ContentValues> rows = select(nextEvents ? uri(CALENDAR, "events") : uri, selection, selectionArgs);
        if (nextEvents) {
            long now = System.currentTimeMillis();
            rows.removeIf(row -> row.getAsLong("begin") == null || row.getAsLong("begin") <= now);
            rows.sort((a, b) -> Long.compare(a.getAsLong("begin"), b.getAsLong("begin")));
        }
        Set<String> columns = new LinkedHashSet<>();
        if (projection != null) {
            columns.addAll(List.of(projection));
        } else {
            rows.forEach(row -> columns.addAll(row.keySet()));
        }
        MatrixCursor cursor = new MatrixCursor(columns.toArray(new String[0]));
        for (ContentValues row : rows) {
            MatrixCursor.RowBuilder builder = cursor.newRow();
            for (String column : columns) {
                builder.add(row.get(column));
            }
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        List<ContentValues> rows = mTables.computeIfAbsent(table(uri), t -> new ArrayList<>());
        rows.add(new ContentValues(values));
        changed(table(uri));
        return ContentUris.withAppendedId(uri(mAuthority, table(uri)), rows.size() - 1);
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        List<ContentValues> rows = select(uri, selection, selectionArgs);
        rows.forEach(row -> row.putAll(values));
        if (!rows.isEmpty()) {
            changed(table(uri));
        }
        return rows.size();
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        List<ContentValues> rows = select(uri, selection, selectionArgs);
        List<ContentValues> table = mTables.get(table(uri));
        if (table != null) {
            table.removeIf(row -> rows.stream().anyMatch(selected -> selected == row));
        }
        if (!rows.isEmpty()) {
            changed(table(uri));
        }
        return rows.size();
    }

    @Override
    public synchronized Bundle call(String method, String arg, Bundle extras) {
        if (HEALTH.equals(mAuthority)) {
            // content://.../call with "register"/"unregister"; the base URI, with no argument,
            // fetches the key's row.
            if ("register".equals(arg)) {
                mRegisteredHealthKeys.add(method);
                return null;
            } else if ("unregister".equals(arg)) {
                mRegisteredHealthKeys.remove(method);
                return null;
            }
            List<ContentValues> rows = mTables.get(method);
            if (rows == null || rows.isEmpty()) {
                return null;
            }
            Bundle bundle = new Bundle();
            for (String key : new String[] {"data", "link", "error"}) {
                if (rows.get(0).getAsString(key) != null) {
                    bundle.putString(key, rows.get(0).getAsString(key));
                }
            }
            return bundle;
        }
        if (COMPANION_HELPER.equals(mAuthority)) {
            switch (method) {
                case "addListenerToMediaPlay":
                    mMediaListeners.add(arg);
                    break;
                case "removeListenerToMediaPlay":
                    mMediaListeners.remove(arg);
                    break;
                case "requestMediaInfo":
                    notifyChange("media_controller");
                    break;
                case "playMedia":
                    setMediaStatus(PlaybackState.STATE_PLAYING);
                    break;
                case "pauseMedia":
                    setMediaStatus(PlaybackState.STATE_PAUSED);
                    break;
                case "stopMedia":
                    setMediaStatus(PlaybackState.STATE_STOPPED);
                    break;
                default:
                    break;
            }
        }
        return null;
    }

    /** True while the model has the health key registered through /call. */
    public synchronized boolean isHealthKeyRegistered(String key) {
        return mRegisteredHealthKeys.contains(key);
    }

    /** Package names that asked for media play changes. */
    public synchronized Set<String> getMediaListeners() {
        return new HashSet<>(mMediaListeners);
    }

    private void setMediaStatus(int status) {
        ContentValues values = new ContentValues();
        values.put("status", status);
        update(uri(mAuthority, "media_controller"), values, null, null);
    }

    private void changed(String table) {
        if (HEALTH.equals(mAuthority)) {
            if (mRegisteredHealthKeys.contains(table)) {
                notifyChange(table);
            }
            return;
        }
        notifyChange(table);
        if (WEATHER.equals(mAuthority)) {
            getContext().sendBroadcast(new Intent(ACTION_WEATHER_DATA_SYNC));
        }
    }

    private void notifyChange(String table) {
        getContext().getContentResolver().notifyChange(uri(mAuthority, table), null);
    }

    private static String table(Uri uri) {
        return uri.getPathSegments().isEmpty() ? "" : uri.getPathSegments().get(0);
    }

    /** The table's rows (live, not copies) that match the selection. */
    private List<ContentValues> select(Uri uri, String selection, String[] selectionArgs) {
        List<ContentValues> rows = new ArrayList<>(mTables.getOrDefault(table(uri), new ArrayList<>()));
        if (selection != null && !selection.isEmpty()) {
            Matcher matcher = SELECTION.matcher(selection);
            if (!matcher.matches() || selectionArgs == null || selectionArgs.length != 1) {
                throw new IllegalArgumentException("unsupported selection: " + selection);
            }
            rows.removeIf(row -> !selectionArgs[0].equals(row.getAsString(matcher.group(1))));
        }
        return rows;
    }
}

package standin;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.util.TimeZone;

/**
 * Stand-in for the world-clock app: its complication provider service, bound with a Messenger,
 * which answers a city-detail request (what 400, by "city_id") and a time-zone request (what 200,
 * by "timezone_path") from a small table of cities, and the broadcast the app sends when the user
 * picks a city for a watch-face complication.
 */
public class WorldClockService extends Service {
    public static final String PACKAGE = "com.samsung.android.watch.worldclock";
    public static final String SERVICE = PACKAGE + ".service.WorldClockComplicationProviderService";
    public static final String ACTION_CITY_ITEM = "com.samsung.android.watch.ACTION_CITY_ITEM_TO_WATCH_FACE_COMPLICATION";

    private static final int TIMEZONE_CODE = 200;
    private static final int CITY_DETAIL_CODE = 400;
    private static final int SUCCESS = 1;
    private static final int FAIL = 0;

    /** City id, name, country and time-zone path. */
    private static final Object[][] CITIES = {
            {44, "London", "UK", "Europe/London"},
            {85, "Paris", "France", "Europe/Paris"},
            {147, "New York", "USA", "America/New_York"},
            {198, "Seoul", "South Korea", "Asia/Seoul"},
            {207, "Tokyo", "Japan", "Asia/Tokyo"},
    };

    private final Messenger mMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message request) {
            Bundle city;
            if (request.what == CITY_DETAIL_CODE) {
                city = findCity(request.getData().getInt("city_id", -1), null);
            } else if (request.what == TIMEZONE_CODE) {
                city = findCity(-1, request.getData().getString("timezone_path"));
            } else {
                return;
            }
            Message reply = Message.obtain(null, request.what, 0, city != null ? SUCCESS : FAIL);
            if (city != null) {
                reply.setData(city);
            }
            try {
                request.replyTo.send(reply);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    });

    @Override
    public IBinder onBind(Intent intent) {
        return mMessenger.getBinder();
    }

    /** What the app sends when the user picks the city with this id. */
    public static void pickCity(Context context, int cityId) {
        context.sendBroadcast(new Intent(ACTION_CITY_ITEM).putExtras(findCity(cityId, null)));
    }

    /** The city with this id or time-zone path, with its current offset from GMT in hours. */
    private static Bundle findCity(int cityId, String timeZonePath) {
        for (Object[] row : CITIES) {
            if ((int) row[0] == cityId || row[3].equals(timeZonePath)) {
                Bundle city = new Bundle();
                city.putInt("city_id", (int) row[0]);
                city.putString("city", (String) row[1]);
                city.putString("country", (String) row[2]);
                city.putFloat("city_gmt", TimeZone.getTimeZone((String) row[3])
                        .getOffset(System.currentTimeMillis()) / 3600000f);
                city.putString("timezone_path", (String) row[3]);
                return city;
            }
        }
        return null;
    }
}

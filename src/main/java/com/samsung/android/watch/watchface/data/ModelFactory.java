/*
 * Maps each ModelType to its Model subclass, constructs it with the given context and name, and
 * calls create() before returning it, so callers receive a model that has already done its initial
 * load. destroyModel is the matching teardown and only calls destroy(). Live data types and their
 * PREVIEW_ counterparts map to separate classes, so a preview never shares an instance with the
 * live model of the same kind. Each call builds a new instance; nothing is cached or reused
 * between calls.
 */
package com.samsung.android.watch.watchface.data;

import android.content.Context;

import com.samsung.android.watch.watchface.util.WFLog;

public class ModelFactory {
    private static final String TAG = "ModelFactory";

    /**
     * Returns null for a type without a case, and create() is then skipped. A null type throws
     * NullPointerException at the enum switch.
     */
    public static Model createModel(ModelType type, Context context, String name) {
        WFLog.i(TAG, "type[" + type + "] name[" + name + "]");

        Model model = null;

        switch(type) {
            case ALARM:
                model = new ModelAlarm(context, name);
                break;
            case ALTIMETER:
                model = new ModelAltimeter(context, name);
                break;
            case BATTERY:
                model = new ModelBattery(context, name);
                break;
            case CALENDAR:
                model = new ModelCalendar(context, name);
                break;
            case DEVICE:
                model = new ModelDevice(context, name);
                break;
            case HEALTH:
                model = new ModelHealth(context, name);
                break;
            case LANGUAGE:
                model = new ModelLanguage(context, name);
                break;
            case MOONPHASE:
                model = new ModelMoonphase(context, name);
                break;
            case NOTIFICATION:
                model = new ModelNotification(context, name);
                break;
            case WORLDCLOCK:
                model = new ModelWorldClock(context, name);
                break;
            case SENSOR:
                model=new ModelSensor(context,name);
                break;
            case TIME:
                model=new ModelTime(context,name);
                break;
            case WEATHER:
                model=new ModelWeather(context,name);
                break;

            // Each PREVIEW_ type builds its own ModelPreview class rather than the live model of
            // the same kind.
            case PREVIEW_ALARM:
                model = new ModelPreviewAlarm(context, name);
                break;
            case PREVIEW_ALTIMETER:
                model=new ModelPreviewAltimeter(context,name);
                break;

            case DAYCOUNT:
                model = new ModelDayCounter(context, name);
                break;
            case MONOGRAM:
                model = new ModelMonogram(context, name);
                break;
            case REMINDERS:
                model = new ModelReminders(context, name);
                break;
            case STOPWATCH:
                model = new ModelStopwatch(context, name);
                break;
            case TIMER:
                model = new ModelTimer(context, name);
                break;
            case MEDIACONTROLLER:
                model = new ModelMediaController(context, name);
                break;
            case TACHYMETER:
                model = new ModelTachymeter(context, name);
                break;

            case PREVIEW_BATTERY:
                model = new ModelPreviewBattery(context, name);
                break;
            case PREVIEW_CALENDAR:
                model = new ModelPreviewCalendar(context, name);
                break;
            case PREVIEW_HEALTH:
                model = new ModelPreviewHealth(context, name);
                break;
            case PREVIEW_MOONPHASE:
                model = new ModelPreviewMoonphase(context, name);
                break;
            case PREVIEW_SENSOR:
                model=new ModelPreviewSensor(context, name);
                break;
            case PREVIEW_TIME:
                model =new ModelPreviewTime(context, name);
                break;
            case PREVIEW_WEATHER:
                model=new ModelPreviewWeather(context, name);
                break;

            case PREVIEW_DAYCOUNT:
                model = new ModelPreviewDayCounter(context, name);
                break;
            case PREVIEW_MONOGRAM:
                model = new ModelPreviewMonogram(context, name);
                break;
            case PREVIEW_REMINDERS:
                model = new ModelPreviewReminders(context, name);
                break;
            case PREVIEW_STOPWATCH:
                model = new ModelPreviewStopwatch(context, name);
                break;
            case PREVIEW_TIMER:
                model = new ModelPreviewTimer(context, name);
                break;

            case PREVIEW_NOTIFICATION:
                model = new ModelPreviewNotification(context, name);
                break;
            // Any unmatched enum value leaves model null.
            default:
                break;
        }

        // create() runs exactly once here, after construction, for every non-null model this
        // method returns.
        if(model != null) {
            model.create();
        }

        return model;
    }

    public static void destroyModel(ModelType type, Model model) {
        // model must be non-null, since its name is read for the log message; type is used only in
        // that message.
        WFLog.i(TAG, "destroyModel: type[" + type + "] name[" + model.getName() + "]");
        model.destroy();
    }
}

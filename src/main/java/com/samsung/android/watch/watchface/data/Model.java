/*
 * Base for data models that keep listeners per DataSourceType and push DataValue updates to them.
 * Listeners sit in an EnumMap of lists; subclasses call notifyListeners and receive hooks for
 * listener changes, visibility, ambient mode and change notification. A counter tracks how many
 * callers want change notifications. The first request fires onChangeNotifyRequired, and the count
 * falling back to zero fires onChangeNotifyNoLongerNeeded, which subclasses use to start and stop
 * watching their source.
 */
package com.samsung.android.watch.watchface.data;

import android.content.Context;

import com.samsung.android.watch.watchface.config.Target;
import com.samsung.android.watch.watchface.util.WFLog;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public abstract class Model {
    private static final String TAG = "Model";

    protected Context                               mContext;
    protected String                                mName;
    /**
     * A type keeps its key only while its list is non-empty, which hasListener() relies on.
     */
    protected Map<DataSourceType, List<IListener>>  mListeners;

    private boolean visible = false;
    private int requestChangeNotifyCount = 0;

    public static final String DEFAULT_NAME = "default";

    protected Model(Context context, String name) {
        mListeners = new EnumMap<>(DataSourceType.class);
        mContext = context;
        mName = name;
    }

    public String getName() {
        return mName;
    }

    /**
     * A listener already in the list is not added twice, yet onAddListener still runs on every
     * call.
     */
    public void addListener(DataSourceType type, IListener listener) {
        List<IListener> listeners;
        listeners = mListeners.get(type);
        if (listeners == null) {
           listeners = new ArrayList<IListener>();
           mListeners.put(type, listeners);
        }

        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        onAddListener(type);
    }

    public void deleteListener(DataSourceType type, IListener listener) {
        List<IListener> listeners = mListeners.get(type);

        if (listeners != null) {
            while(listeners.remove(listener)) ;

            if (listeners.size() == 0) {
                mListeners.remove(type);
            }
        }

        onDeleteListener(type);
    }

    /**
     * Walks the integer codes from minType up to but excluding maxType, so passing the same type
     * for both returns false.
     */
    public boolean hasListener(DataSourceType minType, DataSourceType maxType) {
        for (int i = minType.getInt(); i < maxType.getInt(); i++) {
            if (mListeners.get(DataSourceType.fromInt(i)) != null) {
                return true;
            }
        }

        return false;
    }

    public boolean hasListener() {
        return !mListeners.isEmpty();
    }

    /**
     * Only listeners registered for the source's own type are called, in the order they were
     * added; the important flag is not read here.
     */
    protected void notifyListeners(DataSource source, DataValue value, boolean important) {
        List<IListener> listeners = mListeners.get(source.getType());

        if (listeners != null) {
            for (IListener listener : listeners) {
                listener.notify(source, value);
            }
        }
    }

    /**
     * Both static helpers act only for Target.NORMAL, so other targets leave the counter
     * untouched.
     */
    public static void requestChangeNotify(Model model, Target target) {
        if (target == Target.NORMAL) {
            model.requestChangeNotify();
        }
    }

    public static void ignoreChangeNotify(Model model, Target target) {
        if (target == Target.NORMAL) {
            model.ignoreChangeNotify();
        }
    }

    /**
     * Requests are counted. With two callers the count goes to 1, then 2, and only the first step
     * calls onChangeNotifyRequired.
     */
    public void requestChangeNotify() {
        requestChangeNotifyCount++;
        WFLog.i(TAG, "requestChangeNotifyCount:" + requestChangeNotifyCount);
        if (requestChangeNotifyCount == 1) {
            onChangeNotifyRequired();
        }
    }

    public void ignoreChangeNotify() {
        requestChangeNotifyCount--;
        WFLog.i(TAG, "requestChangeNotifyCount:" + requestChangeNotifyCount);
        // Only the step from 1 to 0 tells the subclass to stop. A call that drives the count below
        // 0 is reset to 0 and logged with a stack trace instead.
        if (requestChangeNotifyCount == 0) {
            requestChangeNotifyCount = 0;
            onChangeNotifyNoLongerNeeded();
        } else if (requestChangeNotifyCount < 0) {
            requestChangeNotifyCount = 0;
            WFLog.e(TAG, "wrong requestChangeNotifyCount["
                       + requestChangeNotifyCount + "] reset to 0!!");
            new Exception().printStackTrace();
        }
    }

    /**
     * The visible flag makes repeated resume or pause calls run onResume or onPause once per
     * actual change.
     */
    protected void resume() {
        if (!visible) {
            visible = true;
            onResume();
        }
    }

    protected void pause() {
        if (visible) {
            visible = false;
            onPause();
        }
    }

    protected boolean isVisible() {
        return visible;
    }

    protected void setAmbient(boolean ambient) {
        onAmbientChanged(ambient);
    }

    protected int getRequestChangeNotifyCount() {
        return requestChangeNotifyCount;
    }

    protected boolean isChangeNotifyRequested() {
        return (requestChangeNotifyCount > 0) ? true : false;
    }

    protected void create() {}
    protected void destroy() {}

    protected abstract void onAddListener(DataSourceType type);
    protected abstract void onDeleteListener(DataSourceType type);
    protected abstract void onResume();
    protected abstract void onPause();
    protected abstract void onAmbientChanged(boolean ambient);
    protected abstract void onChangeNotifyRequired();
    protected abstract void onChangeNotifyNoLongerNeeded();
}

/*
 * Holds a day-count value and a title and reports them to DAYCOUNT_DAY and DAYCOUNT_TITLE
 * listeners. create() fills both through updateDayCounterStatus, which notifies only when the
 * remaining-time value differs from the cached one. Registration is tracked by the mIsRegistered
 * flag, which is set under the same visibility and notify-request conditions as in the other
 * models. The screen-reader text combines a pluralised day count with the title.
 */
package com.samsung.android.watch.watchface.data;

import android.content.Context;

import com.samsung.android.watch.watchface.R;
import com.samsung.android.watch.watchface.util.WFLog;

public class ModelDayCounter extends Model {
    private static final String TAG = "ModelDayCounter";
    private int mRemainedTime;
    private String mTitle;
    private boolean mIsRegistered = false;

    protected ModelDayCounter(Context context, String name) {
        super(context, name);
    }

    protected void create() {
        WFLog.i(TAG, "create");
        updateDayCounter();// 표시했을 때 기본적으로 필요한 데이터
        registerReceiver();
    }

    protected void destroy() {
        WFLog.i(TAG, "destroy");
        unregisterReceiver();
    }

    protected void onPause() {
    }

    protected void onResume() {
    }

    protected void onAddListener(DataSourceType type) {
    }

    protected void onDeleteListener(DataSourceType type) {
    }

    protected void onAmbientChanged(boolean isAmbientMode) {
    }

    public void updateDayCounter() {
        updateDayCounterStatus();
    }

    private void updateDayCounterStatus() {

        int targetRemainedTime = 56;

        WFLog.i(TAG, "targetRemainedTime[" + targetRemainedTime + "]");

        // mRemainedTime starts at 0, so the first call with a nonzero value notifies. A repeat
        // call with the same value sends nothing, and the title is only updated together with the
        // count.
        if (targetRemainedTime != mRemainedTime) {
            WFLog.i(TAG, "update targetRemainedTime");
            mRemainedTime = targetRemainedTime;
            mTitle = "TEST D-DAY ";

            // The day value is sent before the title.
            notifyListeners(new DataSource(DataSourceType.DAYCOUNT_DAY), new DataValue(getRemainedTime()), false);
            notifyListeners(new DataSource(DataSourceType.DAYCOUNT_TITLE), new DataValue(getTitle()), false);
        }
    }

    protected void onChangeNotifyRequired() {
        registerReceiver();
    }

    protected void onChangeNotifyNoLongerNeeded() {
        unregisterReceiver();
    }

    private void registerReceiver() {
        // The flag is set only when it is not already set, a change notification has been
        // requested and the model is visible.
        if (!mIsRegistered && isChangeNotifyRequested() && isVisible()) {
            WFLog.i(TAG, "registerReceiver");
            mIsRegistered = true;
        }
    }

    private void unregisterReceiver() {
        try {
            if (!mIsRegistered) {
                return;
            }

            WFLog.i(TAG, "unregisterReceiver");
            mIsRegistered = false;

        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

    public int getRemainedTime() {
        return mRemainedTime;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getScreenReaderDescription() {
        // The sign selects the remaining or the elapsed plural resource, and the absolute value
        // both chooses the plural form and fills it in. For example, -3 uses the gone string with
        // 3, and 0 uses the remain string with 0.
        int absDays = Math.abs(getRemainedTime());
        String remainsDays = (getRemainedTime() >= 0) ?
                mContext.getResources().getQuantityString(R.plurals.compl_value_day_counter_remain, absDays, absDays) :
                mContext.getResources().getQuantityString(R.plurals.compl_value_day_counter_gone, absDays, absDays);
        return remainsDays + " " + getTitle();
    }

}

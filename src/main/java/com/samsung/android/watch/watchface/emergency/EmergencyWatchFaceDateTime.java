/*
 * Draws the emergency face's clock: HH:MM as bitmap digits with a blinking colon, and a localized
 * weekday-and-date line beneath. onCreate loads the ten digit bitmaps once, scaled and anti-alias
 * filtered, so later time changes only swap images on fixed widgets. usePreviewTimeModel decides
 * everywhere whether values come from the live time model or the preview time model. Live changes
 * arrive through notify, the preview transition drives the digits through onHourChanged and
 * onMinuteChanged, and the colon animation toggles the colon through onColonStateChanged.
 * onDestroy undoes the listener registrations, the change-notify request and the preview model
 * reference taken in onCreate.
 */
package com.samsung.android.watch.watchface.emergency;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.icu.text.SimpleDateFormat;
import android.icu.util.ULocale;
import android.util.Log;
import android.util.Size;

import com.samsung.android.watch.watchface.animation.DigitalTimeColonAnimation;
import com.samsung.android.watch.watchface.animation.DigitalTimePreviewAnimation;
import com.samsung.android.watch.watchface.config.Target;
import com.samsung.android.watch.watchface.data.DataSource;
import com.samsung.android.watch.watchface.data.DataSourceType;
import com.samsung.android.watch.watchface.data.DataValue;
import com.samsung.android.watch.watchface.data.IListener;
import com.samsung.android.watch.watchface.data.Model;
import com.samsung.android.watch.watchface.data.ModelManager;
import com.samsung.android.watch.watchface.data.ModelPreviewTime;
import com.samsung.android.watch.watchface.data.ModelTime;
import com.samsung.android.watch.watchface.data.ModelType;
import com.samsung.android.watch.watchface.item.FaceItem;
import com.samsung.android.watch.watchface.text.TextNodeArray;
import com.samsung.android.watch.watchface.util.AntiAliasImageFilter;
import com.samsung.android.watch.watchface.util.ImageLoader;
import com.samsung.android.watch.watchface.widget.FaceWidget;
import com.samsung.android.watch.watchface.widget.ImageWidget;
import com.samsung.android.watch.watchface.widget.TextWidget;

import java.util.ArrayList;
import java.util.Date;

public class EmergencyWatchFaceDateTime extends FaceItem
        implements IListener, DigitalTimePreviewAnimation.OnChangedListener, DigitalTimeColonAnimation.ColonStateListener {
    private static final String TAG = EmergencyWatchFaceDateTime.class.getSimpleName();
    private static final String ID = EmergencyWatchFaceDateTime.class.getSimpleName();
    private static final String DIGIT_ASSET_PATH_PREFIX = "digits/emergency_digital_time_num_";
    private static final String DIGIT_ASSET_PATH_SUFFIX = ".png";

    private static final int DAY_WITH_DATE_FONT_SIZE = 34;

    private static final int DIGIT_WIDTH = 57;
    private static final int DIGIT_HEIGHT = 118;
    private static final int COLON_WIDTH = 18;
    private static final int COLON_HEIGHT = 118;
    private static final int GAP_WITH_COLON = 6;
    private static final int DATE_WIDTH = EmergencyWatchface.NATURAL_WIDTH;
    private static final int DATE_HEIGHT = 140;

    private static final int HOUR_DIGIT_1_HEIGHT_START = 121;
    private static final int HOUR_DIGIT_2_HEIGHT_START = 121;
    private static final int COLON_HEIGHT_START = 121;
    private static final int MINUTE_DIGIT_1_HEIGHT_START = 121;
    private static final int MINUTE_DIGIT_2_HEIGHT_START = 121;
    private static final int DATE_HEIGHT_START = 239;

    /**
     * Centers the HH:MM row horizontally. With width 360, (360 - 4*57 - (18 + 2*6)) / 2 = 51, so
     * the digits start at x 51 and 108, the colon at 171, and the minute digits at 195 and 252.
     * The last digit ends at 309, which leaves 51 on the right as well.
     */
    private static final int HOUR_DIGIT_1_WIDTH_START = (EmergencyWatchface.NATURAL_WIDTH - (4 * DIGIT_WIDTH) - (COLON_WIDTH + 2 * GAP_WITH_COLON)) / 2;
    private static final int HOUR_DIGIT_2_WIDTH_START = HOUR_DIGIT_1_WIDTH_START + DIGIT_WIDTH;
    private static final int COLON_WIDTH_START = HOUR_DIGIT_2_WIDTH_START + DIGIT_WIDTH + GAP_WITH_COLON;
    private static final int MINUTE_DIGIT_1_WIDTH_START = COLON_WIDTH_START + COLON_WIDTH + GAP_WITH_COLON;
    private static final int MINUTE_DIGIT_2_WIDTH_START = MINUTE_DIGIT_1_WIDTH_START + DIGIT_WIDTH;
    /**
     * DATE_WIDTH equals the full width, so this is 0: the date line spans the face and is centered
     * by its text alignment.
     */
    private static final int DATE_WIDTH_START = (EmergencyWatchface.NATURAL_WIDTH - DATE_WIDTH) / 2;

    private AntiAliasImageFilter aaImageFilterDigit;
    private AntiAliasImageFilter aaImageFilterColon;
    private ImageLoader imageLoader;
    private FaceWidget base;

    private ImageWidget hourDigit1;
    private ImageWidget hourDigit2;
    private ImageWidget mColon;
    private ImageWidget minuteDigit1;
    private ImageWidget minuteDigit2;

    private TextWidget dayWithDate;

    /**
     * Indexed by digit value 0 to 9 and filled once in onCreate; all four digit widgets share
     * these bitmaps, so updateHour and updateMinute never load or filter images.
     */
    private final Bitmap[] filteredDigits = new Bitmap[10];

    /**
     * Last ambient state seen, so onAmbientModeChanged reacts only to real transitions.
     */
    private boolean mIsAmbientMode;

    private ModelTime modelTime = null;
    private ModelPreviewTime modelPreviewTime = null;
    private final DigitalTimePreviewAnimation digitalTimePreviewAnimation = new DigitalTimePreviewAnimation();
    private final DigitalTimeColonAnimation digitalTimeColonAnimation = new DigitalTimeColonAnimation();

    public EmergencyWatchFaceDateTime(Context context, Target target) {
        super(context, ID, target);
    }

    @Override
    protected void onCreate() {
        Log.d(TAG, "onCreate: start");

        digitalTimePreviewAnimation.setOnChangedListener(this);
        digitalTimeColonAnimation.setColonStateListener(this);

        base = getBaseWidget();
        base.setGeometry(0, 0, EmergencyWatchface.NATURAL_WIDTH, EmergencyWatchface.NATURAL_HEIGHT);

        mIsAmbientMode = isInAmbientMode();

        imageLoader = new ImageLoader(mContext);
        aaImageFilterDigit = new AntiAliasImageFilter(mContext, new Size(DIGIT_WIDTH, DIGIT_HEIGHT));
        aaImageFilterColon = new AntiAliasImageFilter(mContext, new Size(COLON_WIDTH, COLON_HEIGHT));

        // Each digit asset is scaled to exactly DIGIT_WIDTH by DIGIT_HEIGHT before filtering,
        // matching the Size the digit filter was built with.
        for (int index = 0; index < 10; index++) {
            Bitmap digit = imageLoader.loadAsset(DIGIT_ASSET_PATH_PREFIX + index + DIGIT_ASSET_PATH_SUFFIX);
            digit = Bitmap.createScaledBitmap(digit, DIGIT_WIDTH, DIGIT_HEIGHT, true);
            filteredDigits[index] = aaImageFilterDigit.filter(digit);
        }

        hourDigit1 = new ImageWidget();
        hourDigit2 = new ImageWidget();
        minuteDigit1 = new ImageWidget();
        minuteDigit2 = new ImageWidget();
        mColon = new ImageWidget();

        dayWithDate = new TextWidget();

        // The widgets must exist before addWidgets places them and before the first updateHour and
        // updateMinute below set their images.
        addWidgets();

        // The preview model is reference-counted; onDestroy releases this reference with
        // decreaseReference.
        modelPreviewTime = (ModelPreviewTime) ModelManager.getInstance().getModel(ModelType.PREVIEW_TIME);
        modelPreviewTime.increaseReference();

        modelTime = (ModelTime) ModelManager.getInstance().getModel(ModelType.TIME);
        // Requested here for this target and withdrawn for the same target with ignoreChangeNotify
        // in onDestroy.
        Model.requestChangeNotify(modelTime, target);

        // Sets the starting digits before any notification arrives, from whichever model
        // usePreviewTimeModel selects.
        if (usePreviewTimeModel()) {
            updateHour(modelPreviewTime.getHour023());
            updateMinute(modelPreviewTime.getMinute());
        } else {
            updateHour(modelTime.getHour023());
            updateMinute(modelTime.getMinute());
        }

        updateDayWithDateText();

        // Register listeners
        modelTime.addListener(DataSourceType.MONTH, this);
        modelTime.addListener(DataSourceType.DAY, this);
        modelTime.addListener(DataSourceType.DAY_OF_WEEK, this);
        modelTime.addListener(DataSourceType.HOUR_0_23, this);
        modelTime.addListener(DataSourceType.MINUTE, this);
        // SECOND drives only the colon blink through startColonAnimation, never the digits.
        modelTime.addListener(DataSourceType.SECOND, this);
    }

    private void addWidgets() {
        hourDigit1.setGeometry(HOUR_DIGIT_1_WIDTH_START, HOUR_DIGIT_1_HEIGHT_START, DIGIT_WIDTH, DIGIT_HEIGHT);
        base.add(hourDigit1);

        hourDigit2.setGeometry(HOUR_DIGIT_2_WIDTH_START, HOUR_DIGIT_2_HEIGHT_START, DIGIT_WIDTH, DIGIT_HEIGHT);
        base.add(hourDigit2);

        mColon.setGeometry(COLON_WIDTH_START, COLON_HEIGHT_START, COLON_WIDTH, COLON_HEIGHT);
        // The colon image never changes with time, so it is loaded and filtered once here;
        // blinking only toggles its visibility.
        final Bitmap colon = imageLoader.loadAsset("digits/emergency_digital_time_colon" + DIGIT_ASSET_PATH_SUFFIX);
        mColon.setImage(aaImageFilterColon.filter(Bitmap.createScaledBitmap(colon, COLON_WIDTH, COLON_HEIGHT, true)));
        base.add(mColon);

        minuteDigit1.setGeometry(MINUTE_DIGIT_1_WIDTH_START, MINUTE_DIGIT_1_HEIGHT_START, DIGIT_WIDTH, DIGIT_HEIGHT);
        base.add(minuteDigit1);

        minuteDigit2.setGeometry(MINUTE_DIGIT_2_WIDTH_START, MINUTE_DIGIT_2_HEIGHT_START, DIGIT_WIDTH, DIGIT_HEIGHT);
        base.add(minuteDigit2);

        dayWithDate.setGeometry(DATE_WIDTH_START, DATE_HEIGHT_START, DATE_WIDTH, DATE_HEIGHT);
        dayWithDate.setAlign(TextWidget.Align.CENTER);
        base.add(dayWithDate);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Detaches this item from both animations before its models are released below.
        digitalTimePreviewAnimation.setOnChangedListener(null);
        digitalTimeColonAnimation.setColonStateListener(null);

        Model.ignoreChangeNotify(modelTime, target);

        modelTime.deleteListener(DataSourceType.MONTH, this);
        modelTime.deleteListener(DataSourceType.DAY, this);
        modelTime.deleteListener(DataSourceType.DAY_OF_WEEK, this);
        modelTime.deleteListener(DataSourceType.HOUR_0_23, this);
        modelTime.deleteListener(DataSourceType.MINUTE, this);
        modelTime.deleteListener(DataSourceType.SECOND, this);
        // Both model fields are nulled after release, so any method that reads them must not run
        // after onDestroy.
        modelTime = null;

        modelPreviewTime.decreaseReference();
        modelPreviewTime = null;
    }

    @Override
    protected void onAmbientModeChanged(boolean inAmbientMode, boolean animate, ArrayList<Animator> animatorArray) {
        super.onAmbientModeChanged(inAmbientMode, animate, animatorArray);

        // Acts only on a real change: leaving ambient re-syncs the colon through
        // checkFirstSecondTick, and entering ambient stops the blink.
        if (mIsAmbientMode != inAmbientMode) {
            mIsAmbientMode = inAmbientMode;

            if (!inAmbientMode)
                digitalTimeColonAnimation.checkFirstSecondTick();
            else
                stopColonAnimation();
        }
    }

    @Override
    public void onLocaleChanged() {
        super.onLocaleChanged();
        updateDayWithDateText();
    }

    @Override
    protected void onPreviewModeChanged(boolean previewMode) {
        super.onPreviewModeChanged(previewMode);

        // While the face is visible on the NORMAL target, the switch is animated, and the
        // animation feeds the digits through onHourChanged and onMinuteChanged. A hidden NORMAL
        // face leaving preview jumps straight to live time. Every other case, meaning a non-NORMAL
        // target or a hidden face entering preview, shows preview time.
        if (target == Target.NORMAL && isVisible()) {
            startPreviewModeChangeAnimation();
        } else if (target == Target.NORMAL && !isPreviewMode()) {
            stopPreviewModeChangeAnimation();
            updateHour(modelTime.getHour023());
            updateMinute(modelTime.getMinute());
        } else {
            stopPreviewModeChangeAnimation();
            updateHour(modelPreviewTime.getHour023());
            updateMinute(modelPreviewTime.getMinute());
        }

        // Refreshed in every branch, because usePreviewTimeModel now reflects the new preview
        // state.
        updateDayWithDateText();
    }

    @Override
    protected void onVisibilityChanged(boolean visibility) {
        super.onVisibilityChanged(visibility);

        // Becoming visible re-syncs the colon blink to the second tick; hiding the face stops it.
        if (visibility)
            digitalTimeColonAnimation.checkFirstSecondTick();
        else
            stopColonAnimation();
    }

    /**
     * True for every non-NORMAL target, and for NORMAL while in preview mode; the result picks the
     * model for both the digits and the date line.
     */
    private boolean usePreviewTimeModel() {
        return target != Target.NORMAL || isPreviewMode();
    }

    @Override
    public void notify(DataSource dataSource, DataValue value) {
        // Only the NORMAL target out of preview mode tracks live time; otherwise the preview values
        // set in onCreate or onPreviewModeChanged stay.
        if (usePreviewTimeModel())
            return;

        // Skip all updates during data preview transition which is progressing.
        if (digitalTimePreviewAnimation.isAnimationPlaying())
            return;

        // Each data source updates only its own part: HOUR_0_23 and MINUTE swap digit images,
        // SECOND restarts the colon blink, and any of the three date sources rebuilds the whole
        // date line.
        if (dataSource.is(DataSourceType.HOUR_0_23)) {
            updateHour(value.getInt());
        } else if (dataSource.is(DataSourceType.MINUTE)) {
            updateMinute(value.getInt());
        } else if (dataSource.is(DataSourceType.SECOND)) {
            startColonAnimation();
        } else if (dataSource.is(DataSourceType.DAY)) {
            updateDayWithDateText();
        } else if (dataSource.is(DataSourceType.DAY_OF_WEEK)) {
            updateDayWithDateText();
        } else if (dataSource.is(DataSourceType.MONTH)) {
            updateDayWithDateText();
        }
    }

    /**
     * Required by the animation listener interface; seconds are handled through the SECOND case in
     * notify instead.
     */
    @Override
    public void onSecondChanged(int second) {
    }

    private void updateHour(int hour) {
        // Splits the hour into tens and units: 9 gives 0 and 9, and 23 gives 2 and 3, so hours
        // always show two digits with a leading zero. The input must not be negative, since that
        // would give a negative array index.
        int hour1 = (hour / 10) % 10;
        int hour2 = hour % 10;

        hourDigit1.setImage(filteredDigits[hour1]);
        hourDigit2.setImage(filteredDigits[hour2]);
    }

    private void updateMinute(int minute) {
        // Same split as updateHour: 5 becomes 0 and 5, and 47 becomes 4 and 7.
        int minute1 = (minute / 10) % 10;
        int minute2 = minute % 10;

        minuteDigit1.setImage(filteredDigits[minute1]);
        minuteDigit2.setImage(filteredDigits[minute2]);
    }

    private void updateDayWithDateText() {
        // A new formatter is built with the current default locale on each call, so
        // onLocaleChanged only has to call this again to pick up a new locale.
        final SimpleDateFormat format = new SimpleDateFormat("EEE, MMM d", ULocale.getDefault());

        // The timestamp comes from the same model usePreviewTimeModel selects for the digits, so
        // the date line and the clock always agree.
        TextNodeArray nodes = new TextNodeArray.Builder()
                .pushFont("sec-medium", DAY_WITH_DATE_FONT_SIZE)
                .pushColor(Color.WHITE)
                .addText(format.format(new Date(usePreviewTimeModel() ? modelPreviewTime.getUTCTimestamp() : modelTime.getUTCTimestamp())))
                .popColor()
                .popFont()
                .build();
        dayWithDate.setTextNodes(nodes);
    }

    private void startColonAnimation() {
        // The colon blinks only on the NORMAL target, and only when normalAnimationShouldPlay
        // allows it; the live model's current millisecond is passed to the animation.
        if (target != Target.NORMAL)
            return;

        if (normalAnimationShouldPlay())
            digitalTimeColonAnimation.startColonAnimation(modelTime.getMillisecond());
    }

    private void stopColonAnimation() {
        digitalTimeColonAnimation.stopColonAnimation();
    }

    private void startPreviewModeChangeAnimation() {
        digitalTimePreviewAnimation.startPreviewModeChangeAnimation(modelTime, modelPreviewTime, isPreviewMode());
    }

    private void stopPreviewModeChangeAnimation() {
        digitalTimePreviewAnimation.stopPreviewModeChangeAnimation();
    }

    @Override
    public void onColonStateChanged(boolean visibility) {
        // Called by the colon animation with the blink state; only the colon's visibility changes,
        // never its image.
        mColon.setVisible(visibility);
    }

    @Override
    public void onHourChanged(int hour) {
        updateHour(hour);
    }

    @Override
    public void onMinuteChanged(int minute) {
        updateMinute(minute);
    }

    @Override
    public void onAnimationDone() {
        // notify skipped all updates while the transition played, so live time is reapplied when
        // it ends; in preview mode the digits stay as the animation left them.
        if (!isPreviewMode()) {
            updateHour(modelTime.getHour023());
            updateMinute(modelTime.getMinute());
        }
    }
}

/*
 * Caches the default locale's language, country, language tag, locale string and layout direction
 * so callers can read them through plain getters. create() fills the fields once, and
 * ModelManager.onLocaleChanged() calls updateLanguage() again to refresh them. No listener is
 * notified here, so readers see new values on their next getter call.
 */
package com.samsung.android.watch.watchface.data;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.samsung.android.watch.watchface.util.WFLog;

import java.util.Locale;

public class ModelLanguage extends Model {

    private static final String TAG = "ModelLanguage";

    /**
     * Display name of the language in the default locale, from getDisplayLanguage().
     */
    private String mName;
    private String mCode;
    /**
     * Holds the BCP 47 tag, such as "en-US", while mLocaleName holds Locale.toString(), such as
     * "en_US".
     */
    private String mLocale;
    private String mLocaleName;
    private String mCountry;
    private String mCountryCode;
    private boolean mIsRtl;

    protected ModelLanguage(Context context, String name) {
        super(context, name);
    }

    protected void create() {
        WFLog.i(TAG, "create");
        updateLanguage();
    }

    protected void destroy() {
        WFLog.i(TAG, "destroy");
    }

    protected void onResume() {
    };

    protected void onPause() {
    };

    protected void onAmbientChanged(boolean inAmbientMode) {
    };

    protected void onAddListener(DataSourceType sourceType) {
    };

    protected void onDeleteListener(DataSourceType sourceType) {
    };

    protected void onChangeNotifyRequired() {
    }

    protected void onChangeNotifyNoLongerNeeded() {
    }

    /**
     * Reads Locale.getDefault() fresh on each call, so the result follows the locale in effect at
     * call time.
     */
    public void updateLanguage() {
        Locale locale = Locale.getDefault();
        String name = locale.getDisplayLanguage();
        String code = locale.getLanguage();
        String country = locale.getDisplayCountry();
        String countryCode = locale.getCountry();
        String localeLanguageTag = locale.toLanguageTag();
        String localeName = locale.toString();

        // True for locales whose text runs right to left, such as Arabic or Hebrew.
        boolean isRtl = (TextUtils
                .getLayoutDirectionFromLocale(locale) == View.LAYOUT_DIRECTION_RTL);

        // Before the first call the fields are null, and equals(null) is false, so the first call
        // assigns every string field.
        if (!name.equals(mName)) {
            mName = name;
        }
        if (!code.equals(mCode)) {
            mCode = code;
        }

        if (!country.equals(mCountry)) {
            mCountry = country;
        }
        if (!countryCode.equals(mCountryCode)) {
            mCountryCode = countryCode;
        }
        if (!localeLanguageTag.equals(mLocale)) {
            mLocale = localeLanguageTag;
        }
        if (!localeName.equals(mLocaleName)) {
            mLocaleName = localeName;
        }
        // mIsRtl starts false, so for a left-to-right locale this branch never assigns.
        if (isRtl != mIsRtl) {
            mIsRtl = isRtl;
        }
    }

    public String getLanguageName() {
        return mName;
    }

    public String getLanguageCode() {
        return mCode;
    }

    /**
     * Returns true when the cached locale lays text out right to left.
     */
    public boolean getLanguageTextDirection() {
        return mIsRtl;
    }

    public String getCountry() {
        return mCountry;
    }

    public String getCountryCode() {
        return mCountryCode;
    }

    public String getLocale() {
        return mLocale;
    }

    public String getLocaleName() {
        return mLocaleName;
    }
}

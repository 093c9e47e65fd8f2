/*
 * Static helpers that read and write watch-face complication settings as Intent extras under fixed
 * keys. Providers are packed as an array of Bundles via PrivateComplicationProvider.toBundle and
 * unpacked with its Bundle constructor. Hidden public providers, conditional complication names,
 * the empty-slot label and icon, and the selected provider id each go under their own key. The add
 * methods return the same Intent so calls can be chained, except the two empty-provider setters,
 * which return nothing.
 */
package com.samsung.android.watch.watchface.complication;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.Icon;
import android.os.Bundle;
import android.os.Parcelable;

public class PrivateComplications {

    private static final String EMPTY = "EMPTY";

    public static final ComponentName EMPTY_PUBLIC_COMPLICATION =
            new ComponentName(EMPTY, EMPTY);
    private static final String EXTRA_PRIVATE_COMPLICATION_PROVIDERS =
            "com.samsung.android.watch.watchface.PRIVATE_COMPLICATION_PROVIDERS";
    private static final String EXTRA_CONDITIONAL_COMPLICATIONS =
            "com.samsung.android.watch.watchface.CONDITIONAL_COMPLICATIONS";
    private static final String EXTRA_HIDDEN_PUBLIC_COMPLICATION_PROVIDERS =
            "com.samsung.android.watch.watchface.HIDDEN_PUBLIC_COMPLICATION_PROVIDERS";
    private static final String EXTRA_EMPTY_PROVIDER_STRING_RESOURCE =
            "com.samsung.android.watch.watchface.EMPTY_PROVIDER_STRING_RESOURCE";
    private static final String EXTRA_EMPTY_PROVIDER_STRING_PACKAGE =
            "com.samsung.android.watch.watchface.EMPTY_PROVIDER_STRING_PACKAGE";
    private static final String EXTRA_EMPTY_PROVIDER_ICON_RESOURCE =
            "com.samsung.android.watch.watchface.EMPTY_PROVIDER_ICON_RESOURCE";
    private static final String EXTRA_PRIVATE_COMPLICATION_SELECTED =
            "com.samsung.android.watch.watchface.PRIVATE_COMPLICATION_SELECTED";

    /**
     * A null or empty argument leaves the intent unchanged; a null element in the array throws
     * when toBundle is called on it.
     */
    public static Intent addPrivateComplicationProvider(Intent intent, PrivateComplicationProvider... providers) {
        if (null != providers && providers.length > 0) {
            Bundle[] items = new Bundle[providers.length];
            for (int i = 0; i < providers.length; i++) {
                items[i] = providers[i].toBundle();
            }
            intent.putExtra(EXTRA_PRIVATE_COMPLICATION_PROVIDERS, items);
        }
        return intent;
    }

    /**
     * Returns null, not an empty array, when the extra is missing or empty; each element is cast
     * to Bundle, so an array of another Parcelable type throws ClassCastException.
     */
    public static PrivateComplicationProvider[] getPrivateComplicationProvider(Intent intent) {
        Parcelable[] parcelables = intent.getParcelableArrayExtra(EXTRA_PRIVATE_COMPLICATION_PROVIDERS);
        PrivateComplicationProvider[] providers = null;
        if (null != parcelables && parcelables.length > 0) {
            providers = new PrivateComplicationProvider[parcelables.length];
            for (int i = 0; i < parcelables.length; i++) {
                providers[i] = new PrivateComplicationProvider((Bundle) parcelables[i]);
            }
        }

        return providers;
    }

    /**
     * Stores the ComponentName array directly as a Parcelable array extra; null or empty input
     * adds nothing.
     */
    public static Intent addHiddenPublicComplicationProvider(Intent intent, ComponentName... componentNames) {
        if (null != componentNames && componentNames.length > 0) {
            intent.putExtra(EXTRA_HIDDEN_PUBLIC_COMPLICATION_PROVIDERS, componentNames);
        }
        return intent;
    }

    public static Intent addConditionalComplications(Intent intent, String... complications) {
        if (complications != null && complications.length > 0) {
            intent.putExtra(EXTRA_CONDITIONAL_COMPLICATIONS, complications);
        }
        return intent;
    }

    /**
     * Writes both extras unconditionally, replacing earlier values, even when packageName is null.
     */
    public static void addEmptyProviderString(Intent intent, int stringResource, String packageName) {
        intent.putExtra(EXTRA_EMPTY_PROVIDER_STRING_RESOURCE, stringResource);
        intent.putExtra(EXTRA_EMPTY_PROVIDER_STRING_PACKAGE, packageName);
    }

    public static void addEmptyProviderIcon(Intent intent, Icon icon) {
        intent.putExtra(EXTRA_EMPTY_PROVIDER_ICON_RESOURCE, icon);
    }

    /**
     * True whenever the key is present, even if setSelected stored null, so it can be true while
     * getSelected returns null.
     */
    public static boolean isSelected(Intent intent) {
        return intent.hasExtra(EXTRA_PRIVATE_COMPLICATION_SELECTED);
    }

    public static String getSelected(Intent intent) {
        return intent.getStringExtra(EXTRA_PRIVATE_COMPLICATION_SELECTED);
    }

    /**
     * Reads the same key from a Bundle, such as extras already taken from an Intent.
     */
    public static String getSelected(Bundle bundle) {
        return bundle.getString(EXTRA_PRIVATE_COMPLICATION_SELECTED);
    }

    public static void setSelected(Intent intent, String id) {
        intent.putExtra(EXTRA_PRIVATE_COMPLICATION_SELECTED, id);
    }
}

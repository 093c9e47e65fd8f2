/*
 * Holds the description of one private complication provider and converts it to and from a Bundle
 * so it can travel inside an Intent extra. Values come either from the constructors or from
 * fromBundle. toBundle mirrors fromBundle key for key, through the constants at the bottom of the
 * class. Getters only read the fields.
 */
package com.samsung.android.watch.watchface.complication;

import android.graphics.drawable.Icon;
import android.os.Bundle;

public class PrivateComplicationProvider {

    private String providerId;
    private String packageName;
    private String className;
    /**
     * Android resource ids; 0 is what fromBundle yields when the key is absent.
     */
    private int providerNameResId;
    private int appNameResId;
    private Icon icon;
    private Icon appIcon;
    private String action;
    private String packageNameForResource;
    /**
     * Optional condition string; it is null when the object is built with the shorter constructor
     * or when the bundle lacks the key.
     */
    private String conditional;

    public PrivateComplicationProvider(String providerId, String packageName, String className,
            int providerNameResId, int appNameResId, Icon icon, Icon appIcon, String action,
            String packageNameForResource) {
        this(providerId, packageName, className, providerNameResId, appNameResId, icon,
                appIcon, action, packageNameForResource, null);
    }

    public PrivateComplicationProvider(String providerId, String packageName, String className,
            int providerNameResId, int appNameResId, Icon icon, Icon appIcon, String action,
            String packageNameForResource, String conditional) {
        this.providerId = providerId;
        this.packageName = packageName;
        this.className = className;
        this.providerNameResId = providerNameResId;
        this.appNameResId = appNameResId;
        this.icon = icon;
        this.appIcon = appIcon;
        this.action = action;
        this.packageNameForResource = packageNameForResource;
        this.conditional = conditional;
    }

    /**
     * Starts with default field values and fills every field from the bundle; a null bundle throws
     * a NullPointerException inside fromBundle.
     */
    public PrivateComplicationProvider(Bundle bundle) {
        fromBundle(bundle);
    }

    public String getProviderId() {
        return providerId;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getClassName() {
        return className;
    }

    public int getProviderNameResId() {
        return providerNameResId;
    }

    public int getAppNameResId() {
        return appNameResId;
    }

    public Icon getIcon() {
        return icon;
    }

    public Icon getAppIcon() {
        return appIcon;
    }

    public String getAction() {
        return action;
    }

    public String getPackageNameForResource() {
        return packageNameForResource;
    }

    public String getConditional() {
        return conditional;
    }

    /**
     * Writes every field, including nulls, so a round trip through fromBundle restores the same
     * values; icons go in as Parcelables.
     */
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_PROVIDER_ID_KEY, providerId);
        bundle.putString(BUNDLE_PACKAGE_NAME_KEY, packageName);
        bundle.putString(BUNDLE_CLASS_NAME_KEY, className);
        bundle.putInt(BUNDLE_PROVIDER_NAME_RES_ID_KEY, providerNameResId);
        bundle.putInt(BUNDLE_APP_NAME_RES_ID_KEY, appNameResId);
        bundle.putParcelable(BUNDLE_ICON_KEY, icon);
        bundle.putParcelable(BUNDLE_APP_ICON_KEY, appIcon);
        bundle.putString(BUNDLE_ACTION_KEY, action);
        bundle.putString(BUNDLE_PACKAGE_NAME_FOR_RESOURCE_KEY, packageNameForResource);
        bundle.putString(BUNDLE_CONDITIONAL_KEY, conditional);
        return bundle;
    }

    /**
     * Overwrites every field. Absent keys give null for strings and icons and 0 for the resource
     * ids, so a provider with no name resources reads back as 0.
     */
    public void fromBundle(Bundle bundle) {
        providerId = bundle.getString(BUNDLE_PROVIDER_ID_KEY, null);
        packageName = bundle.getString(BUNDLE_PACKAGE_NAME_KEY, null);
        className = bundle.getString(BUNDLE_CLASS_NAME_KEY, null);
        providerNameResId = bundle.getInt(BUNDLE_PROVIDER_NAME_RES_ID_KEY, 0);
        appNameResId = bundle.getInt(BUNDLE_APP_NAME_RES_ID_KEY, 0);
        // getParcelable without a class argument takes Icon from the field type; a value of
        // another type stored under this key fails with a ClassCastException.
        icon = bundle.getParcelable(BUNDLE_ICON_KEY);
        appIcon = bundle.getParcelable(BUNDLE_APP_ICON_KEY);
        action = bundle.getString(BUNDLE_ACTION_KEY, null);
        packageNameForResource = bundle.getString(BUNDLE_PACKAGE_NAME_FOR_RESOURCE_KEY, null);
        conditional = bundle.getString(BUNDLE_CONDITIONAL_KEY, null);
    }

    /**
     * toBundle and fromBundle both use these keys, so renaming one breaks reading bundles written
     * with the old key.
     */
    private static final String BUNDLE_PROVIDER_ID_KEY = "providerId";
    private static final String BUNDLE_PACKAGE_NAME_KEY = "packageName";
    private static final String BUNDLE_CLASS_NAME_KEY = "className";
    private static final String BUNDLE_PROVIDER_NAME_RES_ID_KEY = "providerNameResId";
    private static final String BUNDLE_APP_NAME_RES_ID_KEY = "appNameResId";
    private static final String BUNDLE_ICON_KEY = "icon";
    private static final String BUNDLE_APP_ICON_KEY = "appIcon";
    private static final String BUNDLE_ACTION_KEY = "action";
    private static final String BUNDLE_PACKAGE_NAME_FOR_RESOURCE_KEY = "packageNameForResource";
    private static final String BUNDLE_CONDITIONAL_KEY = "conditional";
}

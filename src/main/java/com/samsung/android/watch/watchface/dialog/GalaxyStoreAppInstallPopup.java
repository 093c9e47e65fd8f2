/*
 * Shows a dialog that asks the user to install an app and, if they confirm, opens that app's
 * product page through a samsungapps URI. Callers use the static requestLaunchStorePopup. It packs
 * an app-name string resource ID and a package name into intent extras and starts this activity.
 * onCreate reads the extras back, builds and shows the dialog, and finishes the activity when the
 * dialog is dismissed.
 */
package com.samsung.android.watch.watchface.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.samsung.android.watch.watchface.R;
import com.samsung.android.watch.watchface.util.WFLog;

public class GalaxyStoreAppInstallPopup extends Activity {
    private static final String TAG = "GalaxyStoreAppInstallPopup";

    private static final String EXTRA_APP_NAME_RESOURCE_ID = "extra_app_name_resource_id";
    private static final String EXTRA_PACKAGE_NAME = "extra_package_name";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // A missing extra yields -1, which the check below treats as invalid.
        int appNameResId = intent.getIntExtra(EXTRA_APP_NAME_RESOURCE_ID, -1);
        String packageName = intent.getStringExtra(EXTRA_PACKAGE_NAME);
        // Without both a name to show and a package to open there is nothing to offer, so the
        // activity logs the values and closes without showing a dialog.
        if (appNameResId == -1 || packageName == null || packageName.isEmpty()) {
            WFLog.e(TAG, "wrong appNameResId[" + appNameResId + "] or packageName[" + packageName + "]");
            finish();
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Dialog_Alert);
        // The localized message is a format string whose placeholder receives the app's display
        // name, resolved from this package's string resources.
        builder.setMessage(
                String.format(
                        getString(R.string.popup_meesage_install_app),
                        getString(appNameResId)));
        builder.setPositiveButton("", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                WFLog.i(TAG, "ok");
                // The package name is appended to the product-detail path; pressing a button
                // closes the dialog, and the dismiss listener below then finishes this activity.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("samsungapps://ProductDetail/" + packageName))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_INCLUDE_STOPPED_PACKAGES));
            }
        });

        builder.setNegativeButton("", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                WFLog.i(TAG, "cancel");
            }
        });

        builder.setPositiveButtonIcon(getResources().getDrawable(R.drawable.basic_bottom_button_ic_done_40x40));
        builder.setNegativeButtonIcon(getResources().getDrawable(R.drawable.basic_bottom_button_ic_cancel_40x40));

        // Both buttons and a cancel dismiss the dialog, so finishing here keeps the host activity
        // from outliving the dialog.
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                WFLog.i(TAG, "dismissed");
                finish();
            }
        });

        builder.create().show();
    }

    /**
     * Sets NEW_TASK, so it can be called from a non-activity Context; appNameResId must not be -1
     * and packageName must be non-empty, or onCreate closes at once.
     */
    public static void requestLaunchStorePopup(Context context, int appNameResId, String packageName) {
        Intent intent = new Intent(context, GalaxyStoreAppInstallPopup.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        intent.putExtra(EXTRA_APP_NAME_RESOURCE_ID, appNameResId);
        intent.putExtra(EXTRA_PACKAGE_NAME, packageName);
        context.startActivity(intent);
    }
}

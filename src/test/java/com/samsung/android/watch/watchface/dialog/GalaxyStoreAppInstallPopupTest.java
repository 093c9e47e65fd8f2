/*
 * Runs the store install popup activity and clicks its dialog buttons. The helper starts the popup
 * through requestLaunchStorePopup, reads back the intent that call started, and builds the
 * activity from it, so the extras are exactly the ones the launcher sets. The positive button
 * opens a view intent for the package's store page, while the negative one opens nothing. Either
 * button closes the dialog and finishes the activity. An intent missing either extra makes the
 * activity finish before any dialog is shown.
 */
package com.samsung.android.watch.watchface.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.samsung.android.watch.watchface.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GalaxyStoreAppInstallPopupTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Starts the popup the way a failed complication launch does. */
    private Activity startPopup(String packageName) {
        GalaxyStoreAppInstallPopup.requestLaunchStorePopup(app, R.string.app_name_samsung_health, packageName);
        // Under Robolectric, starting an activity only records the intent. It is read back here,
        // and setup() then takes the activity to resumed.
        Intent intent = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(GalaxyStoreAppInstallPopup.class, intent).setup().get();
    }

    @Test
    public void okOpensStorePageAndDismissFinishes() {
        Activity activity = startPopup("com.samsung.android.wear.shealth");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The message is built from the app-name resource id passed at launch.
        assertEquals("To use this, install Samsung Health.",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Index 0 of getCompoundDrawables is the left drawable, so both buttons carry an icon on
        // that side.
        assertNotNull(dialog.getButton(DialogInterface.BUTTON_POSITIVE).getCompoundDrawables()[0]);
        assertNotNull(dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getCompoundDrawables()[0]);
        assertFalse(activity.isFinishing());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets any work posted by the click handler run before the started activity and
        // dismissal are checked.
        shadowOf(Looper.getMainLooper()).idle();
        // The store intent is read from the activity's shadow because the activity, not the
        // application, starts it.
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store URI is the ProductDetail path followed by the package name given at launch.
        assertEquals("samsungapps://ProductDetail/com.samsung.android.wear.shealth", store.getDataString());
        assertFalse(dialog.isShowing());
        assertTrue(activity.isFinishing());

        // Cancel opens nothing and finishes too.
        activity = startPopup("com.samsung.android.shealthmonitor");
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void badExtrasFinishAtOnce() {
        // Each hand-built intent carries only one of the two extras.
        Intent noPackage = new Intent(app, GalaxyStoreAppInstallPopup.class)
                .putExtra("extra_app_name_resource_id", R.string.app_name_samsung_health);
        Intent noName = new Intent(app, GalaxyStoreAppInstallPopup.class)
                .putExtra("extra_package_name", "com.samsung.android.wear.shealth");
        for (Intent intent : new Intent[] {noPackage, noName}) {
            Activity activity = Robolectric.buildActivity(GalaxyStoreAppInstallPopup.class, intent).setup().get();
            assertTrue(activity.isFinishing());
        }
        // Neither activity created a dialog.
        assertNull(ShadowDialog.getLatestDialog());
    }
}

/*
 * Checks how selection ids from the watch face XML resolve to display names and private
 * complication providers, and that the provider set survives the Intent extras protocol. The name
 * and provider lookups go straight through ComplicationUtil against the Robolectric application's
 * resources. The bundle test fills an Intent with the PrivateComplications add and set helpers and
 * sends it through a Parcel, the way extras cross processes. It then reads every field back with
 * the matching getters and compares it with what went in.
 */
package com.samsung.android.watch.watchface.complication;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Icon;
import android.os.Parcel;

import com.samsung.android.watch.watchface.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ComplicationUtilTest {
    /**
     * The Robolectric application context, so every resource id and string below resolves against
     * this app's own resources.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    private String name(String selectionId) {
        return ComplicationUtil.getComplicationNameFromXmlSelectionId(context, selectionId);
    }

    @Test
    public void namesBySelectionId() {
        assertEquals("Heart rate", name("Complication_HR"));
        assertEquals("Recent apps", name("recentApp"));
        assertEquals("Breathe", name("WF_Exercise_Breathe"));
        assertEquals("Running", name("WF_Exercise_Running"));
        assertEquals("compass", name("compass"));
        // An id with no mapped name and a null id both give the literal "unknown", not null.
        assertEquals("unknown", name("nothing"));
        assertEquals("unknown", name(null));
    }

    @Test
    public void providersBySelectionId() {
        // The package and class name together must equal the public STEPS complication's
        // component, so this private provider names the same component a public complication
        // would.
        PrivateComplicationProvider steps =
                ComplicationUtil.getPrivateComplicationProviderFromXmlSelectionId(context, "WF_Steps");
        assertEquals("WF_Steps", steps.getProviderId());
        assertEquals(PublicComplicationComponentName.getComponentName(PublicComplicationComponentName.Complication.STEPS),
                new ComponentName(steps.getPackageName(), steps.getClassName()));
        assertEquals(context.getString(R.string.compl_name_steps), context.getString(steps.getProviderNameResId()));
        assertEquals(R.drawable.setting_list_ic_step, steps.getIcon().getResId());
        assertEquals(context.getPackageName(), steps.getPackageNameForResource());
        assertNull(steps.getConditional());

        // finedust carries a conditional equal to its own id; the bundle test below lists the same
        // id among the conditional complications.
        PrivateComplicationProvider dust =
                ComplicationUtil.getPrivateComplicationProviderFromXmlSelectionId(context, "finedust");
        assertEquals("finedust", dust.getConditional());
        // x_seconds belongs to a package other than this app's, so a provider's package need not
        // be the watch face's own package.
        assertEquals("com.samsung.android.watch.watchface.chronograph",
                ComplicationUtil.getPrivateComplicationProviderFromXmlSelectionId(context, "x_seconds").getPackageName());
        assertEquals(R.string.compl_name_recent_apps,
                ComplicationUtil.getPrivateComplicationProviderFromXmlSelectionId(context, "recentApp").getProviderNameResId());
        // An id with no provider, or null, gives null, unlike the name lookup, which gives
        // "unknown".
        assertNull(ComplicationUtil.getPrivateComplicationProviderFromXmlSelectionId(context, "nothing"));
        assertNull(ComplicationUtil.getPrivateComplicationProviderFromXmlSelectionId(context, null));
    }

    /** The editor's extras, as they travel in a parcelled Intent. */
    @Test
    public void privateComplicationsBundleProtocol() {
        // The "steps" id resolves to a provider here, alongside the "WF_Steps" form used above.
        PrivateComplicationProvider steps =
                ComplicationUtil.getPrivateComplicationProviderFromXmlSelectionId(context, "steps");
        PrivateComplicationProvider dust =
                ComplicationUtil.getPrivateComplicationProviderFromXmlSelectionId(context, "finedust");
        ComponentName hidden = new ComponentName("p", "p.C");
        Intent intent = PrivateComplications.addPrivateComplicationProvider(new Intent(), steps, dust);
        // The hidden provider is stored together with EMPTY_PUBLIC_COMPLICATION; after the round
        // trip the latter sits at index 1 of the hidden-provider array.
        PrivateComplications.addHiddenPublicComplicationProvider(intent, hidden, PrivateComplications.EMPTY_PUBLIC_COMPLICATION);
        PrivateComplications.addConditionalComplications(intent, "finedust", "bp");
        PrivateComplications.addEmptyProviderString(intent, R.string.compl_name_none, context.getPackageName());
        PrivateComplications.addEmptyProviderIcon(intent, Icon.createWithResource(context, R.drawable.setting_list_ic_none));
        // Nothing is selected until setSelected is called, so isSelected is false on the freshly
        // filled Intent.
        assertFalse(PrivateComplications.isSelected(intent));
        PrivateComplications.setSelected(intent, "steps");

        // Writing and re-reading through a Parcel checks that every extra is parcelable and
        // rebuilt on the other side, not only kept in memory.
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // Reading must start from position 0; after writeToParcel the position sits at the end of
        // the written data.
        parcel.setDataPosition(0);
        Intent read = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        // Providers come back in the order they were added: steps at index 0, finedust at index 1.
        PrivateComplicationProvider[] providers = PrivateComplications.getPrivateComplicationProvider(read);
        assertEquals(2, providers.length);
        for (int i = 0; i < 2; i++) {
            PrivateComplicationProvider in = i == 0 ? steps : dust;
            PrivateComplicationProvider out = providers[i];
            assertEquals(in.getProviderId(), out.getProviderId());
            assertEquals(in.getPackageName(), out.getPackageName());
            assertEquals(in.getClassName(), out.getClassName());
            assertEquals(in.getProviderNameResId(), out.getProviderNameResId());
            assertEquals(in.getAppNameResId(), out.getAppNameResId());
            // Icons are compared by resource id because the rebuilt Icon is a different object
            // from the one written.
            assertEquals(in.getIcon().getResId(), out.getIcon().getResId());
            assertEquals(in.getAppIcon().getResId(), out.getAppIcon().getResId());
            assertEquals(in.getAction(), out.getAction());
            assertEquals(in.getPackageNameForResource(), out.getPackageNameForResource());
            assertEquals(in.getConditional(), out.getConditional());
        }
        assertTrue(PrivateComplications.isSelected(read));
        assertEquals("steps", PrivateComplications.getSelected(read));
        // getSelected reads the same value from the Intent or from its extras Bundle.
        assertEquals("steps", PrivateComplications.getSelected(read.getExtras()));
        // The raw extra keys are read directly, so these key strings are part of the protocol the
        // receiving side depends on.
        assertArrayEquals(new String[] {"finedust", "bp"},
                read.getStringArrayExtra("com.samsung.android.watch.watchface.CONDITIONAL_COMPLICATIONS"));
        assertEquals(PrivateComplications.EMPTY_PUBLIC_COMPLICATION, read.getParcelableArrayExtra(
                "com.samsung.android.watch.watchface.HIDDEN_PUBLIC_COMPLICATION_PROVIDERS")[1]);
        // An Intent without the providers extra gives null, not an empty array.
        assertNull(PrivateComplications.getPrivateComplicationProvider(new Intent()));
    }
}

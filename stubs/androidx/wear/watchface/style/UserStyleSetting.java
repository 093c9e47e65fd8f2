// Stand-in for the Wear OS watch-face host library (androidx.wear.watchface.style), written from this project's calls.
package androidx.wear.watchface.style;

import java.util.Collection;

/**
 * One setting of the user style and the layers it affects.
 */
public abstract class UserStyleSetting {
    UserStyleSetting(Collection<WatchFaceLayer> affectedLayers) {
    }

    /**
     * A setting whose value is bytes of the face's own meaning.
     */
    public static class CustomValueUserStyleSetting extends UserStyleSetting {
        public CustomValueUserStyleSetting(Collection<WatchFaceLayer> affectedLayers,
                                           byte[] defaultValue) {
            super(affectedLayers);
        }
    }
}

// Stand-in for the Wear OS watch-face host library (androidx.wear.watchface.style), written from this project's calls.
package androidx.wear.watchface.style;

import java.util.List;

/**
 * The settings a user may style.
 */
public class UserStyleSchema {
    public UserStyleSchema(List<UserStyleSetting> userStyleSettings) {
    }
}

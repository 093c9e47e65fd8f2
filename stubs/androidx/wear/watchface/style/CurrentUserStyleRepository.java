// Stand-in for the Wear OS watch-face host library (androidx.wear.watchface.style), written from this project's calls.
package androidx.wear.watchface.style;

/**
 * The face's current user style; the host stand-in keeps none of it.
 */
public class CurrentUserStyleRepository {
    public CurrentUserStyleRepository(UserStyleSchema schema) {
    }
}

// Stand-in for the Wear OS watch-face host library (androidx.wear.watchface.style), written from this project's calls.
package androidx.wear.watchface.style;

/**
 * Holds the face's user style schema.
 */
public class CurrentUserStyleRepository {
    private final UserStyleSchema mSchema;

    public CurrentUserStyleRepository(UserStyleSchema schema) {
        mSchema = schema;
    }
}

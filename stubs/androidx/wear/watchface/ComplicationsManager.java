// Stand-in for the Wear OS watch-face host library (androidx.wear), written from this project's calls.
package androidx.wear.watchface;

import androidx.wear.watchface.style.CurrentUserStyleRepository;

import java.util.ArrayList;
import java.util.Collection;

/**
 * The face's complication slots, under its user style.
 */
public class ComplicationsManager {
    private final ArrayList<Complication> mComplications;
    private final CurrentUserStyleRepository mUserStyleRepository;

    public ComplicationsManager(Collection<Complication> complications,
                                CurrentUserStyleRepository userStyleRepository) {
        mComplications = new ArrayList<>(complications);
        mUserStyleRepository = userStyleRepository;
    }
}

// Stand-in for the Wear OS watch-face host library (androidx.wear), written from this project's calls.
package androidx.wear.watchface;

import androidx.wear.watchface.style.CurrentUserStyleRepository;

import java.util.Collection;

/**
 * The face's complication slots, under its user style.
 */
public class ComplicationsManager {
    public ComplicationsManager(Collection<Complication> complications,
                                CurrentUserStyleRepository userStyleRepository) {
    }
}

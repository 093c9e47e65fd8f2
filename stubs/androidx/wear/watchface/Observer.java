// Stand-in for the Wear OS watch-face host library (androidx.wear), written from this project's calls.
package androidx.wear.watchface;

/**
 * Receives each new value of an {@link ObservableWatchData}.
 */
public interface Observer<T> {
    void onChanged(T value);
}

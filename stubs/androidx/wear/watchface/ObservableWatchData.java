// Stand-in for the Wear OS watch-face host library (androidx.wear), written from this project's calls.
package androidx.wear.watchface;

import java.util.ArrayList;

/**
 * A value the host sets; every observer gets each change. An observer added while a value is set
 * gets that value at once.
 */
public class ObservableWatchData<T> {
    private T mValue;
    private boolean mHasValue = false;
    private final ArrayList<Observer<T>> mObservers = new ArrayList<>();

    public void addObserver(Observer<T> observer) {
        mObservers.add(observer);
        if (mHasValue) {
            observer.onChanged(mValue);
        }
    }

    public void removeObserver(Observer<T> observer) {
        mObservers.remove(observer);
    }

    public T getValueOr(T defaultValue) {
        return mHasValue ? mValue : defaultValue;
    }

    /**
     * Host side: sets the value and tells every observer when it changed.
     */
    public void setValue(T value) {
        if (mHasValue && (mValue == null ? value == null : mValue.equals(value))) {
            return;
        }
        mValue = value;
        mHasValue = true;
        for (Observer<T> observer : new ArrayList<>(mObservers)) {
            observer.onChanged(value);
        }
    }
}

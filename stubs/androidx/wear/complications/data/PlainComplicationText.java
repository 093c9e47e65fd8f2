// Stand-in for the Wear OS complications library (androidx.wear.complications.data), written from this project's calls.
package androidx.wear.complications.data;

/**
 * A fixed complication text.
 */
public class PlainComplicationText {
    private final CharSequence mText;

    private PlainComplicationText(CharSequence text) {
        mText = text;
    }

    @Override
    public String toString() {
        return mText.toString();
    }

    public static class Builder {
        private final CharSequence mText;

        public Builder(CharSequence text) {
            mText = text;
        }

        public PlainComplicationText build() {
            return new PlainComplicationText(mText);
        }
    }
}

// Stand-in for the Wear OS watch-face host library (androidx.wear), written from this project's calls.
package androidx.wear.watchface;

import android.app.PendingIntent;
import android.graphics.Rect;

import androidx.wear.complications.data.PlainComplicationText;

/**
 * A screen-reader label: its text, the screen area it describes and the action for that area.
 */
public class ContentDescriptionLabel {
    private final PlainComplicationText mText;
    private final Rect mBounds;
    private final PendingIntent mTapAction;

    public ContentDescriptionLabel(PlainComplicationText text, Rect bounds, PendingIntent tapAction) {
        mText = text;
        mBounds = bounds;
        mTapAction = tapAction;
    }

    public PlainComplicationText getText() {
        return mText;
    }

    public Rect getBounds() {
        return mBounds;
    }

    public PendingIntent getTapAction() {
        return mTapAction;
    }

    @Override
    public String toString() {
        return "ContentDescriptionLabel(" + mText + ", " + mBounds + ")";
    }
}

// Stand-in for the Wear OS watch-face host library (androidx.wear), written from this project's calls.
package androidx.wear.watchface;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.icu.util.Calendar;

import androidx.wear.complications.data.ComplicationData;

/**
 * Draws one complication onto the face's canvas.
 */
public interface CanvasComplication {
    void render(Canvas canvas, Rect bounds, Calendar calendar, RenderParameters renderParameters);

    void onAttach(Complication complication);

    ComplicationData getData();

    void loadData(ComplicationData complicationData, boolean loadDrawablesAsynchronous);

    boolean isHighlighted();

    void setIsHighlighted(boolean highlighted);

    void drawHighlight(Canvas canvas, Rect bounds, int boundsType, Calendar calendar, int color);
}

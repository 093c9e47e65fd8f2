// Stand-in for the Wear OS complications library (androidx.wear.complications.data), written from this project's calls.
package androidx.wear.complications.data;

/**
 * A complication with nothing to show.
 */
public class EmptyComplicationData extends ComplicationData {
}

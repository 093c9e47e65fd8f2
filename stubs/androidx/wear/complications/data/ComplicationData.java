// Stand-in for the Wear OS complications library (androidx.wear.complications.data), written from this project's calls.
package androidx.wear.complications.data;

/**
 * Data a complication shows.
 */
public abstract class ComplicationData {
}

// Stand-in for the Wear OS watch-face host library (androidx.wear), written from this project's calls.
package androidx.wear.watchface;

/**
 * A complication slot of the watch face.
 */
public class Complication {
}

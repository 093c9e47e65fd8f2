// Stand-in for the Wear OS watch-face host library (androidx.wear.watchface.style), written from this project's calls.
package androidx.wear.watchface.style;

/**
 * The layers a watch face draws in.
 */
public enum WatchFaceLayer {
    BASE,
    COMPLICATIONS,
    COMPLICATIONS_OVERLAY
}

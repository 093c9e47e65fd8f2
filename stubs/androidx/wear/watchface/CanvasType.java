// Stand-in for the Wear OS watch-face host library (androidx.wear), written from this project's calls.
package androidx.wear.watchface;

/**
 * Kinds of canvas a {@link Renderer.CanvasRenderer} may ask for.
 */
public final class CanvasType {
    public static final int HARDWARE = 1;

    private CanvasType() {
    }
}

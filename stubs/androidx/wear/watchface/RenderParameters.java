// Stand-in for the Wear OS watch-face host library (androidx.wear), written from this project's calls.
package androidx.wear.watchface;

/**
 * What the host asks a frame to draw.
 */
public class RenderParameters {
}

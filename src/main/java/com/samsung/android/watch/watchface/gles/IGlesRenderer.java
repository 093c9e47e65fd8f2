package com.samsung.android.watch.watchface.gles;

/**
 * A part of a GLES watch face that draws with GLES20 on the GL thread of the renderer holding it.
 * The holder calls create() once, onGlContextCreated() and onGlSurfaceCreated() when the GL context
 * and surface are ready, render() for each frame and destroy() at the end.
 */
public interface IGlesRenderer {

    /**
     * Told by a renderer that it has something new to draw, so its holder can request a frame.
     */
    interface UpdateListener {
        void onGlesRendererUpdated();
    }

    void create();

    /**
     * Releases what the renderer holds, GL objects included.
     */
    void destroy();

    void setUpdateListener(UpdateListener updateListener);

    /**
     * Called on the GL thread once the GL context is current; GL objects are made here.
     */
    void onGlContextCreated();

    void onGlSurfaceCreated(int width, int height);

    /**
     * Draws one frame on the GL thread.
     */
    void render();

    /**
     * Brings the content the renderer draws from up to date before a render.
     */
    void updateTexture();
}

/*
 * Draws a Watchface through a hardware canvas into a Surface backed by an external texture, then
 * on the GL thread maps that texture onto a full-screen quad. onGlContextCreated must run first:
 * it builds the program, quad, view matrix, texture and Surface, and only then registers for face
 * updates. An update request posts a message to the main looper, where the face is drawn into the
 * Surface; the resulting frame-available callback sets a flag and notifies the update listener,
 * and the next render latches the new frame before drawing. Both stages merge repeated requests
 * through a boolean flag.
 */
package com.samsung.android.watch.watchface;

import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Surface;

import com.samsung.android.watch.watchface.gles.Gles2TexturedTriangleList;
import com.samsung.android.watch.watchface.gles.GlesNativeTexture;
import com.samsung.android.watch.watchface.gles.IGlesRenderer;

/**
 * GlesCanvasWatchfaceRenderer for drawing watchface to Gles Texture on Gles Thread
 *
 */
public class GlesCanvasWatchfaceRenderer implements IGlesRenderer, IWatchfaceUpdateListener,
        SurfaceTexture.OnFrameAvailableListener {

    private static final int MESSAGE_UPDATE_TEXTURE = 1;
    private static final float EYE_Z = -2f;

    private float[] projectionMatrix = new float[16];
    private float[] viewMatrix = new float[16];
    private float[] modelMatrix = new float[16];
    private float[] vpMatrix = new float[16];
    private float[] mvpMatrix = new float[16];

    //texture
    private GlesNativeTexture watchfaceTexture;
    private Gles2TexturedTriangleList watchfaceTriangles;
    private Gles2TexturedTriangleList.Program watchfaceTextureProgram;
    /**
     * Set when the SurfaceTexture reports a new frame and cleared when render latches it.
     */
    private boolean invalidateTexture = false;

    private Handler mUpdateTextureHandler;

    private Watchface watchface;
    private IGlesRenderer.UpdateListener updateListener;

    /**
     * True while a face redraw is pending; it merges repeated update requests into one posted
     * message.
     */
    private boolean mInvalidateCanvas = false;

    private int mWidth;
    private int mHeight;
    private Surface surface;

    public GlesCanvasWatchfaceRenderer(Watchface watchface, IGlesRenderer.UpdateListener updateListener,int width, int height) {
        this.watchface = watchface;
        this.updateListener = updateListener;
        mWidth = width;
        mHeight = height;
        // Bound to the main looper, so drawing the face into the Surface happens on the main
        // thread, not the GL thread.
        mUpdateTextureHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if(msg.what==MESSAGE_UPDATE_TEXTURE) {
                    onUpdateTexture();
                }
            }
        };
    }

    @Override
    public void destroy() {
        // Leaving this true stops onNeedToUpdate from posting further redraw messages after
        // destroy.
        mInvalidateCanvas = true;
        mUpdateTextureHandler.removeMessages(MESSAGE_UPDATE_TEXTURE);
        if(watchfaceTextureProgram!=null) {
            //program delete
            watchfaceTextureProgram.release();
            watchfaceTextureProgram = null;
        }
        if(watchfaceTexture!=null) {
            watchfaceTexture.destroy();
            watchfaceTexture = null;
        }
        if(surface!=null) {
            surface.release();
            surface = null;
        }
    }

    @Override
    public void create() {

    }

    @Override
    public void setUpdateListener(UpdateListener updateListener) {
        this.updateListener = updateListener;
    }

    @Override
    public void onGlContextCreated() {
        //Create Program
        watchfaceTextureProgram = new Gles2TexturedTriangleList.ExternalTextureProgram();
        //create Mesh
        watchfaceTriangles = createComplicationQuad(watchfaceTextureProgram, -1.0f, -1.0f, 2.0f, 2.0f);

        //ViewMatrix setting (Always be static)
        Matrix.setLookAtM(viewMatrix, 0, 0, 0, EYE_Z, 0f, 0f, 0f, 0f, 1f, 0f);

        //create Texture
        watchfaceTexture = new GlesNativeTexture(this, mWidth, mHeight, GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
        // The Surface wraps the texture's SurfaceTexture, so each canvas posted to it becomes a
        // new texture frame.
        surface = new Surface(watchfaceTexture.getSurfaceTexture());

        // Registered last, so onNeedToUpdate cannot lead to onUpdateTexture before the Surface
        // exists.
        watchface.setWatchfaceUpdateListener(this);
    }

    @Override
    public void onGlSurfaceCreated(int width, int height) {
        float ratio = (float)width/height;
        // With the near plane at 2, the eye 2 units from the quad and top and bottom at plus and
        // minus 1, the quad fills the view height; for a 450 by 450 surface the ratio is 1, so it
        // fills the width too.
        Matrix.frustumM(projectionMatrix, 0, -ratio, ratio, -1, 1, 2, 7);
        Matrix.multiplyMM(vpMatrix, 0, projectionMatrix, 0, viewMatrix, 0);
    }

    private Gles2TexturedTriangleList createComplicationQuad(Gles2TexturedTriangleList.Program program,
                                                             float y, float x, float height, float width) {
        float left = x + 0.0f;
        float bottom = y + 0.0f;
        float right = x + width;
        float top = y + height;

        final float[] vertexArray = new float[] {
                // lower left
                left,  bottom,  0f,
                left,  top,     0f,
                right, bottom,  0f,

                // upper right
                left,   top,    0f,
                right,  bottom, 0f,
                right,  top,    0f,
        };
        // u runs from 1 at world left to 0 at world right, which cancels the x mirroring of the
        // view from -z; v is 0 at the top edge and 1 at the bottom.
        float leftUV = 1f;
        float bottomUV = 1f;
        float rightUV = 0f;
        float topUV = 0f;

        final float[] textureCoordinateArray = new float[] {
                // lower left
                leftUV, bottomUV,
                leftUV, topUV,
                rightUV, bottomUV,

                // upper right
                leftUV, topUV,
                rightUV, bottomUV,
                rightUV, topUV,
        };

        return new Gles2TexturedTriangleList(program, vertexArray, textureCoordinateArray);
    }


    @Override
    public void render() {
        // The texture is refreshed only when a frame has arrived; the flag is cleared first so the
        // next frame can notify again.
        if(invalidateTexture) {
            invalidateTexture = false;
            watchfaceTexture.updateTexture();
        }
        watchfaceTextureProgram.bindProgramAndAttribs();
        watchfaceTexture.bind();
        watchfaceTriangles.draw(vpMatrix);
        watchfaceTextureProgram.unbindAttribs();
    }

    @Override
    public void onNeedToUpdate() {
        if(!mInvalidateCanvas) {
            mInvalidateCanvas = true;
            mUpdateTextureHandler.sendEmptyMessage(MESSAGE_UPDATE_TEXTURE);
        }
    }

    @Override
    public void updateTexture() {
        // Draws any pending redraw at once on the calling thread instead of waiting for the posted
        // message.
        onUpdateTexture();
    }

    private void onUpdateTexture() {
        if(mInvalidateCanvas) {
            mInvalidateCanvas = false;
            // Posting the canvas queues a frame to the SurfaceTexture, which later calls
            // onFrameAvailable.
            Canvas canvas = surface.lockHardwareCanvas();
            watchface.draw(canvas);
            surface.unlockCanvasAndPost(canvas);
        }
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // Only the first frame since the last render notifies the listener; render clears the
        // flag.
        if(!invalidateTexture) {
            invalidateTexture = true;
            updateListener.onGlesRendererUpdated();
        }
    }
}

package com.samsung.android.watch.watchface.gles;

import android.graphics.SurfaceTexture;
import android.opengl.GLES20;

/**
 * A GL texture fed by a SurfaceTexture: frames posted to a Surface made from getSurfaceTexture()
 * become the texture's content once updateTexture() latches them. Made and used on the GL thread.
 */
public class GlesNativeTexture {
    private final int mTextureTarget;
    private final int[] mTextureId = new int[1];
    private SurfaceTexture mSurfaceTexture;

    public GlesNativeTexture(SurfaceTexture.OnFrameAvailableListener listener, int width, int height,
                             int textureTarget) {
        mTextureTarget = textureTarget;
        GLES20.glGenTextures(1, mTextureId, 0);
        GLES20.glBindTexture(mTextureTarget, mTextureId[0]);
        GLES20.glTexParameteri(mTextureTarget, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(mTextureTarget, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(mTextureTarget, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(mTextureTarget, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glBindTexture(mTextureTarget, 0);

        mSurfaceTexture = new SurfaceTexture(mTextureId[0]);
        mSurfaceTexture.setDefaultBufferSize(width, height);
        mSurfaceTexture.setOnFrameAvailableListener(listener);
    }

    public SurfaceTexture getSurfaceTexture() {
        return mSurfaceTexture;
    }

    /**
     * Latches the newest frame posted to the SurfaceTexture into the texture.
     */
    public void updateTexture() {
        mSurfaceTexture.updateTexImage();
    }

    /**
     * Binds the texture to texture unit 0, the unit the programs sample.
     */
    public void bind() {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(mTextureTarget, mTextureId[0]);
    }

    public void destroy() {
        if (mSurfaceTexture != null) {
            mSurfaceTexture.setOnFrameAvailableListener(null);
            mSurfaceTexture.release();
            mSurfaceTexture = null;
        }
        GLES20.glDeleteTextures(1, mTextureId, 0);
    }
}

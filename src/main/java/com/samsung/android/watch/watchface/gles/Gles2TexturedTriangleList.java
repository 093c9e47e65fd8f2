package com.samsung.android.watch.watchface.gles;

import android.opengl.GLES20;

import com.samsung.android.watch.watchface.util.WFLog;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Textured triangles drawn with GLES20: three floats (x, y, z) per vertex and two (u, v) per
 * texture coordinate, three vertices per triangle. The caller binds the program and the texture
 * around draw().
 */
public class Gles2TexturedTriangleList {
    private static final String TAG = "Gles2TexturedTriangleList";
    private static final int COORDS_PER_VERTEX = 3;
    private static final int TEXTURE_COORDS_PER_VERTEX = 2;
    private static final int BYTES_PER_FLOAT = 4;

    private final Program mProgram;
    private final FloatBuffer mVertexBuffer;
    private final FloatBuffer mTextureCoordinateBuffer;
    private final int mVertexCount;

    public Gles2TexturedTriangleList(Program program, float[] vertexArray, float[] textureCoordinateArray) {
        mProgram = program;
        mVertexBuffer = toFloatBuffer(vertexArray);
        mTextureCoordinateBuffer = toFloatBuffer(textureCoordinateArray);
        mVertexCount = vertexArray.length / COORDS_PER_VERTEX;
    }

    private static FloatBuffer toFloatBuffer(float[] array) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(array.length * BYTES_PER_FLOAT)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(array).position(0);
        return buffer;
    }

    /**
     * Draws the triangles with the given model-view-projection matrix. The program must be bound
     * with bindProgramAndAttribs() and the texture bound to unit 0.
     */
    public void draw(float[] mvpMatrix) {
        GLES20.glUniformMatrix4fv(mProgram.mMvpMatrixHandle, 1, false, mvpMatrix, 0);
        GLES20.glUniform1i(mProgram.mTextureHandle, 0);
        GLES20.glVertexAttribPointer(mProgram.mPositionHandle, COORDS_PER_VERTEX, GLES20.GL_FLOAT,
                false, 0, mVertexBuffer);
        GLES20.glVertexAttribPointer(mProgram.mTextureCoordinateHandle, TEXTURE_COORDS_PER_VERTEX,
                GLES20.GL_FLOAT, false, 0, mTextureCoordinateBuffer);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, mVertexCount);
    }

    /**
     * A linked GL program with attributes aPosition, aTextureCoordinate and uniforms uMvpMatrix,
     * uTexture. Made on the GL thread.
     */
    public static class Program {
        private int mProgramId;
        private final int mPositionHandle;
        private final int mTextureCoordinateHandle;
        private final int mMvpMatrixHandle;
        private final int mTextureHandle;

        protected Program(String vertexShaderCode, String fragmentShaderCode) {
            int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexShaderCode);
            int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentShaderCode);
            mProgramId = GLES20.glCreateProgram();
            GLES20.glAttachShader(mProgramId, vertexShader);
            GLES20.glAttachShader(mProgramId, fragmentShader);
            GLES20.glLinkProgram(mProgramId);
            // The linked program keeps the shaders it needs; these handles are no longer used.
            GLES20.glDeleteShader(vertexShader);
            GLES20.glDeleteShader(fragmentShader);

            int[] status = new int[1];
            GLES20.glGetProgramiv(mProgramId, GLES20.GL_LINK_STATUS, status, 0);
            if (status[0] == 0) {
                String log = GLES20.glGetProgramInfoLog(mProgramId);
                GLES20.glDeleteProgram(mProgramId);
                throw new IllegalStateException("GL program link failed: " + log);
            }
            mPositionHandle = GLES20.glGetAttribLocation(mProgramId, "aPosition");
            mTextureCoordinateHandle = GLES20.glGetAttribLocation(mProgramId, "aTextureCoordinate");
            mMvpMatrixHandle = GLES20.glGetUniformLocation(mProgramId, "uMvpMatrix");
            mTextureHandle = GLES20.glGetUniformLocation(mProgramId, "uTexture");
        }

        private static int loadShader(int type, String code) {
            int shader = GLES20.glCreateShader(type);
            GLES20.glShaderSource(shader, code);
            GLES20.glCompileShader(shader);
            int[] status = new int[1];
            GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
            if (status[0] == 0) {
                // The failed shader makes the link fail, which is reported there.
                WFLog.e(TAG, "shader compile failed: " + GLES20.glGetShaderInfoLog(shader));
            }
            return shader;
        }

        /**
         * Uses the program and enables its two vertex attributes.
         */
        public void bindProgramAndAttribs() {
            GLES20.glUseProgram(mProgramId);
            GLES20.glEnableVertexAttribArray(mPositionHandle);
            GLES20.glEnableVertexAttribArray(mTextureCoordinateHandle);
        }

        public void unbindAttribs() {
            GLES20.glDisableVertexAttribArray(mPositionHandle);
            GLES20.glDisableVertexAttribArray(mTextureCoordinateHandle);
        }

        public void release() {
            if (mProgramId != 0) {
                GLES20.glDeleteProgram(mProgramId);
                mProgramId = 0;
            }
        }
    }

    /**
     * Samples an external OES texture, such as one fed by a SurfaceTexture (GlesNativeTexture with
     * GLES11Ext.GL_TEXTURE_EXTERNAL_OES).
     */
    public static class ExternalTextureProgram extends Program {
        private static final String VERTEX_SHADER =
                "uniform mat4 uMvpMatrix;\n"
                + "attribute vec4 aPosition;\n"
                + "attribute vec2 aTextureCoordinate;\n"
                + "varying vec2 vTextureCoordinate;\n"
                + "void main() {\n"
                + "    gl_Position = uMvpMatrix * aPosition;\n"
                + "    vTextureCoordinate = aTextureCoordinate;\n"
                + "}\n";
        private static final String FRAGMENT_SHADER =
                "#extension GL_OES_EGL_image_external : require\n"
                + "precision mediump float;\n"
                + "uniform samplerExternalOES uTexture;\n"
                + "varying vec2 vTextureCoordinate;\n"
                + "void main() {\n"
                + "    gl_FragColor = texture2D(uTexture, vTextureCoordinate);\n"
                + "}\n";

        public ExternalTextureProgram() {
            super(VERTEX_SHADER, FRAGMENT_SHADER);
        }
    }
}

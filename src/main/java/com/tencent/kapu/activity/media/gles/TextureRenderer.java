/*
 * Compiles a fixed pair of shaders in the constructor, so the renderer must be built, used and
 * released on a thread with a current GLES 2.0 context. createTexture makes the external texture
 * that receives frames. For each frame, draw takes that texture and its 4x4 texture matrix and
 * fills a full-screen quad, transformed by the projection from setProjection, which is identity
 * until set. release frees the program, and deleteTexture frees one texture made by createTexture.
 */
package com.tencent.kapu.activity.media.gles;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/** Draws a camera (external OES) texture over the whole viewport with GLES 2.0. */
public class TextureRenderer {

    /**
     * The texture matrix is applied to every texture coordinate, so the caller's matrix can flip
     * or crop the frame without changing the quad.
     */
    private static final String VERTEX_SHADER = "uniform mat4 uMVPMatrix;\n"
            + "uniform mat4 uTexMatrix;\n"
            + "attribute highp vec4 aPosition;\n"
            + "attribute highp vec4 aTextureCoord;\n"
            + "varying highp vec2 vTextureCoord;\n"
            + "void main() {\n"
            + "  gl_Position = uMVPMatrix * aPosition;\n"
            + "  vTextureCoord = (uTexMatrix * aTextureCoord).xy;\n"
            + "}\n";
    /**
     * External OES textures need the extension line and samplerExternalOES; a plain sampler2D
     * cannot read them.
     */
    private static final String FRAGMENT_SHADER = "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\n"
            + "uniform samplerExternalOES sTexture;\n"
            + "varying highp vec2 vTextureCoord;\n"
            + "void main() {\n"
            + "  gl_FragColor = texture2D(sTexture, vTextureCoord);\n"
            + "}\n";
    /**
     * Four x,y corners in strip order (top right, top left, bottom right, bottom left) cover clip
     * space from -1 to 1. With the identity projection, their two triangles fill the viewport.
     */
    private static final float[] VERTICES = {1.0f, 1.0f, -1.0f, 1.0f, 1.0f, -1.0f, -1.0f, -1.0f};
    /**
     * Each texture corner matches the vertex at the same index, mapping clip -1..1 onto texture
     * 0..1: vertex (1,1) takes (1,1) and vertex (-1,-1) takes (0,0).
     */
    private static final float[] TEXCOORDS = {1.0f, 1.0f, 0.0f, 1.0f, 1.0f, 0.0f, 0.0f, 0.0f};

    private final FloatBuffer vertices = toBuffer(VERTICES);
    private final FloatBuffer texCoords = toBuffer(TEXCOORDS);
    /**
     * The matrix is set to identity in the constructor, so draw fills the viewport until
     * setProjection is called.
     */
    private final float[] mvpMatrix = new float[16];
    private int program;
    private final int positionLoc;
    private final int texCoordLoc;
    private final int mvpMatrixLoc;
    private final int texMatrixLoc;

    public TextureRenderer() {
        Matrix.setIdentityM(mvpMatrix, 0);
        program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
        GLES20.glAttachShader(program, loadShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
        GLES20.glLinkProgram(program);
        positionLoc = GLES20.glGetAttribLocation(program, "aPosition");
        texCoordLoc = GLES20.glGetAttribLocation(program, "aTextureCoord");
        mvpMatrixLoc = GLES20.glGetUniformLocation(program, "uMVPMatrix");
        texMatrixLoc = GLES20.glGetUniformLocation(program, "uTexMatrix");
    }

    public static int createTexture() {
        int[] tex = new int[1];
        GLES20.glGenTextures(1, tex, 0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, tex[0]);
        // Linear filtering and edge clamping are set because external textures support neither
        // mipmaps nor repeat wrapping.
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        return tex[0];
    }

    public static void deleteTexture(int textureId) {
        GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
    }

    public void setProjection(float[] matrix, int offset) {
        // Copies 16 floats starting at offset, so matrix must hold at least offset + 16 values;
        // the caller's array is not kept.
        System.arraycopy(matrix, offset, mvpMatrix, 0, 16);
    }

    public void draw(int textureId, float[] texMatrix) {
        GLES20.glUseProgram(program);
        GLES20.glUniformMatrix4fv(mvpMatrixLoc, 1, false, mvpMatrix, 0);
        GLES20.glUniformMatrix4fv(texMatrixLoc, 1, false, texMatrix, 0);
        GLES20.glEnableVertexAttribArray(positionLoc);
        // A stride of 8 bytes is two floats of four bytes each, matching the two components read
        // per vertex.
        GLES20.glVertexAttribPointer(positionLoc, 2, GLES20.GL_FLOAT, false, 8, vertices);
        GLES20.glEnableVertexAttribArray(texCoordLoc);
        GLES20.glVertexAttribPointer(texCoordLoc, 2, GLES20.GL_FLOAT, false, 8, texCoords);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        // The texture and the program are unbound after drawing, so later GL code starts with
        // neither bound.
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
        GLES20.glUseProgram(0);
    }

    public void release() {
        // A program id of 0 marks a released renderer, so a second release deletes nothing.
        if (program != 0) {
            GLES20.glDeleteProgram(program);
            program = 0;
        }
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    private static FloatBuffer toBuffer(float[] values) {
        // GL reads client arrays from direct memory in native byte order. The position is reset to
        // 0 after put so that reading starts at the first float.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }
}

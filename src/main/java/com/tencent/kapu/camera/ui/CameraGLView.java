/*
 * Shows the camera preview through OpenGL ES 2.0 and can feed the same frames to a video encoder.
 * The renderer runs on the GLSurfaceView's GL thread and creates an external texture wrapped in a
 * SurfaceTexture, which callers get through getSurfaceTexture. onFrameAvailable sets a flag, and
 * the next onDrawFrame latches the image, draws it and hands every second frame to the encoder.
 * setVideoEncoder and surfaceDestroyed queue their work onto the GL thread, and the renderer's
 * monitor guards the encoder reference.
 */
package com.tencent.kapu.camera.ui;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;

import com.tencent.kapu.activity.record.encoder.VideoEncoder;
import com.tencent.kapu.activity.media.gles.TextureRenderer;

import java.lang.ref.WeakReference;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/** 用于显示Camera预览画面的View
 * 使用SurfaceTexture接收预览帧，通过Renderer来进行绘制（显示） */
public final class CameraGLView extends GLSurfaceView {

    private final CameraSurfaceRenderer renderer;
    private boolean surfaceReady;
    private int frameIndex = 0;
    public CameraGLView(final Context context) {
        this(context, null, 0);
    }

    public CameraGLView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CameraGLView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs);

        Log.v("CameraGLView", "CameraGLView:");
        renderer = new CameraSurfaceRenderer(this);
        setEGLContextClientVersion(2);            // GLES 2.0
        setRenderer(renderer);
    }

    @Override
    public void onResume() {
        Log.v("CameraGLView", "onResume:");
        super.onResume();
        if (surfaceReady) {
            // ignore
        }
    }

    @Override
    public void onPause() {
        Log.v("CameraGLView", "onPause:");

        super.onPause();
    }

    public SurfaceTexture getSurfaceTexture() {
        Log.v("CameraGLView", "getSurfaceTexture:");
        // Returns null until onSurfaceCreated has run on the GL thread, and again after
        // releaseResources.
        return renderer != null ? renderer.surfaceTexture : null;
    }

    @Override
    public void surfaceDestroyed(final SurfaceHolder holder) {
        Log.v("CameraGLView", "surfaceDestroyed:");
        surfaceReady = false;

        // GL objects must be deleted on the thread that owns the context, so the release is queued
        // to the GL thread before the superclass handles the lost surface.
        queueEvent(new Runnable() {
            @Override
            public void run() {
                renderer.releaseResources();
            }
        });

        super.surfaceDestroyed(holder);
    }

    private synchronized void onViewSizeChanged(final int width, final int height) {
    }

    public void setVideoEncoder(final VideoEncoder encoder) {
        Log.v("CameraGLView", "setVideoEncoder:tex_id=" + renderer.textureId + ",encoder=" + encoder);
        queueEvent(new Runnable() {
            @Override
            public void run() {
                // Runs on the GL thread so eglGetCurrentContext returns this view's context and
                // the encoder can use the preview texture; locking the renderer matches the lock
                // in onDrawFrame, and passing null stops encoding.
                synchronized (renderer) {
                    if (encoder != null) {
                        encoder.prepare(
                                EGL14.eglGetCurrentContext(),
                                renderer.textureId);
                    }
                    renderer.videoEncoder = encoder;
                }
            }
        });
    }

    /**
     * レンダリング用のレンダラークラス
     */
    private static final class CameraSurfaceRenderer implements SurfaceTexture.OnFrameAvailableListener , GLSurfaceView.Renderer {
        /**
         * Weak so the renderer does not keep the view alive.
         */
        private final WeakReference<CameraGLView> viewRef;

        private SurfaceTexture surfaceTexture;
        private int textureId;
        private final float[] texMatrix = new float[16];
        private final float[] projMatrix = new float[16];
        private VideoEncoder videoEncoder;

        private TextureRenderer textureDrawer;

        public CameraSurfaceRenderer(final CameraGLView view) {
            Log.v("CameraGLView", "CameraSurfaceRenderer:");
            viewRef = new WeakReference<CameraGLView>(view);
            Matrix.setIdentityM(projMatrix, 0);
        }

        @Override
        public void onSurfaceCreated(final GL10 unused, final EGLConfig config) {
            Log.v("CameraGLView", "onSurfaceCreated:");

            final String extensions = GLES20.glGetString(GLES20.GL_EXTENSIONS);
            // Fails at once on devices without external-texture support, which the camera
            // SurfaceTexture needs.
            if (!extensions.contains("OES_EGL_image_external"))
                throw new RuntimeException("This system does not support OES_EGL_image_external.");
            textureId = TextureRenderer.createTexture();
            surfaceTexture = new SurfaceTexture(textureId);
            surfaceTexture.setOnFrameAvailableListener(this);
            // The clear color, opaque yellow, fills any area the texture draw leaves uncovered.
            GLES20.glClearColor(1.0f, 1.0f, 0.0f, 1.0f);

            final CameraGLView view = viewRef.get();
            if (view != null)
                view.surfaceReady = true;

            textureDrawer = new TextureRenderer();
            textureDrawer.setProjection(projMatrix, 0);
        }

        @Override
        public void onSurfaceChanged(final GL10 unused, final int width, final int height) {
            Log.v("CameraGLView", String.format("onSurfaceChanged:(%d,%d)", width, height));
            if (width == 0 || height == 0) return;
            final CameraGLView view = viewRef.get();
            if (view != null)
                view.onViewSizeChanged(width, height);
        }

        public void releaseResources() {
            Log.v("CameraGLView", "onSurfaceDestroyed:");
            if (textureDrawer != null) {
                textureDrawer.release();
                // Nulling the drawer makes later onDrawFrame calls return at once.
                textureDrawer = null;
            }
            if (surfaceTexture != null) {
                surfaceTexture.release();
                surfaceTexture = null;
            }
            TextureRenderer.deleteTexture(textureId);
        }

        @Override
        public void onDrawFrame(final GL10 unused) {
            if (textureDrawer == null) return;
            GLES20.glClear(GL10.GL_COLOR_BUFFER_BIT);

            if (frameAvailable) {
                // Clearing the flag before updateTexImage means a frame signalled during the
                // update still triggers another update on the next draw.
                frameAvailable = false;
                if (surfaceTexture != null) {
                    surfaceTexture.updateTexImage();
                    surfaceTexture.getTransformMatrix(texMatrix);
                }
            }
            // Without a new frame, texMatrix keeps its last value and the texture still holds the
            // last image, so the same picture is drawn again.
            if (textureDrawer != null) {
                textureDrawer.draw(textureId, texMatrix);
            }

            // only every second frame is passed to the encoder
            encodeNextFrame = !encodeNextFrame;
            // Starting from true, the first toggle yields false: frames 1, 3, 5 are skipped and
            // frames 2, 4, 6 are encoded.
            if (encodeNextFrame) {
                synchronized (CameraSurfaceRenderer.this) {
                    if (videoEncoder != null) {
                        videoEncoder.encodeFrame(texMatrix, projMatrix);
                    }
                }
            }
        }

        private boolean encodeNextFrame = true;
        /**
         * Volatile because onFrameAvailable may be called on a thread other than the GL thread.
         */
        private volatile boolean frameAvailable = false;

        @Override
        public void onFrameAvailable(final SurfaceTexture st) {
            frameAvailable = true;
        }

    }

}

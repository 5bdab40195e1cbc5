/*
 * Encodes H.264 video from a GL texture. prepare() configures a surface-input AVC codec and starts
 * it. The GL-thread prepare then wraps the codec's input surface in an EGL window surface whose
 * context shares the caller's. Each encodeFrame call draws the texture into that surface and swaps
 * it to the codec. The calls must come in that order, because the EGL surface needs inputSurface,
 * and encodeFrame does nothing until recording is on and the EGL surface exists. Timestamps count
 * from startRecording, and run tears down the EGL objects and the input surface once the
 * superclass's run returns.
 */
package com.tencent.kapu.activity.record.encoder;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.view.Surface;

import com.tencent.kapu.activity.media.gles.TextureRenderer;

import java.io.IOException;

/**
 * The picture track of a recording: H.264 from the camera's preview texture. The preview's GL
 * thread draws each frame it hands on into the codec's input surface, through an EGL context
 * that shares the preview's textures.
 */
public class VideoEncoder extends MediaEncoder {

    private final int width;
    private final int height;
    private Surface inputSurface;
    private EGLDisplay eglDisplay = EGL14.EGL_NO_DISPLAY;
    private EGLContext eglContext = EGL14.EGL_NO_CONTEXT;
    private EGLSurface eglSurface = EGL14.EGL_NO_SURFACE;
    private TextureRenderer renderer;
    private int textureId;
    private long startNanos;

    public VideoEncoder(VideoMuxer muxer, EncoderListener listener, int width, int height) {
        super(muxer, listener);
        // The codec takes even sizes only.
        this.width = width / 2 * 2;
        this.height = height / 2 * 2;
    }

    @Override
    void prepare() throws IOException {
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
        // Surface color format: frames arrive through the input surface, not through queued
        // buffers.
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        // Four bits per pixel per second, so 720 x 1280 asks for 3,686,400 bit/s.
        format.setInteger(MediaFormat.KEY_BIT_RATE, width * height * 4);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, 25);
        // A key frame every second.
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        // MediaCodec requires createInputSurface to come between configure and start.
        inputSurface = codec.createInputSurface();
        codec.start();
        listener.onPrepared(this);
    }

    /** Frame times count from here, as the sound track's do. */
    @Override
    void startRecording() {
        startNanos = System.nanoTime();
        super.startRecording();
    }

    /** Runs on the preview's GL thread: the encoder's EGL surface shares the preview's context. */
    public void prepare(EGLContext sharedContext, int textureId) {
        this.textureId = textureId;
        eglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        EGL14.eglInitialize(eglDisplay, version, 0, version, 1);
        // EGL_RECORDABLE_ANDROID asks for a config whose surfaces a video encoder can take; the
        // first matching config is used.
        int[] attribs = {EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGLExt.EGL_RECORDABLE_ANDROID, 1, EGL14.EGL_NONE};
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        EGL14.eglChooseConfig(eglDisplay, attribs, 0, configs, 0, 1, count, 0);
        // Sharing sharedContext lets this context draw the preview's textureId.
        eglContext = EGL14.eglCreateContext(eglDisplay, configs[0], sharedContext,
                new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
        eglSurface = EGL14.eglCreateWindowSurface(eglDisplay, configs[0], inputSurface,
                new int[]{EGL14.EGL_NONE}, 0);
    }

    /** Draws the preview's current frame into the codec, then gives the preview its context back. */
    public void encodeFrame(float[] texMatrix, float[] projMatrix) {
        if (!recording || eglSurface == EGL14.EGL_NO_SURFACE) {
            return;
        }
        // The caller's current display, surfaces and context are saved so they can be made current
        // again once the frame is sent.
        EGLDisplay display = EGL14.eglGetCurrentDisplay();
        EGLSurface draw = EGL14.eglGetCurrentSurface(EGL14.EGL_DRAW);
        EGLSurface read = EGL14.eglGetCurrentSurface(EGL14.EGL_READ);
        EGLContext context = EGL14.eglGetCurrentContext();
        EGL14.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext);
        // The renderer is made on the first frame, after the encoder's context is current, and
        // takes its projection from that first call; later projMatrix values are not applied.
        if (renderer == null) {
            renderer = new TextureRenderer();
            renderer.setProjection(projMatrix, 0);
        }
        // The viewport is set to the encoder's size, not the preview's.
        android.opengl.GLES20.glViewport(0, 0, width, height);
        renderer.draw(textureId, texMatrix);
        // Timestamp in nanoseconds since startRecording: a frame drawn 40 ms after the start is
        // stamped 40,000,000.
        EGLExt.eglPresentationTimeANDROID(eglDisplay, eglSurface, System.nanoTime() - startNanos);
        // Swapping hands the drawn frame to the codec's input surface.
        EGL14.eglSwapBuffers(eglDisplay, eglSurface);
        EGL14.eglMakeCurrent(display, draw, read, context);
    }

    @Override
    protected void signalEndOfInput() {
        // With surface input, end of stream is signalled on the codec rather than through a
        // flagged input buffer.
        codec.signalEndOfInputStream();
    }

    @Override
    public void run() {
        super.run();
        if (eglDisplay != EGL14.EGL_NO_DISPLAY) {
            EGL14.eglDestroySurface(eglDisplay, eglSurface);
            EGL14.eglDestroyContext(eglDisplay, eglContext);
            // Resetting eglSurface makes later encodeFrame calls return at once.
            eglSurface = EGL14.EGL_NO_SURFACE;
        }
        if (inputSurface != null) {
            inputSurface.release();
        }
    }
}

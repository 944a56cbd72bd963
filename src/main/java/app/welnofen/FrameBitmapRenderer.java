/*
 * Renders a WebRTC VideoFrame into an offscreen RGBA texture and reads it back as an ARGB_8888
 * Bitmap at the frame's rotated size. The framebuffer, drawers, flip matrix and read-back buffer
 * live across calls and are resized when the frame size changes, so one instance can serve a
 * stream of frames. Every call issues GLES20 commands, so it needs a current GL context on the
 * calling thread.
 */
package app.welnofen;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import org.webrtc.GlRectDrawer;
import org.webrtc.GlTextureFrameBuffer;
import org.webrtc.GlUtil;
import org.webrtc.VideoFrame;
import org.webrtc.VideoFrameDrawer;

public final class FrameBitmapRenderer {
    public final GlTextureFrameBuffer frameBuffer;
    public final VideoFrameDrawer frameDrawer;
    public final GlRectDrawer rectDrawer;
    public final Matrix transform;
    public ByteBuffer pixelBuffer;
    public int cachedWidth = 0;

    public FrameBitmapRenderer() {
        GlTextureFrameBuffer buffer = new GlTextureFrameBuffer(GLES20.GL_RGBA);
        VideoFrameDrawer drawer = new VideoFrameDrawer();
        GlRectDrawer rectDrawer = new GlRectDrawer();
        Matrix matrix = new Matrix();
        matrix.reset();
        // These steps compose to translate(0.5)·scale(1,-1)·translate(-0.5), a vertical flip about
        // the unit square's centre that maps y 0 to 1. glReadPixels returns the bottom row first,
        // and the flip makes that row the Bitmap's top.
        matrix.preTranslate(0.5F, 0.5F);
        matrix.preScale(-1.0F, -1.0F);
        matrix.preScale(-1.0F, 1.0F);
        matrix.preTranslate(-0.5F, -0.5F);
        this.frameBuffer = buffer;
        this.frameDrawer = drawer;
        this.rectDrawer = rectDrawer;
        this.transform = matrix;
    }

    public final Bitmap toBitmap(VideoFrame frame) {
        // cachedWidth records only the first frame's width. pixelBuffer is reallocated whenever it
        // is null or the frame's width differs from that recorded width.
        if (cachedWidth == 0) {
            cachedWidth = frame.getRotatedWidth();
        }
        if (pixelBuffer == null || cachedWidth != frame.getRotatedWidth()) {
            int w = frame.getRotatedWidth();
            int h = frame.getRotatedHeight();
            // Each RGBA pixel takes four bytes, so a 640x480 frame needs 1,228,800 bytes.
            pixelBuffer = ByteBuffer.allocateDirect(w * h * 4);
        }

        int width = frame.getRotatedWidth();
        int height = frame.getRotatedHeight();

        GlTextureFrameBuffer framebuffer = this.frameBuffer;
        // The texture is resized to match the frame, and the read-back buffer is sized to match as
        // well.
        if (framebuffer.getWidth() != width || framebuffer.getHeight() != height) {
            framebuffer.setSize(width, height);
            pixelBuffer = ByteBuffer.allocateDirect(width * height * 4);
        }

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer.getFrameBufferId());
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, framebuffer.getTextureId(), 0);
        GLES20.glClearColor(0.0F, 0.0F, 0.0F, 0.0F);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        frameDrawer.drawFrame(frame, rectDrawer, transform, 0, 0, width, height);
        GLES20.glViewport(0, 0, width, height);

        ((Buffer) pixelBuffer).rewind();
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixelBuffer);
        // Rebinds the default framebuffer, then throws if any GL error is pending from the steps
        // above.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GlUtil.checkNoGLES2Error("EglRenderer.notifyCallbacks");

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(pixelBuffer);
        return bitmap;
    }
}

package app.welnofen;

import android.graphics.Bitmap;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import org.webrtc.JavaI420Buffer;
import org.webrtc.VideoFrame;

public abstract class BitmapConverter {
    public static ByteBuffer yPlane;
    public static ByteBuffer uPlane;
    public static ByteBuffer vPlane;

    /**
     * Converts a bitmap to a half-size I420 frame. The input bitmap is recycled and must not be
     * used afterwards.
     */
    public static VideoFrame fromBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        // Select expected size
        int targetWidth = width / 2;
        // Integer halving truncates; e.g. 1281x721 becomes 640x360, giving ySize 230,400 and
        // uvSize 57,600.
        int targetHeight = height / 2;

        // Resize the bitmap directly
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, true);
        bitmap.recycle();

        int[] argb8888 = new int[targetWidth * targetHeight];
        scaledBitmap.getPixels(argb8888, 0, targetWidth, 0, 0, targetWidth, targetHeight);

        int ySize = targetWidth * targetHeight;
        // One chroma sample per 2x2 block, a partial block included: 3x3 pixels take 2x2 samples.
        int uvSize = ((targetWidth + 1) / 2) * ((targetHeight + 1) / 2);

        // Allocate buffers efficiently
        if (yPlane == null || yPlane.capacity() < ySize) {
            if (yPlane != null) ((Buffer) yPlane).clear();
            yPlane = ByteBuffer.allocateDirect(ySize);
        } else {
            ((Buffer) yPlane).clear();
        }

        if (uPlane == null || uPlane.capacity() < uvSize) {
            if (uPlane != null) ((Buffer) uPlane).clear();
            uPlane = ByteBuffer.allocateDirect(uvSize);
        } else {
            ((Buffer) uPlane).clear();
        }

        if (vPlane == null || vPlane.capacity() < uvSize) {
            if (vPlane != null) ((Buffer) vPlane).clear();
            vPlane = ByteBuffer.allocateDirect(uvSize);
        } else {
            ((Buffer) vPlane).clear();
        }

        // Direct byte manipulation instead of repeated ByteBuffer operations
        byte[] yBytes = new byte[ySize];
        byte[] uBytes = new byte[uvSize];
        byte[] vBytes = new byte[uvSize];

        int yIndex = 0, uvIndex = 0, vIndex = 0;

        // Loop over the downscaled pixels
        for (int j = 0; j < targetHeight; ++j) {
            for (int i = 0; i < targetWidth; ++i) {
                int argb = argb8888[j * targetWidth + i];

                double r = ((argb >> 16) & 0xFF);
                double g = ((argb >> 8) & 0xFF);
                double b = (argb & 0xFF);

                // BT.601 luma weights sum to 1, so the result stays within 0..255.
                yBytes[yIndex++] = (byte) (0.299 * r + 0.587 * g + 0.114 * b);

                // U and V planes based on 4:2:0 subsampling
                if ((i % 2 == 0) && (j % 2 == 0)) {
                    double u = (-0.147 * r - 0.289 * g + 0.436 * b) + 128;
                    double v = (0.615 * r - 0.515 * g - 0.100 * b) + 128;

                    uBytes[uvIndex++] = (byte) u;
                    // V reaches about -29 to 285, so it is clamped before the byte cast.
                    vBytes[vIndex++] = (byte) Math.max(0, Math.min(255, v));
                }
            }
        }

        // Fast block buffer update
        yPlane.put(yBytes);
        uPlane.put(uBytes);
        vPlane.put(vBytes);
        ((Buffer) yPlane).rewind();
        ((Buffer) uPlane).rewind();
        ((Buffer) vPlane).rewind();

        JavaI420Buffer frameBuffer = JavaI420Buffer.wrap(
                targetWidth, targetHeight,
                yPlane, targetWidth,
                uPlane, (targetWidth + 1) / 2,
                vPlane, (targetWidth + 1) / 2,
                new ReleaseTask(0)
        );
        // The frame keeps these planes until it is released, so the next call allocates its own.
        yPlane = null;
        uPlane = null;
        vPlane = null;

        scaledBitmap.recycle();
        // Rotation 0, timestamped at conversion time in nanoseconds.
        return new VideoFrame(frameBuffer, 0, System.nanoTime());
    }
}

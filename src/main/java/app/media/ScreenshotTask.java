package app.media;

import android.graphics.Bitmap;
import android.media.Image;
import android.media.ImageReader;
import android.os.AsyncTask;

import app.detect.AiDetector;

import java.nio.ByteBuffer;

/**
 * 截屏: takes the latest screen image from the screen-capture AiDetector's ImageReader (its tag) and
 * turns it into a Bitmap of the screen size. Returns null when no image is ready.
 */
public final class ScreenshotTask extends AsyncTask<Image, Void, Bitmap> {
    public final AiDetector detector;

    public ScreenshotTask(AiDetector detector) {
        this.detector = detector;
    }

    @Override
    protected Bitmap doInBackground(Image... images) {
        Image image = ((ImageReader) detector.tag).acquireLatestImage();
        if (image == null) {
            return null;
        }
        try {
            int width = image.getWidth();
            int height = image.getHeight();
            Image.Plane plane = image.getPlanes()[0];
            ByteBuffer buffer = plane.getBuffer();
            int pixelStride = plane.getPixelStride();
            // Rows may be padded past width * pixelStride; the padding is cut off below.
            int rowPadding = plane.getRowStride() - pixelStride * width;
            Bitmap padded = Bitmap.createBitmap(width + rowPadding / pixelStride, height, Bitmap.Config.ARGB_8888);
            padded.copyPixelsFromBuffer(buffer);
            return Bitmap.createBitmap(padded, 0, 0, width, height);
        } finally {
            image.close();
        }
    }
}

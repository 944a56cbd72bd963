/*
 * Encodes the bitmap held by the resource as JPEG at quality 100 and returns the bytes wrapped in
 * a new BluetoothManager resource.
 */
package app.encoding;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

import app.collect.RecyclableBitmap;

import image.Options;

import app.resource.BluetoothManager;

public final class JpegBitmapEncoder implements ImageEncoder {

    public final Bitmap.CompressFormat     format = Bitmap.CompressFormat.JPEG;
    public final int                       quality = 100;

    @Override
    public RecyclableBitmap encode(RecyclableBitmap resource, Options options) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        ((Bitmap) resource.get()).compress(format, quality, byteArrayOutputStream);
        // Recycling comes after compress because compress still reads the bitmap, and the bytes
        // are already copied out of the stream by the next line.
        resource.recycle();
        return new BluetoothManager(byteArrayOutputStream.toByteArray());
    }
}

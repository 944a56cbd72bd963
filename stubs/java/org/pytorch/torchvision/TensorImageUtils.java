// Stand-in for PyTorch Lite torchvision's Java API (org.pytorch.torchvision; its natives do not load
// here): turns a bitmap into a [1, 3, height, width] float tensor, each channel value scaled to 0..1 and
// then normalised as (value - mean) / std.
package org.pytorch.torchvision;

import android.graphics.Bitmap;

import org.pytorch.Tensor;

public final class TensorImageUtils {
    private TensorImageUtils() {
    }

    public static Tensor bitmapToFloat32Tensor(Bitmap bitmap, float[] normMeanRGB, float[] normStdRGB) {
        if (normMeanRGB.length != 3 || normStdRGB.length != 3) {
            throw new IllegalArgumentException("mean and std must each hold 3 values (R, G, B)");
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int plane = width * height;
        int[] pixels = new int[plane];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        float[] data = new float[3 * plane];
        for (int i = 0; i < plane; i++) {
            int color = pixels[i];
            data[i] = (((color >> 16) & 0xff) / 255f - normMeanRGB[0]) / normStdRGB[0];
            data[plane + i] = (((color >> 8) & 0xff) / 255f - normMeanRGB[1]) / normStdRGB[1];
            data[2 * plane + i] = ((color & 0xff) / 255f - normMeanRGB[2]) / normStdRGB[2];
        }
        return Tensor.fromBlob(data, new long[]{1, 3, height, width});
    }
}

// Stand-in for PyTorch Lite's Java API (org.pytorch; its natives do not load here): runs "the model"
// as a plain function of the input image, in the output layout of the app's YOLOv5 detector with four
// classes (person, bird, cat, dog): a tuple whose first element is a [1, rows, 9] tensor, one row per
// grid cell and anchor at strides 8, 16 and 32 (25200 rows for a 640x640 input), each row being centre
// x, centre y, width, height (input pixels), confidence and four class scores.
// For each cell the confidence is how far the cell's mean colour stands out from the whole image's mean
// colour (twice the mean absolute channel difference, at most 1), so a uniform image gives no
// detection; the class scores are the cell's mean red, green and blue and its darkness (1 - mean).
package org.pytorch;

public class Module {
    private static final int[] STRIDES = {8, 16, 32};
    private static final int ANCHORS = 3;
    private static final int ROW = 9;

    private final String modelPath;

    Module(String modelPath) {
        this.modelPath = modelPath;
    }

    public IValue forward(IValue... inputs) {
        Tensor input = inputs[0].toTensor();
        long[] shape = input.shape;
        if (shape.length != 4 || shape[0] != 1 || shape[1] != 3) {
            throw new IllegalArgumentException("Model " + modelPath + " expects a [1, 3, H, W] input");
        }
        int height = (int) shape[2];
        int width = (int) shape[3];
        int plane = height * width;
        float[] pixels = input.data;

        float[] imageMean = new float[3];
        for (int c = 0; c < 3; c++) {
            double sum = 0;
            for (int i = 0; i < plane; i++) {
                sum += pixels[c * plane + i];
            }
            imageMean[c] = (float) (sum / plane);
        }

        int rows = 0;
        for (int stride : STRIDES) {
            rows += ANCHORS * (height / stride) * (width / stride);
        }
        float[] out = new float[rows * ROW];
        int row = 0;
        for (int stride : STRIDES) {
            int gridH = height / stride;
            int gridW = width / stride;
            float[][] cellMean = new float[3][gridH * gridW];
            for (int c = 0; c < 3; c++) {
                for (int y = 0; y < gridH * stride; y++) {
                    for (int x = 0; x < gridW * stride; x++) {
                        cellMean[c][(y / stride) * gridW + x / stride] += pixels[c * plane + y * width + x];
                    }
                }
                for (int i = 0; i < gridH * gridW; i++) {
                    cellMean[c][i] /= stride * stride;
                }
            }
            for (int anchor = 0; anchor < ANCHORS; anchor++) {
                float size = stride * 2f * (anchor + 1);
                for (int gy = 0; gy < gridH; gy++) {
                    for (int gx = 0; gx < gridW; gx++) {
                        int cell = gy * gridW + gx;
                        float r = cellMean[0][cell];
                        float g = cellMean[1][cell];
                        float b = cellMean[2][cell];
                        float contrast = (Math.abs(r - imageMean[0]) + Math.abs(g - imageMean[1])
                                + Math.abs(b - imageMean[2])) / 3f;
                        int o = row * ROW;
                        out[o] = (gx + 0.5f) * stride;
                        out[o + 1] = (gy + 0.5f) * stride;
                        out[o + 2] = size;
                        out[o + 3] = size;
                        out[o + 4] = Math.min(1f, 2f * contrast);
                        out[o + 5] = r;
                        out[o + 6] = g;
                        out[o + 7] = b;
                        out[o + 8] = 1f - (r + g + b) / 3f;
                        row++;
                    }
                }
            }
        }
        return IValue.tupleFrom(IValue.from(Tensor.fromBlob(out, new long[]{1, rows, ROW})));
    }
}

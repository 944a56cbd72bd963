// Stand-in for PyTorch Lite's Java API (org.pytorch; its natives do not load here): a float tensor held
// as a plain Java array with its shape.
package org.pytorch;

import java.util.Arrays;

public class Tensor {
    final float[] data;
    final long[] shape;

    private Tensor(float[] data, long[] shape) {
        this.data = data;
        this.shape = shape;
    }

    public static Tensor fromBlob(float[] data, long[] shape) {
        long numel = 1;
        for (long dim : shape) {
            numel *= dim;
        }
        if (numel != data.length) {
            throw new IllegalArgumentException("Shape " + Arrays.toString(shape) + " does not hold "
                    + data.length + " elements");
        }
        return new Tensor(data, shape.clone());
    }

    public float[] getDataAsFloatArray() {
        return data.clone();
    }
}

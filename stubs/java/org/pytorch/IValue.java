// Stand-in for PyTorch Lite's Java API (org.pytorch; its natives do not load here): a model input or
// output, either a tensor or a tuple of values.
package org.pytorch;

public class IValue {
    private final Tensor tensor;
    private final IValue[] tuple;

    private IValue(Tensor tensor, IValue[] tuple) {
        this.tensor = tensor;
        this.tuple = tuple;
    }

    public static IValue from(Tensor tensor) {
        return new IValue(tensor, null);
    }

    static IValue tupleFrom(IValue... values) {
        return new IValue(null, values);
    }

    public Tensor toTensor() {
        if (tensor == null) {
            throw new IllegalStateException("Expected IValue type Tensor, actual type Tuple");
        }
        return tensor;
    }

    public IValue[] toTuple() {
        if (tuple == null) {
            throw new IllegalStateException("Expected IValue type Tuple, actual type Tensor");
        }
        return tuple;
    }
}

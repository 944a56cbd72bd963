/*
 * Orders elements according to kind. Kind 0 sorts byte arrays by ascending length, kind 1 sorts
 * DetectionResult objects by descending score, and any other value sorts reflected constructors by
 * descending parameter count. Each element must be of the type its kind expects, or the cast
 * throws ClassCastException.
 */
package app.callback;

import java.lang.reflect.Constructor;
import java.util.Comparator;

import detection.DetectionResult;

public final class SortComparator implements Comparator {
    public final int kind;

    public SortComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        switch (this.kind) {
            case 0:
                // Lengths are never negative, so the difference cannot overflow; for example,
                // lengths 3 and 5 give -2, which puts the shorter array first.
                return ((byte[]) obj).length - ((byte[]) obj2).length;
            case 1:
                // Highest score first, as non-maximum suppression keeps the best of overlapping boxes
                return ((DetectionResult) obj2).score.compareTo(((DetectionResult) obj).score);
            default:
                // Constructors with more parameters sort first
                Integer count2 = Integer.valueOf(((Constructor) obj2).getParameterTypes().length);
                Integer count1 = Integer.valueOf(((Constructor) obj).getParameterTypes().length);
                if (count2 == count1) {
                    return 0;
                }
                if (count2 == null) {
                    return -1;
                }
                if (count1 == null) {
                    return 1;
                }
                return count2.compareTo(count1);
        }
    }
}

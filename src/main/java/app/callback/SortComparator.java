package app.callback;

import java.lang.reflect.Constructor;
import java.util.Comparator;

import detection.DetectionResult;

public final class SortComparator implements Comparator {
    public final int kind;

    public SortComparator(int i) {
        this.kind = i;
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        switch (this.kind) {
            case 0:
                return ((byte[]) obj).length - ((byte[]) obj2).length;
            case 1:
                // Highest score first, as non-maximum suppression keeps the best of overlapping boxes
                return ((DetectionResult) obj2).score.compareTo(((DetectionResult) obj).score);
            default:
                // Constructors with more parameters sort first
                Integer valueOf = Integer.valueOf(((Constructor) obj2).getParameterTypes().length);
                Integer valueOf2 = Integer.valueOf(((Constructor) obj).getParameterTypes().length);
                if (valueOf == valueOf2) {
                    return 0;
                }
                if (valueOf == null) {
                    return -1;
                }
                if (valueOf2 == null) {
                    return 1;
                }
                return valueOf.compareTo(valueOf2);
        }
    }
}

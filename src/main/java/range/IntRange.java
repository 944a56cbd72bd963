/*
 * Closed integer range first..last with step 1; it is empty whenever first is greater than last.
 */
package range;

public final class IntRange extends IntProgression implements ClosedRange {
    /**
     * Shared empty range, since its first value 1 is greater than its last value 0.
     */
    public static final IntRange EMPTY = new IntRange(1, 0);

    public IntRange(int first, int last) {
        super(first, last, 1);
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof IntRange) {
            // Two empty ranges are equal regardless of their bounds
            if (!isEmpty() || !((IntRange) obj).isEmpty()) {
                IntProgression intRange = (IntRange) obj;
                if (this.first != intRange.first || this.last != intRange.last) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public final Comparable getEndInclusive() {
        return Integer.valueOf(this.last);
    }

    @Override
    public final Comparable getStart() {
        return Integer.valueOf(this.first);
    }

    @Override
    public final int hashCode() {
        // Every empty range hashes to -1 so that hashing agrees with equals; otherwise, for
        // example, 1..3 gives 1*31+3 = 34.
        return isEmpty() ? -1 : (this.first * 31) + this.last;
    }

    @Override
    public final boolean isEmpty() {
        return this.first > this.last;
    }

    @Override
    public final String toString() {
        // Prints the bounds even for an empty range, so EMPTY prints as 1..0.
        return this.first + ".." + this.last;
    }
}

/*
 * Compares two objects by a list of key selectors in order and returns the first nonzero result,
 * so later selectors only break ties left by earlier ones.
 */
package app.sorting;

import com.bumptech.glide.d;

import app.function.Selector;

import java.util.Comparator;

public final class SelectorComparator implements Comparator {

    public final Selector[] selectors;

    public SelectorComparator(Selector[] selectors) {
        this.selectors = selectors;
    }

    @Override
    public final int compare(Object first, Object second) {

        d.g(selectors, "$selectors");
        Selector[] selectors = this.selectors;
        int index = 0;

        // With selectors [age, name], 30/Ann against 30/Bob ties on age and is decided by name,
        // giving a negative result.
        for (int count = selectors.length; index < count; ++index) {
            Selector selector = selectors[index];
            Comparable left = (Comparable) selector.invoke(first);
            Comparable right = (Comparable) selector.invoke(second);
            int result;
            // null values sort before non-null ones
            if (left == right) {
                result = 0;
            } else if (left == null) {
                result = -1;
            } else if (right == null) {
                result = 1;
            } else {
                result = left.compareTo(right);
            }

            if (result != 0) {
                return result;
            }
        }

        // Reached when every selector ties, or when the selector array is empty.
        return 0;
    }

}

/*
 * Walks an integer progression from start to end in steps of step and yields end itself as the
 * last value. hasNext reads the active flag, and nextInt clears that flag when it hands out end.
 */
package range;

import java.util.NoSuchElementException;

import iteration.ResultDispatcher;

public final class IntProgressionIterator extends ResultDispatcher {
    public final int step;
    public final int end;
    public boolean active;
    public int next;

    public IntProgressionIterator(int start, int end, int step) {
        this.step = step;
        this.end = end;
        boolean hasElements = true;
        // Nothing to iterate when the start already lies past the end in the step's direction
        if (step > 0 ? start > end : start < end) {
            hasElements = false;
        }
        this.active = hasElements;
        // An empty progression parks next at end with active false, so the very first nextInt call
        // throws NoSuchElementException.
        this.next = !hasElements ? end : start;
    }

    @Override
    public final boolean hasNext() {
        return this.active;
    }

    @Override
    public final int nextInt() {
        // For example, start 1, end 3 and step 1 yield 1, 2 and 3; at 3, next equals end, so
        // active turns false and the walk stops.
        int next = this.next;
        if (next == this.end) {
            if (!this.active) {
                throw new NoSuchElementException();
            }
            this.active = false;
        } else {
            this.next = this.step + next;
        }
        return next;
    }
}

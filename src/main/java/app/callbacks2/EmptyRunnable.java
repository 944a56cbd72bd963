/*
 * A Runnable that does nothing; the start_delay constructor argument is discarded.
 */
package app.callbacks2;

public final class EmptyRunnable implements Runnable {

    public EmptyRunnable(long start_delay) {
    }

    @Override
    public void run() {

    }
}

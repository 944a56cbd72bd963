/*
 * Runnable that empties a CallbackHandler queue on its own thread, handing each item it takes to
 * the EventBus dispatcher until it finds the queue empty. The running flag is volatile so that
 * other threads see when the drainer has stopped. The flag is cleared when the queue is empty, on
 * interruption, and again by the finally block.
 */
package app.callback2;

import app.callbacks.CallbackHandler;

import java.util.logging.Level;

public final class QueueDrainer implements Runnable {

    public final EventBus dispatcher;
    public final CallbackHandler queue;

    /**
     * Only cleared in this class; nothing here sets it to true.
     */
    public volatile boolean running;

    public QueueDrainer(EventBus dispatcher) {
        this.dispatcher = dispatcher;
        this.queue = new CallbackHandler();
    }

    @Override
    public void run() {

        try {
            MotionDetector wrapper;
            do {
                wrapper = this.queue.take();
                if (wrapper == null) {
                    // re-check under the lock before marking the drainer idle
                    synchronized(this) {
                        wrapper = this.queue.dequeue();
                        if (wrapper == null) {
                            this.running = false;
                            return;
                        }
                    }
                }
                dispatcher.dispatch(wrapper);
            } while(true);
        } catch (InterruptedException e) {
            dispatcher.logger.log(Level.WARNING, Thread.currentThread().getName() + " was interruppted", e);
        } finally {
            // Runs on every exit, including an unchecked exception thrown from dispatch, so the
            // flag cannot stay set once the loop has ended.
            this.running = false;
        }

    }
}

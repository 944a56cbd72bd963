/*
 * Executor that posts each task to a Handler's queue, so tasks run in order on that Handler's
 * Looper thread.
 */
package app.remotecamera.net;

import android.os.Handler;

import java.util.concurrent.Executor;

/**
 * 基于 Handler 的执行器，将任务投递到该 Handler 所在的线程执行。
 */
public final class HandlerExecutor implements Executor {
    public final Handler handler;

    public HandlerExecutor(Handler handler) {
        this.handler = handler;
    }

    @Override
    public final void execute(Runnable runnable) {
        // post returns false when the Looper is quitting; the result is ignored here.
        handler.post(runnable);
    }
}

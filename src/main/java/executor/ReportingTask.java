package executor;

import com.bumptech.glide.load.engine.executor.GlideExecutor;

/**
 * What app.remotecamera.net.TaskRunnable (type 2) needs of the thread factory that runs it: whether
 * network use on the thread is forbidden, and where a throwable of the task goes.
 */
public final class ReportingTask {
    public boolean enableStrictMode;
    public GlideExecutor.UncaughtThrowableStrategy errorHandler;
}

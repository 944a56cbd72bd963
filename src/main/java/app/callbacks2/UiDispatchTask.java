/*
 * Delivers a boolean result to one of two targets by kind: kind 0 treats target as a CallActivity
 * and queues a CallConnectTask on its UI thread, while any other kind calls the listener of a
 * RemoteCallHolder directly on the current thread.
 */
package app.callbacks2;

import com.lorneno.remotecamera.CallActivity;

import remote.RemoteCallHolder;

/**
 * 按类型分派的任务。
 */
public final class UiDispatchTask implements Runnable {
    public final int kind;
    public final boolean flag;
    public final Object target;
    public UiDispatchTask(Object target, int kind, boolean flag) {
        this.kind = kind;
        this.target = target;
        this.flag = flag;
    }

    @Override
    public void run() {
        if (kind == 0) {
            CallActivity activity = (CallActivity)target;
            activity.runOnUiThread(new CallConnectTask(activity, flag, 0));
        } else {
            RemoteCallHolder holder = (RemoteCallHolder)target;
            holder.listener.onResult(flag);
        }
    }
}

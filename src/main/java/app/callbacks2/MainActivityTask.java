/*
 * Runs one MainActivity action chosen by taskId: ids 0 and 1 both call checkMediaAuth, 2 refreshes
 * the adapter, and any other id posts UiTask 9 to the UI thread. Because id 2 touches the adapter
 * directly, it must run on the UI thread.
 */
package app.callbacks2;

import com.lorneno.remotecamera.MainActivity;

public final class MainActivityTask implements Runnable {
    public final MainActivity activity;
    public final int taskId;

    public MainActivityTask(MainActivity mainActivity, int taskId) {
        this.taskId = taskId;
        this.activity = mainActivity;
    }

    @Override
    public final void run() {
        switch (taskId) {
            case 0:
                activity.checkMediaAuth();
                break;
            case 1:
                activity.checkMediaAuth();
                break;
            case 2:
                activity.adapter.notifyDataSetChanged();
                break;
            default:
                activity.runOnUiThread(new com.bumptech.glide.UiTask(9, this));
                break;
        }
    }
}

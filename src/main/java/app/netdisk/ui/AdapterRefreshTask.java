/*
 * Runnable that, for any mode other than 0, binds the cloud screen's file adapter to its list view
 * and tells it the data changed. Mode 0 does nothing.
 */
package app.netdisk.ui;

import com.lorneno.remotecamera.netdisk.CloudFileActivity;

import app.callbacks2.MultiViewAdapter;

public final class AdapterRefreshTask implements Runnable {
    public final int mode;
    public final CloudFileActivity activity;

    public AdapterRefreshTask(CloudFileActivity cloudFileActivity, int mode) {
        this.mode = mode;
        this.activity = cloudFileActivity;
    }

    @Override
    public final void run() {
        switch(this.mode) {
            case 0: {
                return;
            }

            default: {
                // The MultiViewAdapter is built lazily on the first refresh and then reused, so
                // every later refresh re-binds and notifies the same instance.
                if (this.activity.fileAdapter == null) {
                    this.activity.fileAdapter = new MultiViewAdapter(2, activity);
                }
                this.activity.fileListView.setAdapter(this.activity.fileAdapter);
                this.activity.fileAdapter.notifyDataSetChanged();
            }
        }
    }
}

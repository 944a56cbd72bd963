/*
 * Runnable that issues an HTTP GET for its URL through HttpHelper and hands the reply to a new
 * CloudFileCallback for the same activity. Mode 0 builds that callback with mode 0, and any other
 * mode builds it with mode 1.
 */
package app.netdisk.ui;

import com.lorneno.remotecamera.netdisk.CloudFileActivity;

import logging.Logger2;

public final class CloudFileThumbnailTask implements Runnable {
    public final int mode;
    public final CloudFileActivity activity;
    public final String path;

    public CloudFileThumbnailTask(CloudFileActivity activity, String path, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.path = path;
    }

    @Override
    public final void run() {
        switch(this.mode) {
            case 0: {
                // An exception while starting the request is printed and logged with the activity
                // as context. The request is not retried.
                try {
                    com.bumptech.glide.HttpHelper.get(this.path, new CloudFileCallback(this.activity, 0));
                } catch(Exception e) {
                    e.printStackTrace();
                    Logger2.logWithContext(this.activity.tag, e.getMessage(), activity);
                }
                return;
            }

            default: {
                try {
                    com.bumptech.glide.HttpHelper.get(this.path, new CloudFileCallback(this.activity, 1));
                } catch(Exception e) {
                    e.printStackTrace();
                    Logger2.logWithContext(this.activity.tag, e.getMessage(), this.activity);
                }
            }
        }
    }
}

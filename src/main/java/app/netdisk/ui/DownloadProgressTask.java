/*
 * Updates the cloud screen's progress line for one downloaded file and, when the download has
 * finished, queues the file for detection. The screen is reached through the owner's target, which
 * must be a CloudFileClickListener; the owner's topic, username and password serve as remote
 * folder, remote prefix and local root. Mode 0 reports a file still downloading. Any other mode
 * reports it done, records its name as the last downloaded thumbnail and posts a WorkerTask to the
 * worker handler. In both modes, the download task's stopped flag wins and only blanks the line.
 */
package app.netdisk.ui;

import android.os.Handler;

import com.lorneno.remotecamera.netdisk.CloudFileActivity;

import java.io.File;

import util.AppPrefUtils;

// Shows download progress and, once a file is downloaded, queues it for AI detection.
public final class DownloadProgressTask implements Runnable {
    /**
     * 0 selects the in-progress text; any other value selects the completion path.
     */
    public final int mode;
    public final MqttAccountCallback owner;
    public final String path;

    public DownloadProgressTask(MqttAccountCallback owner, String path, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.path = path;
    }

    @Override
    public final void run() {
        switch(this.mode) {
            case 0: {
                // stopped is read when the task runs, not when it was posted, so a stop that
                // happens in between blanks the line instead.
                final boolean stopped = ((CloudFileClickListener) owner.target).activity.downloadTask.stopped;
                if (stopped) {
                    ((CloudFileClickListener) owner.target).activity.progressText.setText("");
                } else {
                    MqttAccountCallback callback = this.owner;
                    String dirName = callback.topic.replace(callback.username, "");
                    String fileName = this.path.replace(callback.topic, "");
                    ((CloudFileClickListener) owner.target).activity.progressText.setText(
                            "正在下载目录" + dirName + "：文件"
                                    + fileName
                            + "正在下载中...");
                }
                return;
            }
            default: {
                boolean stopped = ((CloudFileClickListener) owner.target).activity.downloadTask.stopped;
                if (stopped) {
                    ((CloudFileClickListener) owner.target).activity.progressText.setText("");
                } else {
                    MqttAccountCallback callback = this.owner;
                    // Example: username "/r/", topic "/r/d/" and path "/r/d/f.jpg" give dirName
                    // "d/" and fileName "f.jpg". String.replace removes every occurrence, not only
                    // a prefix.
                    String dirName = callback.topic.replace(callback.username, "");
                    String fileName = this.path.replace(callback.topic, "");
                    ((CloudFileClickListener) owner.target).activity.progressText.setText(
                        "正在下载目录" + dirName + "：文件"
                            + fileName + "下载完成！");
                    // With the same values and password "/p/", localFilePath is "/p/d/f.jpg" and
                    // localDirPath is "/p/d/".
                    String localFilePath = this.owner.password + this.path.replace(this.owner.username, "");
                    String localDirPath = AppPrefUtils.appendToString(new StringBuilder(), this.owner.password, dirName);

                    File localDir = new File(localDirPath);

                    // Only the name part of fileName is kept, taken through getFileNameFromPath.
                    CloudFileActivity.lastDownloadThumbUrl =
                        CloudFileActivity.getFileNameFromPath(fileName);

                    CloudFileActivity activity =
                        ((CloudFileClickListener) this.owner.target).activity;
                    String topic = this.owner.topic;
                    String accessToken = activity.accessToken;
                    // Both the handler and the thread are checked because stopping detection nulls
                    // them both. After a stop, the finished file is not queued.
                    Handler handler = activity.workerHandler;
                    // Queue the downloaded file for AI detection on the worker thread
                    if (handler != null && activity.workerThread != null) {
                        handler.post(new androidx.work.impl.WorkerTask(activity, localFilePath, localDir, topic, dirName, 3));
                    }
                }
                return;
            }
        }
    }
}

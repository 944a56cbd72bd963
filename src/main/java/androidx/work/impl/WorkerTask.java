package androidx.work.impl;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Log;

import com.lorneno.remotecamera.CallActivity;
import com.lorneno.remotecamera.netdisk.CloudFileActivity;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import app.callbacks2.CallAuthCallback;
import app.detect.AiDetector;
import app.remotecamera.net.DeliveryRunnable;
import app.remotecamera.net.TaskRunnable;
import result.DetectResult;

/**
 * Background task picked by kind (the app's own helper, not WorkManager's):
 * 1 = CallActivity: queries the user's rights (url, params), then CallAuthCallback adds them to the
 *     list and starts the rebuilt call intent;
 * 3 = CloudFileActivity AI scan, on the "ai thread": runs the detector on a downloaded file; a match
 *     is saved in the folder "<scanned folder>_有X出现" and uploaded beside the scanned netdisk folder;
 * 4 = on the "file thread": uploads one detection picture, deletes it, and counts the upload.
 */
public final class WorkerTask implements Runnable {
    public final int kind;
    public final Object owner;
    public final String path;
    public final Object first;
    public final Object second;
    public final Object third;

    public WorkerTask(Object owner, String path, Object first, Object second, Object third, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.path = path;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 1: {
                CallActivity activity = (CallActivity) owner;
                com.bumptech.glide.HttpHelper.post(path, (HashMap) first,
                        new CallAuthCallback(activity, (ArrayList) second, (Intent) third, 1));
                return;
            }
            case 3: {
                // path is the downloaded file, first the local copy of the scanned folder, second
                // the scanned netdisk folder and third its name below the app folder.
                CloudFileActivity activity = (CloudFileActivity) owner;
                File localDir = (File) first;
                String remoteDir = (String) second;
                AiDetector detector = activity.aiDetector;
                Bitmap bitmap = BitmapFactory.decodeFile(path);
                boolean found = detector != null && bitmap != null && detector.analyzeImage(bitmap, localDir, path);
                if (found) {
                    CloudFileActivity.selectedPage++;
                }
                // Shown before the upload is queued, so the last file still reports the total.
                activity.runOnUiThread(new DeliveryRunnable(1, (String) third, activity, path));
                Handler fileHandler = activity.networkHandler;
                if (found && fileHandler != null) {
                    DetectResult result = activity.detectResult;
                    String folder = remoteDir.endsWith("/") ? remoteDir.substring(0, remoteDir.length() - 1) : remoteDir;
                    String remotePath = folder.substring(0, folder.lastIndexOf("/")) + "/" + result.name + "/"
                            + AiDetector.getFileName(result.path);
                    fileHandler.post(new WorkerTask(activity, remotePath, new File(result.path), null, null, 4));
                }
                return;
            }
            default: {
                CloudFileActivity activity = (CloudFileActivity) owner;
                File file = (File) first;
                try {
                    activity.uploader.upload(activity.accessToken, file, URLEncoder.encode(path, "UTF-8"));
                    file.delete();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Log.e("AiDetect", String.valueOf(ex.getMessage()));
                }
                activity.runOnUiThread(new TaskRunnable(8, activity, file.getName()));
                return;
            }
        }
    }
}

/*
 * Handles clicks on the cloud file screen, choosing the branch by the action number fixed at
 * construction and reading and writing the activity's fields directly. Actions 0 and any value
 * without its own case return to MainActivity. Action 1 climbs the remote folder tree, and action
 * 6 builds a folder path from the date spinners; both then call listFiles with the new
 * currentFilePath. Action 2 toggles AI detection, starting or tearing down the activity's worker
 * and network threads and handlers and resetting CloudFileActivity's static state on stop. Actions
 * 3 and 4 close the image preview, and action 5 saves the previewed image.
 */
package app.netdisk.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.lorneno.remotecamera.MainActivity;
import com.lorneno.remotecamera.R;
import com.lorneno.remotecamera.netdisk.CloudFileActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import app.netdisk.BaiduNetdiskUploader;
import result.DetectResult;
import app.detect.AiDetector;
import logging.Logger2;
import app.media.CommonUtils;
import util.AppPrefUtils;

import org.pytorch.LiteModuleLoader;

// Click handler of the cloud file screen; the action selects which button was pressed.
public final class CloudFileClickListener implements View.OnClickListener {
    /**
     * Selects the branch of onClick. Both 0 and values without a case of their own start
     * MainActivity and finish this screen.
     */
    public final int action;
    /**
     * DownloadProgressTask also reaches the screen through this field, by casting
     * MqttAccountCallback.target to this listener.
     */
    public final CloudFileActivity activity;

    public CloudFileClickListener(CloudFileActivity cloudFileActivity, int action) {
        this.action = action;
        this.activity = cloudFileActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0: {
                activity.startActivity(new Intent(activity, MainActivity.class));
                activity.finish();
                break;
            }
            case 1: {
                // Nothing happens at the top of the tree. An empty path or the app root "/apps/" +
                // app_name is never climbed above.
                String appName = activity.getString(R.string.app_name);
                String appRoot = AppPrefUtils.concat("/apps/", appName);
                String currentPath = activity.currentFilePath;
                if (currentPath.equals("") || currentPath.equals(appRoot)) {
                    break;
                }
                // Go up one level, or two levels when currentFileUrl is not "1"
                if (activity.currentFileUrl.equals("1")) {
                    // Example with url "1": "/apps/A/x/y" becomes "/apps/A/x". Each cut relies on
                    // the path still containing a "/".
                    String path = activity.currentFilePath;
                    activity.currentFilePath = path.substring(0, path.lastIndexOf("/"));
                } else {
                    // Any other url cuts two segments, so "/apps/A/x/y" becomes "/apps/A".
                    String path = activity.currentFilePath;
                    String parent = path.substring(0, path.lastIndexOf("/"));
                    activity.currentFilePath = parent.substring(0, parent.lastIndexOf("/"));
                }
                // The held items are cleared before listFiles loads the new folder.
                ArrayList fileItems = activity.fileItems;
                if (fileItems != null) {
                    fileItems.clear();
                }
                // An encoding failure from listFiles is only printed and logged; currentFilePath
                // keeps its new value.
                try {
                    activity.listFiles(activity.currentFilePath);
                } catch(UnsupportedEncodingException e) {
                    e.printStackTrace();
                    Logger2.logWithContext(activity.tag, e.getMessage(), activity);
                }
                break;
            }
            case 2: {
                // The static flag is flipped first. True means this click starts detection, and
                // false means it stops it.
                CloudFileActivity.queryRunning = !CloudFileActivity.queryRunning;
                if (CloudFileActivity.queryRunning) {
                    String appName = activity.getString(R.string.app_name);
                    String appRoot = AppPrefUtils.concat("/apps/", appName);
                    // With no folder open, only a toast is shown and the flag is flipped back
                    // below. Inside a folder below the app root that was not opened with url "1",
                    // the last segment is dropped, so detection runs on its parent.
                    if (activity.currentFilePath.equals("")) {
                        CommonUtils.showToast(activity, "请打开要AI检测的目录！");
                    } else if (!activity.currentFilePath.equals(appRoot)
                            && !activity.currentFileUrl.equals("1")) {
                        String path = activity.currentFilePath;
                        activity.currentFilePath =
                                path.substring(0, path.lastIndexOf("/"));
                    }
                    String detectPath = activity.currentFilePath;
                    // Restoring the flag here lets the next click try to start again.
                    if (detectPath.equals("")) {
                        CloudFileActivity.queryRunning = !CloudFileActivity.queryRunning;
                        break;
                    }
                    // Two HandlerThreads are started: "ai thread" backs workerHandler, which
                    // DownloadProgressTask posts detection work to, and "file thread" backs
                    // networkHandler. getLooper blocks until each thread's looper exists, so the
                    // Handlers never get a null looper.
                    activity.workerThread = new HandlerThread("ai thread");
                    activity.workerThread.start();
                    Looper looper = activity.workerThread.getLooper();
                    activity.workerHandler = new Handler(looper);
                    activity.networkThread = new HandlerThread("file thread");
                    activity.networkThread.start();
                    Looper fileLooper = activity.networkThread.getLooper();
                    activity.networkHandler = new Handler(fileLooper);
                    // A new DetectResult and AiDetector are created on every start, and the
                    // detector is given that result.
                    activity.detectResult = new DetectResult();
                    activity.aiDetector = new AiDetector(activity, activity.detectResult);
                    AiDetector detector = activity.aiDetector;
                    try {
                        // Load the model and its class names once
                        if (detector.module == null) {
                            // The model named by ptl_file_coco is copied out of the assets by
                            // copyAssetToFiles, whose returned path goes to LiteModuleLoader.load.
                            // The label file named by classes_file is then read from the assets.
                            String modelFile = ((Context) detector.context).getString(R.string.ptl_file_coco);
                            detector.module = LiteModuleLoader.load(AiDetector.copyAssetToFiles(
                                    ((Context) detector.context).getApplicationContext(), modelFile));
                            InputStream stream = ((Context) detector.context).getAssets()
                                    .open(((Context) detector.context).getString(R.string.classes_file));
                            InputStreamReader streamReader = new InputStreamReader(stream);
                            ArrayList<String> classNames = new ArrayList<>();
                            // try-with-resources closes the BufferedReader, and through it the
                            // asset stream, even when reading throws.
                            try (BufferedReader reader = new BufferedReader(streamReader)) {
                            while (true) {
                                String line = reader.readLine();
                                if (line == null) {
                                    break;
                                }
                                classNames.add(line);
                            }
                            }
                            // The lines are copied into a new array held in AppUtils.classNames, one entry per
                            // line in file order.
                            classNames.toArray(com.bumptech.glide.AppUtils.classNames = new String[classNames.size()]);
                        }
                    } catch(Exception e) {
                        // Any failure while loading is only logged with "loadModule()" and the
                        // message; setup then continues with the uploader and the walk.
                        Log.i((String) detector.tag,
                                "loadModule()" + e.getMessage());
                    }
                    // A fresh uploader is created for each start.
                    activity.uploader = new BaiduNetdiskUploader();
                    // Clearing stopped lets DownloadProgressTask show progress and queue files
                    // again for an existing download task.
                    if (activity.downloadTask != null) {
                        activity.downloadTask.stopped = false;
                    }
                    // The button switches to its stop label, and the folder being checked is shown
                    // in a toast.
                    activity.aiDetectButton.setText("停止AI检测");
                    CommonUtils.showToast(activity, detectPath);
                    // Results go to the storage root plus default_save_media_path plus
                    // "ai2detect". The folder is created when absent.
                    String savePath = AppPrefUtils.builderOf(CommonUtils.getStorageRootPath(
                            activity.getApplicationContext()))
                            .append(activity.getString(R.string.default_save_media_path))
                            .append("ai2detect")
                            .toString();
                    File file = new File(savePath);
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    // The walk over detectPath runs on the shared single-thread executor as a
                    // NetworkTask in mode 4, given this listener, the remote folder and the local
                    // result folder.
                    CommonUtils.singleThreadExecutor.execute(
                            new androidx.room.NetworkTask(this, detectPath, savePath, 4));
                    break;
                }
                // Stop AI detection
                HandlerThread handlerThread = activity.workerThread;
                // quit() ends each looper, and the fields are nulled. DownloadProgressTask checks
                // both workerHandler and workerThread, so no detection work is posted after a
                // stop.
                if (handlerThread != null) {
                    handlerThread.quit();
                    activity.workerThread = null;
                }
                HandlerThread fileThread = activity.networkThread;
                if (fileThread != null) {
                    fileThread.quit();
                    activity.networkThread = null;
                }
                if (activity.workerHandler != null) {
                    activity.workerHandler = null;
                }
                if (activity.networkHandler != null) {
                    activity.networkHandler = null;
                }
                // Stopping resets the static thumbnail, paging and last-thumbnail state and blanks
                // the progress line. Setting stopped makes later DownloadProgressTask runs blank
                // it too.
                activity.aiDetectButton.setText("开始AI检测");
                CloudFileActivity.thumbnailLoading = false;
                CloudFileActivity.selectedPage = 0;
                CloudFileActivity.pageCount = 0;
                CloudFileActivity.lastDownloadThumbUrl = "";
                activity.progressText.setText("");
                if (activity.downloadTask != null) {
                    activity.downloadTask.stopped = true;
                }
                break;
            }
            case 3: {
                // Only button 3 also switches to full-screen mode.
                activity.showImageView.setImageDrawable(null);
                // Hides the preview and shows the list layout again. The drawable is cleared first
                // so the view no longer holds the image.
                activity.showImageView.setVisibility(View.GONE);
                activity.partLayout.setVisibility(View.VISIBLE);
                activity.backLayout.setVisibility(View.GONE);
                activity.setFullScreenMode(true);
                break;
            }
            case 4: {
                // Same as action 3, except the screen mode is left as it is.
                activity.showImageView.setImageDrawable(null);
                activity.showImageView.setVisibility(View.GONE);
                activity.partLayout.setVisibility(View.VISIBLE);
                activity.backLayout.setVisibility(View.GONE);
                break;
            }
            case 5: {
                // Without a chosen file name there is nothing to save.
                if (activity.currentFileName.equals(""))
                    break;
                ImageView imageView = activity.showImageView;
                final String fileName = activity.currentFileName;
                {
                    try {
                        // Nothing is saved when the preview has no drawable. The cast below
                        // requires the drawable to be a BitmapDrawable.
                        Drawable drawable = imageView.getDrawable();
                        if (drawable != null) {
                            // Save the shown image below the configured media path and add it to the album
                            String rootPath = CommonUtils.getStorageRootPath(
                                    activity.getApplicationContext());
                            // The root comes from the sdcard_root_directory preference, which
                            // defaults to the storage root. A stored empty string also falls back
                            // to the storage root.
                            String foundPath =
                                    activity.prefs.getString(
                                            activity.getString(R.string.sdcard_root_directory),
                                            rootPath);
                            if (!foundPath.equals(""))
                                rootPath = foundPath;
                            final String saveMediaPath = activity.getString(
                                    R.string.save_media_path);
                            final String default_save_media_path =
                                    activity.getString(
                                    R.string.default_save_media_path);
                            // The media path preference defaults to default_save_media_path and is
                            // appended with no separator, so the root and that path must supply
                            // their own slashes.
                            String savePath = rootPath
                                    + activity.prefs
                                    .getString(saveMediaPath, default_save_media_path);
                            // Target is root + media path + "WangPan/" + file name. A missing folder
                            // is created; a write error is shown in a toast.
                            final String dirPath = savePath + "WangPan/";
                            final String finalPath = dirPath + fileName;
                            final File imageFile = new File(finalPath);
                            // An existing file is not overwritten; it is only passed to AppUtils.saveToGallery again,
                            // and the same toast is shown.
                            if (!imageFile.exists()) {
                                // mkdirs builds the whole folder chain when absent. A folder that
                                // still cannot be made surfaces as the stream's
                                // FileNotFoundException, which is caught below as an IOException.
                                imageFile.getParentFile().mkdirs();
                                FileOutputStream fileOutputStream =
                                        new FileOutputStream(imageFile);
                                Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap();
                                Bitmap.CompressFormat compressFormat =
                                        Bitmap.CompressFormat.JPEG;
                                // The image is written as JPEG at quality 100 whatever its source
                                // format. The stream is flushed and closed before the file is
                                // handed on.
                                bitmap.compress(compressFormat, 100,
                                        fileOutputStream);
                                fileOutputStream.flush();
                                fileOutputStream.close();
                                com.bumptech.glide.AppUtils.saveToGallery(imageFile,
                                        activity);
                                CommonUtils.showToast(activity, "图片已保存到相册！");
                            } else {
                                com.bumptech.glide.AppUtils.saveToGallery(imageFile,
                                        activity);
                                CommonUtils.showToast(activity, "图片已保存到相册！");
                            }
                        }
                    } catch(IOException e) {
                        // An IOException while saving shows the failure toast followed by the
                        // exception's message.
                        CommonUtils.showToast(activity, "图片保存失败！" + e.getMessage());
                    }
                }
                break;
            }
            case 6: {
                // The held items are cleared before the date folder is listed.
                ArrayList fileItems = activity.fileItems;
                if (fileItems != null) {
                    fileItems.clear();
                }
                String year =
                        activity.yearSpinner.getSelectedItem().toString();
                String month =
                        activity.monthSpinner.getSelectedItem().toString();
                String day =
                        activity.daySpinner.getSelectedItem().toString();
                String hour =
                        activity.hourSpinner.getSelectedItem().toString();
                // From spinner values Y, M and D this builds "Y/" + padDateUnit(M) + "/" +
                // padDateUnit(D) + "/", ending with a slash.
                String datePath =
                        AppPrefUtils.builderOfPair(year, "/")
                                .append(CommonUtils.padDateUnit(month))
                                .append("/")
                                .append(CommonUtils.padDateUnit(day))
                                .append("/")
                                .toString();
                try {
                    String appName = activity.getString(R.string.app_name);
                    // The all-day entry drops the trailing slash and lists the day folder; any
                    // other hour lists the hour folder below it. Both set currentFileUrl to "1",
                    // so a later up click removes only one segment.
                    if (hour.equals("全天")) {
                        activity.currentFilePath =
                                "/apps/" + appName + "/" + datePath.substring(0, datePath.length() - 1);
                        activity.currentFileUrl =
                                "1";
                    } else {
                        activity.currentFilePath =
                                "/apps/" + appName + "/" + datePath + hour;
                        activity.currentFileUrl =
                                "1";
                    }
                    activity.listFiles(activity.currentFilePath);
                } catch(UnsupportedEncodingException e) {
                    e.printStackTrace();
                    // Unlike action 1, the error is logged without the activity as context.
                    Logger2.log(activity.tag, e.getMessage());
                }
                break;
            }
            default: {
                activity.startActivity(new Intent(activity, MainActivity.class));
                activity.finish();
            }
        }
    }
}

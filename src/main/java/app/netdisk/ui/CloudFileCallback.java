/*
 * Handles HTTP results for a netdisk file screen in one of two shapes, chosen by mode. With mode 0
 * the response should describe exactly one file: its dlink, with the activity's access token
 * appended, is passed as a URL to a TaskRunnable of kind 9 on the UI thread. With any other mode
 * the response is a listing. Each entry becomes a string map appended to the activity's fileItems,
 * and then an AdapterRefreshTask is posted to the UI thread. Failures become Logger2 entries or
 * user messages through CommonUtils, and an errno of -6 opens CodeAuthActivity.
 */
package app.netdisk.ui;

import android.content.Intent;

import com.lorneno.remotecamera.netdisk.CloudFileActivity;
import com.lorneno.remotecamera.netdisk.CodeAuthActivity;

import logging.Logger2;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import app.media.CommonUtils;
import app.remotecamera.net.TaskRunnable;

import org.json.JSONArray;
import org.json.JSONObject;

import http.ResponseListener;

public final class CloudFileCallback implements ResponseListener {
    
    /**
     * 0 selects handling of a single file's download link; every other value selects listing
     * handling in all three callbacks.
     */
    public final int mode;
    public final CloudFileActivity activity;

    public CloudFileCallback(CloudFileActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    /**
     * Only 400 and 200 are logged, under the activity's tag, and any other code is ignored. Both
     * switch branches behave the same.
     */
    @Override
    public final void onResponseCode(int code) {
        int mode = this.mode;
        final CloudFileActivity cloudFileActivity = this.activity;
        switch (mode) {
            case 0:
                if (code == 400) {
                    Logger2.info(cloudFileActivity.tag, "getResponseCode code=" + code);
                    return;
                } else if (code == 200) {
                    Logger2.info(cloudFileActivity.tag, "连接成功! getResponseCode code=" + code);
                    return;
                } else {
                    return;
                }
            default:
                if (code == 400) {
                    Logger2.info(cloudFileActivity.tag, "getResponseCode code=" + code);
                    return;
                } else if (code == 200) {
                    Logger2.info(cloudFileActivity.tag, "连接成功! getResponseCode code=" + code);
                    return;
                } else {
                    return;
                }
        }
    }

    /**
     * Both modes log the exception message through Logger2.logError with the activity; mode 0 also
     * prints the stack trace.
     */
    @Override
    public final void onError(Exception e) {
        int mode = this.mode;
        final CloudFileActivity cloudFileActivity = this.activity;
        switch (mode) {
            case 0: {
                e.printStackTrace();
                Logger2.logError(cloudFileActivity.tag, e.getMessage(), cloudFileActivity);
                return;
            }
            default: {
                Logger2.logError(cloudFileActivity.tag, e.getMessage(), cloudFileActivity);
                return;
            }
        }
    }

    @Override
    public final void onResponse(String response) {
        int mode = this.mode;
        final CloudFileActivity cloudFileActivity = this.activity;
        switch (mode) {
            case 0:
                // An empty body is logged with the refresh-token failure text and nothing else
                // happens.
                if (!response.equals("")) {
                    try {
                        JSONObject json = new JSONObject(response);
                        // In this mode a nonzero errno returns with no message or log.
                        if (json.getInt("errno") == 0) {
                            // The list is read as text and reparsed as a JSONArray, and each
                            // element is likewise reparsed from its text.
                            JSONArray list = new JSONArray(json.getString("list"));
                            // Exactly one entry is required; zero entries or several entries both
                            // show the no-files message.
                            if (list.length() == 1) {
                                String dlink = new JSONObject(list.get(0).toString()).get("dlink").toString();
                                URL url = null;
                                try {
                                    url = new URL(dlink + "&access_token=" + cloudFileActivity.accessToken);
                                } catch (MalformedURLException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    // The URL is handed to a TaskRunnable of kind 9 through
                                    // runOnUiThread. An exception thrown while posting it is
                                    // printed and logged.
                                    cloudFileActivity.runOnUiThread(new TaskRunnable(9, this, url));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Logger2.logError(cloudFileActivity.tag, e.getMessage(), cloudFileActivity);
                                }
                            } else {
                                CommonUtils.showMessageOnUiThread(cloudFileActivity, "没有查询到文件或文件夹！");
                            }
                        } else {
                            return;
                        }
                    } catch (Exception e) {
                        // Bad JSON text or a missing key lands here and is only logged.
                        Logger2.logError(cloudFileActivity.tag, e.getMessage(), cloudFileActivity);
                    }
                } else {
                    Logger2.info(cloudFileActivity.tag, "通过refresh_token获取Access Token失败！请重试！");
                    return;
                }
                return;
            default:
                if (!response.equals("")) {
                    try {
                        JSONObject json = new JSONObject(response);
                        // errno decides the outcome. 0 lists entries, 31066 and -9 show a no-files
                        // message prefixed with the code, -6 asks for authorization again, and any
                        // other value is both shown and logged.
                        int errno = json.getInt("errno");
                        if (errno == 0) {
                            JSONArray list = new JSONArray(json.getString("list"));
                            int length = list.length();
                            // An empty list shows the no-files message and leaves fileItems and
                            // pointerCount untouched.
                            if (length > 0) {
                                for (int index = 0; index < length; index++) {
                                    JSONObject item = new JSONObject(list.get(index).toString());
                                    // Every value is stored as a string under path, filename (from
                                    // server_filename), createdate (from local_ctime), size, fs_id
                                    // and isdir. Example: an entry with isdir 1 gets just these
                                    // six keys, while one with isdir 0 also gets icon and url1 to
                                    // url3.
                                    HashMap<String, String> fileInfo = new HashMap<>();
                                    fileInfo.put("path", item.get("path").toString());
                                    fileInfo.put("filename", item.get("server_filename").toString());
                                    fileInfo.put("createdate", item.get("local_ctime").toString());
                                    fileInfo.put("size", item.get("size").toString());
                                    fileInfo.put("fs_id", item.get("fs_id").toString());
                                    String isDir = item.get("isdir").toString();
                                    fileInfo.put("isdir", isDir);
                                    // Only the exact text "0" counts as a file; any other isdir
                                    // value is treated as a folder.
                                    if (isDir.equals("0")) {
                                        // A file that is not a picture comes without thumbs; its keys are then empty.
                                        JSONObject thumbs = new JSONObject(item.optString("thumbs", "{}"));
                                        String icon = thumbs.optString("icon");
                                        String url1 = thumbs.optString("url1");
                                        String url2 = thumbs.optString("url2");
                                        String url3 = thumbs.optString("url3");
                                        fileInfo.put("icon", icon);
                                        fileInfo.put("url1", url1);
                                        fileInfo.put("url2", url2);
                                        fileInfo.put("url3", url3);
                                    }
                                    // Entries are appended, and fileItems is not cleared here, so
                                    // earlier results remain. If a later entry lacks a key, the
                                    // exception ends the loop, the entries already added stay, and
                                    // the refresh below is skipped.
                                    cloudFileActivity.fileItems.add(fileInfo);
                                }
                                // pointerCount gets the size of this response alone, not the
                                // total. Example: 20 earlier items plus 5 new ones give 25
                                // fileItems and a pointerCount of 5.
                                cloudFileActivity.pointerCount = length;
                                // The refresh is posted to the UI thread only after every entry
                                // has been added.
                                cloudFileActivity.runOnUiThread(new AdapterRefreshTask(cloudFileActivity, 1));
                            } else {
                                CommonUtils.showMessageOnUiThread(cloudFileActivity, "没有查询到文件或文件夹！");
                                return;
                            }
                        } else if (errno == 31066) {
                            CommonUtils.showMessageOnUiThread(cloudFileActivity, "31066没有查询到文件或文件夹！");
                        } else if (errno == -9) {
                            CommonUtils.showMessageOnUiThread(cloudFileActivity, "-9没有查询到文件或文件夹！");
                        } else if (errno == -6) {
                            CommonUtils.showMessageOnUiThread(cloudFileActivity, "-6身份验证失败，授权已过期或没有获得授权，请获得百度网盘授权！");
                            // After the message, CodeAuthActivity is started from this activity so
                            // that authorization can be obtained again.
                            cloudFileActivity.startActivity(new Intent(cloudFileActivity, CodeAuthActivity.class));
                        } else {
                            CommonUtils.showMessageOnUiThread(cloudFileActivity, "查询失败！errno=" + errno);
                            Logger2.logError(cloudFileActivity.tag, "查询失败！errno=" + errno, cloudFileActivity);
                        }
                    } catch (Exception e) {
                        Logger2.logError(cloudFileActivity.tag, e.getMessage(), cloudFileActivity);
                    }
                } else {
                    Logger2.info(cloudFileActivity.tag, "通过refresh_token获取Access Token失败！请重试！");
                    return;
                }
                return;
        }
    }
}

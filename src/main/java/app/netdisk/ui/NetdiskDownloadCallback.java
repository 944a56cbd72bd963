/*
 * Walks a netdisk listing in order to download it. Each response's entries are split into files
 * and folders. Files go to CloudClient.downloadFile with the local folder, root path, access token
 * and callback. Folders are listed again through CloudClient.listFiles at one depth more. Error
 * codes are shown on the client's activity, and other failures are logged under NetdiskDownloader.
 */
package app.netdisk.ui;

import android.content.Intent;
import android.util.Log;

import com.lorneno.remotecamera.netdisk.CodeAuthActivity;

import java.util.HashMap;

import app.media.CommonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import http.ResponseListener;

public final class NetdiskDownloadCallback implements ResponseListener {
    
    /**
     * Used both for downloads and for listing sub-folders; its activity receives the user
     * messages.
     */
    public final CloudClient downloader;

    /**
     * rootPath goes only to downloadFile; listFiles receives localDir, accessToken, callback and
     * depth + 1.
     */
    public NetdiskDownloadCallback(CloudClient cloudClient, String localDir, String rootPath, String accessToken, MqttAccountCallback callback, int depth) {
        this.downloader = cloudClient;
        this.localDir = localDir;
        this.rootPath = rootPath;
        this.accessToken = accessToken;
        this.callback = callback;
        this.depth = depth;
    }

    public final String localDir;
    public final String rootPath;
    public final String accessToken;
    public final MqttAccountCallback callback;
    /**
     * Folder level of this listing; each sub-folder request passes depth + 1.
     */
    public final int depth;

    @Override
    public final void onResponseCode(int code) {
        // Only 400 and 200 are logged; other codes are ignored.
        if (code == 400) {
            Log.i("NetdiskDownloader", "getResponseCode code=" + code);
        } else if (code == 200) {
            Log.i("NetdiskDownloader", "连接成功! getResponseCode code=" + code);
        }
    }

    @Override
    public final void onError(Exception e) {
        Log.e("NetdiskDownloader", e.getMessage());
    }

    @Override
    public final void onResponse(String response) {
        CloudClient cloudClient = this.downloader;
        // An empty body is only logged.
        if (!response.equals("")) {
            try {
                JSONObject json = new JSONObject(response);
                int errno = json.getInt("errno");
                // errno 0 walks the entries, 31066 and -9 show a no-files message with the code,
                // -6 asks for authorization again, and any other value is shown and logged.
                if (errno == 0) {
                    JSONArray list = new JSONArray(json.getString("list"));
                    int length = list.length();
                    if (length > 0) {
                        for (int index = 0; index < length; index++) {
                            JSONObject item = new JSONObject(list.get(index).toString());
                            HashMap<String, String> fileInfo = new HashMap<>();
                            fileInfo.put("path", item.get("path").toString());
                            fileInfo.put("filename", item.get("server_filename").toString());
                            fileInfo.put("createdate", item.get("local_ctime").toString());
                            fileInfo.put("size", item.get("size").toString());
                            fileInfo.put("fs_id", item.get("fs_id").toString());
                            String isDir = item.get("isdir").toString();
                            fileInfo.put("isdir", isDir);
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
                                // The file's fs_id and server_filename are read again from the
                                // entry to request the download.
                                this.downloader.downloadFile(item.get("fs_id").toString(), item.get("server_filename").toString(), this.localDir, this.rootPath, this.accessToken, this.callback);
                            } else {
                                // Descend into sub-folders, one level deeper each time.
                                String path = item.get("path").toString();
                                // Folders whose path contains 出现 are skipped without any message.
                                if (!path.contains("出现")) {
                                    this.downloader.listFiles(path, this.localDir, this.accessToken, this.callback, this.depth + 1);
                                }
                            }
                        }
                        // A non-empty list returns here, so the no-files message below is reached
                        // only for an empty list.
                        return;
                    }
                    CommonUtils.showMessageOnUiThread(cloudClient.activity, "没有查询到文件或文件夹！");
                } else if (errno == 31066) {
                    CommonUtils.showMessageOnUiThread(cloudClient.activity, "31066没有查询到文件或文件夹！");
                } else if (errno == -9) {
                    CommonUtils.showMessageOnUiThread(cloudClient.activity, "-9没有查询到文件或文件夹！");
                } else if (errno == -6) {
                    CommonUtils.showMessageOnUiThread(cloudClient.activity, "-6身份验证失败，授权已过期或没有获得授权，请获得百度网盘授权！");
                    // The -6 case starts CodeAuthActivity from the client's activity.
                    cloudClient.activity.startActivity(new Intent(cloudClient.activity, CodeAuthActivity.class));
                } else {
                    CommonUtils.showMessageOnUiThread(cloudClient.activity, "查询失败！errno=" + errno);
                    Log.e("NetdiskDownloader", "查询失败！errno=" + errno);
                }
            } catch (Exception e) {
                // A JSON error ends the loop; entries before it have already been passed to the
                // client.
                Log.e("NetdiskDownloader", e.getMessage());
            }
        } else {
            Log.i("NetdiskDownloader", "通过refresh_token获取Access Token失败！请重试！");
        }
    }

}

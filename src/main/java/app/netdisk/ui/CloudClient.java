package app.netdisk.ui;

import android.util.Log;

import com.lorneno.remotecamera.netdisk.CloudFileActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Downloads a netdisk folder with every sub-folder for the AI scan of CloudFileActivity, through
 * the xpan REST API: list a folder (NetdiskDownloadCallback handles each listing), look up a file's
 * download link (filemetas) and fetch it. Files land under the local folder with the path they
 * have below the app folder. Everything runs on the calling thread; progress is shown on the UI
 * thread (DownloadProgressTask). Setting stopped ends the work before the next listing or file.
 */
public final class CloudClient {
    private static final OkHttpClient client = new OkHttpClient();

    public final CloudFileActivity activity;
    public volatile boolean stopped = false;

    public CloudClient(CloudFileActivity activity) {
        this.activity = activity;
    }

    /**
     * Downloads remoteDir, with its sub-folders, below localDir. callback holds the scan's remote
     * folder (topic), the app folder (username) and localDir (password).
     */
    public final void download(String remoteDir, String accessToken, String localDir, MqttAccountCallback callback, int depth)
            throws UnsupportedEncodingException {
        File dir = new File(localDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        listFiles(remoteDir, localDir, accessToken, callback, depth);
    }

    /** Lists one netdisk folder; the reply downloads its files and lists its sub-folders. */
    public final void listFiles(String path, String localDir, String accessToken, MqttAccountCallback callback, int depth)
            throws UnsupportedEncodingException {
        if (stopped) {
            return;
        }
        String url = "https://pan.baidu.com/rest/2.0/xpan/file?method=list&dir=" + URLEncoder.encode(path, "UTF-8")
                + "&order=time&start=0&limit=1000&web=web&folder=0&access_token=" + accessToken + "&desc=1";
        try {
            com.bumptech.glide.HttpHelper.get(url, new NetdiskDownloadCallback(this, localDir, path, accessToken, callback, depth));
        } catch (IOException e) {
            Log.e("NetdiskDownloader", String.valueOf(e.getMessage()));
        }
    }

    /**
     * Downloads the file fsId, named serverFilename in the netdisk folder rootPath, to the same path
     * below localDir (the app folder part removed).
     */
    public final void downloadFile(String fsId, String serverFilename, String localDir, String rootPath, String accessToken,
                                   MqttAccountCallback callback) {
        if (stopped) {
            return;
        }
        String folder = rootPath.endsWith("/") ? rootPath.substring(0, rootPath.length() - 1) : rootPath;
        String remotePath = folder + "/" + serverFilename;
        // The same local path as DownloadProgressTask works out for the finished file.
        File localFile = new File(localDir + remotePath.replace(callback.username, ""));
        activity.runOnUiThread(new DownloadProgressTask(callback, remotePath, 0));
        try {
            String metas = com.bumptech.glide.HttpHelper.fetch("https://pan.baidu.com/rest/2.0/xpan/multimedia?method=filemetas&access_token="
                    + accessToken + "&fsids=[" + fsId + "]&dlink=1");
            JSONObject json = new JSONObject(metas);
            if (json.getInt("errno") != 0) {
                Log.e("NetdiskDownloader", "filemetas errno=" + json.getInt("errno") + " " + remotePath);
                return;
            }
            JSONArray list = json.getJSONArray("list");
            if (list.length() == 0) {
                return;
            }
            String dlink = list.getJSONObject(0).getString("dlink");
            File parent = localFile.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            // The download link needs the token and the netdisk's own User-Agent.
            Request request = new Request.Builder().url(dlink + "&access_token=" + accessToken)
                    .header("User-Agent", "pan.baidu.com").build();
            try (Response response = client.newCall(request).execute()) {
                if (!response.isSuccessful()) {
                    Log.e("NetdiskDownloader", "download code=" + response.code() + " " + remotePath);
                    return;
                }
                try (InputStream input = response.body().byteStream();
                     OutputStream output = new FileOutputStream(localFile)) {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = input.read(buffer)) != -1) {
                        output.write(buffer, 0, read);
                    }
                }
            }
            if (!stopped) {
                activity.runOnUiThread(new DownloadProgressTask(callback, remotePath, 1));
            }
        } catch (Exception e) {
            Log.e("NetdiskDownloader", String.valueOf(e.getMessage()));
        }
    }
}

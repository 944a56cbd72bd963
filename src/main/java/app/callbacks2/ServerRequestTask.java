/*
 * Wraps one POST to a given URL with given parameters as a Runnable so it can run off the UI
 * thread; the reply goes to a ServerRequestCallback built from the activity and the two flags.
 */
package app.callbacks2;

import com.lorneno.remotecamera.MainActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * 用给定参数发起请求的任务。
 */
public final class ServerRequestTask implements Runnable {
    public final MainActivity activity;
    public final String url;
    public final Map params;
    public final boolean showDialog;
    public final boolean retryOnFail;

    public ServerRequestTask(MainActivity activity, String url, HashMap params,
                             boolean showDialog, boolean retryOnFail) {
        this.activity = activity;
        this.url = url;
        this.params = params;
        this.showDialog = showDialog;
        this.retryOnFail = retryOnFail;
    }

    @Override
    public void run() {
        // Errors thrown while starting the request are logged through the activity's logger under
        // MainActivity and printed; nothing is retried here.
        try {
            com.bumptech.glide.HttpHelper.post(url, params,
                    new com.bumptech.glide.manager.ServerRequestCallback(activity, showDialog, retryOnFail));
        } catch (Exception e) {
            String message = e.getMessage();
            activity.logger.logError("MainActivity", message, activity);
            e.printStackTrace();
        }
    }
}

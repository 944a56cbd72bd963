/*
 * Handles the replies to the profile screen's HTTP requests, and mode decides how the JSON body is
 * read. In mode 0, a "failed" status logs the nested data and shows a failure message on the UI
 * thread, while any other status posts a UiTask to the activity's UI thread. In other modes only a
 * "success" status is acted on: the nested "data" string is parsed and passed to a TaskRunnable on
 * the UI thread. Errors are logged under the same tag in every mode.
 */
package account.ui;

import com.bumptech.glide.UiTask;
import com.lorneno.remotecamera.R;
import com.lorneno.remotecamera.my.MyProfileActivity;
import http.HttpCallback;
import logging.Logger2;
import app.remotecamera.net.TaskRunnable;
import app.media.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人资料界面的网络请求回调，mode 为 0 时处理注销账号的结果
 */
public final class CloseAccountCallback implements HttpCallback {
    public final MyProfileActivity activity;
    public final int mode;

    public CloseAccountCallback(MyProfileActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onError(Exception e) {
        // Both branches log the same thing, so mode has no effect on error handling.
        switch (mode) {
            case 0:
                Logger2.error("MyProfileActivity", e.getMessage(), e, activity);
                break;
            default:
                Logger2.error("MyProfileActivity", e.getMessage(), e, activity);
                break;
        }
    }

    @Override
    public void onResponse(String content) throws JSONException {
        // UI work in both branches is posted through the activity or CommonUtils rather than done
        // here directly.
        switch (mode) {
            case 0:
                JSONObject jsonObject = new JSONObject(content);
                // A body without "status" makes getString throw JSONException, which propagates
                // out of onResponse.
                if (jsonObject.getString("status").equals("failed")) {
                    String data = jsonObject.getString("data");
                    // "data" holds JSON encoded as a string, so it is parsed a second time; a
                    // value that is not a JSON object throws here.
                    JSONObject dataObject = new JSONObject(data);
                    Logger2.info("MyProfileActivity", "data:" + dataObject);
                    CommonUtils.showMessageOnUiThread(activity, activity.getString(R.string.close_account_failed));
                } else {
                    // Any status other than exactly "failed", including an unexpected value, takes
                    // this success path.
                    activity.runOnUiThread(new UiTask(14, this));
                }
                break;
            default:
                JSONObject jsonObject1 = new JSONObject(content);
                // Replies whose status is not exactly "success" are ignored without any message.
                if (jsonObject1.getString("status").equals("success")) {
                    String data = jsonObject1.getString("data");
                    JSONObject dataObject = new JSONObject(data);
                    Logger2.info("MyProfileActivity", "data:" + dataObject);
                    activity.runOnUiThread(new TaskRunnable(6, this, dataObject));
                }
                break;
        }
    }

}

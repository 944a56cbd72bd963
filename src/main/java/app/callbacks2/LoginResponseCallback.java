/*
 * Handles the replies to two login requests, chosen by kind. Kind 0 reads code and info fields,
 * shows info, and on success saves the mobile number and moves to the splash screen. Any other
 * kind reads status and data from a lookup of the stored number. With one record it moves to the
 * splash screen, and with none it wipes all preferences. The lookup path also switches
 * CrashHandler.enabled: off on a request error, on when any reply arrives.
 */
package app.callbacks2;

import android.content.Intent;

import app.media.CommonUtils;
import app.media.CrashHandler;
import com.lorneno.remotecamera.LoginActivity;
import com.lorneno.remotecamera.R;
import com.lorneno.remotecamera.csjad.activity.CSJSplashActivity;
import http.HttpCallback;

import org.json.JSONException;
import org.json.JSONObject;

public final class LoginResponseCallback implements HttpCallback {
    /**
     * 0 selects the code/info handling; every other value selects the status/data lookup handling,
     * as used by LoginTask with 1.
     */
    public final int kind;
    public final LoginActivity activity;
    /**
     * The number the request was made for; kind 0 saves it on success and the lookup quotes it in
     * its messages.
     */
    public final String mobileNumber;

    public LoginResponseCallback(LoginActivity activity, String mobileNumber, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.mobileNumber = mobileNumber;
    }

    @Override
    public void onError(Exception exception) {
        switch (kind) {
            case 0:
                // For kind 0 the error is both logged and shown to the user, prefixed with the log
                // tag.
                activity.logger.logException(activity.logTag, exception.getMessage(), exception, activity);
                CommonUtils.showMessageOnUiThread(activity, activity.logTag + exception.getMessage());
                return;
            default:
                // A lookup failure is only logged, with no message shown; onResponse for the same
                // kind sets the flag back to true.
                CrashHandler.enabled = false;

                String errMsg = exception.getMessage();
                activity.logger.logException(activity.logTag, errMsg, exception, activity);
                return;
        }
    }

    @Override
    public void onResponse(String response) throws JSONException {
        switch (kind) {
            case 0:
                JSONObject jsonObject = new JSONObject(response);
                // getString throws JSONException when code or info is absent, and onResponse
                // passes that on to its caller.
                String result_type = jsonObject.getString("code");
                String info = jsonObject.getString("info");

                activity.logger.logInfo(activity.logTag, info);
                // Only "success" and "failed" are acted on; any other code is just logged by the
                // line above. On success, info is logged twice.
                if (result_type.equals("success")) {
                    activity.logger.logInfo(activity.logTag, info);

                        CommonUtils.showMessageOnUiThread(activity, info);

                    //把注册成功的手机号码存储到 preferences，编辑器是 preferencesEditor。
                    activity.preferencesEditor
                        .putString(activity.getString(R.string.mobile_number), mobileNumber)
                        .apply();

                        // finish() removes the login screen once the splash activity is started.
                        Intent main_intent = new Intent();
                        main_intent.setClass(activity, CSJSplashActivity.class);
                        activity.startActivity(main_intent);
                        activity.finish();
                } else if (result_type.equals("failed")) {
                    activity.logger.logWarning(activity.logTag, info, activity);
                    CommonUtils.showMessageOnUiThread(activity, info);
                }
                return;
            default:
                // Set before parsing, so even a reply that fails to parse leaves the flag on.
                CrashHandler.enabled = true;

                JSONObject jsonData = new JSONObject(response);
                String status = jsonData.getString("status");
                // A status other than "success" leads to no action at all.
                if (status.equals("success")) {
                    // data holds a JSON object encoded as a string, so it is parsed a second time.
                    String dataString = jsonData.getString("data");

                    JSONObject data = new JSONObject(dataString);
                    activity.logger.logInfo(activity.logTag, "data:" + data);

                    // The number of keys in data is taken as the record count: 0 means no account,
                    // 1 a normal login, and more only logs a warning without navigating.
                    int recordCount = data.length();
                    if (recordCount == 0) {
                        activity.logger.logInfo(activity.logTag, "查询异常，手机号" + mobileNumber + "无记录");
                        CommonUtils.showMessageOnUiThread(activity, "查询异常，手机号" + mobileNumber + "账号已注销或登录错误！");

                        // clear() then commit() removes every stored preference, including the
                        // saved mobile number, and writes that at once.
                        activity.preferencesEditor.clear();
                        activity.preferencesEditor.commit();
                    } else if (recordCount == 1) {
                        Intent main_intent = new Intent();
                        main_intent.setClass(activity, CSJSplashActivity.class);
                        activity.startActivity(main_intent);
                        activity.finish();
                    } else if (recordCount > 1) {
                        activity.logger.logWarning(activity.logTag, "查询异常，手机号" + mobileNumber + "查询出来多条记录", activity);
                    }
                }
        }
    }
}

/*
 * Performs one of two login steps, chosen by mode. Mode 0 posts the stored mobile number to the
 * user lookup URL, and LoginResponseCallback kind 1 handles the reply. Any other mode fetches an
 * access token and exchanges it for a ticket. It then builds an eight-digit nonce, a seconds
 * timestamp and a SHA-1 signature, stores them on the activity, and restarts the activity's
 * diffDevOAuth QR-code login with them. Both fetches return the body directly, so run() blocks
 * until they finish.
 */
package app.callbacks2;

import com.lorneno.remotecamera.LoginActivity;
import com.lorneno.remotecamera.R;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Random;

import org.json.JSONObject;

public final class LoginTask implements Runnable {
    public final int mode;
    public final LoginActivity activity;

    public LoginTask(LoginActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0: {
                // With no number stored, an empty string is sent and the server decides the
                // outcome.
                String mobileNumber = activity.preferences.getString(activity.getString(R.string.mobile_number), "");
                String url = activity.getString(R.string.queryuserbymobilenumber);//查询一个手机号

                HashMap<String, String> sendMap = new HashMap<>();
                sendMap.put("mobilenumber", mobileNumber);
                    try {
                        // Kind 1 routes the reply to the lookup branch; a failure to post is
                        // logged here and the callback is never called.
                        com.bumptech.glide.HttpHelper.post(url, sendMap, new LoginResponseCallback(activity, mobileNumber, 1));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        String errMsg = ex.getMessage();
                        activity.logger.logException(activity.logTag, errMsg, ex, activity);
                    }

            }

            // Ends mode 0; without it control would fall into the QR-code flow.
            break;
            default: {
                try {
                    String url = activity.getString(R.string.wx_qrcode_login_token_url)
                        + "?grant_type=client_credential&appid=YOUR_WECHAT_APP_ID&secret=YOUR_WECHAT_APP_SECRET";

                    // Only the base URL is logged, so the query string with the secret parameter
                    // stays out of the log.
                    activity.logger.logInfo(activity.logTag, "url_1: " + activity.getString(R.string.wx_qrcode_login_token_url));
                    String response = com.bumptech.glide.HttpHelper.fetch(url);

                    // The token response carries the access token, so only its size is logged
                    activity.logger.logInfo(activity.logTag, "服务器返回: " + response.length());

                    JSONObject json = new JSONObject(response);
                    // A reply without access_token throws JSONException, caught below, so no
                    // ticket request is made.
                    String access_token = json.getString("access_token");

                    url = activity.getString(R.string.wx_qrcode_login_get_ticket_url)
                    + "?access_token=" + access_token
                    + "&type=2";

                    activity.logger.logInfo(activity.logTag, "url_2: " + activity.getString(R.string.wx_qrcode_login_get_ticket_url));
                    response = com.bumptech.glide.HttpHelper.fetch(url);

                    // Unlike the token reply, the ticket reply is logged in full.
                    activity.logger.logInfo(activity.logTag, "服务器返回: " + response);

                    json = new JSONObject(response);
                    String ticket = json.getString("ticket");

                    // Each of the eight draws is a digit 0–9 appended as text, so leading zeros
                    // stay: draws 0,3,9,1,1,5,2,8 give "03911528".
                    Random random = new SecureRandom();
                    int digit = 0;
                    StringBuilder nonceBuilder = new StringBuilder();
                    // 随机数的范围 0 - 9
                    for (int i = 0; i < 8; i++) {
                        digit = random.nextInt(10);
                        nonceBuilder.append(digit);
                    }

                    activity.pendingAuthTag = nonceBuilder.toString();
                    // A 13-digit millisecond count keeps its first ten digits, which equals the
                    // time in whole seconds while the count stays 13 digits long.
                    activity.pendingPhone = Long.toString(System.currentTimeMillis()).substring(0, 10);

                    // 构建原始签名字符串
                    String sign = String.format(
                            "appid=%s&noncestr=%s&sdk_ticket=%s&timestamp=%s",
                            "YOUR_WECHAT_APP_ID",
                            activity.pendingAuthTag,
                            ticket,
                            activity.pendingPhone
                    );

                    // The hash covers the exact key=value text above, keys in alphabetical order.
                    // The result is logged below and passed to auth as the signature argument.
                    activity.pendingCode = com.bumptech.glide.MiscHelper.sha1(sign);

                    activity.logger.logInfo(activity.logTag, "二维码验证方式" + activity.pendingCode);

                    // When diffDevOAuth is null, the nonce, timestamp and signature are still
                    // stored, but no login starts.
                    if (activity.diffDevOAuth != null) {
                        // Listeners are removed and any earlier session is stopped and detached
                        // before the new auth call.
                        activity.diffDevOAuth.removeAllListeners();
                        activity.diffDevOAuth.stopAuth();
                        activity.diffDevOAuth.detach();

                        // Results of this login go to the activity's wxEventHandler.
                        activity.diffDevOAuth.auth("YOUR_WECHAT_APP_ID", "snsapi_userinfo", activity.pendingAuthTag, activity.pendingPhone, activity.pendingCode, activity.wxEventHandler);
                    }

                } catch (Exception e) {
                    // Any failure in the chain is logged. Fields already set on the activity
                    // before the failure keep their new values.
                    e.printStackTrace();
                    String errMsg=e.getMessage();
                    activity.logger.logException(activity.logTag, errMsg, e, activity);
                }
            }
        }
    }
}

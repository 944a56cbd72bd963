/*
 * Runs one background job chosen by kind, reading its inputs from three untyped slots: applying a
 * coupon, starting a cloud-disk download, requesting and sending a WeChat payment, querying an
 * order's status, uploading and deleting a capture file, or fetching the WeChat user profile after
 * login. Each case casts second, third and fourth to the types it expects, so a caller must pair
 * each kind with matching arguments; a mismatch fails with ClassCastException only when run()
 * executes, not at construction. Cases 5 and 8 parse the String that HttpHelper.fetch returns
 * directly, while cases 3 and 6 hand the response to callback objects, and case 4 posts follow-up
 * UI work through runOnUiThread.
 */
package androidx.room;

import android.content.Intent;
import android.util.Log;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.HttpHelper;
import com.bumptech.glide.UiTask;
import com.lorneno.remotecamera.R;
import com.lorneno.remotecamera.csjad.activity.CSJSplashActivity;
import com.lorneno.remotecamera.my.UseCouponsActivity;
import com.lorneno.remotecamera.netdisk.CloudFileActivity;
import com.lorneno.remotecamera.pay.PayActivity;
import com.lorneno.remotecamera.pay.PayHistoryActivity;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import account.ui.CouponApplyCallback;

import app.media.AiDetector;
import app.media.CommonUtils;

import app.netdisk.ui.MqttAccountCallback;
import app.netdisk.ui.CloudClient;
import app.netdisk.ui.CloudFileClickListener;

import app.callbacks.CallbackHandler;
import app.callbacks.OrderStatusTask;
import app.callbacks.PayClickListener;

import app.callback.DispatchTask;

import wechat.WxLoginHelper;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.apache.log4j.Category;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Runnable whose work is picked by kind; second, third and fourth carry that task's arguments.
 */
public final class NetworkTask implements Runnable {

    // Selects which task run() performs.
    public final int kind;
    /**
     * Per-kind inputs whose types depend on kind; for kind 3, for example, second is the
     * UseCouponsActivity, third the coupon code and fourth the mobile number.
     */
    public final Object second;
    public final Object third;
    public final Object fourth;

    /**
     * Arguments are stored in call order, with the selector passed last.
     */
    public NetworkTask(Object second, Object third, Object fourth, int kind) {

        // Nothing is validated here, so a wrong pairing of kind and arguments surfaces only inside
        // run().
        this.kind = kind;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }

    /**
     * Fixes kind 7. The file goes into fourth and the URL into third, as case 7 reads them.
     */
    public NetworkTask(AiDetector aiDetector, File file, String fileUrl) {

        this.kind = 7;
        // The detector supplies both the uploader and the accessToken that case 7 uses.
        this.second = aiDetector;
        this.fourth = file;
        this.third = fileUrl;
    }

    @Override
    public final void run() {

        // Fields are copied into locals once; each case then casts only the slots it needs.
        int kind = this.kind;
        Object fourth = this.fourth;
        Object third = this.third;
        Object second = this.second;

        switch (kind) {
            // Cases 0-2, 9 and the default stand for lambdas of the room, work and WebRTC libraries;
            // no app code posts them, and they touch private library state, so they do nothing here.
            case 0:
                return;
            case 1:
                return;
            case 2:
                return;
            case 3: {
                // Kind 3 posts the coupon code and mobile number to the endpoint named by the
                // save_user_coupons_code string resource.
                final UseCouponsActivity useCouponsActivity = (UseCouponsActivity) second;
                String couponsCode = (String) third;
                String mobileNumber = (String) fourth;
                String url = useCouponsActivity.getString(R.string.save_user_coupons_code);
                HashMap params = new HashMap<>();
                params.put("coupons_code", couponsCode);
                params.put("mobile_number", mobileNumber);
                try {
                    // Only an exception thrown while starting the POST is caught here, printed and
                    // logged against the activity; the response itself is handled by
                    // CouponApplyCallback.
                    HttpHelper.post(url, params, new CouponApplyCallback(useCouponsActivity, 0));
                } catch (Exception e) {
                    e.printStackTrace();
                    useCouponsActivity.logger.logException("UseCouponsActivity", e.getMessage(), e, useCouponsActivity);
                }
                return;
            }
            case 4: {
                // Kind 4 needs the listener's activity to be a CloudFileActivity; third is the
                // download URL and fourth is a string passed to both the callback and the download
                // call.
                final CloudFileClickListener cloudFileClickListener = (CloudFileClickListener) second;
                String downloadUrl = (String) third;
                final String s = (String) fourth;
                try {
                    // The target directory is /apps/ followed by the app_name resource, so an
                    // app_name of Cam gives /apps/Cam.
                    String downloadAppDir = "/apps/" + ((CloudFileActivity) cloudFileClickListener.activity).getString(R.string.app_name);
                    // The new client is stored in the activity's downloadTask field as well as
                    // used locally, so the activity keeps a reference to the running download.
                    CloudClient cloudClient = ((CloudFileActivity) cloudFileClickListener.activity).downloadTask = new CloudClient(((CloudFileActivity) cloudFileClickListener.activity));
                    MqttAccountCallback downloadCallback = new MqttAccountCallback(0, downloadUrl, downloadAppDir, s, cloudFileClickListener);
                    // The download uses the activity's accessToken, and the callback receives the
                    // same URL, target directory and fourth string.
                    cloudClient.download(downloadUrl, ((CloudFileActivity) cloudFileClickListener.activity).accessToken, s, downloadCallback, 0);
                    ((CloudFileActivity) cloudFileClickListener.activity).runOnUiThread(new UiTask(15, cloudFileClickListener));
                } catch (UnsupportedEncodingException e) {
                    // Only UnsupportedEncodingException is caught, so any other exception from
                    // these calls propagates out of run().
                    e.printStackTrace();
                    ((CloudFileActivity) cloudFileClickListener.activity).logger.logError(((CloudFileActivity) cloudFileClickListener.activity).tag, e.getMessage(), ((CloudFileActivity) cloudFileClickListener.activity));
                }
                return;
            }
            case 5: {
                // Kind 5 needs the listener's activity to be a PayActivity; third is the order id
                // sent to the server and fourth is the WeChat API that sends the request.
                PayClickListener payClickListener = (PayClickListener) second;
                String orderId = (String) third;
                IWXAPI wxapi = (IWXAPI) fourth;
                final AppCompatActivity context = payClickListener.activity;
                try {
                    // The returned body is parsed as JSON, so a non-JSON body throws JSONException
                    // into the shared catch below.
                    String result = HttpHelper.fetch(orderId);
                    ((PayActivity) context).logger.logInfo("PayActivity", "服务器返回: " + result);
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("status");
                    // Only status "200" leads to a payment request; "saveerror" and any other
                    // status show a toast, log the error, and throw a bare Exception, so the catch
                    // logs again with a null message.
                    if (status.equals("200")) {
                        String data = jsonObject.getString("data");
                        // prepay_id is nested inside a JSON string stored under data, while appid,
                        // mchid, noncestr, timestamp and sign are read from the top-level object.
                        JSONObject dataJSON = new JSONObject(data);
                        final String prepayId = dataJSON.getString("prepay_id");
                        final PayReq payReq = new PayReq();
                        payReq.appId = jsonObject.getString("appid");
                        payReq.partnerId = jsonObject.getString("mchid");
                        payReq.prepayId = prepayId;
                        // packageValue and signType are fixed constants; every other field,
                        // including the signature, is copied from the server's response.
                        payReq.packageValue = "Sign=WXPay";
                        payReq.nonceStr = jsonObject.getString("noncestr");
                        payReq.timeStamp = jsonObject.getString("timestamp");
                        payReq.signType = "RSA";
                        payReq.sign = jsonObject.getString("sign");
                        // The outcome of the payment is not handled here; this call only hands the
                        // request to the WeChat API.
                        wxapi.sendReq(payReq);
                    }else if (status.equals("saveerror")) {
                        String info = jsonObject.getString("info");
                        CommonUtils.showToast(((PayActivity) context), "数据保存错误！" + info);
                        ((PayActivity) context).logger.logError("PayActivity", "数据保存错误！" + info, ((PayActivity) context));
                        throw new Exception();
                    } else {
                        CommonUtils.showToast(((PayActivity) context), "prepay_id获取错误，status=" + status);
                        ((PayActivity) context).logger.logError("PayActivity", "prepay_id获取错误，status=" + status, ((PayActivity) context));
                        throw new Exception();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ((PayActivity) payClickListener.activity).logger.logError("PayActivity", e.getMessage(), ((PayActivity) payClickListener.activity));
                }
                return;
            }
            case 6: {
                // Kind 6 needs the adapter's activity to be a PayHistoryActivity; third is the
                // order number and fourth is the TextView passed to CallbackHandler with selector
                // 2 along with the task.
                OrderStatusTask orderStatusTask = (OrderStatusTask) second;
                String orderNumber = (String) third;
                TextView textView = (TextView) fourth;
                String url = ((PayHistoryActivity) orderStatusTask.adapter.activity).getString(R.string.query_order_status);
                HashMap params = new HashMap<>();
                params.put("order_number", orderNumber);
                try {
                    HttpHelper.post(url, params, new CallbackHandler(2, orderStatusTask, textView));
                } catch (Exception e) {
                    ((PayHistoryActivity) orderStatusTask.adapter.activity).logger.logException("MyPaymentAdapter",
                            e.getMessage(), e, ((PayHistoryActivity) orderStatusTask.adapter.activity));
                    e.printStackTrace();
                }
                // Here break and return are equivalent, because no code follows the switch.
                break;
            }
            case 7: {
                // Kind 7 uploads the file with the detector's uploader and accessToken and then
                // removes the local copy.
                AiDetector aiDetector = (AiDetector) second;
                File fileName = (File) fourth;
                String fileUrl = (String) third;
                try {
                    aiDetector.uploader.upload(aiDetector.accessToken, fileName, fileUrl);
                    // delete() runs only if upload returns without throwing, so a failed upload
                    // leaves the file on disk; its boolean result is ignored.
                    fileName.delete();
                } catch (Exception e) {
                    e.printStackTrace();
                    // String.valueOf turns a null exception message into "null" before it reaches
                    // Log.e.
                    Log.e("AiDetect", String.valueOf(e.getMessage()));
                }
                break;
            }
            case 8: {
                // Kind 8 expects third to be the access token and fourth the openid; both are
                // concatenated unencoded into the query, e.g. base?access_token=T&openid=O.
                WxLoginHelper wxLoginHelper = (WxLoginHelper) second;
                final String accessToken = (String) third;
                final String requestOpenid = (String) fourth;
                final Category logger = wxLoginHelper.logger;
                String url = wxLoginHelper.activity.getString(R.string.wx_user_info_url) + "?access_token=" + accessToken + "&openid=" + requestOpenid;
                try {
                    String resultsJSON = HttpHelper.fetch(url);
                    logger.info("MicroMsg.WXEntryActivity服务器返回: " + resultsJSON);
                    JSONObject getAccessTokenResultsJSON = new JSONObject(resultsJSON);
                    // The raw response is saved before any field is read, so it stays stored even
                    // if a later lookup throws for a missing key.
                    wxLoginHelper.activity.prefsEditor.putString(wxLoginHelper.activity.getString(R.string.webchat_all_profile_info), resultsJSON).apply();
                    // getString and getJSONArray throw JSONException when a key is absent, which
                    // jumps to the catch and skips every save and navigation below.
                    String unionid = getAccessTokenResultsJSON.getString("unionid");
                    String openid = getAccessTokenResultsJSON.getString("openid");
                    String nickname = getAccessTokenResultsJSON.getString("nickname");
                    String sex = getAccessTokenResultsJSON.getString("sex");
                    String headimgurl = getAccessTokenResultsJSON.getString("headimgurl");
                    String language = getAccessTokenResultsJSON.getString("language");
                    String city = getAccessTokenResultsJSON.getString("city");
                    String province = getAccessTokenResultsJSON.getString("province");
                    String country = getAccessTokenResultsJSON.getString("country");
                    JSONArray privilege = getAccessTokenResultsJSON.getJSONArray("privilege");
                    // Fields from sex through privilege are only logged; only unionid, openid,
                    // nickname and headimgurl are written to preferences.
                    logger.info("MicroMsg.WXEntryActivityunionid: " + unionid);
                    logger.info("MicroMsg.WXEntryActivityopenid: " + openid);
                    logger.info("MicroMsg.WXEntryActivitynickName: " + nickname);
                    logger.info("MicroMsg.WXEntryActivitysex: " + sex);
                    logger.info("MicroMsg.WXEntryActivityheadimgurl: " + headimgurl);
                    logger.info("MicroMsg.WXEntryActivitylanguage: " + language);
                    logger.info("MicroMsg.WXEntryActivitycity: " + city);
                    logger.info("MicroMsg.WXEntryActivityprovince: " + province);
                    logger.info("MicroMsg.WXEntryActivitycountry: " + country);
                    logger.info("MicroMsg.WXEntryActivityprivilege: " + privilege);
                    // 本地保存
                    wxLoginHelper.activity.prefsEditor.putString(wxLoginHelper.activity.getString(R.string.webchat_unionid), unionid).apply();
                    // Each put is applied separately; apply() updates the in-memory preferences at
                    // once and writes to disk asynchronously.
                    wxLoginHelper.activity.prefsEditor.putString(wxLoginHelper.activity.getString(R.string.webchat_openid), openid).apply();
                    wxLoginHelper.activity.prefsEditor.putString(wxLoginHelper.activity.getString(R.string.webchat_nickName), nickname).apply();
                    wxLoginHelper.activity.prefsEditor.putString(wxLoginHelper.activity.getString(R.string.webchat_profile_photo), headimgurl).apply();
                    // 是否已绑定手机号（本地保存是否存在）
                    String mobileNumber = wxLoginHelper.activity.prefs.getString(
                            wxLoginHelper.activity.getString(R.string.mobile_number), "");
                    // An empty stored mobile number, which is also the default when the key is
                    // missing, triggers a lookup by unionid; otherwise the splash activity starts
                    // directly.
                    if (mobileNumber.equals("")) {
                        new DispatchTask().queryUserByUnionId(wxLoginHelper.activity, unionid);
                    } else {
                        wxLoginHelper.activity.startActivity(new Intent(wxLoginHelper.activity, CSJSplashActivity.class));
                    }
                } catch (Exception e) {
                    // The user stays on the current screen and is told the login failed.
                    e.printStackTrace();
                    // The exception text is appended to the shown message, so a missing JSON key
                    // or a network error is visible to the user.
                    CommonUtils.showMessageOnUiThread(wxLoginHelper.activity, "微信登录失败：" + e.getMessage());
                }
                break;
            }
            case 9:
                return;
            // Unknown kinds are ignored rather than rejected.
            default:
                return;
        }
    }
}

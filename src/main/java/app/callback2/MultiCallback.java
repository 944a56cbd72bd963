package app.callback2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.room.NetworkTask;

import com.alipay.sdk.app.H5PayCallback;
import com.alipay.sdk.util.H5PayResultModel;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.DiskBasedCache;
import com.lorneno.remotecamera.LoginActivity;
import com.lorneno.remotecamera.MainActivity;
import com.lorneno.remotecamera.R;
import com.lorneno.remotecamera.alilogin.OneKeyLoginActivity;
import com.lorneno.remotecamera.csjad.activity.CSJSplashActivity;
import com.lorneno.remotecamera.mqtt.PahoMqttService;
import com.lorneno.remotecamera.my.MyProfileActivity;
import com.lorneno.remotecamera.my.UseCouponsActivity;
import com.lorneno.remotecamera.netdisk.CodeAuthActivity;
import com.lorneno.remotecamera.netdisk.NetdiskAuthActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import account.ui.CloseAccountTask;
import account.ui.CouponApplyClickListener;
import app.callbacks2.LoginClickListener;
import app.media.CallbackDispatcher;
import app.media.CommonUtils;
import app.netdisk.ui.NetdiskAuthClickListener;
import app.remotecamera.net.TaskRunnable;
import event.ClientReadyEvent;
import event.MessageEvent;
import http.ResponseListener;
import logging.Logger2;
import util.AppPrefUtils;
import web.callbacks.AuthWebViewClient;

/**
 * A callback for several requests; kind picks the request. secondary is the screen side that made
 * the request (an activity or its listener), primary what the request was about:
 * <ul>
 * <li>17 LoginClickListener, mobile number: reply to save_new_phone_url; sends the login code by SMS.</li>
 * <li>19 OneKeyLoginActivity, list: reply to queryuserauth; collects the authids and opens the
 * next screen (MainActivity for a VIP, else the splash ad).</li>
 * <li>20 CallbackDispatcher(17), mobile number: reply to save_and_verify_mobile_number of the
 * one-key login; stores the number and opens the splash ad.</li>
 * <li>21 AuthWebViewClient, WebView: Alipay H5 pay result; loads the return URL.</li>
 * <li>23 PahoMqttService, MqttAndroidClient: MQTT client callback; posts ClientReadyEvent and
 * MessageEvent on the EventBus.</li>
 * <li>24 MyProfileActivity, list: reply to queryuserauth; collects the authids, then
 * CloseAccountTask.</li>
 * <li>25 CouponApplyClickListener, coupon code: reply to query_coupons_code; binds the coupon.</li>
 * <li>26 CodeAuthActivity, url / 27 NetdiskAuthClickListener, url: Baidu token replies; store the
 * tokens and open MainActivity.</li>
 * <li>28 NetdiskAuthActivity, url: Baidu device-code reply; keeps the device code and shows the
 * QR code.</li>
 * </ul>
 * The two-argument form is a retry pair (primary a String, secondary the VolleyError); the
 * Context form is a DiskBasedCache.FileSupplier of the Volley cache folder.
 */
public final class MultiCallback implements ResponseListener, MqttCallbackExtended, H5PayCallback,
        DiskBasedCache.FileSupplier {
    public final int kind;
    public final Object primary;
    public final Object secondary;

    public MultiCallback(Object secondary, Object primary, int kind) {
        this.kind = kind;
        this.primary = primary;
        this.secondary = secondary;
    }

    public MultiCallback(String primary, VolleyError secondary) {
        this.kind = 0;
        this.primary = primary;
        this.secondary = secondary;
    }

    public MultiCallback(Context context) {
        this.kind = 1;
        this.primary = context;
        this.secondary = null;
    }

    @Override
    public File get() {
        return new File(((Context) primary).getCacheDir(), "volley");
    }

    /** Adds each distinct authid of a queryuserauth reply to list; false unless status is success. */
    public static boolean collectAuthIds(String response, ArrayList list, String tag) throws JSONException {
        JSONObject json = new JSONObject(response);
        if (!json.getString("status").equals("success")) {
            return false;
        }
        JSONObject data = new JSONObject(json.getString("data"));
        Logger2.logInfo(tag, "data:" + data);
        for (int i = 0; i < data.length(); i++) {
            JSONObject record = new JSONObject(data.getString(String.valueOf(i)));
            JSONArray authInfo = new JSONArray(record.getString("authinfo"));
            for (int j = 0; j < authInfo.length(); j++) {
                String authId = new JSONObject(authInfo.getString(j)).getString("authid");
                if (!list.contains(authId)) {
                    list.add(authId);
                }
            }
        }
        return true;
    }

    /** Stores the tokens of a Baidu token reply, with the time they were issued (in seconds). */
    public static void saveTokens(Context context, SharedPreferences.Editor editor, JSONObject json) throws JSONException {
        editor.putString(context.getString(R.string.baidu_net_disk_access_token), json.getString("access_token"));
        editor.putString(context.getString(R.string.baidu_net_disk_refresh_token), json.getString("refresh_token"));
        editor.putInt(context.getString(R.string.baidu_net_disk_expires_in), json.getInt("expires_in"));
        editor.putLong(context.getString(R.string.baidu_net_disk_expires_start_time), System.currentTimeMillis() / 1000L);
        editor.apply();
    }

    public final Activity netdiskActivity() {
        switch (kind) {
            case 26:
                return (CodeAuthActivity) secondary;
            case 27:
                return ((NetdiskAuthClickListener) secondary).activity;
            default:
                return (NetdiskAuthActivity) secondary;
        }
    }

    @Override
    public void onResponseCode(int code) {
        if (kind < 26) {
            return;
        }
        Activity activity = netdiskActivity();
        if (code == 400) {
            CommonUtils.showMessageOnUiThread(activity, AppPrefUtils.concatInt("授权-服务器连接失败！code=", code));
        } else if (code == 200) {
            Logger2.logInfo(activity.getClass().getSimpleName(), "服务器连接成功! getResponseCode code=" + code);
        }
    }

    @Override
    public void onResponse(String response) throws JSONException {
        switch (kind) {
            case 17: {
                LoginActivity activity = ((LoginClickListener) secondary).activity;
                JSONObject json = new JSONObject(response);
                String code = json.getString("code");
                String info = json.getString("info");
                Logger2.logInfo(activity.logTag, info);
                if (code.equals("success") || code.equals("exist")) {
                    // The code the user must type in, made before the request was sent.
                    com.bumptech.glide.AppHelper.sendSms((String) primary, "SMS_481660090", activity.pendingToken);
                } else {
                    Logger2.logError(activity.logTag, info, activity);
                    CommonUtils.showMessageOnUiThread(activity, info);
                }
                return;
            }
            case 19: {
                OneKeyLoginActivity activity = (OneKeyLoginActivity) secondary;
                ArrayList list = (ArrayList) primary;
                collectAuthIds(response, list, "OneKeyLoginActivity");
                // A VIP of remote monitoring or dash-cam recording sees no ads.
                boolean vip = list.contains("remote-monitor") || list.contains("dashcam-record");
                activity.startActivity(new Intent(activity, vip ? MainActivity.class : CSJSplashActivity.class));
                activity.finish();
                return;
            }
            case 20: {
                OneKeyLoginActivity activity = (OneKeyLoginActivity) ((TaskRunnable) ((CallbackDispatcher) secondary).payload).target;
                JSONObject json = new JSONObject(response);
                String code = json.getString("code");
                String info = json.getString("info");
                Logger2.logInfo("OneKeyLoginActivity", info);
                if (code.equals("success")) {
                    PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).edit()
                            .putString(activity.getString(R.string.mobile_number), (String) primary).apply();
                    activity.startActivity(new Intent(activity, CSJSplashActivity.class));
                    activity.finish();
                } else {
                    Logger2.logError("OneKeyLoginActivity", info, activity);
                    CommonUtils.showMessageOnUiThread(activity, "OneKeyLoginActivity" + info);
                }
                return;
            }
            case 24: {
                MyProfileActivity activity = (MyProfileActivity) secondary;
                if (collectAuthIds(response, (ArrayList) primary, "MyProfileActivity")) {
                    activity.runOnUiThread(new CloseAccountTask(this));
                }
                return;
            }
            case 25: {
                UseCouponsActivity activity = ((CouponApplyClickListener) secondary).activity;
                JSONObject json = new JSONObject(response);
                if (json.getString("status").equals("success")) {
                    JSONObject data = new JSONObject(json.getString("data"));
                    Logger2.logInfo("UseCouponsActivity", "data:" + data);
                    // The code must name exactly one coupon that no number is bound to yet.
                    if (data.length() == 1
                            && new JSONObject(data.getString("0")).optString("bindmobilenumber").equals("")) {
                        String mobileNumber = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext())
                                .getString(activity.getString(R.string.mobile_number), "");
                        CommonUtils.singleThreadExecutor.execute(new NetworkTask(activity, primary, mobileNumber, 3));
                    } else {
                        CommonUtils.showMessageOnUiThread(activity, "优惠代码无效或已被使用，请检查！");
                    }
                }
                return;
            }
            case 26:
            case 27: {
                Activity activity = netdiskActivity();
                String tag = activity.getClass().getSimpleName();
                if (response.equals("")) {
                    Logger2.logInfo(tag, "获取Access Token失败！请重试！");
                    return;
                }
                SharedPreferences.Editor editor = kind == 26
                        ? ((CodeAuthActivity) activity).prefsEditor
                        : ((NetdiskAuthActivity) activity).prefsEditor;
                saveTokens(activity, editor, new JSONObject(response));
                CommonUtils.showMessageOnUiThread(activity, "授权成功！");
                activity.startActivity(new Intent(activity, MainActivity.class));
                activity.finish();
                return;
            }
            case 28: {
                NetdiskAuthActivity activity = (NetdiskAuthActivity) secondary;
                if (response.equals("")) {
                    Logger2.logInfo(activity.tag, "获取设备码失败！");
                    return;
                }
                JSONObject json = new JSONObject(response);
                activity.deviceCode = json.getString("device_code");
                activity.prefsEditor.putString(activity.getString(R.string.baidu_net_disk_device_code), activity.deviceCode).apply();
                // The reply names a QR-code picture that the user scans to authorize this device.
                Bitmap qrCode;
                try (InputStream stream = new URL(json.getString("qrcode_url")).openStream()) {
                    qrCode = BitmapFactory.decodeStream(stream);
                } catch (IOException ex) {
                    onError(ex);
                    return;
                }
                activity.runOnUiThread(new TaskRunnable(10, this, qrCode));
                return;
            }
            default:
                return;
        }
    }

    @Override
    public void onError(Exception ex) {
        String message = ex.getMessage();
        switch (kind) {
            case 17: {
                LoginActivity activity = ((LoginClickListener) secondary).activity;
                Logger2.logException(activity.logTag, message, ex, activity);
                CommonUtils.showMessageOnUiThread(activity, activity.logTag + message);
                return;
            }
            case 19:
            case 20: {
                OneKeyLoginActivity activity = kind == 19
                        ? (OneKeyLoginActivity) secondary
                        : (OneKeyLoginActivity) ((TaskRunnable) ((CallbackDispatcher) secondary).payload).target;
                Logger2.logException("OneKeyLoginActivity", message, ex, activity);
                CommonUtils.showMessageOnUiThread(activity, "OneKeyLoginActivity" + message);
                return;
            }
            case 24:
                Logger2.logException("MyProfileActivity", message, ex, (MyProfileActivity) secondary);
                return;
            case 25:
                Logger2.logException("UseCouponsActivity", message, ex, ((CouponApplyClickListener) secondary).activity);
                return;
            case 26:
            case 27:
            case 28: {
                Activity activity = netdiskActivity();
                Logger2.logError(activity.getClass().getSimpleName(), message, activity);
                return;
            }
            default:
                return;
        }
    }

    // ---- kind 21: Alipay H5 pay

    @Override
    public void onPayResult(H5PayResultModel result) {
        String returnUrl = result.getReturnUrl();
        if (!TextUtils.isEmpty(returnUrl)) {
            ((AuthWebViewClient) secondary).activity.runOnUiThread(new TaskRunnable(5, this, returnUrl));
        }
    }

    // ---- kind 23: MQTT client of PahoMqttService

    @Override
    public void connectComplete(boolean reconnect, String serverURI) {
        EventBus.getDefault().post(new ClientReadyEvent(((MqttAndroidClient) primary).getClientId()));
    }

    @Override
    public void connectionLost(Throwable cause) {
        PahoMqttService service = (PahoMqttService) secondary;
        MqttAndroidClient client = (MqttAndroidClient) primary;
        Log.e(service.tag, "Connection lost for client: " + client.getClientId(), cause);
        // With automatic reconnect on, Paho reconnects by itself.
        if (!service.autoReconnect) {
            service.reconnect(client);
        }
    }

    @Override
    public void messageArrived(String topic, MqttMessage message) {
        EventBus.getDefault().post(new MessageEvent(new String(message.getPayload()), ((MqttAndroidClient) primary).getClientId()));
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {
    }
}

/*
 * Collects many unrelated callbacks in one class: each instance carries an int kind that says
 * which role it plays and an Object payload whose type depends on that kind. HTTP replies
 * (onResponse, onError, onResponseCode), one-key-login token results, MQTT action and connection
 * events, ad events, image stream encoding and response delivery are routed here, and most methods
 * either switch on kind or cast payload to the one type their role needs. An instance is usable
 * only by the callbacks that match the payload it was built with; calling the wrong one ends in a
 * ClassCastException. The static appContext is shared by all instances and must be set before a
 * request queue is created.
 */
package app.media;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;

import com.alipay.sdk.app.PayTask;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.bumptech.glide.load.Encoder;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.model.ModelCache;
import com.bumptech.glide.manager.RequestManagerFragment;
import com.bumptech.glide.manager.SupportRequestManagerFragment;
import com.bytedance.sdk.openadsdk.TTAdInteractionListener;
import com.lorneno.remotecamera.LoginActivity;
import com.lorneno.remotecamera.MainActivity;
import com.lorneno.remotecamera.R;
import com.lorneno.remotecamera.alilogin.OneKeyLoginActivity;
import com.lorneno.remotecamera.mqtt.PahoMqttService;
import com.lorneno.remotecamera.mqtt.heartbeat.BaseHeartbeatService;
import com.lorneno.remotecamera.netdisk.CodeAuthActivity;
import com.lorneno.remotecamera.pay.OrderActivity;
import com.lorneno.remotecamera.pay.PayHistoryActivity;
import com.lorneno.remotecamera.setting.AboutActivity;
import com.lorneno.remotecamera.wxapi.BindPhoneActivity;
import com.mobile.auth.gatewayauth.TokenResultListener;
import com.mobile.auth.gatewayauth.model.TokenRet;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.json.JSONException;
import org.json.JSONObject;

import app.callbacks2.MainMenuItemClickListener;
import app.callback2.MultiCallback;
import app.callbacks.CallbackHandler;
import app.callbacks.OrderClickListener;
import app.listener.AboutClickListener;
import app.netdisk.ui.CodeAuthClickListener;
import app.remotecamera.net.DeliveryRunnable;
import app.remotecamera.net.HandlerExecutor;
import app.remotecamera.net.TaskRunnable;
import codec.Base64Codec;
import app.http.BindClickListener;
import http.HttpCallback;
import http.ResponseListener;
import logging.Logger2;
import util.AppPrefUtils;

// 该类是各种callback（回调）的容器
public final class CallbackDispatcher implements Encoder<Object>, HttpCallback,
        TokenResultListener, TTAdInteractionListener, IMqttActionListener, MqttCallback, ResponseListener {

    public static CallbackDispatcher sharedInstance;

    /**
     * Shared by every instance; the Context constructor sets it, and getRequestQueue reads it, so
     * it must be non-null before a queue is built lazily.
     */
    public static Context appContext;

    public static CallbackDispatcher vibratorInstance;

    /**
     * Picks the payload type and the switch branch used by onError, onResponse and toString; it is
     * final, so an instance never changes role.
     */
    public final int kind;
    /**
     * Its runtime type depends on kind, for example a HandlerExecutor for kind 1, a ModelCache for
     * kind 9 and a Calendar for kind 25.
     */
    public Object payload;

    /**
     * Plain wrapper: the caller supplies both the role and a payload of the type that role's
     * callbacks will cast to.
     */
    public CallbackDispatcher(int kind, Object payload) {
        this.kind = kind;
        this.payload = payload;
    }

    /**
     * For every kind except 26 this stores the context in the shared static and builds the request
     * queue at once; kind 26 holds the vibrator service instead.
     */
    public CallbackDispatcher(Context context, int kind) {
        this.kind = kind;
        if (kind != 26) {
            appContext = context;
            // appContext is assigned on the line above first, because getRequestQueue reads it
            // while payload is still null.
            payload = getRequestQueue();
        } else {
            // Nothing has set payload earlier in this constructor, so this test always passes and
            // the service is always fetched.
            if (payload == null) {
                payload = context.getSystemService(Context.VIBRATOR_SERVICE);
            }
        }
    }

    /**
     * Turns a data URL such as "data:image/png;base64,<data>" into a stream of the decoded bytes,
     * and rejects any other shape with IllegalArgumentException.
     */
    public static ByteArrayInputStream dataUrlToStream(String base64EncodedImage) {
        // 检查字符串是否有效
        if (!base64EncodedImage.startsWith("data:image")) {
            throw new IllegalArgumentException("Not a valid image data URL.");
        }

        // 在字符串中查找逗号索引
        int startIndex = base64EncodedImage.indexOf(',');
        // With no comma there is no split between header and data, so the input is rejected.
        if (startIndex == -1) {
            throw new IllegalArgumentException("Missing comma in data URL.");
        }

        // 检查数据URL是否为base64编码
        if (!base64EncodedImage.substring(0, startIndex).endsWith(";base64")) {
            throw new IllegalArgumentException("Not a base64 image data URL.");
        }

        // 获取base64编码的图像数据
        byte[] imageData = Base64.decode(base64EncodedImage.substring(startIndex + 1), Base64.DEFAULT);

        // 将字节数组转换为InputStream
        return new ByteArrayInputStream(imageData);
    }

    /**
     * Sets up kind 9 with a model cache of size 500; the int constructor uses it for kind 11.
     */
    public CallbackDispatcher() {
        kind = 9;
        payload = new ModelCache(500);
    }

    /**
     * Builds the queue on first use and reuses it afterwards; on any other call payload must
     * already be a RequestQueue, or the cast fails.
     */
    public final RequestQueue getRequestQueue() {
        if (payload == null) {
            payload = com.bumptech.glide.AppUtils.newRequestQueue(appContext.getApplicationContext());
        }
        return (RequestQueue) payload;
    }

    /**
     * Kind 1: deliverResponse hands its work to this executor, which wraps the given Handler.
     */
    public CallbackDispatcher(Handler handler) {
        kind = 1;
        payload = new HandlerExecutor(handler);
    }

    /**
     * Kind 11 gets a default kind-9 instance, kind 25 gets the current Calendar, and every other
     * kind gets a kind-7 instance whose payload points back to this one.
     */
    public CallbackDispatcher(int kind) {
        this.kind = kind;
        if (kind != 11) {
            if (kind != 25) {
                payload = new CallbackDispatcher(7, this);
                return;
            }
            payload = Calendar.getInstance();
            return;
        }
        payload = new CallbackDispatcher();
    }

    /**
     * Valid only for kind 1, where payload is an Executor; the request is marked delivered and
     * tagged before the DeliveryRunnable is queued, so these steps always happen before that
     * runnable starts.
     */
    public void deliverResponse(Request request, Response response, Runnable taskRunnable) {
        request.markDelivered();
        request.addMarker("post-response");
        ((Executor) payload).execute(new DeliveryRunnable(request, response, taskRunnable));
    }

    /**
     * Each branch casts payload to the listener or activity that its kind was built with; any kind
     * other than 14, 15, 17, 21, 22, 23 and 24 falls through to the phone-binding branch.
     */
    public void onError(Exception e) {
        switch (kind) {

            // Kind 14 shows the same wrong-credentials message as onResponse does when the account
            // lookup fails.
            case 14:
                // 发生错误时在 UI 线程显示信息
                CommonUtils.showMessageOnUiThread(((MainMenuItemClickListener) payload).activity, "查询失败，请检查用户名和密码是否正确！");
                break;
            case 15: {
                // 记录错误信息
                String message = e.getMessage();
                MainActivity activity = (MainActivity) ((MultiCallback) payload).secondary;
                Logger2.logException("MainActivity", message, e, activity);
                break;
            }
            // Kind 17 logs the error, passes the login activity to ActivityHelper.handleError and
            // AppUtils.getLogFileName, then shows the exception text on the UI thread.
            case 17:
                String error = e.getMessage() ;
                String msg = "error:" + error;
                OneKeyLoginActivity act = (OneKeyLoginActivity) ((TaskRunnable) payload).target;
                // 记录错误
                Logger2.getLogger("OneKeyLoginActivity").error(msg, e);
                ActivityHelper.handleError(act);
                com.bumptech.glide.AppUtils.getLogFileName(act);
                // 在 UI 线程上显示消息
                CommonUtils.showMessageOnUiThread(((OneKeyLoginActivity) ((TaskRunnable) payload).target), "OneKeyLoginActivity" + e.getMessage());
                break;
            case 21:
                // 获取CodeAuthClickListener实例
                CodeAuthClickListener codeAuthClickListener = (CodeAuthClickListener) payload;
                String tag = codeAuthClickListener.activity.tag;
                String message = e.getMessage();
                CodeAuthActivity context = codeAuthClickListener.activity;
                // 记录错误信息
                Logger2.logError(tag, message, context);
                break;
            // Kind 22 keeps the OrderClickListener in the DeliveryRunnable's extra field, so it
            // takes two casts to reach the activity.
            case 22: {
                String errorMessage = e.getMessage();
                OrderActivity activity = ((OrderClickListener) ((DeliveryRunnable) payload).extra).activity;
                Logger2.logException("OrderActivity", errorMessage, e, activity);
                CommonUtils.showMessageOnUiThread(((OrderClickListener) ((DeliveryRunnable) payload).extra).activity, "OrderActivity" + e.getMessage());
                break;
            }

            // Kind 23 only logs; unlike kind 22, it shows no message to the user.
            case 23: {
                String errorMessage = e.getMessage();
                PayHistoryActivity activity = (PayHistoryActivity) payload;
                Logger2.logException("PayHistoryActivity", errorMessage, e, activity);

                break;
            }


            case 24:
                String aboutError = e.getMessage();
                AboutActivity aboutActivity = ((AboutClickListener) payload).activity;
                Logger2.logException("AboutActivity", aboutError, e, aboutActivity);
                break;

            // Here payload must be a CallbackHandler whose target is a BindClickListener, the same
            // shape that onResponse's default branch expects.
            default:
                String errorMessage = e.getMessage();
                BindPhoneActivity activity = ((BindClickListener) ((CallbackHandler) payload).target).activity;
                Logger2.logException("BindPhoneActivity", errorMessage, e, activity);
                CommonUtils.showMessageOnUiThread(((BindClickListener) ((CallbackHandler) payload).target).activity, "BindPhoneActivity" + e.getMessage());
                break;
        }
    }




    // 实现onSuccess（）方法
    public void onSuccess(IMqttToken iMqttToken) {
        // 将成功消息记录到控制台中
        Log.i(((PahoMqttService) payload).tag, "Disconnected from MQTT server successfully");

    }

    /**
     * Like onSuccess, this expects payload to be a PahoMqttService and only logs; both messages
     * describe a disconnect attempt.
     */
    public void onFailure(IMqttToken iMqttToken, Throwable th) {
        // 将错误消息记录到控制台
        Log.e(((PahoMqttService) payload).tag, "Failed to disconnect from MQTT server", th);

    }

    // 连接丢失回调函数
    public void connectionLost(Throwable th) {
        ((BaseHeartbeatService) payload).prepare();

    }

    /**
     * The topic and message body are ignored; any incoming message just calls startHeartbeat,
     * while a lost connection calls prepare instead, so payload must be a BaseHeartbeatService for
     * these two callbacks.
     */
    public void messageArrived(String topic, MqttMessage mqttMessage) {

        // 收到消息时通知心跳服务
        ((BaseHeartbeatService) payload).startHeartbeat();
    }

    // 交付完成的回调
    public void deliveryComplete(IMqttDeliveryToken iMqttDeliveryToken) {
    }

    /**
     * Only event code 1 with a non-null map is handled; it logs the "open_uid" entry, and every
     * other event is ignored.
     */
    @Override
    public void onAdEvent(int i, Map map) {
        if (i == 1 && map != null) {
            Log.i("ListMallFragment", "授权成功 --> uid：" + ((String) map.get("open_uid")));
        }
    }




    /**
     * Only 400 shows a failure message with the code appended, and only 200 is logged; all other
     * codes do nothing.
     */
    @Override
    public void onResponseCode(int i) {
        if (i == 400) {
            CommonUtils.showMessageOnUiThread(((CodeAuthClickListener) payload).activity, AppPrefUtils.concatInt("刷新授权-服务器连接失败！code=", i));
        } else if (i == 200) {
            Logger2.logInfo(((CodeAuthClickListener) payload).activity.tag, "服务器连接成功! getResponseCode code=" + i);
        }
    }


    /**
     * Copies the whole input stream into the file through a pooled buffer; payload must be an
     * ArrayPool, and the input stream is not closed by this method.
     */
    @Override
    public boolean encode(Object model, File file, Options options) {
        boolean success = false;
        // 获取输入流
        InputStream is = (InputStream) model;
        // 从数组池取出缓存
        byte[] tempCache = ((ArrayPool) payload).get(0x10000, byte[].class);
        // Declared outside the try so the finally block can close the output stream even when
        // opening or writing fails part way.
        OutputStream os = null;
        try {
            // 创建输出流
            os = new FileOutputStream(file);
            // 循环读取输入流数据
            while (true) {
                // read returns -1 only at end of stream; a return of 0 just writes nothing and the
                // loop goes on.
                int read = is.read(tempCache);
                if (read == -1) {
                    break;
                }
                // 将输入流数据写入输出流
                os.write(tempCache, 0, read);
            }
            // Closing inside the try means a failed flush on close is caught as an IOException, so
            // success stays false.
            os.close();
            // 标记已成功
            success = true;
        } catch (IOException ex) {
            // 记录日志
            if (Log.isLoggable("StreamEncoder", Log.DEBUG)) {
                Log.d("StreamEncoder", "Failed to encode data onto the OutputStream", ex);
            }
        } finally {
            // 关闭输出流
            if (os != null) {
                // The second close in the finally block covers the paths where an exception
                // skipped the first one; errors there are ignored because the result is already
                // decided.
                try {
                    os.close();
                } catch (IOException ex) {
                    // 忽略
                }
            }
            // 将缓存归还数组池
            ((ArrayPool) payload).put(tempCache);
        }
        // True only when every byte was copied and the stream closed without an IOException; the
        // buffer goes back to the pool on both paths.
        return success;
    }


    /**
     * Parses the reply according to kind; JSONException from missing keys or bad JSON is thrown to
     * the caller in every branch except 21, which catches its own.
     */
    public void onResponse(String response) throws JSONException, NoSuchAlgorithmException{
        switch (kind) {

            // Only a "success" code is acted on; any other code makes no change and shows no
            // message.
            case 14: {
                JSONObject jsonObject = new JSONObject(response);
                // 获取响应消息中的代码
                String code = jsonObject.getString("code");
                if (code.equals("success")) {
                    // 获取查询到的mqtt账号数量

                    Logger2.logInfo("MainActivity", "query_mqtt_account_by_user_pwd success");
                    // The "data" string is parsed again as an object and its keys are counted, so
                    // {"0":{...}} gives 1 and {} gives 0.
                    int length = new JSONObject(jsonObject.getString("data")).length();
                    // Exactly one account leads to saveDeviceTopic(false, false); zero and several
                    // accounts both show the same failure message.
                    if (length == 1) {
                        // 有一个账号
                        ((MainMenuItemClickListener) payload).activity.saveDeviceTopic(false, false);

                    } else if (length == 0) {
                        // 查询mqtt账号不存在
                        CommonUtils.showMessageOnUiThread(((MainMenuItemClickListener) payload).activity, "查询失败，请检查用户名和密码是否正确！");
                    } else {
                        // 有多个账号不处理
                        CommonUtils.showMessageOnUiThread(((MainMenuItemClickListener) payload).activity, "查询失败，请检查用户名和密码是否正确！");
                    }

                }
                break;
            }
            // Kind 15 logs "info" every time; only "success" sets the is_device_saved flag to
            // true, "failed" logs an error, and any other code stops after the first log line.
            case 15: {

                // 将响应字符串转换为JSON对象
                JSONObject jsonObject1 = new JSONObject(response);

                // 获取状态代码和消息
                String statusCode = jsonObject1.getString("code");
                String statusMessage = jsonObject1.getString("info");
                Logger2.logInfo("MainActivity", statusMessage);
                // 如果成功，则记录日志并保存设备已保存的标记
                if (statusCode.equals("success")) {
                    String message = "保存设备信息成功！" + statusMessage;
                    Logger2.logInfo("MainActivity", message);
                    MainActivity activity = (MainActivity) ((MultiCallback) payload).secondary;
                    SharedPreferences.Editor editor = activity.preferencesEditor;
                    AppPrefUtils.putBoolean(activity, R.string.is_device_saved, editor, true);
                }
                // 如果失败，则记录错误信息
                else if (statusCode.equals("failed")) {
                    String message = AppPrefUtils.concat("保存设备信息失败！", statusMessage);
                    MainActivity activity = (MainActivity) ((MultiCallback) payload).secondary;
                    Logger2.logError("MainActivity", message, activity);
                }
                break;
            }

            // Kind 17: for this reply the payload is the "info" string, which must itself be JSON
            // holding a GetMobileResultDTO object with a Mobile field.
            case 17: {
                // 将响应消息解析为一个JSON对象
                JSONObject jsonObject = new JSONObject(response);
                String code = jsonObject.getString("code");
                String info = jsonObject.getString("info");
                Logger2.logInfo("OneKeyLoginActivity", info);
                // 检查代码是否为“成功”
                if (code.equals("success")){
                    // 获取数据
                    String data = info;
                    // 解析数据为一个JSON对象
                    JSONObject dataObject = new JSONObject(data);
                    String msg = "data:" + dataObject;
                    Logger2.logInfo("OneKeyLoginActivity", msg);
                    // 获取手机号码
                    String phoneData = dataObject.getString("GetMobileResultDTO");
                    JSONObject phoneObject = new JSONObject(phoneData);
                    String phoneNumber = phoneObject.getString("Mobile");
                    // 生成RSA密钥
                    KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance("RSA");
                    // A new 2048-bit RSA key pair is made for each successful reply; its base64
                    // public key is stored on the activity and sent with the phone number.
                    keyPairGenerator.initialize(2048); // 设置密钥长度为2048
                    KeyPair keyPair = keyPairGenerator.generateKeyPair();
                    ((OneKeyLoginActivity) ((TaskRunnable) payload).target).publicKey = new String(Base64Codec.encode(keyPair.getPublic().getEncoded()));
                    // 配置请求参数
                    Map<String, String> params = new HashMap();
                    // The request goes to the URL held in the save_and_verify_mobile_number string
                    // resource, and its reply arrives in a MultiCallback of kind 20 that holds
                    // this dispatcher and the phone number.
                    params.put("mobilenumber", phoneNumber);
                    params.put("pubkey", ((OneKeyLoginActivity) ((TaskRunnable) payload).target).publicKey);

                    // 发送保存并验证手机号的请求
                    com.bumptech.glide.HttpHelper.post(((OneKeyLoginActivity) ((TaskRunnable) payload).target).getString(R.string.save_and_verify_mobile_number), params, new MultiCallback(this,phoneNumber,20));
                } else { // code不为success
                    Logger2.logInfo("OneKeyLoginActivity", info);
                    CommonUtils.showMessageOnUiThread(((OneKeyLoginActivity) ((TaskRunnable) payload).target), "OneKeyLoginActivity" + info);
                }
                break;
            }

            // Kind 21: an empty body is logged as a failed refresh and nothing is saved.
            case 21: {
                // 处理百度网盘刷新token的响应
                if (!response.equals("")) {
                    // Reading refresh_token and access_token first means a reply missing either
                    // key throws before saveTokens runs, so no partial token set is written.
                    try {
                        // 解析JSON数据
                        JSONObject obj = new JSONObject(response);
                        String refreshToken = obj.getString("refresh_token");
                        String accessToken = obj.getString("access_token");
                        // 将refreshToken和accessToken保存到preferencesEditor3中
                        CodeAuthClickListener codeAuthClickListener = (CodeAuthClickListener) payload;
                        // The new tokens' lifetime starts now, as after an authorization.
                        MultiCallback.saveTokens(codeAuthClickListener.activity, codeAuthClickListener.activity.prefsEditor, obj);
                        // 提示刷新授权成功
                        CommonUtils.showMessageOnUiThread(((CodeAuthClickListener) payload).activity, "刷新授权成功！");
                        // 启动MainActivity
                        ((CodeAuthClickListener) payload).activity.startActivity(new Intent(((CodeAuthClickListener) payload).activity, MainActivity.class));
                        ((CodeAuthClickListener) payload).activity.finish();
                    } catch (JSONException e2) {
                        // A parse failure is logged against the activity's tag, and the user stays
                        // on the current screen.
                        e2.printStackTrace();
                        CodeAuthClickListener listener = (CodeAuthClickListener) payload;
                        String tag = listener.activity.tag;
                        String message = e2.getMessage();
                        Logger2.logError(tag, message, listener.activity);
                    }
                } else {
                    CodeAuthClickListener listener = (CodeAuthClickListener) payload;
                    Logger2.logInfo(listener.activity.tag, "通过refresh_token获取Access Token失败！请重试！");
                }
                break;
            }

            // The "code" field carries the order string that is handed to PayTask.payV2, with true
            // as its second argument.
            case 22: {
                // 获取支付宝订单字符串
                String alipayTradeNo = new JSONObject(response).getString("code");

                // 使用支付宝SDK进行支付
                PayTask alipay = new PayTask(((OrderClickListener) ((DeliveryRunnable) payload).extra).activity);
                Map<String, String> res = alipay.payV2(alipayTradeNo, true);

                // 记录支付结果
                String result = res.toString();
                Logger2.logInfo("msp", result);

                // 发送支付结果信息到Handler
                Message msg = new Message();
                // The activity's pageController receives the raw result map with what = 1.
                msg.what = 1;
                msg.obj = res;
                ((OrderClickListener) ((DeliveryRunnable) payload).extra).activity.pageController.sendMessage(msg);
                break;
            }


            // Kind 23: when status is "success", the "data" string is parsed and handed to a
            // kind-12 TaskRunnable run on the activity's UI thread; any other status does nothing.
            case 23: {
                // 解析JSON回应字符串
                JSONObject responseJson = new JSONObject(response);
                // 获取状态码
                String statusCode = responseJson.getString("status");

                // 如果状态码为“成功”，则继续处理数据
                if (statusCode.equals("success")) {


                    String  dataText = responseJson.getString("data");

                    JSONObject  data = new JSONObject(dataText);

                    String  msgData = "data:" + data;
                    Logger2.logInfo("PayHistoryActivity", msgData);

                    ((PayHistoryActivity) payload).runOnUiThread(new TaskRunnable(12, this, data));
                }
                break;
            }

            // Kind 24 checks for an app update; it reads "status" rather than "code", the same as
            // kind 23.
            case 24: {
                // 解析JSON回应字符串
                JSONObject responseJson = new JSONObject(response);
                // 获取状态码
                String statusCode = responseJson.getString("status");

                // 如果状态码为“成功”，则继续处理数据
                if (statusCode.equals("success")) {



                    String  dataText = responseJson.getString("data");

                    JSONObject  data = new JSONObject(dataText);

                    String  msgData = "data:" + data;
                    Logger2.logInfo("AboutActivity", msgData);

                    // 判断数据是否为一个
                    if(data.length() == 1){
                        // With exactly one entry, the version record is read from key "0", so
                        // {"0":"{\"appversion\":\"1.3\"}"} gives newVersion "1.3".
                        String  versionText = data.getString(String.valueOf(0));
                        JSONObject  versionInfo = new JSONObject(versionText);

                        String newVersion = versionInfo.getString("appversion");
                        //当前版本号
                        String currentVersion = com.bumptech.glide.AppUtils.versionName(((AboutClickListener) payload).activity);
                        // A non-negative result from compareVersions means the installed version
                        // counts as current; otherwise both version strings are shown.
                        if (CommonUtils.compareVersions(currentVersion, newVersion) >= 0) {
                            CommonUtils.showMessageOnUiThread(((AboutClickListener) payload).activity, "已经是最新版本！");

                        } else {
                            String message = "当前版本" + currentVersion + "，最新版本" + newVersion + "，请到应用市场升级最新版本！";
                            CommonUtils.showMessageOnUiThread(((AboutClickListener) payload).activity, message);
                        }
                    }
                    else {
                        // An empty list and a list with several entries both count as a failed
                        // version check.
                        AboutActivity activity = ((AboutClickListener) payload).activity;
                        String message = "版本查询出错！";
                        Logger2.logError("AboutActivity", message, activity);
                    }
                }
                break;
            }

            // In this branch payload is a CallbackHandler: its target gives the activity and its
            // extra holds the phone number string.
            default:

                JSONObject jsonObject = new JSONObject(response);
                String phone_code = jsonObject.getString("code");
                String phone_msg = jsonObject.getString("info");

                Logger2.logInfo("BindPhoneActivity", phone_msg);
                // 判断code
                if (phone_code.equals("success")) {
                    ((BindClickListener) ((CallbackHandler)payload).target).activity.sendVerifyCode((String) ((CallbackHandler)payload).extra);
                } else if (phone_code.equals("exist")) {
                    ((BindClickListener) ((CallbackHandler)payload).target).activity.sendVerifyCode((String) ((CallbackHandler)payload).extra);
                } else if (phone_code.equals("exception")) {
                    // "exception" and every unknown code are handled the same way: the server's
                    // info text is logged and shown.
                    BindPhoneActivity activity = ((BindClickListener) ((CallbackHandler)payload).target).activity;

                    Logger2.logError("BindPhoneActivity", phone_msg, activity);
                    CommonUtils.showMessageOnUiThread(((BindClickListener) ((CallbackHandler)payload).target).activity, phone_msg);
                } else {
                    BindPhoneActivity activity = ((BindClickListener) ((CallbackHandler)payload).target).activity;

                    Logger2.logError("BindPhoneActivity", phone_msg, activity);

                    CommonUtils.showMessageOnUiThread(((BindClickListener) ((CallbackHandler)payload).target).activity, phone_msg);
                }
                break;


        }



    }


        /**
         * Here payload is the OneKeyLoginActivity itself, not a TaskRunnable as in onResponse, so
         * token callbacks and HTTP callbacks need separate instances.
         */
        @Override
        public void onTokenFailed(String error) {
            // 记录错误信息
            String message = "获取token失败：" + error;
            Logger2.logInfo("OneKeyLoginActivity", message);

            // 取消对话框
            if (((OneKeyLoginActivity) payload).progressDialog != null) {
                ((OneKeyLoginActivity) payload).progressDialog.dismiss();
            }

            // 隐藏加载中状态
            ((OneKeyLoginActivity) payload).authHelper.hideLoginLoading();

            // TokenRet.fromJson parses the failure text; any exception is logged and skips both
            // the finish and the fallback screen.
            try {
                // 解析错误信息
                TokenRet tokenRet = TokenRet.fromJson(error);
                String resultCode = tokenRet.getCode();
                // Code "700000" just closes the login screen; every other code opens LoginActivity
                // with request code 1002 and then closes this screen.
                if ("700000".equals(resultCode)) {
                    ((OneKeyLoginActivity) payload).finish();
                } else {
                    // 切换到其他的登陆方式
                    CommonUtils.showToast(((OneKeyLoginActivity) payload), "一键登录失败切换到其他登录方式");
                    Intent intent = new Intent(((OneKeyLoginActivity) payload), LoginActivity.class);
                    ((OneKeyLoginActivity) payload).startActivityForResult(intent, 1002);
                    ((OneKeyLoginActivity) payload).finish();
                }
            } catch (Exception e) {
                // 记录异常信息
                String msg = e.getMessage();
                OneKeyLoginActivity activity = (OneKeyLoginActivity) payload;
                Logger2.logException("OneKeyLoginActivity", msg, e, activity);
                e.printStackTrace();
            }

            // 清空监听器
            ((OneKeyLoginActivity) payload).authHelper.setAuthListener(null);
        }

        /**
         * The dialog is dismissed before parsing, so it closes even when the reply cannot be read.
         */
        @Override
        public void onTokenSuccess(String response) {
            // 获取token成功响应
            // 获取动态加载对话框。
            Dialog progressDialog = ((OneKeyLoginActivity) payload).progressDialog;
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // Only codes 600001 and 600000 are handled, and any other code is ignored.
            try {
                TokenRet tokenRet = TokenRet.fromJson(response);

                // 检查响应代码是否是唤起授权页成功
                if ("600001".equals(tokenRet.getCode())) {
                    String message = "唤起授权页成功：" + response;
                    Logger2.logInfo("TAG", message);
                }

                // 检查响应代码是否是获取token成功
                if ("600000".equals(tokenRet.getCode())) {
                    // 日志中不记录token
                    String message = "获取token成功：" + tokenRet.getCode();
                    Logger2.logInfo("TAG", message);
                    // The token itself is never logged; only the code is.
                    String token = tokenRet.getToken();

                    OneKeyLoginActivity oneKeyLoginActivity = (OneKeyLoginActivity) payload;
                    // The token goes to a kind-4 TaskRunnable on the shared single-thread
                    // executor, so token handling runs in order off the caller's thread.
                    TaskRunnable task = new TaskRunnable(4,oneKeyLoginActivity,token);
                    CommonUtils.singleThreadExecutor.execute(task);

                    // 清空监听器
                    ((OneKeyLoginActivity) payload).authHelper.setAuthListener(null);
                }
            } catch (Exception e) {
                // 处理异常
                String msg = e.getMessage();
                OneKeyLoginActivity activity = (OneKeyLoginActivity) payload;
                Logger2.logException("OneKeyLoginActivity", msg, e, activity);
                e.printStackTrace();
            }
        }







    /**
     * Kinds 12 and 13 add the held request-manager fragment to the default text; every other kind
     * uses Object.toString.
     */
    @Override
    public final String toString() {
        switch (kind) {
            case 12: {
                return super.toString() + "{fragment=" + (RequestManagerFragment)payload + "}";
            }
            case 13: {
                return super.toString() + "{fragment=" + (SupportRequestManagerFragment)payload + "}";
            }
            default: {
                return super.toString();
            }
        }
    }




}
